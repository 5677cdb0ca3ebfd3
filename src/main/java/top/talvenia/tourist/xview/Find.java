/*
 * Marks a field, kept at runtime, that XView.injectView fills with the view found under the given
 * id.
 */
package top.talvenia.tourist.xview;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
@Documented
public @interface Find {
    //参数
    public int value() default 0;
}

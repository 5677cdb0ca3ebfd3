/*
 * Marks a class, kept at runtime, with the layout resource that XView.inflaterView inflates into
 * an instance.
 */
package top.talvenia.tourist.xview;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
@Documented
public @interface Inflater {
    //参数
    public int value() default 0;
}

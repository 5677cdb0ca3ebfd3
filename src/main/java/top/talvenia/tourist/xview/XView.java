/*
 * Wires views to objects by reflection on annotations. inflaterView reads a class's @Inflater
 * layout id, inflates it into the parent ViewGroup and then calls injectView, which assigns each
 * @Find field the view found by its id. bindClick separately attaches click listeners that invoke
 * @BindClick methods. Only members declared on the given class are scanned, so annotated members
 * of superclasses are ignored.
 */
package top.talvenia.tourist.xview;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * 初始化View工具类
 */
public class XView {

    /**
     * inject views
     * @param view view
     * @param obj object
     * @param cls class
     */
    public static void injectView(View view, Object obj, Class<?> cls){

        Field[] fields = cls.getDeclaredFields();
        for(final Field field : fields){
            Find find = field.getAnnotation(Find.class);
            if(find != null){
                View target = view.findViewById(find.value());
                // An id not found is skipped and leaves only that field unset; the remaining
                // fields are still injected.
                if(target == null){
                    continue;
                }
                Class<?> fieldType = field.getType();
                // Private fields need access opened; the prior flag is restored after the try, so
                // it is reset even when the assignment fails.
                boolean isAc = field.isAccessible();
                if(!isAc){
                    field.setAccessible(true);
                }
                try {
                    // If the found view is not of the field's type, cast throws
                    // ClassCastException, which is printed and leaves the field unchanged.
                    field.set(obj, fieldType.cast(target));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                field.setAccessible(isAc);
            }
        }
    }


    /**
     * bind onClickListener
     * @param view view
     * @param obj object
     * @param cls object's class
     */
	@Deprecated
    public static void bindClick(View view, Object obj, Class<?> cls){
        Method[] ms = cls.getDeclaredMethods();
        for(final Method method : ms){
            BindClick bindClick = method.getAnnotation(BindClick.class);
            if(bindClick != null){
                // The view is looked up once at bind time, so a view added to the tree later gets
                // no listener.
                View target = view.findViewById(bindClick.value());
                if(target != null){
                    target.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            boolean isAc = method.isAccessible();
                            if(!isAc){
                                method.setAccessible(true);
                            }
                            try {
                                // The clicked view is the only argument, so the method must take
                                // exactly one parameter that accepts a View; otherwise the
                                // invocation exception is printed and nothing happens.
                                method.invoke(obj, v);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            method.setAccessible(isAc);
                        }
                    });
                }
            }
        }
    }

    /**
     * inflater view from layout xml
     * @param parent parent vg
     * @param cls class
     * @return inflater result
     */
    public static View inflaterView(Object parent, Class<?> cls){
        Inflater inflater = cls.getAnnotation(Inflater.class);
        if(inflater != null){
            if(parent instanceof ViewGroup){
                ViewGroup vg = (ViewGroup) parent;
                LayoutInflater inf = (LayoutInflater)vg.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                // With a non-null root the two-argument inflate attaches the layout to vg and
                // returns vg itself, so injection searches the parent's whole view tree.
                View view = inf.inflate(inflater.value(), vg);
                injectView(view, parent, cls);
                return view;
            }
            else if(parent instanceof Fragment){
            }
            else if(parent instanceof Activity){

            }
        }
        // Reached when the class has no @Inflater or the parent is not a ViewGroup; no layout is
        // inflated and no fields are injected then.
        return null;
    }
}

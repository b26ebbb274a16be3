/*
 * Binds @ViewInject fields by reflection. It walks the owner's class and superclasses until it
 * reaches an android. or java. class, finds each field's view by id under a root view and assigns
 * it. Then it applies any visibility and wires click and item-click listeners that call named
 * methods on the owner. The handler method is looked up at each event, so a missing or misnamed
 * method fails when the view is clicked, not when it is bound.
 */
package com.ralnelin.jimihua.fastview;

import android.app.Activity;
import android.view.View;
import android.widget.AdapterView;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Binds the @ViewInject fields of an object to the views of a layout.
 * <p>
 * A field that is already set is left alone, so an object can be injected from several roots
 * (a content view, then pages or popups inflated later) and the first root holding the id wins.
 * Handler methods are looked up by name when the event happens.
 */
public class FinalActivity {

    /**
     * Injects from the activity's window; must follow setContentView.
     */
    public static void initInjectedView(Activity activity) {
        // Uses the decor view as root; before setContentView the ids are not found and the fields
        // stay null.
        initInjectedView(activity, activity.getWindow().getDecorView());
    }

    /**
     * Injects the fields of injectedSource from the views under sourceView.
     */
    public static void initInjectedView(Object injectedSource, View sourceView) {
        // Stops at framework classes so their fields are not scanned.
        for (Class<?> clazz = injectedSource.getClass(); clazz != null && !isFrameworkClass(clazz);
             clazz = clazz.getSuperclass()) {
            for (Field field : clazz.getDeclaredFields()) {
                ViewInject viewInject = field.getAnnotation(ViewInject.class);
                if (viewInject == null) {
                    continue;
                }
                View view;
                try {
                    field.setAccessible(true);
                    // A field that is already set also skips visibility and listeners, so a second
                    // root never rewires it.
                    if (field.get(injectedSource) != null) {
                        continue;
                    }
                    view = sourceView.findViewById(viewInject.id());
                    // A field whose id is not under this root stays null for a later root to fill.
                    if (view == null) {
                        continue;
                    }
                    field.set(injectedSource, view);
                } catch (IllegalAccessException e) {
                    throw new RuntimeException(e);
                }
                if (viewInject.visibility() != ViewInject.VISIBILITY_UNSET) {
                    view.setVisibility(viewInject.visibility());
                }
                if (viewInject.click().length() > 0) {
                    setClickListener(injectedSource, view, viewInject.click());
                }
                if (viewInject.itemClick().length() > 0) {
                    // The cast throws ClassCastException at bind time when itemClick is set on a
                    // view that is not an AdapterView.
                    setItemClickListener(injectedSource, (AdapterView<?>) view, viewInject.itemClick());
                }
            }
        }
    }

    private static boolean isFrameworkClass(Class<?> clazz) {
        String name = clazz.getName();
        return name.startsWith("android.") || name.startsWith("java.");
    }

    private static void setClickListener(final Object handler, View view, final String methodName) {
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The handler must take exactly one View parameter.
                invoke(handler, methodName, new Class<?>[]{View.class}, v);
            }
        });
    }

    private static void setItemClickListener(final Object handler, AdapterView<?> view, final String methodName) {
        view.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                // The types must match exactly, so a handler declared with Integer or Long instead
                // of int or long is not found.
                invoke(handler, methodName,
                        new Class<?>[]{AdapterView.class, View.class, int.class, long.class},
                        parent, v, position, id);
            }
        });
    }

    /**
     * Calls the named method of the handler (declared on its class or a superclass).
     */
    private static void invoke(Object handler, String methodName, Class<?>[] parameterTypes, Object... args) {
        Method method = null;
        // getDeclaredMethod only sees one class's own methods, hence the climb; the most derived
        // match wins.
        for (Class<?> clazz = handler.getClass(); clazz != null && method == null; clazz = clazz.getSuperclass()) {
            try {
                method = clazz.getDeclaredMethod(methodName, parameterTypes);
            } catch (NoSuchMethodException e) {
                // look further up
            }
        }
        if (method == null) {
            throw new RuntimeException("no method " + methodName + " in " + handler.getClass().getName());
        }
        try {
            method.setAccessible(true);
            // setAccessible lets private handler methods be called.
            method.invoke(handler, args);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        } catch (InvocationTargetException e) {
            // Unchecked exceptions and errors thrown by the handler propagate as themselves;
            // checked ones are wrapped in a RuntimeException.
            Throwable cause = e.getCause();
            if (cause instanceof RuntimeException) {
                throw (RuntimeException) cause;
            }
            if (cause instanceof Error) {
                throw (Error) cause;
            }
            throw new RuntimeException(cause);
        }
    }
}

/*
 * Hands out reflection handles for the appwidget IAppWidgetService class named on its two
 * interfaces, passing an interface, a target object and a boolean flag to
 * SandboxReflection.create; getRealClass resolves through the Context interface.
 */
package sandbox.com.android.internal.appwidget;

import com.pelrevik.reflection.SandboxReflection;
import com.pelrevik.reflection.utils.ClassUtil;

public class BRIAppWidgetService {
    public static IAppWidgetServiceContext get(Object _thiz) {
        return SandboxReflection.create(IAppWidgetServiceContext.class, _thiz, false);
    }

    /**
     * Differs from get(_thiz) only in passing true as the flag.
     */
    public static IAppWidgetServiceContext getWithException(Object _thiz) {
        return SandboxReflection.create(IAppWidgetServiceContext.class, _thiz, true);
    }

    /**
     * Passes null as the target, so the Static view is requested with no bound instance.
     */
    public static IAppWidgetServiceStatic get() {
        return SandboxReflection.create(IAppWidgetServiceStatic.class, null, false);
    }

    public static IAppWidgetServiceStatic getWithException() {
        return SandboxReflection.create(IAppWidgetServiceStatic.class, null, true);
    }

    public static Class getRealClass() {
        return ClassUtil.classReady(IAppWidgetServiceContext.class);
    }
}

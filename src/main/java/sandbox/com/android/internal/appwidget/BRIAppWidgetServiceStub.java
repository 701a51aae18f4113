/*
 * Hands out reflection handles for the nested appwidget IAppWidgetService$Stub class, passing an
 * interface, a target object and a boolean flag to SandboxReflection.create; getRealClass resolves
 * through the Context interface.
 */
package sandbox.com.android.internal.appwidget;

import com.pelrevik.reflection.SandboxReflection;
import com.pelrevik.reflection.utils.ClassUtil;

public class BRIAppWidgetServiceStub {
    public static IAppWidgetServiceStubContext get(Object _thiz) {
        return SandboxReflection.create(IAppWidgetServiceStubContext.class, _thiz, false);
    }

    /**
     * Differs from get(_thiz) only in passing true as the flag.
     */
    public static IAppWidgetServiceStubContext getWithException(Object _thiz) {
        return SandboxReflection.create(IAppWidgetServiceStubContext.class, _thiz, true);
    }

    /**
     * Passes null as the target; the Static view carries the asInterface declaration.
     */
    public static IAppWidgetServiceStubStatic get() {
        return SandboxReflection.create(IAppWidgetServiceStubStatic.class, null, false);
    }

    public static IAppWidgetServiceStubStatic getWithException() {
        return SandboxReflection.create(IAppWidgetServiceStubStatic.class, null, true);
    }

    public static Class getRealClass() {
        return ClassUtil.classReady(IAppWidgetServiceStubContext.class);
    }
}

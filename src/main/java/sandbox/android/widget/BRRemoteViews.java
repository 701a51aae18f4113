/*
 * Static entry points that hand out reflection proxies for android.widget.RemoteViews. The
 * target-taking methods bind a RemoteViewsContext to a given instance, and the no-argument methods
 * pass a null target for static members. get and getWithException differ only in the boolean
 * passed to SandboxReflection.create.
 */
package sandbox.android.widget;

import com.pelrevik.reflection.SandboxReflection;
import com.pelrevik.reflection.utils.ClassUtil;

public class BRRemoteViews {
    public static Class getRealClass() {
        return ClassUtil.classReady(RemoteViewsContext.class);
    }

    public static RemoteViewsContext get(Object target) {
        return SandboxReflection.create(RemoteViewsContext.class, target, false);
    }

    public static RemoteViewsStatic get() {
        return SandboxReflection.create(RemoteViewsStatic.class, null, false);
    }

    public static RemoteViewsContext getWithException(Object target) {
        return SandboxReflection.create(RemoteViewsContext.class, target, true);
    }

    public static RemoteViewsStatic getWithException() {
        return SandboxReflection.create(RemoteViewsStatic.class, null, true);
    }
    
}

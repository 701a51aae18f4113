/*
 * Factory for reflection proxies over IDropBoxManagerService. Instance proxies receive the target
 * object as thiz, and static proxies pass null. Each WithException variant differs from its
 * sibling only by passing true instead of false as the last argument to SandboxReflection.create.
 */
package sandbox.com.android.internal.os;

import com.pelrevik.reflection.SandboxReflection;
import com.pelrevik.reflection.utils.ClassUtil;

public class BRIDropBoxManagerService {

    public static IDropBoxManagerServiceContext get(Object thiz) {
        return SandboxReflection.create(IDropBoxManagerServiceContext.class, thiz,false);
    }

    public static IDropBoxManagerServiceContext getWithException(Object thiz) {
        return SandboxReflection.create(IDropBoxManagerServiceContext.class, thiz,true);
    }

    public static IDropBoxManagerServiceStatic get() {
        return SandboxReflection.create(IDropBoxManagerServiceStatic.class, null,false);
    }

    public static IDropBoxManagerServiceStatic getWithException() {
        return SandboxReflection.create(IDropBoxManagerServiceStatic.class, null,true);
    }

    /**
     * Resolves the class from the Context interface, not the Static one.
     */
    public static Class getRealClass() {
        return ClassUtil.classReady(IDropBoxManagerServiceContext.class);
    }

}

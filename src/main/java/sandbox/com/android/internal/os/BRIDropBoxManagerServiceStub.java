/*
 * Factory for reflection proxies over IDropBoxManagerService$Stub. get(thiz) wraps a given object,
 * and get() wraps the class statically with a null target. The WithException forms pass true as
 * the final flag.
 */
package sandbox.com.android.internal.os;

import com.pelrevik.reflection.SandboxReflection;
import com.pelrevik.reflection.utils.ClassUtil;

public class BRIDropBoxManagerServiceStub {

    public static IDropBoxManagerServiceStubContext get(Object thiz) {
        return SandboxReflection.create(IDropBoxManagerServiceStubContext.class, thiz,false);
    }

    public static IDropBoxManagerServiceStubContext getWithException(Object thiz) {
        return SandboxReflection.create(IDropBoxManagerServiceStubContext.class, thiz,true);
    }

    /**
     * The static proxy is the one whose interface declares asInterface and its _check_ lookup, so
     * binder wrapping goes through here.
     */
    public static IDropBoxManagerServiceStubStatic get() {
        return SandboxReflection.create(IDropBoxManagerServiceStubStatic.class, null,false);
    }

    public static IDropBoxManagerServiceStubStatic getWithException() {
        return SandboxReflection.create(IDropBoxManagerServiceStubStatic.class, null,true);
    }

    public static Class getRealClass() {
        return ClassUtil.classReady(IDropBoxManagerServiceStubContext.class);
    }

}

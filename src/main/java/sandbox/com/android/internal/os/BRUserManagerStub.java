/*
 * Factory for reflection proxies over IUserManager$Stub. Instance and static proxies differ in
 * target, thiz or null. Each WithException form passes true as the last argument.
 */
package sandbox.com.android.internal.os;

import com.pelrevik.reflection.SandboxReflection;
import com.pelrevik.reflection.utils.ClassUtil;

public class BRUserManagerStub {

    public static UserManagerStubContext get(Object thiz) {
        return SandboxReflection.create(UserManagerStubContext.class, thiz,false);
    }

    public static UserManagerStubContext getWithException(Object thiz) {
        return SandboxReflection.create(UserManagerStubContext.class, thiz,true);
    }

    /**
     * The static proxy here exposes asInterface for turning a binder into the interface object.
     */
    public static UserManagerStubStatic get() {
        return SandboxReflection.create(UserManagerStubStatic.class, null,false);
    }

    public static UserManagerStubStatic getWithException() {
        return SandboxReflection.create(UserManagerStubStatic.class, null,true);
    }

    public static Class getRealClass() {
        return ClassUtil.classReady(UserManagerStubContext.class);
    }

}

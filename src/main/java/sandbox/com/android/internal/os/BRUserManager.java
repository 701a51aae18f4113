/*
 * Static factories for reflection proxies over android.os.UserManager. A non-null thiz yields a
 * UserManagerContext bound to that instance, and the no-argument forms yield UserManagerStatic
 * with a null target. The WithException forms pass true.
 */
package sandbox.com.android.internal.os;

import com.pelrevik.reflection.SandboxReflection;
import com.pelrevik.reflection.utils.ClassUtil;

public class BRUserManager {

    public static UserManagerContext get(Object thiz) {
        return SandboxReflection.create(UserManagerContext.class, thiz,false);
    }

    public static UserManagerContext getWithException(Object thiz) {
        return SandboxReflection.create(UserManagerContext.class, thiz,true);
    }

    public static UserManagerStatic get() {
        return SandboxReflection.create(UserManagerStatic.class, null,false);
    }

    public static UserManagerStatic getWithException() {
        return SandboxReflection.create(UserManagerStatic.class, null,true);
    }

    public static Class getRealClass() {
        return ClassUtil.classReady(UserManagerContext.class);
    }

}

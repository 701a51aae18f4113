/*
 * Factory for reflection proxies over PhoneWindow$WindowManagerHolder. get(thiz) binds
 * PhoneWindowContext to an object, and get() binds PhoneWindowStatic with a null target. The
 * WithException variants pass true as the final flag.
 */
package sandbox.com.android.internal.policy;

import com.pelrevik.reflection.SandboxReflection;
import com.pelrevik.reflection.utils.ClassUtil;

public class BRPhoneWindow {

    public static PhoneWindowContext get(Object thiz) {
        return SandboxReflection.create(PhoneWindowContext.class, thiz,false);
    }

    public static PhoneWindowContext getWithException(Object thiz) {
        return SandboxReflection.create(PhoneWindowContext.class, thiz,true);
    }

    /**
     * The static proxy is where sWindowManager can be read, checked or replaced.
     */
    public static PhoneWindowStatic get() {
        return SandboxReflection.create(PhoneWindowStatic.class, null,false);
    }

    public static PhoneWindowStatic getWithException() {
        return SandboxReflection.create(PhoneWindowStatic.class, null,true);
    }

    public static Class getRealClass() {
        return ClassUtil.classReady(PhoneWindowContext.class);
    }

}

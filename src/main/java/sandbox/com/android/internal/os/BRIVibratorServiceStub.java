/*
 * Factory for reflection proxies over IVibratorService$Stub. get(thiz) targets an instance, and
 * get() targets the class with null. The WithException variants pass true as the final flag.
 */
package sandbox.com.android.internal.os;

import com.pelrevik.reflection.SandboxReflection;
import com.pelrevik.reflection.utils.ClassUtil;

public class BRIVibratorServiceStub {

    public static IVibratorServiceStubContext get(Object thiz) {
        return SandboxReflection.create(IVibratorServiceStubContext.class, thiz,false);
    }

    public static IVibratorServiceStubContext getWithException(Object thiz) {
        return SandboxReflection.create(IVibratorServiceStubContext.class, thiz,true);
    }

    /**
     * Use this static proxy to reach asInterface, since IVibratorServiceStubStatic is the
     * interface that declares it.
     */
    public static IVibratorServiceStubStatic get() {
        return SandboxReflection.create(IVibratorServiceStubStatic.class, null,false);
    }

    public static IVibratorServiceStubStatic getWithException() {
        return SandboxReflection.create(IVibratorServiceStubStatic.class, null,true);
    }

    public static Class getRealClass() {
        return ClassUtil.classReady(IVibratorServiceStubContext.class);
    }

}

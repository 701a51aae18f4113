/*
 * Builds reflection proxies for IVibratorService. The instance methods pass the supplied object to
 * SandboxReflection.create, and the no-argument methods pass null. The only other difference among
 * the four factories is the interface type and the trailing boolean, which is true in both
 * WithException variants.
 */
package sandbox.com.android.internal.os;

import com.pelrevik.reflection.SandboxReflection;
import com.pelrevik.reflection.utils.ClassUtil;

public class BRIVibratorService {

    public static IVibratorServiceContext get(Object thiz) {
        return SandboxReflection.create(IVibratorServiceContext.class, thiz,false);
    }

    public static IVibratorServiceContext getWithException(Object thiz) {
        return SandboxReflection.create(IVibratorServiceContext.class, thiz,true);
    }

    public static IVibratorServiceStatic get() {
        return SandboxReflection.create(IVibratorServiceStatic.class, null,false);
    }

    public static IVibratorServiceStatic getWithException() {
        return SandboxReflection.create(IVibratorServiceStatic.class, null,true);
    }

    public static Class getRealClass() {
        return ClassUtil.classReady(IVibratorServiceContext.class);
    }

}

/*
 * Builds SandboxReflection proxies for android.graphics.Compatibility. CompatibilityContext takes
 * a target object; CompatibilityStatic is created with null and exposes setTargetSdkVersion(int).
 * The getWithException overloads repeat get except that they pass true as the last argument.
 */
package sandbox.android.graphics;

import com.pelrevik.reflection.SandboxReflection;
import com.pelrevik.reflection.utils.ClassUtil;

public class BRCompatibility {

    /**
     * android.graphics.Compatibility 上下文反射，非静态，请使用get(null)
     * @param componentImpl
     * @return
     */
    public static CompatibilityContext get(Object componentImpl){
        return SandboxReflection.create(CompatibilityContext.class, componentImpl, false);
    }


    /**
     * android.graphics.Compatibility 静态反射
     */
    public static CompatibilityStatic get(){
        // The target is null because Compatibility marks setTargetSdkVersion with @BStaticMethod.
        return SandboxReflection.create(CompatibilityStatic.class, null, false);
    }


    /**
     * android.graphics.Compatibility 上下文反射，非静态，请使用get(null)
     * @param componentImpl
     * @return
     */
    public static CompatibilityContext getWithException(Object componentImpl){
        return SandboxReflection.create(CompatibilityContext.class, componentImpl, true);
    }


    /**
     * android.graphics.Compatibility 静态反射
     */
    public static CompatibilityStatic getWithException(){
        return SandboxReflection.create(CompatibilityStatic.class, null, true);
    }



    /**
     * 获取反射字段的真实类型 android.graphics.Compatibility
     * @return 真实的class类型
     */
    public static Class getRealClass(){
        // Uses the Context interface; both interfaces carry the same class name.
        return ClassUtil.classReady(CompatibilityContext.class);
    }


}

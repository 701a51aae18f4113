/*
 * Builds SandboxReflection proxies for android.hardware.ICameraService: ICameraServiceContext with
 * a target object, or ICameraServiceStatic with null. Neither interface declares members. The
 * asInterface entry point sits on the nested $Stub class and is reached through
 * BRICameraServiceStub. getWithException matches get except that it passes true as the last
 * argument.
 */
package sandbox.android.hardware;

import com.pelrevik.reflection.SandboxReflection;
import com.pelrevik.reflection.utils.ClassUtil;

public class BRICameraService {

    /**
     * android.hardware.ICameraService 上下文反射，非静态，请使用get(null)
     * @param componentImpl
     * @return
     */
    public static ICameraServiceContext get(Object componentImpl){
        return SandboxReflection.create(ICameraServiceContext.class, componentImpl, false);
    }


    /**
     * android.hardware.ICameraService 静态反射
     */
    public static ICameraServiceStatic get(){
        // A null target selects the static side.
        return SandboxReflection.create(ICameraServiceStatic.class, null, false);
    }


    /**
     * android.hardware.ICameraService 上下文反射，非静态，请使用get(null)
     * @param componentImpl
     * @return
     */
    public static ICameraServiceContext getWithException(Object componentImpl){
        return SandboxReflection.create(ICameraServiceContext.class, componentImpl, true);
    }


    /**
     * android.hardware.ICameraService 静态反射
     */
    public static ICameraServiceStatic getWithException(){
        return SandboxReflection.create(ICameraServiceStatic.class, null, true);
    }



    /**
     * 获取反射字段的真实类型 android.hardware.ICameraService
     * @return 真实的class类型
     */
    public static Class getRealClass(){
        // Resolves through the Context interface, which names the same class as the Static one.
        return ClassUtil.classReady(ICameraServiceContext.class);
    }


}

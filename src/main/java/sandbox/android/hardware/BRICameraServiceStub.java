/*
 * Builds SandboxReflection proxies for android.hardware.ICameraService$Stub.
 * ICameraServiceStubContext is bound to a target; ICameraServiceStubStatic is created with null
 * and declares asInterface(IBinder), which returns an IInterface. The getWithException overloads
 * repeat get with true instead of false as the last argument.
 */
package sandbox.android.hardware;

import com.pelrevik.reflection.SandboxReflection;
import com.pelrevik.reflection.utils.ClassUtil;

public class BRICameraServiceStub {

    /**
     * android.hardware.ICameraService$Stub 上下文反射，非静态，请使用get(null)
     * @param componentImpl
     * @return
     */
    public static ICameraServiceStubContext get(Object componentImpl){
        return SandboxReflection.create(ICameraServiceStubContext.class, componentImpl, false);
    }


    /**
     * android.hardware.ICameraService$Stub 静态反射
     */
    public static ICameraServiceStubStatic get(){
        // This is the overload to call for asInterface, since only the Static interface declares
        // it.
        return SandboxReflection.create(ICameraServiceStubStatic.class, null, false);
    }


    /**
     * android.hardware.ICameraService$Stub 上下文反射，非静态，请使用get(null)
     * @param componentImpl
     * @return
     */
    public static ICameraServiceStubContext getWithException(Object componentImpl){
        return SandboxReflection.create(ICameraServiceStubContext.class, componentImpl, true);
    }


    /**
     * android.hardware.ICameraService$Stub 静态反射
     */
    public static ICameraServiceStubStatic getWithException(){
        return SandboxReflection.create(ICameraServiceStubStatic.class, null, true);
    }



    /**
     * 获取反射字段的真实类型 android.hardware.ICameraService$Stub
     * @return 真实的class类型
     */
    public static Class getRealClass(){
        // The Context and Static interfaces carry the same $Stub name.
        return ClassUtil.classReady(ICameraServiceStubContext.class);
    }


}

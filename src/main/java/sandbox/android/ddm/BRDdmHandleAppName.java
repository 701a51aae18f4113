/*
 * Builds SandboxReflection proxies for android.ddm.DdmHandleAppName. DdmHandleAppNameContext is
 * bound to a target object; DdmHandleAppNameStatic is created with null and exposes setAppName,
 * which takes an app name and a user id. The getWithException overloads match get but pass true as
 * the last argument.
 */
package sandbox.android.ddm;

import com.pelrevik.reflection.SandboxReflection;
import com.pelrevik.reflection.utils.ClassUtil;

public class BRDdmHandleAppName {

    /**
     * android.ddm.DdmHandleAppName 上下文反射，非静态，请使用get(null)
     * @param componentImpl
     * @return
     */
    public static DdmHandleAppNameContext get(Object componentImpl){
        return SandboxReflection.create(DdmHandleAppNameContext.class, componentImpl, false);
    }


    /**
     * android.ddm.DdmHandleAppName 静态反射
     */
    public static DdmHandleAppNameStatic get(){
        // The target is null because DdmHandleAppName marks setAppName with @BStaticMethod.
        return SandboxReflection.create(DdmHandleAppNameStatic.class, null, false);
    }


    /**
     * android.ddm.DdmHandleAppName 上下文反射，非静态，请使用get(null)
     * @param componentImpl
     * @return
     */
    public static DdmHandleAppNameContext getWithException(Object componentImpl){
        return SandboxReflection.create(DdmHandleAppNameContext.class, componentImpl, true);
    }


    /**
     * android.ddm.DdmHandleAppName 静态反射
     */
    public static DdmHandleAppNameStatic getWithException(){
        return SandboxReflection.create(DdmHandleAppNameStatic.class, null, true);
    }



    /**
     * 获取反射字段的真实类型 android.ddm.DdmHandleAppName
     * @return 真实的class类型
     */
    public static Class getRealClass(){
        // The Context and Static interfaces carry the same class name, so either one resolves to
        // the same class.
        return ClassUtil.classReady(DdmHandleAppNameContext.class);
    }


}

/*
 * Hands out reflection proxies for android.credentials.ICredentialManager by passing one of two
 * marker interfaces to SandboxReflection.create: ICredentialManagerContext with a target object,
 * or ICredentialManagerStatic with null. Each getWithException overload mirrors its get overload
 * and differs only in passing true instead of false as the last argument.
 */
package sandbox.android.credentials;

import com.pelrevik.reflection.SandboxReflection;
import com.pelrevik.reflection.utils.ClassUtil;

public class BRICredentialManager {

    /**
     * android.credentials.ICredentialManager 上下文反射，非静态，请使用get(null)
     * @param componentImpl
     * @return
     */
    public static ICredentialManagerContext get(Object componentImpl){
        // componentImpl goes through unchanged as the target object.
        return SandboxReflection.create(ICredentialManagerContext.class, componentImpl, false);
    }


    /**
     * android.credentials.ICredentialManager 静态反射
     */
    public static ICredentialManagerStatic get(){
        return SandboxReflection.create(ICredentialManagerStatic.class, null, false);
    }


    /**
     * android.credentials.ICredentialManager 上下文反射，非静态，请使用get(null)
     * @param componentImpl
     * @return
     */
    public static ICredentialManagerContext getWithException(Object componentImpl){
        return SandboxReflection.create(ICredentialManagerContext.class, componentImpl, true);
    }


    /**
     * android.credentials.ICredentialManager 静态反射
     */
    public static ICredentialManagerStatic getWithException(){
        return SandboxReflection.create(ICredentialManagerStatic.class, null, true);
    }



    /**
     * 获取反射字段的真实类型 android.credentials.ICredentialManager
     * @return 真实的class类型
     */
    public static Class getRealClass(){
        // Both marker interfaces carry the same class name, so resolving through the Context one
        // is enough.
        return ClassUtil.classReady(ICredentialManagerContext.class);
    }


}

/*
 * Same factory pattern as BRICredentialManager, aimed at the nested ICredentialManager$Stub class:
 * get and getWithException build proxies from ICredentialManagerStubContext with a target, or from
 * ICredentialManagerStubStatic with null. The WithException variants pass true rather than false
 * to SandboxReflection.create.
 */
package sandbox.android.credentials;

import com.pelrevik.reflection.SandboxReflection;
import com.pelrevik.reflection.utils.ClassUtil;

public class BRICredentialManagerStub {

    /**
     * android.credentials.ICredentialManager$Stub 上下文反射，非静态，请使用get(null)
     * @param componentImpl
     * @return
     */
    public static ICredentialManagerStubContext get(Object componentImpl){
        return SandboxReflection.create(ICredentialManagerStubContext.class, componentImpl, false);
    }


    /**
     * android.credentials.ICredentialManager$Stub 静态反射
     */
    public static ICredentialManagerStubStatic get(){
        // This is the overload that reaches asInterface, because ICredentialManagerStubStatic
        // declares it and the Context interface declares no methods.
        return SandboxReflection.create(ICredentialManagerStubStatic.class, null, false);
    }


    /**
     * android.credentials.ICredentialManager$Stub 上下文反射，非静态，请使用get(null)
     * @param componentImpl
     * @return
     */
    public static ICredentialManagerStubContext getWithException(Object componentImpl){
        return SandboxReflection.create(ICredentialManagerStubContext.class, componentImpl, true);
    }


    /**
     * android.credentials.ICredentialManager$Stub 静态反射
     */
    public static ICredentialManagerStubStatic getWithException(){
        return SandboxReflection.create(ICredentialManagerStubStatic.class, null, true);
    }



    /**
     * 获取反射字段的真实类型 android.credentials.ICredentialManager$Stub
     * @return 真实的class类型
     */
    public static Class getRealClass(){
        // Resolves through the Context interface, whose annotation names the same $Stub class as
        // the Static one.
        return ClassUtil.classReady(ICredentialManagerStubContext.class);
    }


}

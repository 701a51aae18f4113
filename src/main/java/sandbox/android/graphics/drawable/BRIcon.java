/*
 * Builds SandboxReflection proxies for android.graphics.drawable.Icon. get(Object) yields an
 * IconContext that reads and writes mType, mInt1 and mString1 on the given object. IconStatic
 * declares nothing. The getWithException overloads differ from get only by passing true as the
 * last argument.
 */
package sandbox.android.graphics.drawable;

import com.pelrevik.reflection.SandboxReflection;
import com.pelrevik.reflection.utils.ClassUtil;

public class BRIcon {

    /**
     * android.graphics.drawable.Icon 上下文反射，非静态，请使用get(null)
     * @param componentImpl
     * @return
     */
    public static IconContext get(Object componentImpl){
        // Pass the Icon whose fields are to be read or written.
        return SandboxReflection.create(IconContext.class, componentImpl, false);
    }


    /**
     * android.graphics.drawable.Icon 静态反射
     */
    public static IconStatic get(){
        return SandboxReflection.create(IconStatic.class, null, false);
    }


    /**
     * android.graphics.drawable.Icon 上下文反射，非静态，请使用get(null)
     * @param componentImpl
     * @return
     */
    public static IconContext getWithException(Object componentImpl){
        return SandboxReflection.create(IconContext.class, componentImpl, true);
    }


    /**
     * android.graphics.drawable.Icon 静态反射
     */
    public static IconStatic getWithException(){
        return SandboxReflection.create(IconStatic.class, null, true);
    }



    /**
     * 获取反射字段的真实类型 android.graphics.drawable.Icon
     * @return 真实的class类型
     */
    public static Class getRealClass(){
        return ClassUtil.classReady(IconContext.class);
    }


}

/*
 * Describes DdmHandleAppName through annotations, declaring one static method, setAppName(String,
 * int).
 */
package sandbox.android.ddm;

import com.pelrevik.reflection.annotation.BClassName;
import com.pelrevik.reflection.annotation.BStaticMethod;

@BClassName("android.ddm.DdmHandleAppName")
public interface DdmHandleAppName {

    @BStaticMethod
    void setAppName(String appName, int userId);
}

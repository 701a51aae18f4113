/*
 * Describes android.graphics.Compatibility through annotations and declares its single static
 * method, setTargetSdkVersion(int).
 */
package sandbox.android.graphics;

import com.pelrevik.reflection.annotation.BClassName;
import com.pelrevik.reflection.annotation.BStaticMethod;

@BClassName("android.graphics.Compatibility")
public interface Compatibility {

    @BStaticMethod
    void setTargetSdkVersion(int targetSdkVersion);
}

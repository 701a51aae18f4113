/*
 * Static view of Compatibility that holds setTargetSdkVersion and its _check_ variant.
 */
package sandbox.android.graphics;

import com.pelrevik.reflection.annotation.BClassNameNotProcess;
import com.pelrevik.reflection.annotation.BMethodCheckNotProcess;

import java.lang.reflect.Method;

@BClassNameNotProcess("android.graphics.Compatibility")
public interface CompatibilityStatic {



    @BMethodCheckNotProcess
    Method _check_setTargetSdkVersion(int targetSdkVersion);

    /**
     * Returns a boxed Void, where Compatibility declares void.
     */
    Void setTargetSdkVersion(int targetSdkVersion);
}

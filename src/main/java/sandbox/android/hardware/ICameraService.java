/*
 * Describes ICameraService and its nested $Stub class through annotations; the static asInterface
 * on $Stub maps an IBinder to an IInterface.
 */
package sandbox.android.hardware;

import com.pelrevik.reflection.annotation.BClassName;
import com.pelrevik.reflection.annotation.BStaticMethod;

@BClassName("android.hardware.ICameraService")
public interface ICameraService {

    @BClassName("android.hardware.ICameraService$Stub")
    public interface Stub {

        @BStaticMethod
        android.os.IInterface asInterface(android.os.IBinder obj);
    }
}

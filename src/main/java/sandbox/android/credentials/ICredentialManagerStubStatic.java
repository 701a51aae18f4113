/*
 * Static-side view of ICredentialManager$Stub that declares asInterface over an IBinder.
 */
package sandbox.android.credentials;

import android.os.IBinder;
import android.os.IInterface;

import com.pelrevik.reflection.annotation.BClassNameNotProcess;
import com.pelrevik.reflection.annotation.BMethodCheckNotProcess;

import java.lang.reflect.Method;

@BClassNameNotProcess("android.credentials.ICredentialManager$Stub")
public interface ICredentialManagerStubStatic {



    /**
     * Takes the same parameter as asInterface below but returns a Method instead of an IInterface.
     */
    @BMethodCheckNotProcess
    Method _check_asInterface(IBinder obj);

    IInterface asInterface(IBinder obj);
}

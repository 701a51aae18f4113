/*
 * Static-side mapping of android.view.accessibility.IAccessibilityManager$Stub, whose asInterface
 * turns a binder into the accessibility manager's IInterface.
 */
package sandbox.android.view.accessibility;

import com.pelrevik.reflection.annotation.BClassNameNotProcess;
import com.pelrevik.reflection.annotation.BMethodCheckNotProcess;

import java.lang.reflect.Method;

@BClassNameNotProcess("android.view.accessibility.IAccessibilityManager$Stub")
public interface IAccessibilityManagerStubStatic {
    android.os.IInterface asInterface(android.os.IBinder obj);

    /**
     * Takes asInterface's parameter but is typed to return a Method.
     */
    @BMethodCheckNotProcess
    Method _check_asInterface(android.os.IBinder obj);
}

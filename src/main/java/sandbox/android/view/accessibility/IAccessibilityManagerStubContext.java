/*
 * Instance-side mapping of android.view.accessibility.IAccessibilityManager$Stub; it declares no
 * members.
 */
package sandbox.android.view.accessibility;

import com.pelrevik.reflection.annotation.BClassNameNotProcess;

@BClassNameNotProcess("android.view.accessibility.IAccessibilityManager$Stub")
public interface IAccessibilityManagerStubContext {
}

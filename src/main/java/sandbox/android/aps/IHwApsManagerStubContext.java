/*
 * Instance-side mapping of android.aps.IHwApsManager$Stub; it declares no members.
 */
package sandbox.android.aps;

import com.pelrevik.reflection.annotation.BClassNameNotProcess;

@BClassNameNotProcess("android.aps.IHwApsManager$Stub")
public interface IHwApsManagerStubContext {
}

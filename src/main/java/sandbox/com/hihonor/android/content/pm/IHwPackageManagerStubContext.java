/*
 * Marker interface naming IHwPackageManager$Stub for context proxies; it declares no methods.
 */
package sandbox.com.hihonor.android.content.pm;

import com.pelrevik.reflection.annotation.BClassNameNotProcess;

@BClassNameNotProcess("com.hihonor.android.content.pm.IHwPackageManager$Stub")
public interface IHwPackageManagerStubContext {
}

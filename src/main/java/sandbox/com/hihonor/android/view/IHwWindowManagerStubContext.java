/*
 * Marker interface naming IHwWindowManager$Stub for context proxies, with no methods.
 */
package sandbox.com.hihonor.android.view;

import com.pelrevik.reflection.annotation.BClassNameNotProcess;

@BClassNameNotProcess("com.hihonor.android.view.IHwWindowManager$Stub")
public interface IHwWindowManagerStubContext {
}

/*
 * Marker interface naming IHsmCoreService$Stub for context proxies, with no methods.
 */
package sandbox.com.hihonor.android.hsm;

import com.pelrevik.reflection.annotation.BClassNameNotProcess;

@BClassNameNotProcess("com.hihonor.android.hsm.IHsmCoreService$Stub")
public interface IHsmCoreServiceStubContext {
}

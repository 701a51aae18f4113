/*
 * Marker interface naming IHsmCoreService for context proxies, with no methods.
 */
package sandbox.com.hihonor.android.hsm;

import com.pelrevik.reflection.annotation.BClassNameNotProcess;

@BClassNameNotProcess("com.hihonor.android.hsm.IHsmCoreService")
public interface IHsmCoreServiceContext {
}

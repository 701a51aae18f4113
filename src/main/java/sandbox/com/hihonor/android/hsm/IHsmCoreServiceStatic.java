/*
 * Marker interface naming IHsmCoreService for static proxies, with no methods.
 */
package sandbox.com.hihonor.android.hsm;

import com.pelrevik.reflection.annotation.BClassNameNotProcess;

@BClassNameNotProcess("com.hihonor.android.hsm.IHsmCoreService")
public interface IHsmCoreServiceStatic {
}

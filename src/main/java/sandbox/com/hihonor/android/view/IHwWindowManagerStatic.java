/*
 * Marker interface naming IHwWindowManager for static proxies, with no methods.
 */
package sandbox.com.hihonor.android.view;

import com.pelrevik.reflection.annotation.BClassNameNotProcess;

@BClassNameNotProcess("com.hihonor.android.view.IHwWindowManager")
public interface IHwWindowManagerStatic {
}

/*
 * Member-less marker that names ICameraService for proxies bound to a target.
 */
package sandbox.android.hardware;

import com.pelrevik.reflection.annotation.BClassNameNotProcess;

@BClassNameNotProcess("android.hardware.ICameraService")
public interface ICameraServiceContext {
}

/*
 * Instance-side mapping of android.os.ServiceManager; it declares no members.
 */
package sandbox.android.os;

import com.pelrevik.reflection.annotation.BClassNameNotProcess;

@BClassNameNotProcess("android.os.ServiceManager")
public interface ServiceManagerContext {
}

package sandbox.com.android.internal.net;

import com.pelrevik.reflection.annotation.BClassNameNotProcess;

/**
 * Instance-side mapping of com.android.internal.net.VpnConfig; it declares no members.
 */
@BClassNameNotProcess(value = "com.android.internal.net.VpnConfig")
public interface VpnConfigContext {
}

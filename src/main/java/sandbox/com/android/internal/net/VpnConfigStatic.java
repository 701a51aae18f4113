/*
 * An empty static-side interface tagged with the VpnConfig class name.
 */
package sandbox.com.android.internal.net;

import com.pelrevik.reflection.annotation.BClassNameNotProcess;

@BClassNameNotProcess("com.android.internal.net.VpnConfig")
public interface VpnConfigStatic {

}

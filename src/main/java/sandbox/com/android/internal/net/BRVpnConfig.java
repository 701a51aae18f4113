/*
 * Static factories for reflection proxies over VpnConfig. get(thiz) binds VpnConfigContext to an
 * instance, and get() binds VpnConfigStatic with a null target. Each WithException variant differs
 * only by passing true as the final flag to SandboxReflection.create.
 */
package sandbox.com.android.internal.net;

import com.pelrevik.reflection.SandboxReflection;
import com.pelrevik.reflection.utils.ClassUtil;

public class BRVpnConfig {

    public static VpnConfigContext get(Object thiz) {
        return SandboxReflection.create(VpnConfigContext.class, thiz,false);
    }

    public static VpnConfigContext getWithException(Object thiz) {
        return SandboxReflection.create(VpnConfigContext.class, thiz,true);
    }

    public static VpnConfigStatic get() {
        return SandboxReflection.create(VpnConfigStatic.class, null,false);
    }

    public static VpnConfigStatic getWithException() {
        return SandboxReflection.create(VpnConfigStatic.class, null,true);
    }

    public static Class getRealClass() {
        return ClassUtil.classReady(VpnConfigContext.class);
    }

}

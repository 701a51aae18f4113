/*
 * Wraps a vendor package manager binder that the caller supplies and builds the matching interface
 * for the running ROM. The binder comes from the constructor and inject does nothing, so this stub
 * relies on its creator to install it. Two methods have their first argument replaced by the host
 * package name before forwarding.
 */
package service.proxy;

import android.os.IBinder;

import java.lang.reflect.Method;

import core.SandboxCore;
import hook.BinderInvocationStub;
import hook.MethodHook;
import hook.ProxyMethods;
import rom.RomUtils;
import sandbox.com.hihonor.android.content.pm.BRIHwPackageManagerStub;

public class PackageManagerProxy extends BinderInvocationStub {

    public static final String PROXY_NAME = "HwPackageManagerProxy";

    /**
     * Stored so getWho can build its interface from the same binder passed to the base class.
     */
    public IBinder binder;

    public PackageManagerProxy(IBinder binder) {
        super(binder);
        this.binder = binder;
    }

    @Override
    public boolean isBadEnv() {
        return false;
    }

    @Override
    public void inject(Object who, Object proxy) {

    }

    @ProxyMethods({"getForceDarkSetting", "checkGetInstalledAppsPermission"})
    public static class PackageNameHook extends MethodHook {

        @Override
        public Object hook(Object incall, Method call, Object[] objects) throws Throwable {
            // Only index 0 is overwritten; all other arguments are forwarded as given.
            objects[0] = SandboxCore.getHostPackageName();
            return call.invoke(incall, objects);
        }
    }

    @Override
    public Object getWho() {
        // MagicOS uses the hihonor stub and EMUI uses the huawei stub; any other ROM type gets
        // null.
        if (RomUtils.getRomType() == RomUtils.RomType.MagicOS) {
            return BRIHwPackageManagerStub.get().asInterface(binder);
        } else if (RomUtils.getRomType() == RomUtils.RomType.EMUI) {
            return sandbox.com.huawei.android.content.pm.BRIHwPackageManagerStub.get().asInterface(binder);
        }
        return null;
    }

}

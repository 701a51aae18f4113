/*
 * Proxies the binder registered as "aps_service" and decides, per method, whether a call is
 * forwarded or answered locally. The service name constant is used for the constructor lookup, for
 * inject and for getWho, so these three always refer to the same registry entry. For the listed
 * getters, setters and callback methods, the arguments are run through ArgumentUtils before the
 * call goes to the real interface. getAllPackagesApsInfo never reaches the service.
 */
package service.proxy;

import java.lang.reflect.Method;
import java.util.ArrayList;

import hook.BinderInvocationStub;
import hook.MethodHook;
import hook.ProxyMethods;
import sandbox.android.aps.BRIHwApsManagerStub;
import sandbox.android.os.BRServiceManager;
import util.ArgumentUtils;

public class ApsManagerProxy extends BinderInvocationStub {

    public static final String APS_SERVICE_NAME = "aps_service";

    public static final String APS_MANAGER_DESCRIPTOR = "IHwApsManager";

    public ApsManagerProxy() {
        super(BRServiceManager.get().getService(APS_SERVICE_NAME));
    }

    @Override
    public boolean isBadEnv() {
        return false;
    }

    @Override
    public void inject(Object who, Object proxy) {
        replaceSystemService(APS_SERVICE_NAME);
    }

    @ProxyMethods({
            "setResolution", "setFps", "setMaxFps", "setBrightness",
            "setTexture", "setPackageApsInfo", "getPackageApsInfo",
            "getResolution", "getFps", "getMaxFps", "getBrightness",
            "getTexture", "deletePackageApsInfo", "registerCallback",
            "setDynamicResolutionRatio", "getDynamicResolutionRatio",
            "setDynamicFps", "getDynamicFps", "getDanmakuView"
    })
    public static class ApsPassthroughHook extends MethodHook {
        @Override
        public Object hook(Object incall, Method call, Object[] objects) throws Throwable {
            // ArgumentUtils works on the same array that is forwarded next, so any change it makes
            // in place reaches the real call.
            ArgumentUtils.adjustArguments(objects);
            return call.invoke(incall, objects);
        }
    }

    @ProxyMethods("getAllPackagesApsInfo")
    public static class ApsInfoListHook extends MethodHook {
        @Override
        public Object hook(Object incall, Method call, Object[] objects) throws Throwable {
            // The original method is not invoked; each call gets a new, empty ArrayList.
            return new ArrayList<>();
        }
    }

    @Override
    public Object getWho() {
        return BRIHwApsManagerStub.get().asInterface(BRServiceManager.get().getService(APS_SERVICE_NAME));
    }
}

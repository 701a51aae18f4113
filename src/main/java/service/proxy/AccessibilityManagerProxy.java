/*
 * Intercepts calls to the system accessibility service and rewrites identity arguments before they
 * reach the real service. The constructor hands the binder found under the accessibility service
 * name to BinderInvocationStub, and inject calls replaceSystemService with that same name. Each
 * nested hook covers the methods named in its ProxyMethods annotation. Each one overwrites
 * trailing arguments in the caller's array and then invokes the original method on the target,
 * which getWho builds from the service manager.
 */
package service.proxy;

import android.content.Context;

import com.pelrevik.sandbox.core.system.user.BUserHandle;

import java.lang.reflect.Method;

import core.SandboxCore;
import hook.BinderInvocationStub;
import hook.MethodHook;
import hook.ProxyMethods;
import sandbox.android.os.BRServiceManager;
import sandbox.android.view.accessibility.BRIAccessibilityManagerStub;

public class AccessibilityManagerProxy extends BinderInvocationStub {

    public AccessibilityManagerProxy() {
        super(BRServiceManager.get().getService(Context.ACCESSIBILITY_SERVICE));
    }

    @Override
    public boolean isBadEnv() {
        return false;
    }

    @Override
    public void inject(Object who, Object proxy) {
        replaceSystemService(Context.ACCESSIBILITY_SERVICE);
    }

    @ProxyMethods("addAccessibilityInteractionConnection")
    public static class AddConnectionHook extends MethodHook {

        @Override
        public Object hook(Object incall, Method call, Object[] objects) throws Throwable {
            if (objects != null) {
                // last argument: user id, the one before it: package name
                int len = objects.length - 1;
                // Only an Integer in the last slot is replaced; a null or any other type fails
                // instanceof and passes through unchanged.
                if (objects[len] instanceof Integer) {
                    // The new user id is computed by BUserHandle from the uid in the application
                    // info of SandboxCore's context, not from the value the caller passed.
                    objects[len] = BUserHandle.getUserId(SandboxCore.getContext().getApplicationInfo().uid);
                }

                // The package name is expected one slot before the user id, so for a four-argument
                // call this checks index 2 after index 3.
                len = objects.length - 2;
                if (objects[len] instanceof String) {
                    objects[len] = SandboxCore.getHostPackageName();
                }
            }
            // The same array is forwarded, so the real method sees the rewritten values.
            return call.invoke(incall, objects);
        }
    }

    @ProxyMethods({"interrupt", "sendAccessibilityEvent", "addClient", "getInstalledAccessibilityServiceList", "getEnabledAccessibilityServiceList", "getWindowToken"})
    public static class UserHandleHook extends MethodHook {

        @Override
        public Object hook(Object incall, Method call, Object[] objects) throws Throwable {
            if (objects != null) {
                // last argument: user id
                int len = objects.length - 1;
                if (objects[len] instanceof Integer) {
                    objects[len] = BUserHandle.getUserId(SandboxCore.getContext().getApplicationInfo().uid);
                }
            }
            return call.invoke(incall, objects);
        }
    }

    @Override
    public Object getWho() {
        // The service binder is looked up again on each call, not cached in a field.
        return BRIAccessibilityManagerStub.get()
                .asInterface(BRServiceManager.get().getService(Context.ACCESSIBILITY_SERVICE));
    }
}

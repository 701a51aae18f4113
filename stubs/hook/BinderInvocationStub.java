// Stand-in for the sandbox engine (com.pelrevik.sandbox and its internal packages): the engine runs no guest app here,
// so this keeps no guest state and finds nothing.
package hook;

import android.os.IBinder;

/**
 * Puts a proxy of a system service's interface in place of the service for guest apps. No guest
 * process runs under the stand-in engine, so no service is replaced.
 */
public abstract class BinderInvocationStub {
    private final IBinder base;

    public BinderInvocationStub(IBinder base) {
        this.base = base;
    }

    public IBinder getBase() {
        return base;
    }

    /** The real interface the hooks call through. */
    public abstract Object getWho();

    public abstract void inject(Object who, Object proxy);

    public abstract boolean isBadEnv();

    protected void replaceSystemService(String name) {
    }
}

// Stand-in for the sandbox engine (com.pelrevik.sandbox and its internal packages): the engine runs no guest app here,
// so this keeps no guest state and finds nothing.
package hook;

import java.lang.reflect.Method;

/** Handles one hooked binder method: who is the real interface, method and args the call. */
public abstract class MethodHook {
    public abstract Object hook(Object who, Method method, Object[] args) throws Throwable;
}

// Stand-in for the sandbox engine (com.pelrevik.sandbox and its internal packages): the engine runs no guest app here,
// so this keeps no guest state and finds nothing.
package core;

import android.content.Context;

/** The engine singleton in its static form. */
public class SandboxCore {
    public static Context getContext() {
        return com.pelrevik.sandbox.SandboxCore.get().getContext();
    }

    public static String getHostPackageName() {
        return com.pelrevik.sandbox.SandboxCore.get().getHostPackageName();
    }
}

// Stand-in for the sandbox engine (com.pelrevik.sandbox and its internal packages): the engine runs no guest app here,
// so this keeps no guest state and finds nothing.
package y;

/** The engine's table of guest processes, looked up by pid. */
public class ProcessManager {
    private static final ProcessManager INSTANCE = new ProcessManager();

    public static ProcessManager getInstance() {
        return INSTANCE;
    }

    /** No guest process runs, so no pid is found. */
    public int lookupProcess(int pid) {
        return -1;
    }
}

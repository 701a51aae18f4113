// Stand-in for the sandbox engine (com.pelrevik.sandbox and its internal packages): the engine runs no guest app here,
// so this keeps no guest state and finds nothing.
package util;

/** Replaces a guest's package and uid in binder call arguments with the host's. */
public class ArgumentUtils {
    public static void adjustArguments(Object[] args) {
    }
}

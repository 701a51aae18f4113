// Stand-in for the sandbox engine (com.pelrevik.sandbox and its internal packages): the engine runs no guest app here,
// so this keeps no guest state and finds nothing.
package com.pelrevik.sandbox.core.system.user;

/** Space users, as Android users: the user of a uid. */
public class BUserHandle {
    public static final int PER_USER_RANGE = 100000;

    public static int getUserId(int uid) {
        return uid / PER_USER_RANGE;
    }
}

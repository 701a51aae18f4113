package com.dalvolin.common;

/**
 * The tools' name for the same tagged log calls as {@link DalvolinLog}.
 */
public final class CommonLog extends DalvolinLog {

    private CommonLog() {
    }

    public static void print(String tag, String msg) {
        debug(tag, msg);
    }
}

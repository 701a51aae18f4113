package com.dalvolin.common;

/**
 * The data layer's name for the same tagged log calls as {@link DalvolinLog}.
 */
public final class Logger extends DalvolinLog {

    private Logger() {
    }
}

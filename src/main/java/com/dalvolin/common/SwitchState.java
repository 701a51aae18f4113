package com.dalvolin.common;

/**
 * The state of a system switch (airplane mode, mobile data); UNKNOWN when it cannot be read.
 */
public enum SwitchState {
    ON,
    OFF,
    UNKNOWN
}

package com.dalvolin.common.data;

/**
 * Stand-in for the native acceleration engine's relay tunnel state (not available here): the
 * stand-in engine relays no traffic, so no tunnel is ever active.
 */
public final class TunnelStatus {

    private TunnelStatus() {
    }

    public static boolean isActive() {
        return false;
    }
}

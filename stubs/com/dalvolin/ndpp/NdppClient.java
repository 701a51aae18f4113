package com.dalvolin.ndpp;

/**
 * Stand-in for the native acceleration engine's MTK dual-path client (not available here):
 * answers as a phone without an MTK dual-path chip.
 */
public final class NdppClient {

    private NdppClient() {
    }

    /**
     * The dual-path device address; null without the chip.
     */
    public static String getLocalAddress() {
        return null;
    }

    public static boolean isVip() {
        return false;
    }
}

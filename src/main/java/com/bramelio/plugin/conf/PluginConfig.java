package com.bramelio.plugin.conf;

/**
 * Settings of the pay plug-in.
 */
public class PluginConfig {
    /**
     * When true, each plug-in page checks on creation that it is declared the way the plug-in
     * needs (a debugging aid; off by default).
     */
    public static boolean checkEnabled = false;
    /**
     * Base URL of the pay server the order requests go to; set by the app that uses the plug-in.
     */
    public static String serverUrl = "";
}

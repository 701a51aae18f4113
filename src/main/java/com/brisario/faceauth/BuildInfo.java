/*
 * Fixed values that describe this build, read as plain static constants.
 */
package com.brisario.faceauth;

/**
 * Build information.
 */
public final class BuildInfo {
    /**
     * As a compile-time constant, this value is copied into each class that reads it, so those
     * classes must be recompiled when it changes.
     */
    public static final boolean DEBUG = false;
    public static final String APPLICATION_ID = "com.brisario.faceauth";
    public static final String BUILD_TYPE = "release";
    public static final String FLAVOR = "g_gray";
    public static final String BUILD_TIME = "20251222_155505";
    public static final String GIT_COMMIT = "fc93160ae9d0e138816907dacb14577fa9bca5c3";
}

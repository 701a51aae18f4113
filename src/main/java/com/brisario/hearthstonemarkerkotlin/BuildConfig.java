package com.brisario.hearthstonemarkerkotlin;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String LIBRARY_PACKAGE_NAME = "com.brisario.hearthstonemarkerkotlin";
  public static final String FLAVOR = "g_gray";
  public static final String BUILD_TYPE = "release";
  public static final String BUILD_TIME = "20251222_155510";
  public static final String COMMIT_ID = "fc93160ae9d0e138816907dacb14577fa9bca5c3";
  public static final boolean IS_HUAWEI_CHANNEL = false;
}

package app.buildinfo2;

public final class BuildConfig {
  public static final String PACKAGE_NAME = "com.brisario.viewcommon";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "g_gray";
  public static final String BUILD_TIME = "20251222_155511";
  public static final String GIT_COMMIT = "fc93160ae9d0e138816907dacb14577fa9bca5c3";
  public static final boolean DEBUG = false;
  public static final boolean ENABLE_LOGGING = false;
  public static final boolean ENABLE_TEST_MODE = false;
  public static final boolean ENABLE_MOCK_DATA = false;
}

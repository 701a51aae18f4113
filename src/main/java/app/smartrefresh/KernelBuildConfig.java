/*
 * Build-time constants: release build type, debugging off, and the package name.
 */
package app.smartrefresh;

public final class KernelBuildConfig {
  public static final boolean DEBUG = false;
  public static final String PACKAGE_NAME = "com.scwang.smart.refresh.layout.kernel";
  public static final String BUILD_TYPE = "release";
}

/*
 * Starts another installed app's launcher activity, looked up by its package name. launchApp asks
 * getLaunchIntent for the package manager's launch intent and starts it, reporting the outcome as
 * a boolean. Both steps turn failures into false or null rather than throwing.
 */
package com.brisario.viewcommon.utils;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import androidx.annotation.Nullable;

import dalvolin.logging.SdkLog;

public class AppLauncher {

  /**
   * 启动应用。
   *
   * @param context     上下文对象。
   * @param packageName 要启动的应用包名。
   * @return 若成功启动，返回 true。
   */
  public static boolean launchApp(final Context context, final String packageName) {
    try {
      Intent intent = getLaunchIntent(context, packageName);
      if (intent == null) {
        return false;
      }
      // Reached only when an intent exists; any throwable from starting it, such as a missing
      // activity, is swallowed and ends in false.
      context.startActivity(intent);
      return true;
    } catch (final Throwable ignored) {
      // 这里吞掉所有的异常
    }
    return false;
  }

  @Nullable
  private static String describeComponent(final Intent intent) {
    if (intent == null) {
      return null;
    }
    ComponentName cn = intent.getComponent();
    if (cn == null) {
      return null;
    }
    return String.format("%s/%s", cn.getPackageName(), cn.getClassName());
  }

  private static Intent getLaunchIntent(Context context, String packageName) {
    final PackageManager packageManager = context.getPackageManager();
    if (packageManager == null) {
      return null;
    }
    try {
      // Returns null when the package is not installed or has no launcher entry, which launchApp
      // reports as false; an exception is logged and also gives null.
      return packageManager.getLaunchIntentForPackage(packageName);
    } catch (Exception e) {
      // 记录异常日志
      SdkLog.logException(e, "");
    }
    return null;
  }
}

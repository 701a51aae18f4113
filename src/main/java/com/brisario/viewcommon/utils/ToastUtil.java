/*
 * Shows toasts from any thread, using the application context or a given one, and picks SafeToast
 * or a locally built toast according to DalvolinEnvUtils.useSafeToast. Calls made off the main
 * thread are posted to the main-thread handler. The public text and resource aliases lead into
 * showShortToast or showStringResToast, which drop empty text and reach showToastNow. Without
 * SafeToast, showToastNow builds a centered toast, while showToastWithContext builds a bottom
 * toast from the icon layout. The useCenterToast flag, set briefly by showSimpleToastRes, switches
 * createCenterToast to a plain system toast.
 */
package com.brisario.viewcommon.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.annotation.UiThread;

import com.brisario.viewcommon.R;
import com.brisario.viewcommon.toast.SafeToast;
import com.dalvolin.common.thread.MainThread2;
import com.dalvolin.common.utils.AppContextProvider;
import com.dalvolin.common.utils.DalvolinEnvUtils;
import com.dalvolin.common.utils.ThreadUtils;

/**
 * 提示信息显示工具类
 *
 */
public class ToastUtil {

  /**
   * Read only by createCenterToast, and true only while showSimpleToastRes is running on the main
   * thread.
   */
  private static boolean useCenterToast = false;

  @SuppressLint("InflateParams")
  @NonNull
  public static Toast createCustomToast(Context context, CharSequence message, int duration) {
    // An exception while inflating or filling the custom layout falls back to a system text toast
    // with the same gravity, so the method returns a toast rather than throwing.
    try {
      Toast ret = new Toast(context);
      LayoutInflater inflater = LayoutInflater.from(context);
      View toastView = inflater.inflate(R.layout.toast_custom_icon, null);

      TextView customView = toastView.findViewById(R.id.toast_text);
      customView.setText(message);
      ret.setView(toastView);
      // Bottom gravity with a 58-pixel upward offset, which the fallback system toast keeps.
      ret.setGravity(Gravity.BOTTOM, 0, 58);
      ret.setDuration(duration);
      return ret;
    } catch (Exception e) {
      /* 自定义布局失败时退回系统 Toast */
      Toast ret = Toast.makeText(context, message, duration);
      ret.setGravity(Gravity.BOTTOM, 0, 58);
      return ret;
    }
  }

  @SuppressLint("InflateParams")
  @NonNull
  public static Toast createCenterToast(Context context, CharSequence message, int duration) {
    // With the flag set, the custom layout is skipped and a plain system toast is centered.
    if (useCenterToast) {
      Toast ret = Toast.makeText(context, message, duration);
      ret.setGravity(Gravity.CENTER, 0, 0);
      return ret;
    }
    try {
      Toast ret = new Toast(context);
      LayoutInflater inflater = LayoutInflater.from(context);
      View toastView = inflater.inflate(R.layout.toast_custom, null);

      TextView customView = toastView.findViewById(R.id.toast_text);
      customView.setText(message);
      ret.setView(toastView);
      ret.setGravity(Gravity.CENTER, 0, 0);
      ret.setDuration(duration);
      return ret;
    } catch (Exception e) {
      /* 自定义布局失败时退回系统 Toast */
      Toast ret = Toast.makeText(context, message, duration);
      ret.setGravity(Gravity.CENTER, 0, 0);
      return ret;
    }
  }

  private static void showToastFromString(String message, int duration) {
    showToastWithContext(AppContextProvider.getAppContext(), message, duration);
  }

  private static void showToastFromMainContext(CharSequence message, int duration) {
    showToastIfContext(AppContextProvider.getAppContext(), message, duration);
  }

  public static void showCenterToastRes(Context context, @StringRes int resId) {
    Toast ret = new Toast(context);
    LayoutInflater inflater = LayoutInflater.from(context);
    View toastView = inflater.inflate(R.layout.layout_center_toast, null);
    // Inflation happens outside the try, so its failures propagate; only a ClassCastException,
    // such as when toast_text is not a TextView, is ignored, and the text is then left unset by
    // this call.
    try {
      TextView customView = toastView.findViewById(R.id.toast_text);
      customView.setText(resId);
    } catch (ClassCastException ignore) {
    }

    ret.setView(toastView);
    ret.setGravity(Gravity.CENTER, 0, 0);
    // The duration is fixed at long, whatever the caller wants, and the toast is shown at once.
    ret.setDuration(Toast.LENGTH_LONG);
    ret.show();
  }

  public static void showCenterToast(Context context, CharSequence message) {
    Toast ret = new Toast(context);
    LayoutInflater inflater = LayoutInflater.from(context);
    View toastView = inflater.inflate(R.layout.layout_center_toast, null);
    try {
      TextView customView = toastView.findViewById(R.id.toast_text);
      customView.setText(message);
    } catch (ClassCastException ignore) {
    }

    ret.setView(toastView);
    ret.setGravity(Gravity.CENTER, 0, 0);
    ret.setDuration(Toast.LENGTH_LONG);
    ret.show();
  }

  public static void showToast(String message, int duration) {
    if (ThreadUtils.isMainThread()) {
      showToastWithContext(AppContextProvider.getAppContext(), message, duration);
    } else {
      // Off the main thread the call is posted, and the application context is looked up when it
      // runs.
      MainThread2.getHandler().post(() -> showToastFromString(message, duration));
    }
  }

  @UiThread
  public static void showToastWithContext(@NonNull Context contextCompat,
      @NonNull CharSequence message, int duration) {
    // SafeToast handles the display when enabled; otherwise the bottom-positioned toast from
    // createCustomToast is shown.
    if (DalvolinEnvUtils.useSafeToast()) {
      SafeToast.showCustomToast(contextCompat, message, duration);
    } else {
      createCustomToast(contextCompat, message, duration).show();
    }
  }

  public static void showToastRes(Context context, @StringRes int messageId) {
    if (context == null) {
      return;
    }
    // A null context is ignored; the string resource is resolved on the caller's context before
    // showing.
    showToastNow(context, context.getString(messageId), Toast.LENGTH_SHORT);
  }

  @UiThread
  public static void showToastNow(@NonNull Context context, @NonNull CharSequence message,
      int duration) {
    if (DalvolinEnvUtils.useSafeToast()) {
      // Both branches use the application context rather than the one passed in.
      SafeToast.showToastIfAllowed(context.getApplicationContext(), message, duration);
    } else {
      createCenterToast(context.getApplicationContext(), message, duration).show();
    }
  }

  @UiThread
  public static void showToastIfContext(@Nullable Context context, @NonNull CharSequence message,
      int duration) {
    if (context == null) {
      return;
    }
    showToastNow(context, message, duration);
  }

  /**
   * 简单Toast (居中显示)
   */
  public static void showSimpleToastRes(@StringRes int resId) {
    // The flag is set and reset on the main thread around building the toast. Calls from other
    // threads are posted there first.
    if (!ThreadUtils.isMainThread()) {
      MainThread2.getHandler().post(() -> showSimpleToastRes(resId));
      return;
    }
    useCenterToast = true;
    // showStringResToast reaches createCenterToast synchronously on the main thread, so the flag
    // is still true while the toast is built; with SafeToast enabled the flag has no effect.
    showStringResToast(resId);
    useCenterToast = false;
  }

  public static void showStringResToast(@StringRes int resStrId) {
    showToastSafely(AppContextProvider.getAppContext().getString(resStrId), Toast.LENGTH_SHORT);
  }

  public static void showToast(@Nullable CharSequence message) {
    showShortToast(message);
  }

  public static void showToastText(@Nullable CharSequence message) {
    showShortToast(message);
  }

  public static void showText(@Nullable CharSequence message) {
    showShortToast(message);
  }

  public static void showToast(@StringRes int resStrId) {
    showStringResToast(resStrId);
  }

  public static void showToastRes(@StringRes int resStrId) {
    showStringResToast(resStrId);
  }

  public static void show(@StringRes int resStrId) {
    showStringResToast(resStrId);
  }

  public static void showResource(@StringRes int resStrId) {
    showStringResToast(resStrId);
  }

  public static void showShortToast(@Nullable CharSequence error) {
    showToastSafely(error, Toast.LENGTH_SHORT);
  }

  private static void showToastSafely(CharSequence error, int duration) {
    // Null or empty text is dropped without showing anything.
    if (TextUtils.isEmpty(error)) {
      return;
    }
    if (ThreadUtils.isMainThread()) {
      showToastIfContext(AppContextProvider.getAppContext(), error, duration);
    } else {
      // The posted runnable reads the application context when it runs and skips showing if that
      // context is null.
      MainThread2.getHandler().post(() -> {
        showToastFromMainContext(error, duration);
      });
    }
  }
}

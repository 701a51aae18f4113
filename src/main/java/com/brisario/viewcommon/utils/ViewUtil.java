package com.brisario.viewcommon.utils;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dalvolin.common.utils.AppContextProvider;

/**
 * 关于"VIEW"操作的工具。
 */
public class ViewUtil {

  /**
   * 从"Context"(也可能是"ContextThemeWrapper")获取android app资源上的字符串
   *
   * @param c the Context to get the resources from.
   * @param resId the resId of the string resource to get.
   *
   * @return the String that pertains to the resId
   */
  public static String getStringFromContext(@Nullable Context c, int resId) {
    // A null context is passed on to resolveContext.
    return AppContextProvider.resolveContext(c).getString(resId);
  }

  /**
   * 活动是否为空、正在结束或已销毁
   */
  public static boolean isActivityDestroyed(@Nullable Activity activity) {
    // Null, finishing and destroyed are checked in that order. Each one counts as destroyed.
    if (activity == null) {
      return true;
    }
    if (activity.isFinishing()) {
      return true;
    }
    return activity.isDestroyed();
  }

  /**
   * 安全的调用 {@link View#setVisibility}
   *
   * @param view 要调用 setVisibility 的 View
   * @param visibility setVisibility 的参数
   * @return 若 View 的原来的可见性与 visibility 相等，则不执行操作，返回 false，
   * 其它情况执行 setVisibility，成功返回 true，出现异常返回 false
   */
  public static boolean setVisibilitySafely(@NonNull View view, int visibility) {
    // Skips the call when the visibility is unchanged and returns false. A RuntimeException from
    // setVisibility also returns false.
    if (view.getVisibility() == visibility) {
      return false;
    }
    try {
      view.setVisibility(visibility);
      return true;
    } catch (RuntimeException ignored) {
    }
    return false;
  }
}

/*
 * Runs a callback on the main-thread handler after a delay unless it is cancelled first, keeping
 * at most one pending timeout per integer key. scheduleTimeout replaces any earlier timeout for
 * its key. cancelTimeout removes the entry from both the map and the handler. onTimeout clears the
 * entry before invoking the callback with null.
 */
package com.brisario.viewcommon.utils;

import androidx.annotation.NonNull;

import com.dalvolin.common.Callback;
import com.dalvolin.common.thread.MainThread2;

import java.util.HashMap;
import java.util.Map;

import dalvolin.logging.SdkLog;

/**
 * 超时处理工具
 */

public class TimeoutUtil {

  private static final String TAG = "TimeoutUtil";

  /**
   * Marker annotation for the key parameters; it places no constraint on the values passed.
   */
  @interface TaskKey {

  }

  public static final int KEY_HOME_REFRESH = 0;
  public static final int KEY_H5_GAME_LOAD = 1;
  public static final int KEY_SPACE_GAMES_REFRESH = 2;
  public static final int KEY_RETURNING_USER = 3;

  /**
   * 对于同一个key的多次请求，最后请求生效，前面的被取消
   */
  private static final Map<Integer, Runnable> pendingTasks = new HashMap<>();

  /**
   * 取消超时
   */
  public static void cancelTimeout(@TaskKey int key) {
    Runnable cache = pendingTasks.remove(key);
    SdkLog.logDebug("[%s] - cancel key:%s, map:%s", TAG, key,pendingTasks);
    if (cache != null) {
      MainThread2.getHandler().removeCallbacks(cache);
    }
  }

  /**
   * 设置超时检测
   */
  public static void scheduleTimeout(@TaskKey int key, long delayMillis,
      @NonNull Callback<?> callback) {
    // Cancelling first means an earlier runnable for the same key cannot fire after it has been
    // replaced.
    cancelTimeout(key);
    Runnable runnable = () -> onTimeout(key, callback);
    pendingTasks.put(key, runnable);
    SdkLog.logDebug("[%s] - check add key:%s, map:%s", TAG, key,pendingTasks);
    MainThread2.getHandler().postDelayed(runnable, delayMillis);
  }

  private static void onTimeout(int requester, Callback callback) {
    SdkLog.logDebug("[%s] - check timeout key:%s", TAG, requester);
    // Removes the key first, so a timeout the callback schedules for this key stays pending.
    cancelTimeout(requester);
    callback.call(null);
  }
}

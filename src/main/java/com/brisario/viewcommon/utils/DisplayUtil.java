/*
 * Converts between dp, sp and pixels, reads screen size, density and orientation, and applies
 * window layout parameters. The conversion and size helpers read Resources.getDisplayMetrics on
 * the given Context. The density-DPI and screen width and height helpers go through
 * getWindowManager and the default display instead, and return 0 when that fails. The attribute
 * helpers pass a TypedArray dimension through getDimensionWithUnit, which computes a default in
 * the requested unit when the attribute is absent. No state is kept, so each call reads the
 * metrics afresh.
 */
package com.brisario.viewcommon.utils;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Point;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dalvolin.common.utils.AppContextProvider;

public class DisplayUtil {

  public static int dpToPx(@NonNull final Context context, final float dp) {
    // Rounds to the nearest pixel: 10 dp at density 2.75 gives 27.5, which rounds to 28.
    return Math.round(dp * context.getResources().getDisplayMetrics().density);
  }

  public static float dpToPxFloat(@NonNull final Context context, final float dp) {
    // Same product as dpToPx but not rounded, for callers that need sub-pixel values such as 27.5.
    return dp * context.getResources().getDisplayMetrics().density;
  }

  public static Point getScreenSize(final Context context) {
    final DisplayMetrics metrics = context.getResources().getDisplayMetrics();
    return new Point(metrics.widthPixels, metrics.heightPixels);
  }

  /**
   * 获取指定长度值转换为指定单位后的长度，若未能获取该长度值，则使用默认长度计算结果。
   *
   * @param metrics 度量单位。
   * @param array 属性数组
   * @param index 属性索引
   * @param unit 需要获取的长度单位。
   * @param defaultSize 默认值
   * @return 长度值
   */
  public static float getDimensionWithUnit(final DisplayMetrics metrics,
      final TypedArray array, final int index, final int unit,
      final float defaultSize) {
    // -10000 is a sentinel default, and anything at or below -9999 counts as unset, which allows
    // for float rounding; a real dimension that negative would also take the default.
    float v = array.getDimension(index, -10000.0f);
    if (v <= -9999.0f) { // 没有设置
      // Example: defaultSize 16 with COMPLEX_UNIT_DIP at density 2 returns 32 px; an attribute
      // that is present comes back already in pixels from getDimension.
      return TypedValue.applyDimension(unit, defaultSize, metrics);
    }
    return v;
  }

  /**
   * 获取指定长度值转换为 px 后的长度，若未能获取该长度值，则使用默认长度计算结果。
   *
   * @param metrics 度量单位。
   * @param array   所属的属性集。
   * @param index   希望获取的长度索引。
   * @param defaultSize   使用的默认长度（使用 DP 单位）
   * @return px 后的长度。
   */
  public static float getDimensionPx(final DisplayMetrics metrics,
      final TypedArray array, final int index, final int defaultSize) {
    // The int default is widened to float and read as dp.
    return getDimensionWithUnit(metrics, array, index,
        TypedValue.COMPLEX_UNIT_DIP, defaultSize);
  }

  /**
   * 获取指定长度值（px），若未能获取该长度值，则使用默认长度计算结果。
   *
   * @param metrics 度量单位。
   * @param array   所属的属性集。
   * @param index   希望获取的长度索引。
   * @param defaultSize   使用的默认长度（使用 SP 单位）
   * @return px 后的长度。
   */
  public static float getDimensionDip(final DisplayMetrics metrics,
      final TypedArray array, final int index, final int defaultSize) {
    return getDimensionWithUnit(metrics, array, index,
        TypedValue.COMPLEX_UNIT_SP, defaultSize);
  }

  /***
   * 获取屏幕密度DPI
   */
  public static int getScreenDensityDpi(Context context) {
    WindowManager wm = getWindowManager(context);
    if (wm != null) {
      DisplayMetrics dm = new DisplayMetrics();
      // Reads metrics from the window manager's default display rather than from resources; 0
      // means no window manager could be obtained.
      wm.getDefaultDisplay().getMetrics(dm);
      return dm.densityDpi;
    }
    return 0;
  }

  /**
   * 获取手机屏幕高度（像素）。
   *
   * @return 屏幕的高度。
   */
  public static int getScreenHeight(Context c, boolean real) {
    final WindowManager wm = getWindowManager(c);
    if (wm != null) {
      try {
        final DisplayMetrics metrics = new DisplayMetrics();
        if (real) {
          // real=true reads the full physical display size, while getMetrics can report a smaller
          // area on devices with system bars.
          wm.getDefaultDisplay().getRealMetrics(metrics);
        } else {
          wm.getDefaultDisplay().getMetrics(metrics);
        }
        // A RuntimeException from the display is swallowed and gives 0, the same value as a
        // missing window manager.
        return metrics.heightPixels;
      } catch (RuntimeException ignore) {
      }
    }
    return 0;
  }

  /**
   * 获取手机屏幕宽度（像素）。
   *
   * @return 屏幕的宽度。
   */
  public static int getScreenWidth(Context c, boolean real) {
    final WindowManager wm = getWindowManager(c);
    if (wm != null) {
      try {
        final DisplayMetrics metrics = new DisplayMetrics();
        if (real) {
          wm.getDefaultDisplay().getRealMetrics(metrics);
        } else {
          wm.getDefaultDisplay().getMetrics(metrics);
        }
        return metrics.widthPixels;
      } catch (RuntimeException ignore) {
      }
    }
    return 0;
  }

  /**
   * 获取窗口管理器。
   *
   * @return 窗口管理器。
   */
  @Nullable
  public static WindowManager getWindowManager(@Nullable final Context context) {
    if (context == null) {
      return null;
    }
    // Returns null for a null context; the cast assumes WINDOW_SERVICE yields a WindowManager.
    return (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
  }

  /**
   * 判断是否是平板设备
   * @return true:平板,false:手机
   */
  public static boolean isTablet(@NonNull Context mContext) {
    DisplayMetrics dm = mContext.getResources().getDisplayMetrics();
    // Diagonal inches from pixels divided by dots-per-inch on each axis: 1080x1920 at 420 dpi
    // gives about 2.57 and 4.57 inches, a 5.2-inch diagonal, so not a tablet; 7 inches or more
    // counts as a tablet.
    double x = Math.pow(dm.widthPixels/dm.xdpi,2);
    double y = Math.pow(dm.heightPixels/dm.ydpi,2);
    double screenInches = Math.sqrt(x+y);// 屏幕尺寸
    if (screenInches >= 7.0){
      return true;
    } else {
      return false;
    }
  }

  /**
   * 是否是竖屏
   * @return true:竖屏  false：横屏
   */
  public static boolean isPortrait() {
    DisplayMetrics dm = AppContextProvider.getAppContext().getResources().getDisplayMetrics();
    // Uses the application context rather than one from the caller; a square display reports
    // false.
    if (dm.heightPixels > dm.widthPixels) {
      return true;
    } else {
      return false;
    }
  }


  /**
   * 是否是竖屏
   * @return true:竖屏  false：横屏
   */
  public static boolean isLandscape(Context context) {
    Point point = getScreenSize(context);
    if (point.x < point.y) {
      return true;
    } else {
      return false;
    }
  }

  /**
   *  px->dp
   */
  public static int pxToDp(@NonNull Context context, float pxValue) {
    float density = context.getResources().getDisplayMetrics().density;
    // Example: 28 px at density 2.75 gives 10.18, which rounds to 10 dp.
    return Math.round(pxValue / density);
  }

  /**
   * px -> sp
   */
  public static int pxToSp(@NonNull Context context, float pxValue) {
    // scaledDensity includes the user's font scale, so the result follows the system font size
    // setting.
    float fontScale = context.getResources().getDisplayMetrics().scaledDensity;
    return Math.round(pxValue / fontScale);
  }

  /**
   * 设置 Window 属性。
   *
   * @param window  对象窗口。
   * @param width   新窗口的宽度，为 0 时不调整宽度。
   * @param height  新窗口的高度，为 0 时不调整高度。
   * @param gravity 窗口重力属性。
   * @param yOffset 在 Y 轴方向的偏移。
   */
  public static void setWindowLayout(@NonNull final Window window,
      final int width, final int height, final int gravity, final int yOffset) {
    WindowManager.LayoutParams layoutParams = window.getAttributes();
    // A width or height of 0 keeps the current value, while gravity and yOffset are written every
    // time.
    if (width != 0) {
      layoutParams.width = width;
    }
    if (height != 0) {
      layoutParams.height = height;
    }
    layoutParams.gravity = gravity;
    layoutParams.y = yOffset;
    // setAttributes is what applies the changed parameters to the window.
    window.setAttributes(layoutParams);
  }

  /**
   * sp转px
   */
  public static int spToPx(Context context,float sp){
    float fontScale = context.getResources().getDisplayMetrics().scaledDensity;
    // Inverse of pxToSp: 14 sp at scaledDensity 3 gives 42 px.
    return Math.round(sp*fontScale);
  }


}

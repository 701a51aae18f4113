/*
 * Reports free external storage, total device memory and readable byte sizes in 1024-based units.
 * getAvailableExternalStorage multiplies the StatFs block size by the available block count and
 * logs the result through formatSize. getTotalMemory reads ActivityManager.MemoryInfo and divides
 * it by a caller-chosen unit such as BYTES_PER_MB.
 */
package com.brisario.viewcommon.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Environment;
import android.os.StatFs;

import java.io.File;
import java.text.DecimalFormat;

import dalvolin.logging.SdkLog;

/**
 * 查询存储信息。
 */
public class StorageInfo {

  private static final long BYTES_PER_KB = 1024;

  public static final long BYTES_PER_MB = 1024 * 1024;

  /**
   * 1024^3 still fits in an int, whereas the TB and PB constants need the L suffix to avoid int
   * overflow.
   */
  public static final long BYTES_PER_GB = 1024 * 1024 * 1024;

  private static final long BYTES_PER_TB = 1024L * 1024 * 1024 * 1024;

  private static final long BYTES_PER_PB = 1024L * 1024 * 1024 * 1024 * 1024;

  private static final int INVALID_SIZE = -1;


  /**
   * 格式化大小
   * @param bytes bytes
   * @return 格式化大小字符串
   */
  public static String formatSize(long bytes) {
    String result = "";
    DecimalFormat df = new DecimalFormat("0.0");

    // Uses the largest unit not above the value, with one decimal place: 1536 gives 1.5K and
    // 5,368,709,120 gives 5.0G. Negative input lands in the byte branch, and 1 PB or more leaves
    // the result empty.
    if (bytes < BYTES_PER_KB) {
      result = String.format("%sB", df.format(bytes));
    } else if (bytes < BYTES_PER_MB) {
      float kb = bytes / (float) BYTES_PER_KB;
      result = String.format("%sK", df.format(kb));
    } else if (bytes < BYTES_PER_GB) {
      float mb = bytes / (float) BYTES_PER_MB;
      result = String.format("%sM", df.format(mb));
    } else if (bytes < BYTES_PER_TB) {
      float gb = bytes / (float) BYTES_PER_GB;
      result = String.format("%sG", df.format(gb));
    } else if (bytes < BYTES_PER_PB) {
      float tb = bytes / (float) BYTES_PER_TB;
      result = String.format("%sT", df.format(tb));
    }

    return result;
  }

  /**
   * 返回外部存储卡是否已就绪。
   *
   * @return true，外部存储卡已就绪，false，外部存储卡尚未就绪。
   */
  private static boolean isExternalStorageMounted() {
    String sdcardState = Environment.getExternalStorageState();
    return sdcardState.equals(Environment.MEDIA_MOUNTED);
  }

  /**
   * 返回外部存储卡可用空间。
   *
   * @return 外部存储卡可用空间，单位为 Byte。
   */
  public static long getAvailableExternalStorage() {
    if (isExternalStorageMounted()) {
      File path = Environment.getExternalStorageDirectory();
      StatFs stat = new StatFs(path.getPath());
      long blockSize;
      long availableBlocks;

      // Free bytes are available blocks times block size, both as longs so large volumes do not
      // overflow; -1 is returned when storage is not mounted.
      blockSize = stat.getBlockSizeLong();
      availableBlocks = stat.getAvailableBlocksLong();
      long size = availableBlocks * blockSize;
      SdkLog.logDebug("get available external memory, block size:%s, available blocks:%s, "
          + "available size:%s", blockSize, availableBlocks, StorageInfo.formatSize(size));
      return availableBlocks * blockSize;
    }
    return INVALID_SIZE;
  }

  /**
   * 返回手机总内存。
   *
   * @param context 上下文对象。
   * @param type    单位（字节数），总内存除以该值。
   * @return 手机总内存，单位为 type。
   */
  public static long getTotalMemory(Context context, long type) {
    long mTotalMemory = 0;
    ActivityManager.MemoryInfo mi;

    ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
    mi = new ActivityManager.MemoryInfo();
    if (am != null) {
      am.getMemoryInfo(mi);
      // Integer division truncates: 8,589,934,592 bytes with type BYTES_PER_GB gives 8, and a type
      // of 0 throws ArithmeticException; without an ActivityManager the result is 0.
      mTotalMemory = mi.totalMem / type;
    }
    return mTotalMemory;
  }
}

/*
 * Holds app-wide definitions: enums for acceleration modes, Wi-Fi strategies and setting names,
 * two static flags that start out true, and the path of the game download folder.
 */
package cn.valnetia.gamemaster;

import android.os.Environment;

import java.io.File;

/**
 * 全局定义类
 */
public class GlobalDefines {

    public static enum AccelMode {
        ACCEL_MODE_ORDINARY,
        ACCEL_MODE_STABLE,
        ACCEL_MODE_ATHLETICS
    }

    /**
     * WIFI加速策略
     */
    public static enum WifiAccelStrategy {
        /** 普通模式 */
        NORMAL(0),
        /** 快速模式 */
        FAST(2);

        /**
         * Set once per constant by the constructor: NORMAL holds 0 and FAST holds 2.
         */
        public final int jniParam;

        WifiAccelStrategy(int param) {
            jniParam = param;
        }

    }

    // 设置项
    public static enum ConfigName {
        // 显示游戏内浮动窗口开关
        FLOAT_WINDOW_SWITCH,
    }

    public static boolean accelEnabled = true;
    public static boolean statsEnabled = true;

    public static File getGameDownloadDir() {
        // Resolves to a subfolder of the public Downloads directory; the folder is not created
        // here.
        return Environment.getExternalStoragePublicDirectory(
                        Environment.DIRECTORY_DOWNLOADS + "/xunyou_game");
    }
}

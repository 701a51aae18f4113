/*
 * Deletes leftover localization resource directories from the app cache directory. Each
 * subdirectory name is parsed by DisplayGameListManager, and only directories whose parsed action
 * is "recover" are removed. Readiness is delegated to the environment helper.
 */
package cn.valnetia.gamemaster.download.chinesization;

import cn.valnetia.gamemaster.data.DisplayGameListManager;
import cn.valnetia.gamemaster.ui.uiutils.UiUtils;

import com.dalvolin.common.AppCacheDir;
import com.dalvolin.common.utils.DalvolinEnvUtils;

import java.io.File;

import dalvolin.logging.SdkLog;

/**
 * 汉化包清理
 */
public class ChineseResCleaner {

    /**
     * 清理遗留汉化资源
     */
    public static void cleanUp() {
        File[] list = AppCacheDir.getDir().listFiles();
        // listFiles returns null when the directory can't be read, so a null or empty listing ends
        // the sweep with nothing deleted.
        if (list == null || list.length == 0) {
            return;
        }
        for (File dir : list) {
            if (dir == null) {
                continue;
            }
            if (dir.isDirectory()) {
                Object[] params = new Object[3];
                params[0] = "AccelDownload";
                params[1] = "AccelCN";
                DisplayGameListManager.DirInfo dirInfo = DisplayGameListManager.getInstance().parseDirInfo(dir.getName());
                params[2] = dirInfo;
                SdkLog.logDebug("[%s][%s] - delete hanhua dir:%s", params);
                // The debug line above is written for every directory, including the ones kept
                // here.
                if ("recover".equals(dirInfo.action)) {
                    UiUtils.deleteFile(dir);
                }
            }
        }
    }

    public static boolean isReady() {
        return DalvolinEnvUtils.isReady();
    }

}

/*
 * Reads an APK file's metadata through PackageManager.getPackageArchiveInfo and returns it as an
 * ApkInfo, or hands the file to the system installer through an ACTION_VIEW intent. It can also
 * launch an installed package by name, with a toast when the launch fails. All methods are static
 * and share no state. startGame goes through startGameWithTip with a tip of 0, which selects the
 * default failure message.
 */
package cn.valnetia.gamemaster.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.core.content.FileProvider;

import cn.valnetia.gamemaster.R;
import cn.valnetia.gamemaster.data.ApkInfo;
import cn.valnetia.gamemaster.ui.uiutils.UiUtils;

import com.brisario.viewcommon.utils.AppLauncher;
import com.brisario.viewcommon.utils.ToastUtil;
import com.dalvolin.common.utils.DalvolinEnvUtils;

import java.io.File;

public class ApkHelper {

    public static ApkInfo parseApkInfo(@NonNull Context context, @NonNull File file) {
        String apkPath = file.getAbsolutePath();
        PackageManager pM = context.getPackageManager();
        PackageInfo packInfo = pM.getPackageArchiveInfo(apkPath, PackageManager.GET_ACTIVITIES);
        if (packInfo != null) {
            ApplicationInfo info = packInfo.applicationInfo;
            // Pointing both source paths at the archive lets loadLabel and loadIcon read resources
            // from a package that is not installed.
            info.sourceDir = apkPath;
            info.publicSourceDir = apkPath;
            String appLabel = info.loadLabel(pM).toString();
            String pkgName = info.packageName;
            String verStr = packInfo.versionName;
            int verCode = packInfo.versionCode;
            Drawable icon = info.loadIcon(pM);
            return new ApkInfo(appLabel, pkgName, verStr, verCode, icon);
        } else {
            // Returns null when the archive cannot be parsed, so callers must check before using
            // the result.
            return null;
        }
    }

    public static boolean installApk(@NonNull Context context, @NonNull File apkFile) {
        String name = apkFile.getName();
        // The extension check is case-sensitive, so a name ending in ".APK" returns false without
        // a toast.
        if (!name.endsWith(".apk")) {
            return false;
        }
        PackageManager pm = context.getPackageManager();
        String path = apkFile.getAbsolutePath();
        PackageInfo packInfo = pm.getPackageArchiveInfo(path, PackageManager.GET_ACTIVITIES);
        // Parsing the archive first means a corrupt file gets a toast and false, and the installer
        // is never opened for it.
        if (packInfo == null) {
            ToastUtil.showStringResToast(R.string.toast_apk_file_abnormal);
            return false;
        }

        Intent intent = new Intent();
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setAction(Intent.ACTION_VIEW);
        Uri uri;
        try {
            // Uses a FileProvider content URI with authority "<own package>.download" and grants
            // read access so the installer can open the file; otherwise it uses a plain file URI.
            if (DalvolinEnvUtils.shouldUseContentUri()) {
                uri = FileProvider.getUriForFile(context, context.getPackageName() + ".download", apkFile);
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            } else {
                uri = Uri.fromFile(apkFile);
            }
        } catch (RuntimeException e) {
            return false;
        }
        intent.setDataAndType(uri, "application/vnd.android.package-archive");

        // The return value depends only on whether the activity could be started, not on whether
        // installation finishes.
        return UiUtils.startActivitySafely(context, intent);
    }

    public static void startGame(@NonNull Context context, @NonNull String packageName) {
        startGameWithTip(context, packageName, 0);
    }

    public static void startGameWithTip(@NonNull Context context, @NonNull String packageName, int tipResId) {
        if (!AppLauncher.launchApp(context, packageName)) {
            // Zero or a negative id means no custom tip, so the default "start game failed" string
            // is shown; startGame relies on this by passing 0.
            if (tipResId <= 0) {
                tipResId = R.string.text_start_game_failed;
            }
            ToastUtil.showStringResToast(tipResId);
        }
    }

}

package app.support;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.pelrevik.sandbox.entity.pm.InstallResult;

import com.pelrevik.sandbox.SandboxCore;

import java.io.File;

public class ApkInstallDialog {
    public static String parseApkLabel(Context context, String apkPath) {
        PackageManager packageManager = context.getPackageManager();
        // getPackageArchiveInfo returns null for a file it cannot parse as an APK.
        PackageInfo packageInfo = packageManager.getPackageArchiveInfo(apkPath, PackageManager.GET_ACTIVITIES);
        if (packageInfo != null) {
            final ApplicationInfo applicationInfo = packageInfo.applicationInfo;
            // The archive's paths must be set for the label resources to load.
            applicationInfo.sourceDir = apkPath;
            applicationInfo.publicSourceDir = apkPath;
            return packageManager.getApplicationLabel(applicationInfo).toString();
        } else {
            ErrorLogger.logError("无法解析 APK 文件");
            // Callers treat null as a parse failure.
            return null;
        }
    }

    public static void showInstallResult(Context context, InstallResult result, String title) {
        showResultDialog(context, result, title);
    }

    /**
     * context must be able to host a dialog; the label itself is parsed with the sandbox context.
     */
    public static void showInstallDialog(Context context, File apkFile, int userId) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        String appName = parseApkLabel(SandboxCore.get().getContext(), apkFile.getAbsolutePath());
        if (appName == null) {
            // On parse failure only an acknowledgement button is offered, so no install can start.
            builder.setTitle("Error");
            builder.setMessage("解析安装包失败");
            builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                }
            });
        } else {
            builder.setTitle(appName);
            builder.setMessage("要安装此应用吗？");
            // Dialog buttons dismiss the dialog on their own, so the empty listeners still close
            // it.
            builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // The install runs inside the click callback, on the main thread, before the
                    // result dialog opens.
                    InstallResult result = SandboxCore.get().installPackageAsUser(apkFile, userId);
                    // The parsed label becomes the result dialog's title.
                    showInstallResult(context, result, appName);
                }
            });
            builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
        }
        builder.create().show();
    }

    public static void showResultDialog(Context context, InstallResult result, String title) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(title);
        if (result.success) {
            builder.setMessage("已安装");
        } else {
            // Failures show the installer's own message text.
            builder.setMessage(result.msg);
        }
        builder.setPositiveButton("完成", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        builder.create().show();
    }
}

/*
 * Download dialog for a fixed console-app APK that gives BaseDownloadDialog a constant URL, file
 * name and layout. It declares no MD5, so the file is not verified. It sends statistic events when
 * the popup appears and when a download starts.
 */
package cn.valnetia.gamemaster.dialog.download;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import cn.valnetia.gamemaster.R;
import cn.valnetia.gamemaster.statistic.UmengStatistic;
import cn.valnetia.gamemaster.ui.uiutils.UiUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * 用于显示和控制"推荐下载控制台应用"的对话框
 */
public class ConsoleAppDialog extends BaseDownloadDialog {

    private static final String APK_URL = "https://pic.cdn.example/apk/jett-j_tool_center_sign.apk";
    private static final String APK_FILE_NAME = "jett_mobipopup.apk";

    /**
     * Private, so instances are created only through showIfAllowed.
     */
    private ConsoleAppDialog(Activity activity, @NonNull String packageName, String source) {
        super(activity, packageName, source);
    }

    /**
     * 如果允许，则显示（控制台应用）的下载弹窗
     *
     * @param activity    弹窗依附的Activity
     * @param packageName 游戏的包名
     */
    @Nullable
    public static ConsoleAppDialog showIfAllowed(final Activity activity, @NonNull final String packageName, String source) {
        // Returns null without creating a dialog when the activity is gone, so callers must handle
        // a null result.
        if (UiUtils.isActivityGone(activity)) {
            return null;
        }
        ConsoleAppDialog result = new ConsoleAppDialog(activity, packageName, source);
        result.show();
        // Sent right after show(), with the same accelerate and source fields as the
        // download-start event.
        result.reportPopupShown(activity.getApplicationContext(), packageName, source);
        return result;
    }

    @Override
    protected String getFileName() {
        return APK_FILE_NAME;
    }

    @Override
    @NonNull
    protected String getDownloadUrl() {
        return APK_URL;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.dialog_download_console_app;
    }

    @Override
    protected void onDownloadStarted(@NonNull final Context appContext, @NonNull final String packageName, String source) {
        Map<String, String> eventMap = new HashMap<>(4);
        // The accelerate value is "eShop" only for that one package name and "online" for every
        // other package.
        eventMap.put("accelerate", TextUtils.equals("net.nintendo.eshop", packageName) ? "eShop" : "online");
        eventMap.put("source", source);
        UmengStatistic.sendEvent(appContext, UmengStatistic.StatisticEvent.CONSOLE_USER_GUIDE_GO_CLICK, eventMap);
    }

    protected void reportPopupShown(@NonNull final Context appContext, @NonNull final String packageName, String source) {
        Map<String, String> eventMap = new HashMap<>(4);
        // Same field rules as onDownloadStarted; only the event type differs.
        eventMap.put("accelerate", TextUtils.equals("net.nintendo.eshop", packageName) ? "eShop" : "online");
        eventMap.put("source", source);
        UmengStatistic.sendEvent(appContext, UmengStatistic.StatisticEvent.CONSOLE_USER_GUIDE_POPUP, eventMap);
    }
}

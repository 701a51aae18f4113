/*
 * Download dialog for a fixed box-tool APK that gives BaseDownloadDialog a constant URL, file name
 * and layout. There is no MD5 check and no extra statistic events.
 */
package cn.valnetia.gamemaster.dialog.download;

import android.app.Activity;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import cn.valnetia.gamemaster.R;
import cn.valnetia.gamemaster.data.GameIconInfo;
import cn.valnetia.gamemaster.ui.uiutils.UiUtils;

/**
 * 用于下载 xm_box 应用的对话框
 */
public class XmBoxDialog extends BaseDownloadDialog {

    private static final String APK_URL = "https://pic.cdn.example/apk/tool_center_xm_box.apk";
    private static final String APK_FILE_NAME = "xm_box.apk";

    /**
     * Private, so dialogs are created only through showIfAllowed.
     */
    private XmBoxDialog(Activity activity, @NonNull String packageName, String source) {
        super(activity, packageName, source);
    }

    /**
     * 如果允许，则显示下载弹窗
     *
     * @param activity 弹窗依附的Activity
     * @param info     游戏的信息
     */
    @Nullable
    public static XmBoxDialog showIfAllowed(final Activity activity, @NonNull final GameIconInfo info, String source) {
        // Returns null without building a dialog when the activity is gone, so callers must check
        // the result.
        if (UiUtils.isActivityGone(activity)) {
            return null;
        }
        // Only the package name is taken from the info object and passed to the base class.
        XmBoxDialog result = new XmBoxDialog(activity, info.getPackageName(), source);
        result.show();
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
        return R.layout.dialog_download_xmbox_app;
    }
}

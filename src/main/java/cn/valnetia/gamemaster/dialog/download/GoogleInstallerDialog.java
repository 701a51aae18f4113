/*
 * Download dialog for a Google installer package. Its URL, MD5 and icon address are read from
 * GoogleInstallerManager at the moment each is needed. showIfAllowed stores the popup location in
 * a static field, shows the dialog and reports a popup event, and every later button action is
 * reported with that same location. The icon loads through Glide with a bundled placeholder.
 */
package cn.valnetia.gamemaster.dialog.download;

import android.app.Activity;
import android.content.Context;
import android.widget.ImageView;

import cn.valnetia.gamemaster.R;
import cn.valnetia.gamemaster.data.GoogleInstallerManager;
import cn.valnetia.gamemaster.statistic.SensorsStatistic;
import cn.valnetia.gamemaster.ui.uiutils.UiUtils;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.dalvolin.common.data.GoogleInstallerConfig;
import com.dalvolin.common.utils.StringUtils2;

import java.util.HashMap;
import java.util.Map;

/**
 * GooglePlay相关的三件套下载弹窗
 */
public class GoogleInstallerDialog extends BaseDownloadDialog {

    private static final String APK_FILE_NAME = "google_install.apk";

    /**
     * Static, so a later showIfAllowed overwrites the location used by the action reports of every
     * instance still open.
     */
    private static String popupLocation;

    private GoogleInstallerDialog(Activity activity) {
        // No game package, and a fixed source of "else", which the base class passes to its
        // statistic events.
        super(activity, "", "else");
        ImageView ivIcon = findViewById(R.id.iv_icon);
        loadIcon(activity.getApplicationContext(), ivIcon);
    }

    private void loadIcon(Context appContext, ImageView ivIcon) {
        RequestOptions options = new RequestOptions()
                .placeholder(R.drawable.ic_google_installer);
        String url = GoogleInstallerManager.getInstance().getConfigUrl();
        // Without a configured URL no Glide request is made, so the placeholder option is not
        // applied either.
        if (StringUtils2.isEmpty(url)) {
            return;
        }
        // Any RuntimeException from starting the load is swallowed, so the dialog still opens
        // without the remote icon.
        try {
            Glide.with(appContext)
                    .load(url)
                    .apply(options)
                    .into(ivIcon);
        } catch (RuntimeException ignored) {
        }
    }

    private static void reportPopupShown(String popupLocation) {
        Map<String, String> params = new HashMap<>();
        params.put("popup_name", "google_three_piece");
        params.put("popup_location", popupLocation);
        SensorsStatistic.trackEventWithMap("app_popup_show", params);
    }

    /**
     * 如果允许，则以（下载GooglePlay三件套）形式显示弹窗
     *
     * @param activity      弹窗依附的Activity
     * @param popupLocation 埋点信息
     */
    public static void showIfAllowed(final Activity activity, String popupLocation) {
        if (UiUtils.isActivityGone(activity)) {
            return;
        }
        // Set before construction so that reportAction has it from the first button press.
        GoogleInstallerDialog.popupLocation = popupLocation;
        GoogleInstallerDialog result = new GoogleInstallerDialog(activity);
        result.show();
        reportPopupShown(popupLocation);
    }

    @Override
    protected String getFileName() {
        return APK_FILE_NAME;
    }

    @Override
    protected String getDownloadUrl() {
        GoogleInstallerConfig config = GoogleInstallerManager.getInstance().getConfig();
        // With no config the URL is null, which the base task turns into RESULT_EXCEPTION and the
        // exception error dialog.
        if (config == null) {
            return null;
        }
        return config.getDownloadUrl();
    }

    @Override
    protected String getMd5() {
        GoogleInstallerConfig config = GoogleInstallerManager.getInstance().getConfig();
        // The base task verifies only a 32-character value, so a missing or malformed MD5 skips
        // the check.
        return config == null ? null : config.getMd5();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.dialog_download_google_installer;
    }

    @Override
    protected void reportAction(String action) {
        Map<String, String> params = new HashMap<>();
        params.put("popup_name", "google_three_piece");
        params.put("click_action", action);
        params.put("popup_location", popupLocation);
        SensorsStatistic.trackEventWithMap("app_popup_click", params);
    }
}

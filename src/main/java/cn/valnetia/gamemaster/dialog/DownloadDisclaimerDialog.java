/*
 * Shows a fixed-size dialog before a game download, with the game's icon, name, size and version.
 * The constructor computes a supported flag once, reports a show event, then looks up views, binds
 * data and attaches clicks, in that order because binding writes to the views that findViews
 * fills. When supported, the remind text holds a clickable customer-service phrase and the button
 * calls startDownload. Otherwise the button only acknowledges and the close icon is hidden. The
 * close icon and a cancel both call cancelDownload on the optional callback, and onStart sizes the
 * window in dp.
 */
package cn.valnetia.gamemaster.dialog;

import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import cn.valnetia.gamemaster.AppMain;
import cn.valnetia.gamemaster.R;
import cn.valnetia.gamemaster.bean.DisplayGame;
import cn.valnetia.gamemaster.bean.DownloadAccelGame;
import cn.valnetia.gamemaster.data.DisplayGameListManager;
import cn.valnetia.gamemaster.download.h5Game.H5GameRemoteConfig;
import cn.valnetia.gamemaster.statistic.SensorsStatistic;
import cn.valnetia.gamemaster.ui.uiutils.UiUtils;
import cn.valnetia.gamemaster.ui.view.RoundImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.brisario.viewcommon.dialog.BaseDialog;
import com.brisario.viewcommon.fastclick.CommonTextView;
import com.brisario.viewcommon.utils.DisplayUtil;
import com.dalvolin.common.utils.AppContextProvider;
import com.dalvolin.common.utils.DeviceUtils;

import java.util.HashMap;
import java.util.Map;

public class DownloadDisclaimerDialog extends BaseDialog {

    private TextView titleText;
    private RoundImageView gameIcon;
    private TextView gameNameText;
    private TextView fileSizeText;
    private TextView versionText;
    private CommonTextView downloadButton;
    private ImageView closeIcon;

    private TextView remindText;
    private View separatorLine;

    /**
     * Every use checks for null, so callers may pass none and the dialog still works.
     */
    @Nullable
    private final DownloadCallback callback;

    private static final int DIALOG_WIDTH_DP = 320;
    /**
     * 360 dp tall and 320 dp wide, converted to pixels in onStart.
     */
    private static final int DIALOG_HEIGHT_DP = 320 + 40;
    /**
     * True only when the list manager enables download for the game, remote download control is
     * on, and the remote config does not allow the download for this package and channel. It picks
     * the title, the remind text, the button label and both reported popup names.
     */
    private final boolean supported;
    private final Activity activity;

    /**
     * startDownload is called only from a supported download click. cancelDownload is called from
     * the close icon or from a cancel.
     */
    public interface DownloadCallback {
        void startDownload();

        void cancelDownload();
    }

    public DownloadDisclaimerDialog(@NonNull Activity activity, @NonNull DisplayGame game, @Nullable DownloadCallback callback) {
        super(activity, R.style.DialogTransparentTheme);
        this.setContentView(R.layout.dialog_download_disclaimer);
        this.activity = activity;
        this.callback = callback;
        supported = DisplayGameListManager.getInstance().isDownloadEnabledFor(game)
                && H5GameRemoteConfig.isDownloadControlEnabled()
                && !H5GameRemoteConfig.isDownloadAllowed(game.getPackageName(), DeviceUtils.getChannel(AppContextProvider.getContext()));

        // Sent from the constructor, before show() runs, so a dialog built but never shown still
        // counts as shown.
        reportPopupShow(supported);
        findViews();
        bindGameInfo(game);
        bindClicks();
        this.setCanceledOnTouchOutside(false);
        // dismiss() does not fire cancel listeners, which is why onCloseClick calls cancelDownload
        // itself and this listener covers only real cancels.
        this.setOnCancelListener((dialog) -> onCancelled(callback, dialog));
    }

    /**
     * Inserts the report phrase into the content template, colors that phrase and makes it open
     * customer service. If the activity is gone, it returns early and leaves the layout's text
     * unchanged.
     */
    private void setupRemindSpan() {
        if (UiUtils.isActivityGone(activity)) {
            return;
        }
        String originalContent = activity.getResources().getString(R.string.download_disclaimer_dialog_content);
        String highlightText = activity.getResources().getString(R.string.download_disclaimer_dialog_report);
        String remind = String.format(originalContent, highlightText);
        SpannableString finalText = new SpannableString(remind);
        final int highlightColor = UiUtils.getColorById(R.color.color_00D176);
        // lastIndexOf skips any earlier copy of the phrase in the template, and the format call
        // puts at least one copy in the text.
        int tagStart = remind.lastIndexOf(highlightText);
        int tagEnd = tagStart + highlightText.length();
        finalText.setSpan(new ForegroundColorSpan(highlightColor), tagStart, tagEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        finalText.setSpan(new ClickableSpan() {
            // Click time kept per span, so repeat taps within 1000 ms are ignored. For example,
            // taps at 0 ms and 600 ms open customer service once.
            private long lastClick;

            @Override
            public void onClick(@NonNull View view) {
                long currentMillis = System.currentTimeMillis();
                if (currentMillis - lastClick < 1000) {
                    return;
                }
                lastClick = currentMillis;
                UiUtils.openCustomerService(activity, "download");
            }

            @Override
            public void updateDrawState(@NonNull TextPaint paint) {
                paint.setColor(highlightColor);
                paint.setUnderlineText(false);
            }

        }, tagStart, tagEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        remindText.setText(finalText);
        // Without this movement method, the ClickableSpan would not receive taps.
        remindText.setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * Converts bytes to GB with one decimal above 1 GiB, and otherwise to whole MB, truncated. For
     * example, 1,610,612,736 bytes gives "1.5GB", 157,286,400 gives "150MB", and exactly 1 GiB
     * gives "1024MB" because the test is strict. A game without download info gives "0M". The
     * default locale decides the decimal separator.
     */
    private String formatFileSize(@NonNull DisplayGame game) {
        long fileSize;
        DownloadAccelGame downloadInfo = game.getDownloadAccelGame();
        if (downloadInfo != null) {
            fileSize = downloadInfo.getApkSize();
        } else {
            return "0M";
        }
        if (fileSize > 1024L * 1024L * 1024L) {
            return String.format("%.1fGB", (fileSize / 1024F / 1024F / 1024F));
        }
        return String.format("%sMB", (fileSize / 1024L / 1024L));
    }

    private String formatVersion(@NonNull DisplayGame game) {
        DownloadAccelGame downloadInfo = game.getDownloadAccelGame();
        // A game without download info shows an empty version.
        return downloadInfo != null ? downloadInfo.getVersionName() : "";
    }

    private void bindGameInfo(DisplayGame game) {
        Drawable errorIcon = UiUtils.getDrawableById(activity, R.drawable.game_list_loading_icon);
        RequestOptions options = new RequestOptions()
                .placeholder(R.drawable.game_list_loading_icon)
                .error(errorIcon);
        try {
            // Uses the application context, so the request is not bound to this activity's
            // lifecycle. The loading icon serves as both placeholder and error image.
            Glide.with(AppMain.getContext())
                    .load(game.getAppIconUrl())
                    .apply(options)
                    .into(this.gameIcon);
        } catch (RuntimeException ignore) {
            // glide may throw at runtime
        }
        titleText.setText(supported ? R.string.download_disclaimer_dialog_title_supported : R.string.download_disclaimer_dialog_title_unsupported);
        gameNameText.setText(game.getGameName());
        fileSizeText.setText(String.format(activity.getResources().getString(R.string.download_disclaimer_dialog_file_size), formatFileSize(game)));
        versionText.setText(String.format(activity.getResources().getString(R.string.download_disclaimer_dialog_file_version_code), formatVersion(game)));
        // Supported shows the clickable remind text. Unsupported shows either no remind text and
        // no separator, when the remote config allows this package and channel, or plain white
        // unsupported text.
        if (supported) {
            setupRemindSpan();
        } else {
            if (H5GameRemoteConfig.isDownloadAllowed(game.getPackageName(), DeviceUtils.getChannel(AppContextProvider.getContext()))) {
                separatorLine.setVisibility(View.GONE);
                remindText.setVisibility(View.GONE);
            } else {
                remindText.setText(R.string.download_disclaimer_dialog_content_unsupported);
                remindText.setTextColor(Color.WHITE);
            }
            downloadButton.setText(R.string.i_known);
            // With the close icon hidden, only the button or a cancel can end an unsupported
            // dialog.
            closeIcon.setVisibility(View.GONE);
        }
    }

    private void bindClicks() {
        downloadButton.setOnClickListener(this::onDownloadClick);
        closeIcon.setOnClickListener(this::onCloseClick);
    }

    private void findViews() {
        this.titleText = findViewById(R.id.tv_title);
        this.gameIcon = findViewById(R.id.game_icon);
        this.gameNameText = findViewById(R.id.tv_game_name);
        this.fileSizeText = findViewById(R.id.tv_file_size);
        this.versionText = findViewById(R.id.tv_version_code);
        this.downloadButton = findViewById(R.id.download_btn);
        this.closeIcon = findViewById(R.id.iv_close);
        this.remindText = findViewById(R.id.tv_download_remind);
        this.separatorLine = findViewById(R.id.separate_line);
    }

    /**
     * Dismisses first, then reports the click. startDownload runs only when supported, so an
     * unsupported click reaches neither callback method.
     */
    private void onDownloadClick(View v) {
        this.dismiss();
        reportDownloadClick(supported);
        if (callback != null && supported) {
            callback.startDownload();
        }

    }

    private void onCloseClick(View v) {
        this.dismiss();
        if (callback != null) {
            callback.cancelDownload();
        }
    }

    /**
     * Receives the callback captured in the constructor, because a static method has no access to
     * the field.
     */
    private static void onCancelled(DownloadCallback callback, DialogInterface dialog) {
        if (callback != null) {
            callback.cancelDownload();
        }
    }

    /**
     * For example, an unsupported click sends popup_name download_reminder_popup_without_source
     * with click_action i_see.
     */
    private static void reportDownloadClick(boolean supported) {
        Map<String, String> properties = new HashMap<>();
        properties.put("popup_name", supported ? "download_reminder_popup" : "download_reminder_popup_without_source");
        properties.put("click_action", supported ? "download" : "i_see");
        SensorsStatistic.trackEventWithMap("app_popup_click", properties);
    }

    private static void reportPopupShow(boolean supported) {
        Map<String, String> showProperties = new HashMap<>();
        showProperties.put("popup_name", supported ? "download_reminder_popup" : "download_reminder_popup_without_source");
        SensorsStatistic.trackEventWithMap("app_popup_show", showProperties);
    }

    public static void showDisclaimer(@NonNull Activity activity, @NonNull DisplayGame game, @Nullable DownloadCallback callback) {
        DownloadDisclaimerDialog dialog = new DownloadDisclaimerDialog(activity, game, callback);
        dialog.show();
    }

    /**
     * Runs on each start so the size holds after the content is set. For example, 320×360 dp at
     * density 3 becomes 960×1080 px, centered with no y offset.
     */
    @Override
    public void onStart() {
        Window window = this.getWindow();
        if (window == null) {
            return;
        }
        DisplayUtil.setWindowLayout(window,
                DisplayUtil.dpToPx(activity, DIALOG_WIDTH_DP),
                DisplayUtil.dpToPx(activity, DIALOG_HEIGHT_DP),
                Gravity.CENTER, 0);
    }
}

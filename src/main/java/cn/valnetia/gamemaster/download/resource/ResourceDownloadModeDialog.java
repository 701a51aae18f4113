/*
 * Shows a bottom-anchored dialog that asks the user to choose single or dual network resource
 * download for a game. showDialog skips gone activities, sends a "popup" statistics event and
 * shows the dialog. Choosing a mode reports canceled=false with the new mode. The close button or
 * back press reports canceled=true with the mode currently held. Each tap then sends a statistics
 * event and the dialog dismisses.
 */
package cn.valnetia.gamemaster.download.resource;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import cn.valnetia.gamemaster.AppMain;
import cn.valnetia.gamemaster.R;
import cn.valnetia.gamemaster.statistic.UmengStatistic;
import cn.valnetia.gamemaster.ui.uiutils.UiUtils;

import com.brisario.viewcommon.dialog.BaseDialog;

import java.util.HashMap;

/**
 * 游戏资源下载连接情况选择
 */
public class ResourceDownloadModeDialog extends BaseDialog implements View.OnClickListener {

    private final String gameName;

    private final String sizeText;

    /**
     * Starts as the caller's preselected mode, changes when an option is tapped, and is the value
     * passed on close or cancel.
     */
    private int mode;

    @NonNull
    private final ModeSelectListener listener;

    private ResourceDownloadModeDialog(@NonNull Activity activity, String gameName, int mode, String sizeText, @NonNull ModeSelectListener listener) {
        super(activity, R.style.DialogTransparentTheme);
        setContentView(R.layout.dialog_resource_download_mode_select);
        // The window is sized before the fields are assigned; this works only because setupWindow
        // uses just the activity.
        setupWindow(activity);
        this.gameName = gameName;
        this.mode = mode;
        this.sizeText = sizeText;
        this.listener = listener;
        // Must run after the fields are set, because it formats sizeText and reads mode.
        setupViews();
    }

    private void updateModeIcons () {
        ImageView singleNetIcon = findViewById(R.id.single_network_select_icon);
        ImageView doubleNetIcon = findViewById(R.id.double_link_select_icon);
        // Any value other than 1 or 2, such as MODE_UNSET, leaves both icons unselected.
        if (mode == ResourceDownloadConfig.MODE_SINGLE_LINK) {
            singleNetIcon.setImageResource(R.drawable.resource_download_mode_selected);
            doubleNetIcon.setImageResource(R.drawable.resource_download_mode_unselected);
        } else if (mode == ResourceDownloadConfig.MODE_DOUBLE_LINK) {
            singleNetIcon.setImageResource(R.drawable.resource_download_mode_unselected);
            doubleNetIcon.setImageResource(R.drawable.resource_download_mode_selected);
        } else {
            singleNetIcon.setImageResource(R.drawable.resource_download_mode_unselected);
            doubleNetIcon.setImageResource(R.drawable.resource_download_mode_unselected);
        }
    }

    private void setupViews () {
        TextView doubleLinkSubtitle = findViewById(R.id.double_link_subtitle);
        // sizeText is inserted into the subtitle's resource format string.
        doubleLinkSubtitle.setText(String.format(UiUtils.getStringById(
                getContext(), R.string.resource_download_mode_dialog_double_link_subtitle), sizeText));
        updateModeIcons();
        findViewById(R.id.button_close).setOnClickListener(this);
        findViewById(R.id.single_network_bg).setOnClickListener(this);
        findViewById(R.id.double_link_bg).setOnClickListener(this);
        // Fires on back press, since the dialog is cancelable. It does not fire on dismiss(), so
        // the close-button path in onClick and this path do not both report for one dialog.
        setOnCancelListener(this::onCancel);
    }

    private void onCancel(DialogInterface dialogInterface) {
        // Reports canceled=true with the mode held, which is still the caller's value unless an
        // option was tapped.
        listener.onModeSelected(true, mode);
    }

    private static void reportModeClick(String action, String gameName) {
        // Each event carries the action and the game name under the "update_mode_popup" event id.
        HashMap<String, String> map = new HashMap<>(2);
        map.put("action", action);
        map.put("game_name", gameName);
        UmengStatistic.sendEventWithMap(AppMain.getContext(),
                "update_mode_popup", map);
    }

    private void setupWindow(Context context) {
        Window window = getWindow();
        if (window != null) {
            window.setWindowAnimations(R.style.anim_dialog_bottom);
            WindowManager.LayoutParams lp = window.getAttributes();
            final DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
            // The width is the shorter screen side: 1080 for both a 1080x2340 portrait screen and
            // a 2340x1080 landscape one, so the dialog keeps its portrait width.
            lp.width = Math.min(displayMetrics.widthPixels, displayMetrics.heightPixels);
            window.setGravity(Gravity.BOTTOM);
            window.setAttributes(lp);
        }
        setCancelable(true);
        // Tapping outside does not close the dialog; only the close button, a mode choice or back
        // does.
        setCanceledOnTouchOutside(false);
    }

    /**
     * 显示游戏资源下载模式选择对话框
     *
     * @param activity     方法调用时的Activity
     * @param listener     用户做出选择后的回调
     */
    public static void showDialog(
            @Nullable Activity activity,String gameName, int mode, String sizeText, @NonNull ModeSelectListener listener) {
        // For a gone activity nothing is reported and the listener is never called.
        if (UiUtils.isActivityGone(activity)) {
            return;
        }
        // The popup event is sent before the dialog is built and shown.
        reportModeClick("popup", gameName);
        new ResourceDownloadModeDialog(activity, gameName, mode, sizeText, listener).show();
    }

    @SuppressLint("NonConstantResourceId")
    @Override
    public void onClick(View view) {
        int checkId = view.getId();
        if (checkId == R.id.button_close) {
            listener.onModeSelected(true, mode);
            reportModeClick("close", gameName);
        } else if (checkId == R.id.single_network_bg) {
            // mode is updated before the callback so the listener receives the new value.
            mode = ResourceDownloadConfig.MODE_SINGLE_LINK;;
            listener.onModeSelected(false, mode);
            reportModeClick("single_network_update", gameName);
        } else if (checkId == R.id.double_link_bg) {
            mode = ResourceDownloadConfig.MODE_DOUBLE_LINK;
            listener.onModeSelected(false, mode);
            reportModeClick("dual_network_update", gameName);
        }
        // Every click dismisses the dialog, and because dismiss() does not trigger onCancel, the
        // listener is called once.
        dismiss();
    }

    /**
     * canceled is true for the close button or back press. resourceMode is 1 or 2 after a choice,
     * otherwise whatever mode the dialog held.
     */
    public interface ModeSelectListener {
        void onModeSelected(boolean canceled, int resourceMode);
    }
}

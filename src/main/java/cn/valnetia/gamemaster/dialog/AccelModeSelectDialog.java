/*
 * Presents a bottom sheet for picking one of three acceleration modes and applies the choice
 * through the shared mode manager. The current mode is read once when the views are built, and its
 * row is highlighted. Every tap goes through one click listener. Mode taps go to applyMode, which
 * sends the user to login or to the VIP store, or else switches the mode and reports it to the
 * caller's listener. Each mode tap also sends an analytics event tagged with the hosting page. The
 * close and help entries dismiss the dialog, the help entry after opening a web page.
 */
package cn.valnetia.gamemaster.dialog;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;

import cn.valnetia.gamemaster.R;
import cn.valnetia.gamemaster.data.AccountManager;
import cn.valnetia.gamemaster.manager.AccelModeManager;
import cn.valnetia.gamemaster.tools.LoginNavigator;
import cn.valnetia.gamemaster.statistic.UmengStatistic;
import cn.valnetia.gamemaster.ui.ActivityMain;
import cn.valnetia.gamemaster.ui.ActivityWeb;
import cn.valnetia.gamemaster.ui.accel.detail.ActivityAccDetail;
import cn.valnetia.gamemaster.ui.store.ActivityVip;
import cn.valnetia.gamemaster.ui.user.UserAuthManager;
import cn.valnetia.gamemaster.ui.uiutils.UiUtils;
import cn.valnetia.gamemaster.ui.view.WebUrls;

import com.brisario.viewcommon.dialog.BaseDialog;
import com.brisario.viewcommon.utils.DisplayUtil;
import com.dalvolin.common.data.Constants;

import java.util.HashMap;
import java.util.Map;

public class AccelModeSelectDialog extends BaseDialog {

    private RelativeLayout athleticsLayout;
    private RelativeLayout stableLayout;
    private RelativeLayout ordinaryLayout;
    private ImageView athleticsCheck;
    private ImageView stableCheck;
    private ImageView ordinaryCheck;

    // 目前选中的模式
    private Constants.AccelMode selectedMode;

    private final Activity activity;
    private final String packageName;
    /**
     * Notified only after a mode switch. It is used without a null check, so callers must pass a
     * listener.
     */
    private final OnModeSelectedListener callback;

    /**
     * Receives the mode that was just applied. It is not called when a tap leads to login or
     * purchase, or when the dialog is only closed.
     */
    public interface OnModeSelectedListener {
        void onModeSelected(Constants.AccelMode mode);
    }

    public AccelModeSelectDialog(@NonNull Activity activity, @NonNull String packageName, OnModeSelectedListener callback) {
        super(activity, R.style.AppTopRadiusDialogTheme);
        this.activity = activity;
        this.packageName = packageName;
        // initViews runs before callback is assigned. It only reads the manager and binds views,
        // so the listener is not needed during construction.
        initViews();
        this.callback = callback;
    }

    /**
     * One listener is shared by all five clickable views and dispatches on the view id. A mode tap
     * applies the mode first and then sends the tracking event. applyMode dismisses on each of its
     * paths.
     */
    @SuppressLint("NonConstantResourceId")
    private final View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.layout_athletics_mode:
                    applyMode(Constants.AccelMode.ACCEL_MODE_ATHLETICS);
                    trackSelection(activity, "click_extreme_mode");
                    break;
                case R.id.layout_stable_mode:
                    applyMode(Constants.AccelMode.ACCEL_MODE_STABLE);
                    trackSelection(activity, "click_stable_mode");
                    break;
                case R.id.layout_ordinary_mode:
                    applyMode(Constants.AccelMode.ACCEL_MODE_ORDINARY);
                    trackSelection(activity, "click_normal_mode");
                    break;
                case R.id.layout_accel_mode_select_dialog_close:
                    dismiss();
                    break;
                case R.id.layout_accel_mode_select_dialog_help_center_entry:
                    // The page parameter is appended directly to the web base URL; no separator is
                    // added here.
                    String link = WebUrls.getWebBaseUrl(activity) + "page=faqmode";
                    ActivityWeb.startWebPage(activity, link, R.string.activity_label_help_center, false);
                    dismiss();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * The checks run in order. Picking a different mode while logged out goes to login. Otherwise,
     * a non-ordinary mode needs a valid VIP unless the app status is restricted. Only after both
     * checks is the mode switched. Re-tapping the current mode skips the login check. Example:
     * logged in, no VIP, not restricted: tapping stable opens the VIP page with the package name,
     * while tapping ordinary switches at once. Every branch dismisses the dialog.
     */
    private void applyMode(Constants.AccelMode mode) {
        if (selectedMode != mode && !AccountManager.isLoggedIn()) {
            // 没有登录
            LoginNavigator.cancelLogin(activity);
            dismiss();
        } else if (!UserAuthManager.isAppStatusRestricted() && !UserAuthManager.isVipValid() && mode != Constants.AccelMode.ACCEL_MODE_ORDINARY) {
            // 非普通模式需购买
            Intent intent = new Intent(activity, ActivityVip.class);
            // The package name given to the constructor is forwarded to the store page under this
            // extra key.
            intent.putExtra("acc_detail_package_name", packageName);
            activity.startActivity(intent);
            dismiss();
        } else {
            // 设置模式
            AccelModeManager.getInstance().switchMode(activity, mode);
            this.callback.onModeSelected(mode);
            dismiss();
        }
    }

    private void initViews() {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.dialog_select_accel_mode, null);
        setContentView(view);
        this.athleticsLayout = view.findViewById(R.id.layout_athletics_mode);
        this.stableLayout = view.findViewById(R.id.layout_stable_mode);
        this.ordinaryLayout = view.findViewById(R.id.layout_ordinary_mode);
        this.athleticsLayout.setOnClickListener(clickListener);
        this.stableLayout.setOnClickListener(clickListener);
        this.ordinaryLayout.setOnClickListener(clickListener);
        this.athleticsCheck = view.findViewById(R.id.image_athletics_selected);
        this.stableCheck = view.findViewById(R.id.image_stable_selected);
        this.ordinaryCheck = view.findViewById(R.id.image_ordinary_selected);
        view.findViewById(R.id.layout_accel_mode_select_dialog_close).setOnClickListener(clickListener);
        view.findViewById(R.id.layout_accel_mode_select_dialog_help_center_entry).setOnClickListener(clickListener);
        // 默认选中模式
        this.selectedMode = AccelModeManager.getInstance().getCurrentMode();
        updateSelection(selectedMode);
    }

    /**
     * display_page is added only when the host is the main activity or the acceleration detail
     * activity. From any other activity the event carries just the button name.
     */
    private void trackSelection(@NonNull Activity activity, String clickButton) {
        Map<String, String> map = new HashMap<>();
        map.put("accelerate_mode_popup_click", clickButton);
        if (activity instanceof ActivityMain) {
            map.put("display_page", "homepage");
        }
        if (activity instanceof ActivityAccDetail) {
            map.put("display_page", "acceleration_details_page");
        }
        UmengStatistic.sendEventWithMap(this.activity, "accelerate_mode_popup_click", map);
    }

    /**
     * Shows the check mark for exactly one mode and gives that row its selected background. Any
     * mode other than athletics or stable, including null, highlights ordinary. The other rows
     * keep the backgrounds set by the layout.
     */
    private void updateSelection(Constants.AccelMode mode) {
        if (mode == Constants.AccelMode.ACCEL_MODE_ATHLETICS) {
            athleticsCheck.setVisibility(View.VISIBLE);
            ordinaryCheck.setVisibility(View.GONE);
            stableCheck.setVisibility(View.GONE);
            athleticsLayout.setBackground(UiUtils.getDrawableById(activity, R.drawable.shape_athletics_mode_bg_select));
        } else if (mode == Constants.AccelMode.ACCEL_MODE_STABLE) {
            athleticsCheck.setVisibility(View.GONE);
            ordinaryCheck.setVisibility(View.GONE);
            stableCheck.setVisibility(View.VISIBLE);
            stableLayout.setBackground(UiUtils.getDrawableById(activity, R.drawable.shape_stable_mode_bg_select));
        } else {
            athleticsCheck.setVisibility(View.GONE);
            ordinaryCheck.setVisibility(View.VISIBLE);
            stableCheck.setVisibility(View.GONE);
            ordinaryLayout.setBackground(UiUtils.getDrawableById(activity, R.drawable.shape_ordinary_mode_bg_select));
        }
    }

    @Override
    public void onStart() {
        // Without a window nothing is laid out. Otherwise the window spans the full display width
        // and is anchored to the bottom.
        Window window = getWindow();
        if (window == null) {
            return;
        }
        final Display display = window.getWindowManager().getDefaultDisplay();
        final DisplayMetrics metrics = new DisplayMetrics();
        display.getMetrics(metrics);
        DisplayUtil.setWindowLayout(window, metrics.widthPixels, 0, Gravity.BOTTOM, 0);
    }
}

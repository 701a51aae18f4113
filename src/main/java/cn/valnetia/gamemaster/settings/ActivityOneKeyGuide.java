/*
 * Shows a guide screen that walks the user through three setup steps, each with a number icon, a
 * button and a click area. onCreate reads the target game's package name from the launch intent,
 * and initView binds the views, fills the title and description from the sundry config, and sets
 * up an intro video and a horizontal list of step images. onResume re-reads the overlay
 * permission, the auto-click setting and the accessibility state, and redraws each step from them.
 * It also re-enters the float window's step one when auto-click is on and the manager allows it.
 * Taps go through onClick, and step two runs a paywall check whose callback saves auto-click as
 * enabled.
 */
package cn.valnetia.gamemaster.settings;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import accel.AccelManager;
import cn.jzvd.Jzvd;
import cn.valnetia.gamemaster.R;
import cn.valnetia.gamemaster.data.AppSettings;
import cn.valnetia.gamemaster.data.SundryConfigLoader;
import cn.valnetia.gamemaster.floatwindow.FloatWindowManager;
import cn.valnetia.gamemaster.gametools.paywall.PaywallHelper;
import cn.valnetia.gamemaster.MainThreadHandler;
import cn.valnetia.gamemaster.permission.PermissionsManager;
import cn.valnetia.gamemaster.statistic.SensorsStatistic;
import cn.valnetia.gamemaster.statistic.UmengStatistic;
import cn.valnetia.gamemaster.ui.ActivityBase;
import cn.valnetia.gamemaster.ui.uiutils.ClipboardUtils;
import cn.valnetia.gamemaster.ui.uiutils.UiUtils;
import cn.valnetia.gamemaster.ui.view.JzvdView;
import cn.valnetia.gamemaster.usergrowth.GrowthConfig;
import cn.valnetia.gamemaster.utils.ApkHelper;

import com.brisario.viewcommon.utils.ToastUtil;
import com.dalvolin.common.utils.DalvolinEnvUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * "一键加速"的指导页面。
 */
public class ActivityOneKeyGuide extends ActivityBase implements View.OnClickListener {
    /**
     * Wait in milliseconds between confirming step two and switching the float window manager to
     * its step one.
     */
    private static final int POST_DELAY_MS = 2000;
    /**
     * Intent key under which startGuide stores the package name and onCreate reads it back.
     */
    private static final String EXTRA_PACKAGE_NAME = "extra_package_name";

    // one key step one
    private ImageView stepOneNumber;
    private TextView stepOneButton;
    /**
     * updateStepOne attaches or removes the listener here, so a finished step stops reacting to
     * taps.
     */
    private View stepOneClickArea;
    // one key step two
    private ImageView stepTwoNumber;
    private TextView stepTwoButton;
    private TextView stepTwoCloseButton;
    private View stepTwoClickArea;
    /**
     * Tap target of the step-two close button; it only has a listener while auto-click is enabled.
     */
    private View closeClickArea;
    // one key step three
    private ImageView stepThreeNumber;
    private TextView stepThreeButton;
    private View stepThreeClickArea;

    /**
     * Null when the intent has no extra, and empty when launched from ActivityTools; in both cases
     * confirming step two shows a toast instead of starting a game.
     */
    private String packageName;

    /**
     * Shown in this order by the horizontal step list, one card per entry, so adding a drawable
     * here adds a card.
     */
    private final int[] stepImages = new int[]{
            R.drawable.one_key_guide_step_one,
            R.drawable.one_key_guide_step_two,
            R.drawable.one_key_guide_step_three,
            R.drawable.one_key_guide_step_four,
            R.drawable.one_key_guide_step_five,
    };

    /**
     * 测试是否需要显示一键加速的激活向导
     */
    public static boolean isFeatureEnabled() {
        // All five checks must hold, and && short-circuits, so later checks are not queried once
        // an earlier one fails. ActivityTools shows its entry with only the three middle checks,
        // without the red-dot and growth-level conditions.
        return AppSettings.getInstance().needShowOneKeyReddot() &&
                SundryConfigLoader.getSundryConfig().getOneKeySwitcher() &&
                DalvolinEnvUtils.isSupported() &&
                AccelManager.getInstance().isOneKeyAvailable() &&
                GrowthConfig.getInstance().isLevelReached(3);
    }

    /**
     * Must run after setContentView, because every lookup targets the inflated layout; step
     * listeners are not attached here but in onResume through the updateStep methods.
     */
    private void initView() {
        // one key title
        TextView oneKeyTitleTextView = findViewById(R.id.one_key_title);
        String titleText = SundryConfigLoader.getSundryConfig().getOneKeyTitle();
        // Config text replaces the layout's default only when it is non-empty, so a missing or
        // empty value keeps the built-in title; the description below follows the same rule.
        if (!TextUtils.isEmpty(titleText)) {
            oneKeyTitleTextView.setText(titleText);
        }
        // one key desc
        TextView oneKeyDescTextView = findViewById(R.id.one_key_desc);
        String descText = SundryConfigLoader.getSundryConfig().getOneKeyDesc();
        if (!TextUtils.isEmpty(descText)) {
            oneKeyDescTextView.setText(descText);
        }
        // one key step one
        stepOneNumber = findViewById(R.id.one_key_number_one);
        stepOneButton = findViewById(R.id.one_key_setting_one_button);
        stepOneClickArea = findViewById(R.id.setting_one_button_click_area);
        // one key step two
        stepTwoNumber = findViewById(R.id.one_key_number_two);
        stepTwoButton = findViewById(R.id.one_key_setting_two_button);
        stepTwoClickArea = findViewById(R.id.setting_two_button_click_area);
        stepTwoCloseButton = findViewById(R.id.one_key_setting_two_close_button);
        closeClickArea = findViewById(R.id.setting_two_button_close_click_area);
        // one key step three
        stepThreeNumber = findViewById(R.id.one_key_number_three);
        stepThreeButton = findViewById(R.id.one_key_setting_three_button);
        stepThreeClickArea = findViewById(R.id.setting_three_button_click_area);
        // one key video
        setupVideo();
        // one key item
        setupStepList();
    }

    /**
     * 悬浮窗权限无误的情况下返回true，没有则提示用户
     *
     * @return true表示悬浮窗权限没有问题，false则表示权限有问题
     */
    private boolean ensureFloatingPermission() {
        //权限没有开启，进行提示
        if (!PermissionsManager.canDrawOverlays(this)) {
            ToastUtil.showToast(
                    getResources().getString(R.string.one_key_setting_two_hint));
            return false;
        }
        return true;
    }

    @NonNull
    private List<GuideStep> buildStepItems() {
        // Wraps each drawable of stepImages in a GuideStep, keeping the array order; five images
        // give five items.
        List<GuideStep> items = new ArrayList<>();
        for (int image : stepImages) {
            GuideStep item = new GuideStep();
            item.setIconRes(image);
            items.add(item);
        }
        return items;
    }

    private void setupStepList() {
        RecyclerView recyclerView = findViewById(R.id.one_key_setting_two_recyclerView);
        recyclerView.setHasFixedSize(false);
        GuideAdapter adapter = new GuideAdapter(buildStepItems());
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        // Horizontal orientation puts the step cards side by side, so the list scrolls sideways.
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
    }

    private void setupVideo() {
        JzvdView jzvdView = findViewById(R.id.jiaozi_video);
        String requestUrl = SundryConfigLoader.getSundryConfig().getOneKeyVideoUrl();
        jzvdView.setUp(requestUrl, "");
        Drawable drawable = UiUtils.getDrawable(this, R.drawable.one_key_guide_video_cover);
        jzvdView.posterImageView.setImageDrawable(drawable);
        // Of the seven visibility flags only the third is VISIBLE; the poster is then made visible
        // explicitly, so the cover image shows before playback.
        jzvdView.setAllControlsVisiblity(View.GONE, View.GONE, View.VISIBLE, View.GONE, View.GONE, View.GONE, View.GONE);
        jzvdView.posterImageView.setVisibility(View.VISIBLE);
    }

    /**
     * Called only from the delayed task posted in onPermissionConfirmed.
     */
    private static void dismissFloatWindow() {
        FloatWindowManager.getInstance().switchToStepOne();
    }

    /**
     * Result callback of the step-two paywall check. Returns early when confirmed is false or the
     * overlay permission is missing. Otherwise it starts the game, or toasts when no package name
     * was given. It then schedules the float window switch, reports whether auto-click was already
     * on, and finally saves it as enabled.
     */
    private void onPermissionConfirmed(Boolean confirmed) {
        if (!confirmed) {
            // 用户取消了权限申请
            return;
        }
        if (!ensureFloatingPermission()) { // 权限申请
            return;
        }

        if (TextUtils.isEmpty(packageName)) {
            ToastUtil.showToastRes(R.string.one_key_setting_open_game);
        } else {
            ApkHelper.startGame(this, this.packageName);
        }

        // 延时2秒执行
        MainThreadHandler.getInstance().postDelayed(() -> dismissFloatWindow(), POST_DELAY_MS);

        // 统计打开和更新的次数
        String value;
        // Read before setAutoClickEnabled(true) at the end, so the event tells a repeat setup
        // (update_auto_clicks) from a first one (set_auto_clicks).
        if (AppSettings.getInstance().isAutoClickEnabled()) {
            value = "update_auto_clicks";
        } else {
            value = "set_auto_clicks";
        }
        UmengStatistic.sendEventWithFormattedValue(this,
                "switch_equipment_setting",
                "set_permission_click",
                value);
        SensorsStatistic.trackEventWithProperty(
                "app_switch_equipment_setting",
                "set_permission_click",
                value);

        // Saved last so the statistics above still see the previous state; the next onResume then
        // draws step two as done, with its close button.
        AppSettings.getInstance().setAutoClickEnabled(true);
    }

    /**
     * 从指定 Activity 启动一键加速的激活页面
     *
     * @param activity    Activity 对象
     * @param packageName 即将被加速的游戏的包名
     */
    public static void startGuide(@NonNull Activity activity, @NonNull String packageName) {
        Intent intent = new Intent(activity, ActivityOneKeyGuide.class);
        intent.putExtra(EXTRA_PACKAGE_NAME, packageName);
        activity.startActivity(intent);
    }

    /**
     * Done state hides the button, drops the listener and shows the done icon; otherwise the step
     * is tappable and opens accessibility settings through onClick. onResume passes the live
     * accessibility state, so returning from settings redraws it.
     */
    private void updateStepThree(boolean canRead) {
        if (canRead) {
            stepThreeButton.setVisibility(View.GONE);
            stepThreeClickArea.setOnClickListener(null);
            Drawable drawable = UiUtils.getDrawable(this, R.drawable.one_key_setting_step_done);
            stepThreeNumber.setImageDrawable(drawable);
        } else {
            stepThreeButton.setVisibility(View.VISIBLE);
            stepThreeClickArea.setOnClickListener(this);
            Drawable drawable =
                    UiUtils.getDrawable(this, R.drawable.one_key_setting_step_three_icon);
            stepThreeNumber.setImageDrawable(drawable);
        }
    }

    /**
     * Same pattern as step three, driven by the overlay permission from onResume.
     */
    private void updateStepOne(boolean canRead) {
        if (canRead) {
            stepOneButton.setVisibility(View.GONE);
            stepOneClickArea.setOnClickListener(null);
            Drawable drawable = UiUtils.getDrawable(this, R.drawable.one_key_setting_step_done);
            stepOneNumber.setImageDrawable(drawable);
        } else {
            stepOneButton.setVisibility(View.VISIBLE);
            stepOneClickArea.setOnClickListener(this);
            Drawable drawable = UiUtils.getDrawable(this, R.drawable.one_key_setting_step_one_icon);
            stepOneNumber.setImageDrawable(drawable);
        }
    }

    /**
     * Unlike steps one and three, step two stays tappable in both states; when enabled it relabels
     * the button and shows the close button, whose tap turns auto-click off.
     */
    private void updateStepTwo(boolean canRead) {
        if (canRead) {
            Drawable drawable = UiUtils.getDrawable(this, R.drawable.one_key_setting_step_done);
            stepTwoNumber.setImageDrawable(drawable);
            stepTwoButton.setText(
                    getResources().getString(R.string.one_key_setting_two_button_text_2));
            stepTwoCloseButton.setVisibility(View.VISIBLE);
            closeClickArea.setOnClickListener(this);
        } else {
            Drawable drawable = UiUtils.getDrawable(this, R.drawable.one_key_setting_step_two_icon);
            stepTwoNumber.setImageDrawable(drawable);
            stepTwoButton.setText(getResources().getString(R.string.one_key_setting_two_button_text));
            stepTwoCloseButton.setVisibility(View.GONE);
            closeClickArea.setOnClickListener(null);
        }
        // Set in both branches, so step two can be run again to update an existing setup.
        stepTwoClickArea.setOnClickListener(this);
    }

    @Override
    public void onBackPressed() {
        // The video player gets the back press first; the activity only handles it when backPress
        // returns false.
        if (Jzvd.backPress()) {
            return;
        }
        super.onBackPressed();
    }

    @SuppressLint("NonConstantResourceId")
    @Override
    public void onClick(View view) {
        // Each step area only has this listener while the updateStep methods mark it pending (step
        // two always), so a case only fires for an enabled step.
        switch (view.getId()) {
            case R.id.setting_one_button_click_area:
                // Settings open only while the overlay permission is missing; onResume refreshes
                // step one when the user comes back.
                if (!PermissionsManager.canDrawOverlays(this)) {
                    PermissionsManager.openOverlaySettings(this);
                    UmengStatistic.sendEventWithFormattedValue(this,
                            "switch_equipment_setting",
                            "set_permission_click",
                            "open_floating_window");
                    SensorsStatistic.trackEventWithProperty(
                            "app_switch_equipment_setting",
                            "set_permission_click",
                            "open_floating_window");
                }
                break;
            case R.id.setting_two_button_click_area:
                // The outcome is handled in onPermissionConfirmed, which receives whether the user
                // confirmed.
                PaywallHelper.showPaywallIfNeeded(
                        this,
                        5, this::onPermissionConfirmed);
                break;
            case R.id.setting_two_button_close_click_area:
                // Turns auto-click off in settings, redraws step two as pending, and closes the
                // float window's auto-click using the application context.
                AppSettings.getInstance().setAutoClickEnabled(false);
                updateStepTwo(false);
                FloatWindowManager.getInstance().closeAutoClick(getApplicationContext());
                UmengStatistic.sendEventWithFormattedValue(this,
                        "switch_equipment_setting",
                        "set_permission_click",
                        "close_auto_clicks");
                SensorsStatistic.trackEventWithProperty(
                        "app_switch_equipment_setting",
                        "set_permission_click",
                        "close_auto_clicks");
                break;
            case R.id.setting_three_button_click_area:
                // 打开辅助服务主界面
                ClipboardUtils.openAccessibilitySettings(this);
                UmengStatistic.sendEventWithFormattedValue(this,
                        "switch_equipment_setting",
                        "set_permission_click",
                        "open_gestures_performing");
                SensorsStatistic.trackEventWithProperty(
                        "app_switch_equipment_setting",
                        "set_permission_click",
                        "open_gestures_performing");
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_one_key_guide);
        // Read before initView; stays null when the intent has no such extra.
        packageName = getIntent().getStringExtra(EXTRA_PACKAGE_NAME);
        initView();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stops every video when the screen leaves the foreground.
        Jzvd.releaseAllVideos();
    }

    @Override
    protected void onResume() {
        super.onResume();
        updateStepOne(PermissionsManager.canDrawOverlays(this));
        // The auto-click setting decides both how step two is drawn and whether the float window
        // enters its step one.
        boolean updated = AppSettings.getInstance().isAutoClickEnabled();
        updateStepTwo(updated);
        updateStepThree(PermissionsManager.isClickAccessibilityEnabled(this));
        // Runs on every resume, so coming back after setup re-enters step one whenever the manager
        // allows it.
        if (updated && FloatWindowManager.getInstance().canEnterStepOne()) {
            FloatWindowManager.getInstance().enterStepOne();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    /**
     * Caches the item's image view so binding only swaps the drawable resource.
     */
    private static class GuideViewHolder extends RecyclerView.ViewHolder {
        private final ImageView imageView;

        GuideViewHolder(@NonNull View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.one_key_pic);
        }

        void bind(@NonNull GuideStep entry) {
            imageView.setImageResource(entry.getIconRes());
        }
    }

    /**
     * Keeps the caller's list reference and does not modify it, so the item count equals the
     * number of stepImages entries.
     */
    public static class GuideAdapter extends RecyclerView.Adapter<GuideViewHolder> {
        private final List<GuideStep> steps;

        public GuideAdapter(@NonNull List<GuideStep> steps) {
            this.steps = steps;
        }

        @Override
        public void onBindViewHolder(@NonNull GuideViewHolder holder, int position) {
            GuideStep entry = this.steps.get(position);
            holder.bind(entry);
        }

        @NonNull
        @Override
        public GuideViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            // attachToRoot is false because RecyclerView attaches item views itself.
            View itemView = inflater.inflate(R.layout.one_key_item, parent, false);
            return new GuideViewHolder(itemView);
        }

        @Override
        public int getItemCount() {
            return this.steps.size();
        }
    }

    /**
     * Holds one drawable resource id; iconRes stays 0 until setIconRes is called.
     */
    private static class GuideStep {
        @DrawableRes
        private int iconRes;

        GuideStep() {
        }

        @DrawableRes
        public int getIconRes() {
            return iconRes;
        }

        public void setIconRes(@DrawableRes int iconRes) {
            this.iconRes = iconRes;
        }
    }

}

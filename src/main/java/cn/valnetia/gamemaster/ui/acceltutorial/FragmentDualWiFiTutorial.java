/*
 * Shows the dual WiFi tutorial, adjusted to the ROM type from DeviceCheck. The ROM type selects
 * the Lottie animation assets, where locale also matters, and the texts for step two and the check
 * reminder. One click listener handles both the feedback button and the go-to-settings button.
 * Views are bound and listeners set only while the host activity is alive.
 */
package cn.valnetia.gamemaster.ui.acceltutorial;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import accel.AccelManager;
import cn.valnetia.gamemaster.AppMain;
import cn.valnetia.gamemaster.R;
import cn.valnetia.gamemaster.ui.ActivityWeb;
import cn.valnetia.gamemaster.ui.uiutils.ClipboardUtils;
import cn.valnetia.gamemaster.ui.uiutils.UiUtils;
import cn.valnetia.gamemaster.ui.view.WebUrls;

import com.airbnb.lottie.LottieAnimationView;
import com.dalvolin.common.utils.DeviceCheck;
import com.dalvolin.common.utils.RegionUtils;

public class FragmentDualWiFiTutorial extends Fragment {

    private View feedbackButton;
    private LottieAnimationView animationView;
    private TextView goSettingButton;

    /**
     * One instance serves both buttons and branches on the view id; the feedback branch matches
     * the double-link tutorial's.
     */
    public static class TutorialClickListener implements View.OnClickListener {

        private final Activity activity;

        public TutorialClickListener(@NonNull Activity activity) {
            this.activity = activity;
        }

        @SuppressLint("NonConstantResourceId")
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.feedback_button_bg:
                    if (AccelManager.getInstance().isCustomerServiceEnabled()) {
                        UiUtils.openCustomerService(activity, "tutorial");
                    } else {
                        final String helpUrl = WebUrls.getHelpCenterUrl(activity);
                        final String urlFAQ = helpUrl + "page=category";
                        ActivityWeb.startWebPage(activity, urlFAQ, R.string.activity_label_help_center, false);
                    }
                    break;
                case R.id.go_setting_btn:
                    // Hands off to ClipboardUtils.openSettings with the stored activity.
                    ClipboardUtils.openSettings(activity);
                    break;
            }
        }
    }

    /**
     * FUNTOUCH and MIUI share one text and EMUI has its own; any other ROM type gets null, which
     * the TextView shows as empty.
     */
    private String getCheckRemindText(@NonNull Activity activity,
        DeviceCheck.RomType deviceType) {
        String text = null;
        Resources resources = activity.getResources();
        switch (deviceType) {
            case FUNTOUCH:
            case MIUI:
                text = resources.getString(R.string.fragment_dual_wifi_check);
                break;
            case EMUI:
                text = resources.getString(R.string.fragment_dual_wifi_check_emui);
                break;
        }
        return text;
    }

    /**
     * Same mapping as getCheckRemindText: shared text for FUNTOUCH and MIUI, its own text for
     * EMUI, null for other ROM types.
     */
    private String getStepTwoText(@NonNull Activity activity,
        DeviceCheck.RomType deviceType) {
        String text = null;
        Resources resources = activity.getResources();
        switch (deviceType) {
            case FUNTOUCH:
            case MIUI:
                text = resources.getString(R.string.fragment_dual_wifi_step_two);
                break;
            case EMUI:
                text = resources.getString(R.string.fragment_dual_wifi_step_two_emui);
                break;
        }
        return text;
    }

    private void setupAnimation(DeviceCheck.RomType deviceType) {
        switch (deviceType) {
            case FUNTOUCH:
                // Locale comes from the application context, not the fragment's activity. Chinese
                // assets keep images in the folder itself, while English variants use an images
                // subfolder.
                if (UiUtils.isChineseLocale(AppMain.getContext())) {
                    animationView.setImageAssetsFolder("dual_wifi_tutorial_vivo");
                    animationView.setAnimation("dual_wifi_tutorial_vivo/data.json");
                } else {
                    animationView.setImageAssetsFolder("dual_wifi_tutorial_vivo_eng/images");
                    animationView.setAnimation("dual_wifi_tutorial_vivo_eng/data.json");
                }
                break;
            case MIUI:
                if (UiUtils.isChineseLocale(AppMain.getContext())) {
                    animationView.setImageAssetsFolder("dual_wifi_tutorial_xiaomi");
                    animationView.setAnimation("dual_wifi_tutorial_xiaomi/data.json");
                } else {
                    animationView.setImageAssetsFolder("dual_wifi_tutorial_xiaomi_eng/images");
                    animationView.setAnimation("dual_wifi_tutorial_xiaomi_eng/data.json");
                }
                break;
            case EMUI: {
                // Overseas EMUI returns here, skipping the animationView.playAnimation() call at the end. ROM
                // types not listed reach playAnimation() with no asset or animation set.
                if (RegionUtils.isOverseas()) {
                    return;
                }
                // EMUI uses the network accel animation whatever the locale, once overseas devices
                // have returned above.
                animationView.setImageAssetsFolder("network_accel_tutorial_huawei");
                animationView.setAnimation("network_accel_tutorial_huawei/data.json");
                break;
            }
            default:
                break;
        }
        animationView.playAnimation();
    }

    private void setClickListeners(TutorialClickListener clickListener) {
        feedbackButton.setOnClickListener(clickListener);
        goSettingButton.setOnClickListener(clickListener);
    }

    /**
     * When the activity is gone nothing is bound, and the view fields stay unset.
     */
    private void initViews(@Nullable Activity activity, @NonNull View inflate,
        DeviceCheck.RomType deviceType) {
        if (UiUtils.isActivityGone(activity)) {
            return;
        }
        feedbackButton = inflate.findViewById(R.id.feedback_button_bg);
        animationView = inflate.findViewById(R.id.lottie_anim_view);
        goSettingButton = inflate.findViewById(R.id.go_setting_btn);
        // Must come after the findViewById calls, since setupAnimation uses animationView.
        setupAnimation(deviceType);
        TextView stepTwoText = inflate.findViewById(R.id.tv_step_two_content);
        stepTwoText.setText(getStepTwoText(activity, deviceType));
        TextView checkText = inflate.findViewById(R.id.tv_check_remind);
        checkText.setText(getCheckRemindText(activity, deviceType));
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View inflate = inflater.inflate(R.layout.fragment_dual_wifi_tutorial, container, false);
        FragmentActivity activity = getActivity();
        // The ROM type is read once per view creation and drives the animation and both texts.
        initViews(activity, inflate, DeviceCheck.getRomType());
        // Same check as initViews, so setClickListeners only touches buttons that were found.
        if (!UiUtils.isActivityGone(activity)) {
            TutorialClickListener clickListener = new TutorialClickListener(activity);
            setClickListeners(clickListener);
        }
        return inflate;
    }
}

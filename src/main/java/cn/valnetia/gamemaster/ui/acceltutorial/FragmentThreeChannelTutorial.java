/*
 * Builds a tutorial screen whose texts and Lottie animation depend on the ROM type reported by
 * DeviceCheck. onCreateView inflates the layout and hands it to bindViews, which stores three
 * views in fields, starts the animation and fills the step-two and check-reminder texts. Click
 * listeners are attached only afterwards, because bindClickListeners reads the fields that
 * bindViews sets. Both steps are skipped when UiUtils.isActivityGone reports the host activity
 * gone, and the inflated view is then returned unbound. One TutorialClickListener serves both
 * clickable views and tells them apart by id.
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

public class FragmentThreeChannelTutorial extends Fragment {

    /**
     * These three fields are set only by bindViews, so they stay null when the activity was gone;
     * onCreateView repeats the same check before binding listeners for that reason.
     */
    private View feedbackBg;
    private LottieAnimationView lottieView;
    private TextView goSettingButton;


    /**
     * Picks the reminder text by ROM type: MIUI and FUNTOUCH share one string, EMUI has its own,
     * and any other type returns null, which bindViews passes straight to setText.
     */
    private String getCheckRemindText(@NonNull Activity activity, DeviceCheck.RomType romType) {
        String result = null;
        Resources resources = activity.getResources();
        switch (romType) {
            case MIUI:
            case FUNTOUCH:
                result = resources.getString(R.string.fragment_three_channel_check);
                break;
            case EMUI:
                result = resources.getString(R.string.fragment_three_channel_check_emui);
                break;
        }
        return result;

    }


    /**
     * Uses the same ROM grouping as getCheckRemindText, for the step-two text; unlisted ROM types
     * again yield null.
     */
    private String getStepTwoText(@NonNull Activity activity, DeviceCheck.RomType romType) {
        String result = null;
        Resources resources = activity.getResources();
        switch (romType) {
            case MIUI:
            case FUNTOUCH:
                result = resources.getString(R.string.fragment_three_channel_step_two);
                break;
            case EMUI:
                result = resources.getString(R.string.fragment_three_channel_step_two_emui);
                break;
        }
        return result;
    }

    /**
     * Chooses an image folder and animation JSON per ROM type, and for MIUI and FUNTOUCH also per
     * locale: a Chinese locale uses the base folder, any other locale the "_eng" folder with its
     * images in an "images" subfolder. Unlisted types break out without loading anything and still
     * reach playAnimation.
     */
    private void setupAnimation(DeviceCheck.RomType romType) {
        switch (romType) {
            case MIUI:
                // The locale is read from the application context, not from the activity passed to
                // bindViews.
                if (UiUtils.isChineseLocale(AppMain.getContext())) {
                    lottieView.setImageAssetsFolder("dual_wifi_tutorial_xiaomi");
                    lottieView.setAnimation("dual_wifi_tutorial_xiaomi/data.json");
                } else {
                    lottieView.setImageAssetsFolder("dual_wifi_tutorial_xiaomi_eng/images");
                    lottieView.setAnimation("dual_wifi_tutorial_xiaomi_eng/data.json");
                }
                break;
            case FUNTOUCH:
                if (UiUtils.isChineseLocale(AppMain.getContext())) {
                    lottieView.setImageAssetsFolder("dual_wifi_tutorial_vivo");
                    lottieView.setAnimation("dual_wifi_tutorial_vivo/data.json");
                } else {
                    lottieView.setImageAssetsFolder("dual_wifi_tutorial_vivo_eng/images");
                    lottieView.setAnimation("dual_wifi_tutorial_vivo_eng/data.json");
                }
                break;
            case EMUI:
                boolean isMainLand = RegionUtils.isMainland();
                // Outside the mainland EMUI returns early and skips the final call below, so no
                // animation is loaded.
                if (!isMainLand) {
                    return;
                }
                lottieView.setImageAssetsFolder("network_accel_tutorial_huawei");
                lottieView.setAnimation("network_accel_tutorial_huawei/data.json");
                break;
            default:
                break;
        }
        lottieView.playAnimation();
    }

    /**
     * A single listener instance serves both views; onClick tells them apart by view id.
     */
    private void bindClickListeners(TutorialClickListener listener) {
        feedbackBg.setOnClickListener(listener);
        goSettingButton.setOnClickListener(listener);
    }

    /**
     * Returns early when the activity is gone, leaving every view field null; the text lookups
     * below call getResources on the activity, so they depend on this check too.
     */
    private void bindViews(@Nullable Activity activity, @NonNull View view, DeviceCheck.RomType romType) {
        if (UiUtils.isActivityGone(activity)) {
            return;
        }
        this.feedbackBg = view.findViewById(R.id.feedback_button_bg);
        this.lottieView = (LottieAnimationView) view.findViewById(R.id.lottie_anim_view);
        this.goSettingButton = (TextView) view.findViewById(R.id.go_setting_btn);
        // Must come after lottieView is assigned, since setupAnimation works on that field.
        setupAnimation(romType);
        ((TextView) view.findViewById(R.id.tv_step_two_content)).setText(getStepTwoText(activity, romType));
        ((TextView) view.findViewById(R.id.tv_check_remind)).setText(getCheckRemindText(activity, romType));
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View fragmentView = inflater.inflate(R.layout.fragment_three_channel_tutorial, container, false);
        Activity activity = getActivity();
        // The ROM type is read once here, so the animation and both texts are chosen from the same
        // value.
        bindViews(activity, fragmentView, DeviceCheck.getRomType());
        // Same gone check as inside bindViews: when bindViews returned early the view fields are
        // null, so listeners must not be bound.
        if (!UiUtils.isActivityGone(activity)) {
            //noinspection ConstantConditions
            bindClickListeners(new TutorialClickListener(activity));
        }
        return fragmentView;
    }

    /**
     * Static nested class, so it keeps no reference to the fragment, only a strong one to the
     * activity for as long as the views hold the listener.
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
                case R.id.feedback_button_bg: {
                    // With customer service enabled this opens it tagged "tutorial". Otherwise it
                    // opens the help centre by appending "page=category" to the help base URL.
                    if (AccelManager.getInstance().isCustomerServiceEnabled()) {
                        UiUtils.openCustomerService(activity, "tutorial");
                    } else {
                        String url = WebUrls.getHelpBaseUrl(activity);
                        ActivityWeb.startWebPage(activity, url + "page=category", R.string.activity_label_help_center, false);
                    }
                    break;
                }
                case R.id.go_setting_btn: {
                    ClipboardUtils.openPermissionSettings(activity);
                    break;
                }
                // Any other view id is ignored.
                default: {
                    break;
                }
            }
        }
    }
}

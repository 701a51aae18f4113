/*
 * Shows an acceleration-detail screen that guides the user to a game account registration page.
 * onCreateView inflates a view stub and fills it with the registration policy from the game info.
 * startAccelTasks and the launch button both call openRegisterPage, which opens the register URL
 * in a full-screen web view, routed through the local proxy port when one exists. showView swaps
 * the content for a numbered error list, and stopping acceleration finishes the activity. Its
 * overrides hide the chart, settings and ability views.
 */
package cn.valnetia.gamemaster.ui.accel.detail;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;

import cn.valnetia.gamemaster.R;
import cn.valnetia.gamemaster.data.GameIconInfo;
import cn.valnetia.gamemaster.statistic.EventStatReporter;
import cn.valnetia.gamemaster.statistic.StatisticEvents;
import cn.valnetia.gamemaster.statistic.UmengStatistic;
import cn.valnetia.gamemaster.tools.DalvolinVpnClient;
import cn.valnetia.gamemaster.ui.ActivityWeb;
import cn.valnetia.gamemaster.ui.ActivityWebFullScreen;
import cn.valnetia.gamemaster.ui.uiutils.UiUtils;

import com.brisario.viewcommon.utils.DisplayUtil;
import com.dalvolin.common.DalvolinLog;

/**
 * 为国外游戏去注册
 * 展示数据：注册流程
 */
public class FragmentOverseaGameRegister extends FragmentAccDetail {

    /**
     * Set by initViews from the inflated stub; null until initViews runs.
     */
    private TextView stateText;
    private LinearLayout riotItemLayout;

    private View inflatedView;

    /**
     * Error lines shown by showView, numbered in array order.
     */
    private final int[] errorMessageIds = {
            R.string.fragment_acc_detail_error_reboost,
            R.string.fragment_acc_detail_error_message_feedback };

    /**
     * Replaces all children with one item. Its text is the game's account register URL rendered as
     * HTML, or empty when the game info or URL is null.
     */
    private void addPolicyItem(LinearLayout layoutView) {
        layoutView.removeAllViews();
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);

        View normalItemView = View.inflate(getContext(), R.layout.acc_riot_item, null);
        TextView textView = normalItemView.findViewById(R.id.textview_content);
        textView.setText(Html.fromHtml(gameInfo != null && gameInfo.getAccountRegisterUrl() != null ? gameInfo.getAccountRegisterUrl() : ""));
        layoutView.addView(normalItemView, layoutParams);
    }

    /**
     * Clears the layout and adds one numbered item per message id. With two ids, the first item is
     * "1. " plus the first string, and the second is "2. " plus the second string with an 8dp top
     * margin.
     */
    private void addNumberedItems(LinearLayout layoutView, int[] messageIds) {
        layoutView.removeAllViews();
        int index = 0;
        while (index < messageIds.length) {
            // Fresh params per item, since only items after the first get a top margin.
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            View normalItemView = View.inflate(getContext(), R.layout.acc_riot_item, null);
            TextView textView = normalItemView.findViewById(R.id.textview_content);
            // ++index runs before the lookup, so messageIds[index - 1] is the current item and
            // numbering starts at 1.
            textView.setText(String.format("%s. %s", ++index, getContext().getResources().getString(messageIds[index - 1])));
            if (index != 1){
                layoutParams.topMargin = DisplayUtil.dpToPx(getContext(), 8.0F);
            }
            layoutView.addView(normalItemView, layoutParams);
        }
    }

    private void showRegistrationPolicy() {
        stateText.setText(getResources().getString(R.string.fragment_acc_detail_riot_registration_policy));
        addPolicyItem(riotItemLayout);
    }

    /**
     * inflatedView doubles as the flag that the stub was inflated. ViewStub.inflate works only
     * once, because the stub removes itself from its parent.
     */
    private void initViews() {
        inflatedView = riotViewStub.inflate();
        stateText = inflatedView.findViewById(R.id.textview_state);
        riotItemLayout = inflatedView.findViewById(R.id.layout_riot_item);
    }

    /**
     * Arguments are stored under "packageName" and "isAccel".
     */
    public static FragmentOverseaGameRegister newInstance(String packageName, boolean isAccel) {
        FragmentOverseaGameRegister fragment = new FragmentOverseaGameRegister();
        Bundle bundle = new Bundle();
        bundle.putString("packageName", packageName);
        bundle.putBoolean("isAccel", isAccel);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected void startAccelTasks(@NonNull Activity activity, @Nullable GameIconInfo gameInfo) {
        // 页面初始化
        if (inflatedView == null) {
            // Guarded so the stub is not inflated twice when onCreateView already did it.
            initViews();
        }

        // The launch button gets the login label and the timer is hidden, even when no game info
        // is given.
        launchButton.setText(getResources().getString(R.string.dialog_login_button));
        accelTimer.setVisibility(View.GONE);

        if (gameInfo == null) {
            return;
        }
        // Uses the gameInfo parameter, which shadows the field of the same name.
        openRegisterPage(gameInfo, activity);
    }

    @Override
    protected void onLaunchClicked() {
        FragmentActivity activity = getActivity();
        // Stops on a gone activity or a repeated tap before any statistics are reported.
        if (UiUtils.isActivityGone(activity) || UiUtils.isDoubleClick(launchButton)) {
            return;
        }
        StatisticEvents.reportAccelerateDetailsClick(activity,
                "button_click", "click_start_button");
        if (gameInfo == null) {
            return;
        }
        // Reopens the register page on every valid tap, using the field gameInfo.
        openRegisterPage(gameInfo, activity);

    }

    @Override
    protected void updateDownloadImproveSwitch() {
        // The settings view is hidden on this screen.
        if (accelSettingView != null) {
            accelSettingView.setVisibility(View.GONE);
        }
    }

    @Override
    protected void showEffectScroll() {
        // No effect chart is shown on this screen.
        chartLayout.setVisibility(View.GONE);
    }

    /**
     * Only hides accelAbilityView; this override starts no monitoring.
     */
    @Override
    protected void prepareAbility(Context context) {
        if (accelAbilityView != null) {
            accelAbilityView.setVisibility(View.GONE);
        }
    }

    /**
     * Empty override, so this screen shows no mobile data tip.
     */
    @Override
    protected void showMobileDataTip() {

    }

    /**
     * setFirstEntry runs before super.onCreateView, and the stub and accelAbilityView are used only
     * after it returns.
     */
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        setFirstEntry(false);
        View view = super.onCreateView(inflater, container, savedInstanceState);
        setActionBarVisible(false);
        // Inflates the stub unconditionally here; the later calls to initViews are guarded by the
        // inflatedView check.
        initViews();
        // 展示地区的注册遵循方式
        showRegistrationPolicy();
        accelAbilityView.setVisibility(ViewGroup.GONE);
        return view;
    }

    @Override
    protected void onAccelStopped(@NonNull Activity activity, boolean result) {
        // Stopping acceleration closes the whole activity, whatever the result.
        activity.finish();
    }

    public void openRegisterPage(@NonNull GameIconInfo gameInfo, @NonNull Activity activity) {
        // Reads getAccountRegisterUrlValue, not the getAccountRegisterUrl text shown in the policy
        // item. An empty value opens nothing and sends no events.
        String riotRegisterUrl = gameInfo.getAccountRegisterUrlValue();
        DalvolinLog.debug("DalvolinData", String.format("get riotRegisterUrl = %s", riotRegisterUrl));
        if (TextUtils.isEmpty(riotRegisterUrl)) {
            return;
        }
        UmengStatistic.sendEvent(activity, UmengStatistic.StatisticEvent.LOL_REGISTRATION_BOOST, "enter_page");
        EventStatReporter.notifyEvent("riot_start_to_register");
        String port = DalvolinVpnClient.getProxyPortForWebView();
        String proxyHost = port == null ? "" : "127.0.0.1";
        String proxyPort = port == null ? "" : port;
        ActivityWeb.openWebViewForRequestWithProxy(
                activity,
                ActivityWebFullScreen.class,
                riotRegisterUrl,
                proxyHost,
                proxyPort,
                gameInfo.getGameName(),
                false);
    }

    @Override
    protected void showView(View v) {
        // Same guard as in startAccelTasks, so the stub is inflated only once.
        if (inflatedView == null) {
            initViews();
        }
        stateText.setText(getResources().getString(R.string.fragment_acc_detail_error_title));
        addNumberedItems(riotItemLayout, errorMessageIds);
        // Hides the view passed in after the error list is shown.
        v.setVisibility(View.GONE);
    }
}

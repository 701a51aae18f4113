/*
 * Shows the user-center tab. It inflates the page, wires each menu row to one click listener, and
 * redraws user info, menu dots and the acceleration-mode label whenever the page becomes visible,
 * either through onResume or through the pager's setUserVisibleHint. Data work goes to the
 * process-wide MinePresenter singleton, which calls back through the MineView methods here to
 * redraw user info, show VIP update errors, stop the pull-to-refresh spinner and show ad dialogs.
 * Pull-to-refresh runs onRefresh, and the spinner stops only when the presenter's VIP request
 * finishes and calls finishRefresh. Visibility changes are forwarded to the presenter, which
 * passes them on to registered observers such as the user-info view.
 */
package cn.valnetia.gamemaster.ui.tabmine;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;

import accel.AccelManager;
import cn.valnetia.gamemaster.AppMain;
import cn.valnetia.gamemaster.R;
import cn.valnetia.gamemaster.ad.AdConfig;
import cn.valnetia.gamemaster.ad.AdJumper;
import cn.valnetia.gamemaster.ad.HonorOsAdConfig;
import cn.valnetia.gamemaster.data.AccountManager;
import cn.valnetia.gamemaster.data.AppSettings;
import cn.valnetia.gamemaster.data.LocalUserInfo;
import cn.valnetia.gamemaster.dialog.transparentdialog.OpenScreenAdDialog;
import cn.valnetia.gamemaster.manager.AccelModeManager;
import cn.valnetia.gamemaster.settings.ActivityOneKeyGuide;
import cn.valnetia.gamemaster.settings.ActivityTools;
import cn.valnetia.gamemaster.statistic.SensorsStatistic;
import cn.valnetia.gamemaster.statistic.UmengStatistic;
import cn.valnetia.gamemaster.tools.LoginNavigator;
import cn.valnetia.gamemaster.ui.ActivityAccelMode;
import cn.valnetia.gamemaster.ui.ActivityMore;
import cn.valnetia.gamemaster.ui.ActivityWeb;
import cn.valnetia.gamemaster.ui.ActivityWebImmerse;
import cn.valnetia.gamemaster.ui.baseui.BaseFragment;
import cn.valnetia.gamemaster.ui.pullrefresh.SmartDalvolinRefreshLayout;
import cn.valnetia.gamemaster.ui.tabvip.VipPresenter;
import cn.valnetia.gamemaster.ui.uiutils.UiUtils;
import cn.valnetia.gamemaster.ui.user.ActivityGrowthCenter;
import cn.valnetia.gamemaster.ui.user.HonorAuth;
import cn.valnetia.gamemaster.ui.view.SettingItemLayout;
import cn.valnetia.gamemaster.ui.view.SettingSectionLayout;
import cn.valnetia.gamemaster.ui.view.UserInfoVipView;
import cn.valnetia.gamemaster.ui.view.WebUrls;

import com.brisario.viewcommon.utils.ToastUtil;
import com.brisario.viewcommon.utils.ViewUtil;
import com.dalvolin.common.data.Constants;
import com.dalvolin.common.utils.RegionUtils;
import com.umeng.analytics.MobclickAgent;

import dalvolin.logging.SdkLog;

import java.util.HashMap;
import java.util.Map;

public class FragmentMine extends BaseFragment<MinePresenter, MinePresenter.MineView> implements MinePresenter.MineView {
    private final static String TAG = "Mine";
    private View rootView;
    private SmartDalvolinRefreshLayout refreshLayout;

    private UserInfoVipView userInfoView;
    private SettingSectionLayout growthCenterEntry;
    private SettingSectionLayout benefitsEntry;
    private SettingItemLayout accelModeItem;
    private SettingItemLayout growthItem;

    private SettingItemLayout toolsItem;
    private SettingItemLayout cardsItem;
    private SettingItemLayout serviceItem;
    private SettingItemLayout settingsItem;
    private ImageView bgImage;
    private ImageView pullBgImage;
    /**
     * Set once the layout has been inflated and every field bound; setUserVisibleHint checks it so
     * it never refreshes views that are still null.
     */
    private boolean viewCreated;

    /**
     * The ad dialog opened by showAd, kept so onDestroy can dismiss it; null when none is open.
     */
    private OpenScreenAdDialog adDialog;

    /**
     * Obtained during construction from the base class's getPresenter; this class's
     * createPresenter supplies the shared MinePresenter singleton, so its state is common to every
     * instance of this fragment.
     */
    @NonNull
    private final MinePresenter presenter = getPresenter();

    private final MineClickListener clickListener = new MineClickListener();

    /**
     * Package-level entry points that MineClickListener uses to reach the presenter, the VIP page
     * and the redemption page.
     */
    static MinePresenter presenterOf(FragmentMine fragmentMine) {
        return fragmentMine.presenter;
    }

    static void handleFreeVipClick(FragmentMine fragmentMine, Activity activity) {
        fragmentMine.openVipPage(activity);
    }

    static void openCdKeyExchange(FragmentMine fragmentMine) {
        fragmentMine.openCdKeyWeb();
    }

    /**
     * Sets the acceleration-mode row's description from the mode AccelModeManager reports; a mode
     * outside the three listed ones leaves the previous description in place.
     */
    private void updateAccelModeDescription() {
        Constants.AccelMode accelMode = AccelModeManager.getInstance().getCurrentMode();
        switch (accelMode) {
            case ACCEL_MODE_ORDINARY:
                accelModeItem.setDescription(this.getResources().getString(R.string.view_accel_mode_ordinary));
                break;
            case ACCEL_MODE_STABLE:
                accelModeItem.setDescription(this.getResources().getString(R.string.view_accel_mode_stable));
                break;
            case ACCEL_MODE_ATHLETICS:
                accelModeItem.setDescription(this.getResources().getString(R.string.view_accel_mode_athletics));
                break;
            default:
                break;
        }
    }

    /**
     * Re-applied each time the page becomes visible, together with the other refresh steps.
     */
    private void setMineBackground() {
        bgImage.setImageResource(R.drawable.me_bg);
        pullBgImage.setImageResource(R.drawable.mine_pull_bg);
    }

    /**
     * Logged-in users go to the growth center with FREE_VIP as the source name; everyone else is
     * handed to LoginNavigator.cancelLogin instead.
     */
    private void openVipPage(@NonNull Activity activity) {
        if (AccountManager.isLoggedIn()) {
            UiUtils.launchActivityWithSourceName(activity, ActivityGrowthCenter.class, MinePresenter.FREE_VIP);
        } else {
            LoginNavigator.cancelLogin(activity);
        }
    }

    /**
     * Binds every row to the shared clickListener. Order matters: refreshLayout must exist before
     * initRefresh, the three growth views before updateEntryVisibility, and toolsItem before
     * applyDecorVisibility, which hides it in lite mode and would otherwise hit a null field.
     */
    private void initViews() {

        refreshLayout = rootView.findViewById(R.id.swipeRefresher);
        // Lets the refresh header be pulled down to four times its own height.
        refreshLayout.setHeaderMaxDragRate(4.0F);

        initRefresh();

        benefitsEntry = rootView.findViewById(R.id.benefits_entry);
        growthCenterEntry = rootView.findViewById(R.id.growth_center_entry);
        benefitsEntry.setOnClickListener(clickListener);
        growthCenterEntry.setOnClickListener(clickListener);

        growthItem = rootView.findViewById(R.id.mine_growth);
        growthItem.setOnClickListener(clickListener);
        updateEntryVisibility();

        userInfoView = rootView.findViewById(R.id.view_user_info);
        // The user-info view receives visibility changes through the presenter's observer list;
        // unregisterListeners in onDestroy removes all such observers.
        presenter.getObservers().registerObserver(userInfoView);

        accelModeItem = rootView.findViewById(R.id.mine_accel_mode);
        accelModeItem.setOnClickListener(clickListener);
        toolsItem = rootView.findViewById(R.id.mine_tools);
        toolsItem.setOnClickListener(clickListener);
        cardsItem = rootView.findViewById(R.id.mine_cards);
        cardsItem.setOnClickListener(clickListener);

        View cdKeyExchange = rootView.findViewById(R.id.mine_cd_key_exchange);
        cdKeyExchange.setOnClickListener(clickListener);

        serviceItem = rootView.findViewById(R.id.mine_service);
        serviceItem.setOnClickListener(clickListener);
        settingsItem = rootView.findViewById(R.id.mine_settings);
        settingsItem.setOnClickListener(clickListener);

        bgImage = rootView.findViewById(R.id.iv_mine_bg);
        pullBgImage = rootView.findViewById(R.id.iv_mine_pull_bg);

        applyDecorVisibility(rootView);
        // Hooks the presenter's account listener so session, user-info and level changes redraw
        // this page.
        presenter.registerListeners();
    }

    /**
     * In lite mode hides both decor views and the tools row; otherwise leaves them as the layout
     * defines them.
     */
    private void applyDecorVisibility(View rootView) {
        if (RegionUtils.isLiteMode()) {
            rootView.findViewById(R.id.top_decor).setVisibility(View.GONE);
            rootView.findViewById(R.id.bottom_decor).setVisibility(View.GONE);
            toolsItem.setVisibility(View.GONE);
        }
    }

    private void initRefresh() {
        refreshLayout.setOnRefreshListener(refreshLayout -> FragmentMine.this.onRefresh(refreshLayout));
    }

    /**
     * Chooses which growth entry shows. With the growth center disabled, all three are hidden.
     * Otherwise, when isBenefitsEntryShown is true, the growth-center and benefits sections show
     * and the plain growth row hides; when it is false the reverse holds, so only one of the two
     * forms is visible.
     */
    private void updateEntryVisibility() {
        // Returns early while any of the three views is still unbound.
        if (growthCenterEntry == null || benefitsEntry == null || growthItem == null) {
            return;
        }
        if (!AccelManager.getInstance().isGrowthCenterEnabled()) {
            growthCenterEntry.setVisibility(View.GONE);
            benefitsEntry.setVisibility(View.GONE);
            growthItem.setVisibility(View.GONE);
            return;
        }

        if (presenter.isBenefitsEntryShown()) {
            growthCenterEntry.setVisibility(View.VISIBLE);
            benefitsEntry.setVisibility(View.VISIBLE);
            growthItem.setVisibility(View.GONE);
        } else {
            growthCenterEntry.setVisibility(View.GONE);
            benefitsEntry.setVisibility(View.GONE);
            growthItem.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Starts the presenter's VIP, config and level refresh and logs the pull event; the spinner is
     * stopped later by finishRefresh, not here.
     */
    private void onRefresh(RefreshLayout layout) {
        presenter.refreshAll();
        UmengStatistic.sendEventWithFormattedValue(AppMain.getContext(), "pull_to_refresh", "page_name", "me");
    }

    /**
     * Opens the redemption page at the base web URL followed by
     * /zephyr_cdk/#/?channel=android_shouyou; does nothing when the host activity is destroyed.
     */
    private void openCdKeyWeb() {
        if (ViewUtil.isActivityDestroyed(getActivity())) {
            return;
        }
        String url = String.format("%s/zephyr_cdk/#/?%s", WebUrls.getBaseUrl(), "channel=android_shouyou");
        ActivityWeb.startWebPage(getActivity(), url, -1, true);
    }

    /**
     * The tools row shows its dot whenever the one-key guide feature is enabled.
     */
    private void updateToolsRedDot() {
        toolsItem.setReddotVisibility(ActivityOneKeyGuide.isFeatureEnabled());
    }

    private void updateCardsVisibility() {
        cardsItem.setVisibility(presenter.isCardsVisible() ? View.VISIBLE : View.GONE);
    }

    /**
     * The settings row's dot follows presenter.shouldShowToolsRedDot, which combines the upgrade
     * and notification conditions.
     */
    private void updateSettingsRedDot() {
        settingsItem.setReddotVisibility(presenter.shouldShowToolsRedDot());
    }

    /**
     * Does nothing before the view is bound. When customer service is disabled, the row is hidden
     * and its dot left untouched; otherwise the dot mirrors the presenter's serviceRedDot flag,
     * which a click on the row clears.
     */
    public void updateServiceRedDot() {
        if (serviceItem == null) {
            return;
        }
        if (!AccelManager.getInstance().isCustomerServiceEnabled()) {
            serviceItem.setVisibility(View.GONE);
            return;
        }
        serviceItem.setReddotVisibility(presenter.hasServiceRedDot());
    }

    /**
     * Recomputes the cards row and the tools, settings and service dots from current state; runs
     * each time the page becomes visible.
     */
    public void updateMenuState() {
        updateCardsVisibility();
        updateToolsRedDot();
        updateSettingsRedDot();
        updateServiceRedDot();
    }

    /**
     * Sends the popup-shown event to both analytics services. For example, an ad shown from the
     * user center while RegionUtils.isHuawei() is true sends showWhere "usercenter" and
     * prompt_show_channel "huawei".
     */
    private void reportAdPopupShow(Context context, boolean fromHome, String adName) {
        Map<String, String> map = new HashMap<>();
        map.put("prompt_show_way", "auto");
        map.put("prompt_show_channel", RegionUtils.isHuawei() ? "huawei" : "others");
        map.put("showWhere", fromHome ? "frontpage" : "usercenter");
        map.put("adName", adName);
        UmengStatistic.sendEventWithMap(context, UmengStatistic.StatisticEvent.EVENT_FRONTPAGE_PROMPT_SHOW.getEventName(), map);
        SensorsStatistic.trackEventWhenReady("app_popup_show", "popup_name", "homepage_popup");
    }

    /**
     * Shows an ad dialog unless the host activity is gone. fromHome marks the open-screen ad as
     * shown globally and picks the main-page position instead of the user-center one. The stored
     * day is what both presenter ad paths compare with today, so neither shows another ad on that
     * same day.
     */
    @Override
    public void showAd(int adTurnTimeVar, boolean fromHome, Drawable drawable, AdConfig adConfig) {
        FragmentActivity context = this.getActivity();
        if (UiUtils.isActivityGone(context)) {
            return;
        }
        if (fromHome) {
            OpenScreenAdDialog.isOpenScreenShown = true;
        }
        adDialog = OpenScreenAdDialog.createAndShow(
                context, drawable, adConfig.getTurnType(),
                adConfig.getTargetUrl(), adConfig.getAdName(),
                adConfig.getShareSwitch(),
                AdJumper.getJumpAction(adConfig),
                fromHome ? OpenScreenAdDialog.OpenScreenAdPosition.FRAGMENT_MAIN_OS_AD : OpenScreenAdDialog.OpenScreenAdPosition.FRAGMENT_USER_CENTER_OS_AD);
        // Recorded only after the dialog is created, so an early return for a gone activity leaves
        // the day unchanged and a later visit can still show the ad.
        AppSettings.getInstance().setLastAdShownDay(adTurnTimeVar);

        Context applicationContext = AppMain.getContext();
        reportAdPopupShow(applicationContext, fromHome, adConfig.getAdName());
        // Honor-specific ad configs also start a background Honor account binding.
        if (adConfig instanceof HonorOsAdConfig) {
            HonorAuth.bindHonorInBackground();
        }
    }

    /**
     * Ignored before the view is bound; the presenter's account listener passes level 1 when no
     * level data is present.
     */
    @Override
    public void updateGrowthLevel(int userLevel) {
        if (userInfoView == null) {
            return;
        }
        userInfoView.updateGrowthLevel(userLevel);
    }

    /**
     * Shows the cached local user only when a record exists and the account is logged in; a
     * missing record or a logged-out state both fall back to the logged-out display.
     */
    @Override
    public void refreshUserInfo() {
        if (userInfoView == null) {
            return;
        }
        LocalUserInfo localUserInfo = AccountManager.getInstance().getLocalUserInfo();
        if (localUserInfo != null && AccountManager.isLoggedIn()) {
            userInfoView.setUserInfo(localUserInfo);
        } else {
            userInfoView.showLoggedOutState();
        }
    }

    /**
     * Called by the presenter after each VIP request callback to stop the pull-to-refresh spinner.
     */
    @Override
    public void finishRefresh() {
        if (refreshLayout != null) {
            refreshLayout.finishRefresh();
        }
    }

    /**
     * Nulling the field makes repeated calls harmless.
     */
    public void dismissAdDialog() {
        if (adDialog != null) {
            adDialog.dismiss();
            adDialog = null;
        }
    }

    /**
     * Hands out the shared singleton rather than a new presenter per fragment.
     */
    @NonNull
    @Override
    public MinePresenter createPresenter() {
        return MinePresenter.getInstance();
    }

    @Override
    public MinePresenter.MineView getPresenterView() {
        return this;
    }

    /**
     * Client errors use a fixed message; server errors have the HTTP code formatted into theirs,
     * so a 500 response yields the server-error text with 500 filled in.
     */
    @Nullable
    protected String getVipUpdateErrorMessage(boolean clientError, int httpResponseCode) {
        if (clientError) {
            return UiUtils.getStringById(null, R.string.text_vip_info_update_client_error);
        } else {
            return String.format(UiUtils.getStringById(null, R.string.text_vip_info_update_server_error), httpResponseCode);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Forwards every result to the presenter, which acts only on request code 100, by
        // re-requesting VIP info.
        presenter.onLoginResult(requestCode, resultCode, data);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        rootView = inflater.inflate(R.layout.fragment_mine, container, false);
        initViews();
        // Set only after initViews has bound every field, so setUserVisibleHint never refreshes
        // half-built views.
        viewCreated = true;
        return rootView;
    }

    /**
     * Closes any open ad dialog and detaches the presenter's account listener and all visibility
     * observers; because the presenter is shared, this clears observers registered by any
     * instance.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        dismissAdDialog();
        presenter.unregisterListeners();
    }

    /**
     * The analytics page end is sent only if the page counted as visible, matching the start in
     * onResume; the presenter is told the page is hidden either way.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (getUserVisibleHint()) {
            MobclickAgent.onPageEnd("UserCenter");
        }
        presenter.onPageVisibilityChanged(false);
    }

    /**
     * When the pager marks this page visible, redraws user info, menu state, mode label and
     * background. The presenter then learns the current visibility, and a true value also reports
     * a page display.
     */
    @Override
    public void onResume() {
        super.onResume();
        boolean isVisible = getUserVisibleHint();
        SdkLog.logDebug("[%s][%s] - onResume, user visible hint:%s", "ZenithInit", TAG, isVisible);
        if (isVisible) {
            MobclickAgent.onPageStart("UserCenter");
            refreshUserInfo();
            updateMenuState();
            updateAccelModeDescription();
            setMineBackground();
        }
        presenter.onPageVisibilityChanged(isVisible);
    }

    /**
     * Status 1 (client error) shows the client message with code 0. Status 2 (server error) shows
     * the server message with the code, except for 401, which the presenter's callback already
     * answers with an unauthorized dialog. Status 0 and the reset value -1 show nothing.
     */
    @Override
    public void showUpdateError(int vipStatus, int errorCode) {
        if (vipStatus == 1) {
            ToastUtil.showToast(getVipUpdateErrorMessage(true, 0));
        } else if (vipStatus == 2) {
            if (errorCode == 401) {
                return;
            }
            ToastUtil.showToast(getVipUpdateErrorMessage(false, errorCode));
        }
    }

    public boolean isViewCreated() {
        return viewCreated;
    }

    /**
     * Pager visibility path. Becoming visible starts the analytics page and asks the presenter for
     * a page-visit ad before any view refresh; becoming hidden ends the page. The presenter hears
     * the new visibility in both cases.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            MobclickAgent.onPageStart("UserCenter");
            presenter.showVisibleAd();
            // The pager sets the hint of a page it has just added before its view exists; onResume
            // shows the page then.
            if (viewCreated) {
                refreshUserInfo();
                updateMenuState();
                updateAccelModeDescription();
                setMineBackground();
            }
        } else {
            MobclickAgent.onPageEnd("UserCenter");
        }
        presenter.onPageVisibilityChanged(isVisibleToUser);
    }

    /**
     * Refreshes VIP data through the VipPresenter singleton, then redraws user info from the
     * locally cached account.
     */
    public void refreshVipInfo() {
        VipPresenter.getInstance().refreshData();
        refreshUserInfo();
    }

    /**
     * 可见性状态变更通知
     */
    public interface VisibilityListener {
        /**
         * 当根据各种情况，判断本页是可见或不可见时，调用此方法
         *
         * @param visible 是否可见
         */
        void setUserVisibleHint(boolean visible);
    }

    /**
     * Routes every row click by view id after first bailing out when the host activity is gone;
     * each action also logs a button_click event.
     */
    private final class MineClickListener implements View.OnClickListener {
        /**
         * Application context captured when the listener is created along with the fragment, and
         * reused for analytics.
         */
        Context appContext = AppMain.getContext();

        @Override
        @SuppressLint("NonConstantResourceId")
        public void onClick(View view) {
            FragmentActivity activity = getActivity();
            if (UiUtils.isActivityGone(activity)) {
                return;
            }
            switch (view.getId()) {
                // The plain growth row and the growth-center section share one action and one
                // event.
                case R.id.mine_growth:
                case R.id.growth_center_entry:
                    handleFreeVipClick(FragmentMine.this, activity);
                    UmengStatistic.sendEventWithNetwork(appContext, "button_click", "page_me_click", "free_vip");
                    break;
                case R.id.mine_accel_mode:
                    UiUtils.launchActivity(activity, ActivityAccelMode.class);
                    UmengStatistic.sendEventWithNetwork(appContext, "button_click", "page_me_click", "acceleration_mode");
                    break;
                case R.id.mine_tools:
                    UiUtils.launchActivity(activity, ActivityTools.class);
                    UmengStatistic.sendEventWithNetwork(appContext, "button_click", "page_me_click", "toolbox");
                    break;
                case R.id.benefits_entry:
                    UmengStatistic.sendEventWithNetwork(appContext, "button_click", "page_me_click", "vip_benefits_center");
                    presenter.openWelfareCenter(activity, "me");
                    break;
                case R.id.mine_cards:
                    ActivityWebImmerse.open(activity, String.format("%s/app_information/#/growth/wallet", WebUrls.getBaseUrl()), true, 0);
                    UmengStatistic.sendEventWithNetwork(appContext, "button_click", "page_me_click", "my_cards");
                    break;
                case R.id.mine_cd_key_exchange:
                    openCdKeyExchange(FragmentMine.this);
                    UmengStatistic.sendEventWithNetwork(AppMain.getContext(), "button_click", "page_personal_click", "redemption_code");
                    break;
                case R.id.mine_service:
                    UiUtils.openCustomerService(activity, "me");
                    UmengStatistic.sendEventWithNetwork(appContext, "button_click", "page_me_click", "customer_service");
                    // Clears the shared service-dot flag; the row's dot is redrawn from it on the
                    // next updateMenuState.
                    presenterOf(FragmentMine.this).setServiceRedDot(false);
                    break;
                case R.id.mine_settings:
                    UiUtils.launchActivity(activity, ActivityMore.class);
                    UmengStatistic.sendEventWithNetwork(appContext, "button_click", "page_me_click", "settings");
                    break;
            }
        }
    }
}

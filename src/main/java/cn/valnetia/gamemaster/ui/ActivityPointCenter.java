/*
 * Shows the logged-in user's point total, lets them exchange it, and refreshes account data
 * through a pull-to-refresh layout. onResume closes the page when no one is logged in; otherwise
 * it fills the points text, styles the exchange button from the total, and schedules an
 * auto-refresh whose listener posts an auth task wrapped in RefreshCallback. That callback writes
 * resultState and errorCode on the activity and calls showRefreshResult, which toasts by state,
 * ends the refresh animation and resets the state. Account and user listeners, added in onCreate
 * and removed in onDestroy, redraw the points when the session or user changes. Exchange requests
 * report back through ExchangeRequestCallback, which refreshes the page after a 202 or 400 reply.
 */
package cn.valnetia.gamemaster.ui;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import cn.valnetia.gamemaster.AppMain;
import cn.valnetia.gamemaster.MainThreadHandler;
import cn.valnetia.gamemaster.R;
import cn.valnetia.gamemaster.data.AccountManager;
import cn.valnetia.gamemaster.data.LocalUserInfo;
import cn.valnetia.gamemaster.data.TimedListCache;
import cn.valnetia.gamemaster.data.UserSession;
import cn.valnetia.gamemaster.net.http.NetCallback;
import cn.valnetia.gamemaster.net.http.Response2;
import cn.valnetia.gamemaster.service.AccountApi;
import cn.valnetia.gamemaster.statistic.UmengStatistic;
import cn.valnetia.gamemaster.ui.exchange.ActivityExchangeHistory;
import cn.valnetia.gamemaster.ui.pullrefresh.SmartDalvolinRefreshLayout;
import cn.valnetia.gamemaster.ui.uiutils.UiUtils;
import cn.valnetia.gamemaster.ui.user.ActivityGrowthCenter;
import cn.valnetia.gamemaster.ui.user.AuthDialogHelper;
import cn.valnetia.gamemaster.ui.user.UserAuthManager;

import com.brisario.viewcommon.utils.ToastUtil;
import com.tencent.tauth.Tencent;

import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;

import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.util.HashMap;

public class ActivityPointCenter extends ActivityBase {

    /**
     * States of the last pull-to-refresh. UNKNOWN means no result is waiting, and
     * showRefreshResult returns at once in that state.
     */
    private static final int RESULT_STATE_UNKNOWN = -1;
    private static final int RESULT_STATE_SUCCEED = 0;
    private static final int RESULT_STATE_FAILED_WITH_NETWORK_ERROR = 1;
    private static final int RESULT_STATE_FAILED_WITH_HTTP_ERROR = 2;

    private TextView pointsText;
    private TextView exchangeButton;
    protected SmartDalvolinRefreshLayout refreshLayout;

    /**
     * Written by RefreshCallback just before it calls showRefreshResult, and set back to UNKNOWN
     * once each result has been reported.
     */
    private int resultState = RESULT_STATE_UNKNOWN;
    /**
     * Status code of the last failed refresh. A value of 401 suppresses the error toast, because
     * the callback shows the unauthorized dialog instead.
     */
    private int errorCode;

    /**
     * Starts the layout's refresh animation, which fires the OnRefreshListener that
     * requestUserInfo installs.
     */
    private void refreshAll() {
        refreshLayout.autoRefresh();
    }

    private final AccountManager.AccountListener accountListener = new AccountManager.AccountListener() {
        @Override
        public void onAccountError(int status) {
            refreshPointsIfLoggedIn();
            updateButtonStyle(status);
        }

        @Override
        public void onSessionChanged(UserSession account) {
            refreshPointsIfLoggedIn();
        }
    };

    /**
     * Kept in a field so that onDestroy removes the same observer instance that onCreate added.
     */
    private final UserAuthManager.AccountObserver userListener = this::onUserChanged;

    private void onUserChanged(UserAuthManager.AccountInfo account) {
        refreshPointsIfLoggedIn();
    }

    private void onExchangeHistoryClick(View v) {
        // The history page needs a login; without one, a login prompt with the history-specific
        // text is shown instead.
        if (AccountManager.isLoggedIn()) {
            UiUtils.startActivity(this, ActivityExchangeHistory.class);
        } else {
            UiUtils.showLoginPrompt(this, getString(R.string.exchange_history_login), null);
        }
    }

    private void onGrowthCenterClick(View view) {
        UiUtils.startActivityWithSource(this, ActivityGrowthCenter.class, "point_center");
        UmengStatistic.sendEventByName(AppMain.getContext(), "points_center_to_growth_center_click");
    }

    private void onExchangeClick(View v) {
        exchangePoints();
    }

    /**
     * Does nothing when there is no local user info. A total of exactly 0 only shows a toast. Any
     * other total, including a negative one, sends the request and passes that total to the
     * callback for reporting.
     */
    private void exchangePoints() {
        LocalUserInfo localUserInfo = AccountManager.getInstance().getLocalUserInfo();
        if (localUserInfo == null) return;
        int currentPoints = localUserInfo.getTotalPoints();
        if (currentPoints == 0) {
            ToastUtil.showStringResToast(R.string.point_center_exchange_fail_toast_without_points);
        } else {
            AccountApi.queryPrivilegePoints(new ExchangeRequestCallback(this, currentPoints));
        }

    }

    /**
     * A status of 0 picks shape_096149_void_25 and color_B2FFFFFF; any other value picks
     * shape_00d176_void_16 and color_FFFFFF. For example, a total of 0 points gets the first pair
     * and a total of 35 gets the second. An account-error status of 0 also gets the first pair.
     */
    private void updateButtonStyle(int status) {
        exchangeButton.setBackground(status == 0
                ? ContextCompat.getDrawable(this, R.drawable.shape_096149_void_25)
                : ContextCompat.getDrawable(this, R.drawable.shape_00d176_void_16));
        exchangeButton.setTextColor(status == 0
                ? ContextCompat.getColor(this, R.color.color_B2FFFFFF)
                : ContextCompat.getColor(this, R.color.color_FFFFFF));
    }

    /**
     * Shared by both listeners and by onResume. While logged out it leaves the text unchanged.
     */
    private void refreshPointsIfLoggedIn() {
        if (AccountManager.isLoggedIn()) {
            showPoints();
        }
    }

    private void showPoints() {
        LocalUserInfo localUserInfo = AccountManager.getInstance().getLocalUserInfo();
        if (localUserInfo != null) setPointsText(localUserInfo);
    }

    private void setPointsText(@NonNull LocalUserInfo localUserInfo) {
        if (pointsText != null) {
            // Writes the total as a plain decimal with no grouping, so 1200 shows as "1200".
            pointsText.setText(String.format("%d", localUserInfo.getTotalPoints()));
        }
    }

    // Static bridges to the click handlers.
    public static void handleExchangeHistoryClick(ActivityPointCenter center, View view) {
        center.onExchangeHistoryClick(view);
    }

    public static void handleGrowthCenterClick(ActivityPointCenter center, View view) {
        center.onGrowthCenterClick(view);
    }

    public static void handleExchangeClick(ActivityPointCenter center, View view) {
        center.onExchangeClick(view);
    }

    /**
     * Holds the activity only weakly, so a late reply after the page is gone is dropped. Both the
     * failure path and the success path end in showRefreshResult.
     */
    private static class RefreshCallback extends AuthDialogHelper.UnauthorizedDialogHandler {
        private final WeakReference<ActivityPointCenter> centerRef;

        public RefreshCallback(@NonNull ActivityPointCenter center, @NonNull Handler handler) {
            super(center, handler);
            centerRef = new WeakReference<>(center);
        }

        @Override
        protected void handleFailure(boolean isClientError, int statusCode) {
            ActivityPointCenter pointCenter = centerRef.get();
            if (pointCenter == null) return;

            if (isClientError) {
                pointCenter.resultState = RESULT_STATE_FAILED_WITH_NETWORK_ERROR;
            } else {
                pointCenter.resultState = RESULT_STATE_FAILED_WITH_HTTP_ERROR;
            }
            pointCenter.errorCode = statusCode;
            if (statusCode == 401) {
                showUnauthorizedDialog();
            }
            pointCenter.showRefreshResult();
        }

        @Override
        protected void showAfterWait() {
            // Marks success and reports it once the request has succeeded, which shows the toast
            // and finishes the refresh animation.
            super.showAfterWait();
            ActivityPointCenter pointCenter = centerRef.get();
            if (pointCenter != null) {
                pointCenter.resultState = RESULT_STATE_SUCCEED;
                pointCenter.showRefreshResult();
            }
        }
    }

    /**
     * Sets the listener again on every refreshPageData call, replacing the previous one. Each
     * refresh builds a new RefreshCallback and posts it through the main-thread handler.
     */
    private void requestUserInfo() {
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout evt) {
                MainThreadHandler handler = MainThreadHandler.getInstance();
                AuthDialogHelper.postAuthTask(new RefreshCallback(ActivityPointCenter.this, handler), handler);
            }
        });
    }

    /**
     * Once reset, a repeated showRefreshResult call is a no-op until a new result is written.
     */
    private void resetResultState() {
        resultState = RESULT_STATE_UNKNOWN;
        errorCode = 0;
    }

    /**
     * In the UNKNOWN state it returns before finishRefresh, so the animation is left running.
     * Every other state, including the default case, reaches finishRefresh and the reset.
     */
    protected void showRefreshResult() {

        switch (resultState) {
            case RESULT_STATE_UNKNOWN:
                // no op
                return;

            case RESULT_STATE_SUCCEED:
                ToastUtil.showStringResToast(R.string.toast_text_refresh_succeed);
                break;

            case RESULT_STATE_FAILED_WITH_NETWORK_ERROR:
                ToastUtil.showToast(buildResultMessage(true, 0));
                break;

            case RESULT_STATE_FAILED_WITH_HTTP_ERROR:
                if (errorCode != 401) {
                    ToastUtil.showToast(buildResultMessage(false, errorCode));
                }

                break;

            default:
                break;
        }

        refreshLayout.finishRefresh();
        resetResultState();
    }

    /**
     * A client error ignores statusCode and uses the fixed text. A server error fills the
     * resource's format string with the code, for example 503.
     */
    protected String buildResultMessage(boolean isClientError, int statusCode) {
        Resources res = getResources();
        String fmt;
        if (isClientError) {
            fmt = res.getString(R.string.text_vip_info_update_client_error);
        } else {
            fmt = String.format(res.getString(R.string.text_vip_info_update_server_error), statusCode);
        }

        return fmt;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Hands each activity result on to the Tencent SDK, with a null listener.
        Tencent.onActivityResultData(requestCode, resultCode, intent, null);
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_point_center);
        refreshLayout = findViewById(R.id.swipeRefresher);
        pointsText = findViewById(R.id.point_center_points);
        exchangeButton = findViewById(R.id.point_center_exchange);
        // Each click goes through the static bridge methods to the private handlers.
        exchangeButton.setOnClickListener(view -> handleExchangeClick(this, view));
        findViewById(R.id.point_center_growth_center).setOnClickListener(view -> handleGrowthCenterClick(this, view));
        findViewById(R.id.point_center_exchange_history).setOnClickListener(view -> handleExchangeHistoryClick(this, view));
        // Added here and removed in onDestroy; the two sides must stay paired.
        AccountManager.getInstance().addListener(accountListener);
        UserAuthManager.getInstance().addAccountObserver(userListener);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        AccountManager.getInstance().removeListener(accountListener);
        UserAuthManager.getInstance().removeAccountObserver(userListener);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A logged-out user never sees this page; it closes on every resume without a login.
        if (!AccountManager.isLoggedIn()) {
            finish();
        } else {
            refreshPointsIfLoggedIn();
            LocalUserInfo localUserInfo = AccountManager.getInstance().getLocalUserInfo();
            // Missing user info counts as 0, and a negative total is clamped to 0. For example, -5
            // becomes 0 and gets the first button style.
            int points = localUserInfo == null ? 0 : Math.max(localUserInfo.getTotalPoints(), 0);
            updateButtonStyle(points);
            refreshPageData();
        }
    }

    public void refreshPageData() {
        // The auto-refresh fires after 100 ms, while the listener is installed immediately, so the
        // listener is already in place when the refresh starts. Called from onResume and after
        // exchange replies.
        refreshLayout.postDelayed(this::refreshAll, 100L);
        requestUserInfo();
    }


    /**
     * An inner class so that onSuccess3 can call refreshPageData on the page. The weak reference
     * is used only for the statistics event.
     */
    private class ExchangeRequestCallback extends NetCallback {
        /**
         * The total at the time of the request, sent with the success event.
         */
        private final int points;
        private final WeakReference<Activity> activityRef;

        public ExchangeRequestCallback(@NonNull Activity activity, int points) {
            super(activity);
            this.points = points;
            activityRef = new WeakReference<>(activity);
        }

        /**
         * Skipped when the activity is gone or no longer valid. The points are sent as text, so
         * 1200 becomes "1200".
         */
        private void reportExchangeSuccess() {
            Activity activity = activityRef.get();
            if (UiUtils.isActivityInvalid(activity)) {
                return;
            }
            HashMap<String, String> params = new HashMap<>();
            params.put("points", String.valueOf(points));
            UmengStatistic.sendEventWithMap(activity,
                    "points_exchange_to_growth_succeed",
                    params);
        }

        @Override
        protected CharSequence getErrorMessage() {
            return UiUtils.getResText(null, R.string.point_center_exchange_fail_toast);
        }

        @Override
        protected void onSuccess3(@NonNull Response2 response) {
            switch (response.code) {
                case HttpURLConnection.HTTP_ACCEPTED:
                    ToastUtil.showStringResToast(R.string.point_center_exchange_success_toast);
                    AccountManager.getInstance().updatePoints(0);
                    reportExchangeSuccess();
                    refreshPageData();
                    break;
                case HttpURLConnection.HTTP_BAD_REQUEST:
                    ToastUtil.showStringResToast(R.string.point_center_exchange_fail_toast_without_points);
                    refreshPageData();
                    break;
                default:
                    ToastUtil.showStringResToast(R.string.point_center_exchange_fail_toast);
            }
        }
    }


    /**
     * On every session change it empties both the coupon cache and the exchange-record cache,
     * whatever the new session is.
     */
    public static final class CacheClearingListener extends AccountManager.AccountListener {
        @Override
        public void onSessionChanged(UserSession account) {
            TimedListCache couponCache = TimedListCache.getCouponCache();
            couponCache.clear();
            TimedListCache exchangeRecordCache = TimedListCache.getExchangeRecordCache();
            exchangeRecordCache.clear();
        }
    }

}

/*
 * Floating VIP badge for the home page in two variants, new user and expiring, each with its own
 * image URL, fallback drawable, text colour and analytics names. The host calls refresh with a
 * type and a countdown length; refresh stores them, clears the close flag when the logged-in user
 * has changed, then loads the background or hides the view. A show through setVisibility with a
 * positive countdown runs a CountDownTimer that updates the TimerView every second and hides the
 * view when it ends. Hiding cancels and drops the timer. Closing by button records the purchase
 * count via updateVipTime and reports the close.
 */
package cn.valnetia.gamemaster.ui.view.mainfloatview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.CountDownTimer;
import android.util.AttributeSet;

import androidx.annotation.IntDef;
import androidx.annotation.Nullable;

import accel.AccelManager;
import cn.valnetia.gamemaster.R;
import cn.valnetia.gamemaster.data.AccountManager;
import cn.valnetia.gamemaster.data.AppSettings;
import cn.valnetia.gamemaster.manager.PortalImageUrls;
import cn.valnetia.gamemaster.statistic.SensorsStatistic;
import cn.valnetia.gamemaster.statistic.UmengStatistic;
import cn.valnetia.gamemaster.tools.VipTimeCheckUtils;
import cn.valnetia.gamemaster.ui.ActivityMain;
import cn.valnetia.gamemaster.ui.store.ActivityVip;
import cn.valnetia.gamemaster.ui.uiutils.UiUtils;
import cn.valnetia.gamemaster.ui.user.UserAuthManager;
import cn.valnetia.gamemaster.ui.view.TimerView;

import com.dalvolin.common.DalvolinLog;
import com.dalvolin.common.utils.StringUtils2;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.HashMap;
import java.util.Map;

/**
 * 首页会员悬浮窗
 */
@SuppressLint("ViewConstructor")
public class HomePageVipFloatView extends AbstractMainFloatView {

    private static final String tag = "HomePageVipFloatView";
    public static final int TYPE_UNKNOWN = -1;
    public static final int TYPE_NEW_USER = 0;
    public static final int TYPE_EXPIRING = 1;

    private static final String locationKey = "location_key_home_page_vip";

    /**
     * Null until the first show with a positive countdown, and null again after any GONE.
     */
    private CountDownTimer countDownTimer;
    private TimerView countDownView;
    /**
     * Length in ms passed to refresh; 0 or less shows no countdown.
     */
    private long countDownTime;

    @Retention(RetentionPolicy.SOURCE)
    @IntDef(value = {TYPE_UNKNOWN, TYPE_NEW_USER, TYPE_EXPIRING})
    public @interface VipType {
    }

    /**
     * Selects the URL, drawable, text colour and event names; changed only by refresh.
     */
    private int vipType = TYPE_NEW_USER;

    /**
     * User id at the last refresh; a change resets closedByClick so one user's close does not hide
     * the badge for the next.
     */
    private String oldUserId = "";

    public HomePageVipFloatView(Context context) {
        this(context, null);
    }

    public HomePageVipFloatView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HomePageVipFloatView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Looked up after super, which has already inflated getLayoutId() into this view.
        countDownView = findViewById(R.id.countDown_time);
    }

    private void startCountDown() {
        // Example: countDownTime 90000 gives ticks at about 90, 89, ... seconds remaining and
        // onFinish after 90 s.
        if (countDownTime > 0) {
            countDownView.setTextColor(getResources().getColor(
                    vipType == TYPE_NEW_USER ? R.color.white : R.color.color_513716));
            // An existing timer restarts from the length it was built with, so a new countDownTime
            // from refresh applies only after a GONE has dropped the timer.
            if (countDownTimer != null) {
                countDownTimer.start();
                return;
            }

            countDownTimer = new CountDownTimer(countDownTime, 1000) {

                @Override
                public void onTick(long millisUntilFinished) {
                    countDownView.setElapsedTime(millisUntilFinished);
                }

                @Override
                public void onFinish() {
                    // Goes through the override, which also cancels and drops this timer.
                    HomePageVipFloatView.this.setVisibility(GONE);
                }
            };
            countDownTimer.start();
        }
    }

    private void reportPopupAction(String action) {
        Map<String, String> map = new HashMap<>();
        map.put("action", action);
        // TYPE_UNKNOWN reports nothing; the Sensors event carries the variant, while the action
        // string goes only into the Umeng map.
        switch (vipType) {
            case TYPE_NEW_USER: {
                SensorsStatistic.trackEventWhenReady("app_popup_show_intercept_scenario",
                        "popup_name", "probation_period_suspension_icon",
                        "is_first_recharge", "first_recharge");
                UmengStatistic.sendEventWithMap(UiUtils.getSafeContext(getContext()),
                        "probation_period_suspension_icon", map);
                break;
            }
            case TYPE_EXPIRING: {
                SensorsStatistic.trackEventWhenReady("app_popup_show_intercept_scenario",
                        "popup_name", "probation_period_will_expire_icon",
                        "is_first_recharge", "no_first_recharge");
                UmengStatistic.sendEventWithMap(UiUtils.getSafeContext(getContext()),
                        "probation_period_will_expire_icon", map);
                break;
            }
        }
    }

    private void updateVipTime() {
        String userId = AccountManager.getInstance().getUserId();
        int appPurchaseTimes = UserAuthManager.getAppPurchaseTimes();
        String lastVipTime = AppSettings.getInstance().getHomepageFloatVipPurchaseTimes();
        // The stored string is rebuilt from its old value, the user id and the app purchase count;
        // its format belongs to VipTimeCheckUtils.
        String updateVipTime = VipTimeCheckUtils.updatePurchaseTimes(lastVipTime, userId, appPurchaseTimes);
        AppSettings.getInstance().setHomepageFloatVipPurchaseTimes(updateVipTime);
    }

    @Override
    protected void onFloatClick() {
        if (state == stateDragging) {
            return;
        }
        reportPopupAction("click_icon");
        if (AccelManager.getInstance().isVipTabShown()) {
            ActivityMain.openTab(getContext(), ActivityMain.TAB_VIP, 0, null);
        } else {
            UiUtils.launchActivity(getContext(), ActivityVip.class);
        }
    }

    @Override
    protected int getDefaultBg() {
        switch (vipType) {
            case TYPE_NEW_USER:
                return R.drawable.home_page_float_new_user_bg;
            case TYPE_EXPIRING:
                return R.drawable.home_page_float_vip_expire_bg;
        }
        // TYPE_UNKNOWN has no fallback drawable.
        return 0;
    }

    @Override
    @Nullable
    protected String getImgUrl() {
        String bgUrl;
        switch (vipType) {
            case TYPE_NEW_USER: {
                bgUrl = PortalImageUrls.getInstance().getTryOutFloatUrl();
                break;
            }
            case TYPE_EXPIRING: {
                bgUrl = PortalImageUrls.getInstance().getRenewalVipWillExpireFloatUrl();
                break;
            }
            default: {
                bgUrl = null;
                break;
            }
        }
        // An unknown type or empty config yields null, so refreshBackground shows getDefaultBg()
        // directly.
        if (StringUtils2.isEmpty(bgUrl)) {
            return null;
        }
        return PortalImageUrls.buildPictureUrl(bgUrl);
    }

    @Override
    protected String getKey() {
        return locationKey;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.layout_vip_float_view;
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Cancelled but not nulled, so a later show restarts the same timer.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
    }

    @Override
    protected void onClosed() {
        updateVipTime();
        reportPopupAction("click_close");
    }

    @Override
    public void setVisibility(int visibility) {
        DalvolinLog.debug(logTag, String.format("[%s] - setVisibility old:%s, new:%s, closedByClick:%s", tag, getVisibility(), visibility, closedByClick));
        // Hiding always applies and discards the timer, so the next show builds one from the
        // current countDownTime.
        if (GONE == visibility) {
            if (countDownTimer != null) {
                countDownTimer.cancel();
                countDownTimer = null;
            }
        } else {
            if (closedByClick) {
                return;
            }
            // Runs on every show request, even when already visible, so a repeated VISIBLE
            // restarts the countdown from its full length.
            startCountDown();
            // Only a real change reports the popup event.
            if (getVisibility() == visibility) {
                return;
            }
            reportPopupAction("popup");
        }
        super.setVisibility(visibility);
    }

    public void refresh(@VipType int type, long countDownTime) {
        // Stored before refreshBackground so that getImgUrl and getDefaultBg see the new type.
        this.vipType = type;
        this.countDownTime = countDownTime;

        String curUserId = AccountManager.getInstance().getUserId();
        DalvolinLog.debug(logTag, String.format("[%s] - refresh type:%s, countDownTime:%s, oldUserId:%s, CurUserId:%s",
                tag, type, countDownTime, oldUserId, curUserId));

        if (!curUserId.equals(oldUserId)) {
            oldUserId = curUserId;
            // 处理切用户后，闭包标志记录的是上一个用户行为
            closedByClick = false;
        }
        // TYPE_UNKNOWN hides the badge.
        if (type == TYPE_NEW_USER || type == TYPE_EXPIRING) {
            refreshBackground();
        } else {
            setVisibility(GONE);
        }
    }
}

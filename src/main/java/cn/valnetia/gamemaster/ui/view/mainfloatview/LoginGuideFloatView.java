/*
 * Shows a floating login guide on the main page only while the acceleration channel is available
 * and the user is not logged in. `refreshBanner` recomputes `guideType` through `refreshType`. It
 * then hides the view, or reloads its background through the inherited `refreshBackground`.
 * `setVisibility` lets hiding through unconditionally. Showing is blocked once the inherited
 * `closedByClick` flag is set, and a show event is tracked only when visibility actually changes.
 * A tap records a click event and then calls `LoginNavigator.cancelLogin` with the current
 * activity.
 */
package cn.valnetia.gamemaster.ui.view.mainfloatview;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;

import accel.AccelManager;
import cn.valnetia.gamemaster.R;
import cn.valnetia.gamemaster.data.AccountManager;
import cn.valnetia.gamemaster.manager.PortalImageUrls;
import cn.valnetia.gamemaster.statistic.SensorsStatistic;
import cn.valnetia.gamemaster.tools.LoginNavigator;
import cn.valnetia.gamemaster.ui.ActivityBase;

import com.brisario.viewcommon.utils.ViewUtil;
import com.dalvolin.common.DalvolinLog;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class LoginGuideFloatView extends AbstractMainFloatView {

    /**
     * 悬浮球显示类型
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface LoginGuideAnnotation {

    }

    /**
     * Values held in `guideType`: only `TYPE_VALID` lets `refreshBanner` keep the view and refresh
     * its background.
     */
    public static final int TYPE_INVALID = -1;
    public static final int TYPE_VALID = 0;


    private static final String TAG = "LoginGuideFloatView";
    private static final String LOCATION_KEY = "location_key_login_guide";

    /**
     * Starts invalid and stays so until `refreshType` runs from `refreshBanner`.
     */
    private @LoginGuideFloatView.LoginGuideAnnotation
    int guideType = TYPE_INVALID;

    public LoginGuideFloatView(Context context) {
        this(context, null);
    }

    public LoginGuideFloatView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LoginGuideFloatView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }


    /**
     * 刷新状态
     */
    private void refreshType() {
        boolean isAccelChannelAvailable = AccelManager.getInstance().isAccelChannelAvailable();
        boolean isLogin = AccountManager.isLoggedIn();
        DalvolinLog.debug("Dalvolin", String.format("[%s] - refresh type, channel valid:%s, is login:%s", TAG, isAccelChannelAvailable, isLogin));
        // Both conditions are needed: channel available and not logged in gives `TYPE_VALID`,
        // while a logged-in user or an unavailable channel gives `TYPE_INVALID`.
        if (isAccelChannelAvailable && !isLogin) {
            guideType = TYPE_VALID;
        } else {
            guideType = TYPE_INVALID;
        }
    }

    @Override
    protected void onFloatClick() {
        // Taps are ignored entirely, with no event and no navigation, while the inherited `state`
        // equals 2.
        if (this.state != 2) {
            SensorsStatistic.trackEventWhenReady("app_banner_click", "banner_name", "levitated_sphere");
            final Activity activity = ActivityBase.getCurrentActivity();
            // The click event is already tracked before this check, so a destroyed activity still
            // counts a click but skips navigation.
            if (ViewUtil.isActivityDestroyed(activity)) {
                return;
            }

            LoginNavigator.cancelLogin(activity);
        }
    }

    @Override
    protected int getDefaultBg() {
        return R.drawable.home_page_login_guide_float_bg;
    }

    @Nullable
    @Override
    protected String getImgUrl() {
        return PortalImageUrls.getInstance().getHomepageLoginFloatViewBgUrl();
    }

    @Override
    protected String getKey() {
        return LOCATION_KEY;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.layout_login_guide_float_view;
    }

    @Override
    public void setVisibility(int visibility) {
        DalvolinLog.debug("Dalvolin", String.format("[%s] - setVisibility old:%s, new:%s, closedByClick:%s", TAG, getVisibility(), visibility, closedByClick));
        // `GONE` always goes straight to the superclass. Any other value is dropped after a user
        // close or when unchanged, so "app_banner_show_new" fires once per real transition to
        // showing.
        if (View.GONE != visibility) {
            if (closedByClick) {
                return;
            }
            if (getVisibility() == visibility) {
                return;
            }
            SensorsStatistic.trackEventWhenReady("app_banner_show_new", "banner_name", "levitated_sphere");
        }
        super.setVisibility(visibility);
    }

    public void refreshBanner() {
        refreshType();
        // An invalid type hides through the `GONE` path above. A valid type does not make the view
        // visible here; it only refreshes the background.
        if (guideType != TYPE_VALID) {
            setVisibility(GONE);
        } else {
            refreshBackground();
        }
    }

}

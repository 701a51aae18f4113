/*
 * Floating badge for the college discount page that shows only when a remote image URL exists and
 * loads. On any failure it hides instead of using a fallback drawable, and it ignores show
 * requests after the user closes it. The host calls loadBackground with the current activity. A
 * tap that was not a drag records a click event and, for a logged-in user, opens the discount web
 * page.
 */
package cn.valnetia.gamemaster.ui.view.mainfloatview;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;

import androidx.annotation.IntDef;
import androidx.annotation.Nullable;

import cn.valnetia.gamemaster.R;
import cn.valnetia.gamemaster.data.AccountManager;
import cn.valnetia.gamemaster.manager.PortalImageUrls;
import cn.valnetia.gamemaster.statistic.SensorsStatistic;
import cn.valnetia.gamemaster.tools.LoginNavigator;
import cn.valnetia.gamemaster.ui.ActivityBase;
import cn.valnetia.gamemaster.ui.ActivityWebImmerse;
import cn.valnetia.gamemaster.ui.uiutils.UiUtils;
import cn.valnetia.gamemaster.ui.view.WebUrls;

import com.bumptech.glide.request.RequestOptions;
import com.brisario.viewcommon.utils.ViewUtil;
import com.dalvolin.common.DalvolinLog;
import com.dalvolin.common.utils.StringUtils2;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * 大学生优惠悬浮窗
 */
public class CollegeDiscountFloatView extends AbstractMainFloatView {

    private static final String tag = "CollegeDiscountFloatView";

    @Retention(RetentionPolicy.SOURCE)
    @IntDef(value = {TYPE_NONE, TYPE_DEFAULT})
    public @interface VisibilityType {
    }

    public static final int TYPE_NONE = -1;

    public static final int TYPE_DEFAULT = 0;

    private static final String locationKey = "location_key_college_discount";

    public CollegeDiscountFloatView(Context context) {
        this(context, null);
    }

    public CollegeDiscountFloatView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CollegeDiscountFloatView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFloatClick() {
        // Releases that ended a drag are not clicks.
        if (state == stateDragging) {
            return;
        }
        SensorsStatistic.trackEventWhenReady("app_banner_click",
                "banner_name", "collage_preferential");

        Activity activity = ActivityBase.getCurrentActivity();
        // The current activity is used instead of this view's context; nothing happens if that
        // activity is destroyed.
        if (ViewUtil.isActivityDestroyed(activity)) {
            return;
        }
        // Not logged in: LoginNavigator.cancelLogin receives the activity and the web page is not
        // opened.
        if (!AccountManager.isLoggedIn()) {
            LoginNavigator.cancelLogin(activity);
            return;
        }
        ActivityWebImmerse.open(activity, WebUrls.getCollegeDiscountUrl(), true, 0);
    }

    @Override
    protected int getDefaultBg() {
        // 0 means no fallback drawable; showDefaultBg is overridden, so it is never drawn.
        return 0;
    }

    @Override
    @Nullable
    protected String getImgUrl() {
        return PortalImageUrls.getInstance().getCollegeDiscountFloatViewBgUrl();
    }

    @Override
    protected String getKey() {
        return locationKey;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.layout_login_guide_float_view;
    }

    @Override
    protected void showDefaultBg(int defaultBgId) {
        // Any failed load hides the badge rather than showing a fallback.
        setVisibility(GONE);
    }

    @Override
    public void setVisibility(int visibility) {
        DalvolinLog.debug(logTag, String.format("[%s] - setVisibility old:%s, new:%s, closedByClick:%s", tag, getVisibility(), visibility, closedByClick));
        // GONE always applies; show requests are dropped after a close-button close, and a repeat
        // of the current visibility is dropped, so the show event is tracked only on a real
        // change.
        if (GONE != visibility) {
            if (closedByClick) {
                return;
            }
            if (getVisibility() == visibility) {
                return;
            }
            SensorsStatistic.trackEventWhenReady("app_banner_show_new",
                    "banner_name", "collage_preferential");
        }
        super.setVisibility(visibility);
    }

    public void loadBackground(@Nullable Activity activity) {
        int defaultBg = getDefaultBg();

        String imgUrl = getImgUrl();
        DalvolinLog.debug(logTag, String.format("[%s] - refreshBackground imgUrl=:%s", tag, imgUrl));
        // No URL: hidden, with no fallback.
        if (TextUtils.isEmpty(imgUrl)) {
            setVisibility(GONE);
            return;
        }
        // Glide is bound to this activity, so a gone activity hides the badge instead of starting
        // a load.
        if (UiUtils.isActivityGone(activity)) {
            setVisibility(GONE);
            return;
        }
        // Plain options: failures reach onLoadFailed and thus the overridden showDefaultBg.
        RequestOptions options = new RequestOptions();
        if (StringUtils2.isGifName(imgUrl)) {
            loadGif(activity, options, imgUrl, defaultBg);
        } else {
            loadBitmap(activity, options, imgUrl, defaultBg);
        }
    }
}

/*
 * Floating coupon badge that opens the VIP tab or the VIP activity when tapped. It falls back to a
 * bundled drawable when no remote image is configured or the load fails. The host drives it with
 * refreshViewState, which either loads the background or hides the badge.
 */
package cn.valnetia.gamemaster.ui.view.mainfloatview;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.Nullable;

import accel.AccelManager;
import cn.valnetia.gamemaster.R;
import cn.valnetia.gamemaster.data.AccountManager;
import cn.valnetia.gamemaster.data.UserPortraitInfo;
import cn.valnetia.gamemaster.manager.PortalImageUrls;
import cn.valnetia.gamemaster.statistic.SensorsStatistic;
import cn.valnetia.gamemaster.ui.ActivityMain;
import cn.valnetia.gamemaster.ui.store.ActivityVip;
import cn.valnetia.gamemaster.ui.uiutils.UiUtils;

import com.dalvolin.common.DalvolinLog;
import com.dalvolin.common.utils.StringUtils2;

public class DiscountCouponFloatView extends AbstractMainFloatView {

    private static final String tag = "DiscountCouponFloatView";

    private static final String locationKey = "location_key_discount_coupon";

    public DiscountCouponFloatView(Context context) {
        this(context, null);
    }

    public DiscountCouponFloatView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DiscountCouponFloatView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFloatClick() {
        // Releases that ended a drag are ignored.
        if (state == stateDragging) {
            return;
        }
        // Opens the VIP tab inside ActivityMain when that tab is shown, otherwise starts
        // ActivityVip directly.
        if (AccelManager.getInstance().isVipTabShown()) {
            ActivityMain.openTab(getContext(), ActivityMain.TAB_VIP, 0, null);
        } else {
            UiUtils.launchActivity(getContext(), ActivityVip.class);
        }
        UserPortraitInfo userPortraitInfo = AccountManager.getInstance().getUserPortraitInfo();
        // Reports an empty portrait_id when no portrait info exists.
        SensorsStatistic.trackEventWhenReady("app_coupon_entry_click",
                "portrait_id",
                userPortraitInfo == null ? "" : userPortraitInfo.getPortraitName());
    }

    @Override
    protected int getDefaultBg() {
        return R.drawable.discount_coupon_float_bg;
    }

    @Override
    @Nullable
    protected String getImgUrl() {
        String bgUrl = PortalImageUrls.getInstance().getDiscountCouponFloatViewBgUrl();
        // Empty config returns null, so refreshBackground uses the bundled drawable instead of
        // building a URL.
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
        return R.layout.layout_discount_coupon_float_view;
    }

    public void refreshViewState(boolean show) {
        DalvolinLog.debug(logTag, String.format("%s refreshViewState show = %s, closedByClick = %s", tag, show, closedByClick));
        // Once closed by its button, the badge stays hidden even when the host asks to show it.
        if (show && !closedByClick) {
            refreshBackground();
        } else {
            setVisibility(GONE);
        }
    }
}

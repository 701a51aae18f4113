/*
 * Shows a full-width image ad on the transparent dialog base, sized from the screen's shorter
 * side. createAndShow computes the size in pixels and converts it to dp for the base class.
 * setupAd then binds the image, the close button and the ad click, with the image height tied to
 * the same width. Closing and clicking are both reported through UmengStatistic and
 * SensorsStatistic. For the home-page position, every dismissal also advances the home-page dialog
 * queue.
 */
package cn.valnetia.gamemaster.dialog.transparentdialog;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import cn.valnetia.gamemaster.R;
import cn.valnetia.gamemaster.ad.AdJumper;
import cn.valnetia.gamemaster.data.HomePageDialogQueue;
import cn.valnetia.gamemaster.statistic.SensorsStatistic;
import cn.valnetia.gamemaster.statistic.UmengStatistic;
import cn.valnetia.gamemaster.ui.gamedetails.ActivityGameDetails;

import com.brisario.viewcommon.utils.DisplayUtil;
import com.dalvolin.common.utils.RegionUtils;

import java.util.HashMap;
import java.util.Map;

public class OpenScreenAdDialog  extends TransDialogBase {

    /**
     * Chosen by the caller; only FRAGMENT_MAIN_OS_AD changes what dismiss does.
     */
    private final OpenScreenAdPosition position;

    public enum OpenScreenAdPosition {
        /**
         * 主页开屏
         */
        FRAGMENT_MAIN_OS_AD,
        /**
         * 个人中心主页开屏广告
         */
        FRAGMENT_USER_CENTER_OS_AD
    }
    private OpenScreenAdDialog(@NonNull Activity activity, @LayoutRes int layoutResID, int widthDp, int heightDp, OpenScreenAdPosition position) {
        super(activity, layoutResID, widthDp, heightDp);
        this.position = position;
    }

    /**
     * Width is 90% of the shorter screen side, and height is 1.4 times that width plus 60 dp.
     * Example: a 1080 by 2340 px screen gives a width of 972, and at 3 px per dp a height of
     * 1360.8 + 180 = 1540.8 px.
     */
    private static float[] computeDialogSize(Activity activity) {
        DisplayMetrics dm = activity.getResources().getDisplayMetrics();
        float minWidth = Math.min(dm.widthPixels, dm.heightPixels);
        float width = minWidth * 0.9f;
        float height = 1.4f * width + DisplayUtil.dpToPx(activity, 60f);
        return new float[] {width, height};
    }

    /**
     * width is the pixel width from computeDialogSize, so the image keeps the 1.4 ratio and the
     * extra 60 dp of dialog height is left to the rest of the layout.
     */
    private void setupAd(Activity activity, Drawable drawable, int adType, String adLink, @Nullable String adUrl, boolean jumpToBrowser, @AdJumper.AdPosition int position, float width) {
        findViewById(R.id.view_close_button).setOnClickListener(v -> onCloseClicked(activity, v));
        if (drawable != null) {
            ImageView imageView = findViewById(R.id.img_view_ad);
            imageView.setImageDrawable(drawable);
        }
        View adImageView = findViewById(R.id.img_view_ad);
        ViewGroup.LayoutParams lp = adImageView.getLayoutParams();
        // The image's parent must be a LinearLayout, otherwise this cast throws.
        LinearLayout.LayoutParams ps = (LinearLayout.LayoutParams) lp;
        // Example: a width of 972 gives Math.round(1360.8) = 1361 px.
        int imageHeightPx = Math.round(1.4f * width);
        ps.height = imageHeightPx;
        adImageView.setLayoutParams(lp);
        findViewById(R.id.img_view_ad).setOnClickListener((View v) -> onAdClicked(activity, adType, adLink, adUrl, jumpToBrowser, position, v));
    }

    private void onCloseClicked(Activity activity, View ignore) {
        reportClick(activity, false);
        dismiss();
    }

    private void onAdClicked(Activity activity, int adType, String adLink, String adUrl, boolean jumpToBrowser, int position, View view) {
        reportClick(activity, true);
        // Ad type 14 also opens the game details page, tagged "popup_ads", before the normal jump.
        if (adType == 14) {
            ActivityGameDetails.openGameDetailsPage("popup_ads");
        }
        AdJumper.jump(activity, adType, adLink, adUrl, jumpToBrowser, position);
        // Dismissal comes last and goes through the overridden dismiss, so a home-page ad click
        // also advances the queue.
        dismiss();
    }

    /**
     * isClick true records "click" and "yes"; false records "close" in both statistics systems.
     */
    private void reportClick(Context context, boolean isClick) {
        Map<String, String> map = new HashMap<>();
// 区分渠道
        map.put("prompt_show_channel", (RegionUtils.isHuaweiChannel() ? "huawei" : "others"));
        map.put("btnClick", (isClick ? "click" : "close"));
        UmengStatistic.sendEvent(context, UmengStatistic.StatisticEvent.EVENT_FRONTPAGE_PROMPT_H5_CLICK, map);
        SensorsStatistic.trackEventWithParams("app_popup_click", "popup_name", "homepage_popup","click_action", (isClick ? "yes" : "close"));
    }

    @NonNull
    public static OpenScreenAdDialog createAndShow(Activity activity, Drawable image, int adType, String adLink, @Nullable String adUrl, boolean jumpToBrowser, @AdJumper.AdPosition int position, OpenScreenAdPosition source) {
        float[] ss = computeDialogSize(activity);
        // The pixel sizes go through pxToDp because the base constructor takes dp and converts
        // back, so the final window can differ slightly from the computed pixels.
        OpenScreenAdDialog result = new OpenScreenAdDialog(activity, R.layout.dialog_open_screen, DisplayUtil.pxToDp(activity, ss[0]), DisplayUtil.pxToDp(activity, ss[1]), source);
        result.setupAd(activity, image, adType, adLink, adUrl, jumpToBrowser, position, ss[0]);
        result.setCanceledOnTouchOutside(false);
        result.show();
        return result;
    }

    public static boolean isOpenScreenShown = false;

    @Override
    public void dismiss() {
        super.dismiss();
        // Runs after the base dismissal on every path, close or ad click, so the home-page queue
        // moves on whenever a home-page ad goes away.
        if (OpenScreenAdPosition.FRAGMENT_MAIN_OS_AD == position) {
            HomePageDialogQueue.getInstance().skipCurrentTask();
        }
    }
}

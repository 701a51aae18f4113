/*
 * Shows the ad banner carousel at the top of the game list. initView runs from the base
 * constructor: it snapshots the banners from AdManager2, configures the XBanner and schedules a
 * one-off show report. bind compares the manager's current list with that snapshot and, only when
 * they differ, updates the snapshot and repeats the setup shortly after on the main thread. Clicks
 * open the banner's target through AdJumper and send statistics; shows and clicks are both
 * reported with 1-based positions.
 */
package cn.valnetia.gamemaster.ui.adapter.accelgamelist;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import cn.valnetia.gamemaster.AppMain;
import cn.valnetia.gamemaster.R;
import cn.valnetia.gamemaster.ad.AdBannerInfo;
import cn.valnetia.gamemaster.ad.AdImageLoader;
import cn.valnetia.gamemaster.ad.AdJumper;
import cn.valnetia.gamemaster.ad.AdManager2;
import cn.valnetia.gamemaster.data.GameIconInfo;
import cn.valnetia.gamemaster.statistic.SensorsStatistic;
import cn.valnetia.gamemaster.statistic.UmengStatistic;
import cn.valnetia.gamemaster.ui.gamedetails.ActivityGameDetails;
import cn.valnetia.gamemaster.MainThreadHandler;

import com.brisario.viewcommon.banner.XBanner;
import com.brisario.viewcommon.utils.DisplayUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class AccelGameListBannerHolder extends AccelGameListBaseHolder {
    private static final float ASPECT_RATIO = 2.75f; //宽高比例

    /**
     * These fields have no initializers: initView assigns them during the base constructor, and an
     * initializer would run afterwards and overwrite them.
     */
    private XBanner banner;
    private List<AdBannerInfo> bannerItems;

    public AccelGameListBannerHolder(@NonNull Activity activity, @NonNull View itemView) {
        super(activity, itemView);
    }

    private void setupBanner(XBanner banner, List<AdBannerInfo> bannerItems) {
        banner.loadImage(AccelGameListBannerHolder::loadBannerImage);
        // Visibility follows the unfiltered list, while the carousel receives only the banners
        // that pass filterValidBanners.
        if (!bannerItems.isEmpty()) {
            banner.setVisibility(View.VISIBLE);
            //Drop banners that don't pass the validity checks.
            banner.setBannerData(filterValidBanners(bannerItems));
        } else {
            banner.setVisibility(View.GONE);
        }
        banner.setOnItemClickListener(this::onBannerClick);
        // The cast assumes the banner sits inside a LinearLayout.
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams)banner.getLayoutParams();

        // Height = (screen width − 24dp) / 2.75, rounded. On a 1080px screen at 3x density that is
        // (1080 − 72) / 2.75 ≈ 366.55, so 367px.
        layoutParams.height = (Math.round((DisplayUtil.getScreenWidth(AppMain.getContext(), false) - DisplayUtil.dpToPx(AppMain.getContext(), 24f)) / ASPECT_RATIO));
        banner.setLayoutParams(layoutParams);
    }

    /**
     * 刷新banner
     *
     * @param bannerItems 需要显示的banner列表
     */
    private void refreshBanner(List bannerItems) {
        setupBanner(banner, bannerItems);
    }

    private static void loadBannerImage(XBanner xBanner, Object item, View view, int position) {
        ImageView itemView = (ImageView) view;
        Drawable downloadedDrawable = AdImageLoader.getDrawable((AdBannerInfo) item, false);
        // A null drawable shows the placeholder background instead of an image.
        if (downloadedDrawable == null) {
            itemView.setBackgroundResource(R.drawable.banner_place_holder);
        } else {
            itemView.setImageDrawable(downloadedDrawable);
        }
    }

    private void reportCurrentBanners() {
        reportBannerShow(filterValidBanners(bannerItems));
    }

    private void onBannerClick(XBanner banner, Object item, View view, int position) {
        AdBannerInfo adBanner = (AdBannerInfo) item;
        // Turn type 14 also opens the game details page, and the AdJumper jump below still follows
        // for every banner.
        if (adBanner.getTurnType() == 14) {
            ActivityGameDetails.openGameDetailsPage("homepage_banner");
        }
        AdJumper.jump(activity, adBanner.getTurnType(),
                adBanner.getTargetUrl(), "", adBanner.getShareSwitch(), AdJumper.getJumpExtra(adBanner));

        HashMap<String, String> map = new HashMap<>(4);
        map.put("ad_name", adBanner.getAdName());
        // Positions are reported 1-based.
        map.put("banner_position", String.valueOf(position + 1));
        UmengStatistic.sendEventWithMap(AppMain.getContext(), "event_homepage_suspension_click", map);

        SensorsStatistic.trackEventWithParams("app_banner_click", "banner_name", "homepage_banner",
                "banner_order", (position + 1), "banner_desc", adBanner.getAdName());
    }

    @Override
    public String getHolderName() {
        return "BannerHolder";
    }

    @Override
    protected void initView(@NonNull View itemView) {
        banner = itemView.findViewById(R.id.banner_main);
        bannerItems = new ArrayList<>(AdManager2.getInstance().getBanners());
        setupBanner(banner, bannerItems);
        // Reports the banners that pass filterValidBanners after one second, reading bannerItems
        // as it stands at that moment.
        MainThreadHandler.getInstance().postDelayed(this::reportCurrentBanners, 1000);
    }

    @Override
    public void bind(@Nullable GameIconInfo game, int gamePosition) {
        List<AdBannerInfo> latestBannerItems = AdManager2.getInstance().getBanners();
        // List.equals compares element by element, so an unchanged list skips the rebuild. The
        // game and position arguments are not used.
        if (latestBannerItems.equals(bannerItems)) {
            return;
        }
        bannerItems.clear();
        bannerItems.addAll(latestBannerItems);
        // The refresh is posted 10ms later and receives the manager's list object, not the
        // bannerItems copy.
        MainThreadHandler.getInstance().postDelayed(() -> refreshBanner(latestBannerItems), 10);
    }

    private static List<AdBannerInfo> filterValidBanners(List<AdBannerInfo> list) {
        // Works on a copy, so the caller's list is not modified.
        List<AdBannerInfo> result = new ArrayList<>(list);
        Iterator<AdBannerInfo> iterator = result.iterator();
        while (iterator.hasNext()) {
            AdBannerInfo banner = iterator.next();
            // A banner is dropped when AdJumper does not support it or reports it unavailable.
            if (!AdJumper.isSupported(banner)) {
                iterator.remove();
                continue;
            }
            if (!AdJumper.isAvailable(banner)) {
                iterator.remove();
            }
        }
        return result;
    }

    private void reportBannerShow(@Nullable List<AdBannerInfo> banners) {
        if (banners == null) {
            return;
        }
        for (int i = 0; i < banners.size(); i++) {
            AdBannerInfo adBanner = banners.get(i);
            SensorsStatistic.trackEventWithParams("app_banner_show", "banner_name", "homepage_banner",
                    "banner_order", (i + 1), "banner_desc", adBanner.getAdName());
        }
    }
}

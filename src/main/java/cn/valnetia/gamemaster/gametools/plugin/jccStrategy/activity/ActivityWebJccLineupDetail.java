/*
 * Immersive web page for one lineup's detail. open sets the shared lightText flag, starts this
 * class for a result and records a detail-page show event; initWeb swaps in a lineup-specific
 * error layout.
 */
package cn.valnetia.gamemaster.gametools.plugin.jccStrategy.activity;

import android.app.Activity;

import androidx.annotation.NonNull;

import cn.valnetia.gamemaster.R;
import cn.valnetia.gamemaster.statistic.SensorsStatistic;
import cn.valnetia.gamemaster.ui.ActivityWeb;
import cn.valnetia.gamemaster.ui.ActivityWebImmerse;

/**
 * 阵容详情
 */
public class ActivityWebJccLineupDetail extends ActivityWebImmerse {

    public static void open(@NonNull Activity activity, @NonNull String url, boolean lightText, int requestCode){
        // lightText is a static on ActivityWebImmerse, so it must be set before the start call and
        // stays in effect for later pages until it is set again.
        ActivityWebImmerse.lightText = lightText;
        ActivityWeb.startWebPageForResult(activity,url,ActivityWebJccLineupDetail.class,null,requestCode,false,false);
        SensorsStatistic.trackEventWhenReady("app_lineup_page_show", "page_name", "detail");

    }

    @Override
    public void initWeb() {
        super.initWeb();
        // Set after super.initWeb so that webView is already set up.
        webView.setErrorLayoutId(R.layout.layout_jcc_activity_web_view_exception);
    }
}

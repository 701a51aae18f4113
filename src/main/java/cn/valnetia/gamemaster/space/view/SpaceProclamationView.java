/*
 * Provides a banner view that shows the first ad from SpaceDialogHelper. Each call to
 * showProclamation hides the view when there is no ad, or else records a show event, shows the ad
 * name, and sets a click handler for that ad. A click records a click event and hands the ad's
 * jump data to AdJumper, using the activity given through setActivity.
 */
package cn.valnetia.gamemaster.space.view;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import cn.valnetia.gamemaster.R;
import cn.valnetia.gamemaster.ad.AdJumper;
import cn.valnetia.gamemaster.space.SpaceDialogHelper;
import cn.valnetia.gamemaster.space.bean.SpaceAdConfig;
import cn.valnetia.gamemaster.statistic.SensorsStatistic;

import com.brisario.viewcommon.utils.ViewUtil;

public class SpaceProclamationView extends ConstraintLayout {

    private View contentView;
    private TextView contentText;
    private ImageView headerImage;
    @Nullable
    private Activity activity;

    public SpaceProclamationView(@NonNull Context context) {
        this(context, null);
    }

    public SpaceProclamationView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SpaceProclamationView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void onBannerClick(SpaceAdConfig displayAd, View view) {
        // Returns before tracking or jumping when ViewUtil reports the stored activity as
        // destroyed, so a late click does nothing.
        if (ViewUtil.isActivityDestroyed(activity)) {
            return;
        }
        SensorsStatistic.trackEventWithProperty("app_banner_click", "banner_name", "space_proclamation");
        // Passes the ad's turn type, target URL, an empty string, share switch and params built
        // from the same ad.
        AdJumper.jump(this.activity, displayAd.getTurnType(), displayAd.getTargetUrl(), "", displayAd.getShareSwitch(), AdJumper.buildParams(displayAd));
    }

    private void initView(@NonNull Context context) {
        contentView = LayoutInflater.from(context).inflate(R.layout.layout_space_proclamation, this, true);
        headerImage = contentView.findViewById(R.id.space_proclamation_header);
        contentText = contentView.findViewById(R.id.space_proclamation_content);
    }

    public void showProclamation() {
        SpaceAdConfig displayAd = SpaceDialogHelper.getFirstAdConfig();
        // The ad is logged before the null check; with no ad, %s formats null as the text "null".
        SpaceDialogHelper.logDebug(String.format("show proclamation view ad:%s", displayAd));
        if (null == displayAd) {
            this.setVisibility(View.GONE);
        } else {
            SensorsStatistic.trackEventWithProperty("app_banner_show", "banner_name", "space_proclamation");
            this.setVisibility(View.VISIBLE);
            contentText.setText(displayAd.getAdName());
            // Each call replaces the click listener, which captures the ad from that call, so
            // clicks always use the latest ad. Each call also records another show event.
            contentView.setOnClickListener(view -> onBannerClick(displayAd, view));
        }
    }

    public void setActivity(@Nullable Activity activity) {
        this.activity = activity;
    }
}

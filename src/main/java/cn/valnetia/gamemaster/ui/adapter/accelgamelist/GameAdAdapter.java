/*
 * Lists small text ads under a game's name, one text view per GameAdInfo. Tapping an ad reports it
 * to Umeng and Sensors statistics. Then, if the current activity is still present, it sets the
 * translate source info and hands the ad's turn type, target URL and share switch to AdJumper.
 * SpaceItemDecoration adds a fixed left gap to every item except the first.
 */
package cn.valnetia.gamemaster.ui.adapter.accelgamelist;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import cn.valnetia.gamemaster.R;
import cn.valnetia.gamemaster.ad.AdJumper;
import cn.valnetia.gamemaster.ad.GameAdInfo;
import cn.valnetia.gamemaster.data.GameIconInfo;
import cn.valnetia.gamemaster.gametools.fragment.FragmentTranslate;
import cn.valnetia.gamemaster.statistic.SensorsStatistic;
import cn.valnetia.gamemaster.statistic.UmengStatistic;
import cn.valnetia.gamemaster.ui.ActivityBase;
import cn.valnetia.gamemaster.ui.uiutils.UiUtils;
import cn.valnetia.gamemaster.ui.user.UserAuthManager;

import java.util.HashMap;
import java.util.List;

/**
 * 适用于游戏名下方的小广告adapter
 */
public class GameAdAdapter extends RecyclerView.Adapter<GameAdAdapter.GameAdHolder> {

    /**
     * Used only for statistics calls; navigation uses ActivityBase.getCurrentActivity() instead.
     */
    Context context;
    /**
     * Held by reference, so getItemCount and binding read the caller's list directly.
     */
    List<GameAdInfo> ads;
    /**
     * The game the ads belong to; its name goes into the click reports and the translate source
     * info, so it must not be null when an ad is clicked.
     */
    GameIconInfo game;

    public GameAdAdapter(Context context, List<GameAdInfo> ads, GameIconInfo gameIconInfo) {
        this.context = context;
        this.ads = ads;
        this.game = gameIconInfo;
    }

    @Override
    public void onBindViewHolder(@NonNull GameAdHolder holder, int position) {
        GameAdInfo adInfo2 = ads.get(position);
        holder.adText.setText(adInfo2.getAdName());
        // The lambda captures this position's ad, and the listener is replaced on each bind.
        holder.adText.setOnClickListener(v -> {
            onAdClick(adInfo2, v);
        });
    }

    private void onAdClick(GameAdInfo adInfo2, View v) {
        // Statistics are sent before the activity check, so a click is reported even when no
        // activity is available to open the ad.
        UmengStatistic.sendEventWithNetwork(
                context, "button_click", "page_homepage_click", "game_ad");
        reportAdClick(context, adInfo2, this.game);
        final Activity activity1 = ActivityBase.getCurrentActivity();
        if (UiUtils.isActivityGone(activity1)) {
            return;
        }
        FragmentTranslate.setSourceInfo("text_link", game.getGameName());
        AdJumper.jump(activity1, adInfo2.getTurnType(),
                adInfo2.getTargetUrl(), "", adInfo2.getShareSwitch(),
                AdJumper.getExtraParams(adInfo2));
    }

    /**
     * A null ad sends nothing. Both reports carry the ad name and game name; the Umeng one also
     * adds the short id to the shared acceleration params.
     */
    private void reportAdClick(Context context,GameAdInfo adInfo2, @NonNull GameIconInfo game) {
        if (adInfo2 == null) {
            return;
        }
        HashMap<String, String> params = UmengStatistic.getAccelerationParams();
        params.put("ad_name", adInfo2.getAdName());
        params.put("short_id", UserAuthManager.getShortId());
        params.put("game_name", game.getGameName());
        UmengStatistic.sendEventWithMap(context, "homepage_ads_click", params);
        SensorsStatistic.trackEventWhenReady("app_banner_click", "banner_name",
                "home_game_banner", "game_name", game.getGameName(), "banner_desc", adInfo2.getAdName());
    }

    @NonNull
    @Override
    public GameAdHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_game_ad, parent, false);
        return new GameAdHolder(itemView);
    }

    @Override
    public int getItemCount() {
        return ads.size();
    }

    public static class SpaceItemDecoration extends RecyclerView.ItemDecoration {

        int spacing;

        public SpaceItemDecoration(int spacing) {
            this.spacing = spacing;
        }

        @Override
        public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
            super.getItemOffsets(outRect, view, parent, state);
            // Only the left edge is set, so spacing falls between items: with spacing 8, the first
            // item gets 0 and each later item gets 8.
            outRect.left = parent.getChildAdapterPosition(view) == 0 ? 0 : spacing;
        }

    }

    protected static class GameAdHolder extends RecyclerView.ViewHolder {

        private final TextView adText;

        public GameAdHolder(@NonNull View itemView) {
            super(itemView);
            adText = itemView.findViewById(R.id.tv_game_ad_item);
        }

    }

}

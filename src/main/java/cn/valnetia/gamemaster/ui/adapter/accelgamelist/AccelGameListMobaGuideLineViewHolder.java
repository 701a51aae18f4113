/*
 * Shows the video-watch row for a game plus a moba guide entry view. Each bind first runs the
 * video-watch binding, then feeds the entry view the game looked up again by its unique id, tagged
 * with "accel_tab".
 */
package cn.valnetia.gamemaster.ui.adapter.accelgamelist;

import android.app.Activity;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import cn.valnetia.gamemaster.R;
import cn.valnetia.gamemaster.data.GameIconInfo;
import cn.valnetia.gamemaster.data.DisplayGameListManager;
import cn.valnetia.gamemaster.gametools.plugin.mobaGuideLine.MobaGuideEntryView;

/**
 * 加速主页，moba指引ViewHolder
 */
public class AccelGameListMobaGuideLineViewHolder extends AccelGameListVideoWatchViewHolder {

    /**
     * moba指引入口
     */
    private MobaGuideEntryView guideEntryView;

    public AccelGameListMobaGuideLineViewHolder(@NonNull Activity activity, @NonNull View itemView, @Nullable AccelGameListAdapter.GameActionListener gameActionListener, @NonNull HolderCallback holderCallback) {
        super(activity, itemView, gameActionListener, holderCallback);
        initView(itemView);
    }

    @NonNull
    @Override
    public String getHolderName() {
        return "MobaLineHolder";
    }

    @Override
    public void bind(@Nullable GameIconInfo gameInfo, int position) {
        super.bind(gameInfo, position);
        if (gameInfo != null) {
            // This step is skipped for a null gameInfo, so the entry view keeps whatever a
            // previous bind gave it.
            guideEntryView.bindData(DisplayGameListManager.getInstance().findGameByUniqueId(gameInfo.getGameUid()), "accel_tab");
        }
    }

    /**
     * AccelGameListVideoWatchViewHolder's constructor calls initView, which dispatches to this
     * override, and this class's constructor calls it again, so every step here runs at least
     * twice and must stay safe to repeat.
     */
    @Override
    public void initView(@NonNull View itemView) {
        super.initView(itemView);
        guideEntryView = itemView.findViewById(R.id.layout_moba_guide_line);
        guideEntryView.setActivity(activity);
    }

}

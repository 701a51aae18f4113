/*
 * Adds a JccStrategyEntranceView to the game-message row. initView finds the jcc_strategy widget
 * and gives it the activity. Once the parent's message binding is done, bind passes it the game
 * found by the row's unique id, with "accel_tab" as the source.
 */
package cn.valnetia.gamemaster.ui.adapter.accelgamelist;

import android.app.Activity;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import cn.valnetia.gamemaster.R;
import cn.valnetia.gamemaster.data.GameIconInfo;
import cn.valnetia.gamemaster.data.DisplayGameListManager;
import cn.valnetia.gamemaster.gametools.plugin.jccStrategy.JccStrategyEntranceView;

/**
 * 加速器列表Jcc攻略holder
 */
public class AccelGameListJccStrategyViewHolder extends AccelGameListGameMessageViewHolder {

    private JccStrategyEntranceView entranceView;

    public AccelGameListJccStrategyViewHolder(@NonNull Activity activity, @NonNull View v,
                                              @Nullable AccelGameListAdapter.GameActionListener gameActionListener,
                                              @NonNull HolderCallback holderCallback) {
        super(activity, v, gameActionListener, holderCallback);
        // The parent constructors have already run this override, so the lookup and setActivity
        // run again here.
        initView(v);
    }

    @Override
    public String getHolderName() {
        return "JccStrategy";
    }

    @Override
    public void bind(@Nullable GameIconInfo data, int position) {
        super.bind(data, position);
        // A null row leaves the entrance view as it was last bound.
        if (data != null) {
            entranceView.bindData(DisplayGameListManager.getInstance().findGameByUniqueId(data.getGameUid()), "accel_tab");
        }
    }

    @Override
    public void initView(@NonNull View itemView) {
        super.initView(itemView);
        entranceView = itemView.findViewById(R.id.jcc_strategy);
        entranceView.setActivity(activity);
    }
}

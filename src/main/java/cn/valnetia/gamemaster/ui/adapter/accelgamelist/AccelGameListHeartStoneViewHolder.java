/*
 * Adds a marker entry view to the game-message row. initView finds layout_hearth_stone_marker and
 * gives it the activity. After the parent's game-message binding, bind passes it the game found by
 * the row's unique id, with "accel_tab" as the source. The reconnect holder extends this class to
 * add one more view.
 */
package cn.valnetia.gamemaster.ui.adapter.accelgamelist;

import android.app.Activity;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import cn.valnetia.gamemaster.R;
import cn.valnetia.gamemaster.data.GameIconInfo;
import cn.valnetia.gamemaster.data.DisplayGameListManager;
import cn.valnetia.gamemaster.ui.gamedetails.HearthStoneMarkerEntryView;

/**
 * 加速器列表炉石标记holder
 */
public class AccelGameListHeartStoneViewHolder extends AccelGameListGameMessageViewHolder {

    private HearthStoneMarkerEntryView markerView;

    /**
     * 构造器
     * */
    public AccelGameListHeartStoneViewHolder(@NonNull Activity activity, @NonNull View v,
                                             @Nullable AccelGameListAdapter.GameActionListener gameActionListener,
                                             @NonNull HolderCallback holderCallback) {
        super(activity, v, gameActionListener, holderCallback);
        // Repeats the setup the parent constructors already ran through this class's override.
        initView(v);
    }

    @Override
    public String getHolderName() {
        return "HSMarkerHolder";
    }

    @Override
    public void bind(@Nullable GameIconInfo data, int position) {
        super.bind(data, position);
        if (data != null) {
            // A null row leaves the marker view as it was last bound.
            markerView.bindData(DisplayGameListManager.getInstance().findGameByUniqueId(data.getGameUid()), "accel_tab");
        }
    }

    @Override
    public void initView(@NonNull View itemView) {
        super.initView(itemView);
        markerView = itemView.findViewById(R.id.layout_hearth_stone_marker);
        markerView.setActivity(activity);
    }
}

/*
 * Adds a reconnect view to a row that already has the marker and game-message panels from its
 * parent chain. bind lets every parent bind first. It then passes the reconnect view the game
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
import cn.valnetia.gamemaster.ui.gamedetails.HearthStoneReconnectView;

/**
 * 加速器列表重连holder
 */
public class AccelGameListHeartStoneReconnectViewHolder extends AccelGameListHeartStoneViewHolder {

    private HearthStoneReconnectView reconnectView;

    /**
     * 构造器
     * */
    public AccelGameListHeartStoneReconnectViewHolder(@NonNull Activity activity,
                                                      @NonNull View view,
                                                      @Nullable AccelGameListAdapter.GameActionListener gameActionListener,
                                                      @NonNull HolderCallback holderCallback) {
        super(activity, view, gameActionListener, holderCallback);
        // The parent constructors have already run this class's initView, so the lookup of
        // layout_hearth_stone_reconnect runs again and must stay repeatable.
        initView(view);
    }

    @Override
    public String getHolderName() {
        return "HSReconnectHolder";
    }

    @Override
    public void bind(@Nullable GameIconInfo data, int position) {
        super.bind(data, position);
        // A null row skips only this view, because the parent binds have already run.
        if (data != null) {
            reconnectView.bindData(DisplayGameListManager.getInstance().findGameByUniqueId(data.getGameUid()), "accel_tab");
        }
    }

    @Override
    public void initView(@NonNull View itemView) {
        super.initView(itemView);
        reconnectView = itemView.findViewById(R.id.layout_hearth_stone_reconnect);
        reconnectView.setActivity(activity);
    }
}

/*
 * Row holder for games whose tool config has sinicization enabled. It builds on the
 * resource-download row and drives an extra GameHanhuaView from the item layout, giving it the
 * activity once at setup and the game, position and row view on every bind.
 */
package cn.valnetia.gamemaster.ui.adapter.accelgamelist;

import android.app.Activity;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import cn.valnetia.gamemaster.R;
import cn.valnetia.gamemaster.data.GameIconInfo;
import cn.valnetia.gamemaster.ui.gamedetails.GameHanhuaView;

public class AccelGameHanhuaViewHolder extends AccelGameListResDownloadViewHolder{

    private GameHanhuaView hanhuaView;

    public AccelGameHanhuaViewHolder(@NonNull Activity activity, @NonNull View itemView, @Nullable AccelGameListAdapter.GameActionListener listener, @NonNull HolderCallback holderCallback) {
        super(activity, itemView, listener, holderCallback);
        initView(itemView);
    }

    @Override
    public String getHolderName() {
        return "HanHuaHolder";
    }

    @Override
    public void bind(@Nullable GameIconInfo game, int gamePosition) {
        super.bind(game, gamePosition);
        // Reads this.game instead of the argument, so this call must come after super.bind.
        hanhuaView.bind(this.game, gamePosition, itemView, "home_page");
    }

    @Override
    public void initView(@NonNull View itemView) {
        super.initView(itemView);
        hanhuaView = itemView.findViewById(R.id.item_game_hanhua);
        hanhuaView.setActivity(this.activity);
    }
}

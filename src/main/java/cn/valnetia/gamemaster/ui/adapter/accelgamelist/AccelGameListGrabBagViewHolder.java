/*
 * Adds a loot-bag entry to the row, on top of everything its parent binds. initView finds the
 * grab_bag widget and gives it the activity. After the parent's bind, bind passes it the game
 * record found by the row's unique id, with "accel_tab" as the source.
 */
package cn.valnetia.gamemaster.ui.adapter.accelgamelist;

import android.app.Activity;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import cn.valnetia.gamemaster.R;
import cn.valnetia.gamemaster.data.GameIconInfo;
import cn.valnetia.gamemaster.data.DisplayGameListManager;
import cn.valnetia.gamemaster.ui.gamedetails.LootEntryView;

/**
 * 加速器列表福袋holder
 */
public class AccelGameListGrabBagViewHolder extends AccelGameListFpsCrosshairViewHolder {

    private LootEntryView lootEntryView;

    public AccelGameListGrabBagViewHolder(@NonNull Activity activity,
                                          @NonNull View view,
                                          @Nullable AccelGameListAdapter.GameActionListener gameActionListener,
                                          @NonNull HolderCallback holderCallback) {
        super(activity, view, gameActionListener, holderCallback);
        // The parent constructor has already called initView, and that call ran this class's
        // override, so this call repeats the setup.
        initView(view);
    }

    @Override
    public String getHolderName() {
        return "GrabBag";
    }

    @Override
    public void bind(@Nullable GameIconInfo data, int position) {
        super.bind(data, position);
        // A null row leaves the loot entry as it was last bound.
        if (data != null) {
            lootEntryView.bindData(DisplayGameListManager.getInstance().findGameByUniqueId(data.getGameUid()), "accel_tab");
        }
    }

    @Override
    public void initView(@NonNull View itemView) {
        super.initView(itemView);
        lootEntryView = itemView.findViewById(R.id.grab_bag);
        lootEntryView.setActivity(activity);
    }
}

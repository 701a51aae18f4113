/*
 * Adds an FPS crosshair entry to the row its parent holder draws. initView finds the widget and
 * gives it the activity. bind lets the parent bind first, then passes the crosshair the game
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
import cn.valnetia.gamemaster.ui.gamedetails.FPSCrosshairView;

/**
 * 加速器列表FPS准星holder
 */
public class AccelGameListFpsCrosshairViewHolder extends AccelGameListMobaGuideLineViewHolder {

    private FPSCrosshairView fpsCrosshairView;

    public AccelGameListFpsCrosshairViewHolder(@NonNull Activity activity,
                                               @NonNull View view,
                                               @Nullable AccelGameListAdapter.GameActionListener gameActionListener,
                                               @NonNull HolderCallback holderCallback) {
        super(activity, view, gameActionListener, holderCallback);
        // initView is overridden, so this call runs the most-derived version, and subclass
        // constructors repeat it. Every initView must therefore handle being run more than once.
        initView(view);
    }

    @Override
    public String getHolderName() {
        return "FPSCrossHair";
    }

    @Override
    public void bind(@Nullable GameIconInfo data, int position) {
        super.bind(data, position);
        // A null row skips the crosshair, so it keeps whatever the previous row bound.
        if (data != null) {
            fpsCrosshairView.bindData(DisplayGameListManager.getInstance().findGameByUniqueId(data.getGameUid()), "accel_tab");
        }
    }

    @Override
    public void initView(@NonNull View itemView) {
        super.initView(itemView);
        fpsCrosshairView = itemView.findViewById(R.id.fps_crosshair);
        fpsCrosshairView.setActivity(activity);
    }
}

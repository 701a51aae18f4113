/*
 * Adds a one-key account-change card to the game message row. Each bind wires the open button to
 * start the guide activity for the bound game's package, and makes the card visible when a game is
 * bound.
 */
package cn.valnetia.gamemaster.ui.adapter.accelgamelist;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import cn.valnetia.gamemaster.R;
import cn.valnetia.gamemaster.data.GameIconInfo;
import cn.valnetia.gamemaster.settings.ActivityOneKeyGuide;

/**
 * 加速主页，一键换号卡
 */
public class AccelGameListOneKeyChangeViewHolder extends AccelGameListGameMessageViewHolder {

    private ConstraintLayout layout;
    private TextView openButton;

    public AccelGameListOneKeyChangeViewHolder(@NonNull Activity activity, @NonNull View itemView,
                                               @Nullable AccelGameListAdapter.GameActionListener gameActionListener,
                                               @NonNull HolderCallback holderCallback) {
        super(activity, itemView, gameActionListener, holderCallback);
        initView(itemView);
    }

    @NonNull
    @Override
    public String getHolderName() {
        return "OneKeyChangeHolder";
    }

    @Override
    public void bind(@Nullable GameIconInfo gameInfo, int position) {
        super.bind(gameInfo, position);
        // The listener is replaced on every bind, so a recycled row opens the guide for the game
        // it now shows.
        openButton.setOnClickListener(view -> onOpenClick(gameInfo, view));
        updateVisibility(gameInfo);
    }


    private void onOpenClick(GameIconInfo info, View view) {
        // A null game passes an empty package name rather than skipping the guide.
        ActivityOneKeyGuide.startGuide(activity, info == null ? "" : info.getPackageName());
    }

    private void updateVisibility(@Nullable GameIconInfo gameInfo) {
        // With no game, the card's visibility is left as it was.
        if (gameInfo == null) {
            return;
        }

        this.layout.setVisibility(View.VISIBLE);
    }

    @Override
    public void initView(@NonNull View itemView) {
        super.initView(itemView);
        this.layout = itemView.findViewById(R.id.layout_one_key_change);
        this.openButton = itemView.findViewById(R.id.tv_one_key_change_open_btn);
    }

}

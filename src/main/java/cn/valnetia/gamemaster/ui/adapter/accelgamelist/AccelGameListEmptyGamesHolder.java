/*
 * Shows the row used when the list has no games; tapping its go-to-list area opens the game tab in
 * add-game mode and then sends a click event. initView finds the view and bind only attaches the
 * click listener, so initView must have set emptyView before any bind.
 */
package cn.valnetia.gamemaster.ui.adapter.accelgamelist;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import cn.valnetia.gamemaster.AppMain;
import cn.valnetia.gamemaster.R;
import cn.valnetia.gamemaster.data.GameIconInfo;
import cn.valnetia.gamemaster.download.h5Game.H5GameRemoteConfig;
import cn.valnetia.gamemaster.statistic.UmengStatistic;
import cn.valnetia.gamemaster.ui.ActivityMain;
import cn.valnetia.gamemaster.ui.tabgame.H5GamePresenter;

/**
 * 空数据holder
 */
public class AccelGameListEmptyGamesHolder extends AccelGameListBaseHolder {

    /**
     * Set in initView from the layout_go_to_game_list child and stays null until then.
     */
    private View emptyView;

    public AccelGameListEmptyGamesHolder(@NonNull Activity activity, @NonNull View view) {
        super(activity, view);
    }

    private void onClickGoToGameList(View v) {
        openAddGamePage(activity);
    }

    private void openAddGamePage(Context context) {
        H5GameRemoteConfig.isH5GameVisible();
        // 增加游戏入口
        ActivityMain.openTab(context, ActivityMain.TAB_GAME, 0,
                H5GamePresenter.EntrySource.ADD_GAME);
        // The event is sent after the tab is opened, and it uses the application context rather
        // than the holder's activity.
        UmengStatistic.sendEventByName(AppMain.getContext(),
                UmengStatistic.StatisticEvent.PAGE_HOMEPAGE_GAMEADD_CLICK.getEventName());
    }

    @Override
    public String getHolderName() {
        return "EmptyGameHolder";
    }

    @Override
    public void bind(@Nullable GameIconInfo data, int position) {
        // The data and position are ignored, and each bind replaces the previous listener with an
        // equal one.
        emptyView.setOnClickListener(v -> onClickGoToGameList(v));
    }

    @Override
    protected void initView(@NonNull View itemView) {
        emptyView = itemView.findViewById(R.id.layout_go_to_game_list);
    }
}

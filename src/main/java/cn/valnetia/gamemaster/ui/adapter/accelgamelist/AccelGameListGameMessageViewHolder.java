/*
 * Adds a game-message tool panel to the row. bind looks up a cached config for the row's game.
 * When there is one, bind shows the panel, shows the tutorial link only if the config has a
 * course, and picks the open or close button by comparing the row's game with the game the
 * floating ball is on. One shared click listener handles all three buttons. Open and close change
 * the tool through GameMessageManager and switch the buttons directly, without rebinding. The
 * config found at bind is kept in gameMessage, which the tutorial and toggle actions read.
 */
package cn.valnetia.gamemaster.ui.adapter.accelgamelist;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import cn.valnetia.gamemaster.R;
import cn.valnetia.gamemaster.data.GameIconInfo;
import cn.valnetia.gamemaster.data.VipPlaceholder;
import cn.valnetia.gamemaster.gametools.plugin.gamemessage.GameMessageManager;
import cn.valnetia.gamemaster.gametools.plugin.gamemessage.data.GameMessageConfig;
import cn.valnetia.gamemaster.gametools.plugin.gamemessage.data.GameMessageConfigRequest;
import cn.valnetia.gamemaster.permission.PermissionsManager;
import cn.valnetia.gamemaster.statistic.SensorsStatistic;
import cn.valnetia.gamemaster.ui.ActivityWeb;

import com.brisario.viewcommon.utils.ToastUtil;
import com.dalvolin.common.AppCacheDir;

/**
 * 加速器列表游戏信息holder
 */
public class AccelGameListGameMessageViewHolder extends AccelGameListGrabBagViewHolder {

    private ConstraintLayout pluginLayout;

    private TextView tutorialText;
    private TextView openText;
    private TextView closeText;

    /**
     * Holds the config from the last bind that found one. It is not cleared when a later bind
     * finds none, and the click actions dereference it, so they depend on an earlier bind that
     * found a config.
     */
    private GameMessageConfig gameMessage;

    public AccelGameListGameMessageViewHolder(@NonNull Activity activity, @NonNull View v,
                                              @Nullable AccelGameListAdapter.GameActionListener gameActionListener,
                                              @NonNull HolderCallback holderCallback) {
        super(activity, v, gameActionListener, holderCallback);
        // This runs the most-derived initView again, so the lookups, texts and listeners below can
        // be set more than once per holder.
        initView(v);
    }

    /**
     * One instance serves the tutorial, open and close buttons and tells them apart by view id.
     */
    private class GameMessageClickListener implements View.OnClickListener {

        private final Context context = activity;

        @SuppressLint("NonConstantResourceId")
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.tv_game_plugin_close_btn: {
                    // 关闭
                    SensorsStatistic.trackSimpleEvent("app_message_tool_entry_close");

                    // Turning off passes a null game id to the manager and brings back the open
                    // button, with no permission check on this path.
                    applyToolState(context, false);
                    updateToggleView(false);
                } break;
                case R.id.tv_game_plugin_go_tutorial: {
                    // 查看教程
                    SensorsStatistic.trackSimpleEvent("app_message_tool_entry_tutorial");
                    // Marking the tutorial as seen here lets a later open tap go straight to the
                    // permission checks.
                    VipPlaceholder.getInstance().markTutorialOpened();
                    openTutorial(context);
                } break;
                case R.id.tv_game_plugin_open_btn: {
                    // Until the tutorial has been seen, an open tap always shows the tutorial
                    // instead of enabling the tool, and records "to_tutorial".
                    if (!VipPlaceholder.getInstance().isTutorialOpened()) {
                        VipPlaceholder.getInstance().markTutorialOpened();
                        AccelGameListGameMessageViewHolder.this.openTutorial(context);
                        SensorsStatistic.trackEventWithProperty("app_message_tool_entry_open", "result", "to_tutorial");
                        return;
                    }
                    // Both the overlay permission and the click accessibility service are
                    // required; if either is missing, a toast shows and "not_power" is recorded.
                    if (PermissionsManager.canDrawOverlays(context)
                            && PermissionsManager.isClickAccessibilityEnabled(context)) {
                        // A non-empty floating-ball game uid means some game already uses the
                        // tool, so enabling is refused until that one is closed.
                        if (!TextUtils.isEmpty(AppCacheDir.getFloatBallGameUid())) {
                            ToastUtil.showStringResToast(R.string.toast_close_other_first);
                            SensorsStatistic.trackEventWithProperty("app_message_tool_entry_open", "result", "have_ball");
                            return;
                        }
                        applyToolState(context, true);
                        updateToggleView(true);
                        SensorsStatistic.trackEventWithProperty("app_message_tool_entry_open", "result", "open_success");
                    } else {
                        ToastUtil.showStringResToast(R.string.toast_no_permission_when_open);
                        SensorsStatistic.trackEventWithProperty("app_message_tool_entry_open", "result", "not_power");
                    }
                } break;
            }
        }
    }

    @Override
    public String getHolderName() {
        return "GameMessageHolder";
    }

    @Override
    public void bind(@Nullable GameIconInfo data, int position) {
        super.bind(data, position);
        bindGameMessage(data);
    }

    @Override
    public void initView(@NonNull View itemView) {
        super.initView(itemView);
        pluginLayout = itemView.findViewById(R.id.layout_game_plugin);
        TextView titleText = itemView.findViewById(R.id.tv_game_plugin_title);
        TextView contentText = itemView.findViewById(R.id.tv_game_plugin_content);
        titleText.setText(R.string.game_message_title);
        contentText.setText(R.string.game_message_content);

        tutorialText = itemView.findViewById(R.id.tv_game_plugin_go_tutorial);
        openText = itemView.findViewById(R.id.tv_game_plugin_open_btn);
        closeText = itemView.findViewById(R.id.tv_game_plugin_close_btn);

        GameMessageClickListener listener = new GameMessageClickListener();
        tutorialText.setOnClickListener(listener);
        openText.setOnClickListener(listener);
        closeText.setOnClickListener(listener);
    }

    private void openTutorial(Context context) {
        // Marks the message as shown for the config's game before its course page opens.
        GameMessageManager.getInstance().markGameMessageShown(gameMessage.getGameId());
        ActivityWeb.startWebPage(context, gameMessage.getCourse(), R.string.game_message_title, false);
    }

    private void bindGameMessage(@Nullable GameIconInfo data) {
        if (data == null) {
            return;
        }

        // Only the cached config is checked; if there is none, the whole panel is hidden and the
        // buttons keep their last state.
        GameMessageConfig gameMsg = GameMessageConfigRequest.findCachedConfig(data.getGameUid());

        if (gameMsg == null) {
            pluginLayout.setVisibility(View.GONE);
            return;
        }

        gameMessage = gameMsg;
        pluginLayout.setVisibility(View.VISIBLE);

        tutorialText.setVisibility(gameMessage.getCourse() != null ? View.VISIBLE : View.GONE);
        // Example: with the floating ball on uid "A", a row for "A" shows the close button, and a
        // row for any other uid, or a row when no ball is open, shows the open button.
        updateToggleView(TextUtils.equals(data.getGameUid(), AppCacheDir.getFloatBallGameUid()));

        // Sent on every bind that finds a config, so binding the same row again reports again.
        SensorsStatistic.trackEventWithProperty("app_message_tool_entry_show",
                "game_name", gameMsg.getGameName());
    }

    private void updateToggleView(boolean isOpen) {
        if (isOpen) {
            openText.setVisibility(View.GONE);
            closeText.setVisibility(View.VISIBLE);
        } else {
            openText.setVisibility(View.VISIBLE);
            closeText.setVisibility(View.GONE);
        }
    }

    private void applyToolState(Context context, boolean enabled) {
        // Enabling passes the bound config's game id, and disabling passes null.
        GameMessageManager.getInstance().setToolEnabledForGame(context, enabled, enabled ? gameMessage.getGameId() : null);
    }
}

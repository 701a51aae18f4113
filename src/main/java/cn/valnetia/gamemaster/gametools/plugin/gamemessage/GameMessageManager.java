package cn.valnetia.gamemaster.gametools.plugin.gamemessage;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.view.ContextThemeWrapper;

import androidx.annotation.Nullable;

import cn.valnetia.gamemaster.AppMain;
import cn.valnetia.gamemaster.R;
import cn.valnetia.gamemaster.floatwindow.FloatWindowManager;
import cn.valnetia.gamemaster.gametools.plugin.gamemessage.data.GameMessageConfig;
import cn.valnetia.gamemaster.gametools.plugin.gamemessage.data.GameMessageConfigRequest;
import cn.valnetia.gamemaster.gametools.plugin.gamemessage.view.GameMessageListWidget;
import cn.valnetia.gamemaster.gametools.plugin.gamemessage.view.GameMessageTargetTutorialWidget;
import cn.valnetia.gamemaster.gametools.plugin.gamemessage.view.GameMessageTargetWidget;
import cn.valnetia.gamemaster.gametools.plugin.gamemessage.view.GameMessageTutorialWidget;
import cn.valnetia.gamemaster.gametools.plugin.gamemessage.view.GameMessageWidget;
import cn.valnetia.gamemaster.gametools.plugin.oneclickloot.floatview.ToastOverlay;

import com.brisario.viewcommon.floatview.FloatViewParams;
import com.brisario.viewcommon.utils.DisplayUtil;
import com.dalvolin.common.AppCacheDir;

import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Set;

/**
 * The game quick-message tool: while it is on for a game (the float-ball game uid), a small widget
 * floats over the game; tapping it opens the list of that game's preset phrases by type, and
 * picking one puts the phrase on the clipboard for the game's chat box. Before the first list of a
 * game a hint explains the tool; the first time (and from the list's adjust button) the user
 * marks the chat box with the target widget.
 */
public class GameMessageManager {
    private static final GameMessageManager INSTANCE = new GameMessageManager();

    @Nullable
    private String currentType;

    @Nullable
    private GameMessageWidget widget;
    @Nullable
    private GameMessageListWidget listWidget;
    @Nullable
    private GameMessageTargetWidget targetWidget;
    @Nullable
    private GameMessageTargetTutorialWidget targetTutorial;
    @Nullable
    private GameMessageTutorialWidget tutorial;
    /**
     * Games whose tutorial the user has seen (in the tool row or through the hint).
     */
    private final Set<String> tutorialShownGames = new HashSet<>();

    @Nullable
    private FloatViewParams.FloatPosition widgetPosition;
    @Nullable
    private FloatViewParams.FloatPosition listPosition;
    /**
     * Where the user marked the game's chat box; null until marked.
     */
    @Nullable
    private FloatViewParams.FloatPosition targetPosition;

    private GameMessageManager() {
    }

    public static GameMessageManager getInstance() {
        return INSTANCE;
    }

    @Nullable
    public String getCurrentType() {
        return currentType;
    }

    /**
     * The phrase type (tab) the list opens on next time.
     */
    public void setCurrentType(@Nullable String type) {
        this.currentType = type;
    }

    /**
     * Switches the tool on for one game (off with a null game) and shows or removes its widget.
     */
    public void setToolEnabledForGame(Context context, boolean enabled, @Nullable String gameId) {
        AppCacheDir.setFloatBallGameUid(enabled ? gameId : null);
        if (!enabled) {
            close(context);
            return;
        }
        refresh();
    }

    /**
     * The user has seen this game's tutorial, so its list opens without the tutorial hint.
     */
    public void markGameMessageShown(@Nullable String gameId) {
        if (gameId != null) {
            tutorialShownGames.add(gameId);
        }
    }

    /**
     * Shows the widget while the tool is on for a game with a current phrase config, unless the
     * list or the target marking is open; removes everything otherwise.
     */
    public void refresh() {
        Context context = AppMain.getContext();
        if (findConfig() == null) {
            removeAll(context);
            return;
        }
        if (widget == null && listWidget == null && targetWidget == null) {
            GameMessageWidget view = new GameMessageWidget(context);
            view.setOnClickListener(v -> openList(v.getContext()));
            if (FloatWindowManager.addView(context, view, widgetPosition)) {
                widget = view;
            }
        }
    }

    /**
     * Closes the phrase list and the target marking, keeping where the list was.
     */
    public void clearState() {
        Context context = AppMain.getContext();
        if (listWidget != null) {
            listPosition = FloatWindowManager.positionOf(listWidget);
            FloatWindowManager.removeView(context, listWidget);
            listWidget = null;
        }
        FloatWindowManager.removeView(context, targetWidget);
        targetWidget = null;
        FloatWindowManager.removeView(context, targetTutorial);
        targetTutorial = null;
        FloatWindowManager.removeView(context, tutorial);
        tutorial = null;
    }

    /**
     * Lets the user mark the chat box again: the target and its tutorial show until its button is
     * tapped.
     */
    public void relocate(Context context) {
        clearState();
        removeWidget(context);
        GameMessageTargetWidget target = new GameMessageTargetWidget(context, 0);
        if (FloatWindowManager.addView(context, target, targetPosition)) {
            targetWidget = target;
        }
        GameMessageTargetTutorialWidget tutorial = new GameMessageTargetTutorialWidget(context, v -> onTargetMarked(v.getContext()));
        if (FloatWindowManager.addView(context, tutorial, null)) {
            targetTutorial = tutorial;
        }
    }

    /**
     * Switches the tool off: nothing floats any more.
     */
    public void close(Context context) {
        AppCacheDir.setFloatBallGameUid(null);
        removeAll(context);
    }

    /**
     * Puts the phrase on the clipboard for the game's chat box and says so.
     */
    public void sendText(@Nullable String text) {
        if (text == null) {
            return;
        }
        Context context = AppMain.getContext();
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        if (clipboard == null) {
            return;
        }
        clipboard.setPrimaryClip(ClipData.newPlainText("game_message", text));
        ToastOverlay.showToastResId(R.string.game_message_copied);
    }

    private void openList(Context context) {
        String gameId = AppCacheDir.getFloatBallGameUid();
        if (gameId != null && !tutorialShownGames.contains(gameId)) {
            showTutorial(context, gameId);
            return;
        }
        if (targetPosition == null) {
            relocate(context);
            return;
        }
        GameMessageConfig config = findConfig();
        if (config == null || config.getMsgAssistantList() == null) {
            return;
        }
        LinkedHashMap<String, List<GameMessageConfig.MsgDetail>> messagesByTab = new LinkedHashMap<>();
        for (GameMessageConfig.MsgAssistant assistant : config.getMsgAssistantList()) {
            messagesByTab.put(assistant.getMsgType(), assistant.getMsgDetails());
        }
        if (messagesByTab.isEmpty()) {
            return;
        }
        FloatViewParams.FloatPosition ball = widget != null ? FloatWindowManager.positionOf(widget) : widgetPosition;
        int side = ball != null && ball.getX() < DisplayUtil.getScreenWidth(context, true) / 2
                ? GameMessageListWidget.SIDE_LEFT : GameMessageListWidget.SIDE_RIGHT;
        removeWidget(context);
        // The list's tab strip (a Material TabLayout) needs the app's AppCompat theme, which an application
        // context does not carry.
        GameMessageListWidget list = new GameMessageListWidget(new ContextThemeWrapper(context, R.style.Theme_GameMaster),
                side, messagesByTab);
        if (FloatWindowManager.addView(context, list, listPosition)) {
            listWidget = list;
        }
    }

    /**
     * A hint on how the tool works, shown once per game before its list.
     */
    private void showTutorial(Context context, String gameId) {
        clearState();
        GameMessageTutorialWidget hint = new GameMessageTutorialWidget(context, R.string.game_message_content, R.string.done,
                v -> {
                    markGameMessageShown(gameId);
                    clearState();
                    openList(v.getContext());
                });
        if (FloatWindowManager.addView(context, hint, null)) {
            tutorial = hint;
        }
    }

    private void onTargetMarked(Context context) {
        if (targetWidget != null) {
            targetPosition = FloatWindowManager.positionOf(targetWidget);
        }
        clearState();
        openList(context);
    }

    @Nullable
    private static GameMessageConfig findConfig() {
        return GameMessageConfigRequest.findCachedConfig(AppCacheDir.getFloatBallGameUid());
    }

    private void removeWidget(Context context) {
        if (widget == null) {
            return;
        }
        widgetPosition = FloatWindowManager.positionOf(widget);
        FloatWindowManager.removeView(context, widget);
        widget = null;
    }

    private void removeAll(Context context) {
        clearState();
        removeWidget(context);
    }
}

/*
 * Entry card that switches a reconnect floating ball on or off and opens its tutorial. bindData
 * shows the card only when ReconnectState.isReconnectEnabled(game) holds, then fills title and
 * description from the game's reconnect config, wires the buttons, redraws the switch and sends a
 * show event. The switch counts as on only when the reconnect ball is open and overlay permission
 * is granted; a tap then closes it, and otherwise starts ReconnectPlugin, whose success callback
 * enables the float window through ReconnectState.
 */
package cn.valnetia.gamemaster.ui.gamedetails;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import cn.valnetia.gamemaster.AppMain;
import cn.valnetia.gamemaster.R;
import cn.valnetia.gamemaster.bean.DisplayGame;
import cn.valnetia.gamemaster.bean.ReconnectCfg;
import cn.valnetia.gamemaster.data.AppSettings;
import cn.valnetia.gamemaster.floatwindow.FloatWindowManager;
import cn.valnetia.gamemaster.gametools.plugin.hearthstonereconnect.ReconnectPlugin;
import cn.valnetia.gamemaster.gametools.plugin.hearthstonereconnect.ReconnectState;
import cn.valnetia.gamemaster.permission.PermissionsManager;
import cn.valnetia.gamemaster.statistic.SensorsStatistic;
import cn.valnetia.gamemaster.ui.uiutils.UiUtils;

import com.dalvolin.common.CommonLog;

public class HearthStoneReconnectView extends ConstraintLayout {

    /**
     * Log tag for the message printed when opening is not possible.
     */
    private static final String TAG = "SampleHsReconnect";
    private TextView descriptionText;
    private TextView switchButton;
    private TextView titleText;
    private TextView tutorialButton;
    private Activity activity;
    private DisplayGame game;
    private View bgView;
    private String position;

    public HearthStoneReconnectView(Context context) {
        this(context, null);
    }

    public HearthStoneReconnectView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HearthStoneReconnectView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initEvent() {
        switchButton.setOnClickListener(v -> {
            boolean hasOverlayPermission = PermissionsManager.canDrawOverlays(AppMain.getContext());
            // Closing is checked before the activity and game, so the ball can be closed even when
            // no live activity is set.
            if (FloatWindowManager.getInstance().isReconnectBallOpen() && hasOverlayPermission) {
                ReconnectState.disableFloatWindow();
                refreshState();
                SensorsStatistic.trackEventWithProperty("app_unplug_tool_entry_close", "position", position);
                return;
            }
            // Opening needs both a live activity and a bound game; otherwise a log line is printed
            // and nothing starts.
            if (UiUtils.isActivityGone(activity) || game == null) {
                CommonLog.print(TAG, "open reconnect func failed:null activity or null game");
                return;
            }
            ReconnectPlugin.getInstance().start(activity, game, position, (result, errorCode) -> {
                // On success the float window is enabled and the button redrawn; the open event
                // records open_success or the error code either way.
                if (result) {
                    ReconnectState.enableFloatWindow();
                    refreshState();
                    SensorsStatistic.trackSimpleEvent("app_unplug_ball_entry_show");
                }
                SensorsStatistic.trackEventWithParams("app_unplug_tool_entry_open", "result", result ? "open_success" : errorCode
                        , "position", position);
            });
        });
        tutorialButton.setOnClickListener(v -> {
            if (UiUtils.isActivityGone(activity)) {
                return;
            }
            // The tutorial event is sent before the tutorial opens, and the tutorial is then
            // marked as shown.
            SensorsStatistic.trackEventWithProperty("app_unplug_tool_entry_tutorial", "position", position);
            ReconnectState.openTutorial(activity, game);
            AppSettings.getInstance().markReconnectTutorialShown();
        });
    }

    private void initView(Context context) {
        LayoutInflater.from(context).inflate(R.layout.layout_hearthstone_reconnect, this);
        descriptionText = findViewById(R.id.hearthstone_reconnect_description);
        switchButton = findViewById(R.id.hearthstone_reconnect_switch_btn);
        titleText = findViewById(R.id.hearthstone_reconnect_title);
        tutorialButton = findViewById(R.id.hearthstone_reconnect_tutorial);
        bgView = findViewById(R.id.reconnect_bg_view);
    }

    public void bindData(@Nullable DisplayGame game, String position) {
        this.game = game;
        this.position = position;
        if (!ReconnectState.isReconnectEnabled(game)) {
            setVisibility(GONE);
            return;
        }
        // game and its tool and reconnect configs are dereferenced without checks here, so this
        // depends on the check above failing for any game that lacks them.
        ReconnectCfg reconnectCfg = game.getToolConfig().getReconnectCfg();
        descriptionText.setText(reconnectCfg.getDescription());
        titleText.setText(reconnectCfg.getTitle());
        setVisibility(VISIBLE);
        // Replaces listeners from any earlier bind, so handlers do not stack.
        initEvent();
        refreshState();
        SensorsStatistic.trackEventWithParams("app_unplug_tool_entry_show",
                "game_name", game.getAppLabelCn(),
                "position", position);
    }

    public void refreshState() {
        // Does nothing while no game is bound.
        if (game == null) {
            return;
        }
        if (FloatWindowManager.getInstance().isReconnectBallOpen()
                && PermissionsManager.canDrawOverlays(AppMain.getContext())) {
            switchButton.setBackgroundResource(R.drawable.shape_1fffc138_void_14);
            switchButton.setText(R.string.close);
            switchButton.setTextColor(UiUtils.getColorById(R.color.color_FFC138));
        } else {
            switchButton.setBackgroundResource(R.drawable.shape_1f00d176_void_14);
            switchButton.setText(R.string.open);
            switchButton.setTextColor(UiUtils.getColorById(R.color.color_00D176));
        }
    }

    /**
     * Must be set before taps that open the plugin or tutorial; closing works without it.
     */
    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    /**
     * Sets the background of the inner background view rather than of the card root.
     */
    public void setViewBackground(int resId) {
        bgView.setBackgroundResource(resId);
    }
}

/*
 * Entry card that lets the user switch a card-counter marker floating ball on or off and open its
 * tutorial. bindData hides the card unless the game has an enabled card counter config and
 * AccelManager reports the tool available; otherwise it fills title and description, wires the
 * buttons, sends a show event and redraws the switch. The switch counts as on only when the marker
 * ball is open and overlay permission is granted, both when a tap is handled and when refreshState
 * draws the button. setActivity should come before taps, since both handlers return early when
 * UiUtils.isActivityGone reports the stored activity gone.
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

import accel.AccelManager;
import cn.valnetia.gamemaster.AppMain;
import cn.valnetia.gamemaster.R;
import cn.valnetia.gamemaster.bean.CardCounterCfg;
import cn.valnetia.gamemaster.bean.DisplayGame;
import cn.valnetia.gamemaster.data.AppSettings;
import cn.valnetia.gamemaster.floatwindow.FloatWindowManager;
import cn.valnetia.gamemaster.gametools.plugin.hearthstonemarker.HearthStoneMarker;
import cn.valnetia.gamemaster.gametools.plugin.hearthstonemarker.HearthstoneMarkerHelper;
import cn.valnetia.gamemaster.permission.PermissionsManager;
import cn.valnetia.gamemaster.statistic.SensorsStatistic;
import cn.valnetia.gamemaster.ui.uiutils.UiUtils;

public class HearthStoneMarkerEntryView extends ConstraintLayout {

    private TextView descriptionText;
    private TextView switchButton;
    private TextView titleText;
    private TextView tutorialButton;
    /**
     * Stored by setActivity and passed to the start and tutorial calls; both click handlers check
     * it first.
     */
    private Activity activity;
    private DisplayGame game;
    private View bgView;
    /**
     * Caller-given placement label sent as the position property of the show, open and close
     * events and passed to the start and tutorial calls.
     */
    private String position;

    public HearthStoneMarkerEntryView(Context context) {
        this(context, null);
    }

    public HearthStoneMarkerEntryView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HearthStoneMarkerEntryView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initEvent() {
        switchButton.setOnClickListener(v -> {
            if (UiUtils.isActivityGone(activity) || game == null) {
                return;
            }
            boolean hasOverlayPermission = PermissionsManager.canDrawOverlays(AppMain.getContext());
            // If the ball is open but overlay permission was revoked, this counts as off and the
            // tap goes to the start path instead.
            if (FloatWindowManager.getInstance().isMarkerBallOpen() && hasOverlayPermission) {
                // 已开启时关闭
                HearthstoneMarkerHelper.stop();
                refreshState();
                SensorsStatistic.trackEventWithProperty("app_recorder_tool_entry_close", "position", position);
                return;
            }
            HearthStoneMarker.getInstance().start(activity, game, position, (result, errorCode) -> {
                // Only success starts the helper and redraws the button; the open event is sent
                // either way, with open_success or the error code as its result.
                if (result) {
                    SensorsStatistic.trackSimpleEvent("app_recorder_ball_entry_show");
                    HearthstoneMarkerHelper.start();
                    refreshState();
                }
                SensorsStatistic.trackEventWithParams("app_recorder_tool_entry_open",
                        "result",
                        result ? "open_success" : errorCode,
                        "position", position);
            });
        });
        tutorialButton.setOnClickListener(v -> {
            if (UiUtils.isActivityGone(activity)) {
                return;
            }
            HearthstoneMarkerHelper.openTutorial(activity, game, position);
            // The tutorial is recorded as shown once it has been opened.
            AppSettings.getInstance().markMarkerTutorialShown();
        });
    }

    private void initView(Context context) {
        LayoutInflater.from(context).inflate(R.layout.layout_hearthstone_marker_entry, this);
        descriptionText = findViewById(R.id.hearthstone_marker_entry_description);
        switchButton = findViewById(R.id.hearthstone_marker_entry_switch_btn);
        titleText = findViewById(R.id.hearthstone_marker_entry_title);
        tutorialButton = findViewById(R.id.hearthstone_marker_entry_tutorial);
        bgView = findViewById(R.id.marker_bg_view);
    }

    public void bindData(@Nullable DisplayGame game, String position) {
        this.game = game;
        this.position = position;
        // Each link in the chain is null-checked, so a missing game, tool config or card counter
        // config hides the card.
        boolean hasAbility = game != null && game.getToolConfig() != null
                && game.getToolConfig().getCardCounterCfg() != null
                && game.getToolConfig().getCardCounterCfg().isEnabled();
        if (!hasAbility) {
            setVisibility(GONE);
            return;
        }
        boolean toolAvailable = AccelManager.getInstance().isToolAvailable();
        if (!toolAvailable) {
            setVisibility(GONE);
            return;
        }
        CardCounterCfg cardCounterCfg = game.getToolConfig().getCardCounterCfg();
        descriptionText.setText(cardCounterCfg.getDescription());
        titleText.setText(cardCounterCfg.getTitle());
        setVisibility(VISIBLE);
        // setOnClickListener replaces earlier listeners, so binding again does not stack handlers.
        initEvent();
        SensorsStatistic.trackEventWithParams("app_recorder_tool_entry_show",
                "game_name", game.getAppLabelCn(),
                "position", position);
        refreshState();
    }

    public void refreshState() {
        // Before a game is bound the button keeps whatever state the layout gave it.
        if (game == null) {
            return;
        }
        boolean hasOverlayPermission = PermissionsManager.canDrawOverlays(AppMain.getContext());
        if (FloatWindowManager.getInstance().isMarkerBallOpen() && hasOverlayPermission) {
            switchButton.setBackgroundResource(R.drawable.shape_1fffc138_void_14);
            switchButton.setText(R.string.close);
            switchButton.setTextColor(UiUtils.getColorById(R.color.color_FFC138));
        } else {
            switchButton.setBackgroundResource(R.drawable.shape_1f00d176_void_14);
            switchButton.setText(R.string.open);
            switchButton.setTextColor(UiUtils.getColorById(R.color.color_00D176));
        }
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    /**
     * Sets the background of the inner background view, not of the card itself.
     */
    public void setViewBackground(int resId) {
        bgView.setBackgroundResource(resId);
    }
}

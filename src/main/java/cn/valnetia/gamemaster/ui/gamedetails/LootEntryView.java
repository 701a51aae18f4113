/*
 * Entry card that switches a one-click loot floating ball on or off and opens its tutorial,
 * reporting button taps through trackEvent. bindData fills title and description from the game's
 * grab bag config, wires the buttons, redraws the switch and sends a show event. A tap counts the
 * switch as on only when the loot ball is open and overlay permission is granted, and then closes
 * it; otherwise it runs LootPermissionFlow, whose success path shows only the small panel.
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
import cn.valnetia.gamemaster.bean.QucikGrabBagCfg;
import cn.valnetia.gamemaster.data.AppSettings;
import cn.valnetia.gamemaster.floatwindow.FloatWindowManager;
import cn.valnetia.gamemaster.gametools.plugin.oneclickloot.ClickLootLog;
import cn.valnetia.gamemaster.gametools.plugin.oneclickloot.LootPermissionFlow;
import cn.valnetia.gamemaster.permission.PermissionsManager;
import cn.valnetia.gamemaster.statistic.SensorsStatistic;
import cn.valnetia.gamemaster.ui.uiutils.UiUtils;

import dalvolin.logging.SdkLog;

/**
 * Entry card for one-click loot. It is shown only when ClickLootLog.isGrabBagGame(game) returns
 * true.
 */
public class LootEntryView extends ConstraintLayout {

    /**
     * Tag inserted into the assert log message when opening is not possible.
     */
    private static final String TAG = "SampleLoot";

    private TextView descriptionText;
    private TextView switchButton;
    private TextView tutorialButton;
    private TextView titleText;
    private Activity activity;
    private DisplayGame game;
    private View bgView;
    private String position;

    public LootEntryView(Context context) {
        this(context, null);
    }

    public LootEntryView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LootEntryView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void trackEvent(String buttonName, String clickResult) {
        // A null game is reported with an empty game name rather than failing.
        String gameName = game == null ? "" : game.getGameName();
        // Every click event carries game name, button name and click result, for example open with
        // success, or close with an empty result.
        SensorsStatistic.trackEventWhenReady(
                "app_autocollect_click",
                "game_name", gameName,
                "button_name", buttonName,
                "click_result", clickResult);
    }

    private void initEvent() {
        switchButton.setOnClickListener(v -> {
            boolean hasOverlayPermission = PermissionsManager.canDrawOverlays(AppMain.getContext());
            // Closing is handled before the activity and game checks, so it works without a live
            // activity.
            if (FloatWindowManager.getInstance().isLootBallOpen() && hasOverlayPermission) {
                ClickLootLog.disableFloatWindow();
                refreshState();
                trackEvent("close", "");
                return;
            }
            // Opening needs a live activity and a bound game; otherwise an assert log is written
            // and nothing starts.
            if (UiUtils.isActivityGone(activity) || game == null) {
                SdkLog.logAssert("[%s] - open loot func failed:null activity or null game", TAG);
                return;
            }
            LootPermissionFlow.getInstance().start(activity, game, position,
                    (result, errorCode) -> {
                        if (result) {
                            ClickLootLog.showSmallPanelOnly();
                            refreshState();
                            trackEvent("open", "success");
                        } else if ("permission_popup".equals(errorCode)) {
                            trackEvent("open", "permission_popup");
                        }
                    });
        });
        tutorialButton.setOnClickListener(v -> {
            if (UiUtils.isActivityGone(activity)) {
                return;
            }
            // Opens the tutorial, marks it shown, then sends a tutorial click event with an empty
            // result.
            ClickLootLog.openTutorial(activity, game);
            AppSettings.getInstance().markLootTutorialShown();
            trackEvent("tutorial", "");
        });
    }

    private void initView(Context context) {
        LayoutInflater.from(context).inflate(R.layout.layout_grab_bag, this);
        descriptionText = findViewById(R.id.grab_description);
        switchButton = findViewById(R.id.grab_switch_btn);
        titleText = findViewById(R.id.grab_title);
        tutorialButton = findViewById(R.id.grab_tutorial);
        bgView = findViewById(R.id.grab_bg_view);
    }

    public void bindData(@Nullable DisplayGame game, String position) {
        this.game = game;
        this.position = position;
        if (!ClickLootLog.isGrabBagGame(game)) {
            setVisibility(GONE);
            return;
        }
        // game and its configs are dereferenced unchecked here, so this depends on isGrabBagGame
        // rejecting any game that lacks them.
        QucikGrabBagCfg grabBagCfg = game.getToolConfig().getQucikGrabBag();
        descriptionText.setText(grabBagCfg.getDescription());
        titleText.setText(grabBagCfg.getTitle());
        setVisibility(VISIBLE);
        // Listeners set here replace those from any earlier bind.
        initEvent();
        refreshState();
        // The show event carries only the game name, with no position.
        SensorsStatistic.trackEventWhenReady("app_autocollect_show", "game_name", game.getGameName());
    }

    public void refreshState() {
        // Does nothing while no game is bound.
        if (game == null) {
            return;
        }
        if (FloatWindowManager.getInstance().isLootBallOpen()
                && PermissionsManager.canDrawOverlays(AppMain.getContext())) {
            switchButton.setBackgroundResource(R.drawable.shape_1fffc138_void_14);
            switchButton.setText(R.string.close);
            switchButton.setTextColor(AppMain.getContext().getResources().getColor(R.color.color_FFC138));
        } else {
            switchButton.setBackgroundResource(R.drawable.shape_1f00d176_void_14);
            switchButton.setText(R.string.open);
            switchButton.setTextColor(AppMain.getContext().getResources().getColor(R.color.color_00D176));
        }
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    /**
     * Sets the background of the inner background view, not of the card root.
     */
    public void setViewBackground(int resId) {
        bgView.setBackgroundResource(resId);
    }
}

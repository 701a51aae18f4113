/*
 * Shows a card with a game's guide line title and description, a switch that opens or closes the
 * floating guide line window, and a tutorial button. bindData stores the game and an analytics
 * position. It hides the card when guide lines are unavailable; otherwise it fills the texts,
 * attaches click listeners, styles the switch and records a show event. setActivity must supply a
 * live activity before the switch can open the feature. The switch click and refreshState test the
 * same two conditions, so the label matches what the next click does.
 */
package cn.valnetia.gamemaster.gametools.plugin.mobaGuideLine;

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
import cn.valnetia.gamemaster.bean.MobaAuxiliaryCfg;
import cn.valnetia.gamemaster.floatwindow.FloatWindowManager;
import cn.valnetia.gamemaster.permission.PermissionsManager;
import cn.valnetia.gamemaster.statistic.SensorsStatistic;
import cn.valnetia.gamemaster.ui.uiutils.UiUtils;

import com.dalvolin.common.DalvolinLog;

public class MobaGuideEntryView extends ConstraintLayout {

    private static final String TAG = "DalvolinMobaGuideLine";

    private TextView descriptionView;
    private TextView switchButton;
    private TextView titleView;
    private TextView tutorialButton;
    /**
     * Only the switch's open path and the tutorial button check it; closing works without it.
     */
    private Activity activity;
    private DisplayGame displayGame;
    private View bgView;

    /**
     * Analytics value sent with both the show event and the tutorial event.
     */
    private String position;

    public MobaGuideEntryView(Context context) {
        this(context, null);
    }

    public MobaGuideEntryView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MobaGuideEntryView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void trackTutorialClick() {
        SensorsStatistic.trackEventWithParams("app_auxiliary_line_tutorial", "position", position);
    }

    private void trackShow() {
        SensorsStatistic.trackEventWithParams("app_auxiliary_line_show", "game_name", displayGame.getAppLabelCn(), "position", position);
    }

    /**
     * Runs on every bind where guide lines are available. setOnClickListener replaces earlier
     * listeners, so handlers do not stack.
     */
    private void initEvent() {
        switchButton.setOnClickListener(view -> {
            boolean hasPermission = PermissionsManager.canDrawOverlays(AppMain.getContext());
            boolean isShowingMobaFloat = FloatWindowManager.getInstance().isMobaShowing();
            // The feature counts as on only when the window is showing and overlay permission is
            // granted; otherwise a click tries to open it.
            if (isShowingMobaFloat && hasPermission) {
                // 如果已经启用了瞄准线功能，就关闭瞄准线功能
                MobaGuideLineUtils.resetFloatWindow();
                refreshState();
            } else {
                // 如果没有启用瞄准线功能，就开启瞄准线功能
                if (UiUtils.isActivityGone(activity) || displayGame == null) {
                    DalvolinLog.warn(TAG, "open moba guide line func failed:null activity or null game");
                    return;
                }
                // On failure the callback does nothing, so the button keeps its open look. On
                // success the data is loaded, the window state applied, and then the button
                // restyled.
                MobaGuideLineFlow.getInstance().startGuideLine(activity, displayGame, position, (success, error) -> {
                    if (success) {
                        MobaGuideLineDataManager guideLineDataManager = MobaGuideLineDataManager.getInstance();
                        guideLineDataManager.init();
                        MobaGuideLineUtils.applyFloatWindowState(true, true, false);
                        refreshState();
                    }
                });
            }
        });
        tutorialButton.setOnClickListener(view -> {
            // The click is dropped before the tutorial event is tracked.
            if (UiUtils.isActivityGone(activity)) {
                return;
            }
            trackTutorialClick();
            MobaGuideLineUtils.openTutorial(activity, displayGame);
        });
    }


    private void initView(Context context) {
        LayoutInflater.from(context).inflate(R.layout.layout_moba_guide, this);
        descriptionView = findViewById(R.id.moba_guide_description);
        switchButton = findViewById(R.id.moba_guide_switch_btn);
        titleView = findViewById(R.id.moba_guide_title);
        tutorialButton = findViewById(R.id.moba_guide_tutorial);
        bgView = findViewById(R.id.bg_view);
    }

    /**
     * In the available branch, the game's tool config and its MobaAuxiliaryCfg are dereferenced
     * without null checks. Otherwise the card is hidden and no listeners or events are set.
     */
    public void bindData(@Nullable DisplayGame game, String position) {
        displayGame = game;
        this.position = position;
        if (MobaGuideLineUtils.isGuideLineAvailable(game)) {
            MobaAuxiliaryCfg config = game.getToolConfig().getMobaAuxiliaryCfg();
            descriptionView.setText(config.getDescription());
            titleView.setText(config.getTitle());
            setVisibility(View.VISIBLE);
            initEvent();
            refreshState();
            trackShow();
        } else {
            setVisibility(View.GONE);
        }
    }

    public void refreshState() {
        // Until a game is bound, the button keeps whatever look it had.
        if (displayGame == null) {
            return;
        }
        if (FloatWindowManager.getInstance().isMobaShowing() && PermissionsManager.canDrawOverlays(AppMain.getContext())) {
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
     * Affects only the inner bg_view, not this layout's own background.
     */
    public void setViewBackground(int resId) {
        bgView.setBackgroundResource(resId);
    }
}

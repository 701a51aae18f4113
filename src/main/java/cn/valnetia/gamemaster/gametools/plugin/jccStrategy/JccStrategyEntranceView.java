/*
 * Shows the on/off entry for the lineup recommendation tool on a game page and turns the tool on
 * or off when tapped. The host calls setActivity and then bindData. bindData hides the view unless
 * JccUtils.isEnabled passes; otherwise it fills the title and description from the game's tool
 * config, attaches the click listeners and paints the button through refreshState. The switch
 * state itself is not held by this view: JccUtils.isOpen is read on every refresh and every tap,
 * and JccStateController does the actual opening and stopping.
 */
package cn.valnetia.gamemaster.gametools.plugin.jccStrategy;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import cn.valnetia.gamemaster.R;
import cn.valnetia.gamemaster.bean.DisplayGame;
import cn.valnetia.gamemaster.bean.JccStrategyCfg;
import cn.valnetia.gamemaster.statistic.SensorsStatistic;
import cn.valnetia.gamemaster.ui.uiutils.UiUtils;

import dalvolin.logging.SdkLog;

/**
 * 云顶之弈阵容实时推荐
 * 开关入口的view（ui & 数据）
 */
public class JccStrategyEntranceView extends ConstraintLayout {

    private static final String TAG = "DalvolinJcc";

    private static final String TAG_SUB = "JccEntranceView";

    /**
     * Needed to open the tool and the tutorial; while it is null or gone, tapping open or tutorial
     * does nothing.
     */
    private Activity activity;

    private View bgView;
    private TextView description;
    private TextView switchBtn;
    private TextView title;
    private TextView tutorial;

    private DisplayGame displayGame;

    private String from;

    public JccStrategyEntranceView(Context context) {
        this(context, null);
    }

    public JccStrategyEntranceView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Every constructor ends here, so the layout is inflated and the child views are found
     * whichever path created the view.
     */
    public JccStrategyEntranceView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    /**
     * 事件初始化
     */
    private void initEvent() {
        switchBtn.setOnClickListener(v -> {
            // When the tool is already open, the tap stops it and repaints the button at once;
            // this close path needs neither an activity nor a game.
            if (JccUtils.isOpen()) {
                JccStateController.getInstance().stop();
                refreshState();
                reportClickEvent("close");
                return;
            }

            // 如果activity销毁或displayGame为空
            if (UiUtils.isActivityGone(activity) || displayGame == null) {
                SdkLog.logAssert("[%s] open jcc func failed:null activity or null game", TAG);
                return;
            }

            // Opening is only handed to the controller. The callback just logs the outcome and the
            // button is not repainted here, so its look changes only when refreshState is called
            // again.
            JccStateController.getInstance().openCompositionPage(activity, displayGame, (success, msg) ->
                    JccUtils.log(String.format("[%s] entry comp page [%s:%s]", TAG_SUB, success, msg)));

            reportClickEvent("open");
        });

        tutorial.setOnClickListener(v -> {
            if (UiUtils.isActivityGone(activity)) {
                return;
            }

            // A null displayGame is still passed on; JccUtils then shows an invalid-URL toast
            // instead of opening a page.
            JccUtils.openTutorialWebView(activity, displayGame);
            reportClickEvent("tutorial");
        });
    }

    /**
     * 视图初始化
     */
    private void initView(Context context) {
        LayoutInflater.from(context).inflate(R.layout.layout_jcc_strategy_entrance, this);

        description = findViewById(R.id.jcc_description);
        switchBtn = findViewById(R.id.jcc_switch_btn);
        title = findViewById(R.id.jcc_title);
        tutorial = findViewById(R.id.jcc_tutorial);
        bgView = findViewById(R.id.jcc_bg_view);
    }

    /**
     * 上报点击事件
     */
    private void reportClickEvent(String buttonName) {
        SensorsStatistic.trackEventWhenReady("app_lineup_entrance_click", "button_name", buttonName);
    }

    /**
     * 绑定数据
     * @param displayGame 展示游戏
     */
    public void bindData(@Nullable DisplayGame displayGame, String from) {
        this.displayGame = displayGame;
        this.from = from;

        // isEnabled returns true only for a non-null game, so displayGame can be dereferenced
        // inside this branch.
        if (JccUtils.isEnabled(displayGame)) {
            JccStrategyCfg jccStrategyCfg = displayGame.getToolConfig().getJccStrategy();
            description.setText(jccStrategyCfg.getDescription());
            title.setText(jccStrategyCfg.getTitle());
            setVisibility(VISIBLE);
            // Listeners are attached only when the feature is enabled, and calling bindData again
            // replaces them; a view hidden by GONE never gets any.
            initEvent();
            refreshState();
            SensorsStatistic.trackEventWhenReady("app_lineup_entrance_show");
        } else {
            setVisibility(GONE);
        }
    }

    /**
     * 根据开关状态刷新
     */
    public void refreshState() {
        // Until bindData has supplied a game, the button keeps its inflated look.
        if (displayGame == null) {
            return;
        }

        if (JccUtils.isOpen()) {
            switchBtn.setBackgroundResource(R.drawable.shape_1fffc138_void_14);
            switchBtn.setText(R.string.close);
            switchBtn.setTextColor(UiUtils.getColorById(R.color.color_FFC138));
        } else {
            switchBtn.setBackgroundResource(R.drawable.shape_1f00d176_void_14);
            switchBtn.setText(R.string.open);
            switchBtn.setTextColor(UiUtils.getColorById(R.color.color_00D176));
        }
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    public void setViewBackground(int resId) {
        bgView.setBackgroundResource(resId);
    }
}

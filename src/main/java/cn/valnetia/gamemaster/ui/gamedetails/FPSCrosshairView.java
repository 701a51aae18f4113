/*
 * Shows a crosshair-helper card for a game and a switch that turns the overlay on or off. bindData
 * decides visibility from the game's tool config and, when enabled, fills the title and
 * description, attaches the click handlers and paints the switch. refreshState treats the feature
 * as on only when the FPS float window is shown and overlay permission is granted. Turning it on
 * runs a permission flow that reports success asynchronously. setActivity must be called before
 * clicks can act.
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
import cn.valnetia.gamemaster.bean.FpsAuxiliaryAsteroidCfg;
import cn.valnetia.gamemaster.data.AppSettings;
import cn.valnetia.gamemaster.floatwindow.FloatWindowManager;
import cn.valnetia.gamemaster.gametools.plugin.frontSight.FrontSightHelper;
import cn.valnetia.gamemaster.gametools.plugin.frontSight.FrontSightPermissionFlow;
import cn.valnetia.gamemaster.permission.PermissionsManager;
import cn.valnetia.gamemaster.statistic.SensorsStatistic;
import cn.valnetia.gamemaster.ui.uiutils.UiUtils;

import com.dalvolin.common.DalvolinLog;

public class FPSCrosshairView extends ConstraintLayout {

    private static final String LOG_TAG = "DalvolinFrontSight";

    /**
     * Supplied by setActivity; clicks are ignored or logged as failures while it is null or
     * finished.
     */
    private Activity activity;
    private TextView descriptionText;
    private View backgroundView;
    private TextView tutorialButton;
    private TextView switchButton;
    private DisplayGame game;
    private TextView titleText;
    private String position;

    public FPSCrosshairView(Context context) {
        this(context, null);
    }

    public FPSCrosshairView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FPSCrosshairView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    /**
     * Called on every enabled bindData; setOnClickListener replaces the earlier handlers. The
     * lambdas read the fields at click time, so they use the latest game and position.
     */
    private void initEvent() {
        switchButton.setOnClickListener(view -> {
            boolean permissionOk = PermissionsManager.canDrawOverlays(AppMain.getContext());
            // A shown window without overlay permission still counts as off, so the click re-runs
            // the permission flow instead of disabling.
            if(!FloatWindowManager.getInstance().isFpsWindowShown()||!permissionOk){
                if(!UiUtils.isActivityGone(activity) && null != game){
                    FrontSightPermissionFlow.getInstance().start(activity, game, position, (success, result) -> {
                        // The switch is repainted only on success; a failure leaves it as it was
                        // and the failure result is sent as the tracked value.
                        if (success) {
                            FrontSightHelper.enableFrontSight();
                            refreshState();
                        }
                        SensorsStatistic.trackEventWithParams("app_front_sight_open", "result", success ? "open_success" : result, "position", position);
                    });
                }else{
                    DalvolinLog.warn(LOG_TAG, "open reconnect func failed:null activity or null game");
                }
            }else{
                FrontSightHelper.disableFrontSight();
                refreshState();
            }
        });
        tutorialButton.setOnClickListener(view -> {
            if(UiUtils.isActivityGone(activity)){
                return;
            }
            FrontSightHelper.openTutorial(activity, game);
            // The tutorial is marked viewed only after it was opened for a live activity.
            AppSettings.getInstance().markFrontSightTutorialViewed();
            SensorsStatistic.trackEventWithProperty("app_front_sight_tutorial", "position", position);
        });
    }

    private void initView(Context context) {
        LayoutInflater.from(context).inflate(R.layout.layout_fps_crosshair, this);
        descriptionText = findViewById(R.id.fps_description);
        switchButton = findViewById(R.id.fps_switch_btn);
        titleText = findViewById(R.id.fps_title);
        tutorialButton = findViewById(R.id.fps_tutorial);
        backgroundView = findViewById(R.id.fps_bg_view);
    }

    /**
     * Stores game and position before the enabled check, so refreshState can still see a non-null
     * game even when the card ends up hidden.
     */
    public void bindData(@Nullable DisplayGame game,String position) {
        this.game = game;
        this.position = position;
        if(FrontSightHelper.isFpsCrosshairEnabled(game)){
            FpsAuxiliaryAsteroidCfg fpsAuxiliaryAsteroid = game.getToolConfig().getFpsAuxiliaryAsteroid();
            descriptionText.setText(fpsAuxiliaryAsteroid.getDescription());
            titleText.setText(fpsAuxiliaryAsteroid.getTitle());
            setVisibility(VISIBLE);
            initEvent();
            refreshState();
            SensorsStatistic.trackEventWithParams("app_front_sight_show", "game_name", game.getGameName(), "position", position);
        }else{
            setVisibility(GONE);
        }
    }

    /**
     * With no bound game it returns without touching the switch, leaving its inflated appearance.
     */
    public void refreshState(){
        if(null == game){
            return;
        }
        if(FloatWindowManager.getInstance().isFpsWindowShown() && PermissionsManager.canDrawOverlays(AppMain.getContext())){
            switchButton.setBackgroundResource(R.drawable.shape_1fffc138_void_14);
            switchButton.setText(R.string.close);
            switchButton.setTextColor(AppMain.getContext().getResources().getColor(R.color.color_FFC138));
        }else{
            switchButton.setBackgroundResource(R.drawable.shape_1f00d176_void_14);
            switchButton.setText(R.string.open);
            switchButton.setTextColor(AppMain.getContext().getResources().getColor(R.color.color_00D176));
        }
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    public void setViewBackground(int res){
        this.backgroundView.setBackgroundResource(res);
    }
}

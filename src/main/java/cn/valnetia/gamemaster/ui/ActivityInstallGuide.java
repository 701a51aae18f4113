/*
 * Shows an install-completion guide for a game held in a static field that callers set with
 * setPendingGame before launching. On creation it fills the icon, name and a MIUI tip, and picks
 * which pair of buttons to show by checking whether the installed version already equals the
 * game's new version code. Each click sends a statistics event with the click type and, when
 * known, the game name, then opens the main screen to accelerate the game, opens the home tab, or
 * just closes.
 */
package cn.valnetia.gamemaster.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import cn.valnetia.gamemaster.R;
import cn.valnetia.gamemaster.app.AppInfo;
import cn.valnetia.gamemaster.bean.DisplayGame;
import cn.valnetia.gamemaster.data.DisplayGameListManager;
import cn.valnetia.gamemaster.download.GameInfo;
import cn.valnetia.gamemaster.permission.PermissionsManager;
import cn.valnetia.gamemaster.statistic.UmengStatistic;
import cn.valnetia.gamemaster.ui.uiutils.UiUtils;
import cn.valnetia.gamemaster.ui.view.ImageGameIcon;

import com.bumptech.glide.Glide;
import com.dalvolin.common.DalvolinLog;
import com.dalvolin.common.data.AccelGame;
import com.dalvolin.common.utils.DeviceCheck;

import java.util.HashMap;

public class ActivityInstallGuide extends Activity implements View.OnClickListener {

    private static final String LOG_TAG = "DalvolinInstall";

    /**
     * Static, so it outlives this activity and is shared by every instance; while null the views
     * stay as the layout defines them.
     */
    private static AppInfo pendingGame;

    private ImageGameIcon gameIcon;
    private TextView gameNameView;
    private TextView miuiTipsView;
    private View backButton;
    private View doneButton;
    private View accelButton;
    private View resUpdateButton;

    public static void setPendingGame(AppInfo pendingGame) {
        ActivityInstallGuide.pendingGame = pendingGame;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_install_guide);
        initViews();
    }

    /*= 页面View的初始化与刷新 ========================================================================= */

    private void initViews() {
        gameIcon = findViewById(R.id.install_game_icon);
        gameNameView = findViewById(R.id.install_game_name);
        miuiTipsView = findViewById(R.id.activity_install_guide_miui_tips);
        accelButton = findViewById(R.id.activity_install_guide_accel);
        accelButton.setOnClickListener(this);
        backButton = findViewById(R.id.activity_install_guide_back);
        backButton.setOnClickListener(this);
        doneButton = findViewById(R.id.activity_install_guide_done);
        doneButton.setOnClickListener(this);
        resUpdateButton = findViewById(R.id.activity_install_guide_res_update);
        resUpdateButton.setOnClickListener(this);
        refreshViews();
    }

    /**
     * Returns early without a pending game, so buttons keep their layout visibility and no icon or
     * name is set.
     */
    private void refreshViews() {
        if (pendingGame == null) {
            return;
        }

        // Up to date offers done and resource update; otherwise accelerate and back are offered.
        if (isGameInstalledAndUpToDate()) {
            doneButton.setVisibility(View.VISIBLE);
            resUpdateButton.setVisibility(View.VISIBLE);
            accelButton.setVisibility(View.GONE);
            backButton.setVisibility(View.GONE);
        } else {
            accelButton.setVisibility(View.VISIBLE);
            backButton.setVisibility(View.VISIBLE);
            doneButton.setVisibility(View.GONE);
            resUpdateButton.setVisibility(View.GONE);
        }

        // A cached icon is used directly; only without one is it loaded from the icon URL with
        // Glide.
        Drawable drawable = pendingGame.getCachedIcon(this);
        if (drawable != null) {
            gameIcon.setImageDrawable(drawable);
        } else {
            Glide.with(this)
                    .asDrawable()
                    .load(pendingGame.getIconUrl())
                    .into(gameIcon);
        }
        gameNameView.setText(pendingGame.getName());
        // The tip shows only on MIUI devices that have development settings enabled.
        boolean show = DeviceCheck.isMiui()
                && PermissionsManager.isDevelopmentSettingsEnabled(getApplicationContext());
        miuiTipsView.setVisibility(show ?
                View.VISIBLE :
                View.GONE);
    }

    /**
     * True only when the package is a known display game, an update package URL exists, and the
     * installed versionCode equals the download's new version code; e.g. installed 120 against new
     * 120 gives true, 119 gives false. A true result also sets the game's resource status to
     * UPDATE_REAL.
     */
    private boolean isGameInstalledAndUpToDate() {
        if (pendingGame == null) {
            return false;
        }

        final String pkgName = pendingGame.getPackageName();
        DisplayGame displayGame = DisplayGameListManager.getInstance().getGameByPackage(pkgName);
        if (displayGame == null) {
            return false;
        }
        // 检查是否有更新
        boolean hasUpdate = DisplayGameListManager.getInstance().hasUpdatePackageUrl(displayGame);
        if (!hasUpdate) {
            return false;
        }
        // 检查是否已经更新
        final PackageManager pm = getPackageManager();
        int versionCode;
        try {
            // getPackageInfo throws when the package is not installed, and any exception counts as
            // not up to date.
            versionCode = pm.getPackageInfo(pkgName, 0).versionCode;
        } catch (Exception e) {
            return false;
        }
        boolean res = versionCode == displayGame.getDownloadAccelGame().getNewVersionCode();
        if (res) {
            displayGame.setResStatus(GameInfo.UpdateState.UPDATE_REAL);
        }
        return res;
    }

    /*= 按钮点击响应 ========================================================================= */

    @SuppressLint("NonConstantResourceId")
    @Override
    public void onClick(View v) {
        // The game key is added only when a pending game exists, so otherwise the event carries
        // only the click type.
        HashMap<String, String> event = new HashMap<>();
        if (pendingGame != null) {
            event.put("game", pendingGame.getGameName());
        }
        switch (v.getId()) {
            case R.id.activity_install_guide_accel:
                DalvolinLog.debug(LOG_TAG, "ActivityInstallGuide click start accel");
                event.put("click", "boost");
                UmengStatistic.sendEvent(this, UmengStatistic.StatisticEvent.INSTALLATION_COMPLETION_GUIDE, event);
                // The main screen is launched even without a pending game; acceleration then runs
                // only if the activity tracked as current is an ActivityMain, and this guide is
                // not finished on this path.
                UiUtils.launchActivity(this, ActivityMain.class);
                if (pendingGame == null) {
                    return;
                }
                AccelGame accelGame = pendingGame.getAccelGame();
                Activity activity = ActivityBase.getCurrentActivity();
                if (activity instanceof ActivityMain) {
                    ActivityMain activityMain = (ActivityMain) activity;
                    activityMain.accelerateGame(accelGame.gameUid, "install_complete_page");
                }
                break;
            case R.id.activity_install_guide_back:
                DalvolinLog.debug(LOG_TAG, "ActivityInstallGuide click back");
                event.put("click", "back");
                UmengStatistic.sendEvent(this, UmengStatistic.StatisticEvent.INSTALLATION_COMPLETION_GUIDE, event);
                finish();
                break;
            case R.id.activity_install_guide_res_update:
                DalvolinLog.debug(LOG_TAG, "ActivityInstallGuide click update res");
                event.put("click", "update_res");
                UmengStatistic.sendEvent(this, UmengStatistic.StatisticEvent.INSTALLATION_COMPLETION_GUIDE, event);
                // Opens the home tab at index 0 with no extra data, then closes this guide.
                ActivityMain.openTab(this, ActivityMain.TAB_HOME, 0, null);
                finish();
                break;
            case R.id.activity_install_guide_done:
                DalvolinLog.debug(LOG_TAG, "ActivityInstallGuide click done");

                event.put("click", "done");
                UmengStatistic.sendEvent(this, UmengStatistic.StatisticEvent.INSTALLATION_COMPLETION_GUIDE, event);
                finish();
                break;
            default:
                break;
        }
    }
}

/*
 * Static helpers for the FPS crosshair feature. They check a DisplayGame's crosshair flag and
 * tutorial URL, open that tutorial in a web page, and switch the crosshair float windows on or off
 * through FloatWindowManager.
 */
package cn.valnetia.gamemaster.gametools.plugin.frontSight;

import android.content.Context;

import androidx.annotation.Nullable;

import cn.valnetia.gamemaster.AppMain;
import cn.valnetia.gamemaster.R;
import cn.valnetia.gamemaster.bean.DisplayGame;
import cn.valnetia.gamemaster.floatwindow.FloatWindowManager;
import cn.valnetia.gamemaster.ui.ActivityWeb;

import com.brisario.viewcommon.utils.ToastUtil;
import com.dalvolin.common.utils.StringUtils2;

public class FrontSightHelper {

    private static final String LOG_TAG = "DalvolinFrontSight";

    public static boolean isFpsCrosshairEnabled(@Nullable DisplayGame game) {
        return game != null && game.isFPSCrosshair();
    }

    /**
     * Walks down game, tool config and getFpsAuxiliaryAsteroid without dereferencing null; any
     * null link or an empty URL counts as missing.
     */
    public static boolean isTutorialUrlMissing(@Nullable DisplayGame game) {
        return game == null
                || game.getToolConfig() == null
                || game.getToolConfig().getFpsAuxiliaryAsteroid() == null
                || StringUtils2.isEmpty(game.getToolConfig().getFpsAuxiliaryAsteroid().getTutorialUrl());
    }

    public static void openTutorial(Context context, @Nullable DisplayGame game) {
        if (FrontSightHelper.isTutorialUrlMissing(game)) {
            ToastUtil.showStringResToast(R.string.resource_download_tutorial_url_invalid);
            return;
        }
        // The game's unique id is appended as a uid query parameter, so URL T and id 7 give
        // T?uid=7.
        ActivityWeb.startWebPage(
                context,
                String.format("%s?uid=%s", game.getToolConfig().getFpsAuxiliaryAsteroid().getTutorialUrl(), game.getUniqueId()),
                R.string.fps_tutorial_title,
                false
        );
    }

    /**
     * Shows the ball view and dismisses the action view with flag false, both with the application
     * context.
     */
    public static void enableFrontSight() {
        FloatWindowManager floatWindowManager = FloatWindowManager.getInstance();
        floatWindowManager.showFpsBallView(AppMain.getContext());
        floatWindowManager.dismissFpsActionView(AppMain.getContext(), false);
    }

    /**
     * Dismisses all three FPS windows: the ball view, the action view (with flag true) and the
     * show view.
     */
    public static void disableFrontSight() {
        FloatWindowManager floatWindowManager = FloatWindowManager.getInstance();
        Context applicationContext = AppMain.getContext();
        floatWindowManager.dismissFpsBallView(applicationContext);
        floatWindowManager.dismissFpsActionView(applicationContext, true);
        floatWindowManager.dismissFpsShowView(applicationContext);
    }
}

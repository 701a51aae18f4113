/*
 * Static helpers for the MOBA guide line: turning integer config values into float ratios,
 * checking whether the feature and its tutorial are available for a game, opening the tutorial web
 * page, and showing or hiding the floating views through FloatWindowManager. The public static
 * listener receives hero names passed to notifyHeroChanged.
 */
package cn.valnetia.gamemaster.gametools.plugin.mobaGuideLine;

import android.content.Context;

import androidx.annotation.Nullable;

import cn.valnetia.gamemaster.AppMain;
import cn.valnetia.gamemaster.R;
import cn.valnetia.gamemaster.bean.DisplayGame;
import cn.valnetia.gamemaster.floatwindow.FloatWindowManager;
import cn.valnetia.gamemaster.gametools.plugin.mobaGuideLine.data.GuideLineBean;
import cn.valnetia.gamemaster.ui.ActivityWeb;

import com.brisario.viewcommon.utils.ToastUtil;
import com.dalvolin.common.utils.StringUtils2;
import com.dalvolin.common.utils.DalvolinEnvUtils;

import java.util.List;

import accel.AccelManager;

import dalvolin.logging.SdkLog;

public class MobaGuideLineUtils {

    private static final String UTILS_TAG = "MobaGuideLineUtils";

    private static final String TAG = "DalvolinMobaGuideLine";

    /**
     * value/200.
     */
    public static float toRatioOf200(int value) {
        // Example: 100 gives 0.5.
        return value / 200f;
    }

    /**
     * value/100.
     */
    public static float toRatioOf100(int value) {
        return value / 100f;
    }

    /**
     * value/200 + 0.5f.
     */
    public static float toOffsetRatio(int value) {
        // Example: -100 gives 0.0, 0 gives 0.5 and 100 gives 1.0.
        return value / 200f + 0.5f;
    }

    /**
     * 是否可使用MOBA辅助瞄准线，且是MOBA类型游戏
     */
    public static boolean isGuideLineAvailable(@Nullable DisplayGame game) {
        // Needs the guide line enabled, a supported system and a MOBA guide-line game; a null game
        // gives false.
        return AccelManager.getInstance().isGuideLineEnabled() && DalvolinEnvUtils.isSystemSupported() && isMobaGuideLine(game);
    }

    public static boolean isMobaGuideLine(@Nullable DisplayGame game) {
        return (game != null) && game.isMobaGuideLine();
    }

    public static boolean isTutorialUrlMissing(@Nullable DisplayGame game) {
        // The checks short-circuit, so each getter runs only after its parent is known non-null;
        // an empty URL also counts as missing.
        return (game == null) || (game.getToolConfig() == null) || (game.getToolConfig().getMobaAuxiliaryCfg() == null)
                || (StringUtils2.isEmpty(game.getToolConfig().getMobaAuxiliaryCfg().getTutorialUrl()));
    }

    public static void notifyHeroChanged(String hero) {
        SdkLog.logDebug("[%s][%s] - onDataChanged hero:%s", TAG, UTILS_TAG, hero);
        // Reading the field once into a local means a reassignment between the null check and the
        // call cannot change which listener is called.
        OnDataChangedListener current = listener;
        if (current != null) {
            current.onDataChanged(hero);
        }
    }

    public static void openTutorial(Context context, @Nullable DisplayGame game) {
        // This check ensures game and its config are non-null in the format below.
        if (isTutorialUrlMissing(game)) {
            ToastUtil.showStringResToast(R.string.resource_download_tutorial_url_invalid);
            return;
        }
        // Example: tutorial URL u and unique id 7 open u?uid=7.
        ActivityWeb.startWebPage(context,
                String.format("%s?uid=%s", game.getToolConfig().getMobaAuxiliaryCfg().getTutorialUrl(), game.getUniqueId()),
                R.string.moba_guide_title,
                false);
    }

    public static void showGuideLines(boolean show, @Nullable String hero, @Nullable List<GuideLineBean> list) {
        // The line view is always dismissed first, so show=true replaces any existing view and
        // show=false only hides it.
        FloatWindowManager.getInstance().dismissMobaLineView();
        if (show) {
            FloatWindowManager.getInstance().showMobaLineView(AppMain.getContext(), list, GuideLineShowView.MODE_ARC);
        }
    }

    public static void applyFloatWindowState(boolean isPluginShow, boolean isShowActionView, boolean dismissLineView) {
        if (dismissLineView) {
            FloatWindowManager.getInstance().dismissMobaLineView();
        }
        FloatWindowManager.getInstance().dismissMobaActionView(AppMain.getContext(), isPluginShow);
        FloatWindowManager.getInstance().showMobaBallView(AppMain.getContext(), isShowActionView);
    }

    public static void resetFloatWindow() {
        FloatWindowManager.getInstance().dismissMobaBallView(AppMain.getContext(), true);
        FloatWindowManager.getInstance().dismissMobaLineView();
        FloatWindowManager.getInstance().dismissMobaActionView(AppMain.getContext(), true);
    }

    public interface OnDataChangedListener {

        void onDataChanged(String hero);

    }

    /**
     * Holds a single listener; assigning replaces the old one, and while null, hero changes are
     * only logged.
     */
    @Nullable
    public static OnDataChangedListener listener;
}

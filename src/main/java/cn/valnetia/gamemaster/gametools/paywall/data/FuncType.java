package cn.valnetia.gamemaster.gametools.paywall.data;

import androidx.annotation.IntDef;
import androidx.annotation.NonNull;
import androidx.annotation.StringDef;

import java.util.HashMap;
import java.util.Map;

/**
 * Two parallel id sets for the same seven tools. Portal strings match toolType in the downloaded
 * config; Android ints are used inside the app.
 */
public class FuncType {

    public static class Portal {

        @StringDef({
                FUNC_JCC_RECOMMENDER, FUNC_CROSSHAIR, FUNC_GRAB, FUNC_GUIDE_LINE,
                FUNC_ONE_KEY_CHANGE, FUNC_HS_SKIP_BATTLE, FUNC_HS_MARKER})
        @interface FuncTypePortal {
        }

        // 金铲铲推荐
        public static final String FUNC_JCC_RECOMMENDER = "jccStrategy";

        // FPS 准星
        public static final String FUNC_CROSSHAIR = "fpsAuxiliaryAsteroid";

        // 快速领包
        public static final String FUNC_GRAB = "qucikGrabBag";

        // MOBA 辅助线
        public static final String FUNC_GUIDE_LINE = "mobaAuxiliaryLine";

        // 己方英雄全买一键换
        public static final String FUNC_ONE_KEY_CHANGE = "replaceEquip";

        // 炉石拔线
        public static final String FUNC_HS_SKIP_BATTLE = "hearthstoneDisconnect";

        // 炉石记牌器
        public static final String FUNC_HS_MARKER = "cardCounterCfg";

    }

    /**
     * Ids run from 1 to 7. A new tool needs a value here, in Portal, in both annotations and in
     * both maps below.
     */
    public static class Android {

        @IntDef({
                FUNC_JCC_RECOMMENDER, FUNC_CROSSHAIR, FUNC_GRAB, FUNC_GUIDE_LINE,
                FUNC_ONE_KEY_CHANGE, FUNC_HS_SKIP_BATTLE, FUNC_HS_MARKER})
        public @interface FuncTypeAndroid {
        }

        // 金铲铲推荐
        public static final int FUNC_JCC_RECOMMENDER = 1;

        // FPS 准星
        public static final int FUNC_CROSSHAIR = 2;

        // 快速领包
        public static final int FUNC_GRAB = 3;

        // MOBA 辅助线
        public static final int FUNC_GUIDE_LINE = 4;

        // 己方英雄全买一键换
        public static final int FUNC_ONE_KEY_CHANGE = 5;

        // 炉石拔线
        public static final int FUNC_HS_SKIP_BATTLE = 6;

        // 炉石记牌器
        public static final int FUNC_HS_MARKER = 7;

    }

    /**
     * Android id to Portal config key. An unlisted id yields null, which PaywallDataManager treats
     * as free with no background.
     */
    @NonNull
    public static final Map<Integer, String> FUNC_PORTAL_MAP;

    /**
     * Android id to the name sent as "from" in statistics and shown in log tags.
     */
    @NonNull
    public static final Map<Integer, String> FUNC_NAME_MAP;

    static {
        FUNC_PORTAL_MAP = new HashMap<>();
        FUNC_PORTAL_MAP.put(Android.FUNC_JCC_RECOMMENDER, Portal.FUNC_JCC_RECOMMENDER);
        FUNC_PORTAL_MAP.put(Android.FUNC_CROSSHAIR, Portal.FUNC_CROSSHAIR);
        FUNC_PORTAL_MAP.put(Android.FUNC_GRAB, Portal.FUNC_GRAB);
        FUNC_PORTAL_MAP.put(Android.FUNC_GUIDE_LINE, Portal.FUNC_GUIDE_LINE);
        FUNC_PORTAL_MAP.put(Android.FUNC_ONE_KEY_CHANGE, Portal.FUNC_ONE_KEY_CHANGE);
        FUNC_PORTAL_MAP.put(Android.FUNC_HS_SKIP_BATTLE, Portal.FUNC_HS_SKIP_BATTLE);
        FUNC_PORTAL_MAP.put(Android.FUNC_HS_MARKER, Portal.FUNC_HS_MARKER);

        FUNC_NAME_MAP = new HashMap<>();
        FUNC_NAME_MAP.put(Android.FUNC_JCC_RECOMMENDER, "lineup");
        FUNC_NAME_MAP.put(Android.FUNC_CROSSHAIR, "front_sight");
        FUNC_NAME_MAP.put(Android.FUNC_GRAB, "auto_collect");
        FUNC_NAME_MAP.put(Android.FUNC_GUIDE_LINE, "auxiliary_line");
        FUNC_NAME_MAP.put(Android.FUNC_ONE_KEY_CHANGE, "switch_equipment");
        FUNC_NAME_MAP.put(Android.FUNC_HS_SKIP_BATTLE, "unplug_tool");
        FUNC_NAME_MAP.put(Android.FUNC_HS_MARKER, "recorder_tool");
    }
}

/*
 * Log tag constants for individual features, mostly LogTags.ROOT plus a suffix. HW_DEEP_LINK,
 * APK_TYPE and RES_TYPE are the only values without the prefix.
 */
package dalvolin.logging;

/**
 * Feature-level tags built on LogTags.ROOT, so e.g. DIALOG_HP is "DalvolinDialogHP".
 */
public class FeatureTags {
    /**
     * ROOT is a compile-time constant, so each concatenation is one too and is inlined into the
     * classes that use it. Changing ROOT needs those classes recompiled.
     */
    public static final String LOOT = LogTags.ROOT + "Loot";
    public static final String FILE = LogTags.ROOT + "File";
    public static final String DIALOG_HP = LogTags.ROOT + "DialogHP";
    public static final String DISPLAY_GAME = LogTags.ROOT + "DisplayGame";
    public static final String GOOGLEPAY = LogTags.ROOT + "Googlepay";
    public static final String PRODUCT = LogTags.ROOT + "Product";
    public static final String WEB = LogTags.ROOT + "Web";
    public static final String FACE_RECOGNIZE = LogTags.ROOT + "FaceRecognize";
    public static final String DOWNLOAD = LogTags.ROOT + "Download";
    public static final String INSTALL = LogTags.ROOT + "Install";
    public static final String USER_TASK = LogTags.ROOT + "UserTask";
    public static final String GAME_MOMENT = LogTags.ROOT + "GameMoment";
    public static final String VIP_H5 = LogTags.ROOT + "VipH5";
    public static final String HS_MARKER = LogTags.ROOT + "HsMarker";
    public static final String HS_RECONNECT = LogTags.ROOT + "HsReconnect";
    public static final String MOBA_GUIDE_LINE = LogTags.ROOT + "MobaGuideLine";
    public static final String FRONT_SIGHT = LogTags.ROOT + "FrontSight";
    public static final String ONE_KEY = LogTags.ROOT + "OneKey";
    public static final String TRANSLATE = LogTags.ROOT + "Translate";
    public static final String SHARE = LogTags.ROOT + "Share";
    public static final String JCC = LogTags.ROOT + "Jcc";
    public static final String TRAIL = LogTags.ROOT + "Trail";

    /**
     * "DalvolinLoginJob".
     */
    public static final String LOGIN_JOB = LogTags.ROOT + "LoginJob";

    /**
     * APK_TYPE and RES_TYPE are the bare labels "APK" and "RES", not log tags built on ROOT.
     */
    public static final String APK_TYPE = "APK";

    public static final String RES_TYPE = "RES";

    /**
     * "DalvolinCN".
     */
    public static final String CN = LogTags.ROOT + "CN";
    /**
     * Unlike its neighbours this is not prefixed, so it does not share the "Dalvolin" tag namespace.
     */
    public static final String HW_DEEP_LINK = "HWDeepLink";

    public static final String SPACE = LogTags.ROOT + "Space";

}

/*
 * Gathers the program's shared constant values in one place. These include small int codes grouped
 * by name prefix, timeouts and delays, archive file suffixes, app package names, region codes,
 * preference key strings, a module-type enum and an acceleration-mode enum. Nothing here computes
 * anything. Every field is static, and Constants and PrefKeys have private constructors, so values
 * are read through the class names. The parameter-marker annotations use SOURCE retention, so they
 * exist only for the compiler and tools and leave nothing in class files to inspect at run time.
 */
package com.dalvolin.common.data;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;
import java.util.Locale;

/** 定义一些常用的常量 */
public class Constants {

    /**
     * Private, so Constants cannot be instantiated. Its fields and nested types are reached
     * through the class name, for example Constants.PrefKeys.ROM_KEY.
     */
    private Constants() {
    }

    /**
     * Four identifier strings in the 8-4-4-4-12 hexadecimal UUID text layout. They differ only in
     * their final digit, so a change to any single character, dashes included, yields a different
     * identifier.
     */
    public static final String APP_ID_1 = "00000000-0000-0000-0000-000000000001";
    public static final String APP_ID_2 = "00000000-0000-0000-0000-000000000002";
    public static final String APP_ID_3 = "00000000-0000-0000-0000-000000000003";
    public static final String APP_ID_4 = "00000000-0000-0000-0000-000000000004";

    /**
     * TYPE_1 and OPTION_1 share the value 1, and TYPE_2 shares 2 with LEVEL_2, MODE_2, STATE_2 and
     * FLAG_2. A plain int therefore cannot show which group it came from, and each caller must
     * compare only against the group its value belongs to.
     */
    public static final int TYPE_1 = 1;
    public static final int TYPE_2 = 2;
    public static final int OPTION_0 = 0;
    public static final int OPTION_1 = 1;

    /**
     * LEVEL values run from 1 to 3 with no zero entry, unlike the MODE and STATE groups, which
     * start at 0.
     */
    public static final int LEVEL_1 = 1;
    public static final int LEVEL_2 = 2;
    public static final int LEVEL_3 = 3;

    /**
     * MODE values are consecutive from 0 to 3, so an int v matches one of them exactly when 0 <= v
     * <= 3.
     */
    public static final int MODE_0 = 0;
    public static final int MODE_1 = 1;
    public static final int MODE_2 = 2;
    public static final int MODE_3 = 3;

    /**
     * The annotation only silences an unused-symbol warning and changes nothing at run time; with
     * STATE_0 the STATE group spans 0, 1 and 2.
     */
    @SuppressWarnings("unused")
    public static final int STATE_0 = 0;
    public static final int STATE_1 = 1;
    public static final int STATE_2 = 2;

    /**
     * Named after its own value, so changing the number without renaming the constant would leave
     * the name and value disagreeing; the same holds for the two codes below.
     */
    public static final int CODE_66666 = 66666;

    public static final int CODE_33333 = 33333;

    public static final int CODE_33334 = 33334;

    /** 聊天类应用包名 */
    @SuppressWarnings("SpellCheckingInspection")
    public static String[] CHAT_PACKAGES = {
            "com.alibaba.android.rimet",    // 钉钉
            "com.tencent.mm",               // 微信
    };

    /**
     * The FLAG values include 3, 5, 6 and 7, which share bits with one another, so each value
     * identifies a single choice. They cannot be OR-ed together and separated again as independent
     * bit flags.
     */
    public static final int FLAG_0 = 0;
    public static final int FLAG_2 = 2;
    public static final int FLAG_3 = 3;
    public static final int FLAG_4 = 4;
    public static final int FLAG_5 = 5;
    public static final int FLAG_6 = 6;
    public static final int FLAG_7 = 7;
    public static final int FLAG_8 = 8;



    /**
     * Passing a fixed locale keeps formatted text independent of the device setting. For example,
     * String.format(LOCALE_US, "%.1f", 1.5) gives "1.5" even where the default locale would write
     * "1,5".
     */
    public static final Locale LOCALE_US = Locale.US;

    /**
     * 15000 milliseconds is 15 seconds. Being an int, it fits APIs that take int millisecond
     * timeouts, such as URLConnection.setConnectTimeout.
     */
    public static final int TIMEOUT_MS = 15000;
    public static final int TIMEOUT_90 = 90;

    /**
     * The charset is passed by name, so InputStreamReader can throw UnsupportedEncodingException,
     * an IOException subclass, which InstalledAppProvider.parse already declares.
     */
    public static final String CHARSET_NAME = "UTF-8";
    public static final int DELAY_500 = 500;
    public static final String DOWNLOAD_ACCEL_TAG = "C.DownloadAccel";
    public static final String PLATFORM_ANDROID = "android";

    /** 零宽空格 */
    public static final String ZERO_WIDTH_SPACE = "\u200b";

    /**
     * Each suffix includes its leading dot, so none is a suffix of another. For example,
     * "game.xapk".endsWith(APK_SUFFIX) is false because its last four characters are "xapk", and
     * only XAPK_SUFFIX matches it.
     */
    public static final String APK_SUFFIX = ".apk";

    public static final String APKS_SUFFIX = ".apks";
    public static final String XAPK_SUFFIX = ".xapk";

    /**
     * Exact package-name strings. Android package names are case-sensitive, so mixed-case values
     * such as GOOSE_DUCK_PACKAGE must be kept exactly as written.
     */
    public static final String LOLM_PACKAGE = "com.tencent.lolm";
    public static final String SGAME_PACKAGE = "com.tencent.tmgp.sgame";
    public static final String MDNF_PACKAGE = "com.nexon.mdnf";
    public static final String PUBG_IG_PACKAGE = "com.tencent.ig";
    public static final String PUBG_IGCE_PACKAGE = "com.tencent.igce";
    public static final String PUBG_IGLITE_PACKAGE = "com.tencent.iglite";
    public static final String PUBG_IMOBILE_PACKAGE = "com.pubg.imobile";
    public static final String PUBG_KRMOBILE_PACKAGE = "com.pubg.krmobile";

    /**
     * 国际服游戏包名
     */
    public static final String SGAME_GLOBAL_PACKAGE = "com.levelinfinite.sgameGlobal";

    /**
     * Holds the same string as SGAME_PACKAGE, so the two constants are interchangeable today, and
     * editing one without the other makes them diverge.
     */
    public static final String SGAME_TMGP_PACKAGE = "com.tencent.tmgp.sgame";

    /**
     * Goose Goose Duck
     */
    public static final String GOOSE_DUCK_PACKAGE = "com.Gaggle.fun.GooseGooseDuck";

    public static final String BOB_PACKAGE = "com.ztgame.bob";

    /**
     * 炉石传说
     */
    public static final String HEARTHSTONE_PACKAGE = "com.blizzard.wtcg.hearthstone";

    public static final String DREAMBOX_PACKAGE = "com.dalvolin.dreambox";

    public static final String JETT_PACKAGE = "cn.valnetia.jett";

    public static final String PUBGM_REKOO_PACKAGE = "com.rekoo.pubgm";

    /**
     * 微信
     */
    public static final String WECHAT_PACKAGE = "com.tencent.mm";

    /**
     * 微信启动界面
     */
    public static final String WECHAT_LAUNCHER_ACTIVITY = "com.tencent.mm.ui.LauncherUI";

    /**
     * QQ
     */
    public static final String QQ_PACKAGE = "com.tencent.mobileqq";

    /**
     * QQ Lite
     */
    public static final String QQ_LITE_PACKAGE = "com.tencent.qqlite";

    /**
     * 钉钉 Android
     */
    public static final String DINGTALK_PACKAGE = "com.alibaba.android.rimet";

    /**
     * 微博
     */
    public static final String WEIBO_PACKAGE = "com.sina.weibo";

    /**
     * Switch商店（限免）
     */
    public static final String SWITCH_STORE_NAME = "Switch商店（限免）";

    /**
     * Switch游戏联机（限免）
     */
    public static final String SWITCH_GAME_NAME = "Switch游戏联机（限免）";

    /**
     * Nintendo Eshop包名
     */
    public static final String NINTENDO_ESHOP_PACKAGE = "net.nintendo.eshop";

    /**
     * Nintendo Online包名
     */
    public static final String NINTENDO_ONLINE_PACKAGE = "net.nintendo.online";

    /**
     * 加速程序名
     */
    public static final String ACCELERATOR_NAME = "Example Booster";

    /**
     * 地区代码
     */
    public static class RegionCode {
        /**
         * Region codes are lowercase two-letter strings, so a case-sensitive comparison such as
         * "CN".equals(CN) is false unless the input is lowercased first.
         */
        public static final String CN = "cn";

        public static final String RU = "ru";

        /**
         * As with STATE_0, the annotation only suppresses an unused-symbol warning; the value is
         * still compiled into the class.
         */
        @SuppressWarnings("unused")
        public static final String IN = "in";
    }

    /**
     * 标记ISP（运营商）类型的参数
     */
    @Retention(RetentionPolicy.SOURCE)
    @Target(ElementType.PARAMETER)
    public @interface IspParam {
    }

    /**
     * 标记地区类型的参数
     */
    @Retention(RetentionPolicy.SOURCE)
    @Target(ElementType.PARAMETER)
    public @interface RegionParam {
    }

    /**
     * 标记渠道的参数
     */
    @Retention(RetentionPolicy.SOURCE)
    @Target(ElementType.PARAMETER)
    public @interface ChannelParam {
    }

    /**
     * 模块类型
     */
    public enum ModuleType {
        /**
         * Each constant passes a string equal to its own identifier, so the name field and the
         * built-in name() method return the same text. Renaming a constant without its string
         * would make the two differ.
         */
        SDK("SDK"),
        UI("UI"),
        SERVICE("SERVICE"),
        ROM("ROM"),
        UM_CHANNEL("UM_CHANNEL"),
        SAND_BOX("SAND_BOX"),
        EMULATOR_CHECK("EMULATOR_CHECK"),
        EGUAN("EGUAN"),
        LEAK_CANARY("LEAK_CANARY");

        /**
         * A public field named name lives alongside the enum's final name() method. Java allows
         * this because fields and methods have separate namespaces, but ModuleType.SDK.name and
         * ModuleType.SDK.name() are different accesses.
         */
        public final String name;

        /**
         * Enum constructors are implicitly private and run once for each of the nine constants
         * above, when the enum class is initialized.
         */
        ModuleType(String name) {
            this.name = name;
        }
    }

    /**
     * 加速模式
     */
    public enum AccelMode {
        /**
         * 普通模式
         */
        ACCEL_MODE_ORDINARY,

        /**
         * 稳定模式
         */
        ACCEL_MODE_STABLE,

        /**
         * 竞技模式
         */
        ACCEL_MODE_ATHLETICS

    }

    /**
     * 标记加速模式的参数
     */
    @Retention(RetentionPolicy.SOURCE)
    @Target(ElementType.PARAMETER)
    public @interface AccelModeParam {
    }

    /**
     * 标记节点的参数
     */
    @Retention(RetentionPolicy.SOURCE)
    @Target(ElementType.PARAMETER)
    public @interface NodeParam {
    }

    /**
     * Holds 201 as an int, so it compares directly with numeric response codes.
     * PortalStatistic.resultOf maps 201 to its "other" result, since that method only
     * distinguishes 200 and 304.
     */
    public static final class StatusCode {

        /** 状态码 201 */
        public static final int CODE_201 = 201;
    }

    /**
     * 各类 Key 值
     */
    public static class PrefKeys {
        /**
         * The alias values are one or two letters long and distinct from one another and from the
         * key_-prefixed strings below.
         */
        public static class KeyAlias {
            public static final String ALIAS_V = "v";
            public static final String ALIAS_O = "o";
            public static final String ALIAS_M = "m";
            public static final String ALIAS_HO = "ho";
        }
        /**
         * Each key string must stay distinct within PrefKeys. Two constants holding the same text
         * would address the same stored entry and overwrite each other's values.
         */
        public static final String BASE_URL_KEY = "key_base_url";
        public static final String MAIN_LOOP_SLEEP_TIME_KEY = "key_main_loop_sleep_time";
        public static final String NODE_LIST_KEY = "key_node_list";
        public static final String USER_CONFIG_KEY = "key_user_config";
        public static final String PORTAL_PORTRAITS_KEY = "key_portal_portraits";
        public static String PORTAL_MISC_KEY = "key_portal_misc";
        public static final String LOCAL_DNS_KEY = "key_local_dns";
        public static final String EIP_LIST_KEY = "key_eip_list";
        public static final String ROM_KEY = "key_rom";
        public static final String MARKET_NAME_KEY = "key_market_name";
        public static final String DEVICE_UID_KEY = "key_device_uid";
        public static final String CHANNEL_KEY = "key_channel";
        public static final String VERSION_KEY = "key_version";
        public static final String PHONE_MODEL_KEY = "key_phone_model";
        public static final String ISP_KEY = "key_isp";
        public static final String UPLOAD_ANNUAL_REPORT_KEY = "key_upload_annual_report";
        public static final String USER_ISP_KEY = "key_user_isp";
        public static final String DETECTED_ISP_KEY = "key_detected_isp";
        public static final String IS_USER_ACCELERATING_KEY = "key_is_user_accelerating";
        public static final String ACCEL_INFO_KEY = "key_accel_info";
        public static final String QOS_CONFIG_KEY = "key_qos_config";
        public static final String NET_STATE_KEY = "key_net_state";
        public static final String NET_DETAIL_KEY = "key_net_detail";
        public static final String USER_WIFI_ACCEL_KEY = "key_user_wifi_accel";
        public static final String SET_GLOBAL_ACCEL_CFG_KEY = "key_set_global_accel_cfg";
        public static final String SET_EMULATOR_KEY = "key_set_emulator";
        public static final String SET_WIFI_SIGNAL_KEY = "key_set_wifi_signal";
        public static final String SET_CELL_SIGNAL_KEY = "key_set_cell_signal";
        public static final String CELLULAR_STATE_CHANGE_KEY = "key_cellular_state_change";
        public static final String SET_IMSI_KEY = "key_set_imsi";
        public static final String SET_ROUND_OPENID_KEY = "key_set_round_openid";
        public static final String SET_ROUND_PVPID_KEY = "key_set_round_pvpid";
        public static final String GAME_NODE_TAG_LIST_KEY = "key_game_node_tag_list";
        public static final String SET_FOREGROUND_PACKAGE_KEY = "key_set_foreground_package";
        public static final String DUAL_WIFI_KEY = "key_dual_wifi";
        public static final String INJECT_KEY = "key_inject";
        public static final String DEBUG_MODE_KEY = "key_debug_mode";
        public static final String HOOK_MODULE_KEY = "key_hook_module";
        public static final String LOG_LEVEL_KEY = "key_log_level";
        public static final String BACKGROUND_ERROR_KEY = "key_background_error";
        public static final String BEACON_COUNTER_RESULT_KEY = "key_beacon_counter_result";
        public static final String ANDROID_VERSION_KEY = "key_android_version";
        public static final String ANDROID_VERSION_SDK_INT_KEY = "key_android_version_sdk_int";
        public static final String OS_VERSION_KEY = "key_os_version";
        public static final String SDK_PLAYER_LEVEL_KEY = "key_sdk_player_level";
        public static final String HOTSPOT_STATE_KEY = "key_hotspot_state";
        public static final String MTK_FEATURE_SUPPORTED_KEY = "key_mtk_feature_supported";
        public static final String CURRENT_APP_PACKAGE_NAME_KEY = "key_current_app_package_name";
        public static final String DUAL_WIFI_STATE_CHANGE_KEY = "key_dual_wifi_state_change";
        public static final String TEST_MTK_SWITCH_CHANGED_KEY = "key_test_mtk_switch_changed";
        public static final String MOBILE_SWITCH_STATE_KEY = "key_mobile_switch_state";
        public static final String IS_LOAD_MTK_SO_KEY = "key_is_load_mtk_so";
        public static final String MTK_DEVICE_ID_KEY = "key_mtk_device_id";
        public static final String ENABLE_DOWNLOAD_ACCEL_KEY = "key_enable_download_accel";
        public static final String MAIN_WIFI_FREQUENCY_KEY = "key_main_wifi_frequency";
        public static final String MOBILE_PRIVATE_IP_KEY = "key_mobile_private_ip";
        public static final String WIFI_IP_KEY = "key_wifi_ip";
        public static final String SWITCH_TUN_ADDR_KEY = "key_switch_tun_addr";
        public static final String CONSOLE_IP_KEY = "key_console_ip";
        public static final String SET_USER_ID_KEY = "key_set_user_id";
        public static final String SET_ENFORCE_SPECIFIC_CONFIG_KEY = "key_set_enforce_specific_config";
        public static final String HTTP_PROXY_PORT_KEY = "key_http_proxy_port";
        public static final String GET_MAIL_ACTION_KEY = "key_get_mail_action";
        public static final String MAIL_ACTION_SUCCESS_KEY = "key_mail_action_success";
        /**
         * These two values have no "key_" prefix, unlike their neighbours. Whatever is stored
         * under them is found only by this exact text.
         */
        public static final String RIOT_REGISTER_SUCCESS_KEY = "riot_register_success";
        public static final String RIOT_START_TO_REGISTER_KEY = "riot_start_to_register";
        public static final String GAME_SERVER_ID_KEY = "key_game_server_id";
        public static final String FRONT_GAME_UID_KEY = "key_front_game_uid";
        public static final String SWITCH_TRIPLE_PATH_KEY = "key_switch_triple_path";
        public static final String OTHER_SDK_LOAD_ERROR_KEY = "key_other_sdk_load_error";
        public static final String CPU_CORE_KEY = "key_cpu_core";
        public static final String CPU_SPEED_KEY = "key_cpu_speed";
        public static final String MEMORY_KEY = "key_memory";
        public static final String GAME_SERVER_IP_KEY = "key_game_server_ip";
        public static final String OPPO_AUTH_PACKAGE_NAME_KEY = "key_oppo_auth_package_name";
        public static final String DSDA_ENABLED_KEY = "key_dsda_enabled";
        public static final String IOS_TOURIST_KEY = "key_ios_tourist";
        public static final String DSDA_SUPPORTED_KEY = "key_dsda_supported";
        public static final String ADD_GAME_WITH_JSON_KEY = "key_add_game_with_json";

        /**
         * Private, so PrefKeys serves only as a namespace for its constants and the nested
         * KeyAlias class.
         */
        private PrefKeys() {
        }
    }
}

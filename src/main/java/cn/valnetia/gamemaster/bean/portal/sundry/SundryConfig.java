/*
 * Collects server-sent settings, each arriving as a raw key and string value, into one object.
 * parse is called once per pair and routes the value by its key constant into a typed field, a
 * list, or a nested config object, and drops keys it does not recognise. Some nested objects are
 * created once and parsed in place, while others are replaced by whatever their static parse
 * returns, so the getters for those check for null. Several getters supply fallbacks when nothing
 * usable was parsed. The list getters for UDP, ping and region write their defaults into the
 * stored list on first read, so reads and later parses share the same lists.
 */
package cn.valnetia.gamemaster.bean.portal.sundry;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import cn.valnetia.gamemaster.R;
import cn.valnetia.gamemaster.space.bean.SpaceHookConfig;
import cn.valnetia.gamemaster.space.bean.SpaceSundryConfig;
import cn.valnetia.gamemaster.ui.uiutils.UiUtils;
import cn.valnetia.gamemaster.utils.StringListUtils;

import com.dalvolin.common.data.GoogleInstallerConfig;
import com.dalvolin.common.utils.StringUtils2;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import accel.AccelManager;

import logging.LogUtils;

/**
 * 杂项（sundry）配置
 */
public class SundryConfig {

    /** google 安装器的相关配置 */
    public final GoogleInstallerConfig.Builder googleInstallerConfigBuilder = new GoogleInstallerConfig.Builder();

    /**
     * Each google_installer_* key below feeds one setter of googleInstallerConfigBuilder in parse;
     * the version code is the only value converted to int there.
     */
    public static final String KEY_GOOGLE_INSTALLER_APPEN = "google_installer_appEn";
    public static final String KEY_GOOGLE_INSTALLER_APPCN = "google_installer_appCn";
    public static final String KEY_GOOGLE_INSTALLER_MD5 = "google_installer_md5";
    public static final String KEY_GOOGLE_INSTALLER_PACKAGENAME = "google_installer_packageName";
    public static final String KEY_GOOGLE_INSTALLER_VERSIONNAME = "google_installer_versionName";
    public static final String KEY_GOOGLE_INSTALLER_VERSIONCODE = "google_installer_versionCode";
    public static final String KEY_GOOGLE_INSTALLER_SIZE = "google_installer_size";
    public static final String KEY_GOOGLE_INSTALLER_DOWNLOADURL = "google_installer_downloadUrl";
    public static final String KEY_GOOGLE_INSTALLER_ICONURL = "google_installer_iconUrl";
    public static final String KEY_GOOGLE_INSTALLER_APP_LABEL = "google_installer_appLabel";

    /** 配置变量：新用户客服开关 */
    static final String KEY_NEWUSER_SOBOT_SWITCH = "newuser_sobot_customer_switch";
    /** 配置变量：不能App官方渠道下载的包名 */
    public static final String KEY_DISABLE_APP_OFFICAL_DOWNLOAD = "disable_app_offical_download";
    /** 配置变量：UDP服务器IP地址 */
    public static final String KEY_UDP_NODES = "udp_nodes";
    /** 配置变量：网络诊断（Ping）的IP地址 */
    public static final String KEY_ICMP_ECHO = "icmp_echo";
    /** 配置变量：额外的游戏加速区域列表 */
    public static final String KEY_ADD_GAME_SERVICE_LOCATION = "add_game_service_location";
    public static final String KEY_BASE_H5_URL = "h5_base_url";
    public static final String KEY_NOTICE = "notice";
    static final String KEY_SOBOT_CHAT_PERSON = "sobot_chat_person_show";
    // 渠道包下载配置
    public static final String KEY_HOME_CHANNEL_DOWNLOAD_GUIDES = "homeDownloadGuideDialog";
    public static final String KEY_RIOT_BLACK_URL = "riotBlackUrlList";
    public static final String KEY_RIOT_REGISTER_TARGET_URL = "riotRegisterTargetUrl";
    public static final String KEY_RIOT_REGISTER_CHINESE_TURN = "riotRegisterChineseTurn";
    static final String KEY_PORTAL_PICTURE_BASE_URL = "portal_picture_base_url";
    /**
     * Single host that getPingIps adds when no icmp_echo addresses were parsed.
     */
    public static final String DEFAULT_PING_ADDRESS = "www.baidu.com";
    /**
     * 默认的 APK 下载加速配置信息JSON
     */
    public static final String DEFAULT_APK_DOWNLOAD_CONFIG =
            "{\"cn.wsds.gamemaster\":[{\"Domain\":{\"d.apk.example\":true}}]}";
    /**
     * Copied into udpIps by getUdpIps when that list is still empty at read time.
     */
    private static final String[] DEFAULT_UDP_ADDRESS = {
            "203.0.113.1",
            "203.0.113.2",
            "203.0.113.3",
            "203.0.113.4"
    };
    /**
     * The value is read as whole minutes; getAutoAuthIntervalMillis multiplies it by 60 000.
     */
    public static final String AUTO_AUTH_INTERVAL_MINUTES = "auto_auth_interval_minutes";
    // VIP 注册微信签约参数
    static final String VIP_SIGN_PARAMS = "vip_sign_params";
    static final String GAME_MOMENT = "game_moment";
    // VIP 购买引导弹窗配置 key
    static final String VIP_PURCHASE_GUIDE_DIALOG_CONFIGS = "vip_purchase_guide_dialog_configs";
    static final String KEY_ACCEL_BETTER_GUIDE_CONFIGS = "accel_better_guide_configs";
    // 身份认证 key
    static final String KEY_IDENTITY_AUTH_SWITCH = "identity_auth_switch";
    static final String KEY_IDENTITY_AUTH_NOTICE = "identity_auth_notice";
    static final String KEY_IDENTIFY_AUTH_REWARD_NOTICE = "identify_auth_reward_notice";
    static final String KEY_IDENTIFY_AUTH_REWARD_DESCRIPTION = "identify_auth_reward_description";
    // 日志配置
    static final String KEY_LOG_CONFIG = "log_config";
    static final String KEY_VERIFY_CODE_REQUEST_TIMES = "verify_code_request_times";
    static final String FREE_TRIAL_CONFIG = "free_trial_config";
    private static final String DEFAULT_BASE_H5_URL = "https://pay.portal.example";
    @Deprecated
    static final String HOMEPAGE_FLOAT_CONFIGS = "homepage_float_configs";
    //人脸识别配置
    static final String KEY_FACE_RECOGNITION_CONFIG = "face_recognition_config";
    // 一键装备配置 key
    static final String KEY_ONE_CLICK_EQUIP = "one_click_equip";


    //翻译配置
    static final String TRANSLATE_CONFIG = "translate_config";
    /**
     * Only the exact, case-sensitive string "true" yields true; "True", "1" or an empty string all
     * yield false, so a switch whose field defaults to true is turned off by any other value.
     */
    private boolean parseBoolean(@NonNull String value) {
        return TextUtils.equals(TRUE_STRING, value);
    }
    //鹅鸭杀标识
    static final String GOOSE_GOOSE_DUCK = "goose_duck_mark";
    /**
     * Created once and parsed in place from the goose_duck_mark value, so the reference handed out
     * by getGooseGooseDuckData still reflects later parses.
     */
    private final GooseGooseDuckConfig gooseGooseDuckData = new GooseGooseDuckConfig();

    public AccelBetterGuideConfig getAccelBetterGuideConfig() {
        return accelBetterGuideConfig;
    }

    /**
     * App 官方渠道下载的禁用包名集合
     */
    ArrayList<String> appOfficialDownloadDisableList = new ArrayList<>();
    /**
     * Filled from udp_nodes; getUdpIps adds the built-in addresses only if the list is empty when
     * it is read.
     */
    ArrayList<String> udpIps = new ArrayList<>();
    /**
     * Filled from icmp_echo; getPingIps adds DEFAULT_PING_ADDRESS only if the list is empty when
     * it is read.
     */
    ArrayList<String> pingIps = new ArrayList<>();
    /**
     * 备选地区列表
     */
    ArrayList<String> gameServiceLocationList = new ArrayList<>();
    /**
     * Stays null until portal_picture_base_url arrives; its getter has no fallback.
     */
    private String portalPictureBaseUrl;
    /**
     * KEY: {@link #KEY_BASE_H5_URL}
     */
    String baseH5Url = "";

    /**
     * Filled from game_download_accel and returned as is, with no default entries.
     */
    ArrayList<String> gameDownloadAccelList = new ArrayList<>(4);
    /**
     * This and the following final config objects are created once and updated by their own parse
     * methods, so their getters never return null.
     */
    final NoticeConfig noticeConfig = new NoticeConfig();
    final HomeChannelAPKBean homeChannelAPKBean = new HomeChannelAPKBean();
    final RiotSignUpConfig riotSignUpConfig = new RiotSignUpConfig();
    final FaceRecognitionConfig faceRecognitionConfig = new FaceRecognitionConfig();

    /**
     * 一键装备配置
     */
    final OneKeyConfig oneKeyConfig = new OneKeyConfig();
    final VipPurchaseGuideDialogConfig vipGuideDialogConfig = new VipPurchaseGuideDialogConfig();
    final AccelBetterGuideConfig accelBetterGuideConfig = new AccelBetterGuideConfig();
    final FreeTrialConfig freeTrialConfig = new FreeTrialConfig();
    /**
     * Stays -1 until verify_code_request_times is parsed; parse also falls back to -1.
     */
    private int verifyCodeRequestTimes = -1;
    // 是否显示客服人员
    private boolean sobotPersonShow = true;
    // 新用户客服开关
    private boolean newUserSobotSwitch = true;
    /**
     * - 是否启用实名认证
     */
    private int realNameAuthSwitch;
    /**
     * - 实名认证提示语
     */
    private String realNameAuthNotice;
    /**
     * - 领取奖励，如果未实名认证弹框弹窗提示语
     */
    private String realNameAuthRewardNotice;
    /**
     * - 奖励说明
     */
    private String realNameAuthRewardDescription;

    @Deprecated
    static final String KEY_VIP_EXPIRED_DIALOG = "vip_expired_dialog_config";
    /**
     * This field and the interval fields below keep these initial numbers until their key arrives,
     * and parse passes the same numbers as fallbacks to parseIntOrDefault.
     */
    private int sobotChatAnswerFailTimes = 5;
    private int continueBuyInterval = 365;

    //vip的续费间隔
    static final String KEY_CONTINUE_BUY_INTERVAL = "continue_buy_interval";
    private int discountCouponFloatShowInterval = 7;
    public static final String YOUHUIQUAN_FLOAT_VIEW_INTERVAL = "youhuiquan_float_view_interval";
    static final String APK_DOWNLOAD_ACCEL = "apk_download_accel";
    /**
     * Minutes; the default of 10 gives 600 000 ms from getAutoAuthIntervalMillis.
     */
    private int autoAuthInterval = 10;
    /**
     * Null until vip_sign_params is parsed, or when VipSignConfig.parse yields null;
     * getWxSignHintSwitch then treats the hint as on.
     */
    @Nullable
    private VipSignConfig vipSignConfig;
    @Nullable
    private OpenScreenAdConfig openScreenAdConfig;
    /**
     * APK 下载加速配置 JSON
     */
    private String apkDownloadAccelString;
    /**
     * Replaced by each game_moment value; null until then, which getGameMomentFeedbackUrl checks.
     */
    @Nullable
    private GameMomentConfig gameMomentConfig;

    public static final String DETAIL_AD_CONFIG = "detail_ad_config";
    static final String OPEN_SCREEN_AD_CONFIG = "open_screen_ad_config";
    static final String GAME_DOWNLOAD_ACCEL = "game_download_accel";
    static final String TRUE_STRING = "true";

    //空间 hook v2 配置
    public static final String SPACE_HOOK_CONFIG = "space_hook_v2";
    /**
     * Created once and parsed in place from space_hook_v2.
     */
    private final SpaceHookConfig spaceHookConfig = new SpaceHookConfig();

    //空间介绍配置
    public static final String SPACE_INTRODUCE = "space_introduce";
    /**
     * Replaced by each space_introduce value, so callers must handle null.
     */
    @Nullable
    private SpaceSundryConfig spaceSundryConfig;
    //客服对话回答失败次数
    static final String KEY_SOBOT_CHAT_ANSWER_FAIL_TIMES = "sobot_chat_answer_fail_times";
    //翻译配置
    @Nullable
    private TranslateConfig translateConfig;

    @NonNull
    public String getApkDownloadAccelString() {
        // StringUtils2 decides emptiness; the field starts null, so until apk_download_accel
        // arrives the built-in JSON is returned.
        return StringUtils2.isEmpty(this.apkDownloadAccelString) ? DEFAULT_APK_DOWNLOAD_CONFIG : this.apkDownloadAccelString;
    }

    /**
     * Returns the stored list itself, so a caller that modifies it changes what later reads and
     * parses see.
     */
    public ArrayList<String> getAppOfficialDownloadDisableList() {
        return appOfficialDownloadDisableList;
    }

    public long getAutoAuthIntervalMillis() {
        // The long literal 60_000L makes the product long, so a large minute count does not
        // overflow int; for example, 10 minutes gives 600 000 ms.
        return this.autoAuthInterval * 60_000L;
    }

    /**
     * 获取基础地址，如果没有配置则给默认生产地址
     *
     * @return url
     */
    @NonNull
    public String getBaseH5Url() {
        // Null and empty both fall back to DEFAULT_BASE_H5_URL, so an empty h5_base_url value is
        // treated like an unset one.
        String url = this.baseH5Url;
        return TextUtils.isEmpty(url) ? DEFAULT_BASE_H5_URL : url;
    }

    public int getContinueBuyInterval() {
        return continueBuyInterval;
    }

    public int getDiscountCouponFloatShowInterval() {
        return discountCouponFloatShowInterval;
    }

    public String getFaceRecognitionNotice() {
        // The three face-recognition getters delegate to faceRecognitionConfig, which is filled by
        // the face_recognition_config key.
        return faceRecognitionConfig.getNotice();
    }

    public ArrayList<Integer> getFaceRecognitionProvince() {
        return faceRecognitionConfig.getProvince();
    }

    public int getFaceRecognitionRatio() {
        return faceRecognitionConfig.getSamplingRatio();
    }

    @NonNull
    public ArrayList<String> getGameDownloadAccelList() {
        return gameDownloadAccelList;
    }

    @Nullable
    public String getGameMomentFeedbackUrl() {
        // The field is read once into a local, so the null check and the call see the same object.
        GameMomentConfig config = this.gameMomentConfig;
        return config == null ? null : config.getFeedback();
    }

    /**
     * 获取服务器地区列表，未配置时取资源中的默认列表
     *
     * @return 地区列表
     */
    @NonNull
    public ArrayList<String> getGameServiceLocationList() {
        // When nothing was parsed, the first read fills the stored list from the string-array
        // resource. The getter therefore writes shared state, and the resource entries stay in the
        // list afterwards.
        if (gameServiceLocationList.isEmpty()) {
            final String[] locations = UiUtils.getSafeContext(null)
                    .getResources().getStringArray(R.array.server_location_portal_sundry);
            gameServiceLocationList.addAll(Arrays.asList(locations));
        }
        return gameServiceLocationList;
    }

    public GooseGooseDuckConfig getGooseGooseDuckData() {
        return gooseGooseDuckData;
    }

    @NonNull
    public HomeChannelAPKBean getHomeChannelAPKBean() {
        return this.homeChannelAPKBean;
    }

    @NonNull
    public NoticeConfig getNoticeConfig() {
        return this.noticeConfig;
    }

    public String getOneKeyDesc() {
        return oneKeyConfig.getDesc();
    }

    @NonNull
    public List<String> getOneKeyPackageNames() {
        return oneKeyConfig.getGamePackageNames();
    }

    /**
     * The one-key getters read oneKeyConfig, which is parsed in place from one_click_equip.
     */
    public boolean getOneKeySwitcher() {
        return oneKeyConfig.getSwitcher();
    }

    public String getOneKeyTitle() {
        return oneKeyConfig.getTitle();
    }

    public String getOneKeyVideoUrl() {
        return oneKeyConfig.getVideoUrl();
    }

    @Nullable
    public OpenScreenAdConfig getOpenScreenAdConfig() {
        return this.openScreenAdConfig;
    }

    public int getOtherAppCreditValue() {
        // With no translate_config parsed, the literal 90 is returned; it equals
        // TranslateConfig.DEFAULT_OTHER_APP_CREDIT_VALUE.
        TranslateConfig config = this.translateConfig;
        return config == null ? 90 : config.getOtherAppCreditValue();
    }

    @NonNull
    public ArrayList<String> getPingIps() {
        // Adds the default to the stored list itself, so it remains there for every later read.
        if (pingIps.isEmpty()) {
            pingIps.add(DEFAULT_PING_ADDRESS);
        }
        return pingIps;
    }

    /*图片基础url*/
    public String getPortalPictureBaseUrl() {
        return portalPictureBaseUrl;
    }

    public String getRealNameAuthNotice() {
        return realNameAuthNotice;
    }

    public String getRealNameAuthRewardDescription() {
        return realNameAuthRewardDescription;
    }

    public String getRealNameAuthRewardNotice() {
        return realNameAuthRewardNotice;
    }

    public int getRealNameAuthSwitch() {
        return realNameAuthSwitch;
    }

    @Nullable
    public RiotSignUpConfig getRiotSignUpConfig() {
        return this.riotSignUpConfig;
    }

    public int getSobotChatAnswerFailTimes() {
        return this.sobotChatAnswerFailTimes;
    }

    public SpaceHookConfig getSpaceHookConfig() {
        return spaceHookConfig;
    }

    @Nullable
    public SpaceSundryConfig getSpaceSundryConfig() {
        return this.spaceSundryConfig;
    }

    /**
     * 获取免费试玩加速模式提示弹窗文案
     *
     * @return String
     */
    public String getSwitchModePopupDesc() {
        // The three free-trial texts come from freeTrialConfig, which is parsed in place from
        // free_trial_config.
        return freeTrialConfig.getSwitchModePopupDesc();
    }

    /**
     * 获取 其他APP使用翻译的开关值
     *
     * @return true-显示，false-隐藏， 默认值={@value TranslateConfig#DEFAULT_OTHER_APP_SWITCH}
     */
    public boolean getTranslateOtherAppSwitch() {
        TranslateConfig config = this.translateConfig;
        // Falls back to the TranslateConfig default when no translate_config object is held.
        return config == null ? TranslateConfig.DEFAULT_OTHER_APP_SWITCH : config.getOtherAppSwitch();
    }

    /**
     * 免费试玩加速登录弹窗文案
     *
     * @return String
     */
    public String getTrialDescLoginPage() {
        return freeTrialConfig.getTrialDescLoginPage();
    }

    /**
     * 免费试玩加速“我的”入口文案
     *
     * @return String
     */
    public String getTrialDescMineEntry() {
        return freeTrialConfig.getTrialDescMineEntry();
    }

    @NonNull
    public ArrayList<String> getUdpIps() {
        // This uses the same lazy default as getPingIps: the built-in addresses are added to the
        // stored list itself.
        if (udpIps.isEmpty()) {
            udpIps.addAll(Arrays.asList(DEFAULT_UDP_ADDRESS));
        }
        return udpIps;
    }

    public int getVerifyCodeRequestTimes() {
        return verifyCodeRequestTimes;
    }

    /**
     * VIP 购买引导弹窗使用：获取“右按钮”消息（英文）
     *
     * @param key 见 {@link VipPurchaseGuideDialogConfig#getRightButtonMsg(String)} 参数说明
     * @return 字符串
     */
    @Nullable
    public String getVipPurchaseGuideDialogRightButtonEnglishMsg(String key) {
        return vipGuideDialogConfig.getRightButtonEnglishMsg(key);
    }

    /**
     * VIP 购买引导弹窗使用：获取“右按钮”消息（中文）
     *
     * @param key 见 {@link VipPurchaseGuideDialogConfig#getRightButtonMsg(String)} 参数说明
     * @return 字符串
     */
    @Nullable
    public String getVipPurchaseGuideDialogRightButtonMsg(String key) {
        return vipGuideDialogConfig.getRightButtonMsg(key);
    }

    public boolean getWxSignHintSwitch() {
        // The global AccelManager flag is checked first, and when it is off the hint is off
        // whatever the config says. Otherwise a missing vipSignConfig counts as on, and a parsed
        // one decides through its own switch.
        AccelManager accelManager = AccelManager.getInstance();
        boolean isWxSignEnabled = accelManager.isWxSignEnabled();
        if (!isWxSignEnabled) {
            return false;
        }
        VipSignConfig config = this.vipSignConfig;
        return config == null || config.getWxSignHintSwitch();
    }

    public boolean isNewUserSobotSwitch() {
        return newUserSobotSwitch;
    }

    public boolean isSobotPersonShow() {
        return sobotPersonShow;
    }

    /**
     * Each case label must be a distinct compile-time constant, so two keys sharing a string would
     * not compile. A repeated key overwrites scalar fields and replaced configs, while list keys
     * pass the existing list to the split helper.
     */
    public void parse(@NonNull String key,
                      @NonNull String value) {
        switch (key) {
            case KEY_NEWUSER_SOBOT_SWITCH:      // 新用户客服开关
                // Both chat switches go through parseBoolean, so any value other than exactly
                // "true" turns them off.
                this.newUserSobotSwitch = parseBoolean(value);
                break;
            case KEY_SOBOT_CHAT_PERSON:
                this.sobotPersonShow = parseBoolean(value);
                break;
            case KEY_DISABLE_APP_OFFICAL_DOWNLOAD:      // 不能App官方渠道下载的包名
                // These three keys use the no-spaces splitter into the existing lists; the UDP and
                // ping getters fall back only when their list is still empty after this.
                StringListUtils.splitCommaListNoSpaces(value, appOfficialDownloadDisableList);
                break;
            case KEY_UDP_NODES:                         // UDP服务器地址
                StringListUtils.splitCommaListNoSpaces(value, udpIps);
                break;
            case KEY_ICMP_ECHO:                         // ICMP 服务器地址，用于网络诊断（Ping）
                StringListUtils.splitCommaListNoSpaces(value, pingIps);
                break;
            case KEY_PORTAL_PICTURE_BASE_URL:
                this.portalPictureBaseUrl = value;
                break;
            case KEY_BASE_H5_URL:
                this.baseH5Url = value;
                break;
            case KEY_NOTICE:
                this.noticeConfig.parse(value);
                break;
            case KEY_FACE_RECOGNITION_CONFIG:
                this.faceRecognitionConfig.parse(value);
                break;
            case KEY_RIOT_BLACK_URL:
                this.riotSignUpConfig.parseBlackList(value);
                break;
            case KEY_RIOT_REGISTER_TARGET_URL:
                this.riotSignUpConfig.parseTargetUrl(value);
                break;
            case KEY_RIOT_REGISTER_CHINESE_TURN:
                this.riotSignUpConfig.parseChineseTurn(value);
                break;
            case KEY_ADD_GAME_SERVICE_LOCATION:
                // The value is split into the current list, then the field is reassigned to the
                // list that replaceDashesInList returns.
                StringListUtils.splitCommaList(value, this.gameServiceLocationList);
                this.gameServiceLocationList = StringListUtils.replaceDashesInList(gameServiceLocationList);
                break;
            case KEY_GOOGLE_INSTALLER_DOWNLOADURL:
                this.googleInstallerConfigBuilder.setDownloadUrl(value);
                break;
            case KEY_GOOGLE_INSTALLER_APPCN:
                this.googleInstallerConfigBuilder.setAppCn(value);
                break;
            case KEY_GOOGLE_INSTALLER_APPEN:
                this.googleInstallerConfigBuilder.setAppEn(value);
                break;
            case KEY_GOOGLE_INSTALLER_ICONURL:
                this.googleInstallerConfigBuilder.setIconUrl(value);
                break;
            case KEY_GOOGLE_INSTALLER_APP_LABEL:
                this.googleInstallerConfigBuilder.setAppLabel(value);
                break;
            case KEY_GOOGLE_INSTALLER_MD5:
                this.googleInstallerConfigBuilder.setMd5(value);
                break;
            case KEY_GOOGLE_INSTALLER_PACKAGENAME:
                this.googleInstallerConfigBuilder.setPackageName(value);
                break;
            case KEY_GOOGLE_INSTALLER_VERSIONNAME:
                this.googleInstallerConfigBuilder.setVersionName(value);
                break;
            case KEY_GOOGLE_INSTALLER_VERSIONCODE:
                // Integer.parseInt throws NumberFormatException for a non-numeric value, and the
                // exception propagates out of parse; the other integer keys use parseIntOrDefault
                // instead.
                this.googleInstallerConfigBuilder.setVersionCode(Integer.parseInt(value));
                break;
            case KEY_GOOGLE_INSTALLER_SIZE:
                this.googleInstallerConfigBuilder.setSize(value);
                break;
            case KEY_VERIFY_CODE_REQUEST_TIMES:
                this.verifyCodeRequestTimes = UiUtils.parseIntOrDefault(value, -1);
                break;
            case FREE_TRIAL_CONFIG:
                this.freeTrialConfig.parse(value);
                break;
            case GAME_MOMENT:
                // Whatever GameMomentConfig.parse returns replaces the previous object.
                this.gameMomentConfig = GameMomentConfig.parse(value);
                break;

            case APK_DOWNLOAD_ACCEL:
                // Stored raw; getApkDownloadAccelString substitutes the default JSON when this is
                // empty.
                this.apkDownloadAccelString = value;
                break;
            case GAME_DOWNLOAD_ACCEL:
                StringListUtils.splitCommaList(value, this.gameDownloadAccelList);
                break;

            case TRANSLATE_CONFIG:
                // Replaced wholesale; when TranslateConfig.parse returns null, both translate
                // getters fall back to their defaults.
                translateConfig = TranslateConfig.parse(value);
                break;
            case AUTO_AUTH_INTERVAL_MINUTES:
                // The fallback of 10 matches the field default, giving 600 000 ms.
                this.autoAuthInterval = UiUtils.parseIntOrDefault(value, 10);
                break;
            case VIP_SIGN_PARAMS:
                this.vipSignConfig = VipSignConfig.parse(value);
                break;
            case OPEN_SCREEN_AD_CONFIG:
                this.openScreenAdConfig = OpenScreenAdConfig.parse(value);
                break;
            case VIP_PURCHASE_GUIDE_DIALOG_CONFIGS:
                vipGuideDialogConfig.parse(value);
                break;
            case KEY_ACCEL_BETTER_GUIDE_CONFIGS:
                accelBetterGuideConfig.parse(value);
                break;
            case KEY_IDENTITY_AUTH_SWITCH:
                // 0 is both the fallback and the initial value.
                this.realNameAuthSwitch = UiUtils.parseIntOrDefault(value, 0);
                break;

            case KEY_IDENTITY_AUTH_NOTICE:
                this.realNameAuthNotice = value;
                break;
            case KEY_IDENTIFY_AUTH_REWARD_NOTICE:
                this.realNameAuthRewardNotice = value;
                break;
            case KEY_IDENTIFY_AUTH_REWARD_DESCRIPTION:
                this.realNameAuthRewardDescription = value;
                break;
            case KEY_ONE_CLICK_EQUIP:
                oneKeyConfig.parse(value);
                break;
            case SundryConfig.KEY_HOME_CHANNEL_DOWNLOAD_GUIDES:
                this.homeChannelAPKBean.parse(value);
                break;
            case SPACE_INTRODUCE:
                spaceSundryConfig = SpaceSundryConfig.parse(value);
                break;
            case SPACE_HOOK_CONFIG:
                spaceHookConfig.parse(value);
                break;
            case KEY_CONTINUE_BUY_INTERVAL:
                // The fallback of 365 matches the field's initial value.
                continueBuyInterval = UiUtils.parseIntOrDefault(value, 365);
                break;
            case YOUHUIQUAN_FLOAT_VIEW_INTERVAL:
                this.discountCouponFloatShowInterval = UiUtils.parseIntOrDefault(value, 7);
                break;
            case KEY_LOG_CONFIG:
                // Not stored here: the value goes straight to LogUtils.applyConfig, so logging
                // changes as soon as this key is parsed.
                LogUtils.applyConfig(value);
                break;
            // 鹅鸭杀
            case GOOSE_GOOSE_DUCK:
                gooseGooseDuckData.parse(value);
                break;
            case SundryConfig.KEY_SOBOT_CHAT_ANSWER_FAIL_TIMES:
                // The fallback of 5 matches the field's initial value.
                sobotChatAnswerFailTimes = UiUtils.parseIntOrDefault(value, 5);
                break;
            default:
                break;
        }
    }
}

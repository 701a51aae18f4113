/*
 * Decides which acceleration guide to offer and shows the related dialogs. Effect metrics come
 * from a native key_accel_info string, which loadAccelEffectData parses into the shared static
 * accelEffectMap. Every threshold check reads that map through getEffectValue. Thresholds come
 * from the "bad" and "good" entries of the sundry AccelBetterGuideConfig, with built-in defaults
 * when an entry is absent. shouldShowBadGuide and shouldShowGoodGuide reload the map before
 * checking, while the public threshold methods use whatever the last reload left. selectAccelGuide
 * reports exactly one guide type by priority, and the two dialog methods first require AB group A
 * and a live activity.
 */
package cn.valnetia.gamemaster.ui.accel.detail;

import android.app.Activity;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.widget.CompoundButton;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import cn.valnetia.gamemaster.AppMain;
import cn.valnetia.gamemaster.R;
import cn.valnetia.gamemaster.bean.portal.sundry.AccelBetterGuideConfig;
import cn.valnetia.gamemaster.data.AppSettings;
import cn.valnetia.gamemaster.data.SundryConfigLoader;
import cn.valnetia.gamemaster.dialog.AccelBadGuideDialog;
import cn.valnetia.gamemaster.dialog.NoRemindDialog;
import cn.valnetia.gamemaster.manager.AccelModeManager;
import cn.valnetia.gamemaster.statistic.UmengStatistic;
import cn.valnetia.gamemaster.tools.DalvolinVpnClient;
import cn.valnetia.gamemaster.ui.uiutils.UiUtils;
import cn.valnetia.gamemaster.ui.user.UserAuthManager;

import com.dalvolin.common.DalvolinLog;
import com.dalvolin.common.data.Constants;
import com.dalvolin.common.net.NetUtils;
import com.dalvolin.common.utils.TimeUtils;

import java.util.HashMap;
import java.util.Map;

public class AccelGuideHelper {
    private static final String GROUP_A = "A"; // 命中AB test A组
    private static final String GROUP_B = "B"; // 不命中AB test A组

    /**
     * Keys of the key_accel_info entries; for example, "105" is the key in "105:84". A key absent
     * from the last parse reads as 0.
     */
    private static final String KEY_STD_DEV = "102";// 标准差
    private static final String KEY_FREEZE = "104";// 卡顿
    private static final String KEY_P2P_DELAY = "105";// p2p延时
    private static final String KEY_FD_COUNT = "201";// 请求描述符次数
    private static final String KEY_FD_NEWEST = "203";// 请求描述符结果
    private static final String KEY_SWITCH_TIMES = "301";// 网络切换次数

    /**
     * Defaults for the "bad" thresholds, used only when the config has no "bad" entry;
     * DEFAULT_GOOD_P2P_DELAY plays the same role for "good".
     */
    private static final int DEFAULT_STD_DEV = 30;
    private static final int DEFAULT_FREEZE = 60;
    private static final int DEFAULT_P2P_DELAY = 120;
    private static final int DEFAULT_FD_COUNT = 1;
    private static final int DEFAULT_FD_NEWEST = 0;
    private static final int DEFAULT_SWITCH_TIMES = 4;
    private static final int DEFAULT_GOOD_P2P_DELAY = 80;

    /**
     * Values handed to OnGuideSelectedListener.onGuideSelected; GUIDE_NONE is reported when no
     * other case in selectAccelGuide matches.
     */
    public static final int GUIDE_NONE = -1;
    public static final int GUIDE_GOOD = 1; // 网络质量很好
    public static final int GUIDE_STABLE = 2; // 稳定模式的移动网络提醒
    public static final int GUIDE_ATHLETICS = 3; // 竞技模式的移动网络提醒
    public static final int GUIDE_ORDINARY = 4; // 普通模式已付费用户移动网络提醒
    public static final int GUIDE_LOGIN_MISSING = 5; // 未登录用户


    /**
     * Shared by all static methods: cleared and refilled by loadAccelEffectData, read by
     * getEffectValue, and handed out as the same instance by getAccelEffectMap.
     */
    @NonNull
    private static final Map<String, Integer> accelEffectMap = new HashMap<>();

    /**
     * In showOpenWifi4gDialog every path ends in one onDismiss call: at once when the dialog is
     * skipped, otherwise on confirm or cancel.
     */
    public interface OnGuideActionListener {
        /**
         * 接受提示
         */
        void onAccept();

        /**
         * 引导弹窗消失
         */
        void onDismiss();
    }

    public interface OnGuideSelectedListener {
        /**
         * 选择要展示的引导提示
         *
         * @param guideType 类型，详见{@link #GUIDE_GOOD}，{@link #GUIDE_STABLE}，{@link #GUIDE_ATHLETICS}
         */
        void onGuideSelected(int guideType);
    }

    /**
     * Maps the config's abtest value to a group. "100" puts everyone in A, and "0" or any other
     * value puts everyone in B. "50" splits by the short user id modulo 100: id 12345 gives 45 and
     * group A, while id 12399 gives 99 and group B.
     */
    public static String getAbtestGroup() {
        String abTest = SundryConfigLoader.getSundryConfig().getAccelBetterGuideConfig().getAbtest();
        switch (abTest) {
            case "50":
                String uid = UserAuthManager.getShortId();
                try {
                    long id = Long.parseLong(uid);
                    id = id % 100;
                    // A negative id leaves a negative remainder and lands in B; an id that fails
                    // to parse lands in B through the catch.
                    return id >= 0 && id <= 49 ? GROUP_A : GROUP_B;
                } catch (Exception e) {
                    return GROUP_B;
                }
            case "100":
                return GROUP_A;
            case "0":
            default:
                return GROUP_B;
        }
    }

    /*
    解析形如 102:111;104:2;105:84; 的加速效果数据
     */
    public static void loadAccelEffectData() {
        // Input looks like "102:111;104:2;105:84;". Splitting on ';' drops the trailing empty
        // piece, giving three entries.
        String infoStr = DalvolinVpnClient.getJNIString("key_accel_info", "");
        DalvolinLog.debug("DalvolinData", String.format("accel effect data %s", infoStr));
        // Returning before clear() keeps the previous map when the native string is empty.
        if (TextUtils.isEmpty(infoStr)) return;

        String[] info = infoStr.split(";");
        if (info.length == 0) return;
        accelEffectMap.clear();
        try {
            for (String s : info) {

                String[] parts = s.split(":");
                // A piece without a value, such as "105:", splits to one part and is skipped; a
                // value that is not all digits is stored as 0.
                if (parts.length >= 2) {
                    if (TextUtils.isDigitsOnly(parts[1])){
                        accelEffectMap.put(parts[0], Integer.parseInt(parts[1]));
                    } else {
                        accelEffectMap.put(parts[0], 0);
                    }
                }
            }
        } catch(Exception e) {
            // On a parse failure the loop stops, keeping the entries already put after the clear.
            return;
        }
    }

    /**
     * Returns the live map, so callers see later reloads and clears.
     */
    public static Map<String, Integer> getAccelEffectMap() {
        return accelEffectMap;
    }

    /**
     * A key missing from the map yields 0, which the threshold checks then compare like any other
     * value.
     */
    private static int getEffectValue(String key) {
        int ret = 0;
        try {
            if (accelEffectMap.containsKey(key)) {
                ret = accelEffectMap.get(key);
            }
        } catch (Exception e) {

        }

        return ret;
    }

    /**
     * Re-reads the config on each call, so group membership follows config changes.
     */
    public static boolean isGroupA() {
        return GROUP_A.equals(getAbtestGroup());
    }


    /**
     * 判断加速效果是否不好
     */
    public static boolean shouldShowBadGuide() {
        AccelBetterGuideConfig config = SundryConfigLoader.getSundryConfig().getAccelBetterGuideConfig();
        // Thresholds come from the "bad" config entry; each falls back to its DEFAULT_ constant
        // when that entry is absent.
        AccelBetterGuideConfig.Configs.Config badConfig = (AccelBetterGuideConfig.Configs.Config) config.getConfigMap().get("bad");
        int standardDeviation102 = badConfig == null ? DEFAULT_STD_DEV : badConfig.getStandardDeviation102(); // 标准差
        int freeze104 = badConfig == null ? DEFAULT_FREEZE : badConfig.getFreeze104(); // 卡顿
        int p2pDelay105 = badConfig == null ? DEFAULT_P2P_DELAY : badConfig.getP2pDelay105(); // p2p延时
        int requestFdCounts201 = badConfig == null ? DEFAULT_FD_COUNT : badConfig.getRequestFdCounts201(); // 请求描述符次数
        int requestFdNewestResult203 = badConfig == null ? DEFAULT_FD_NEWEST : badConfig.getRequestFdNewestResult203(); // 请求描述符结果
        int networkSwitchTimes301 = badConfig == null ? DEFAULT_SWITCH_TIMES : badConfig.getNetworkSwitchTimes301(); // 网络切换次数

        // Reload the metrics so the three checks below see the current native data.
        loadAccelEffectData();

        boolean isFreezeOverThreshold = isFreezeOverThreshold(freeze104);
        boolean isDelayOverThreshold = isDelayOverThreshold(p2pDelay105, standardDeviation102);
        boolean isRequestFdOverThreshold = isRequestFdOverThreshold(requestFdCounts201, requestFdNewestResult203, networkSwitchTimes301);

        // Freeze alone is enough; otherwise both the delay and descriptor checks must hold. Take
        // the defaults and "102:111;104:2;105:84;": freeze 2 is below 60, and the delay check is
        // true since 111 exceeds 30. The descriptor check is false since 201 and 301 read 0, so
        // the result is false.
        return isFreezeOverThreshold || (isDelayOverThreshold && isRequestFdOverThreshold);
    }

    /**
     * 加速效果很好
     *
     * @return true 出现弹窗
     */
    public static boolean shouldShowGoodGuide() {
        AccelBetterGuideConfig config = SundryConfigLoader.getSundryConfig().getAccelBetterGuideConfig();
        AccelBetterGuideConfig.Configs.Config goodConfig = (AccelBetterGuideConfig.Configs.Config) config.getConfigMap().get("good");
        int p2pDelay105 = goodConfig == null ? DEFAULT_GOOD_P2P_DELAY : goodConfig.getP2pDelay105(); // p2p延时阈值
        loadAccelEffectData();
        int delay = getEffectValue(KEY_P2P_DELAY);
        // A missing or zero delay never counts as good. With the default threshold of 80, a delay
        // of 84 gives false and 75 gives true.
        return delay > 0 && delay <= p2pDelay105;
    }

    /**
     * 判断是否为竞技模式下的移动网络
     */
    public static boolean isAthleticsMobileNetwork() {
        if (AccelModeManager.getInstance().getCurrentMode() != Constants.AccelMode.ACCEL_MODE_ATHLETICS) {
            return false;
        }
        NetUtils.ConnectionType type = NetUtils.getConnectionType(AppMain.getContext(), DalvolinVpnClient.isDualWifiAvailable());
        // Mobile here means a ConnectionType whose ordinal comes before WIFI_AND_MOBILE in the
        // enum order.
        return type.ordinal() < NetUtils.ConnectionType.WIFI_AND_MOBILE.ordinal();
    }

    /**
     * 判断p2p延时
     * true超过阈值
     */
    public static boolean isDelayOverThreshold(int p2pDelayThreshold, int standardDeviationThreshold) {
        // Reads the map as last loaded; it does not reload.
        int standardDeviation = getEffectValue(KEY_STD_DEV); // 标准差
        int p2pDelay = getEffectValue(AccelGuideHelper.KEY_P2P_DELAY); // p2p延时
        return p2pDelay > p2pDelayThreshold || standardDeviation > standardDeviationThreshold;
    }

    /**
     * 请求描述符次数
     * true超过阈值
     */
    public static boolean isRequestFdOverThreshold(int requestFdCountsThreshold, int requestFdNewestResultThreshold, int networkSwitchTimesThreshold) {
        int requestFdCounts = getEffectValue(KEY_FD_COUNT); // 请求描述符次数
        int requestFdNewestResult = getEffectValue(KEY_FD_NEWEST); // 请求描述符结果
        int networkSwitchTimes = getEffectValue(KEY_SWITCH_TIMES); // 网络切换次数

        // With the default thresholds (1, 0, 4), one descriptor request whose newest result is 0
        // passes. Four or more network switches also pass on their own.
        return (requestFdCounts >= requestFdCountsThreshold && requestFdNewestResult == requestFdNewestResultThreshold) ||
                networkSwitchTimes >= networkSwitchTimesThreshold;
    }

    // 卡顿是否达到阈值
    public static boolean isFreezeOverThreshold(int freezeThreshold) {
        int freeze = getEffectValue(KEY_FREEZE);
        // Equal counts pass: a freeze of 60 against the default 60 gives true.
        return freeze >= freezeThreshold;
    }

    /**
     * 判断标识值是否变化，变化时保存新值
     */
    public static boolean isNetworkChanged() {
        // Saves the new id as it reports the change, so a second call with the same id returns
        // false.
        int networkId = TimeUtils.getCurrentId();
        if (AppSettings.getInstance().getLastGuideCheckId() != networkId) {
            AppSettings.getInstance().setLastGuideCheckId(networkId);
            return true;
        }
        return false;
    }

    /**
     * 判断是否是普通模式并且绑定的是付费账号
     *
     * @return true是普通模式+VIP账号
     */
    public static boolean isOrdinaryModeUserActive() {
        // True in ordinary mode when the app status is restricted or the VIP is valid.
        return AccelModeManager.getInstance().getCurrentMode() == Constants.AccelMode.ACCEL_MODE_ORDINARY &&
                (UserAuthManager.isAppStatusRestricted() || UserAuthManager.isVipValid());
    }

    /**
     * 判断非普通模式下是否为移动网络
     */
    public static boolean isOrdinaryMobileNetwork() {
        // Returns false in ordinary mode, so it is true only in other modes on a connection
        // ordered before WIFI_AND_MOBILE.
        if (AccelModeManager.getInstance().getCurrentMode() == Constants.AccelMode.ACCEL_MODE_ORDINARY) {
            return false;
        }
        NetUtils.ConnectionType type = NetUtils.getConnectionType(AppMain.getContext(), DalvolinVpnClient.isDualWifiAvailable());
        return type.ordinal() < NetUtils.ConnectionType.WIFI_AND_MOBILE.ordinal();
    }

    /**
     * 判断是否是稳定模式下的移动网络
     */
    public static boolean isStableMobileNetwork() {
        if (AccelModeManager.getInstance().getCurrentMode() != Constants.AccelMode.ACCEL_MODE_STABLE) {
            return false;
        }
        NetUtils.ConnectionType type = NetUtils.getConnectionType(AppMain.getContext(), DalvolinVpnClient.isDualWifiAvailable());
        return type.ordinal() < NetUtils.ConnectionType.WIFI_AND_MOBILE.ordinal();
    }

    private static void onKnowClicked(OnGuideActionListener actionListener, DialogInterface dialog, int which) {
        // dismiss() does not fire the cancel listener, so onDismiss runs once on this path.
        dialog.dismiss();
        actionListener.onDismiss();
        reportPopupAction("know");
    }

    /**
     * Stores the no-remind choice at once and reports forbid or unForbid for every toggle.
     */
    private static void onForbidChanged(CompoundButton buttonView, boolean isChecked) {
        AppSettings.getInstance().setWifi4gGuideNoRemind(isChecked);
        reportPopupAction(isChecked ? "forbid" : "unForbid");
    }

    private static void onGuideDismissed(OnGuideActionListener actionListener, DialogInterface dialog) {
        actionListener.onDismiss();
    }

    private static void reportPopupAction(String action) {
        // Adds the action (show, know, forbid or unForbid) to the base parameters and sends one
        // statistics event.
        Map map = UmengStatistic.getBaseParams(AppMain.getContext());
        map.put("action", action);
        UmengStatistic.sendEventWithMap(AppMain.getContext(), "open_4g_wifi_just_acceleration_popup", map);
    }

    public static void showMobileDataTip(final Activity activity) {
        if (!AccelGuideHelper.isGroupA() || UiUtils.isActivityGone(activity)) return;
        // isNetworkChanged runs first and saves the id even when the later checks fail, so each id
        // gets one chance at the bad-guide dialog.
        if (!AccelGuideHelper.isNetworkChanged() || !AccelGuideHelper.shouldShowBadGuide()
                || !AccelGuideHelper.isOrdinaryMobileNetwork()) {
            return;
        }

        AccelBadGuideDialog dialog = new AccelBadGuideDialog(activity);
        dialog.show();
    }

    /**
     * The order sets priority. A good result wins over the stable and athletics mobile cases,
     * which win over the paid ordinary case. The login-missing case needs neither restricted
     * status nor a valid VIP, and GUIDE_NONE covers the rest; exactly one callback is made.
     */
    public static void selectAccelGuide(@NonNull OnGuideSelectedListener listener) {
        if (AccelGuideHelper.shouldShowGoodGuide()) {
            listener.onGuideSelected(AccelGuideHelper.GUIDE_GOOD);
        } else if (AccelGuideHelper.isStableMobileNetwork()) {
            listener.onGuideSelected(AccelGuideHelper.GUIDE_STABLE);
        } else if (AccelGuideHelper.isAthleticsMobileNetwork()) {
            listener.onGuideSelected(AccelGuideHelper.GUIDE_ATHLETICS);
        } else if (AccelGuideHelper.isOrdinaryModeUserActive()) {
            listener.onGuideSelected(AccelGuideHelper.GUIDE_ORDINARY);
        } else if (!UserAuthManager.isAppStatusRestricted() && !UserAuthManager.isVipValid()) {
            listener.onGuideSelected(AccelGuideHelper.GUIDE_LOGIN_MISSING);
        } else {
            listener.onGuideSelected(AccelGuideHelper.GUIDE_NONE);
        }
    }

    /**
     * 打开wifi4g弹窗
     */
    public static void showOpenWifi4gDialog(@Nullable final Activity activity, @NonNull final OnGuideActionListener listener) {
        // Each early exit still calls onDismiss, so the caller's flow continues without a dialog.
        if (!AccelGuideHelper.isGroupA() || UiUtils.isActivityGone(activity) || AppSettings.getInstance().isWifi4gGuideSuppressed()) {
            listener.onDismiss();
            return;
        }

        if (AccelGuideHelper.isOrdinaryMobileNetwork()) {
            final NoRemindDialog dialog = new NoRemindDialog(activity);
            dialog.setTitle(UiUtils.getStringById(activity, R.string.accel_detail_guide_dialog_open_wifi_4g_title));
            dialog.setContent(UiUtils.getStringById(activity, R.string.accel_detail_guide_dialog_open_wifi_4g_content));
            dialog.setNoRemind(true, UiUtils.getStringById(activity, R.string.accel_detail_guide_dialog_open_wifi_4g_no_more));
            dialog.setConfirmButton(UiUtils.getStringById(activity, R.string.i_known), (dialog1, which) -> onKnowClicked(listener, dialog1, which));
            dialog.setCheckedListener((buttonView, isChecked) -> onForbidChanged(buttonView, isChecked));
            dialog.setOnCancelListener(dialog12 -> onGuideDismissed(listener, dialog12));
            // Touches outside do not close the dialog; a cancel goes to onGuideDismissed.
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();
            reportPopupAction("show");
            // Marks the guide as shown after the show event is reported.
            AppSettings.getInstance().setWifi4gGuideShown(true);
        } else {
            listener.onDismiss();
        }
    }
}

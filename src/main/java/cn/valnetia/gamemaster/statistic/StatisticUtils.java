/*
 * Static helpers that assemble parameters and send analytics events through Statistic.
 * reportStartAccel combines the trigger way, the acceleration mode and the network state into one
 * map event, plus a mode-specific event and a label event. reportGameAccelerate picks a per-game
 * event from the package or display name. reportRenewal turns a product id and user type into a
 * plan label. reportActivation and reportLogin send single events; reportLogin sends only once per
 * process, using the static loginReported flag, which is the only state the methods share.
 */
package cn.valnetia.gamemaster.statistic;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import cn.valnetia.gamemaster.GlobalDefines;
import cn.valnetia.gamemaster.data.ConfigManager;
import cn.valnetia.gamemaster.data.AppSettings;
import cn.valnetia.gamemaster.data.GameIconInfoManager;
import cn.valnetia.gamemaster.pay.model.AppClientParas;
import cn.valnetia.gamemaster.pay.model.ProductDetail;
import cn.valnetia.gamemaster.manager.AccelModeManager;
import cn.valnetia.gamemaster.tools.DalvolinVpnClient;
import cn.valnetia.gamemaster.ui.user.Identify;
import cn.valnetia.gamemaster.ui.user.UserLoginBase;

import com.dalvolin.common.net.MobileDataChecker;
import com.dalvolin.common.net.NetworkMonitor;

import java.util.HashMap;
import java.util.Map;

/**
 * StatisticUtils
 * <p>统计上报工具</p>
 */
public class StatisticUtils {

    /**
     * 加速按钮的触发方式
     */
    public enum StartAccelWay {
        /** 主界面的按钮 */
        MAIN_PAGE("frontpage"),
        /** 快捷方式 */
        SHORTCUT("shortcut");

        /**
         * Sent as the accelerate_way value of the start-acceleration map event.
         */
        public final String statisticEventParam;

        StartAccelWay(String statisticEventParam) {
            this.statisticEventParam = statisticEventParam;
        }
    }

    /**
     * Set after the first reportLogin sends its event and never reset in this class, so it lasts
     * as long as the loaded class.
     */
    private static boolean loginReported;


    /**
     * 上报开始加速事件
     *
     * @param context {@link Context}
     * @param way     必须 加速的方式
     */
    public static void reportStartAccel(Context context, @NonNull StartAccelWay way) {
        // Map seeded with the trigger way; the mode and network keys are added to it below before
        // it is sent.
        Map<String, String> data = new HashMap<String, String>() {
            {
                put("accelerate_way", way.statisticEventParam);
            }
        };
        // 加速模式
        int accelModeOrdinal = AccelModeManager.getInstance().getCurrentMode().ordinal();
        if (accelModeOrdinal == GlobalDefines.AccelMode.ACCEL_MODE_ORDINARY.ordinal()) {
            // Only the ordinary-mode event carries a parameter, the user's VIP status.
            String vipStatus = Identify.isVip() ? "vip" : "no vip";
            Statistic.reportEvent(context, Statistic.Event.ACCELERATE_START_MODE_BASIS, vipStatus);
            data.put("accelerate_mode", "basic");
        } else if (accelModeOrdinal == GlobalDefines.AccelMode.ACCEL_MODE_STABLE.ordinal()) {
            Statistic.reportEvent(context, Statistic.Event.ACCELERATE_START_MODE_STABLE);
            data.put("accelerate_mode", "stable");
        } else if (accelModeOrdinal == GlobalDefines.AccelMode.ACCEL_MODE_ATHLETICS.ordinal()) {
            Statistic.reportEvent(context, Statistic.Event.ACCELERATE_START_MODE_EXTREME);
            data.put("accelerate_mode", "extreme");
        }
        // 加速使用的网络情况
        boolean isWifi = NetworkMonitor.getInstance().isWifiConnected();
        boolean is4G = MobileDataChecker.isMobileDataActive(context);
        // The dual-WiFi tunnel counts only when the device supports it and it is currently
        // available.
        boolean isAntTunnelRunning = DalvolinVpnClient.isDeviceSupportDualWifi()
                && (DalvolinVpnClient.isDualWifiAvailable());
        // Wi-Fi plus mobile data without the tunnel gives "wifi+4g"; with the tunnel it gives
        // "wifi+wifi+4G". Without Wi-Fi the tunnel is ignored: mobile data alone gives "4g", and
        // neither gives "no network connection".
        String netType;
        if (isWifi) {
            if (is4G) {
                netType = isAntTunnelRunning ? "wifi+wifi+4G" : "wifi+4g";
            } else {
                netType = isAntTunnelRunning ? "wifi+wifi" : "wifi";
            }
        } else {
            netType = is4G ? "4g" : "no network connection";
        }
        data.put("accelerate_net", netType);

        // Sent after any mode event, so one start produces up to three events: the mode event,
        // this map event and the label event below.
        Statistic.reportEvent(context, Statistic.Event.ACCELERATE_START_WAY, data);

        // The label is the click prefix plus an app-specific suffix, and it is sent with no
        // parameters.
        String label = Statistic.accelerateClickPrefix + com.dalvolin.common.utils.AppInfoUtils.getStatisticSuffix(context);
        Statistic.reportEvent(context, label, null);
    }


    /**
     * 上报开始激活事件
     *
     * @param context         {@link Context}
     * @param activationParam 必须 各个激活按钮对应的参数
     */
    public static void reportActivation(Context context, String activationParam) {
        // Only the activated case passes activationParam; the not-activated event carries no
        // parameter.
        if (AppSettings.getInstance().isActivated()) {
            Statistic.reportEvent(context, Statistic.Event.ACCELERATE_START_ACTIVATION, activationParam);
        } else {
            Statistic.reportEvent(context, Statistic.Event.ACCELERATE_START_NOT_ACTIVATION);
        }
    }


    /**
     * 上报「加速游戏」事件
     *
     * @param context     {@link Context}
     * @param package_id  必须 游戏的包名
     * @param game_name   必须 游戏的名称
     * @param server_name 可空 随事件上报的参数
     */
    public static void reportGameAccelerate(@NonNull Context context, @NonNull String package_id,
                                            @NonNull String game_name, @Nullable String server_name) {
        Statistic.Event event;
        // This package is checked before the name switch. It always gets a map event with the
        // server name and the server count from GameIconInfoManager, then returns without reaching
        // the switch.
        if ("com.tencent.ig".equals(package_id)) {
            Map<String, String> data = new HashMap<>();
            data.put("pubgmoile_server", server_name);
            data.put("pubgmoile_server_count", "" + GameIconInfoManager.getInstance().getServerCount(package_id));
            event = Statistic.Event.GAME_ACCELERATE_PUBGMOILE;
            Statistic.reportEvent(context, event, data);
            return;
        }
        // String switch cases match the display name exactly, case-sensitive. A name with no case
        // sends no event at all.
        switch (game_name) {
            case "\u72c2\u91ce\u98d9\u8f668":                   /* 狂野飙车8 */
                event = Statistic.Event.GAME_ACCELERATE_KUANGYEBIAOCHE8;
                break;
            case "\u72c2\u91ce\u98d9\u8f669":                   /* 狂野飙车9 */
                event = Statistic.Event.GAME_ACCELERATE_KUANGYEBIAOCHE9;
                break;
            case "\u548c\u5e73\u7cbe\u82f1":                   /* 和平精英 */
                event = Statistic.Event.GAME_ACCELERATE_CIJIZHANCHANG;
                break;
            case "\u50b3\u8aaa\u5c0d\u6c7a":                       /* 傳說對決 */
                event = Statistic.Event.GAME_ACCELERATE_CHUANSHUODUIJUE_TAIFU;
                break;
            case "QQ\u98de\u8f66":                        /* QQ飞车 */
                event = Statistic.Event.GAME_ACCELERATE_QQFEICHE;
                break;
            case "\u660e\u65e5\u4e4b\u540e":              /* 明日之后 */
                event = Statistic.Event.GAME_ACCELERATE_MINGRIZHIHOU;
                break;
            case "PUBG MOBILE LITE":            /* PUBG MOBILE LITE */
                event = Statistic.Event.GAME_ACCELERATE_PUBGMOBILELITE;
                break;
            case "\u738b\u8005\u8363\u8000":                       /* 王者荣耀 */
                event = Statistic.Event.GAME_ACCELERATE_WANGZHERONGYAO;
                break;
            case "Steam":                       /* Steam */
                event = Statistic.Event.GAME_ACCELERATE_STEAM;
                break;
            case "Switch":                      /* Switch */
                event = Statistic.Event.GAME_ACCELERATE_SWITCH;
                break;
            case "Mobile Legends: Bang Bang":   /* Mobile Legends */
                event = Statistic.Event.GAME_ACCELERATE_MOBILELEGENDSBANGBANG;
                break;
            case "ARK: Survival Evolved":       /* ARK: Survival Evolved */
                event = Statistic.Event.GAME_ACCELERATE_ARKSURVIVALEVOLVED;
                break;
            case "Fate_GO":                     /* Fate_GO */
                event = Statistic.Event.GAME_ACCELERATE_FATEGO;
                break;
            case "World War Heroes":            /* World War Heroes */
                event = Statistic.Event.GAME_ACCELERATE_WORLDWARHEROES;
                break;
            case "Arena of Valor":              /* Arena of Valor */
                event = Statistic.Event.GAME_ACCELERATE_AOV_EU;
                break;
            case "绝地求生 全军出击":         /*绝地求生 全军出击*/
                event = Statistic.Event.GAME_ACCELERATE_QUANJUNCHUJI;
                break;
            case "穿越火线：枪战王者":        /*穿越火线：枪战王者*/
                event = Statistic.Event.GAME_ACCELERATE_CHUANYUEHUOXIAN;
                break;
            case "球球大作战":               /*球球大作战*/
                event = Statistic.Event.GAME_ACCELERATE_QIUQIUDAZUOZHAN;
                break;
            case "部落冲突":                 /*部落冲突*/
                event = Statistic.Event.GAME_ACCELERATE_BULUOCHONGTU;
                break;
            case "第五人格":                 /*第五人格*/
                event = Statistic.Event.GAME_ACCELERATE_DIWURENGE;
                break;

            default:
                return;
        }
        // server_name is passed on as given, even when it is null.
        Statistic.reportEvent(context, event, server_name);
    }

    /**
     * 发送「续费」事件
     *
     * @param context    {@link Context}
     * @param purchaseOn 「购买详情」Item
     * @param userType   Vip或SVip
     * @param id         产品的Id
     * @param eventValue 要上报的事件
     */
    public static void reportRenewal(Context context, @Nullable ProductDetail purchaseOn,
                                     AppClientParas.UserType userType, int id, Statistic.Event eventValue) {
        // The id 10 is first normalised to 1, and then an auto-renew product forces it back to 10.
        // So a VIP with id 10 and no auto-renew reports "vip 30", a VIP with auto-renew reports
        // "vip 30s", and an SVIP with auto-renew hits the SVIP default and sends nothing.
        if (id == 10) {
            id = 1;
        }
        if (purchaseOn != null && purchaseOn.isHuaweiAutoRenew()) {
            id = 10;
        }
        String eventParam = null;
        // VIP accepts ids 1, 2, 7 and 4, while SVIP accepts 1, 2, 7 and 9; other ids return early.
        // Any other user type leaves eventParam null, so nothing is sent.
        if (userType == AppClientParas.UserType.VIP) {
            switch (id) {
                case 1:
                    eventParam = "vip 30";
                    break;
                case 2:
                    eventParam = "vip 90";
                    break;
                case 7:
                    eventParam = "vip 180";
                    break;
                case 4:
                    eventParam = "vip 360";
                    break;
                case 10:
                    eventParam = "vip 30s";
                    break;
                default:
                    return;
            }
        } else if (userType == AppClientParas.UserType.SVIP) {
            switch (id) {
                case 1:
                    eventParam = "svip 30";
                    break;
                case 2:
                    eventParam = "svip 90";
                    break;
                case 7:
                    eventParam = "svip 180";
                    break;
                case 9:
                    eventParam = "svip 360";
                    break;
                default:
                    return;
            }
        }
        if (eventParam != null) {
            // The event is reported with the application context rather than the caller's context.
            Context c = context.getApplicationContext();
            Statistic.reportEvent(c, eventValue, eventParam);
        }
    }

    /**
     * The first call sends the automatic-login event with the configured login way and then sets
     * the flag, so later calls do nothing. The flag is set after the send, so a throw from
     * reportLoginEvent leaves it false and a later call tries again.
     */
    public static void reportLogin(Context context) {
        if (!loginReported) {
            UserLoginBase.reportLoginEvent(context, "login-auto", false, ConfigManager.getInstance().getLoginWay());
            loginReported = true;
        }
    }
}

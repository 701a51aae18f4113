package com.vallavan.lib.leto.mgc.model;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Point;

import com.vallavan.lib.leto.mgc.bean.WithdrawItemBean;

/**
 * The coin system's state shared by the mini-game pages: the coin config the server sent
 * (MGCApiUtil.getCoinConfig), the user's coin balance (getUserCoin), the withdraw choice, and the
 * coin float's own settings kept on the device (shown or not, position, when it was hidden, hint step).
 */
public class MGCSharedModel {

    public static boolean initOK;
    public static boolean coinEnabled;
    public static boolean coinEnabledH5;
    public static int gameCenterType;
    public static boolean showCoinFloat;
    public static int circleTime;
    public static int coinRmbRatio;
    public static boolean clientDecideCoin;
    public static float clientSecCoin;
    public static int coinVideoRatio;
    public static boolean adEnabled;
    public static int circleCoin;
    public static int circleHighCoin;
    public static int highCoinInterval;
    public static boolean thirdpartyCoin;
    public static boolean thirdpartyWithdraw;
    public static boolean thirdLoginEnabled;
    public static boolean thirdGameProgressEnabled;
    public static boolean isCensorVersion;
    public static String customerServiceWechat;
    public static boolean hideExchangeBtn;
    public static boolean hideMycoins;
    public static boolean checkIMEIPermission;
    public static int checkIMEIInterval;
    public static boolean isShowPrivacy;
    public static int openType;

    public static int myCoin;
    public static int todayCoin;
    public static int todayReceivableCoin;
    public static int historyCoin;
    public static int leftVideoTimes;

    public static boolean withdrawV2;
    public static WithdrawItemBean withdrawItem;

    private static final String PREFS = "leto_mgc";

    public static boolean isCoinConfigInited() {
        return initOK;
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /** Whether the user wants the coin float (on until switched off). */
    public static boolean shouldShowCoinFloat(Context context) {
        return prefs(context).getBoolean("show_coin_float", true);
    }

    public static void setShowCoinFloat(Context context, boolean show) {
        prefs(context).edit().putBoolean("show_coin_float", show).apply();
    }

    /** Where the float was left; -1 for a coordinate not yet set. */
    public static Point getCoinFloatPos(Context context) {
        return new Point(prefs(context).getInt("coin_float_x", -1), prefs(context).getInt("coin_float_y", -1));
    }

    public static void setCoinFloatPos(Context context, int x, int y) {
        prefs(context).edit().putInt("coin_float_x", x).putInt("coin_float_y", y).apply();
    }

    public static long getCoinFloatHideTime(Context context) {
        return prefs(context).getLong("coin_float_hide_time", 0);
    }

    public static void setCoinFloatHideTime(Context context, long time) {
        prefs(context).edit().putLong("coin_float_hide_time", time).apply();
    }

    public static int getCoinFloatHintStep(Context context) {
        return prefs(context).getInt("coin_float_hint_step", 0);
    }

    public static void setCoinFloatHintStep(Context context, int step) {
        prefs(context).edit().putInt("coin_float_hint_step", step).apply();
    }
}

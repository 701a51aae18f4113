/*
 * Declares only constants and two small enums, with no behaviour of its own. Several on/off pairs
 * use 1 for enabled and 2 for disabled rather than 0 and 1, so a zero or unset int matches neither
 * state.
 */
package com.vallavan.lib.leto;

import android.support.annotation.Keep;

@Keep
public class LetoConst {

    public static final String SDK_OPEN_TOKEN = "YOUR_SDK_OPEN_TOKEN";

    public final static int SDK_LOCK_SCREEN = 2;
    /**
     * The two SDK type values occupy separate bits, 0x01 and 0x02.
     */
    public static final int SDK_TYPE_DEFAULT = 0x01;
    public static final int SDK_TYPE_OVERSEAS = 0x02;

    public static final int AD_ENABLED = 1;
    public static final int AD_DISABLED = 2;

    /**
     * Event result codes start at 0 for success, unlike the on/off pairs.
     */
    public static final int EVENT_SUCCESS = 0;
    public static final int EVENT_FAIL = 1;
    public static final int EVENT_INFO = 2;

    public static final int GUESS_YOU_LIKE_ENABLED = 1;
    public static final int GUESS_YOU_LIKE_DISABLED = 2;

    public static final int MORE_ENABLED = 1;
    public static final int MORE_DISABLED = 2;

    public static final int LETO_THIRD_GAME_LIEBAO = 1;//猎豹

    public static final int OPEN = 1;

    /**
     * The classify codes are not contiguous: 7, then 10 through 15, so 8 and 9 match no constant
     * here.
     */
    public static final int APP_CLASSIFY_MINI_GAME = 7;
    public static final int APP_CLASSIFY_H5_NOVEL = 10;//小说
    public static final int APP_CLASSIFY_H5_GAME_URL = 11;//H5 Game
    public static final int APP_CLASSIFY_H5_GAME = 12;//H5 Game
    public static final int APP_CLASSIFY_LIEBAO_H5_GAME_URL = 13;//猎豹H5 Game
    public static final int APP_CLASSIFY_PP_GAMECENTER = 14;//pp game center
    public static final int APP_CLASSIFY_PP_GAME = 15;//pp game

    public enum SyncAccount {
        LOCAL,
        SERVER,
        ALL
    }

    public enum DataAccess {
        SECRET,
        UNSECRET
    }

    /**
     * Package state codes run 0 to 3, with 0 as the unknown state.
     */
    public final static int PACKAGE_TYPE_UNKNOW = 0;//未知状态
    public final static int PACKAGE_TYPE_CACHE = 1;//缓存
    public final static int PACKAGE_TYPE_DNOWLOAD = 2;//下载
    public final static int PACKAGE_TYPE_UPDATE = 3;//更新
}

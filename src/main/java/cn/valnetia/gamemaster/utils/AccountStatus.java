/*
 * Combines three checks into one of four codes: dual-WiFi support, MTK support (isAllowed) and a
 * valid MTK VIP (isLoggedIn). For example, support and allowed and logged in give CODE_FULL (2),
 * while support without being allowed gives CODE_BLOCKED (0).
 */
package cn.valnetia.gamemaster.utils;

import cn.valnetia.gamemaster.tools.DalvolinVpnClient;
import cn.valnetia.gamemaster.ui.user.UserAuthManager;

public class AccountStatus {

    public static final int CODE_BLOCKED = 0;

    public static final int CODE_LOGGED_IN_ONLY = 1;

    public static final int CODE_FULL = 2;

    public static final int CODE_DEFAULT = 3;

    @StatusMarker
    public static int computeStatus() {
        boolean isLoggedIn = isLoggedIn();
        boolean isPhoneSupport = DalvolinVpnClient.isDeviceSupportDualWifi();
        boolean isPhoneAllowed = isAllowed();
        int type;
        // Order of cases: supported and allowed give 2 if logged in, else 0; supported only gives
        // 0; unsupported but allowed and logged in gives 1; anything else gives 3.
        if (isPhoneSupport && isPhoneAllowed) {
            type = isLoggedIn ? CODE_FULL : CODE_BLOCKED; // 2 : 0
        } else if (isPhoneSupport) {
            type = CODE_BLOCKED; // 0
        } else if (isPhoneAllowed && isLoggedIn) {
            type = CODE_LOGGED_IN_ONLY; // 1
        } else {
            type = CODE_DEFAULT;
        }
        return type;
    }

    private static boolean isAllowed() {
        return DalvolinVpnClient.isSupportMtk();
    }

    private static boolean isLoggedIn() {
        return UserAuthManager.isMtkVipValid();
    }

    /**
     * Declared with no retention or target; it only marks computeStatus.
     */
    public @interface StatusMarker {
    }
}

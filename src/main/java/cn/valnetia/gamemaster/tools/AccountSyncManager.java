package cn.valnetia.gamemaster.tools;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import cn.valnetia.gamemaster.data.AccountManager;
import cn.valnetia.gamemaster.statistic.TrackingManager;

/**
 * 把账号同步给渠道归因（Tracking）：新注册的账号、登录或首次购买后的当前账号
 */
public class AccountSyncManager {

    private static final AccountSyncManager INSTANCE = new AccountSyncManager();

    private AccountSyncManager() {
    }

    public static AccountSyncManager getInstance() {
        return INSTANCE;
    }

    public void onUserRegistered(@NonNull String userId) {
        TrackingManager.getInstance().trackRegister(userId);
    }

    /** The same as onUserRegistered: the account was just registered. */
    public void markNewUser(@NonNull String userId) {
        onUserRegistered(userId);
    }

    /** Hands the signed-in account over; nothing while no one is signed in. */
    public static void sync() {
        String userId = AccountManager.getInstance().getUserId();
        if (!TextUtils.isEmpty(userId)) {
            TrackingManager.getInstance().trackLogin(userId);
        }
    }
}

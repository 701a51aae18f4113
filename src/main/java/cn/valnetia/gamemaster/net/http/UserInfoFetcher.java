/*
 * Asks the account API for the current user's profile and, when the reply is a 200 with resultCode
 * 0, passes the user info to AccountManager. With FragmentDebug03.preCheckEnabled off, every call
 * requests directly whenever a session exists; with it on, a login is required and requests are
 * throttled to one per minute unless forced.
 */
package cn.valnetia.gamemaster.net.http;

import android.os.SystemClock;

import androidx.annotation.NonNull;

import cn.valnetia.gamemaster.bean.DalvolinUserInfo;
import cn.valnetia.gamemaster.data.AccountManager;
import cn.valnetia.gamemaster.data.UserLoginResult;
import cn.valnetia.gamemaster.data.UserSession;
import cn.valnetia.gamemaster.debugger.FragmentDebug03;
import cn.valnetia.gamemaster.service.AccountApi;

public class UserInfoFetcher {

    private static final long THROTTLE_INTERVAL_MS = 60000L;
    public static final UserInfoFetcher INSTANCE = new UserInfoFetcher();
    /**
     * Holds the SystemClock.elapsedRealtime value of the last accepted request; 0 means none yet,
     * and it is set only when queryUser returns true.
     */
    private long lastFetchTime = 0L;
    private UserInfoFetcher() {
    }

    private boolean fetchUserInfo() {
        UserSession loginInfo = AccountManager.getInstance().getUserSession();
        if (loginInfo != null) {
            if (AccountApi.queryUser(loginInfo.getAccessToken(), new UserInfoCallback())) {
                lastFetchTime = SystemClock.elapsedRealtime();
                return true;
            }
        }
        return false;
    }

    public boolean requestUserInfo(boolean force) {
        if (!FragmentDebug03.preCheckEnabled) {
            return this.fetchUserInfo();
        }
        if (!AccountManager.isLoggedIn()) {
            return false;
        }
        if (force || lastFetchTime == 0L) {
            return this.fetchUserInfo();
        }
        // Example: with the last fetch at 100,000 ms, a call at 150,000 ms gives 50,000, which is
        // not above 60,000, so it returns false; a call at 160,001 ms fetches.
        if (SystemClock.elapsedRealtime() - lastFetchTime > THROTTLE_INTERVAL_MS) {
            return this.fetchUserInfo();
        }
        return false;
    }

    private final static class UserInfoCallback extends SimpleHttpHandler {
        private UserInfoCallback() {
            super(new NetCallback.OtherDeviceLoginListener());
        }

        @Override
        protected void onSuccess3(@NonNull Response2 response) {
            // A missing body or any status other than 200 is ignored, and the stored info stays
            // unchanged.
            if (response.body != null && 200 == response.code) {
                UserLoginResult result = new UserLoginResult(response.body);
                DalvolinUserInfo info = result.getUserInfo();
                if (result.getResultCode() == 0 && info != null) {
                    AccountManager.getInstance().updateUserInfo(info);
                }
            }
        }
    }
}

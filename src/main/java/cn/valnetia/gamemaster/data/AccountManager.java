package cn.valnetia.gamemaster.data;

import android.graphics.Bitmap;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import cn.valnetia.gamemaster.bean.DalvolinUserInfo;

import com.dalvolin.common.DalvolinLog;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import login.LoginPlatform;

/**
 * The logged-in account: its session (tokens), the user's info, level and portrait, each kept in its own data file,
 * and the listeners told when one of them changes. A session present means logged in.
 */
public class AccountManager {

    private static final String TAG = "DalvolinUser";

    /** Why an account was logged out; logged, and handed on to whoever asked for the logout. */
    public enum LogoutReason {
        OTHER_REASON,
        USER_CLICK_EXIT,
        LOGIN_ON_OTHER_DEVICE,
        BEFORE_UPDATE_TOKEN_NULL,
        SERVICE_ERROR,
        ACCOUNT_BANNED
    }

    /** Account changes; a listener overrides the ones it wants. A null argument means logged out. */
    public abstract static class AccountListener {

        public void onSessionChanged(@Nullable UserSession session) {
        }

        public void onLogin(@NonNull UserSession session) {
        }

        public void onUserInfoChanged(@Nullable LocalUserInfo userInfo) {
        }

        public void onUserLevelUpdated(@Nullable UserLevelData level) {
        }

        public void onAccountChanged(int result) {
        }

        public void onAccountError(int status) {
        }
    }

    private static final AccountManager instance = new AccountManager();

    private final List<AccountListener> listeners = new CopyOnWriteArrayList<>();

    private boolean loaded;

    @Nullable
    private UserSession session;

    @Nullable
    private LocalUserInfo userInfo;

    @Nullable
    private UserLevelData userLevel;

    @Nullable
    private UserPortraitInfo userPortraitInfo;

    /** The VIP page's pending todo job when it was last closed (0 when none). */
    private int lastTaskState;

    public static AccountManager getInstance() {
        instance.loadIfNeeded();
        return instance;
    }

    public static boolean isLoggedIn() {
        return getInstance().session != null;
    }

    /**
     * The account's terms (privacy and service) are accepted with a login; before one, the login page asks
     * (PrivacyGuideDialog) unless its box is ticked. The start dialog's consent (AppSettings) is another one.
     */
    public static boolean isPrivacyAccepted() {
        return isLoggedIn();
    }

    /** The portrait is queried for the logged-in user only. */
    public static boolean needsPortrait() {
        return isLoggedIn();
    }

    public static boolean isPhoneBound() {
        LocalUserInfo info = getInstance().userInfo;
        return info != null && !TextUtils.isEmpty(info.getPhoneNumber());
    }

    /**
     * Drops the session and the saved user data, then tells the listeners. Logging out with no session does nothing.
     */
    public static void logout(@Nullable LogoutReason reason) {
        AccountManager manager = getInstance();
        DalvolinLog.info(TAG, "logout, reason: " + reason);
        if (manager.session == null) {
            return;
        }
        synchronized (manager) {
            manager.session = null;
            manager.userInfo = null;
            manager.userLevel = null;
            manager.userPortraitInfo = null;
            UserSession.deleteSession();
            LocalUserInfo.deleteFile();
            UserLevelData.deleteFile();
            UserPortraitInfo.deletePortraitFile();
        }
        for (AccountListener listener : manager.listeners) {
            listener.onSessionChanged(null);
            listener.onUserInfoChanged(null);
            listener.onUserLevelUpdated(null);
        }
    }

    /** The reason a caller carried through its flow: a logout it asked for is done now. */
    public static void handleLogoutReason(@Nullable LogoutReason reason) {
        if (reason != null) {
            logout(reason);
        }
    }

    private synchronized void loadIfNeeded() {
        if (loaded) {
            return;
        }
        loaded = true;
        session = UserSession.load();
        if (session != null) {
            userInfo = LocalUserInfo.loadFromFile();
            userLevel = UserLevelData.loadFromFile();
            userPortraitInfo = UserPortraitInfo.load();
        }
    }

    public void addListener(@NonNull AccountListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(AccountListener listener) {
        listeners.remove(listener);
    }

    @Nullable
    public UserSession getUserSession() {
        return session;
    }

    @Nullable
    public LocalUserInfo getLocalUserInfo() {
        return userInfo;
    }

    /** The logged-in user's id, or "" when logged out (callers compare it without a null check). */
    @NonNull
    public String getUserId() {
        return session == null ? "" : session.getUserId();
    }

    /** A new session after login: saved, and the listeners told. */
    public void saveSession(@NonNull UserSession newSession) {
        synchronized (this) {
            session = newSession;
            newSession.save();
        }
        for (AccountListener listener : listeners) {
            listener.onLogin(newSession);
            listener.onSessionChanged(newSession);
        }
    }

    /** Refreshed tokens of the current session. */
    public void updateSession(@NonNull UserSession newSession) {
        if (newSession.equals(session)) {
            return;
        }
        synchronized (this) {
            session = newSession;
            newSession.save();
        }
        for (AccountListener listener : listeners) {
            listener.onSessionChanged(newSession);
        }
    }

    /** The user info that a login returned, with what the login page knows beside it. */
    public void saveLoginUser(@NonNull DalvolinUserInfo info, @Nullable String thirdPartNickName, int appUserType,
                              @Nullable LoginPlatform platform, @Nullable Bitmap avatar) {
        setUserInfo(new LocalUserInfo(info, thirdPartNickName, 0, appUserType, platform, avatar));
    }

    /** The user info fetched from the server; keeps what only the device knows (platform, avatar). */
    public void updateUserInfo(@NonNull DalvolinUserInfo info) {
        LocalUserInfo old = userInfo;
        setUserInfo(new LocalUserInfo(info,
                old == null ? null : old.getThirdPartNickName(),
                old == null ? 0 : old.getStatus(),
                old == null ? 0 : old.getAppUserType(),
                old == null ? null : old.getThirdPartCode(),
                old == null ? null : old.getAvatar()));
    }

    private void setUserInfo(@NonNull LocalUserInfo info) {
        synchronized (this) {
            if (userInfo != null && userInfo.isSameAs(info)) {
                return;
            }
            userInfo = info;
            info.saveToFile();
        }
        notifyUserInfoChanged();
    }

    private void notifyUserInfoChanged() {
        for (AccountListener listener : listeners) {
            listener.onUserInfoChanged(userInfo);
        }
    }

    public void setIdentityStatus(int identityStatus) {
        LocalUserInfo info = userInfo;
        if (info != null && info.setIdentityStatus(identityStatus)) {
            info.saveToFile();
            notifyUserInfoChanged();
        }
    }

    public void updatePoints(int totalPoints) {
        LocalUserInfo info = userInfo;
        if (info != null && info.setTotalPoints(totalPoints)) {
            info.saveToFile();
            notifyUserInfoChanged();
        }
    }

    @Nullable
    public UserLevelData getUserLevel() {
        return userLevel;
    }

    /** The user's level; 1 without level data. */
    public int getLevel() {
        return userLevel == null ? 1 : userLevel.getLevel();
    }

    /** The growth level as GrowthConfig reads it (the level cards, level names and privileges); 0 without level data. */
    public int getGrowthValue() {
        return userLevel == null ? 0 : userLevel.getLevel();
    }

    public void saveLevelData(@NonNull UserLevelData data) {
        synchronized (this) {
            if (data.equals(userLevel)) {
                return;
            }
            userLevel = data;
            data.saveToFile();
        }
        for (AccountListener listener : listeners) {
            listener.onUserLevelUpdated(data);
        }
    }

    @Nullable
    public UserPortraitInfo getUserPortraitInfo() {
        return userPortraitInfo;
    }

    public void setUserPortrait(@Nullable UserPortraitInfo portraitInfo) {
        userPortraitInfo = portraitInfo;
        if (portraitInfo == null) {
            UserPortraitInfo.deletePortraitFile();
        } else {
            portraitInfo.save();
        }
    }

    public void setAppStatus(int appStatus) {
        LocalUserInfo info = userInfo;
        if (info != null && info.setStatus(appStatus)) {
            info.saveToFile();
            notifyUserInfoChanged();
        }
    }

    public void setUserType(int userType) {
        LocalUserInfo info = userInfo;
        if (info != null && info.setAppUserType(userType)) {
            info.saveToFile();
            notifyUserInfoChanged();
        }
    }

    public void setLastTaskState(int taskState) {
        lastTaskState = taskState;
    }
}

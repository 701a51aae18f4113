package cn.valnetia.gamemaster.data;

import androidx.annotation.Nullable;

import cn.valnetia.gamemaster.AppMain;
import cn.valnetia.gamemaster.ui.user.UserAuthManager;

/**
 * Process-wide user state the list cards and the user info share: the override names LocalUserInfo
 * mirrors here, and whether the game-message tool's tutorial has been opened (kept in the settings).
 */
public final class VipPlaceholder {

    private static final String KEY_TUTORIAL_OPENED = "key_game_message_tutorial_opened";

    private static final VipPlaceholder INSTANCE = new VipPlaceholder();

    @Nullable
    private String nickName;
    @Nullable
    private String userName;
    @Nullable
    private String displayName;

    private VipPlaceholder() {
    }

    public static VipPlaceholder getInstance() {
        return INSTANCE;
    }

    public void updateNickName(@Nullable String nickName) {
        this.nickName = nickName;
    }

    public void updateUserName(@Nullable String userName) {
        this.userName = userName;
    }

    public void updateDisplayName(@Nullable String displayName) {
        this.displayName = displayName;
    }

    public boolean isTutorialOpened() {
        return SettingsUtils.getBoolean(AppMain.getContext(), KEY_TUTORIAL_OPENED, false);
    }

    public void markTutorialOpened() {
        SettingsUtils.putBoolean(AppMain.getContext(), KEY_TUTORIAL_OPENED, true);
    }

    /**
     * Whether a member plug-in's switch may be turned on: for VIP users only; others get its tutorial.
     */
    public boolean isSwitchAllowed() {
        return UserAuthManager.isVipValid();
    }
}

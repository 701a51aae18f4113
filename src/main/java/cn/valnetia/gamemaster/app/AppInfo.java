/*
 * Joins an installed app's device data with its catalogue entry. Identity getters read the
 * installed info, catalogue getters read the AccelGame, and display settings read an Extras object
 * parsed once from the entry's extras JSON in the constructor. Several getters are aliases that
 * return the same field. The icon can be loaded once and kept for later calls.
 */
package cn.valnetia.gamemaster.app;

import android.content.Context;
import android.graphics.drawable.Drawable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import cn.valnetia.gamemaster.ad.GameAdInfo;
import cn.valnetia.gamemaster.data.InstalledAppList;

import com.dalvolin.common.data.AccelGame;
import com.dalvolin.common.data.GameServerLocation;
import com.google.gson.Gson;

import java.util.List;

/**
 * An installed (or virtual) app together with its entry in the accelerated-game catalogue. The
 * catalogue's display settings (names, icon, limits, tips) come from the entry's extras JSON.
 */
public class AppInfo {

    /**
     * Eleven characters long; getGamePackageName strips it from the end of a package name.
     */
    private static final String SPACE_ACCEL_SUFFIX = ".spaceaccel";

    /** The catalogue entry's extras, by their JSON names. */
    private static class Extras {
        String iconUrl;
        String appLabelCn;
        String appLabelEn;
        /** Absent: allowed, as GameIconInfo's own default (0 marks a game not to be accelerated). */
        int allowAccel = 1;
        String tips;
        int tipsLimit;
        boolean vipLimit;
        boolean freeTimeLimit;
        boolean foreignGameAccelVideo;
        boolean startedFlag;
        boolean accountRegister;
        boolean fullProxy;
        boolean fakeAccel;
        int accelMode;
        List<GameAdInfo> adList;
    }

    @NonNull
    private final InstalledAppList.InstalledInfo installedInfo;
    @NonNull
    private final AccelGame accelGame;
    @NonNull
    private final Extras extras;
    @Nullable
    private Drawable cachedIcon;

    public AppInfo(@NonNull InstalledAppList.InstalledInfo installedInfo, @NonNull AccelGame accelGame) {
        this.installedInfo = installedInfo;
        this.accelGame = accelGame;
        // Gson throws JsonSyntaxException on malformed extras. When there are no extras, or Gson
        // yields null for them, an empty Extras with its defaults is used, so the getters never
        // see a null Extras.
        Extras parsed = accelGame.getExtras() == null ? null : new Gson().fromJson(accelGame.getExtras(), Extras.class);
        this.extras = parsed != null ? parsed : new Extras();
    }

    @NonNull
    public AccelGame getAccelGame() {
        return accelGame;
    }

    public String getPackageName() {
        return installedInfo.getPackageName();
    }

    /** The package of the game itself: a space copy ("<pkg>.spaceaccel") counts as its game. */
    public String getGamePackageName() {
        String pkg = getPackageName();
        // Example: "com.example.game.spaceaccel" is 27 characters, and cutting 11 gives
        // "com.example.game"; a name without the suffix comes back unchanged.
        return pkg.endsWith(SPACE_ACCEL_SUFFIX) ? pkg.substring(0, pkg.length() - SPACE_ACCEL_SUFFIX.length()) : pkg;
    }

    public String getAppLabel() {
        return installedInfo.getLabel();
    }

    public int getUid() {
        return installedInfo.getUid();
    }

    public boolean isVirtualGame() {
        return installedInfo.isVirtual();
    }

    /** The catalogue index of the game. */
    public int getId() {
        return accelGame.getIndex();
    }

    public String getKey() {
        // Returns the same value as getGameUid(): the catalogue's game uid serves as the key.
        return accelGame.gameUid;
    }

    public String getGameUid() {
        return accelGame.gameUid;
    }

    public String getGameName() {
        // Same as getName(): this is the catalogue's label, not the installed app label that
        // getAppLabel() returns.
        return accelGame.appLabel;
    }

    public String getName() {
        return accelGame.appLabel;
    }

    public int getLastIndex() {
        // Same as getId() and getLastIndexValue(); all three read the catalogue index.
        return accelGame.getIndex();
    }

    public int getLastIndexValue() {
        return accelGame.getIndex();
    }

    public int getFlag() {
        return accelGame.flags;
    }

    public boolean isForeign() {
        return accelGame.isForeign();
    }

    /** Special entries are not games of their own and get no home-screen icon. */
    public boolean canAddToHome() {
        return !accelGame.isSpecial();
    }

    @Nullable
    public List<GameServerLocation> getServerLocations() {
        // Returns the same list as getServerLocationList(), and it may be null.
        return accelGame.getAttributes();
    }

    @Nullable
    public List<GameServerLocation> getServerLocationList() {
        return accelGame.getAttributes();
    }

    @Nullable
    public Drawable getIconDrawable(@NonNull Context context) {
        return installedInfo.getIcon(context);
    }

    /** The icon, loaded once. */
    @Nullable
    public Drawable getCachedIcon(@NonNull Context context) {
        // A null result is not cached, so a missing icon is looked up again on the next call.
        if (cachedIcon == null) {
            cachedIcon = getIconDrawable(context);
        }
        return cachedIcon;
    }

    @Nullable
    public String getIconUrl() {
        return extras.iconUrl;
    }

    public String getAppLabelCn() {
        // getNameCn() and getNameEn() return these same two extras fields.
        return extras.appLabelCn;
    }

    public String getAppLabelEn() {
        return extras.appLabelEn;
    }

    public String getNameCn() {
        return extras.appLabelCn;
    }

    public String getNameEn() {
        return extras.appLabelEn;
    }

    public int isAllowAccel() {
        // Returns the raw int flag; the field's declaration gives its default.
        return extras.allowAccel;
    }

    @Nullable
    public String getTips() {
        return extras.tips;
    }

    public int getTipsLimit() {
        // 0 when the extras carry no tipsLimit, as for every missing int field except allowAccel;
        // missing booleans read false, and missing strings and lists read null.
        return extras.tipsLimit;
    }

    /** The ads shown with the game, from the entry's extras. */
    @Nullable
    public List<GameAdInfo> getAdList() {
        return extras.adList;
    }

    public boolean getVipLimit() {
        return extras.vipLimit;
    }

    public boolean getFreeTimeLimit() {
        return extras.freeTimeLimit;
    }

    public boolean getForeignGameAccelVideo() {
        return extras.foreignGameAccelVideo;
    }

    public boolean getStartedFlag() {
        return extras.startedFlag;
    }

    public boolean isAccountRegister() {
        return extras.accountRegister;
    }

    public boolean getFullProxy() {
        // Reads the same field as isFullProxy().
        return extras.fullProxy;
    }

    public boolean isFullProxy() {
        return extras.fullProxy;
    }

    public boolean isFakeAccel() {
        return extras.fakeAccel;
    }

    public int getAccelMode() {
        return extras.accelMode;
    }
}

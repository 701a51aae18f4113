/*
 * Keeps the space dialog flags in one private SharedPreferences file, opened again through the
 * application context on every call. Each save writes a single key with apply(), so the disk write
 * happens in the background while later reads in the same process already see the new value. Each
 * getter falls back to false or 0 when its key was never written.
 */
package cn.valnetia.gamemaster.space.bean;

import android.content.Context;
import android.content.SharedPreferences;

import cn.valnetia.gamemaster.AppMain;

/**
 * Flags of the space dialogs kept across starts: the games whose guide was shown, the two
 * "no more remind" boxes and the day the Meizu hint was last shown.
 */
public class SpaceGamePersistent {
    private static final String PREFS_NAME = "space_game";
    /**
     * The package name is appended to this prefix, giving each game its own key in the same file.
     */
    private static final String KEY_DIALOG_SHOWN = "space_dialog_shown_";
    private static final String KEY_NO_MORE_REMIND = "no_more_remind";
    private static final String KEY_NO_MORE_REMIND_MEIZU = "no_more_remind_meizu";
    private static final String KEY_MEIZU_LAST_SHOWN_DAY = "meizu_last_shown_day";

    private static SharedPreferences prefs() {
        return AppMain.getContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Only ever writes true, and nothing in this class clears a game's flag once it is set.
     */
    public static void saveSpaceDialogShown(String packageName) {
        prefs().edit().putBoolean(KEY_DIALOG_SHOWN + packageName, true).apply();
    }

    public static boolean isSpaceDialogAlreadyShown(String packageName) {
        return prefs().getBoolean(KEY_DIALOG_SHOWN + packageName, false);
    }

    public static void saveNoMoreRemind(boolean noMoreRemind) {
        prefs().edit().putBoolean(KEY_NO_MORE_REMIND, noMoreRemind).apply();
    }

    public static boolean isNoMoreRemind() {
        return prefs().getBoolean(KEY_NO_MORE_REMIND, false);
    }

    public static void saveNoMoreRemindMeizu(boolean noMoreRemind) {
        prefs().edit().putBoolean(KEY_NO_MORE_REMIND_MEIZU, noMoreRemind).apply();
    }

    public static boolean isNoMoreRemindMeizu() {
        return prefs().getBoolean(KEY_NO_MORE_REMIND_MEIZU, false);
    }

    public static void saveMeizuLastShownDay(int day) {
        prefs().edit().putInt(KEY_MEIZU_LAST_SHOWN_DAY, day).apply();
    }

    /** 0 when never shown. */
    public static int getMeizuLastShownDay() {
        return prefs().getInt(KEY_MEIZU_LAST_SHOWN_DAY, 0);
    }
}

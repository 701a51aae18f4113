/*
 * Keeps, per package name, the time a game's start-up tips were last shown, in a preference store
 * named "acc_tips". TipsPretreatment saves the time after showing a tips dialog and reads it back
 * to decide whether to show the dialog again.
 */
package cn.valnetia.gamemaster.ui.accpretreat;

import android.content.Context;

import androidx.annotation.NonNull;

import cn.valnetia.gamemaster.AppMain;
import cn.valnetia.gamemaster.data.PreferenceStore;

import com.dalvolin.common.utils.TimeUtils;

public class AccTipsStore {
    private static final String TIPS_PREFS_NAME = "acc_tips";

    private static volatile AccTipsStore instance;

    private final PreferenceStore store;

    /**
     * Double-checked locking on the volatile field creates the single instance lazily, built from
     * the application context.
     */
    public static AccTipsStore getInstance() {
        if (instance == null) {
            synchronized (AccTipsStore.class) {
                if (instance == null) {
                    instance = new AccTipsStore(AppMain.getContext());
                }
            }
        }
        return instance;
    }


    private AccTipsStore(Context context) {
        store = new PreferenceStore(context.getApplicationContext(), TIPS_PREFS_NAME);
    }

    public void clear() {
        store.clear();
    }

    /**
     * Returns 0 for a package never saved, or after clear().
     */
    public int getTipsShownTime(@NonNull String pkgName) {
        return store.getInt(pkgName, 0);
    }

    public void saveTipsShownTime(@NonNull String pkgName) {
        store.putValue(pkgName, TimeUtils.getCurrentTime());
    }
}

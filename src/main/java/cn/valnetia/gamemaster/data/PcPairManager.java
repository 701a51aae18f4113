package cn.valnetia.gamemaster.data;

import android.text.TextUtils;

import androidx.annotation.Nullable;

import cn.valnetia.gamemaster.AppMain;

/**
 * The key of the PC this phone is paired with for dual-path acceleration, kept in the "pc_pair"
 * preference file, and the reading of the pairing QR code the PC shows.
 */
public class PcPairManager {
    private static final String PREFS_NAME = "pc_pair";
    private static final String KEY_PAIR_KEY = "pair_key";

    private static volatile PcPairManager instance;

    private final PreferenceStore store;

    public static PcPairManager getInstance() {
        if (instance == null) {
            synchronized (PcPairManager.class) {
                if (instance == null) {
                    instance = new PcPairManager();
                }
            }
        }
        return instance;
    }

    private PcPairManager() {
        store = new PreferenceStore(AppMain.getContext().getApplicationContext(), PREFS_NAME);
    }

    /**
     * The PC's code holds its two parts separated by ';'. Returns them, or null when the text is
     * not such a code (another count of parts, or an empty part).
     */
    @Nullable
    public static String[] parseQrCode(String code) {
        if (TextUtils.isEmpty(code)) {
            return null;
        }
        String[] parts = code.trim().split(";", -1);
        if (parts.length != 2) {
            return null;
        }
        for (int i = 0; i < parts.length; i++) {
            parts[i] = parts[i].trim();
            if (parts[i].isEmpty()) {
                return null;
            }
        }
        return parts;
    }

    /** No PC has been paired on this phone yet. */
    public boolean isFirstPair() {
        return TextUtils.isEmpty(getPairKey());
    }

    @Nullable
    public String getPairKey() {
        return store.getString(KEY_PAIR_KEY, null);
    }

    public void setPairKey(String key) {
        store.putValue(KEY_PAIR_KEY, key);
    }
}

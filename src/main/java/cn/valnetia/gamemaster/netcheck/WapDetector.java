/*
 * Decides whether the active network is a mobile connection through a WAP access point. It first
 * requires an available active network of mobile type. It then checks whether the preferred APN's
 * user field starts with ctwap. Finally it compares the network's lowercased extra info against a
 * fixed list of WAP APN names.
 */
package cn.valnetia.gamemaster.netcheck;

import android.content.Context;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.text.TextUtils;

import com.dalvolin.common.DalvolinLog;
import com.dalvolin.common.utils.ExceptionUtils;

import java.util.Locale;

public class WapDetector {

    /**
     * Each name must equal the lowercased extra info exactly, and any single match returns true.
     */
    private static final String[] wapApnNames = {"cmwap", "3gwap", "uniwap", "cnwap", "ctwap"};

    /**
     * 当前是否Wap网络
     */
    public static boolean isWapNetwork(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            return false;
        }
        NetworkInfo info = cm.getActiveNetworkInfo();
        if (info == null || !info.isAvailable()) {
            return false;
        }
        if (ConnectivityManager.TYPE_MOBILE != info.getType()) {
            return false;
        }

        Cursor cursor = null;
        try {
            Uri uri = Uri.parse("content://telephony/carriers/preferapn");
            cursor = context.getContentResolver().query(uri, null, null, null, null);
            if (cursor != null) {
                // Only the first row is read. Errors such as a missing column are logged, and the
                // method falls through to the extra-info check.
                cursor.moveToFirst();
                String user = cursor.getString(cursor.getColumnIndex("user"));
                if (user != null && (user.startsWith("ctwap"))) {
                    return true;
                }
            }
        } catch (Exception e) {
            ExceptionUtils.logException("", "is wap error", e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        String currentNetMode = info.getExtraInfo();
        if (!TextUtils.isEmpty(currentNetMode)) {
            DalvolinLog.debug("DalvolinGame", String.format("isWapCurrent netMode=%s", currentNetMode));
            // Locale.US makes lowercasing independent of the device locale, so "CMWAP" becomes
            // "cmwap".
            currentNetMode = currentNetMode.toLowerCase(Locale.US);
            for (int i = wapApnNames.length - 1; i >= 0; i--) {
                if (currentNetMode.equals(wapApnNames[i])) {
                    return true;
                }
            }
        }
        return false;
    }

}

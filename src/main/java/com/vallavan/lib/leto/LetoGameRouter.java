package com.vallavan.lib.leto;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import com.vallavan.lib.leto.api.bean.PayResultBean;
import com.vallavan.lib.leto.api.payment.IPayListener;
import com.vallavan.lib.pay.PayManager;

/** What the host app offers the mini games: its game centre, and its own pay ways (PayManager). */
public class LetoGameRouter {

    private static final String[] PERMISSIONS = {Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE};

    /** The game centre's screens are part of this app. */
    public static boolean isGameCenterActivityAvailable() {
        return true;
    }

    /** "More games" in a running game leads to the game centre, which this app has. */
    public static boolean isMoreGameEnabled() {
        return isGameCenterActivityAvailable();
    }

    private static boolean asked;

    /** Whether the games still lack the storage and phone permissions they run with, not yet asked for in this run. */
    public static boolean needRequestPermission() {
        Context context = Leto.getInstance() == null ? null : Leto.getInstance().getContext();
        if (context == null || asked) {
            return false;
        }
        for (String permission : PERMISSIONS) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                return true;
            }
        }
        return false;
    }

    /** Asks for them; the answer comes to the activity under request code 10001. */
    public static void requestPermission(Activity activity) {
        asked = true;
        ActivityCompat.requestPermissions(activity, PERMISSIONS, 10001);
    }

    public static boolean isGameCenterSdkAvailable() {
        return true;
    }

    /** Hands a game's payment to the host's pay ways; false when none takes it. */
    public static boolean startPay(Activity activity, IPayListener payListener, float amount, PayResultBean pay) {
        return PayManager.getInstance() != null && PayManager.getInstance().startPay(activity, payListener, amount, pay);
    }
}

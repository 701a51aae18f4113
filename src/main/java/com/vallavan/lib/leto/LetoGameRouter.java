package com.vallavan.lib.leto;

import android.app.Activity;

import com.vallavan.lib.leto.api.bean.PayResultBean;
import com.vallavan.lib.leto.api.payment.IPayListener;
import com.vallavan.lib.pay.PayManager;

/** What the host app offers the mini games: its game centre, and its own pay ways (PayManager). */
public class LetoGameRouter {

    /** The game centre's screens are part of this app. */
    public static boolean isGameCenterActivityAvailable() {
        return true;
    }

    public static boolean isGameCenterSdkAvailable() {
        return true;
    }

    /** Hands a game's payment to the host's pay ways; false when none takes it. */
    public static boolean startPay(Activity activity, IPayListener payListener, float amount, PayResultBean pay) {
        return PayManager.getInstance() != null && PayManager.getInstance().startPay(activity, payListener, amount, pay);
    }
}

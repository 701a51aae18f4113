package com.vallavan.lib.leto.mgc.thirdparty;

import android.content.Context;

/** A request to open the host's withdraw page. */
public class WithdrawRequest {

    private final Context context;

    public WithdrawRequest(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }
}

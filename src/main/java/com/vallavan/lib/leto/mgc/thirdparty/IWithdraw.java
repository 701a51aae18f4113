package com.vallavan.lib.leto.mgc.thirdparty;

import android.content.Context;

/** The host's own withdraw page, opened instead of the mini-game one. */
public interface IWithdraw {

    void requestWithdraw(Context context, WithdrawRequest request);
}

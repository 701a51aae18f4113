package com.vallavan.lib.leto.mgc.thirdparty;

import android.content.Context;

/** The host's own coin system: spends coins (a ladder ticket); the answer goes to the request. */
public interface ISpend {

    void requestSpend(Context context, SpendRequest request);
}

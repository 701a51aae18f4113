package com.vallavan.lib.leto.mgc.thirdparty;

import android.content.Context;

/** The host's own coin system: mints the coins a game earned; the answer goes to the request. */
public interface IMintage {

    void requestMintage(Context context, MintageRequest request);
}

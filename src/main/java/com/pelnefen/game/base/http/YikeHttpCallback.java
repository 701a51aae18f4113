package com.pelnefen.game.base.http;

import android.content.Context;

/** Callback of the challenge (cgc) requests; each request names the type its reply is read as. */
public class YikeHttpCallback extends HttpCallbackDecode<Object> {

    public YikeHttpCallback(Context context) {
        super(context, null);
    }
}

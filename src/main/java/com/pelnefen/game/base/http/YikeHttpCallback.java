package com.pelnefen.game.base.http;

import android.content.Context;

import java.lang.reflect.Type;

/**
 * Callback of the challenge (cgc) requests: the request sets the type its reply data is read as
 * (YikeApiUtil), and the data reaches onDataSuccess as that type.
 */
public class YikeHttpCallback extends HttpCallbackDecode<Object> {

    public YikeHttpCallback(Context context) {
        super(context, null);
    }

    public void setResultType(Type type) {
        setType(type);
    }
}

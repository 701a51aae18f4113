package com.pelnefen.game.base.util;

import android.net.Uri;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import java.io.IOException;

public class OkHttpUtil {

    private static final OkHttpClient client = new OkHttpClient();

    public static Call enqueue(Request request, Callback callback) {
        Call call = client.newCall(request);
        call.enqueue(callback);
        return call;
    }

    /** Runs the request on the calling thread. */
    public static Response execute(Request request) throws IOException {
        return client.newCall(request).execute();
    }

    /** Starts a download; the caller reads the body in its callback. The call can be cancelled. */
    public static Call downLoadFile(Request request, Callback callback) {
        return enqueue(request, callback);
    }

    public static String appendUrlParam(String url, String name, String value) {
        return Uri.parse(url).buildUpon().appendQueryParameter(name, value).build().toString();
    }
}

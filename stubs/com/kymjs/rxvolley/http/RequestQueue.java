// Stand-in for the RxVolley HTTP library: hands requests on to OkHttp and calls back on the main thread.
package com.kymjs.rxvolley.http;

import android.os.Handler;
import android.os.Looper;

import com.kymjs.rxvolley.RxVolley;
import com.kymjs.rxvolley.client.HttpCallback;
import com.kymjs.rxvolley.client.HttpParams;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class RequestQueue {

    private static final MediaType JSON = MediaType.get("application/json; charset=utf-8");

    private final OkHttpClient client;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private RequestQueue(OkHttpClient client) {
        this.client = client;
    }

    /** A queue whose response cache lives in cacheDir. */
    public static RequestQueue newRequestQueue(File cacheDir) {
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        if (cacheDir != null) {
            builder.cache(new okhttp3.Cache(cacheDir, 5 * 1024 * 1024));
        }
        return new RequestQueue(builder.build());
    }

    /** Cancels the requests sent with this tag; their callbacks are not called. */
    public void cancelAll(Object tag) {
        for (Call call : client.dispatcher().queuedCalls()) {
            if (call.request().tag() == tag) call.cancel();
        }
        for (Call call : client.dispatcher().runningCalls()) {
            if (call.request().tag() == tag) call.cancel();
        }
    }

    public Cache getCache() {
        return () -> {
            try {
                if (client.cache() != null) client.cache().evictAll();
            } catch (IOException ignored) {
            }
        };
    }

    /** The URL with characters a URI may not hold (e.g. the JSON callers put in a query) percent-encoded. */
    private static String quoted(String url) {
        StringBuilder quoted = new StringBuilder();
        for (byte b : url.getBytes(java.nio.charset.StandardCharsets.UTF_8)) {
            int c = b & 0xff;
            if (c > 126 || c <= ' ' || "\"<>{}|\\^`[]".indexOf(c) >= 0) {
                quoted.append(String.format("%%%02X", c));
            } else {
                quoted.append((char) c);
            }
        }
        return quoted.toString();
    }

    /** Sends the request: GET carries the params in the query, POST as JSON (when set) or as a form. */
    public void add(String url, int method, HttpParams params, Object tag, boolean shouldCache, HttpCallback callback) {
        // The request goes through OkHttp with its default ten-second timeouts, and no
        // Volley-style retry policy is set.
        Request.Builder request = new Request.Builder().tag(tag);
        if (!shouldCache) {
            request.cacheControl(okhttp3.CacheControl.FORCE_NETWORK);
        }
        if (params != null) {
            for (Map.Entry<String, String> header : params.getHeaderMap().entrySet()) {
                request.header(header.getKey(), header.getValue());
            }
        }
        if (method == RxVolley.Method.POST) {
            RequestBody body;
            // With a JSON body set, the form parameters are not sent at all; a GET never sends the
            // JSON body.
            if (params != null && params.getJsonParams() != null) {
                body = RequestBody.create(JSON, params.getJsonParams());
            } else {
                FormBody.Builder form = new FormBody.Builder();
                if (params != null) {
                    for (Map.Entry<String, String> entry : params.getUrlParamsMap().entrySet()) {
                        form.add(entry.getKey(), entry.getValue() == null ? "" : entry.getValue());
                    }
                }
                body = form.build();
            }
            request.url(quoted(url)).post(body);
        } else {
            String query = params == null ? "" : params.getUrlParams().toString();
            request.url(quoted(url.contains("?") && query.length() > 0 ? url + "&" + query.substring(1) : url + query));
        }
        if (callback != null) {
            callback.onPreStart();
        }
        client.newCall(request.build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // A cancelled call gets no callback, not even onFinish, so a caller waiting on
                // onFinish after cancelAll waits forever.
                if (call.isCanceled() || callback == null) return;
                mainHandler.post(() -> {
                    callback.onFailure(-1, e.getMessage());
                    callback.onFinish();
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                byte[] data = response.body() != null ? response.body().bytes() : new byte[0];
                Map<String, String> headers = new HashMap<>();
                for (String name : response.headers().names()) {
                    headers.put(name, response.header(name));
                }
                int code = response.code();
                String message = response.message();
                response.close();
                if (call.isCanceled() || callback == null) return;
                mainHandler.post(() -> {
                    // Any code outside 200–299 reaches onFailure with the status line's reason
                    // text as the message, and the body read above is dropped.
                    if (code >= 200 && code < 300) {
                        callback.onSuccess(headers, data);
                    } else {
                        callback.onFailure(code, message);
                    }
                    callback.onFinish();
                });
            }
        });
    }
}

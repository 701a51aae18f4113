package com.pelnefen.game.base.http;

import com.kymjs.rxvolley.client.HttpParams;

import java.util.UUID;

/**
 * Parameters of a mini-game server request: the JSON request body as the "data" parameter, with
 * the shared headers. Each build has its own auth key, handed to the callback that reads the reply.
 */
public class HttpParamsBuild {

    private final HttpParams httpParams;
    private final String authkey = UUID.randomUUID().toString().replace("-", "");

    public HttpParamsBuild(String json) {
        this(json, true);
    }

    public HttpParamsBuild(String json, boolean encrypt) {
        httpParams = createHeaders();
        httpParams.put("data", json);
    }

    public String getAuthkey() {
        return authkey;
    }

    public HttpParams getHttpParams() {
        return httpParams;
    }

    public static HttpParams createHeaders() {
        HttpParams params = new HttpParams();
        params.putHeaders("Accept", "application/json");
        return params;
    }
}

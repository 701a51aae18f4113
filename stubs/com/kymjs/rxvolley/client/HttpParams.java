// Stand-in for the RxVolley HTTP library: a request's query/form parameters, JSON body and headers.
package com.kymjs.rxvolley.client;

import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * This stub holds only string parameters, headers and a JSON body; RxVolley's HttpParams can also
 * take files for a multipart upload.
 */
public class HttpParams {

    private final Map<String, String> urlParams = new LinkedHashMap<>();
    private final Map<String, String> headers = new LinkedHashMap<>();
    private String jsonParams;

    public void put(String key, String value) {
        urlParams.put(key, value);
    }

    public void put(String key, int value) {
        urlParams.put(key, String.valueOf(value));
    }

    public void putHeaders(String key, String value) {
        headers.put(key, value);
    }

    public void putJsonParams(String json) {
        jsonParams = json;
    }

    public String getJsonParams() {
        return jsonParams;
    }

    public Map<String, String> getUrlParamsMap() {
        return urlParams;
    }

    /** "?k=v&k=v", values URL-encoded; empty when there are none. */
    public StringBuilder getUrlParams() {
        StringBuilder result = new StringBuilder();
        for (Map.Entry<String, String> entry : urlParams.entrySet()) {
            result.append(result.length() == 0 ? '?' : '&').append(entry.getKey()).append('=');
            try {
                result.append(URLEncoder.encode(entry.getValue() == null ? "" : entry.getValue(), "UTF-8"));
            } catch (java.io.UnsupportedEncodingException e) {
                result.append(entry.getValue());
            }
        }
        return result;
    }

    public Map<String, String> getHeaderMap() {
        return headers;
    }
}

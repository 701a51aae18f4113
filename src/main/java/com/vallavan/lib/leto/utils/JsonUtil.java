package com.vallavan.lib.leto.utils;

import android.net.Uri;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Iterator;

public class JsonUtil {

    /** A JSON object's members as a query string, "k=v&k=v" with the values URL-encoded; "" for bad JSON. */
    public static String getMapParams(String json) {
        StringBuilder params = new StringBuilder();
        try {
            JSONObject object = new JSONObject(json);
            Iterator<String> keys = object.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                if (params.length() > 0) {
                    params.append('&');
                }
                params.append(key).append('=').append(Uri.encode(object.optString(key)));
            }
        } catch (JSONException ignored) {
        }
        return params.toString();
    }

    /** A JSON list of numbers ("[1,2]") as an int array; empty for bad JSON. */
    public static int[] parseToIntArray(String json) {
        try {
            JSONArray array = new JSONArray(json);
            int[] values = new int[array.length()];
            for (int i = 0; i < values.length; i++) {
                values[i] = array.getInt(i);
            }
            return values;
        } catch (JSONException e) {
            return new int[0];
        }
    }
}

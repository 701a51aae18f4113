package com.vallavan.lib.leto.report;

import android.content.Context;

import com.google.gson.Gson;
import com.kymjs.rxvolley.RxVolley;
import com.kymjs.rxvolley.client.HttpCallback;
import com.pelnefen.game.base.http.HttpParamsBuild;
import com.pelnefen.game.base.http.SdkApi;

import java.util.Map;

/** Reports an event's parameters (e.g. a game APK download started) to the server's report address. */
public class StatisticReporter {

    public static void report(Context context, Map<String, String> params) {
        RxVolley.post(SdkApi.reportEvent(), new HttpParamsBuild(new Gson().toJson(params)).getHttpParams(), new HttpCallback() {
        });
    }
}

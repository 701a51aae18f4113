package com.pelnefen.game.base.http;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.kymjs.rxvolley.client.HttpCallback;
import com.pelnefen.game.base.bean.LetoError;
import com.pelnefen.game.base.util.DialogUtil;
import com.pelnefen.game.base.util.ToastUtil;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

/**
 * Callback for the mini-game server's replies, {"code":200,"msg":"...","data":...}: code 200 hands
 * the data on to onDataSuccess as T (the type given, else the subclass's type argument), any other
 * code goes to onFailure(code, msg). While the request runs a loading dialog may show, and a
 * failure may be toasted. The auth key is kept with the request; the body is read as plain JSON.
 */
public class HttpCallbackDecode<T> extends HttpCallback {

    private final Context context;
    private String authkey;
    private Type type;
    private boolean showTs = true;
    private boolean showLoading;
    private boolean loadingCancel = true;
    private String loadMsg;

    public HttpCallbackDecode(Context context, String authkey) {
        this(context, authkey, null);
    }

    public HttpCallbackDecode(Context context, String authkey, Type type) {
        this.context = context;
        this.authkey = authkey;
        if (type == null && getClass().getGenericSuperclass() instanceof ParameterizedType) {
            type = ((ParameterizedType) getClass().getGenericSuperclass()).getActualTypeArguments()[0];
        }
        this.type = type == null ? Object.class : type;
    }

    /** The type a request's reply data is read as when the callback names none. */
    public void setDefaultType(Type type) {
        if (this.type == Object.class) {
            this.type = type;
        }
    }

    public void setAuthkey(String authkey) {
        this.authkey = authkey;
    }

    public void setShowTs(boolean showTs) {
        this.showTs = showTs;
    }

    public void setShowLoading(boolean showLoading) {
        this.showLoading = showLoading;
    }

    public void setLoadingCancel(boolean loadingCancel) {
        this.loadingCancel = loadingCancel;
    }

    public void setLoadMsg(String loadMsg) {
        this.loadMsg = loadMsg;
    }

    @Override
    public void onPreStart() {
        if (showLoading && context != null) {
            DialogUtil.showDialog(context, loadingCancel, loadMsg);
        }
    }

    @Override
    public void onSuccess(String t) {
        T data;
        String code;
        String msg;
        try {
            JsonObject json = JsonParser.parseString(t).getAsJsonObject();
            code = json.has("code") ? json.get("code").getAsString() : LetoError.NO_DATA;
            msg = json.has("msg") && !json.get("msg").isJsonNull() ? json.get("msg").getAsString() : "";
            JsonElement element = json.get("data");
            data = element == null || element.isJsonNull() ? null : new Gson().fromJson(element, type);
        } catch (RuntimeException e) {
            onFailure(LetoError.DATA_PARSE_ERROR, e.getMessage());
            return;
        }
        if ("200".equals(code)) {
            onDataSuccess(data);
        } else {
            onFailure(code, msg);
        }
    }

    @Override
    public void onFailure(int errorNo, String strMsg) {
        onFailure(String.valueOf(errorNo), strMsg);
    }

    public void onDataSuccess(T data) {
    }

    public void onFailure(String code, String msg) {
        if (showTs && context != null && !TextUtils.isEmpty(msg)) {
            ToastUtil.show(context, msg);
        }
    }

    @Override
    public void onFinish() {
        if (showLoading) {
            DialogUtil.dismissDialog();
        }
    }
}

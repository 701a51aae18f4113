/*
 * Base class that turns an HTTP request's outcome into subclass callbacks and optional Reporter
 * events named by getName. onResult forwards status code and body to dispatch, while transport and
 * internal errors arrive through onIoError (-1) and onInternalError (-3). Every failure path
 * reports a tag to the listener and then calls handleResult; success goes only to onSuccess4,
 * which may call reportOk itself.
 */
package com.dalvolin.common.net;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dalvolin.common.Reporter;

/**
 * HTTP应答的处理器
 */
public abstract class ResponseHandler {

    @Nullable
    private final Reporter listener;
    protected final int primaryId, secondaryId;

    public ResponseHandler(@Nullable Reporter listener, int primaryId, int secondaryId) {
        this.listener = listener;
        this.primaryId = primaryId;
        this.secondaryId = secondaryId;
    }

    /**
     * HTTP应答返回时调用该方法，将应答码和应答包作为参数
     */
    public final void onResult(@NonNull HttpClient.HttpResponse httpResponse) {
        dispatch(httpResponse.code, httpResponse.data);
    }

    /**
     * 在请求传输过程中遇到IO异常时调用此方法
     */
    public final void onIoError() {
        if (listener != null) {
           listener.onReport(getName(), "io");
        }
        handleResult(-1, null);
    }

    /**
     * 当请求过程出现内部错误时调用此方法
     */
    public final void onInternalError() {
        if (listener != null) {
           listener.onReport(getName(), "internal");
        }
        handleResult(-3, null);
    }

    public void onNotice(int type, @NonNull String message) {
    }

    /**
     * A 2xx code with a body goes to onSuccess4; a 2xx without a body, such as 204 with null data,
     * becomes failure code -3, and any other code, e.g. 404, reaches onFailure with its body.
     */
    public final void dispatch(int code, @Nullable byte[] body) {
        if (isSuccessCode(code)) {
            if (body != null) {
                onSuccess4(code, body);
            } else {
                onFailure(-3, null);
            }
        } else {
            onFailure(code, body);
        }
    }

    protected final void reportOk() {
        if (listener != null) {
            listener.onReport(getName(), "ok");
        }
    }

    protected final void onFailure(int errorCode, @Nullable byte[] body) {
        if (listener != null) {
            listener.onReport(getName(), Integer.toString(errorCode));
        }
        handleResult(errorCode, body);
    }

    public static boolean isSuccessCode(int code) {
        return (code >= 200 && code < 300);
    }

    protected abstract String getName();
    protected abstract void onSuccess4(int code, @NonNull byte[] body);
    protected abstract void handleResult(int code, @Nullable byte[] body);

}

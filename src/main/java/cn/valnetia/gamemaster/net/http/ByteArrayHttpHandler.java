/*
 * Turns a NetCallback success into one of three hooks. A status other than 200 goes to
 * onStatusError, a 200 with a null body goes to onEmptyBody, and anything else goes to
 * onBodyReceived. onEmptyResponse runs the base handling and then also calls onEmptyBody, so both
 * kinds of missing body reach one hook. Both optional hooks do nothing by default.
 */
package cn.valnetia.gamemaster.net.http;

import android.app.Activity;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * 回调参数为字节数组的 HTTP 请求
 */
public abstract class ByteArrayHttpHandler extends NetCallback {

    public ByteArrayHttpHandler(@Nullable Activity activity) {
        super(activity);
    }

    public ByteArrayHttpHandler(@Nullable Activity activity, @Nullable UnauthorizedListener listener) {
        super(activity, listener);
    }

    /**
     * Only called with status 200 and a non-null body.
     */
    public abstract void onBodyReceived(@NonNull byte[] body);

    @Override
    protected void onSuccess3(@NonNull Response2 response) {
        int code = response.code;
        if (code != 200)
            onStatusError(code);
        else {
            byte[] body = response.body;
            if (body == null)
                onEmptyBody();
            else
                onBodyReceived(body);
        }
    }

    @Override
    protected void onEmptyResponse() {
        super.onEmptyResponse();
        onEmptyBody();
    }

    protected void onStatusError(int code) {
    }

    protected void onEmptyBody() {
    }
}

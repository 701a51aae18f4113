/*
 * Base for HTTP callbacks not tied to an Activity: it passes a null activity to NetCallback and
 * gives no error message. It ignores network errors unless overridden and shows a context-less
 * loading dialog in onPrepare.
 */
package cn.valnetia.gamemaster.net.http;

import cn.valnetia.gamemaster.dialog.LoadingDialog;

/**
 * 回调不需要响应的 HTTP 请求
 */
public abstract class SimpleHttpHandler extends NetCallback {

    public SimpleHttpHandler() {
        this(null);
    }

    public SimpleHttpHandler(NetCallback.UnauthorizedListener unauthorizedListener) {
        super(null, unauthorizedListener);
    }

    @Override
    protected CharSequence getErrorMessage() {
        return null;
    }

    @Override
    public void onNetworkError() {
    }

    @Override
    public void onPrepare() {
        LoadingDialog.showLoading(null);
    }
}

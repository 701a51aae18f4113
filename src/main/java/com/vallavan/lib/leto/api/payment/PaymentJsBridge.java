package com.vallavan.lib.leto.api.payment;

import android.app.Activity;
import android.content.Context;
import android.webkit.JavascriptInterface;

/**
 * The "mgc" JS object of an H5 game page: the pay bridge's calls (PayJsBridge, whose pay results go
 * to the container too), and the page's account, favourite and game requests, handed on to the
 * container (IMgcListener). It knows the game it serves (app id) and the game it was opened from
 * (ticket).
 */
public class PaymentJsBridge extends PayJsBridge {

    private final IMgcListener listener;
    private String appId;
    private String ticket;

    public PaymentJsBridge(Context context, String authKey, final IMgcListener listener) {
        super((Activity) context, authKey, new IPayListener() {
            @Override
            public void paySuccess(String orderId, float feeAmount) {
                listener.paySuccess(orderId, orderId, feeAmount);
            }

            @Override
            public void payFail(String orderId, float feeAmount, boolean userNotified, String msg) {
                listener.payFail(0, feeAmount, msg);
            }

            @Override
            public void downloadApk(String apkUrl) {
                listener.downloadApk(apkUrl);
            }
        });
        this.listener = listener;
    }

    /** Closes the sign-in dialog a pay call may have opened. */
    public void dismissLoginDialog() {
        if (loginDialog != null && loginDialog.isShowing()) {
            loginDialog.dismiss();
        }
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public void setTicket(String ticket) {
        this.ticket = ticket;
    }

    @JavascriptInterface
    public String getAppId() {
        return appId;
    }

    @JavascriptInterface
    public String getTicket() {
        return ticket;
    }

    @JavascriptInterface
    public void checkUser() {
        listener.checkUser();
    }

    @JavascriptInterface
    public void verificationUser() {
        listener.verificationUser();
    }

    @JavascriptInterface
    public void getCode() {
        listener.getCode();
    }

    @JavascriptInterface
    public void syncUserInfo() {
        listener.syncUserInfo();
    }

    @JavascriptInterface
    public void payFail(int feeId, float amount, String gameId) {
        listener.payFail(feeId, amount, gameId);
    }

    @JavascriptInterface
    public void paySuccess(String orderId, String feeId, float amount) {
        listener.paySuccess(orderId, feeId, amount);
    }

    @JavascriptInterface
    public void startGame(String gameId) {
        listener.startGame(gameId);
    }

    @JavascriptInterface
    public void downloadApk(String apkUrl) {
        listener.downloadApk(apkUrl);
    }

    @JavascriptInterface
    public void addFavorites(String gameId) {
        listener.addFavorites(gameId);
    }

    @JavascriptInterface
    public void cancelFavorites(String gameId) {
        listener.cancelFavorites(gameId);
    }

    @JavascriptInterface
    public void getFavoritesList() {
        listener.getFavoritesList();
    }

    @JavascriptInterface
    public void getRecentList() {
        listener.getRecentList();
    }
}

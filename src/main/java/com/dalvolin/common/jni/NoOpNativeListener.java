/*
 * Do-nothing implementation of NativeCallback. Every void notification has an empty body, so it
 * can fill any slot that needs a listener where no handling is wanted. The two methods that return
 * values give fixed answers regardless of their arguments: connectServer returns -1 and
 * getThreadValue returns 8001.
 */
package com.dalvolin.common.jni;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import nativeevents.NativeCallback;

/**
 * Not final and holds no fields, so subclasses can override only the callbacks they care about,
 * and one instance can serve several registrations.
 */
public class NoOpNativeListener implements NativeCallback {

    /**
     * Empty bodies mean key/value pushes and every later notification are dropped, with no logging
     * or forwarding.
     */
    @Override
    public void onKeyValue(String key, String value) {
    }

    @Override
    public void onStatusValue(int status, int state, @Nullable String value) {
    }

    @Override
    public void onOrderStatus(int order, int status, String order_id) {
    }

    @Override
    public void onOperationResult(int opType, int subResult, int resultCode) {
    }

    @Override
    public void onTableSize(int tableSize) {
    }

    @Override
    public void onProductResult(int result, String msg, int platform, String productId) {
    }

    @Override
    public void onCategoryMessage(int category, String msg1, String msg2) {
    }

    @Override
    public void onTableSizeChanged(int tableSize) {
    }

    /**
     * Makes no connection attempt and ignores the app id, timeout, server, port and network level,
     * reporting -1 every time.
     */
    @Override
    public int connectServer(String appId, int millSeconds, String server, int port, int networkLevel) {
        return -1;
    }

    @Override
    public void onNetTypeDetail(int netType, String detail) {
    }

    @Override
    public void onSchemeResult(int result, String path, String appVersion, String deviceId, int schemeType) {
    }

    @Override
    public void onModelResult(int result, String os, int pkgVer, String modelVersion, int fileSize, int code) {
    }

    @Override
    public void onStatusInfoPair(int status, String info1, String info2) {
    }

    @Override
    public void onStatusInfo(int status, String info) {
    }

    @Override
    public void onReasonInfo(int reason, String info) {
    }

    @Override
    public void onMessageCode(int message) {
    }

    @Override
    public void onReasonText(int reason, String text, String info) {
    }

    @Override
    public void onResultPair(int result, int subResult) {
    }

    @Override
    public void onWifiChanged(boolean isWifi) {
    }

    @Override
    public void onNotify() {
    }

    @Override
    public void onReasonInfos(int reason, String info1, String info2, String info3) {
    }

    @Override
    public void onUserUrlResult(int status, int user_id, String url, int resultCode) {
    }

    /**
     * Returns 8001 whatever tid is passed. A subclass that needs per-thread values must override
     * this.
     */
    @Override
    public int getThreadValue(int tid) {
        return 8001;
    }

    @Override
    public void onInfoTriple(String info1, String info2, String info3) {
    }

    @Override
    public void onTableState(int tableSize, int state) {
    }

    @Override
    public void onSubResult(int result, int subResult) {
    }

    @Override
    public void onUrlMessage(String url, String tag, String msg) {
    }

    @Override
    public void onTaggedResult(int resultCode, String tag) {
    }

    @Override
    public void onReasonStatus(int reason, int status, String text, int code) {
    }

    @Override
    public void onDevicePath(String path, String deviceId) {
    }

    @Override
    public void onTypedCode(int text, int code, int type) {
    }

    @Override
    public void onHttpBody(int text, String url, String body, String cookie) {
    }

    @Override
    public void onInfo(String info) {
    }

    @Override
    public void onErrorDetail(int reason, int status, String text, String code, String desp, String errCode) {
    }

    /**
     * The NonNull annotation on ifDesc is only a declaration. This body never reads the parameter,
     * so a null passed here would go unnoticed.
     */
    @Override
    public void onInterfaceInfo(int linkNum, int ifNum, String ifMask, @NonNull String ifDesc, int ifIdx, int netType) {
    }

    @Override
    public void onTaggedResultCode(int resultCode, String tag) {
    }

    @Override
    public void onCreateStatus(int status, int statusCode, int statusText, boolean is_created, String createText) {
    }

    @Override
    public void onResultCodes(int resultCode, int subResultCode) {
    }

    @Override
    public void onExtraResultCodes(int resultCode, int subResultCode) {
    }

    @Override
    public void onFinalResultCodes(int resultCode, int subResultCode) {
    }

    @Override
    public void onReason(String reason) {
    }

    @Override
    public void onUrlPath(int urlType, String url, String path, String info) {
    }

}

package nativeevents;

/**
 * Stand-in for the native acceleration engine's event callback interface (library not available
 * here): the events the engine raises towards Java, and the two values it asks Java for.
 */
public interface NativeCallback {

    void onKeyValue(String key, String value);

    void onStatusValue(int status, int state, String value);

    void onOrderStatus(int order, int status, String order_id);

    void onOperationResult(int opType, int subResult, int resultCode);

    void onTableSize(int tableSize);

    void onProductResult(int result, String msg, int platform, String productId);

    void onCategoryMessage(int category, String msg1, String msg2);

    void onTableSizeChanged(int tableSize);

    int connectServer(String appId, int millSeconds, String server, int port, int networkLevel);

    void onNetTypeDetail(int netType, String detail);

    void onSchemeResult(int result, String path, String appVersion, String deviceId, int schemeType);

    void onModelResult(int result, String os, int pkgVer, String modelVersion, int fileSize, int code);

    void onStatusInfoPair(int status, String info1, String info2);

    void onStatusInfo(int status, String info);

    void onReasonInfo(int reason, String info);

    void onMessageCode(int message);

    void onReasonText(int reason, String text, String info);

    void onResultPair(int result, int subResult);

    void onWifiChanged(boolean isWifi);

    void onNotify();

    void onReasonInfos(int reason, String info1, String info2, String info3);

    void onUserUrlResult(int status, int user_id, String url, int resultCode);

    int getThreadValue(int tid);

    void onInfoTriple(String info1, String info2, String info3);

    void onTableState(int tableSize, int state);

    void onSubResult(int result, int subResult);

    void onUrlMessage(String url, String tag, String msg);

    void onTaggedResult(int resultCode, String tag);

    void onReasonStatus(int reason, int status, String text, int code);

    void onDevicePath(String path, String deviceId);

    void onTypedCode(int text, int code, int type);

    void onHttpBody(int text, String url, String body, String cookie);

    void onInfo(String info);

    void onErrorDetail(int reason, int status, String text, String code, String desp, String errCode);

    void onInterfaceInfo(int linkNum, int ifNum, String ifMask, String ifDesc, int ifIdx, int netType);

    void onTaggedResultCode(int resultCode, String tag);

    void onCreateStatus(int status, int statusCode, int statusText, boolean is_created, String createText);

    void onResultCodes(int resultCode, int subResultCode);

    void onExtraResultCodes(int resultCode, int subResultCode);

    void onFinalResultCodes(int resultCode, int subResultCode);

    void onReason(String reason);

    void onUrlPath(int urlType, String url, String path, String info);
}

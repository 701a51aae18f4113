/*
 * Callbacks that deliver a delay result for each network hop. WifiDiagnosisView implements them
 * and treats a negative delay as having no result.
 */
package cn.valnetia.gamemaster.ui.view.detectInternet;

public interface DiagnosisResultListener {
    /**
     * 检测路由器返回值结果的接口回调
     */
    void setRouterDelayResult(int delay);

    /**
     * 检测宽带出口返回值结果的接口回调
     */
    void setBroadbandExportResult(int delay);

    /**
     * 检测网络延迟结果的接口回调
     */
    void setNetworkDelayResult(int delay);

    /**
     * 检测基站返回值结果的接口回调
     */
    void setBaseStationDelayResult(int delay);
}

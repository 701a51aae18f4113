/*
 * Times one portal request and sends its outcome as a statistic message. An instance records its
 * start time on construction. The caller then fills the public fields endDownloadTime, result,
 * hasCache and dataLength and calls report. report turns these into a string map and sends it
 * through the controller's message sender under the event key. resultOf maps an HTTP response code
 * to a PortalResult string.
 */
package com.dalvolin.common.data;

import androidx.annotation.NonNull;

import com.dalvolin.common.accel.AccelController;
import com.dalvolin.common.msg.Messages;

import java.util.HashMap;
import java.util.Map;

public class PortalStatistic {

    /**
     * Portal 请求的事件名称
     */
    public @interface PortalEventName {
        /**
         * 一般服务请求操作 ( 不包含下载脚本，获取节点IP )
         */
        String GENERAL_DOWNLOAD_END = "portal_general_download_end";
        /**
         * 下载脚本操作
         */
        String SCRIPT_DOWNLOAD_END = "portal_script_download_end";
        /**
         * 获取节点IP操作
         */
        String NODE_DOWNLOAD_END = "portal_node_download_end";
    }

    /**
     * Portal 请求的结果
     */
    public @interface PortalResult {
        /**
         * http 200
         */
        String CODE_200 = "200";
        /**
         * http 304
         */
        String CODE_304 = "304";
        /**
         * http 其他返回码
         */
        String OTHER = "other";
        /**
         * 下载出现异常
         */
        String EXCEPTION = "exception";
        /**
         * 使用本地数据
         */
        String USE_LOCAL_DATA = "useLocalData";
    }

    /**
     * Only 200 and 304 get their own result. Every other code, for example 404 or 201, becomes
     * "other", and this method never yields the exception or local-data results.
     */
    @PortalResult
    public static String resultOf(int responseCode) {
        String result;
        if (responseCode == 200) {
            result = PortalResult.CODE_200;
        } else if (responseCode == 304) {
            result = PortalResult.CODE_304;
        } else {
            result = PortalResult.OTHER;
        }
        return result;
    }

    /**
     * 获取数据开始时间
     */
    private final long startDownloadTime;
    /**
     * 获取数据结束时间
     */
    public long endDownloadTime = 0L;
    /**
     * 获取数据的结果，取值见 {@link PortalResult}，默认为 unknown
     */
    @PortalResult
    public String result = "unknown";
    /**
     * 是否使用缓存数据
     */
    public boolean hasCache = false;

    /**
     * 数据长度
     */
    public int dataLength;
    /**
     * 事件名称
     */
    @PortalEventName
    private final String key;

    /**
     * 信息接入
     */
    private final AccelController messenger;


    /**
     * 构造方法
     *
     * @param messenger 信息接入
     * @param key 事件名称，来自 {@link PortalEventName}
     */
    public PortalStatistic(AccelController messenger,  @PortalEventName String key) {
        // The clock starts here in wall-clock milliseconds, so the measured time covers everything
        // until the caller sets endDownloadTime.
        this.startDownloadTime = System.currentTimeMillis();
        this.messenger = messenger;
        this.key = key;
    }

    @Override
    @NonNull
    public String toString() {
        return "PortalStatistic{" +
                "startDownloadTime=" + startDownloadTime +
                ", endDownloadTime=" + endDownloadTime +
                ", result='" + result + '\'' +
                ", hasCache=" + hasCache +
                ", key='" + key + '\'' +
                '}';
    }

    public void report() {

        // endDownloadTime defaults to 0, so calling report before setting it gives a large
        // negative duration.
        long downloadTime = this.endDownloadTime - this.startDownloadTime;
        // Rounds the duration up to the next half second. For example, 1200 ms gives ceil(2.4) / 2
        // = 1.5, and exactly 1000 ms gives 1.0.
        double timeArea = Math.ceil((downloadTime / 1000.0) * 2 ) / 2;
        Map<String, String> map = new HashMap<>();
        map.put("download_time", String.valueOf(downloadTime));
        map.put("time_area", String.valueOf(timeArea));
        map.put("has_cache", hasCache ? "y" : "n");
        map.put("result", result);
        map.put("data_length", String.valueOf(dataLength));
        // Portal 信息统计
        this.messenger.getMessageSender().send(new Messages.StatisticMessage(this.key, map));
    }


}

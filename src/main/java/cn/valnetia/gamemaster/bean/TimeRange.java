/*
 * No setter or constructor sets the two bounds, so they stay 0 until deserialization fills them
 * in.
 */
package cn.valnetia.gamemaster.bean;

/**
 * 一个时间范围（毫秒时间戳，两端都包含），由服务器的 JSON 解析得到
 */
public class TimeRange {

    private long from;
    private long to;

    public long getFrom() {
        return from;
    }

    public long getTo() {
        return to;
    }
}

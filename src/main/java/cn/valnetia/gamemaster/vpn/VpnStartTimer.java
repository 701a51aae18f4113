/*
 * Process-wide singleton that keeps the first recorded VPN start time. Later records are ignored
 * until reset sets the value back to zero.
 */
package cn.valnetia.gamemaster.vpn;

/**
 * 记录VPN启动时间的类
 */
public class VpnStartTimer {

    private final static VpnStartTimer INSTANCE = new VpnStartTimer();

    /**
     * VPN启动时间，0 表示尚未记录
     */
    private long startTime = 0L;

    private VpnStartTimer() {

    }

    public static VpnStartTimer getInstance() {
        return INSTANCE;
    }

    /**
     * 获取VPN启动时间
     */
    public long getStartTime() {
        return startTime;
    }

    /**
     * 记录VPN启动时间
     */
    public void recordStartTime(long time) {
        // Recording a time of 0 leaves the value unset, so the next call can still record one.
        if (startTime == 0) {
            startTime = time;
        }
    }

    /**
     * 重置VPN启动时间
     */
    public void reset() {
        startTime = 0;
    }
}

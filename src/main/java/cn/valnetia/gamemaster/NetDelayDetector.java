/*
 * Names the two protocol types, TCP and UDP, for network delay detection.
 */
package cn.valnetia.gamemaster;

/**
 * 网络延时检测工具类
 *
 */
public class NetDelayDetector {

    /**
     * 类型，UDP/TCP
     */
    public static enum Type {
        TCP, UDP
    }
}

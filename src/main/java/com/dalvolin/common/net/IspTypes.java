package com.dalvolin.common.net;

/**
 * The kind of link the phone is on, as the accel engine and the UI exchange it (by value).
 */
public interface IspTypes {

    enum Isp {
        UNKNOWN(0), DISCONNECT(1), WIFI(2), MOBILE_2G(3), MOBILE_3G(4), MOBILE_4G(5), MOBILE_5G(6);

        public final int value;

        Isp(int value) {
            this.value = value;
        }

        /**
         * UNKNOWN for a value no constant has.
         */
        public static Isp fromValue(int value) {
            for (Isp isp : values()) {
                if (isp.value == value) {
                    return isp;
                }
            }
            return UNKNOWN;
        }
    }

    boolean isWifi();

    boolean isMobile();

    boolean isConnected();

    Isp getIsp();
}

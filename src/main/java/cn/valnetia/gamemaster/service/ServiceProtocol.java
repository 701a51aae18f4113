/*
 * Groups the enums shared by both ends of the local socket protocol. CallbackMethod ordinals
 * travel as the method field of each callback message. VpnState is decoded from an int with a
 * fallback.
 */
package cn.valnetia.gamemaster.service;

import androidx.annotation.NonNull;

/**
 * 本地Socket通讯所使用的协议常量
 */
public class ServiceProtocol {

    /**
     * 回调，具体的值为消息的类型
     */
    public enum CallbackMethod {

        /**
         * 鉴权结果
         */
        METHOD_ON_GET_JWT_TOKEN_RESULT,

        METHOD_ON_GET_TOKEN_RESULT,

        /*
         * 加速状态
         */
        METHOD_ON_GET_USER_ACCEL_STATUS_RESULT,

        /**
         * 获取用户配置
         */
        METHOD_ON_GET_USER_CONFIG_RESULT,

        /**
         * 当无线网络的加速模式发生了变化
         */
        METHOD_ON_WIFI_ACCEL_STATE_CHANGE,

        METHOD_ON_LINK_MESSAGE,

        /**
         * VPN关闭的消息
         */
        METHOD_ON_VPN_CLOSE,

        /**
         * 延时获取结果，内容为字符串
         */
        METHOD_ON_DELAY_TIME_RESULT,

        /**
         * 告知上层HTTP Proxy的端口
         */
        METHOD_INFORM_HTTP_PROXY_PORT,

        METHOD_INFORM_SWITCH_CONNECTED,

        METHOD_WIFI_DEVICES_RESULT,

        /**
         * 告知上层ping结果
         */
        METHOD_PING_RESULT,

        /**
         * 告知上层游戏加速状态的更新
         */
        METHOD_ON_ACC_GAMES_RESULT,

        /**
         * 上报
         */
        METHOD_REPORT,

        /**
         * 事件通知
         */
        ON_EVENT,

        METHOD_TUNNEL_DIAL_RESULT;

        /**
         * Maps a wire int back to a constant by position, returning null when it is out of range.
         * With 16 constants, 15 gives METHOD_TUNNEL_DIAL_RESULT while 16 or -1 give null, so
         * callers must handle null. Adding new constants only at the end keeps existing numbers
         * stable.
         */
        public static CallbackMethod fromOrdinal(int value) {
            if (value >= 0) {
                CallbackMethod[] methods = CallbackMethod.values();
                if (value < methods.length) return methods[value];
            }
            return null;
        }
    }


    /**
     * VPN将要关闭的枚举
     */
    public enum VpnState {

        BY_PROXY,

        /*
            App退出
         */
        APP_EXIT,

        /*
            VPN revoke事件，VPN已经被关闭
         */
        VPN_REVOKE,

        /*
            Debug模式下使用
         */
        DEBUG,

        /*
            停止加速
         */
        STOP_ACCEL,

        /*
            切换游戏
         */
        CHANGE_ACCEL,

        /*
            未知原因
         */
        UNKNOWN,

        /*
            service destroy
         */
        SERVICE_DESTROY,

        /*
            用户登出
         */
        LOGOUT,

        /*
            鉴权失败
         */
        AUTHORIZE_FAIL,

        DOWNLOAD_ACCEL,

        Link_ACCEL,

        /*
            Accel game is removed.
         */
        GAME_REMOVED,

        ;

        /**
         * Unlike CallbackMethod.fromOrdinal, this never returns null: with 13 constants, 12 gives
         * GAME_REMOVED, while 13 or -1 fall back to UNKNOWN.
         */
        @NonNull
        public static VpnState fromOrdinal(int value) {
            if (value >= 0) {
                VpnState[] values = VpnState.values();
                if (value < values.length) return values[value];
            }
            return UNKNOWN;
        }
    }
}

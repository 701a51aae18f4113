/*
 * Keeps one shared network type that outside code sets through setNetType and that the IspTypes
 * queries read; it starts as Isp.UNKNOWN and detects nothing itself.
 */
package cn.valnetia.gamemaster.service;

import android.support.annotation.NonNull;

import com.dalvolin.common.net.IspTypes;

/**
 * 网络类型持有者，网络类型由外部设置
 */
public class NetTypeHolder implements IspTypes {

    final static private NetTypeHolder instance = new NetTypeHolder();

    private NetTypeHolder() {}

    public static NetTypeHolder getInstance() {
        return instance;
    }

    @NonNull
    private Isp netType = Isp.UNKNOWN;

    public void setNetType(Isp netType) {
        this.netType = netType;
    }

    @NonNull
    @Override
    public Isp getIsp() {
        return this.netType;
    }

    @Override
    public boolean isWifi() {
        return this.netType == Isp.WIFI;
    }

    @Override
    public boolean isMobile() {
        // Any Isp whose value is at least MOBILE_2G's value counts as mobile, so this result
        // depends on the order of values in Isp.
        return this.netType.value >= Isp.MOBILE_2G.value;
    }

    @Override
    public boolean isConnected() {
        return this.netType != Isp.DISCONNECT;
    }
}

package cn.valnetia.gamemaster.service;

import android.support.annotation.NonNull;

import com.dalvolin.common.net.NetTypeDetector;

/**
 * 网络类型持有者，网络类型由外部设置
 */
public class NetTypeHolder implements NetTypeDetector {

    /**
     * Created eagerly; the type stays UNKNOWN until setNetType is first called.
     */
    final static private NetTypeHolder instance = new NetTypeHolder();

    private NetTypeHolder() {}

    public static NetTypeHolder getInstance() {
        return instance;
    }

    @NonNull
    private NetType netType = NetType.UNKNOWN;

    public void setNetType(NetType netType) {
        this.netType = netType;
    }

    @NonNull
    @Override
    public NetType getCurrentNetworkType() {
        return this.netType;
    }

    @Override
    public boolean isConnected() {
        // UNKNOWN counts as connected; only DISCONNECT reports false.
        return this.netType != NetType.DISCONNECT;
    }
}

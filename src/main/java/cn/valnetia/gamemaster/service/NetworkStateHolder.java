/*
 * Process-wide singleton implementing IspTypes that holds the current Isp value, starting as
 * UNKNOWN until setState is called. Every query derives from that one field.
 */
package cn.valnetia.gamemaster.service;

import androidx.annotation.NonNull;

import com.dalvolin.common.net.IspTypes;

public class NetworkStateHolder implements IspTypes {

    private static final NetworkStateHolder instance = new NetworkStateHolder();

    public static NetworkStateHolder getInstance() {
        return instance;
    }

    @NonNull
    private Isp state;

    private NetworkStateHolder() {
        this.state = Isp.UNKNOWN;
    }

    @Override
    public boolean isWifi() {
        return state == Isp.WIFI;
    }

    @Override
    @NonNull
    public Isp getIsp() {
        return state;
    }

    /**
     * Any state other than DISCONNECT and WIFI counts as mobile, including UNKNOWN.
     */
    @Override
    public boolean isMobile() {
        switch (state) {
            case DISCONNECT:
            case WIFI:
                return false;
            default:
                return true;
        }
    }

    public void setState(Isp state) {
        this.state = state;
    }

    @Override
    public boolean isConnected() {
        // UNKNOWN counts as connected; only DISCONNECT returns false.
        return state != Isp.DISCONNECT;
    }
}

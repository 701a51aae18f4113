package com.dalvolin.common.accel;

import android.content.Context;
import android.net.VpnService;

import androidx.annotation.Nullable;

import java.util.List;

/**
 * Base of the app's VPN service, as the acceleration engine sees it: it can ask the service to
 * open or close the tunnel, and protect its own sockets from it.
 */
public abstract class DalvolinVpnService extends VpnService {

    /**
     * Hands the engine the live service (null when there is none).
     */
    public interface ServiceFactory {

        @Nullable
        DalvolinVpnService getInstance();

        boolean startService(Context context);
    }

    public abstract int startVpn(@Nullable List<String> extraGames);

    public abstract boolean isVpnEstablished();

    public abstract void closeVpn();
}

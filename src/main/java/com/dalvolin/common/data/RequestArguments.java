package com.dalvolin.common.data;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dalvolin.common.net.IspTypes;

/**
 * What a portal request is made with: the platform and product (game id) of the URL, the server
 * and the network type.
 */
public class RequestArguments {

    @NonNull
    public final String platform;
    @NonNull
    public final String gameId;
    @Nullable
    public final ServerAddress serverAddress;
    @Nullable
    public final IspTypes isp;

    public RequestArguments(@NonNull String platform, @NonNull String gameId,
                            @Nullable ServerAddress serverAddress, @Nullable IspTypes isp) {
        this.platform = platform;
        this.gameId = gameId;
        this.serverAddress = serverAddress;
        this.isp = isp;
    }
}

package com.dalvolin.cache;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import cn.valnetia.gamemaster.data.ChannelProvider;
import com.dalvolin.common.data.UserInfo2;
import cn.valnetia.gamemaster.upgrade.UpgradeLauncher;

import com.dalvolin.common.AppCacheDir;
import com.dalvolin.common.net.IspTypes;
import com.dalvolin.common.utils.AppUtils;

/**
 * Asks the portal whether a newer version of the app is out for this channel. The update found
 * is kept in BaseQuery.updateInfo; the callback is told on the main thread.
 */
public class VersionQuery extends BaseQuery {

    private static int lastId;

    @NonNull
    private final Context context;
    @NonNull
    private final IspTypes netTypeDetector;

    public VersionQuery(@NonNull Context context, @Nullable UserInfo2 userInfo, @NonNull IspTypes netTypeDetector) {
        this.context = context.getApplicationContext();
        this.netTypeDetector = netTypeDetector;
    }

    @Override
    public void start() {
        final int rId = ++lastId;
        UpgradeLauncher.launch(AppCacheDir.getInstance().getServerAddress(), netTypeDetector, null,
                AppUtils.getPackageName(context), ChannelProvider.getChannel(context),
                AppUtils.getVersionCode(context), info -> {
                    updateInfo = info;
                    deliver(new AccelerateResult(info), rId);
                });
    }
}

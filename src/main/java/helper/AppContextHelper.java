package helper;

import android.content.Context;

import androidx.annotation.NonNull;

import com.dalvolin.common.AppCacheDir;
import com.dalvolin.common.data.ConfigDownloader;
import com.dalvolin.common.net.NetworkMonitor;
import com.dalvolin.common.utils.AppContextProvider;

/**
 * Builds the arguments the portal config loaders download with: platform "android", the app as
 * product, the portal server (the server setting, see AppCacheDir.getServerAddress) and the current
 * network type.
 */
public final class AppContextHelper {

    private AppContextHelper() {
    }

    @NonNull
    public static ConfigDownloader.DownloadRequest createDownloadRequest(@NonNull Context context) {
        return new ConfigDownloader.DownloadRequest("android", context.getPackageName(),
                AppCacheDir.getInstance().getServerAddress(), NetworkMonitor.getInstance());
    }

    /** The request of the application context. */
    @NonNull
    public static ConfigDownloader.DownloadRequest getConfig() {
        return createDownloadRequest(AppContextProvider.getContext());
    }
}

package cn.valnetia.gamemaster.manager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import cn.valnetia.gamemaster.abtest.ABTestManager;
import cn.valnetia.gamemaster.bean.portal.H5Config;
import cn.valnetia.gamemaster.data.EtagDownloader;
import cn.valnetia.gamemaster.portal.PortalUrls;

import com.google.gson.Gson;

import java.nio.charset.StandardCharsets;

/**
 * The portal's image URLs and popup settings (the h5Common config of the user's A/B test group),
 * downloaded by PortalUrls. The last config received stays in use.
 */
public class PortalImageUrls {

    private static final PortalImageUrls INSTANCE = new PortalImageUrls();

    @Nullable
    private volatile H5Config config;

    @NonNull
    public static PortalImageUrls getInstance() {
        return INSTANCE;
    }

    /** The A/B test group the user belongs to: the selected scheme. */
    @NonNull
    public static String getAbTestGroup() {
        return ABTestManager.getSelectedScheme();
    }

    /** Downloads the config of the user's current group. */
    public void requestConfig() {
        new PortalUrls().startDownload(new EtagDownloader.Callback() {
            @Override
            public void onSuccess(@Nullable byte[] jsonBlob) {
                if (jsonBlob != null) {
                    config = new Gson().fromJson(new String(jsonBlob, StandardCharsets.UTF_8), H5Config.class);
                }
            }

            @Override
            public void onFailure() {
            }
        });
    }
}

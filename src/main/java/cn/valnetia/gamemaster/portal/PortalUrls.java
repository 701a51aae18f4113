/*
 * Describes an ETag-based download of common H5 portal data. The base URL is built from the
 * configured server's scheme and host followed by /api/v1/android, and the path adds the user's
 * A/B test group; for group "b" the path is "/h5Common/b". getCacheKey returns null.
 */
package cn.valnetia.gamemaster.portal;

import cn.valnetia.gamemaster.data.EtagDownloader;
import cn.valnetia.gamemaster.manager.PortalImageUrls;

import com.dalvolin.common.data.ServerAddress;

import helper.AppContextHelper;

public class PortalUrls extends EtagDownloader {

    public PortalUrls() {
        //nothing yet
    }

    @Override
    public String getBaseUrl() {
        ServerAddress serverAddress = AppContextHelper.getConfig().serverAddress;
        return String.format("%s://%s/api/v1/android", serverAddress.scheme, serverAddress.host);
    }

    @Override
    public String getCacheKey() {
        return null;
    }

    @Override
    public String getPath() {
        // abTestGroup:当前用户所属分组
        return String.format("/h5Common/%s", PortalImageUrls.getAbTestGroup());
    }
}

/*
 * Holds the mini program path sent by the server and parses it from JSON with Gson; parse is
 * nullable, and callers treat null as a parse failure.
 */
package cn.valnetia.gamemaster.livelink;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.gson.annotations.SerializedName;
import com.dalvolin.common.utils.GsonUtils;

@SuppressWarnings("WeakerAccess")
public class LiveLinkBean {

    /**
     * Read from the JSON key reqPath.
     */
    @SerializedName("reqPath")
    private final String path;

    public LiveLinkBean(String path) {
        this.path = path;
    }

    @Nullable
    public static LiveLinkBean parse(String json) {
        return GsonUtils.parseJson(json, LiveLinkBean.class);
    }

    public String getPath() {
        return path;
    }

    @NonNull
    @Override
    public String toString() {
        return "WXLiveLinkBean{" +
                "reqPath='" + path + '\'' +
                '}';
    }

}

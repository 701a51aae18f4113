/*
 * Holds the accelerator parameters parsed from JSON: a platform code under the key "xijiayi", a
 * list of Epic URLs and a list of Steam uids. deserialize parses through GsonUtils. toJSSteamUids
 * writes the uid list back as JSON array text for a JavaScript call, falling back to "[]" if Gson
 * throws.
 */
package cn.valnetia.gamemaster.gametools.xijiayi;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.dalvolin.common.utils.GsonUtils;

import java.util.List;

@Keep
public class XJYAccelParams {

    @SerializedName("xijiayi")
    private final int platform;

    @SerializedName("epicUrls")
    private final List<String> epicUrls;

    @SerializedName("steamUids")
    private final List<String> steamUids;

    public XJYAccelParams(int platform, List<String> epicUrls, List<String> steamUids) {
        this.platform = platform;
        this.epicUrls = epicUrls;
        this.steamUids = steamUids;
    }

    public static XJYAccelParams deserialize(String json) {
        return GsonUtils.parseJson(json, XJYAccelParams.class);
    }

    public List<String> getEpicUrls() {
        return epicUrls;
    }

    public int getPlatform() {
        return platform;
    }

    public List<String> getSteamUids() {
        return steamUids;
    }

    public String toJSSteamUids() {
        String result = "[]";
        try {
            result = new Gson().toJson(steamUids);
        } catch (Throwable ignored) {
        }
        return result;
    }

    @NonNull
    @Override
    public String toString() {
        return "XJYAccelParams{" +
                "platform=" + platform +
                ", epicUrls=" + epicUrls +
                ", steamUids=" + steamUids +
                '}';
    }
}

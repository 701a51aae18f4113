package cn.valnetia.gamemaster.gametools.data;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;

import java.util.List;
import java.util.Map;

/**
 * One tool-centre entrance from the portal: its tile on the home page and the secondary page it
 * opens.
 */
public class ToolEntrance {
    /** 喜加一入口的key */
    private static final String KEY_XIJIAYI = "xijiayi";

    /**
     * Names the secondary page the entrance belongs to, e.g. "subscribe_game" or "translate".
     */
    @SerializedName("key")
    private String key;
    /**
     * How a click is handled: "activity_notify", "general" or the type of a secondary page.
     */
    @SerializedName("type")
    private String type;
    @SerializedName("id")
    private String id;
    @SerializedName("name")
    private String name;
    @SerializedName("iconUrl")
    private String iconUrl;
    @SerializedName("backgroundImageUrl")
    private String backgroundImageUrl;
    @SerializedName("h5Url")
    private String h5Url;
    /**
     * 3 opens {@link #url} as a web page; anything else opens the secondary page.
     */
    @SerializedName("displayType")
    private int displayType;
    @SerializedName("url")
    private String url;
    /** "6" opens the url outside the app. */
    @SerializedName("jumpType")
    private String jumpType;
    @SerializedName("fullScreen")
    private boolean fullScreen;
    @SerializedName("needLogin")
    private boolean needLogin;
    @SerializedName("enabled")
    private boolean enabled;
    @SerializedName("secondaryPageBanners")
    private List<SecondaryPageBanner> secondaryPageBanners;

    public String getKey() {
        return key;
    }

    public String getType() {
        return type;
    }

    public String getId() {
        return id;
    }

    /**
     * The general-tool id passed on to the secondary page.
     */
    public String getGeneralId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public String getBackgroundImageUrl() {
        return backgroundImageUrl;
    }

    public String getH5Url() {
        return h5Url;
    }

    public int getDisplayType() {
        return displayType;
    }

    public String getUrl() {
        return url;
    }

    public String getJumpType() {
        return jumpType;
    }

    public boolean isFullScreen() {
        return fullScreen;
    }

    public boolean isNeedLogin() {
        return needLogin;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public boolean isXijiayiEntry() {
        return KEY_XIJIAYI.equals(key);
    }

    public List<SecondaryPageBanner> getSecondaryPageBanners() {
        return secondaryPageBanners;
    }

    @NonNull
    @Override
    public String toString() {
        return "ToolEntrance{key='" + key + "', type='" + type + "', id='" + id + "', name='" + name + "'}";
    }

    /**
     * A banner on the entrance's secondary page. clientParams is a JSON object of strings; the
     * full-screen flag is read from it after {@link #decodeClientParams()}.
     */
    public static class SecondaryPageBanner {
        private static final String KEY_OPEN_H5_FULL_SCREEN = "openH5FullScreen";

        @SerializedName("bannerName")
        private String bannerName;
        @SerializedName("bannerUrl")
        private String bannerUrl;
        @SerializedName("bannerJumpUrl")
        private String bannerJumpUrl;
        @SerializedName("bannerJumpTarget")
        private String bannerJumpTarget;
        @SerializedName("clientParams")
        private String clientParams;

        @Nullable
        private transient Map<String, String> clientParamMap;

        public SecondaryPageBanner(String bannerName, String bannerUrl, String bannerJumpUrl,
                                   String bannerJumpTarget, String clientParams) {
            this.bannerName = bannerName;
            this.bannerUrl = bannerUrl;
            this.bannerJumpUrl = bannerJumpUrl;
            this.bannerJumpTarget = bannerJumpTarget;
            this.clientParams = clientParams;
        }

        public String getBannerName() {
            return bannerName;
        }

        public String getBannerUrl() {
            return bannerUrl;
        }

        public String getBannerJumpUrl() {
            return bannerJumpUrl;
        }

        public String getBannerJumpTarget() {
            return bannerJumpTarget;
        }

        public String getClientParams() {
            return clientParams;
        }

        /**
         * Parses clientParams; an empty or broken value leaves no params.
         */
        public void decodeClientParams() {
            if (clientParams == null || clientParams.isEmpty()) {
                return;
            }
            try {
                clientParamMap = new Gson().fromJson(clientParams, new TypeToken<Map<String, String>>() {
                }.getType());
            } catch (JsonSyntaxException e) {
                clientParamMap = null;
            }
        }

        /**
         * Only the exact string "true" counts.
         */
        public boolean getOpenH5FullScreen() {
            return clientParamMap != null && "true".equals(clientParamMap.get(KEY_OPEN_H5_FULL_SCREEN));
        }
    }
}

/*
 * Holds one game's portal record, filled by Gson from the JSON keys named in the @SerializedName
 * annotations. Nested types cover the game's ads, tool entries, detail content and tutorial steps.
 * Keys missing from the JSON leave the matching fields null, and most getters return the stored
 * value or reference unchanged, so callers must null-check lists and nested objects. AdDetails
 * builds on the inherited ad config, adding a sub-channel filter and exposing its name and URL
 * through BannerInfo. ToolDetails derives its H5 address and full-screen flag by looking up keys
 * in its clientParams map.
 */
package cn.valnetia.gamemaster.bean.portal;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import cn.valnetia.gamemaster.AppMain;
import cn.valnetia.gamemaster.ad.AdConfigInfo;

import com.brisario.viewcommon.banner.BannerInfo;
import com.google.gson.annotations.SerializedName;
import com.dalvolin.common.utils.DeviceUtils;
import com.dalvolin.common.utils.StringUtils2;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

public class GameDetails {
    /** 详情页横幅广告 */
    public static final String AD_TYPE_DETAIL_BANNER_AD = "detail_banner_ad";
    /** 游戏公告 */
    public static final String AD_TYPE_DETAIL_PROCLAMATION = "detail_proclamation";

    /**
     * These are values a stage string may hold; getStage returns whatever string the JSON carried,
     * and nothing here checks it against these.
     */
    public static final String STAGE_SUBSCRIBE = "subscribe";
    public static final String STAGE_NEW = "new";
    public static final String STAGE_HOT = "hot";
    public static final String STAGE_COMMON = "common";

    /**
     * Both annotation types declare no elements, so putting them on a getter or field marks it for
     * readers but adds no check in the shown code.
     */
    public @interface Stage {
    }

    public @interface ADType {
    }

    @SerializedName("gameId")
    private String gameId;
    @SerializedName("gameName")
    private String gameName;
    /**
     * This is a list because one game entry can carry several package names; it is null, not
     * empty, when the key is missing.
     */
    @SerializedName("packageName")
    private List<String> packageName;
    @SerializedName("icon")
    private String icon;
    @SerializedName("stage")
    private String stage;
    /**
     * 广告信息
     */
    @SerializedName("adDetails")
    private List<AdDetails> adDetails;
    /**
     * 增值工具
     */
    @SerializedName("toolDetails")
    private List<ToolDetails> toolDetails;
    /**
     * A single nested object, unlike the ad and tool lists; it is null when the key is absent, so
     * callers of getContentDetails must check it before reading from it.
     */
    @SerializedName("contentDetails")
    private ContentDetails contentDetails;
    @SerializedName("tutorialPage")
    private TutorialPage tutorialPage;

    /**
     * Returns the stored list itself, so a caller that edits it also edits this object's list; the
     * result is null when adDetails was absent.
     */
    @ADType
    public List<AdDetails> getAdDetails() {
        return this.adDetails;
    }

    public ContentDetails getContentDetails() {
        return contentDetails;
    }

    public String getGameId() {
        return gameId;
    }

    public String getGameName() {
        return gameName;
    }

    /**
     * 获取游戏图标url
     */
    public String getIconUrl() {
        return icon;
    }

    public List<String> getPackageName() {
        return packageName;
    }

    public String getStage() {
        return stage;
    }

    public List<ToolDetails> getToolDetails() {
        return toolDetails;
    }

    public TutorialPage getTutorialPage() {
        return tutorialPage;
    }

    @NonNull
    @Override
    public String toString() {
        // Prints only the scalar fields and package names; the ad, tool, content and tutorial
        // parts are left out of the text.
        return "GameDetails{" +
                "gameId='" + gameId + '\'' +
                ", gameName='" + gameName + '\'' +
                ", packageName=" + packageName +
                ", icon='" + icon + '\'' +
                ", stage='" + stage + '\'' +
                '}';
    }


    /**
     * One tool entry. The constants are string values and clientParams keys; of them, only
     * KEY_H5_URL and KEY_OPEN_H5_FULL_SCREEN are read here, as keys into clientParams.
     */
    public static class ToolDetails {
        /** 原生桌面助理 */
        public static final String TYPE_DREAM_APP = "xm_box";
        /** 互动上分 */
        public static final String TYPE_LITTLE_GAME_CENTER = "little_game_center";
        /** 翻译工具 */
        public static final String TYPE_TRANSLATE = "translate";
        /** 组队竞技 */
        public static final String TYPE_TEAM_COMPETITION = "team_competition";
        /** 活动提醒 */
        public static final String TYPE_ACTIVITY_REMINDER = "activity_notify";
        /** 游戏充值*/
        public static final String TYPE_GAME_CHARGING = "game_charging";
        /** 游戏订阅 */
        public static final String TYPE_SUBSCRIBE_GAME = "subscribe_game";
        /** 境外账号注册 */
        public static final String TYPE_ABROAD_ACCOUNT_REGISTER = "abroad_account_register";
        /** 换加速 */
        public static final String TYPE_SWITCH_ACCEL = "switch_accel";
        /** 一键切换UI */
        public static final String ONE_CLICK_CHANGE_UI = "one_click_change_ui";
        /** h5参数 */
        public static final String KEY_H5_URL = "h5Url";
        /** h5全屏标志 */
        public static final String KEY_OPEN_H5_FULL_SCREEN = "openH5FullScreen";
        /**
         * A free-form string map from the JSON. Both H5 getters below read from it, so a tool
         * without clientParams has no H5 URL and never opens full screen.
         */
        @SerializedName("clientParams")
        private Map<String, String> clientParams;
        @SerializedName("name")
        private String name;
        @SerializedName("iconUrl")
        private String iconUrl;
        @SerializedName("entranceType")
        private String entranceType;
        @SerializedName("clickEntranceJumpTarget")
        private String clickEntranceJumpTarget; //跳转目标
        @SerializedName("clickEntranceJumpUrl")
        private String clickEntranceJumpUrl; //跳转url
        /**
         * A JSON boolean; Gson leaves it false when the key is missing.
         */
        @SerializedName("isLoginUserValid")
        private boolean isLoginUserValid; //是否需要登录态
        private String h5Url;
        private boolean openH5FullScreen;

        public String getClickEntranceJumpTarget() {
            return clickEntranceJumpTarget;
        }

        public String getClickEntranceJumpUrl() {
            return clickEntranceJumpUrl;
        }

        public Map<String, String> getClientParams() {
            return clientParams;
        }

        public String getEntranceType() {
            return entranceType;
        }

        /**
         * Returns null both when clientParams is missing and when it has no h5Url key, so callers
         * cannot tell the two cases apart.
         */
        @Nullable
        public String getH5Url() {
            if (clientParams == null) {
                return null;
            }
            return clientParams.get(KEY_H5_URL);
        }

        public String getIconUrl() {
            return iconUrl;
        }

        public String getName() {
            return name;
        }

        /**
         * True only for the exact string "true". A value of "TRUE" or "1", a missing map and a
         * missing key all give false, because equals is called on the literal.
         */
        public boolean getOpenH5FullScreen() {
            return clientParams != null && "true".equals(clientParams.get(KEY_OPEN_H5_FULL_SCREEN));
        }

        public boolean isLoginUserValid() {
            return isLoginUserValid;
        }

        @NonNull
        @Override
        public String toString() {
            return "ToolDetails{" +
                    "entranceType='" + entranceType + '\'' +
                    ", name='" + name + '\'' +
                    ", clickEntranceJumpTarget='" + clickEntranceJumpTarget + '\'' +
                    ", clickEntranceJumpUrl='" + clickEntranceJumpUrl + '\'' +
                    ", clientParams=" + clientParams +
                    ", isLoginUserValid=" + isLoginUserValid +
                    '}';
        }
    }

    /**
     * Text and media for the game's detail content; versionCode and updateTime stay strings
     * exactly as sent and are not parsed here.
     */
    public static class ContentDetails {
        @SerializedName("support")
        private String support;
        @SerializedName("versionCode")
        private String versionCode;
        @SerializedName("updateTime")
        private String updateTime;
        @SerializedName("updateNews")
        private String updateNews;
        /**
         * Filled from the JSON key images, although the field is named imageList.
         */
        @SerializedName("images")
        private List<String> imageList;
        @SerializedName("description")
        private String description;
        @SerializedName("video")
        private String video;
        @SerializedName("tags")
        private List<String> tags;

        public String getDescription() {
            return description;
        }

        public List<String> getImageList() {
            return imageList;
        }

        public String getSupport() {
            return support;
        }

        public List<String> getTags() {
            return tags;
        }

        public String getUpdateNews() {
            return updateNews;
        }

        public String getUpdateTime() {
            return updateTime;
        }

        public String getVersionCode() {
            return versionCode;
        }

        public String getVideo() {
            return video;
        }

        @NonNull
        @Override
        public String toString() {
            return "ContentDetails{" +
                    "support='" + support + '\'' +
                    ", versionCode='" + versionCode + '\'' +
                    ", updateTime='" + updateTime + '\'' +
                    ", updateNews='" + updateNews + '\'' +
                    ", imageList=" + imageList +
                    ", description='" + description + '\'' +
                    ", video='" + video + '\'' +
                    ", tags=" + tags +
                    '}';
        }
    }

    /**
     * 广告详情
     */
    public static class AdDetails extends AdConfigInfo implements BannerInfo {

        /**
         * 广告类型
         */
        @SerializedName("adType")
        @ADType
        public String adType;

        /**
         * 兼容渠道包
         */
        @SerializedName("subChannel")
        public String subChannel;

        /**
         * 内外链跳转
         */
        @SerializedName("turnType")
        public int turnType;


        /**
         * 是否可见
         */
        @SerializedName("visibleStatus")
        public String visibleStatus;


        /**
         * Returns the same value as the public adType field, unchanged.
         */
        @ADType
        public String getAdDetailsType() {
            return adType;
        }

        @Override
        public int getTurnType() {
            return turnType;
        }

        public String getSubChannels() {
            return subChannel;
        }

        /**
         * Decides whether this ad applies to the running build's channel. Example: subChannel
         * "c1,c2" with channel "c2" gives true; with channel "c3" it gives false.
         */
        @Override
        public boolean isFitSubChannel() {
            // An empty sub-channel value means the ad is not limited to any channel.
            if (StringUtils2.isEmpty(subChannel)) {
                return true;
            }
            // Entries are compared exactly, with no trimming or case folding, so "c1, c2" produces
            // " c2" with a leading space.
            List<String> array = Arrays.asList(subChannel.split(","));
            return array.contains(DeviceUtils.getChannel(AppMain.getContext()));
        }

        /**
         * Maps the inherited ad name and URL onto the banner interface, so an AdDetails list can
         * feed a banner that takes BannerInfo items.
         */
        @Override
        public String getXBannerTitle() {
            return getAdName();
        }

        @Override
        public Object getXBannerUrl() {
            return getUrl();
        }

        @NonNull
        @Override
        public String toString() {
            // Shows only adType and the inherited ad name.
            return "AdDetails{" +
                    "adType='" + adType + '\'' +
                    ", adName='" + getAdName() + '\'' +
                    '}';
        }
    }

    /**
     * One named tutorial step. Unlike the other nested types it has a constructor and a setter, so
     * steps can also be built or renamed in code.
     */
    public static class Steps {
        @SerializedName("stepName")
        private String stepName;

        public Steps(String stepName) {
            this.stepName = stepName;
        }

        public String getStepName() {
            return stepName;
        }

        public void setStepName(String stepName) {
            this.stepName = stepName;
        }

        @Override
        public String toString() {
            return "Steps{" +
                    "stepName='" + stepName + '\'' +
                    '}';
        }
    }

    public static class TutorialPage {
        /**
         * A string map of its own, separate from ToolDetails.clientParams; it is returned as
         * stored and nothing here reads it.
         */
        @SerializedName("clientParams")
        private Map<String, String> clientParams;
        @SerializedName("steps")
        private List<Steps> steps;

        public Map<String, String> getClientParams() {
            return clientParams;
        }

        public List<Steps> getSteps() {
            return steps;
        }

        @Override
        public String toString() {
            return "TutorialPage{" +
                    "clientParams=" + clientParams +
                    ", steps=" + steps +
                    '}';
        }
    }
}

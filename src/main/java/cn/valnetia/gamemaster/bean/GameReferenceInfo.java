package cn.valnetia.gamemaster.bean;

import androidx.annotation.Keep;
import androidx.annotation.Nullable;

import cn.valnetia.gamemaster.ad.GameAdInfo;

import java.util.HashMap;
import java.util.List;

/**
 * App配置信息
 *
 */
@Keep
public class GameReferenceInfo {
    /**
     * Keys looked up in channelProclamationId by the two per-channel id getters. HashMap keys are
     * case-sensitive, so the map must use exactly these spellings.
     */
    private static final String KEY_GOOGLE = "google";
    private static final String KEY_HUAWEI = "huawei";

    private String uid;
    private List<String> adIds;
    private String proclamationId;
    private String description;
    private int isAccel;
    private String tips;
    private List<GameAdInfo> adConfigList;
    private GameAdInfo proclamation;
    /**
     * Maps a channel name to a notice id. When it is not set, getGoogleProclamationId and
     * getHuaweiProclamationId return null.
     */
    private HashMap<String, String> channelProclamationId;
    private GameAdInfo huaweiProclamation;
    private GameAdInfo googleProclamation;

    public GameReferenceInfo() {
    }

    @Nullable
    public List<GameAdInfo> getAdConfigList() {
        return adConfigList;
    }

    public List<String> getAdIds() {
        return adIds;
    }

    public HashMap<String, String> getChannelProclamationId() {
        return channelProclamationId;
    }

    public String getDescription() {
        return description;
    }

    public GameAdInfo getGoogleProclamation() {
        return googleProclamation;
    }

    /**
     * Returns null when there is no "google" key. A key that is present with a null value also
     * returns null, so the caller cannot tell the two cases apart.
     */
    @Nullable
    public String getGoogleProclamationId() {
        if (this.channelProclamationId != null && this.channelProclamationId.containsKey(KEY_GOOGLE)) {
            return this.channelProclamationId.get(KEY_GOOGLE);
        }
        return null;
    }

    public GameAdInfo getHuaweiProclamation() {
        return huaweiProclamation;
    }

    @Nullable
    public String getHuaweiProclamationId() {
        if (this.channelProclamationId != null && this.channelProclamationId.containsKey(KEY_HUAWEI)) {
            return this.channelProclamationId.get(KEY_HUAWEI);
        }
        return null;
    }

    public int getIsAccel() {
        return isAccel;
    }

    public GameAdInfo getProclamation() {
        return proclamation;
    }

    public String getProclamationId() {
        return proclamationId;
    }

    public String getTips() {
        return tips;
    }

    public String getUid() {
        return uid;
    }

    public void setAdConfigList(List<GameAdInfo> adConfigList) {
        this.adConfigList = adConfigList;
    }

    public void setAdIds(List<String> adIds) {
        this.adIds = adIds;
    }

    public void setChannelProclamationId(HashMap<String, String> channelProclamationId) {
        this.channelProclamationId = channelProclamationId;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setGoogleProclamation(GameAdInfo googleProclamation) {
        this.googleProclamation = googleProclamation;
    }

    public void setHuaweiProclamation(GameAdInfo huaweiProclamation) {
        this.huaweiProclamation = huaweiProclamation;
    }

    public void setIsAccel(int isAccel) {
        this.isAccel = isAccel;
    }

    public void setProclamation(GameAdInfo proclamation) {
        this.proclamation = proclamation;
    }

    public void setProclamationId(String proclamationId) {
        this.proclamationId = proclamationId;
    }

    public void setTips(String tips) {
        this.tips = tips;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    /**
     * Prints every field. A new field has to be added here by hand.
     */
    @Override
    public String toString() {
        return "GameReferenceInfo{" +
                "uid='" + uid + '\'' +
                ", adIds=" + adIds +
                ", proclamationId='" + proclamationId + '\'' +
                ", description='" + description + '\'' +
                ", isAccel=" + isAccel +
                ", tips='" + tips + '\'' +
                ", adConfigList=" + adConfigList +
                ", proclamation=" + proclamation +
                ", channelProclamationId=" + channelProclamationId +
                ", huaweiProclamation=" + huaweiProclamation +
                ", googleProclamation=" + googleProclamation +
                '}';
    }
}

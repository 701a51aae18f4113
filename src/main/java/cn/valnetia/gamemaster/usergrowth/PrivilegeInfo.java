/*
 * Describes one privilege, parsed from JSON by Gson, with its type, unlock level, display order,
 * channel list, client parameters and per-level details. compareTo orders by showNo ascending, so
 * sorting puts lower showNo values first. levelPrivileges maps a level to a LevelPrivilege holding
 * a subtitle and a list of PrivilegeAward name and count pairs. GrowthConfig reads the type,
 * unlock level, title and these per-level entries to build its privilege items and counts.
 */
package cn.valnetia.gamemaster.usergrowth;

import androidx.annotation.Nullable;

import com.google.gson.annotations.SerializedName;
import com.dalvolin.common.utils.GsonUtils;

import java.util.HashMap;
import java.util.List;

public class PrivilegeInfo implements Comparable<PrivilegeInfo> {

    @SerializedName("id")
    private final String privilegeId;

    @SerializedName("title")
    private final String title;

    @SerializedName("privilegeType")
    private final int privilegeType;

    /**
     * Bound to the JSON key unlockLv; GrowthConfig compares it with levels for counts and lock
     * state, and with the growth value in isLevelReached.
     */
    @SerializedName("unlockLv")
    private final int unlockLevel;

    @SerializedName("obtainWay")
    private final int obtainWay;

    /**
     * The only field compareTo uses to order privileges.
     */
    @SerializedName("showNo")
    private final int showNo;

    @SerializedName("blackChannels")
    private final List<String> blackChannels;

    @SerializedName("appClientParas")
    public final HashMap<String, String> appClientParas;

    /**
     * JSON object keys are strings, so Gson converts them to Integer for this map, and lookups
     * must pass boxed level numbers.
     */
    @SerializedName("levelPrivileges")
    public final HashMap<Integer, LevelPrivilege> levelPrivileges;

    public PrivilegeInfo(String privilegeId, String title, int privilegeType,
                         int unlockLevel, int obtainWay, int showNo,
                         List<String> blackChannels, HashMap<String, String> appClientParas,
                         HashMap<Integer, LevelPrivilege> levelPrivileges) {
        this.privilegeId = privilegeId;
        this.title = title;
        this.privilegeType = privilegeType;
        this.unlockLevel = unlockLevel;
        this.obtainWay = obtainWay;
        this.showNo = showNo;
        this.blackChannels = blackChannels;
        this.appClientParas = appClientParas;
        this.levelPrivileges = levelPrivileges;
    }

    /**
     * Package-private and marked nullable, so callers in this package check the result.
     */
    @Nullable
    static PrivilegeInfo fromJson(String json) {
        return GsonUtils.parseJson(json, PrivilegeInfo.class);
    }

    @Override
    public int compareTo(PrivilegeInfo privilegeInfo) {
        // A null argument returns 1, so null sorts before this instance.
        if (privilegeInfo == null) {
            return 1;
        }
        // Ascending by showNo: 3 compared with 7 gives -4, so the entry with showNo 3 sorts first.
        return this.showNo - privilegeInfo.showNo;
    }

    public HashMap<String, String> getAppClientParas() {
        return appClientParas;
    }

    public List<String> getBlackChannels() {
        return blackChannels;
    }

    public String getPrivilegeId() {
        return privilegeId;
    }

    public HashMap<Integer, LevelPrivilege> getLevelPrivileges() {
        return levelPrivileges;
    }

    public int getObtainWay() {
        return obtainWay;
    }

    public int getPrivilegeType() {
        return privilegeType;
    }

    public int getShowNo() {
        return showNo;
    }

    public String getTitle() {
        return title;
    }

    public int getUnlockLevel() {
        return unlockLevel;
    }

    @Override
    public String toString() {
        return "PrivilegeInfo{" +
                "id='" + privilegeId + '\'' +
                ", title='" + title + '\'' +
                ", privilegeType=" + privilegeType +
                ", unlockLv=" + unlockLevel +
                ", obtainType=" + obtainWay +
                ", showNo=" + showNo +
                ", blackChannels=" + blackChannels +
                ", appClientParas=" + appClientParas +
                ", levelPrivileges=" + levelPrivileges +
                '}';
    }

    /**
     * One award entry inside a LevelPrivilege, bound to the award and num JSON keys.
     */
    public static final class PrivilegeAward {

        @SerializedName("award")
        private final String awardName;

        @SerializedName("num")
        private final int count;

        public PrivilegeAward(String awardName, int count) {
            this.awardName = awardName;
            this.count = count;
        }

        public String getAwardName() {
            return awardName;
        }

        public int getCount() {
            return count;
        }

        @Override
        public String toString() {
            return "Award{" +
                    "award='" + awardName + '\'' +
                    ", num=" + count +
                    '}';
        }
    }

    /**
     * Details for one level: a subtitle and an award list. PrivilegeItem reads subTitle for the
     * level it is showing.
     */
    public static final class LevelPrivilege {
        @SerializedName("subTitle")
        private final String subTitle;

        @SerializedName("awards")
        private final List<PrivilegeAward> awards;

        public LevelPrivilege(String subTitle, List<PrivilegeAward> awards) {
            this.subTitle = subTitle;
            this.awards = awards;
        }

        /**
         * Returns the stored list itself, which can be null when the JSON has no awards key.
         */
        public List<PrivilegeAward> getAwards() {
            return awards;
        }

        public String getSubTitle() {
            return subTitle;
        }

        @Override
        public String toString() {
            return "LevelPrivilege{" +
                    "subtitle='" + subTitle + '\'' +
                    ", awards=" + awards +
                    '}';
        }
    }
}

/*
 * Maps the server's growth reply, with a result code, error text, privilege list and per-level
 * extra free days, through Gson field names. parse builds the object and, when it is not null,
 * drops some privileges and sorts the rest before the caller sees it. The getters return the
 * fields as parsed, so either list can be null when its key is missing.
 */
package cn.valnetia.gamemaster.usergrowth;

import androidx.annotation.Nullable;

import com.google.gson.annotations.SerializedName;
import com.dalvolin.common.utils.GsonUtils;

import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import accel.AccelManager;

public class GrowthUpgradeInfo {

    @SerializedName("resultCode")
    private final int resultCode;
    @SerializedName("errorInfo")
    private final String errorInfo;
    @SerializedName("privilege")
    private final List<PrivilegeInfo> privileges;
    @SerializedName("levelExtraFreeDays")
    private final List<LevelExtraFreeDays> levelExtraFreeDays;

    /**
     * Gson fills these final fields through their SerializedName keys.
     */
    GrowthUpgradeInfo(List<PrivilegeInfo> privileges, List<LevelExtraFreeDays> levelExtraFreeDays, int resultCode, String errorInfo) {
        this.privileges = privileges;
        this.resultCode = resultCode;
        this.errorInfo = errorInfo;
        this.levelExtraFreeDays = levelExtraFreeDays;
    }

    /**
     * Returns null when GsonUtils.parseJson returns null; otherwise the privileges are already
     * filtered and sorted.
     */
    @Nullable
    public static GrowthUpgradeInfo parse(String json) {
        GrowthUpgradeInfo upgradeInfo = GsonUtils.parseJson(json, GrowthUpgradeInfo.class);
        if (upgradeInfo != null) {
            upgradeInfo.filterPrivileges();
        }
        return upgradeInfo;
    }
    /**
     * While acceleration is disabled, removes privileges of type 1 through the iterator, then
     * sorts the remaining ones by PrivilegeInfo's natural order. The list must support removal.
     */
    private void filterPrivileges(){
        if (privileges==null){
            return;
        }
        Iterator<PrivilegeInfo> iterator=privileges.iterator();
        while (iterator.hasNext()){
            PrivilegeInfo info=iterator.next();
            // Checked for each element; e.g. types 1, 2, 1 with acceleration off leave only the
            // type-2 entry.
            if(!AccelManager.getInstance().isAccelEnabled()){
                    if (1==info.getPrivilegeType()){
                        iterator.remove();
                    }
            }
        }
        Collections.sort(privileges);
    }

    public String getErrorInfo() {
        return errorInfo;
    }

    @Nullable
    public List<LevelExtraFreeDays> getLevelExtraFreeDays() {
        return levelExtraFreeDays;
    }

    @Nullable
    public List<PrivilegeInfo> getPrivileges() {
        return privileges;
    }

    public int getResultCode() {
        return resultCode;
    }

    @Override
    public String toString() {
        return "PrivilegeInfos{" +
                "resultCode=" + resultCode +
                ", errorInfo='" + errorInfo + '\'' +
                ", privilege=" + privileges +
                ", levelExtraFreeDays=" + levelExtraFreeDays +
                '}';
    }
}

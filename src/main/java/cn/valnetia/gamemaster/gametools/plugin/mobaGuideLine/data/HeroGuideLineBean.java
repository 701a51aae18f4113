/*
 * Groups the guide lines of one hero under its name, plus a checked selection flag. Equality is
 * decided by heroName alone through StringUtils2.isEqual. Two entries with the same name but
 * different line lists therefore compare equal, which affects list lookups such as contains or
 * indexOf.
 */
package cn.valnetia.gamemaster.gametools.plugin.mobaGuideLine.data;

import androidx.annotation.NonNull;

import com.google.gson.annotations.SerializedName;
import com.dalvolin.common.utils.StringUtils2;

import java.util.List;

public class HeroGuideLineBean {

    @SerializedName("heroName")
    private String heroName;

    @SerializedName("guideLineBeanList")
    private List<GuideLineBean> guideLineBeanList;

    /**
     * Has no SerializedName, so Gson uses the key "checked" if it is present; a new instance
     * starts false.
     */
    private boolean checked;

    public HeroGuideLineBean(String heroName, List<GuideLineBean> guideLineBeanList) {
        this.heroName = heroName;
        this.guideLineBeanList = guideLineBeanList;
    }

    /**
     * The same reference returns true at once. Null or any other type returns false, because
     * instanceof is false for null. Otherwise only the two names are compared and
     * guideLineBeanList is ignored.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof HeroGuideLineBean)) {
            return false;
        }
        return StringUtils2.isEqual(this.heroName, ((HeroGuideLineBean) obj).getHeroName());
    }

    public List<GuideLineBean> getGuideLineBeanList() {
        return guideLineBeanList;
    }

    public String getHeroName() {
        return heroName;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public void setGuideLineBeanList(List<GuideLineBean> guideLineBeanList) {
        this.guideLineBeanList = guideLineBeanList;
    }

    public void setHeroName(String heroName) {
        this.heroName = heroName;
    }

    @NonNull
    @Override
    public String toString() {
        return "HeroGuideLineBean{" +
                "heroName='" + heroName + '\'' +
                ", checked='" + checked + '\'' +
                ", guideLineBeanList=" + guideLineBeanList +
                '}';
    }
}

/*
 * Holds one game's guide-line data: a package-name string paired with a list of per-hero entries.
 * Gson reads and writes the fields under the keys in the SerializedName annotations. The
 * constructor and setters store the given references as they are, so the list stays shared with
 * whoever passed it in. toString prints both fields.
 */
package cn.valnetia.gamemaster.gametools.plugin.mobaGuideLine.data;

import androidx.annotation.NonNull;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class GameGuideLineBean {

    @SerializedName("gamePackageName")
    private String gamePackageName;

    /**
     * Gson fills this only from the "heroGuideLineBeanList" key, and the field stays null when the
     * key is absent.
     */
    @SerializedName("heroGuideLineBeanList")
    private List<HeroGuideLineBean> heroGuideLineBeanList;

    public GameGuideLineBean(String gamePackageName, List<HeroGuideLineBean> heroGuideLineBeanList) {
        this.gamePackageName = gamePackageName;
        this.heroGuideLineBeanList = heroGuideLineBeanList;
    }

    public String getGamePackageName() {
        return gamePackageName;
    }

    public List<HeroGuideLineBean> getHeroGuideLineBeanList() {
        return heroGuideLineBeanList;
    }

    public void setGamePackageName(String gamePackageName) {
        this.gamePackageName = gamePackageName;
    }

    public void setHeroGuideLineBeanList(List<HeroGuideLineBean> heroGuideLineBeanList) {
        this.heroGuideLineBeanList = heroGuideLineBeanList;
    }

    @Override
    @NonNull
    public String toString() {
        return "GameGuideLineBean{" +
                "gamePackageName='" + gamePackageName + '\'' +
                ", heroGuideLineBeanList=" + heroGuideLineBeanList +
                '}';
    }
}

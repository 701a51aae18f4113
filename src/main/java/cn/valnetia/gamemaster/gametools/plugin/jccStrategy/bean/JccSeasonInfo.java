/*
 * Describes one season as read by Gson: id, name, the hero pool, the lineup list and an extra
 * params field. The params field is a JSON string, not an object. getSeasonModel and
 * isDefaultSeason each parse it into the nested Params type on every call. Nothing is cached, so
 * each call pays for a fresh parse.
 */
package cn.valnetia.gamemaster.gametools.plugin.jccStrategy.bean;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.gson.annotations.SerializedName;
import com.dalvolin.common.utils.GsonUtils;

import java.util.List;

/**
 * Kept from shrinking because Gson fills these fields by reflection using the serialized names.
 */
@Keep
public class JccSeasonInfo {

    // 赛季id
    @SerializedName("seasonId")
    private final String seasonId;
    // 赛季名称
    @SerializedName("seasonName")
    private final String seasonName;
    // 英雄列表
    @SerializedName("heroList")
    private final List<JccHero> heroList;
    // 阵容列表
    @SerializedName("strategyList")
    private final List<JccLineup> strategyList;
    // 其他参数
    @SerializedName("params")
    private final String params;

    /**
     * Shape of the JSON held in params. It is only built by parsing that string, never stored on
     * the season.
     */
    public static class Params {

        @SerializedName("seasonModel")
        private final String seasonModel;

        @SerializedName("defaultSeason")
        private final boolean defaultSeason;

        /**
         * Makes a Params directly; the season getters instead get theirs from GsonUtils.parseJson.
         */
        public Params(String seasonModel, boolean defaultSeason) {
            this.seasonModel = seasonModel;
            this.defaultSeason = defaultSeason;
        }

        @Nullable
        public String getSeasonModel() {
            return seasonModel;
        }

        public boolean isDefaultSeason() {
            return defaultSeason;
        }

        @NonNull
        @Override
        public String toString() {
            // No separator is written between the two fields, so the output reads
            // "seasonModel=Xdefault...".
            return "Params{" +
                    "seasonModel=" + seasonModel +
                    "defaultSeason='" + defaultSeason + '}';
        }
    }

    /**
     * Argument order (id, name, params, lineups, heroes) differs from the field order, so
     * positional callers must follow this list.
     */
    public JccSeasonInfo(String id, String name, String params, List<JccLineup> stategyList, List<JccHero> heroList) {
        this.seasonId = id;
        this.seasonName = name;
        this.params = params;
        this.strategyList = stategyList;
        this.heroList = heroList;
    }

    public List<JccHero> getHeroList() {
        return heroList;
    }

    public String getParams() {
        return params;
    }

    public String getSeasonId() {
        return seasonId;
    }

    @Nullable
    public String getSeasonModel() {
        // Parses params again on every call. Null is returned when the parse yields null or the
        // model key is absent.
        Params paramsInfo = GsonUtils.parseJson(params, Params.class);
        if (paramsInfo == null) return null;
        return paramsInfo.getSeasonModel();
    }

    public String getSeasonName() {
        return seasonName;
    }

    /**
     * Returns the strategyList field under this getter name.
     */
    public List<JccLineup> getStategyList() {
        return strategyList;
    }

    /**
     * 是否是默认赛季
     */
    public boolean isDefaultSeason() {
        // Same per-call parse as getSeasonModel. Missing or unparseable params count as not
        // default.
        Params paramsInfo = GsonUtils.parseJson(params, Params.class);
        if (paramsInfo == null) return false;
        // Reads the field directly rather than through isDefaultSeason on Params; both give the
        // same value.
        return paramsInfo.defaultSeason;
    }

    @NonNull
    @Override
    public String toString() {
        // Includes the full lineup and hero lists, so the output can be long for a full season.
        return "JccSeasonInfo{" +
                "[" + seasonId + ":" + seasonName +
                "], stategyList=" + strategyList +
                ", heroList=" + heroList +
                ", params=" + params +
                '}';
    }
}

/*
 * Holds the season and hero lineup data that the downloader parses, as one process-wide instance.
 * setJccSeasonInfo replaces the season list, picks a current season if none is set yet, and sorts
 * that season's heroes into price groups. The lookups read the current season's hero list or those
 * cached groups. Board pieces are matched to heroes by the part of the piece name before the first
 * underscore, compared with the hero's pinyin name. Changing the current season rebuilds the price
 * groups, so group lookups always follow the latest season choice.
 */
package cn.valnetia.gamemaster.gametools.plugin.jccStrategy.data;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import cn.valnetia.gamemaster.gametools.plugin.jccStrategy.JccUtils;
import cn.valnetia.gamemaster.gametools.plugin.jccStrategy.bean.JccHero;
import cn.valnetia.gamemaster.gametools.plugin.jccStrategy.bean.JccSeasonInfo;
import cn.valnetia.gamemaster.gametools.plugin.jccStrategy.recommender.detector.Chequers;

import com.dalvolin.common.utils.StringUtils2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class JccLineupDataManager {

    /**
     * Volatile so that the double-checked locking in getInstance never hands out a reference to an
     * instance that is only partly built.
     */
    private static volatile JccLineupDataManager instance;

    @NonNull
    private final List<JccSeasonInfo> jccRecommendSeasonInfoList = new ArrayList<>();

    @NonNull
    private final Map<String, List<JccHero>> priceHeroesMap = new HashMap<>();

    @Nullable
    private JccSeasonInfo currentSeasonInfo;

    /**
     * Double-checked locking: the lock is taken only while the instance is still null, and the
     * second check stops two threads that both passed the first check from creating two instances.
     */
    public static JccLineupDataManager getInstance() {
        if (instance == null) {
            synchronized (JccLineupDataManager.class) {
                if (instance == null) {
                    instance = new JccLineupDataManager();
                }
            }
        }
        return instance;
    }

    /**
     * Order matters. The list must be refilled before initCurrentSeasonInfo can choose from it,
     * and the current season must be known before the heroes are grouped by price.
     */
    public void setJccSeasonInfo(@NonNull List<JccSeasonInfo> data) {
        jccRecommendSeasonInfoList.clear();
        jccRecommendSeasonInfoList.addAll(data);
        initCurrentSeasonInfo();
        handleHeroesByPrice();
    }

    @Nullable
    public String getHeroPrice(@Nullable Chequers.ChequerItem item) {
        List<JccHero> heroes = getCurSeasonAllHeroes();
        if (heroes == null || heroes.isEmpty()) {
            return null;
        }
        if (item == null) {
            return null;
        }
        String itemName = item.getName();
        if (itemName == null) {
            return null;
        }
        int findIndex = itemName.indexOf('_');
        if (findIndex < 0) {
            return null;
        }
        // Iterates over a copy, so the loop does not walk the season's own list while matching.
        List<JccHero> allHeroList = new ArrayList<>(heroes);
        String itemNamePinyin = itemName.substring(0, findIndex);
        for (JccHero jccHero : allHeroList) {
            if (jccHero == null) {
                continue;
            }
            String heroNamePinyin = jccHero.getRealNamePinyin();
            if (StringUtils2.isEqual(itemNamePinyin, heroNamePinyin)) {
                return jccHero.getPrice();
            }
        }
        return null;
    }

    @NonNull
    public List<JccHero> getHeroesGroupByPrice(@Nullable String price) {
        if (TextUtils.isEmpty(price)) {
            return new ArrayList<>();
        }
        List<JccHero> heroes = new ArrayList<>();
        if (price.contains("1")) {
            heroes = priceHeroesMap.get("1");
        }
        if (price.contains("2")) {
            heroes = priceHeroesMap.get("2");
        }
        if (price.contains("3")) {
            heroes = priceHeroesMap.get("3");
        }
        if (price.contains("4")) {
            heroes = priceHeroesMap.get("4");
        }
        if (price.contains("5")) {
            heroes = priceHeroesMap.get("5");
        }
        // On a match this is the map's stored list itself, not a copy, so a caller that edits it
        // changes the cached group.
        return heroes == null ? new ArrayList<>() : heroes;
    }

    @Nullable
    public String getHeroId(@Nullable Chequers.ChequerItem item) {
        List<JccHero> heroes = getCurSeasonAllHeroes();
        if (heroes == null || heroes.isEmpty()) {
            return null;
        }
        if (item == null) {
            return null;
        }
        String itemName = item.getName();
        if (itemName == null) {
            return null;
        }
        int findIndex = itemName.indexOf('_');
        if (findIndex < 0) {
            return null;
        }
        List<JccHero> allHeroList = new ArrayList<>(heroes);
        String itemNamePinyin = itemName.substring(0, findIndex);
        for (JccHero jccHero : allHeroList) {
            if (jccHero == null) {
                continue;
            }
            String heroNamePinyin = jccHero.getRealNamePinyin();
            if (StringUtils2.isEqual(itemNamePinyin, heroNamePinyin)) {
                return jccHero.getHeroId();
            }
        }
        return null;
    }

    @Nullable
    public JccHero getJccHeroInfoById(@Nullable String heroId) {
        if (heroId == null) {
            return null;
        }
        List<JccHero> heroes = getCurSeasonAllHeroes();
        if (heroes == null || heroes.isEmpty()) {
            return null;
        }
        for (JccHero jccHero : heroes) {
            if (jccHero == null) {
                continue;
            }
            if (StringUtils2.isEqual(jccHero.getHeroId(), heroId)) {
                return jccHero;
            }
        }
        return null;
    }

    /**
     * Each hero goes into the first group, checked in order from "1" to "5", whose digit appears
     * in its price string. For example, a price of "4" lands in group "4". Heroes with an empty
     * price, or with none of those digits, are left out.
     */
    private void handleHeroesByPrice() {
        List<JccHero> heroes = getCurSeasonAllHeroes();
        if (heroes == null || heroes.isEmpty()) {
            JccUtils.loge("map heroes: heroes null");
            return;
        }
        List<JccHero> price1HeroList = new ArrayList<>();
        List<JccHero> price2HeroList = new ArrayList<>();
        List<JccHero> price3HeroList = new ArrayList<>();
        List<JccHero> price4HeroList = new ArrayList<>();
        List<JccHero> price5HeroList = new ArrayList<>();
        for (JccHero jccHero : heroes) {
            if (jccHero == null) {
                continue;
            }
            String price = jccHero.getPrice();
            if (TextUtils.isEmpty(price)) {
                continue;
            }
            if (price.contains("1")) {
                price1HeroList.add(jccHero);
                continue;
            }
            if (price.contains("2")) {
                price2HeroList.add(jccHero);
                continue;
            }
            if (price.contains("3")) {
                price3HeroList.add(jccHero);
                continue;
            }
            if (price.contains("4")) {
                price4HeroList.add(jccHero);
                continue;
            }
            if (price.contains("5")) {
                price5HeroList.add(jccHero);
            }
        }
        // All five keys are overwritten on each successful run, so groups from an earlier season
        // are replaced.
        priceHeroesMap.put("1", price1HeroList);
        priceHeroesMap.put("2", price2HeroList);
        priceHeroesMap.put("3", price3HeroList);
        priceHeroesMap.put("4", price4HeroList);
        priceHeroesMap.put("5", price5HeroList);
    }

    /**
     * Keeps a season that was already chosen. Otherwise it takes the first entry flagged as
     * default, and falls back to the list's first entry when none is flagged. An empty list leaves
     * the current season null.
     */
    private void initCurrentSeasonInfo() {
        if (currentSeasonInfo != null) {
            return;
        }
        if (jccRecommendSeasonInfoList.isEmpty()) {
            return;
        }
        for (JccSeasonInfo jccSeasonInfo : jccRecommendSeasonInfoList) {
            if (jccSeasonInfo == null) {
                continue;
            }
            if (jccSeasonInfo.isDefaultSeason()) {
                currentSeasonInfo = jccSeasonInfo;
                break;
            }
        }
        if (currentSeasonInfo == null) {
            currentSeasonInfo = jccRecommendSeasonInfoList.get(0);
        }
    }

    /**
     * Regroups the heroes right away so that getHeroesGroupByPrice matches the newly chosen
     * season.
     */
    public void setCurrentSeasonInfo(@Nullable JccSeasonInfo currentSeasonInfo) {
        this.currentSeasonInfo = currentSeasonInfo;
        handleHeroesByPrice();
    }

    @Nullable
    public List<JccHero> getCurSeasonAllHeroes() {
        if (currentSeasonInfo == null) {
            return null;
        }
        return currentSeasonInfo.getHeroList();
    }

    @Nullable
    public JccSeasonInfo getCurrentSeasonInfo() {
        return currentSeasonInfo;
    }

    @Nullable
    public JccSeasonInfo findSeasonInfoById(String jccSeasonId) {
        for (JccSeasonInfo jccSeasonInfo : jccRecommendSeasonInfoList) {
            if (jccSeasonInfo == null) {
                continue;
            }
            if (StringUtils2.isEqual(jccSeasonInfo.getSeasonId(), jccSeasonId)) {
                return jccSeasonInfo;
            }
        }
        return null;
    }

    @NonNull
    public List<JccSeasonInfo> getSeasonInfoList() {
        return jccRecommendSeasonInfoList;
    }

    /**
     * Clears the selected flag on every non-null hero of the current season only. Heroes of other
     * seasons keep their flags.
     */
    public void resetHeroSelected() {
        List<JccHero> heroes = getCurSeasonAllHeroes();
        if (heroes == null || heroes.isEmpty()) {
            return;
        }
        for (JccHero jccHero : heroes) {
            if (jccHero == null) {
                continue;
            }
            jccHero.selected = false;
        }
    }

}

/*
 * Static, process-wide store for one recognition flow: recognized chess pieces, edited heroes,
 * recommended lineups, recognized shop cards and the shop-card hints built from the selected
 * lineup. It also converts between chess pieces and season heroes, using the "pinyin_index" naming
 * that the recommender parses. reset clears the flow data and selected flags but keeps
 * lineupInUse.
 */
package cn.valnetia.gamemaster.gametools.plugin.jccStrategy.recommender.resultprocessor;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import cn.valnetia.gamemaster.gametools.plugin.jccStrategy.JccUtils;
import cn.valnetia.gamemaster.gametools.plugin.jccStrategy.bean.JccHero;
import cn.valnetia.gamemaster.gametools.plugin.jccStrategy.bean.JccLineup;
import cn.valnetia.gamemaster.gametools.plugin.jccStrategy.bean.JccSeasonInfo;
import cn.valnetia.gamemaster.gametools.plugin.jccStrategy.data.JccLineupDataManager;
import cn.valnetia.gamemaster.gametools.plugin.jccStrategy.recommender.detector.Chequers;
import cn.valnetia.gamemaster.gametools.plugin.jccStrategy.recommender.detector.ShopCards;

import com.dalvolin.common.utils.StringUtils2;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 流程结果缓存区
 */
public class Result {


    // 编辑英雄结果
    public static @Nullable List<JccHero> editHeroes;

    /**
     * Set by ResultProcessor to the latest recognition result.
     */
    public static @Nullable
    Chequers chequers;

    /**
     * Written by JccRecommendProcessor: the sorted matches, or null when the recommendation could
     * not run.
     */
    public static @Nullable List<JccLineup> jccRecommendLineups;

    public static @Nullable ShopCards shopCards;

    /**
     * Rebuilt by setShopCards on every call, or set to null when there are no cards or no usable
     * lineup.
     */
    public static @Nullable List<SelectedShopCardBean> selectedShopCardList;

    /**
     * 选中阵容，初始为空
     */
    public static @Nullable JccLineup lineupInUse = null;

    /**
     * lineupInUse is not cleared here, so the chosen lineup survives a reset and setShopCards can
     * keep using it.
     */
    public static void reset() {
        chequers = null;
        jccRecommendLineups = null;
        shopCards = null;
        selectedShopCardList = null;
        resetEditHeroes();
        resetHeroSelected();
    }

    /**
     * The selected flag is cleared on the hero objects themselves before the list is dropped.
     * Those objects can be the season's own heroes, as returned by toHeroes, so a stale flag would
     * otherwise carry over.
     */
    private static void resetEditHeroes() {
        if (editHeroes != null) {
            for (JccHero item : editHeroes) {
                if (item == null) {
                    continue;
                }
                item.selected = false;
            }
            editHeroes = null;
        }
    }

    private static void resetHeroSelected() {
        JccLineupDataManager.getInstance().resetHeroSelected();
    }

    /**
     * 手动选中状态时更新数据
     */
    public static void handleEditHeroSelectedOrNot(@NonNull JccHero hero) {
        // The list is created lazily the first time a hero is toggled.
        if (editHeroes == null) {
            editHeroes = new ArrayList<>();
        }
        // Selecting appends without a duplicate check. Deselecting removes only the first entry
        // with the same hero id.
        if (hero.selected) {
            editHeroes.add(hero);
        } else {
            for (Iterator<JccHero> iterator = editHeroes.iterator(); iterator.hasNext(); ) {
                JccHero heroItem = iterator.next();
                if (heroItem == null) {
                    continue;
                }
                if (StringUtils2.isEqual(hero.getHeroId(), heroItem.getHeroId())) {
                    iterator.remove();
                    break;
                }
            }
        }
    }

    /**
     * Builds synthetic pieces named pinyin + "_" + a counter that starts at 1 and counts only
     * non-null heroes. For example, [x, null, y] gives "x_1" and "y_2". Selected flags are reset
     * first, even when the method then returns null for an empty list.
     */
    public static @Nullable Chequers toChequers(@Nullable List<JccHero> heroes) {
        resetHeroSelected();
        if (heroes == null || heroes.isEmpty()) {
            return null;
        }
        int index = 0;
        List<Chequers.ChequerItem> chequerItems = new ArrayList<>();
        for (JccHero item : heroes) {
            if (item == null) {
                continue;
            }
            Chequers.ChequerItem chequerItem =
                    new Chequers.ChequerItem(String.valueOf(++index), item.getRealNamePinyin() + "_" + index, 1);
            chequerItems.add(chequerItem);
        }
        return new Chequers(chequerItems);
    }

    /**
     * Reverse of toChequers: sets selected on each season hero whose pinyin matches a piece's name
     * before its first '_'. Unlike getHeroIdList, a null name or a missing '_' returns the heroes
     * gathered so far instead of skipping that piece. Two pieces with the same pinyin add the same
     * hero twice.
     */
    public static @NonNull List<JccHero> toHeroes(@Nullable Chequers value) {
        resetHeroSelected();
        List<JccHero> result = new ArrayList<>();
        if (value == null || value.getChequers() == null || value.getChequers().isEmpty()) {
            return result;
        }
        JccSeasonInfo info = JccLineupDataManager.getInstance().getCurrentSeasonInfo();
        if (info == null) {
            return result;
        }
        List<JccHero> heroInfos = info.getHeroList();
        if (heroInfos == null || heroInfos.isEmpty()) {
            return result;
        }
        List<JccHero> collection = new ArrayList<>(heroInfos);
        for (Chequers.ChequerItem item : value.getChequers()) {
            if (item == null) {
                continue;
            }
            String name = item.getName();
            if (name == null) {
                return result;
            }
            int index = name.indexOf('_');
            if (index < 0) {
                return result;
            }
            String heroPy = name.substring(0, index);
            for (JccHero heroItem : collection) {
                if (heroItem == null) {
                    continue;
                }
                if (StringUtils2.isEqual(heroPy, heroItem.getRealNamePinyin())) {
                    heroItem.selected = true;
                    result.add(heroItem);
                }
            }
        }
        return result;
    }

    /**
     * Pairs each recognized card with the first hero of lineupInUse whose real-name pinyin equals
     * the card name, producing at most one bean per card. Cards that match no hero are left out.
     * lineupInUse must be set before calling, or the hint list becomes null.
     */
    public static void setShopCards(@Nullable ShopCards cards) {
        shopCards = cards;
        if (shopCards == null || shopCards.isEmpty()) {
            JccUtils.logePick("no recognize shop cards");
            selectedShopCardList = null;
            return;
        }
        if (lineupInUse == null
                || lineupInUse.getHeroes() == null
                || lineupInUse.getHeroes().isEmpty()) {
            JccUtils.logePick("no lineup in use");
            selectedShopCardList = null;
            return;
        }
        selectedShopCardList = new ArrayList<>();
        List<ShopCards.ShopCardItem> cardItems = shopCards.getShopCards();
        List<String> ids = lineupInUse.getHeroes();
        for (ShopCards.ShopCardItem cardItem : cardItems) {
            if (cardItem == null) {
                continue;
            }
            for (String id : ids) {
                // Lineup hero ids that have no hero info are skipped.
                JccHero hero = JccLineupDataManager.getInstance().getJccHeroInfoById(id);
                if (hero == null) {
                    continue;
                }
                if (StringUtils2.isEqual(hero.getRealNamePinyin(), cardItem.getName())) {
                    SelectedShopCardBean shopCardBean = new SelectedShopCardBean(cardItem, hero);
                    selectedShopCardList.add(shopCardBean);
                    break;
                }
            }
        }
        JccUtils.logPick("shop card hint:" + selectedShopCardList);
    }

}

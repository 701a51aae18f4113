/*
 * Recommends lineups from the current season's strategy list by matching hero ids against each
 * lineup's roles in a fixed order: main C, five-cost heroes, second C, main T, then other heroes.
 * start takes recognized chess pieces and startFromEdit takes user-picked heroes. Each builds an
 * id list and runs a chain of CheckState stages, and each stage moves matching lineups out of a
 * source list into a result list. The first stage with any match ends the chain. The listener then
 * sorts the matches, stores them in Result.jccRecommendLineups and reports through
 * callbackRecognize, which posts to the MainThread2 handler.
 */
package cn.valnetia.gamemaster.gametools.plugin.jccStrategy.recommender.resultprocessor;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import cn.valnetia.gamemaster.gametools.plugin.jccStrategy.JccStateController;
import cn.valnetia.gamemaster.gametools.plugin.jccStrategy.JccUtils;
import cn.valnetia.gamemaster.gametools.plugin.jccStrategy.RecognizeCallBack;
import cn.valnetia.gamemaster.gametools.plugin.jccStrategy.bean.JccHero;
import cn.valnetia.gamemaster.gametools.plugin.jccStrategy.bean.JccLineup;
import cn.valnetia.gamemaster.gametools.plugin.jccStrategy.bean.JccSeasonInfo;
import cn.valnetia.gamemaster.gametools.plugin.jccStrategy.data.JccLineupDataManager;
import cn.valnetia.gamemaster.gametools.plugin.jccStrategy.recommender.detector.Chequers;

import com.dalvolin.common.thread.MainThread2;
import com.dalvolin.common.utils.StringUtils2;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * 英雄阵容推荐的状态切换和逻辑处理
 */
public class JccRecommendProcessor implements RecognizeCallBack {

    /**
     * Holder class: the JVM creates INSTANCE only when getInstance first touches Inner, and class
     * initialization makes that creation happen once, even across threads.
     */
    private static class Inner {

        private static final JccRecommendProcessor INSTANCE = new JccRecommendProcessor();

        static JccRecommendProcessor getInstance() {
            return INSTANCE;
        }
    }

    /**
     * Assigned at the start of start and startFromEdit, and read by getHeroIdList within the same
     * call. Each new run overwrites it.
     */
    private @Nullable JccSeasonInfo jccRecommendSeasonInfo;

    public static JccRecommendProcessor getInstance() {
        return Inner.getInstance();
    }

    @Override
    public void callbackRecognize(int id, final String msg) {
        MainThread2.getHandler().post(() -> JccStateController.getInstance().callbackRecognize(id, msg));
    }

    /**
     * 从图片识别结果开始推荐阵容，流程 主C -> 5费 -> 2C -> 主T -> 其他人物
     */
    public void start(@NonNull Chequers chequers) {
        // The season info is fetched again on every run, so a change of season in the data manager
        // is picked up.
        jccRecommendSeasonInfo = JccLineupDataManager.getInstance().getCurrentSeasonInfo();
        if (jccRecommendSeasonInfo == null
                || jccRecommendSeasonInfo.getStategyList() == null
                || chequers.getChequers() == null
                || chequers.getChequers().isEmpty()) {
            // Clearing the previous recommendations here stops stale lineups from surviving a
            // failed run. The "recommend_null" report uses id 0, the same id as a successful run
            // from recognition.
            Result.jccRecommendLineups = null;
            callbackRecognize(0, "recommend_null");
            return;
        }
        // getHeroIdList depends on jccRecommendSeasonInfo, which was assigned just above.
        List<String> heroIds = getHeroIdList(chequers.getChequers());
        JccUtils.log("recommend from recognize, hero ids:" + heroIds);
        new MainCCheckState(heroIds, new ArrayList<>(jccRecommendSeasonInfo.getStategyList()),
                new ArrayList<>(), lineups -> {
            // Sorts in place by JccLineup's natural order. The list is the final stage's
            // resultList, which is then stored as is.
            Collections.sort(lineups);
            Result.jccRecommendLineups = lineups;
            callbackRecognize(0, "recommend_done");
        }).start();

    }

    /**
     * 从编辑英雄开始推荐阵容，流程 主C -> 5费 -> 2C -> 主T -> 其他人物
     */
    public void startFromEdit(@NonNull List<JccHero> result) {
        // The edited heroes are stored before the season check, so the user's selection is kept
        // even when no recommendation can run.
        Result.editHeroes = result;
        jccRecommendSeasonInfo = JccLineupDataManager.getInstance().getCurrentSeasonInfo();
        // Unlike start, this method does not reject an empty hero list. With no ids,
        // MainCCheckState reports its empty resultList at once, so the outcome is "recommend_done"
        // with an empty list. Both outcomes report with id 3.
        if (jccRecommendSeasonInfo == null
                || jccRecommendSeasonInfo.getStategyList() == null) {
            Result.jccRecommendLineups = null;
            callbackRecognize(3, "recommend_null");
            return;
        }
        List<String> ids = getHeroIdOfEditHeroes(result);
        JccUtils.log("recommend from edit hero, ids = " + ids);
        new MainCCheckState(ids, new ArrayList<>(jccRecommendSeasonInfo.getStategyList()),
                new ArrayList<>(), lineups -> {
            Collections.sort(lineups);
            Result.jccRecommendLineups = lineups;
            callbackRecognize(3, "recommend_done");
        }).start();
    }

    /**
     * 按棋子名称中 '_' 之前的拼音匹配英雄，得到去重的英雄 id 列表
     */
    @NonNull
    private List<String> getHeroIdList(@NonNull List<Chequers.ChequerItem> chequerItemList) {
        List<String> result = new ArrayList<>();
        JccUtils.log("chequerItemList = " + chequerItemList);
        if (jccRecommendSeasonInfo == null
                || jccRecommendSeasonInfo.getHeroList() == null
                || jccRecommendSeasonInfo.getHeroList().isEmpty()) {
            return result;
        }
        List<JccHero> heroList = jccRecommendSeasonInfo.getHeroList();
        for (Chequers.ChequerItem item : chequerItemList) {
            if (item == null) {
                continue;
            }
            String name = item.getName();
            if (name == null) {
                continue;
            }
            int index = name.indexOf('_');
            if (index < 0) {
                continue;
            }
            String heroPy = name.substring(0, index);
            // The hero loop does not stop at the first match, so several heroes sharing a pinyin
            // are all added. The contains check keeps each id once, in order of first appearance.
            for (JccHero heroItem : heroList) {
                if (heroItem == null) {
                    continue;
                }
                if (StringUtils2.isEqual(heroPy, heroItem.getRealNamePinyin())) {
                    if (!result.contains(heroItem.getHeroId())) {
                        result.add(heroItem.getHeroId());
                    }
                }
            }
        }
        return result;
    }

    @NonNull
    private List<String> getHeroIdOfEditHeroes(@NonNull List<JccHero> result) {
        List<String> heroIds = new ArrayList<>();
        JccUtils.log("edit heroes:" + result);
        for (JccHero heroItem : result) {
            if (heroItem == null) {
                continue;
            }
            heroIds.add(heroItem.getHeroId());
        }
        return heroIds;
    }

    // 筛选状态切换工具
    private void changeState(@Nullable CheckState checkState) {
        if (checkState != null) {
            checkState.start();
        }
    }

    // 筛选结果接口
    public interface ResultListener {

        /**
         * Called once per chain, by whichever stage stops it, with that stage's resultList.
         */
        void onResult(List<JccLineup> lineupList);
    }

    // 筛选策略
    public abstract static class CheckState {

        /**
         * Every stage owns its own copies of these lists. getNextState passes them to the next
         * constructor, which copies them again, so the next stage sees the source list with this
         * stage's matches already removed.
         */
        @NonNull
        public final List<String> heroIdList = new ArrayList<>();
        @NonNull
        public final List<JccLineup> sourceList = new ArrayList<>();
        @NonNull
        public final List<JccLineup> resultList = new ArrayList<>();
        @NonNull
        public final ResultListener listener;

        /**
         * Copies all three lists, so the caller's lists are never modified by the stage. The
         * listener is shared by reference through the whole chain.
         */
        public CheckState(@NonNull final List<String> heroIdList,
                          @NonNull final List<JccLineup> sourceList,
                          @NonNull final List<JccLineup> resultList,
                          @NonNull final ResultListener listener) {
            this.heroIdList.clear();
            this.heroIdList.addAll(heroIdList);
            this.sourceList.clear();
            this.sourceList.addAll(sourceList);
            this.resultList.clear();
            this.resultList.addAll(resultList);
            this.listener = listener;
        }

        /**
         * Builds the stage that runs when this one finds no match.
         */
        @Nullable
        abstract CheckState getNextState();

        /**
         * Must either report through listener.onResult or advance through changeState. The whole
         * chain runs synchronously on the caller's thread, each stage calling the next.
         */
        abstract void start();
    }

    // 5费筛选策略
    private class FivePriceCheckState extends CheckState {

        public FivePriceCheckState(@NonNull final List<String> heroIdList,
                                   @NonNull final List<JccLineup> sourceList,
                                   @NonNull final List<JccLineup> resultList,
                                   final ResultListener listener) {
            super(heroIdList, sourceList, resultList, listener);
        }

        @Nullable
        @Override
        CheckState getNextState() {
            return new SecondCCheckState(heroIdList, sourceList, resultList, listener);
        }

        /**
         * Stage two: matches ids against each lineup's five-cost hero collection. resultList is
         * empty on entry, because earlier stages only advance when they find nothing, so the early
         * return reports an empty list.
         */
        @Override
        void start() {
            if (heroIdList.isEmpty() || sourceList.isEmpty()) {
                listener.onResult(resultList);
                return;
            }
            // Outer loop over ids, inner loop over the remaining lineups. A matched lineup is
            // removed, so it is added only once, and results come in id order. For example, ids
            // [a, b] with L1 containing b and L2 containing a give [L2, L1] before sorting.
            for (String id : heroIdList) {
                for (Iterator<JccLineup> iterator = sourceList.iterator(); iterator.hasNext(); ) {
                    JccLineup lineup = iterator.next();
                    if (lineup == null) {
                        continue;
                    }
                    // Lineups with no five-cost data can never match in this stage, but they stay
                    // in the source list for later stages.
                    if (lineup.getFivePrice() == null) {
                        continue;
                    }
                    if (lineup.getFivePrice().contains(id)) {
                        resultList.add(lineup);
                        iterator.remove();
                    }
                }
            }
            // Any match stops the chain here, so lineups that match only weaker roles are never
            // added to these results.
            if (!resultList.isEmpty()) {
                listener.onResult(resultList);
                return;
            }
            changeState(getNextState());
        }

    }

    // 2C 策略
    private class SecondCCheckState extends CheckState {

        public SecondCCheckState(@NonNull final List<String> heroIdList,
                                 @NonNull final List<JccLineup> sourceList,
                                 @NonNull final List<JccLineup> resultList,
                                 final ResultListener listener) {
            super(heroIdList, sourceList, resultList, listener);
        }

        @Nullable
        @Override
        CheckState getNextState() {
            return new MainTCheckState(heroIdList, sourceList, resultList, listener);
        }

        /**
         * Stage three: the same scheme as the five-cost stage, but it compares each id with the
         * lineup's single second-C id using StringUtils2.isEqual.
         */
        @Override
        void start() {
            if (heroIdList.isEmpty() || sourceList.isEmpty()) {
                listener.onResult(resultList);
                return;
            }
            for (String id : heroIdList) {
                for (Iterator<JccLineup> iterator = sourceList.iterator(); iterator.hasNext(); ) {
                    JccLineup lineup = iterator.next();
                    if (lineup == null) {
                        continue;
                    }
                    if (StringUtils2.isEqual(lineup.getSecondC(), id)) {
                        resultList.add(lineup);
                        iterator.remove();
                    }
                }
            }
            if (!resultList.isEmpty()) {
                listener.onResult(resultList);
                return;
            }
            changeState(getNextState());
        }

    }

    // 主T 策略
    private class MainTCheckState extends CheckState {

        public MainTCheckState(@NonNull final List<String> heroIdList,
                               @NonNull final List<JccLineup> sourceList,
                               @NonNull final List<JccLineup> resultList,
                               final ResultListener listener) {
            super(heroIdList, sourceList, resultList, listener);
        }

        @Nullable
        @Override
        CheckState getNextState() {
            return new OtherHeroesCheckState(heroIdList, sourceList, resultList, listener);
        }

        /**
         * Stage four: the same scheme, comparing each id with the lineup's main-T id.
         */
        @Override
        void start() {
            if (heroIdList.isEmpty() || sourceList.isEmpty()) {
                listener.onResult(resultList);
                return;
            }
            for (String id : heroIdList) {
                for (Iterator<JccLineup> iterator = sourceList.iterator(); iterator.hasNext(); ) {
                    JccLineup lineup = iterator.next();
                    if (lineup == null) {
                        continue;
                    }
                    if (StringUtils2.isEqual(lineup.getMainT(), id)) {
                        resultList.add(lineup);
                        iterator.remove();
                    }
                }
            }
            if (!resultList.isEmpty()) {
                listener.onResult(resultList);
                return;
            }
            changeState(getNextState());
        }

    }

    // 主C 策略
    private class MainCCheckState extends CheckState {

        public MainCCheckState(@NonNull final List<String> heroIdList,
                               @NonNull final List<JccLineup> sourceList,
                               @NonNull final List<JccLineup> resultList,
                               final ResultListener listener) {
            super(heroIdList, sourceList, resultList, listener);
        }

        @Override
        CheckState getNextState() {
            return new FivePriceCheckState(heroIdList, sourceList, resultList, listener);
        }

        /**
         * First stage of every run: compares each id with the lineup's main-C id. An empty id list
         * or source list reports the empty result immediately.
         */
        @Override
        void start() {
            if (heroIdList.isEmpty() || sourceList.isEmpty()) {
                listener.onResult(resultList);
                return;
            }
            for (String id : heroIdList) {
                for (Iterator<JccLineup> iterator = sourceList.iterator(); iterator.hasNext(); ) {
                    JccLineup lineup = iterator.next();
                    if (lineup == null) {
                        continue;
                    }
                    if (StringUtils2.isEqual(lineup.getMainC(), id)) {
                        resultList.add(lineup);
                        iterator.remove();
                    }
                }
            }
            if (!resultList.isEmpty()) {
                listener.onResult(resultList);
                return;
            }
            changeState(getNextState());
        }

    }

    // 其他人物策略，最后一步
    private class OtherHeroesCheckState extends CheckState {

        public OtherHeroesCheckState(@NonNull final List<String> heroIdList,
                                     @NonNull final List<JccLineup> sourceList,
                                     @NonNull final List<JccLineup> resultList,
                                     final ResultListener listener) {
            super(heroIdList, sourceList, resultList, listener);
        }

        @Nullable
        @Override
        CheckState getNextState() {
            // Final stage, so the chain ends here whatever the outcome.
            return null;
        }

        /**
         * Last stage: matches ids against each lineup's other-heroes list and reports
         * unconditionally, even with no match. This makes every chain end with exactly one
         * onResult call.
         */
        @Override
        void start() {
            if (heroIdList.isEmpty() || sourceList.isEmpty()) {
                listener.onResult(resultList);
                return;
            }
            for (String id : heroIdList) {
                for (Iterator<JccLineup> iterator = sourceList.iterator(); iterator.hasNext(); ) {
                    JccLineup lineup = iterator.next();
                    if (lineup == null) {
                        continue;
                    }
                    // A null other-heroes list is skipped; the lineup simply cannot match in this
                    // stage.
                    List<String> otherHeroes = lineup.getOtherHeroes();
                    if (otherHeroes == null) {
                        continue;
                    }
                    if (otherHeroes.contains(id)) {
                        resultList.add(lineup);
                        iterator.remove();
                    }
                }
            }
            listener.onResult(resultList);
        }

    }

}

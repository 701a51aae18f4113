/*
 * Keeps the card tracker's shared static state: three card lists (main, extra, side), the selected
 * deck type, a one-based page number per type and one change listener. start() resets that state,
 * shows the marker view and starts WindowService. Each load then goes through onCardsLoaded, which
 * posts to the main thread, replaces one list's contents and fires the listener. Paging works from
 * getCurrentPage and the list size at PAGE_SIZE cards per page, and changePage and setCurrentType
 * edit that state and notify. A deck-data callback restarts the window after a 500 ms pause, and
 * stop() bumps a generation counter so that a restart still waiting is dropped.
 */
package cn.valnetia.gamemaster.gametools.plugin.hearthstonemarker;

import android.content.Context;

import androidx.annotation.IntDef;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import cn.valnetia.gamemaster.AppMain;
import cn.valnetia.gamemaster.MainThreadHandler;
import cn.valnetia.gamemaster.R;
import cn.valnetia.gamemaster.bean.DisplayGame;
import cn.valnetia.gamemaster.floatwindow.FloatWindowManager;
import cn.valnetia.gamemaster.statistic.SensorsStatistic;
import cn.valnetia.gamemaster.ui.ActivityWeb;

import com.brisario.hearthstonemarkerkotlin.CardBean;
import com.brisario.hearthstonemarkerkotlin.HearthStoneDeckDataManager;
import com.brisario.hearthstonemarkerkotlin.WindowService;
import com.brisario.viewcommon.utils.ToastUtil;
import com.dalvolin.common.utils.StringUtils2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 炉石记牌器静态辅助工具类
 */
public class HearthstoneMarkerHelper {

    /**
     * Deck type keys shared by the lists, currentType and currentPageByType; getCards maps any
     * other value to the main list.
     */
    public static final int TYPE_MAIN = 0;
    public static final int TYPE_EXTRA = 1;
    public static final int TYPE_SIDE = 2;

    /**
     * 数据变化监听
     */
    public interface DataChangeListener {
        void onDataChanged();
    }

    @IntDef({
            TYPE_MAIN,
            TYPE_EXTRA,
            TYPE_SIDE
    })
    public @interface DeckType {

    }

    /**
     * 每页展示多少张牌
     */
    public static int PAGE_SIZE = 8;


    /**
     * Single listener slot: setting it replaces the previous one, and reset() clears it, so a view
     * must register again after start() or stop().
     */
    @Nullable
    public static DataChangeListener dataListener;

    /**
     * 主牌组
     */
    public static final List<CardBean> mainCards = new ArrayList<>();
    /**
     * 额外牌组
     */
    public static final List<CardBean> extraCards = new ArrayList<>();
    /**
     * 侧身卡牌
     */
    public static final List<CardBean> sideCards = new ArrayList<>();
    /**
     * 当前牌组类型
     * 0 表示主牌组
     * 1 表示额外卡组
     * 2 表示侧身卡组
     */
    @DeckType
    public static int currentType = TYPE_MAIN;

    /***
     *  每个牌组对应的页面
     * 0 主牌组
     * 1 额外卡组
     * 2 侧身卡组
     */
    @NonNull
    public static Map<Integer, Integer> currentPageByType = new HashMap<>();

    static {
        // Page 0 means no page is selected; getPageCards returns an empty list for it until
        // clampPage or changePage sets page 1.
        currentPageByType.put(TYPE_MAIN, 0); //主牌组
        currentPageByType.put(TYPE_EXTRA, 0);// 额外卡组
        currentPageByType.put(TYPE_SIDE, 0);// 侧身卡组
    }


    /**
     * Keeps a type's page within 1..pageCount, or at 0 when its deck is empty. Both checks use the
     * page read on entry, so a page at or below 0 becomes 1 and is not then compared with
     * pageCount. Example with 11 cards: page 5 becomes 2, and page 0 becomes 1.
     */
    public static void clampPage(@DeckType int type) {
        int deckCount = getCurrentPage(type);
        final int totalSize = getCardCount(type);
        if (totalSize == 0) {
            currentPageByType.put(type, 0);
            return;
        }
        if (deckCount <= 0) {
            currentPageByType.put(type, 1);
        }
        int pageCount = getPageCount(type);
        if (deckCount > pageCount) {
            currentPageByType.put(type, pageCount);
        }
    }


    /**
     * Also drops the listener, so views get no change calls until one is set again.
     */
    public static void reset() {
        currentType = TYPE_MAIN;
        currentPageByType.clear();
        currentPageByType.put(TYPE_MAIN, 0); //主牌组
        currentPageByType.put(TYPE_EXTRA, 0);// 额外卡组
        currentPageByType.put(TYPE_SIDE, 0);// 侧身卡组
        mainCards.clear();
        extraCards.clear();
        sideCards.clear();
        dataListener = null;
    }

    /**
     * @param type 牌组类型
     */
    @NonNull
    public static List<CardBean> getCards(@DeckType int type) {
        List<CardBean> collection;
        switch (type) {
            case TYPE_EXTRA:
                collection = extraCards;
                break;
            case TYPE_SIDE:
                collection = sideCards;
                break;
            default:
                collection = mainCards;
                break;
        }
        return collection;
    }


    /**
     * Pages are one-based. With 11 cards, page 2 gives start 8 and end min(16, 11) = 11, so cards
     * 8..10; page 3 gives start 16 past end 11, so an empty list. A non-empty result is a subList
     * view backed by the shared list, not a copy.
     */
    @NonNull
    public static List<CardBean> getPageCards(int type) {
        int deckCount = getCurrentPage(type);
        List<CardBean> cards = getCards(type);
        final int size = cards.size();
        //当前应从第多少页开始
        int start = (deckCount - 1) * PAGE_SIZE;
        //判断越界
        if (start < 0) {
            return new ArrayList<>();
        }
        if (size == 0) {
            return new ArrayList<>();
        }
        //当前应从第多少页结束
        int end = start + PAGE_SIZE;
        //判断越界
        end = end > size ? size : end;
        if (start > end) {
            return new ArrayList<>();
        }
        return cards.subList(start, end);
    }

    /**
     * 多少张卡
     */
    public static int getCardCount(@DeckType int type) {
        return getCards(type).size();
    }

    /**
     * 获取卡牌总数
     */
    public static int getTotalCount(@DeckType int type) {
        // Sums each card's own count and skips null entries, so it can differ from getCardCount,
        // which counts list entries.
        int count = 0;
        for (CardBean card : getCards(type)) {
            if (card == null) {
                continue;
            }
            count = count + card.getCount();
        }
        return count;
    }


    /**
     * @param type 类型
     * @return 当前页
     */
    public static int getCurrentPage(int type) {
        // A type with no entry reads as page 0, the same as no page selected.
        Integer page = currentPageByType.get(type);
        if (page == null) {
            return 0;
        }
        return page;
    }

    /**
     * 总共页数
     */
    public static int getPageCount(int type) {
        // Ceiling division: 16 cards give 2 pages, 17 give 3, and 0 cards give 0.
        int totalSize = getCardCount(type);
        //整除 多页
        if (totalSize % PAGE_SIZE == 0) {
            return totalSize / PAGE_SIZE;
        }
        //不能整除 剩余单页
        return totalSize / PAGE_SIZE + 1;
    }

    /**
     * Replaces the contents in place, so the same list objects the getters return stay in use. A
     * type that matches no case changes nothing but still notifies.
     */
    private static void setCardsAndNotify(int type, List cards) {
        switch (type) {
            case TYPE_EXTRA:
                HearthstoneMarkerHelper.extraCards.clear();
                HearthstoneMarkerHelper.extraCards.addAll(cards);
                break;
            case TYPE_SIDE:
                HearthstoneMarkerHelper.sideCards.clear();
                HearthstoneMarkerHelper.sideCards.addAll(cards);
                break;
            case TYPE_MAIN:
                HearthstoneMarkerHelper.mainCards.clear();
                HearthstoneMarkerHelper.mainCards.addAll(cards);
                break;
        }

        if (dataListener != null) {
            dataListener.onDataChanged();
        }
    }


    private static void startWindow(Context context) {
        // Same start call as in start(), reached here from the delayed restart.
        WindowService.start(context, HearthstoneMarkerHelper::onCardsLoaded);
    }

    /**
     * Bumped by stop so that a restart still waiting in its delay does not start the window again.
     */
    private static volatile int restartGeneration = 0;

    private static void stopAndRestartWindow(Context context) {
        WindowService.stop();
        // Captures the counter now; if stop() bumps it during the 500 ms delay, the check fails
        // and the window stays stopped.
        final int generation = restartGeneration;
        MainThreadHandler.getInstance().postDelayed(() -> {
            if (generation == restartGeneration) {
                startWindow(context);
            }
        }, 500);
    }

    private static void scheduleRestart(Context context) {
        // Posting runs the stop and the delayed start on the main thread, whatever thread the
        // deck-data callback fires on.
        MainThreadHandler.getInstance().post(() -> stopAndRestartWindow(context));
    }

    /**
     * 卡牌数据加载回调
     */
    public static void onCardsLoaded(int type, List<CardBean> cards) {
        // A null load is ignored and leaves the current list and listener untouched.
        if (cards == null) {
            return;
        }
        // The list replacement and listener call run on the main thread, in the order the loads
        // were posted.
        MainThreadHandler.getInstance().post(() -> setCardsAndNotify(type, cards));
    }


    /**
     * 切换页面
     */
    public static void changePage(@HearthstoneCardListFloatView.TabType int type) {
        // Works on the selected deck type only. Type 1 steps back unless the page is 1 or less,
        // and in that case returns without notifying. Type 2 steps forward only while cards remain
        // past the current page: with 9 cards, page 1 gives 8 < 9 and moves to page 2, while page
        // 2 gives 16 and stays. From page 0 any card moves it to page 1. Any other value leaves
        // the page as it is but still notifies.
        int deckCount = HearthstoneMarkerHelper.getCurrentPage(currentType);

        switch (type) {
            case 1: //上一页
                //判断越界 不可再往前
                if (deckCount <= 1) {
                    return;
                }
                HearthstoneMarkerHelper.currentPageByType.put(currentType, deckCount - 1);
                break;
            case 2: //下一页
                // 还有未展示的卡时才往后翻
                if (PAGE_SIZE * deckCount < HearthstoneMarkerHelper.getCardCount(currentType)) {
                    HearthstoneMarkerHelper.currentPageByType.put(currentType, deckCount + 1);
                }
                break;
        }
        if (dataListener != null) {
            dataListener.onDataChanged();
        }
    }

    /**
     * 切换主牌组/额外牌组
     */
    public static void setCurrentType(@DeckType int type) {
        // Does not clamp the new type's page; the listener sees whatever page that type last held.
        HearthstoneMarkerHelper.currentType = type;
        if (dataListener != null) {
            dataListener.onDataChanged();
        }
    }

    /**
     * 启动新手教程
     */
    public static void openTutorial(Context context, @Nullable DisplayGame foundGame, String modeStr) {
        SensorsStatistic.trackEventWithProperty("app_recorder_tool_entry_tutorial",
                "position", modeStr);

        // The tutorial opens only when the game, its tool config, the card-counter config and a
        // non-empty URL all exist; otherwise a toast reports the URL as invalid. The event is
        // tracked in both cases.
        if (foundGame != null && foundGame.getToolConfig() != null
                && foundGame.getToolConfig().getCardCounterCfg() != null
                && !StringUtils2.isEmpty(foundGame.getToolConfig().getCardCounterCfg().getTutorialUrl())) {
            // Adds the game's unique id as a uid query parameter after a literal "?".
            ActivityWeb.startWebPage(context,
                    String.format("%s?uid=%s", foundGame.getToolConfig().getCardCounterCfg().getTutorialUrl(), foundGame.getUniqueId())
                    , R.string.hearthstone_marker_entry_view_title, false);
        } else {
            ToastUtil.showStringResToast(R.string.resource_download_tutorial_url_invalid);
        }
    }


    /**
     * 启动卡牌详情列表
     */
    public static void start() {
        // Clears any earlier session's lists, pages and listener before the window starts loading
        // new data.
        reset();
        Context context = AppMain.getContext();
        FloatWindowManager.getInstance().showMarkerView(context);

        WindowService.start(context, HearthstoneMarkerHelper::onCardsLoaded);

        //卡组数据变化时重启记牌窗口
        HearthStoneDeckDataManager.getInstance().setCallBack(() -> scheduleRestart(context));
        // Observers are notified only after the view, the service and the restart callback are in
        // place.
        HearthstoneCardTabNotifier.getInstance().notifyObservers();
    }

    /**
     * 关闭
     */
    public static void stop() {
        // Incremented first so that a restart already waiting in its delay sees a changed value
        // and does nothing.
        restartGeneration++;
        WindowService.stop();
        Context context = AppMain.getContext();
        FloatWindowManager.getInstance().removeMarkerView(context);
        FloatWindowManager.getInstance().clearMarkerState();
        // Runs after the view is removed and clears lists, pages and listener; observers are
        // notified last, so they see the cleared state.
        reset();
        HearthstoneCardTabNotifier.getInstance().notifyObservers();

    }
}

/*
 * Feeds a game-list RecyclerView with header rows (banner, tool entrances, hot games, empty-list
 * notice), followed by one row per game in the adapter's own copy of the list. Which headers exist
 * is recomputed from global managers on every call, so getHeaderCount, getItemCount and
 * getItemViewType shift together when that state changes. For game rows, getItemViewType picks a
 * feature-specific holder by testing switches and per-game config in a fixed priority order.
 * onCreateViewHolder maps the type to a holder class, and onBindViewHolder passes it the game.
 * Holders answer through GameActionListener and one shared HolderCallback, and the refresh methods
 * re-bind only the rows a feature change touches.
 */
package cn.valnetia.gamemaster.ui.adapter.accelgamelist;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.IntDef;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringDef;
import androidx.recyclerview.widget.RecyclerView;

import accel.AccelManager;

import cn.valnetia.gamemaster.R;
import cn.valnetia.gamemaster.ad.AdManager2;
import cn.valnetia.gamemaster.bean.DisplayGame;
import cn.valnetia.gamemaster.data.DisplayGameListManager;
import cn.valnetia.gamemaster.data.GameIconInfo;
import cn.valnetia.gamemaster.data.GameIconInfoManager;
import cn.valnetia.gamemaster.data.SundryConfigLoader;
import cn.valnetia.gamemaster.gametools.data.ToolEntranceRepository;
import cn.valnetia.gamemaster.gametools.plugin.frontSight.FrontSightHelper;
import cn.valnetia.gamemaster.gametools.plugin.gamemessage.data.GameMessageConfigRequest;
import cn.valnetia.gamemaster.gametools.plugin.hearthstonereconnect.ReconnectState;
import cn.valnetia.gamemaster.gametools.plugin.jccStrategy.JccUtils;
import cn.valnetia.gamemaster.gametools.plugin.mobaGuideLine.MobaGuideLineUtils;
import cn.valnetia.gamemaster.gametools.plugin.oneclickloot.ClickLootLog;

import com.dalvolin.common.AppCacheDir;
import com.dalvolin.common.utils.StringUtils2;
import com.dalvolin.common.utils.DalvolinEnvUtils;

import java.util.ArrayList;
import java.util.List;

public class AccelGameListAdapter extends RecyclerView.Adapter<AccelGameListBaseHolder> {

    /**
     * Every view-type constant below belongs in this list. A new row kind needs a constant, an
     * entry here, a rule in getItemViewType and a case in onCreateViewHolder; without the case it
     * falls into the default game holder.
     */
    @IntDef({
            VIEW_TYPE_BANNER,
            VIEW_TYPE_VIDEO_WATCH,
            VIEW_TYPE_TOOLS,
            VIEW_TYPE_GOOSE_DUCK,
            VIEW_TYPE_GAME_MESSAGE,
            VIEW_TYPE_MOBA_GUIDE,
            VIEW_TYPE_FPS_CROSSHAIR,
            VIEW_TYPE_HOT,
            VIEW_TYPE_GAME,
            VIEW_TYPE_EMPTY,
            VIEW_TYPE_HEARTSTONE,
            VIEW_TYPE_ONE_KEY,
            VIEW_TYPE_HEARTSTONE_RECONNECT,
            VIEW_TYPE_HANHUA,
            VIEW_TYPE_GRAB_BAG,
            VIEW_TYPE_JCC_STRATEGY
    })
    @interface ViewType {
    }

    /**
     * These are the allowed values for the actionName passed to GameActionListener, and they are
     * the KEY_ constants below.
     */
    @StringDef({
            KEY_SERVER_LOCATION,
            KEY_PROCLAMATION,
            KEY_START_ACCEL,
            KEY_DOWNLOAD_GAME,
            KEY_TO_ACCEL_DETAIL
    })
    public @interface ActionName {
    }

    /**
     * Handed unchanged to every game-row holder and may be null; the banner, tools, hot and empty
     * holders never receive it.
     */
    public interface GameActionListener {
        void onGameAction(@ActionName String actionName, @NonNull GameIconInfo gameInfo);
    }

    public static final String KEY_SERVER_LOCATION = "serverLocation";
    public static final String KEY_PROCLAMATION = "proclamation";
    public static final String KEY_START_ACCEL = "start_accel";
    public static final String KEY_TO_ACCEL_DETAIL = "to_accel_detail";
    public static final String KEY_DOWNLOAD_GAME = "download_game";

    /**
     * The values only need to be distinct and are not in display order, because placement comes
     * entirely from getItemViewType.
     */
    private final static int VIEW_TYPE_BANNER = 0;
    private final static int VIEW_TYPE_TOOLS = 1;
    public final static int VIEW_TYPE_HOT = 2;
    public final static int VIEW_TYPE_GAME = 3;
    private final static int VIEW_TYPE_VIDEO_WATCH = 4;
    private final static int VIEW_TYPE_GOOSE_DUCK = 5;
    private final static int VIEW_TYPE_GAME_MESSAGE = 6;
    public final static int VIEW_TYPE_EMPTY = 7;
    public final static int VIEW_TYPE_HEARTSTONE = 8;
    public final static int VIEW_TYPE_HANHUA = 9;
    public final static int VIEW_TYPE_HEARTSTONE_RECONNECT = 10;
    public final static int VIEW_TYPE_ONE_KEY = 11;
    public final static int VIEW_TYPE_MOBA_GUIDE = 12;
    public final static int VIEW_TYPE_FPS_CROSSHAIR = 13;
    public final static int VIEW_TYPE_GRAB_BAG = 14; //一键掉落
    public final static int VIEW_TYPE_JCC_STRATEGY = 15; //金铲铲的战术助手

    /**
     * Process-wide flags shared by every adapter instance. They are set by setDalvolinEnabled and
     * requestGameMessageRefresh and cleared at the start of refreshGooseDuckItems and
     * refreshGameMessageItems.
     */
    public static boolean gooseDuckRefresh = false;
    public static boolean gameMessageRefresh = false;

    /**
     * Passed to every holder that onCreateViewHolder builds.
     */
    @NonNull
    Activity activity;


    /**
     * The adapter's own list; removeGame and setGameList change this copy, never the list the
     * caller passed to the constructor.
     */
    @NonNull
    private final List<GameIconInfo> games;
    @Nullable
    private final GameActionListener listener;

    /**
     * A single instance shared by the hot holder and all game-row holders; its callbacks act on
     * this adapter.
     */
    @NonNull
    private final AccelGameListBaseHolder.HolderCallback holderCallback = new HolderCallbackImpl();

    public AccelGameListAdapter(@NonNull Activity activity, @NonNull List<GameIconInfo> games, @Nullable GameActionListener listener) {
        this.activity = activity;
        // Copied, so the caller's list and this one can change independently; only this copy
        // decides the game rows.
        this.games = new ArrayList<>(games);
        this.listener = listener;
    }

    /**
     * The *Position predicates receive adapter positions minus the header count, which can fall
     * outside the list. They treat such values as having no game and return false.
     */
    private boolean isValidPosition(int position) {
        return position >= 0 && position < games.size();
    }

    private boolean isMobaGuidePosition(int position) {
        GameIconInfo game = null;
        if (isValidPosition(position)) {
            game = games.get(position);
        }
        return isMobaGuideGame(game);
    }

    /**
     * Looks the game up by unique id in DisplayGameListManager, because the per-game tool rules
     * live on that DisplayGame rather than on GameIconInfo.
     */
    private boolean isMobaGuideGame(@Nullable GameIconInfo game) {
        if (game == null) {
            return false;
        }
        DisplayGame dGame = DisplayGameListManager.getInstance().findGameByUniqueId(game.getGameUid());
        return MobaGuideLineUtils.isMobaGuideLine(dGame);
    }

    private boolean isOneKeyPosition(int position) {
        // Three switches must all be on (sundry config, environment support, accelerator setting)
        // before the package list from the same config is consulted.
        boolean oneKeySwitcher = SundryConfigLoader.getSundryConfig().getOneKeySwitcher();
        if ((oneKeySwitcher && DalvolinEnvUtils.isOneKeyChangeSupported()) && AccelManager.getInstance().isOneKeyChangeEnabled()) {
            GameIconInfo game = null;
            if (isValidPosition(position)) {
                game = games.get(position);
            }

            List<String> pkgs = SundryConfigLoader.getSundryConfig().getOneKeyPackageNames();
            return game != null && pkgs.contains(game.getPackageName());
        }
        return false;
    }


    private static boolean hasToolsData() {
        return !ToolEntranceRepository.getEntrances().isEmpty();
    }

    /**
     * Reads a flag on the GameIconInfo itself, so no DisplayGame lookup is needed.
     */
    private boolean isForeignVideoPosition(int position) {
        if (!AccelManager.getInstance().isForeignVideoEnabled()) {
            return false;
        }
        GameIconInfo game = null;
        if (isValidPosition(position)) {
            game = games.get(position);
        }
        return game != null && game.isForeignGameAccelVideo();
    }

    /**
     * Called after the hot-games header is hidden. Its old index equals the number of banner and
     * tools rows before it, so that index is removed and the rows after it are re-bound. For
     * example, with banner and tools both present, count is 2 and item 2 is removed.
     */
    private void notifyHeaderChanged() {
        // the hot games item sits right after the banner and tools items
        int count = hasBannerData() ? 1 : 0;
        if (hasToolsData())
            count++;
        // A RuntimeException thrown by either notify call is caught and ignored.
        try {
            notifyItemRemoved(count);
            // games.size() rows starting at the old hot index are marked changed, so they re-bind
            // at their shifted positions.
            notifyItemRangeChanged(count, games.size());
        } catch (RuntimeException ignored) {
        }
    }

    /**
     * Only sets the static flag. refreshGameMessageItems clears it, and nothing in this class
     * re-binds rows in response to it.
     */
    public static void requestGameMessageRefresh() {
        gameMessageRefresh = true;
    }

    public static void setDalvolinEnabled(boolean enable) {
        // Returns early when the stored plugin switch already equals enable, so gooseDuckRefresh
        // is raised only on a real change.
        if (AppCacheDir.isPluginSwitchOn() == enable)
            return;
        AppCacheDir.setPluginSwitchOn(enable);
        gooseDuckRefresh = true;
    }

    static void refreshHeader(AccelGameListAdapter adapter) {
        adapter.notifyHeaderChanged();
    }

    static void setHotHidden(boolean value) {
        hotHidden = value;
    }

    /**
     * Static, so hiding the hot header in one adapter hides it in every instance. Within this
     * class it is only ever set to true, by the hot-row callback.
     */
    private static boolean hotHidden = false;

    private class HolderCallbackImpl implements AccelGameListBaseHolder.HolderCallback {
        @Override
        public void onHolderAction(@ViewType int viewType, @Nullable GameIconInfo game) {
            // A hot-row action hides the hot header. Any other action removes the game only when
            // it carries the hot flag, and null games are ignored.
            if (viewType == VIEW_TYPE_HOT) {
                setHotHidden(true);
                refreshHeader(AccelGameListAdapter.this);
            } else if (null != game && game.isHotFlag()) {
                removeGame(game);
            }
        }
    }

    /**
     * @return null if the position is out of range
     */
    @Nullable
    private GameIconInfo getGameAt(int gamePosition) {
        return isValidPosition(gamePosition) ? games.get(gamePosition) : null;
    }

    /**
     * Converts an adapter position to an index in games; with banner and tools headers, position 5
     * is game 3. Header positions give negative or out-of-range values.
     */
    private int toGamePosition(int position) {
        return position - getHeaderCount();
    }

    private View inflateItem(ViewGroup parent, int resId) {
        Context context = parent.getContext();
        return LayoutInflater.from(context).inflate(resId, parent, false);
    }

    /**
     * Static and built only from global state, so a change to banners, tool entrances, hot games,
     * hotHidden or the manager's list moves every game row, and callers must notify the adapter
     * themselves. For example, banner and hot games present, tools absent and a non-empty list
     * give 2, so game 0 sits at position 2.
     */
    public static int getHeaderCount() {
        int count = hasBannerData() ? 1 : 0;
        if (hasToolsData())
            count++;
        if (hasHotGames())
            count++;
        // The empty-list notice counts as a header row, and it follows the manager's list rather
        // than this adapter's copy.
        if (isGameListEmpty())
            count++;
        return count;
    }

    private static boolean hasBannerData() {
        return !AdManager2.getInstance().getBanners().isEmpty();
    }

    /**
     * A linear scan by package name that addGame uses to choose between updating a record and
     * adding a new one.
     */
    private boolean containsPackage(@NonNull String packageName) {
        for (GameIconInfo gameIcon : games) {
            if (StringUtils2.isEqual(packageName, gameIcon.getPackageName())) {
                return true;
            }
        }
        return false;
    }

    private static boolean isGameListEmpty() {
        return GameIconInfoManager.getInstance().isEmpty();
    }

    private boolean isFrontSightPosition(int position) {
        GameIconInfo game = null;
        if (isValidPosition(position)) {
            game = games.get(position);
        }
        return isFrontSightGame(game);
    }

    private boolean isFrontSightGame(GameIconInfo game) {
        if (!AccelManager.getInstance().isFrontSightEnabled()) {
            return false;
        }
        if (DalvolinEnvUtils.isPluginDisabled()) {
            return false;
        }
        if (game == null) {
            return false;
        }
        DisplayGame dGame = DisplayGameListManager.getInstance().findGameByUniqueId(game.getGameUid());
        return FrontSightHelper.isFpsCrosshairEnabled(dGame);
    }

    private boolean isGameMessagePosition(int position) {
        if (!AccelManager.getInstance().isGameMessageEnabled()) {
            return false;
        }
        if (DalvolinEnvUtils.isPluginDisabled()) {
            return false;
        }
        GameIconInfo game = null;
        if (isValidPosition(position)) {
            game = games.get(position);
        }
        if (game == null) {
            return false;
        }
        // A game qualifies once its message config is in the request cache; until then this check
        // is false.
        return GameMessageConfigRequest.findCachedConfig(game.getGameUid()) != null;
    }

    private boolean isGooseDuckPosition(int position) {
        if (!AccelManager.getInstance().isGooseDuckEnabled()) {
            return false;
        }
        if (DalvolinEnvUtils.isPluginDisabled()) {
            return false;
        }
        GameIconInfo game = null;
        if (isValidPosition(position)) {
            game = games.get(position);
        }
        // Matched by exact package name; refreshGooseDuckItems uses the same literal, so the two
        // must change together.
        return (game != null) && "com.Gaggle.fun.GooseGooseDuck".equals(game.getPackageName());
    }

    private boolean isOneClickLootPosition(int position) {
        GameIconInfo game = null;
        if (isValidPosition(position)) {
            game = games.get(position);
        }
        return isOneClickLootGame(game);
    }

    private boolean isOneClickLootGame(GameIconInfo game) {
        if (!AccelManager.getInstance().isOneClickLootEnabled()) {
            return false;
        }
        if (DalvolinEnvUtils.isPluginDisabled()) {
            return false;
        }
        if (game == null) {
            return false;
        }
        DisplayGame dGame = DisplayGameListManager.getInstance().findGameByUniqueId(game.getGameUid());
        return ClickLootLog.isGrabBagGame(dGame);
    }

    /**
     * Needs the accelerator switch, a DisplayGame and a sinicization config with its enabled flag
     * set, and any missing piece yields false. isPluginDisabled is not consulted here.
     */
    private boolean isSinicizationPosition(int position) {
        if (!AccelManager.getInstance().isSinicizationEnabled()) {
            return false;
        }
        GameIconInfo game = null;
        if (isValidPosition(position)) {
            game = games.get(position);
        }
        if (game == null) {
            return false;
        }
        DisplayGame displayGame = DisplayGameListManager.getInstance().findGameByUniqueId(game.getGameUid());
        if (displayGame == null) {
            return false;
        }
        if (displayGame.getToolConfig() != null
                && displayGame.getToolConfig().getGameSinicizationCfg() != null) {
            return displayGame.getToolConfig().getGameSinicizationCfg().isEnabled();
        }
        return false;
    }

    private boolean isCardCounterPosition(int position) {
        GameIconInfo game = null;
        if (isValidPosition(position)) {
            game = games.get(position);
        }
        return isCardCounterGame(game);
    }

    /**
     * Card-counter rows use VIEW_TYPE_HEARTSTONE. This check needs plugins enabled and a
     * DisplayGame whose card-counter config has its flag set.
     */
    private boolean isCardCounterGame(GameIconInfo game) {
        if (!AccelManager.getInstance().isCardCounterEnabled()) {
            return false;
        }
        if (DalvolinEnvUtils.isPluginDisabled()) {
            return false;
        }
        if (game == null) {
            return false;
        }
        DisplayGame displayGame = DisplayGameListManager.getInstance().findGameByUniqueId(game.getGameUid());
        if (displayGame == null) {
            return false;
        }
        if (displayGame.getToolConfig() != null
                && displayGame.getToolConfig().getCardCounterCfg() != null) {
            return displayGame.getToolConfig().getCardCounterCfg().isEnabled();
        }
        return false;
    }

    private boolean isHeartStoneReconnectPosition(int position) {
        GameIconInfo game = null;
        if (isValidPosition(position)) {
            game = games.get(position);
        }

        return isHeartStoneReconnectGame(game);
    }

    private boolean isHeartStoneReconnectGame(GameIconInfo game) {
        if (!AccelManager.getInstance().isHeartStoneReconnectEnabled()) {
            return false;
        }
        if (DalvolinEnvUtils.isPluginDisabled()) {
            return false;
        }
        if (game == null) {
            return false;
        }
        DisplayGame displayGame = DisplayGameListManager.getInstance().findGameByUniqueId(game.getGameUid());

        return ReconnectState.isReconnectEnabled(displayGame);
    }

    /**
     * hotHidden takes priority over the data: once hidden, the hot row stays gone even while hot
     * games exist.
     */
    private static boolean hasHotGames() {
        return !hotHidden && !GameIconInfoManager.getInstance().getHotGames().isEmpty();
    }

    /**
     * The switch and plugin checks sit here rather than in isJccGame, so isJccGame on its own only
     * tests the per-game config.
     */
    private boolean isJccPosition(int position) {
        if (!AccelManager.getInstance().isJccStrategyEnabled()) {
            return false;
        }
        if (DalvolinEnvUtils.isPluginDisabled()) {
            return false;
        }
        GameIconInfo game = null;
        if (isValidPosition(position)) {
            game = games.get(position);
        }
        return isJccGame(game);
    }

    private boolean isJccGame(@Nullable GameIconInfo game) {
        if (null == game) {
            return false;
        }

        DisplayGame dGame = DisplayGameListManager.getInstance().findGameByUniqueId(game.getGameUid());
        return JccUtils.isEnabled(dGame);
    }

    /**
     * 刷新所有准星专用条款
     */
    public void refreshFrontSightItems() {
        // The header count is read once, and game i sits at adapter position headerCount + i. Only
        // games that pass isFrontSightGame at call time are notified. Each notification makes
        // getItemViewType run again for that row.
        int listSize = games.size();
        int headerCount = getHeaderCount();
        for (int position = 0; position < listSize; position++) {
            GameIconInfo game = games.get(position);
            if (isFrontSightGame(game)) {
                notifyItemChanged(headerCount + position);
            }
        }
    }

    public void refreshGameMessageItems() {
        // The flag is cleared before the plugin check, so it is reset even when no row is
        // refreshed.
        gameMessageRefresh = false;
        if (DalvolinEnvUtils.isPluginDisabled()) {
            return;
        }
        int listSize = games.size();
        int headerCount = getHeaderCount();
        for (int position = 0; position < listSize; position++) {
            GameIconInfo game = games.get(position);
            // Tests only the cached config, not the game-message switch that isGameMessagePosition
            // also requires.
            if (game != null && GameMessageConfigRequest.findCachedConfig(game.getGameUid()) != null) {
                notifyItemChanged(headerCount + position);
            }
        }
    }

    /**
     * 鹅鸭杀插件开关改变后，刷新列表
     */
    public void refreshGooseDuckItems() {
        // Cleared first, as in refreshGameMessageItems.
        gooseDuckRefresh = false;
        if (DalvolinEnvUtils.isPluginDisabled()) {
            return;
        }
        int listSize = games.size();
        int headerCount = getHeaderCount();
        for (int position = 0; position < listSize; position++) {
            GameIconInfo game = games.get(position);
            // Uses the same package literal as isGooseDuckPosition but skips its
            // isGooseDuckEnabled check, so the row is re-bound in either switch state.
            if (game != null && StringUtils2.isEqual(game.getPackageName(), "com.Gaggle.fun.GooseGooseDuck")) {
                notifyItemChanged(headerCount + position);
            }
        }
    }

    /**
     * Unlike the game-message and goose-duck refreshes, this one has no flag to clear.
     */
    public void refreshCardCounterItems() {
        if (DalvolinEnvUtils.isPluginDisabled()) {
            return;
        }
        int listSize = games.size();
        int headerCount = getHeaderCount();
        for (int position = 0; position < listSize; position++) {
            GameIconInfo game = games.get(position);
            if (null != game && isCardCounterGame(game)) {
                notifyItemChanged(headerCount + position);
            }
        }
    }

    public void refreshHeartStoneReconnectItems() {
        if (DalvolinEnvUtils.isPluginDisabled()) {
            return;
        }
        int listSize = games.size();
        int headerCount = getHeaderCount();
        for (int position = 0; position < listSize; position++) {
            GameIconInfo game = games.get(position);
            if (null != game && isHeartStoneReconnectGame(game)) {
                notifyItemChanged(headerCount + position);
            }
        }
    }


    /**
     * There is no plugin-disabled early return here; eligibility comes from isMobaGuideGame alone.
     */
    public void refreshMobaGuideItems() {
        int listSize = games.size();
        int headerCount = getHeaderCount();
        for (int position = 0; position < listSize; position++) {
            GameIconInfo game = games.get(position);
            if (isMobaGuideGame(game)) {
                notifyItemChanged(headerCount + position);
            }
        }
    }

    /**
     * SwitchIntDef is suppressed because the switch names only the feature types and leaves every
     * other type to the default branch.
     */
    @SuppressLint("SwitchIntDef")
    @Override
    public void onBindViewHolder(@NonNull AccelGameListBaseHolder holder, int position) {
        GameIconInfo game = null;

        //头部的元素, 不含游戏项
        @ViewType int viewType = getItemViewType(position);

        // Header rows take no game and receive the adapter position.
        if (viewType == VIEW_TYPE_BANNER || viewType == VIEW_TYPE_HOT || viewType == VIEW_TYPE_TOOLS || viewType == VIEW_TYPE_EMPTY) {
            holder.bind(null, position);
            return;
        }

        // With an empty copy there is no game to hand over, so the holder is left unbound.
        if (games.isEmpty()) {
            return;
        }

        // With banner and tools headers, position 4 maps to game index 2.
        int gamePosition = toGamePosition(position);
        switch (viewType) {
            case VIEW_TYPE_VIDEO_WATCH:
            case VIEW_TYPE_GOOSE_DUCK:
            case VIEW_TYPE_GAME_MESSAGE:
            case VIEW_TYPE_HEARTSTONE:
            case VIEW_TYPE_HEARTSTONE_RECONNECT:
            case VIEW_TYPE_ONE_KEY:
            case VIEW_TYPE_MOBA_GUIDE:
            case VIEW_TYPE_GRAB_BAG:
            case VIEW_TYPE_FPS_CROSSHAIR:
            case VIEW_TYPE_JCC_STRATEGY:
                // Feature types go through getGameAt, which yields null out of range instead of
                // throwing.
                game = getGameAt(gamePosition);
                break;

            // VIEW_TYPE_GAME and VIEW_TYPE_HANHUA land here and index games directly, so
            // gamePosition must be in range.
            default:
                game = games.get(gamePosition);
                break;
        }

        // Holders receive the adapter position, not gamePosition, even though bind names its
        // parameter gamePosition.
        holder.bind(game, position);
    }

    @NonNull
    @Override
    public AccelGameListBaseHolder onCreateViewHolder(@NonNull ViewGroup parent, @ViewType int viewType) {
        // Every game-row type inflates item_main_game and only the holder class differs; the
        // header types get their own layouts.
        switch (viewType) {
            case VIEW_TYPE_BANNER:
                return new AccelGameListBannerHolder(activity, inflateItem(parent, R.layout.item_game_list_banner));

            case VIEW_TYPE_TOOLS:
                return new AccelGameListToolsHolder(activity, inflateItem(parent, R.layout.item_game_list_tools));

            case VIEW_TYPE_HOT:
                return new AccelGameListHotHolder(activity, inflateItem(parent, R.layout.item_game_list_hot), holderCallback);

            case VIEW_TYPE_VIDEO_WATCH:
                return new AccelGameListVideoWatchViewHolder(activity, inflateItem(parent, R.layout.item_main_game), listener, holderCallback);

            case VIEW_TYPE_GOOSE_DUCK:
                return new AccelGameListGooseDuckPluginViewHolder(activity, inflateItem(parent, R.layout.item_main_game), listener, holderCallback);

            case VIEW_TYPE_GAME_MESSAGE:
                return new AccelGameListGameMessageViewHolder(activity, inflateItem(parent, R.layout.item_main_game), listener, holderCallback);

            case VIEW_TYPE_EMPTY:
                return new AccelGameListEmptyGamesHolder(activity, inflateItem(parent, R.layout.item_game_list_empty_games));

            case VIEW_TYPE_HEARTSTONE:
                return new AccelGameListHeartStoneViewHolder(activity, inflateItem(parent, R.layout.item_main_game), listener, holderCallback);

            case VIEW_TYPE_HEARTSTONE_RECONNECT:
                return new AccelGameListHeartStoneReconnectViewHolder(activity, inflateItem(parent, R.layout.item_main_game), listener, holderCallback);

            case VIEW_TYPE_ONE_KEY:
                return new AccelGameListOneKeyChangeViewHolder(activity, inflateItem(parent, R.layout.item_main_game), listener, holderCallback);

            case VIEW_TYPE_HANHUA:
                return new AccelGameHanhuaViewHolder(activity, inflateItem(parent, R.layout.item_main_game), listener, holderCallback);

            case VIEW_TYPE_MOBA_GUIDE:
                return new AccelGameListMobaGuideLineViewHolder(activity, inflateItem(parent, R.layout.item_main_game), listener, holderCallback);

            case VIEW_TYPE_FPS_CROSSHAIR:
                return new AccelGameListFpsCrosshairViewHolder(activity, inflateItem(parent, R.layout.item_main_game), listener, holderCallback);

            case VIEW_TYPE_GRAB_BAG:
                return new AccelGameListGrabBagViewHolder(activity, inflateItem(parent, R.layout.item_main_game), listener, holderCallback);

            case VIEW_TYPE_JCC_STRATEGY:
                return new AccelGameListJccStrategyViewHolder(activity, inflateItem(parent, R.layout.item_main_game), listener, holderCallback);
            // Covers VIEW_TYPE_GAME and any unlisted type. The resource-download switch is read
            // when the holder is created, so an existing holder keeps its class if the switch
            // later changes.
            default:
                if (AccelManager.getInstance().isResDownloadEnabled()) {
                    return new AccelGameListResDownloadViewHolder(activity, inflateItem(parent, R.layout.item_main_game), listener, holderCallback);
                } else {
                    return new AccelGameListViewHolder(activity, inflateItem(parent, R.layout.item_main_game), listener, holderCallback);
                }
        }
    }

    public void removeGame(@NonNull GameIconInfo game) {
        // Games not found in this copy return early without touching the manager.
        int index = games.indexOf(game);
        if (index < 0) {
            return;
        }
        // Must be read before the manager removal, because getHeaderCount depends on the manager's
        // list; removing the last game, for instance, adds the empty-list header.
        int oldHeaderCount = getHeaderCount();
        GameIconInfoManager.getInstance().removeGame(game);
        games.remove(game);
        int headerCount = getHeaderCount();
        try {
            // A changed header count shifts every position, so the whole list is reloaded instead
            // of a targeted removal.
            if (headerCount != oldHeaderCount) {
                // noinspection NotifyDataSetChanged
                notifyDataSetChanged();
                return;
            }
            notifyItemRemoved(headerCount + index);
            // The count works out to games.size() - index. With 2 headers, 5 games and index 1
            // removed, the calls are notifyItemRemoved(3) then notifyItemRangeChanged(3, 3),
            // covering the three games that moved up.
            notifyItemRangeChanged(headerCount + index, headerCount + games.size() - (headerCount + index));
        } catch (RuntimeException ignored) {
        }
    }

    /**
     * 设置游戏列表
     */
    public void setGameList(@NonNull List<GameIconInfo> gameList) {
        // Replaces the contents in place, so the final games field keeps the same list object.
        this.games.clear();
        this.games.addAll(gameList);
        // noinspection NotifyDataSetChanged
        notifyDataSetChanged();
    }

    /**
     * 添加或更新游戏
     *
     * @param displayGame 游戏
     */
    public void addGame(@NonNull DisplayGame displayGame) {
        GameIconInfoManager gameIconMgr = GameIconInfoManager.getInstance();
        // Both branches reload the whole list from the manager, so this copy ends up matching its
        // order and contents.
        if (containsPackage(displayGame.getPackageName())) {
            gameIconMgr.updateRecord(displayGame.getPackageName());
            setGameList(gameIconMgr.getGameList());
        } else {
            gameIconMgr.addDisplayGame(displayGame, false);
            setGameList(gameIconMgr.getGameList());
        }
    }

    @Override
    public int getItemCount() {
        // Header rows plus games: the empty-list header comes from the manager, the game rows from
        // this copy.
        return getHeaderCount() + games.size();
    }

    @Override
    @ViewType
    public int getItemViewType(int position) {
        // The header flags are read once per call, and the position tests below use them instead
        // of getHeaderCount.
        boolean hasBanner = hasBannerData();
        boolean hasTools = hasToolsData();
        boolean hasHotGames = hasHotGames();
        // Position 0 is the first header present, checked in the order banner, tools, hot.
        if (position == 0) {
            if (hasBanner) {
                return VIEW_TYPE_BANNER;
            }
            if (hasTools) {
                return VIEW_TYPE_TOOLS;
            }
            if (hasHotGames) {
                return VIEW_TYPE_HOT;
            }
        }
        //noinspection ConstantConditions
        if (position == 1) {
            // Position 1 is tools after a banner, or hot after either a banner or tools.
            if (hasBanner && hasTools) {
                return VIEW_TYPE_TOOLS;
            }
            if (hasBanner || hasTools) {
                if (hasHotGames) {
                    return VIEW_TYPE_HOT;
                }
            }
        }
        //noinspection ConstantConditions
        if (position == 2) {
            // Position 2 is a header only when all three exist, and then it is hot.
            if (hasBanner && hasTools && hasHotGames) {
                return VIEW_TYPE_HOT;
            }
        }
        // Any position not claimed above becomes the empty-list notice when the manager has no
        // games.
        if (isGameListEmpty()) {
            return VIEW_TYPE_EMPTY;
        } else {
            // First match wins, so a game eligible for several features gets the earliest: JCC,
            // reconnect, card counter, goose duck, one-key, message, grab bag, crosshair, MOBA
            // guide, video, sinicization.
            int gamePosition = toGamePosition(position);
            if (isJccPosition(gamePosition)) {
                return VIEW_TYPE_JCC_STRATEGY;
            }
            if (isHeartStoneReconnectPosition(gamePosition)) {
                return VIEW_TYPE_HEARTSTONE_RECONNECT;
            }
            if (isCardCounterPosition(gamePosition)) {
                return VIEW_TYPE_HEARTSTONE;
            }
            if (isGooseDuckPosition(gamePosition)) {
                return VIEW_TYPE_GOOSE_DUCK;
            }
            if (isOneKeyPosition(gamePosition)) {
                return VIEW_TYPE_ONE_KEY;
            }
            if (isGameMessagePosition(gamePosition)) {
                return VIEW_TYPE_GAME_MESSAGE;
            }
            if (isOneClickLootPosition(gamePosition)) {
                return VIEW_TYPE_GRAB_BAG;
            }
            if (isFrontSightPosition(gamePosition)) {
                return VIEW_TYPE_FPS_CROSSHAIR;
            }
            if (isMobaGuidePosition(gamePosition)) {
                return VIEW_TYPE_MOBA_GUIDE;
            }
            if (isForeignVideoPosition(gamePosition)) {
                return VIEW_TYPE_VIDEO_WATCH;
            }
            if (isSinicizationPosition(gamePosition)) {
                return VIEW_TYPE_HANHUA;
            }

            // No feature applies, so this is a plain game row; onCreateViewHolder picks its holder
            // class from the resource-download switch.
            return VIEW_TYPE_GAME;
        }
    }
}

/*
 * Shows a game-reservation page with two parts: a banner carousel built from the tool entrance's
 * secondary-page banners, and a list of games, each with a reserve or reserved button. When the
 * host is valid and online, each resume and each accel-state change asks GameDataLoader for the
 * game list behind a loading dialog. The list is re-read on the main thread. For logged-in users
 * it is shown only after their reserved game UIDs arrive, so the buttons match. reservedGameUids
 * is shared by the view holders, which style buttons from it, and by the click listener, which
 * picks between reserving and the cancel dialog. Every successful reserve or cancel reloads it.
 */
package cn.valnetia.gamemaster.gametools.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.valnetia.gamemaster.AppMain;
import cn.valnetia.gamemaster.MainThreadHandler;
import cn.valnetia.gamemaster.R;
import cn.valnetia.gamemaster.ad.AdJumper;
import cn.valnetia.gamemaster.data.AccountManager;
import cn.valnetia.gamemaster.dialog.LoadingDialog;
import cn.valnetia.gamemaster.dialog.ReserveCancelDialog;
import cn.valnetia.gamemaster.gametools.AccelStateManager;
import cn.valnetia.gamemaster.gametools.GameReserveHelper;
import cn.valnetia.gamemaster.gametools.TagGroup;
import cn.valnetia.gamemaster.gametools.data.GameDataLoader;
import cn.valnetia.gamemaster.gametools.data.GameToolsDataSource;
import cn.valnetia.gamemaster.gametools.data.SubscribeGame;
import cn.valnetia.gamemaster.gametools.data.ToolEntrance;
import cn.valnetia.gamemaster.gametools.data.ToolEntranceRepository;
import cn.valnetia.gamemaster.statistic.SensorsStatistic;
import cn.valnetia.gamemaster.statistic.UmengStatistic;
import cn.valnetia.gamemaster.tools.LoginNavigator;
import cn.valnetia.gamemaster.ui.gamedetails.ActivityGameDetails;
import cn.valnetia.gamemaster.ui.uiutils.UiUtils;
import cn.valnetia.gamemaster.ui.view.EventDispatcher;
import cn.valnetia.gamemaster.ui.view.RoundImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.brisario.viewcommon.banner.BannerInfo;
import com.brisario.viewcommon.banner.XBanner;
import com.brisario.viewcommon.utils.ToastUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FragmentGameReserve extends FragmentToolBase {
    /**
     * Candidate values for sourcePage; OTHERS_TAB is its default.
     */
    public static final String GAMES_TAB = "games";
    public static final String OTHERS_TAB = "others";

    /**
     * Static, so every instance shares one value, and it persists until setSourcePage is called
     * again. reportPageIn sends it as the from property.
     */
    private static String sourcePage = OTHERS_TAB;

    public static final int REQUEST_CODE_LOGIN = 10000;
    public static final int REQUEST_CODE_RESERVE = 10001;

    private XBanner bannerView;
    private RecyclerView recyclerView;
    private GameListAdapter adapter;

    /**
     * Latest list kept for the logged-in path, where loadReservedUids hands it to the adapter once
     * the reserved UIDs arrive.
     */
    @NonNull
    private List<SubscribeGame> games = new ArrayList<>();
    /**
     * Game UIDs the user has reserved; bind and ReserveClickListener test membership with
     * contains. It starts empty and is replaced as a whole by each successful loadReservedUids.
     */
    @NonNull
    private List<String> reservedGameUids = new ArrayList<>();
    /**
     * A single instance, so the register and unregister calls in onRefresh, onDestroy and the
     * observer itself all act on the same listener.
     */
    @NonNull
    private final ReserveStateObserver observer = new ReserveStateObserver();

    public static void setSourcePage(String source) {
        FragmentGameReserve.sourcePage = source;
    }

    @Override
    protected void initDataAfterViews() {
        applyToolName();
        reportNextLevelPageIn();
        reportPageIn();
    }

    @Override
    protected void onPreInit() {
        resolveToolEntrance();
    }

    @Override
    protected int getEmptyViewId() {
        return R.id.empty_view;
    }

    @Override
    protected int getTitleBarId() {
        return R.id.title_bar;
    }

    @Override
    protected String getToolKey() {
        return "subscribe_game";
    }

    @Override
    protected View createView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container) {
        return inflater.inflate(R.layout.fragment_game_reserve, container, false);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        return view;
    }

    @Override
    protected void initViews() {
        bindTitleBar();
        initBanner();
        initRecyclerView();
        bindEmptyView();

        SensorsStatistic.trackEventWithProperty("app_page_show", "page_name", "game_reservation_page");
    }

    @Override
    public void onResume() {
        super.onResume();
        // 重新回到界面时刷新
        refreshReserveState();
    }

    @Override
    public void onDestroy() {
        // Unregisters here too, so an observer registered by onRefresh that never fired cannot
        // call refreshReserveState on a destroyed fragment.
        AccelStateManager.getInstance().unregisterObserver(observer);
        super.onDestroy();
    }

    @Override
    protected void onRefresh() {
        // The empty view is hidden before the checks, so an early return also leaves it hidden.
        setEmptyVisible(false);
        if (isActivityInvalid() || isNetworkUnavailable()) {
            return;
        }
        // Registered on each refresh. ReserveStateObserver removes itself on its first callback,
        // so it reacts to one state change per registration.
        AccelStateManager.getInstance().registerObserver(observer);
        //刷新tool配置
        ToolEntranceRepository.start(getContext());
    }

    private void initBanner() {
        bannerView = rootView.findViewById(R.id.banner_game_reserve);
        // XBanner hands image loading and clicks to these method references; both receive as model
        // the BannerItem objects set by updateBanner.
        bannerView.loadImage(this::loadBannerImage);
        bannerView.setOnItemClickListener(this::onBannerClick);
    }

    private void initRecyclerView() {
        recyclerView = rootView.findViewById(R.id.recycler_view);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new GameListAdapter();
        recyclerView.setAdapter(adapter);
    }

    private void loadBannerImage(XBanner banner, Object model, View view, int position) {
        // Models that are not BannerItem are ignored, and the view stays as it was.
        if (!(model instanceof BannerItem)) {
            return;
        }
        ImageView imageView = (ImageView) view;
        imageView.setTag(null);
        String url = ((BannerItem) model).getBannerUrl();
        // Glide.with rejects a destroyed activity, so a gone or destroyed host falls back to the
        // static placeholder, just as a missing URL does.
        if (TextUtils.isEmpty(url) || UiUtils.isActivityGone(hostActivity) || hostActivity.isDestroyed()) {
            imageView.setImageResource(R.drawable.tool_banner_placeholder);
            return;
        }

        // Loaded as a bitmap to match BannerImageListener, which is typed on Bitmap and swaps in
        // the placeholder on failure.
        Glide.with(hostActivity)
                .asBitmap()
                .load(url)
                .listener(new BannerImageListener(this, imageView))
                .into(imageView);
    }

    private void onBannerClick(XBanner banner, Object model, View view, int position) {
        if (UiUtils.isActivityGone(hostActivity) || !(model instanceof BannerItem)) {
            return;
        }
        BannerItem bannerInfo = (BannerItem) model;

        // parseJumpTarget maps a missing or non-numeric target to -1; the full-screen flag is
        // passed as 1 or 0.
        AdJumper.jump(hostActivity, parseJumpTarget(bannerInfo.getBannerJumpTarget()), bannerInfo.getBannerJumpUrl(),
                "", false, bannerInfo.getOpenH5FullScreen() ? 1 : 0);
    }

    /**
     * Shows whatever GameDataLoader.getGameList returns when this runs, not a list passed in by a
     * callback.
     */
    private void refreshGameList() {
        List<SubscribeGame> games = GameDataLoader.getGameList();
        showGames(games);
    }

    private void onGamesLoaded(List<SubscribeGame> games, boolean cached) {
        // Posts onto the main thread handler because refreshGameList updates views.
        MainThreadHandler.getInstance().post(this::refreshGameList);
    }

    @NonNull
    private List<BannerItem> toBannerItems(@Nullable List<ToolEntrance.SecondaryPageBanner> secondaryPageBannerList) {
        List<BannerItem> bannerItems = new ArrayList<>();
        if (secondaryPageBannerList == null) {
            return bannerItems;
        }
        for (int i = 0; i < secondaryPageBannerList.size(); i++) {
            ToolEntrance.SecondaryPageBanner secondaryPageBanner = secondaryPageBannerList.get(i);
            if (secondaryPageBanner == null || TextUtils.isEmpty(secondaryPageBanner.getBannerUrl())) {
                continue;
            }
            bannerItems.add(new BannerItem(
                    secondaryPageBanner.getBannerName(),
                    secondaryPageBanner.getBannerUrl(),
                    secondaryPageBanner.getBannerJumpUrl(),
                    secondaryPageBanner.getBannerJumpTarget(),
                    secondaryPageBanner.getClientParams()
            ));
        }
        return bannerItems;
    }

    private void updateBanner() {
        if (bannerView == null) {
            return;
        }
        // toolEntrance is inherited from FragmentToolBase. Without it there are no banners, so the
        // carousel is hidden.
        ToolEntrance entrance = this.toolEntrance;
        if (entrance == null) {
            bannerView.setVisibility(View.GONE);
            return;
        }
        List<BannerItem> bannerItems = toBannerItems(entrance.getSecondaryPageBanners());
        if (bannerItems.isEmpty()) {
            bannerView.setVisibility(View.GONE);
        } else {
            bannerView.setVisibility(View.VISIBLE);
            bannerView.setBannerData(bannerItems);
        }
    }

    private void showGames(@Nullable List<SubscribeGame> games) {
        // Empty here means a null list, zero games or an adapter not yet created. In that case the
        // empty view replaces the list and the banner is left untouched.
        if (games == null || games.size() == 0 || adapter == null) {
            setEmptyVisible(true);
            recyclerView.setVisibility(View.GONE);
        } else {
            // Logged-in users see the list only after loadReservedUids succeeds, so every button
            // shows its reserved state. The list waits in this.games until then.
            if (AccountManager.isLoggedIn()) {
                this.games = games;
                loadReservedUids();
            } else {
                // Logged-out users get the list at once, and buttons use whatever reservedGameUids
                // already holds, which starts empty.
                adapter.setData(games);
                setEmptyVisible(false);
                recyclerView.setVisibility(View.VISIBLE);
            }
            // The banner refreshes on every non-empty result, whether or not the reserved UIDs
            // load.
            updateBanner();
        }
    }

    /**
     * Examples: "3" gives 3, "abc" gives -1, null or "" gives -1.
     */
    public int parseJumpTarget(String bannerJumpTarget) {
        if (TextUtils.isEmpty(bannerJumpTarget)) {
            return -1;
        }
        try {
            return Integer.parseInt(bannerJumpTarget);
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    private void reportNextLevelPageIn() {
        Map<String, String> map = new HashMap<>();
        map.put("next_level_page_type", "game_reservation");
        ToolEntrance entrance = this.toolEntrance;
        // Sends an empty enter_name when no tool entrance is set.
        String key = entrance == null ? "" : entrance.getName();
        map.put("enter_name", key);
        UmengStatistic.sendEventWithMap(AppMain.getContext(), "tool_center_next_level_page_page_in", map);
    }

    private static void reportPageIn() {
        Map<String, String> map = new HashMap<>();
        // Reads the static sourcePage, so the value set last by any caller is reported.
        map.put("from", sourcePage);
        UmengStatistic.sendEventWithMap(AppMain.getContext(), "game_reservation_page_in", map);
    }

    private void refreshReserveState() {
        // Skips both the request and the loading dialog when the host is invalid or offline.
        if (isActivityInvalid() || isNetworkUnavailable()) {
            return;
        }
        // 加载游戏列表时显示加载框
        GameDataLoader.requestGameList(hostActivity, this::onGamesLoaded, LoadingDialog::release);
        // The dialog opens after the request is issued. LoadingDialog::release goes to the loader
        // as its second callback, while onGamesLoaded receives the result.
        LoadingDialog.showLoading(hostActivity);
    }

    private void loadReservedUids() {
        // Asynchronous fetch whose two outcomes decide between list and empty view, so on the
        // logged-in path the list appears only through here.
        GameToolsDataSource.loadReservedGameUids(new GameToolsDataSource.GameListListener() {
            @Override
            public void onReservedUidsLoaded(@NonNull List<String> gameUids) {
                FragmentGameReserve.this.reservedGameUids = gameUids;
                // Uses the fragment's games field: the list stored by showGames or by an earlier
                // load.
                adapter.setData(games);
                setEmptyVisible(false);
                recyclerView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onReservedUidsFailed(int code) {
                // A failed UID load hides the whole list instead of showing buttons in an unknown
                // state, and shows a server error toast.
                setEmptyVisible(true);
                recyclerView.setVisibility(View.GONE);
                ToastUtil.showStringResToast(R.string.server_response_error_message);
            }
        });
    }

    /**
     * One-shot listener: it removes itself first, then reloads the game list and reapplies the
     * tool name. onRefresh registers it again.
     */
    private class ReserveStateObserver implements AccelStateManager.AccelStateListener {
        @Override
        public void onStateChanged() {
            AccelStateManager.getInstance().unregisterObserver(observer);

            refreshReserveState();

            applyToolName();
        }
    }

    private class GameViewHolder extends RecyclerView.ViewHolder {
        private final RoundImageView gameIcon;
        private final View itemLayout;
        private final ImageView orderImage;
        private final TextView nameText;
        private final TextView descriptionText;
        private final TagGroup tagGroup;
        private final TextView reserveButton;
        private final View divider;

        GameViewHolder(View itemView) {
            super(itemView);
            gameIcon = itemView.findViewById(R.id.game_icon);
            itemLayout = itemView.findViewById(R.id.reserve_game_item);
            orderImage = itemView.findViewById(R.id.game_order);
            nameText = itemView.findViewById(R.id.new_game_name);
            nameText.setSelected(true);
            descriptionText = itemView.findViewById(R.id.new_game_description);
            tagGroup = itemView.findViewById(R.id.new_game_tag);
            reserveButton = itemView.findViewById(R.id.button_reserve);
            divider = itemView.findViewById(R.id.line);
        }

        /**
         * Callers pass only 0, 1 or 2; position 2 and anything higher get the third badge.
         */
        private void showOrderBadge(int position) {
            orderImage.setVisibility(View.VISIBLE);
            if (position == 0) {
                orderImage.setImageResource(R.drawable.game_order_one);
            } else if (position == 1) {
                orderImage.setImageResource(R.drawable.game_order_two);
            } else {
                orderImage.setImageResource(R.drawable.game_order_three);
            }
        }

        @SuppressLint("UseCompatLoadingForDrawables")
        public void bind(SubscribeGame model, boolean isLastItem, int position) {
            if (model == null) return;
            //游戏图标
            RequestOptions options = new RequestOptions()
                    .placeholder(R.drawable.game_list_loading_icon) // 占位符图片
                    .error(R.drawable.game_list_loading_icon); // 错误图片
            try {
                // The placeholder and the error drawable are the same loading icon. The listener
                // returns false in both callbacks, so Glide applies them as usual.
                Glide.with(itemView).load(model.appIconUrl)
                        .apply(options) // 应用 RequestOptions
                        .addListener(new RequestListener<Drawable>() {
                            @Override
                            public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                                return false;
                            }

                            @Override
                            public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                                return false;
                            }
                        }).into(gameIcon);
            } catch (RuntimeException e) {
                // 忽略图标加载异常
            }

            // Rank badges only for the first three rows: positions 0, 1 and 2.
            if (position <= 2) {
                showOrderBadge(position);
            } else {
                orderImage.setVisibility(View.GONE);
            }

            nameText.setText(model.appLabel);
            descriptionText.setText(model.description);

            tagGroup.setTags(model.tags);
            // Button style comes from reservedGameUids at bind time. adapter.setData after a UID
            // load rebinds every row, which is how the style catches up.
            if (reservedGameUids.contains(model.gameUid)) {
                reserveButton.setText(R.string.new_game_reserved);
                reserveButton.setTextColor(itemView.getContext().getResources().getColor(R.color.color_53917F));
                reserveButton.setBackground(itemView.getContext().getResources().getDrawable(R.drawable.shape_0a6249_void_25));
            } else {
                reserveButton.setText(R.string.new_game_reserve);
                reserveButton.setTextColor(itemView.getContext().getResources().getColor(R.color.color_FFFFFF));
                reserveButton.setBackground(itemView.getContext().getResources().getDrawable(R.drawable.shape_00d176_void_25));
            }

            if (!UiUtils.isActivityGone(hostActivity)) {
                // A new listener on each bind captures this row's model and button, so clicks act
                // on the game shown right now.
                ReserveClickListener listener = new ReserveClickListener(hostActivity, model, reserveButton, itemView);
                reserveButton.setOnClickListener(listener);
                itemLayout.setOnClickListener(listener);
            }

            // Example: with five games, only position 4 hides its divider.
            divider.setVisibility(isLastItem ? View.GONE : View.VISIBLE);
        }
    }

    private class GameListAdapter extends RecyclerView.Adapter<GameViewHolder> {
        @Nullable
        private List<SubscribeGame> games;

        @Override
        public void onBindViewHolder(@NonNull GameViewHolder holder, int position) {
            // A null games list passes a null model, which bind ignores. isLastItem is true only
            // at the final index.
            holder.bind(games == null ? null : games.get(position), position == getItemCount() - 1, position);
        }

        @Override
        @NonNull
        public GameViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.reserve_game_item_view, parent, false);
            return new GameViewHolder(view);
        }

        @Override
        public int getItemCount() {
            return games == null ? 0 : games.size();
        }

        public void setData(@Nullable List<SubscribeGame> games) {
            this.games = games;
            // notifyDataSetChanged rebinds all rows, so reserved-state changes reach buttons that
            // are already on screen.
            notifyDataSetChanged();
        }
    }

    // Banner数据类
    public static class BannerItem extends ToolEntrance.SecondaryPageBanner implements BannerInfo {

        public BannerItem(String bannerName, String bannerUrl, String bannerJumpUrl, String bannerJumpTarget, String clientParams) {
            super(bannerName, bannerUrl, bannerJumpUrl, bannerJumpTarget, clientParams);
            // decodeClientParams is inherited from SecondaryPageBanner and runs once for each item
            // as it is built.
            decodeClientParams();
        }

        @Override
        public @Nullable String getXBannerTitle() {
            return null;
        }

        @Override
        public @Nullable Object getXBannerUrl() {
            return null;
        }
    }

    /**
     * Result hook for GameReserveHelper.reserveGame; only onReserved changes the UI in this class.
     */
    public interface ReserveCallback {
        void onReserved();
        void onReserveFailed();
    }

    @SuppressLint("NonConstantResourceId")
    private class ReserveClickListener implements View.OnClickListener {
        Activity activity;
        SubscribeGame game;
        TextView reserveButton;
        View itemView;

        public ReserveClickListener(@NonNull Activity activity, SubscribeGame game, TextView reserveButton, View itemView) {
            this.activity = activity;
            this.game = game;
            this.reserveButton = reserveButton;
            this.itemView = itemView;
        }

        /**
         * An already-reserved game starts the cancel flow, and any other game starts the reserve
         * flow. Cancelling needs a logged-in account: a logged-out user is sent to login and
         * nothing else happens.
         */
        private void reserveGame(@NonNull Activity activity, @NonNull SubscribeGame game) {
            if (reservedGameUids.contains(game.gameUid)) {
                if (!AccountManager.isLoggedIn()) {
                    LoginNavigator.loginWithAccount(activity, "reservepage");
                    return;
                }

                // Reports the click with false before the cancel dialog opens.
                GameReserveHelper.reportNextLevelClick(FragmentGameReserve.this.toolEntrance, false, game.appLabelCn);

                // The lambda runs only when the dialog confirms, and it resets this row's button
                // to the unreserved style.
                ReserveCancelDialog.show(activity, game.gameUid, game.appLabel, () -> onReserveConfirmed(activity, game));

                return;
            }

            GameReserveHelper.reserveGame(activity, FragmentGameReserve.this.toolEntrance, game.gameUid, game.appLabelCn, "reservepage", new ReserveCallback() {
                @Override
                public void onReserved() {
                    // Updates this row's button at once, then reloads the UIDs so later rebinds
                    // agree with it.
                    reserveButton.setText(R.string.new_game_reserved);
                    reserveButton.setTextColor(itemView.getContext().getResources().getColor(R.color.color_53917F));
                    reserveButton.setBackground(itemView.getContext().getResources().getDrawable(R.drawable.shape_0a6249_void_25));
                    loadReservedUids();
                    // Posts the game UID with code 16; the cancel path posts 17 for the same UID.
                    EventDispatcher.postMessage(game.gameUid, 16);
                }

                @Override
                public void onReserveFailed() {
                }
            });
        }

        private void onReserveConfirmed(Activity activity, @NonNull SubscribeGame game) {
            // Passes the application context, which outlives the activity held by this listener.
            showReserveButton(activity.getApplicationContext(), game.gameUid);
        }

        private void showReserveButton(Context context, String gameUid) {
            reserveButton.setText(R.string.new_game_reserve);
            // The text is always reset; the color and background change only when a context is
            // available.
            if (context != null) {
                reserveButton.setTextColor(ContextCompat.getColor(context, R.color.color_FFFFFF));
                reserveButton.setBackground(UiUtils.getDrawableById(context, R.drawable.shape_00d176_void_25));
            }
            loadReservedUids();
            EventDispatcher.postMessage(gameUid, 17);
        }

        @Override
        public void onClick(View v) {
            // Switching on R.id values is the pattern the NonConstantResourceId suppression on the
            // class covers.
            switch (v.getId()) {
                case R.id.button_reserve:
                    reserveGame(activity, game);
                    break;
                case R.id.reserve_game_item:
                    // Called with this page's name before the details activity starts for the
                    // game's UID.
                    ActivityGameDetails.openGameDetailsPage("game_reservation_page");
                    ActivityGameDetails.startGameDetails(activity, game.gameUid, "");
                    break;
                default:
                    break;
            }
        }
    }
}

/*
 * Searches the game list as the user types, and shows the saved keyword history, an empty-state
 * view and a feedback button. Typing restarts a 500 ms debounce in SearchDebounceHandler, whose
 * message calls performSearch(false). The keyboard search action calls performSearch(true), and
 * only that call saves the keyword to history and reports it. performSearch reloads the history
 * through loadSearchHistory's cache, pushes the results to the fragment, updates the static
 * stateFlags bits, and chooses between the empty view and the history list. The flags decide which
 * statistics are sent on back and on the tell-us click, and they are cleared in onDestroy.
 */
package cn.valnetia.gamemaster.ui;

import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import cn.valnetia.gamemaster.AppMain;
import cn.valnetia.gamemaster.MainThreadHandler;
import cn.valnetia.gamemaster.R;
import cn.valnetia.gamemaster.bean.DisplayGame;
import cn.valnetia.gamemaster.data.AppSettings;
import cn.valnetia.gamemaster.data.DisplayGameListManager;
import cn.valnetia.gamemaster.dialog.GameSearchFeedbackDialog;
import cn.valnetia.gamemaster.statistic.UmengStatistic;
import cn.valnetia.gamemaster.ui.tabgame.FragmentSearchGameList;
import cn.valnetia.gamemaster.ui.uiutils.UiUtils;

import com.bumptech.glide.Glide;
import com.brisario.viewcommon.textview.UnderlineTextView;
import com.google.android.flexbox.FlexDirection;
import com.google.android.flexbox.FlexWrap;
import com.google.android.flexbox.FlexboxLayoutManager;
import com.google.android.flexbox.JustifyContent;
import com.dalvolin.common.WeakHandler;
import com.dalvolin.common.net.NetworkMonitor;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ActivitySearchGame extends ActivityBase {

    private View noGameLayout;//没有游戏
    private UnderlineTextView netRefreshText;
    private TextView noGameWarningText;
    private ImageView errorImage;
    private Button tellUsButton;
    private FragmentSearchGameList searchFragment;
    private View historyView;
    /**
     * The last keyword submitted through the search action; it is sent with the back and tell-us
     * events.
     */
    private String lastKeyword;

    @NonNull
    private final DisplayGameListManager gameRepository = DisplayGameListManager.getInstance();
    @NonNull
    private final AppSettings searchHistoryStore = AppSettings.getInstance();
    /**
     * Keywords with the newest first, or null when none are stored. They are reloaded at the start
     * of each performSearch.
     */
    @Nullable
    private List<String> historyList = loadSearchHistory();
    /**
     * The raw stored text that historyCache was built from. When the stored text still matches it,
     * loadSearchHistory returns the cache without splitting again.
     */
    private String lastHistoryRaw = "";
    private List<String> historyCache = new ArrayList<>(5);

    private SearchHistoryAdapter historyAdapter;
    private EditText searchEdit;

    private static final int FLAG_SEARCHED = 1; // 执行过搜索
    private static final int FLAG_HAS_RESULT = 2;
    private static final int FLAG_NO_RESULT_SHOWN = 4;

    /**
     * Static, so it is shared by all instances and readable from the static hasResults. Any search
     * with non-empty text sets SEARCHED, and a search with hits sets HAS_RESULT. A submitted
     * search with no hits clears HAS_RESULT and sets NO_RESULT_SHOWN. A debounced search with no
     * hits changes neither of those two bits. Empty text and onDestroy both clear every bit.
     */
    private static int stateFlags = 0;

    private void initNoGameViews() {
        noGameLayout = findViewById(R.id.layout_no_game);
        netRefreshText = findViewById(R.id.text_game_net_refresh);
        noGameWarningText = findViewById(R.id.text_no_game_waring);
        errorImage = findViewById(R.id.erro_pic);
        tellUsButton = findViewById(R.id.tell_us);
        tellUsButton.setOnClickListener(this::onTellUsClick);
    }

    private void initFragment() {
        searchFragment = (FragmentSearchGameList) getSupportFragmentManager().findFragmentById(R.id.fragment_recycler_list_games);
    }

    /**
     * The history block is visible only when at least one keyword is stored. The flexbox manager
     * wraps the keywords into rows, aligned to the start.
     */
    private void initHistory() {

        historyView = findViewById(R.id.view_search_history);
        if (historyList != null && historyList.size() > 0) {
            historyView.setVisibility(View.VISIBLE);
        } else {
            historyView.setVisibility(View.GONE);
        }

        findViewById(R.id.view_clean_search_history).setOnClickListener(this::onClearHistoryClick);

        FlexboxLayoutManager layoutManager = new FlexboxLayoutManager(this);
        layoutManager.setFlexDirection(FlexDirection.ROW);
        layoutManager.setFlexWrap(FlexWrap.WRAP);
        layoutManager.setJustifyContent(JustifyContent.FLEX_START);
        RecyclerView recyclerView = findViewById(R.id.recycler_history_search);
        recyclerView.setLayoutManager(layoutManager);

        // The adapter copies the list into its own store, so later changes to historyList reach it
        // only through replaceItems.
        historyAdapter = new SearchHistoryAdapter(historyList);
        recyclerView.setAdapter(historyAdapter);
    }

    private boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
        // The search action submits the search, hides the keyboard and consumes the event. Any
        // other action returns false, so the default handling still runs.
        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
            performSearch(true);
            InputMethodManager inputMethodManager = (InputMethodManager) this.getSystemService(INPUT_METHOD_SERVICE);
            inputMethodManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
            return true;
        }
        return false;
    }

    private void onTellUsClick(View view) {
        // The two extra events are sent only in the no-result state. The dialog always opens with
        // the raw, untrimmed input.
        if (isNoResultState()) {
            UmengStatistic.sendEvent(this, UmengStatistic.StatisticEvent.GAME_LIST_ACCELERATE_APPLY_CLICK, lastKeyword);
            UmengStatistic.sendEvent(this, UmengStatistic.StatisticEvent.GAME_LIST_SEARCH_NO_GAME);
        }
        GameSearchFeedbackDialog.showDialog(this, getInputText());
        reportTellUs();
    }


    private void onClearHistoryClick(View view) {
        // Clears the view, the in-memory list and the stored history. The adapter keeps its own
        // copy until its next replaceItems call.
        historyView.setVisibility(View.GONE);
        historyList.clear();
        searchHistoryStore.clearSearchHistory();
    }

    private void onBackClick(View view) {
        onBackPressed();
    }

    private void onClearInputClick(View view) {
        // Acts only when there is text. Clearing the text fires the watcher, so a debounced search
        // with empty input follows and brings the history back.
        if (!TextUtils.isEmpty(searchEdit.getText().toString())) {
            updateEmptyView(false, SearchEmptyReason.NO_GAME);
            searchEdit.setText("");
        }
    }

    /**
     * Selects which empty-state content is shown: the refresh text for a network error, or the
     * tell-us button for no match.
     */
    private enum SearchEmptyReason {
        NET_EXCEPTION,
        NO_GAME,
    }

    private boolean isNoResultState() {
        // True only when SEARCHED and NO_RESULT_SHOWN are set and HAS_RESULT is clear. For
        // example, flags 5 give true and flags 7 give false.
        return (stateFlags & (FLAG_SEARCHED | FLAG_HAS_RESULT | FLAG_NO_RESULT_SHOWN))
                == (FLAG_SEARCHED | FLAG_NO_RESULT_SHOWN);
    }

    public static boolean hasResults() {
        // Ignores NO_RESULT_SHOWN, so both 3 and 7 give true.
        return (stateFlags & (FLAG_SEARCHED | FLAG_HAS_RESULT))
                == (FLAG_SEARCHED | FLAG_HAS_RESULT);
    }

    private void reportSearchInput(@NonNull String keyword) {
        Map<String, String> data = new HashMap<>();
        data.put("name", keyword);
        // historyList is loaded before the new keyword is saved, so the count leaves that keyword
        // out. For example, three stored keywords give "3" even though a fourth was just added.
        if (historyList != null && !historyList.isEmpty()) {
            data.put("count", historyList.size() + "");
        } else {
            data.put("count", "0");
        }
        UmengStatistic.sendEvent(this, UmengStatistic.StatisticEvent.GAME_LIST_SEARCH_INPUT_ALL, data);
    }

    private static class SearchDebounceHandler extends WeakHandler<ActivitySearchGame> {

        private SearchDebounceHandler(ActivitySearchGame searchGame) {
            super(searchGame);
        }

        @Override
        protected void handleMessage(@NonNull ActivitySearchGame searchGame, Message msg) {
            // The handler holds the page weakly. A message that arrives for an invalid page is
            // dropped without searching.
            if (!UiUtils.isActivityInvalid(searchGame)) {
                searchGame.performSearch(false);
            }
        }

        void resetSearchTimer() {
            // Removing the pending message first restarts the wait. Typing "abc" with less than
            // 500 ms between keys gives a single search, 500 ms after the last key.
            removeMessages(1);
            sendEmptyMessageDelayed(1, 500L);
        }
    }

    /**
     * An inner class so that tapping a keyword can write into searchEdit and call performSearch.
     */
    private class SearchHistoryAdapter extends RecyclerView.Adapter<SearchHistoryAdapter.HistoryViewHolder> {

        @NonNull
        private final List<String> historyItems = new ArrayList<>(5);

        private SearchHistoryAdapter(List<String> items) {
            if (items != null) {
                historyItems.addAll(items);
            }
        }

        private void fillSearchBox(String keyword, View view) {
            // setText also fires the watcher, so a debounced search follows. The direct call shows
            // results at once, and it neither saves nor reports the keyword. The cursor is placed
            // after the last character.
            searchEdit.setText(keyword);
            searchEdit.setSelection(keyword.length());
            performSearch(false);
        }

        /**
         * Replaces the whole copy and redraws every row.
         */
        private void replaceItems(List<String> items) {
            historyItems.clear();
            historyItems.addAll(items);
            notifyDataSetChanged();
        }

        class HistoryViewHolder extends RecyclerView.ViewHolder {
            TextView keywordText;

            private HistoryViewHolder(View view) {
                super(view);
                keywordText = view.findViewById(R.id.text_search_history);
            }
        }

        @Override
        public void onBindViewHolder(HistoryViewHolder holder, int pos) {
            String keyword = historyItems.get(pos);
            holder.keywordText.setText(keyword);
            holder.keywordText.setOnClickListener(v -> fillSearchBox(keyword, v));
        }

        @NonNull
        @Override
        public HistoryViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View inflaterView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_search_history, parent, false);
            return new HistoryViewHolder(inflaterView);
        }

        @Override
        public int getItemCount() {
            return historyItems.size();
        }
    }

    /**
     * isRealTime is true only for a submit from the keyboard. Only that case saves and reports the
     * keyword and can set NO_RESULT_SHOWN.
     */
    private void performSearch(boolean isRealTime) {
        String text = searchEdit.getText().toString().trim();
        // Cheap when the stored text is unchanged, because loadSearchHistory then returns its
        // cached list.
        historyList = loadSearchHistory();
        if (!TextUtils.isEmpty(text)) {
            historyView.setVisibility(View.GONE);

            // 保存搜索关键字
            if (isRealTime) {
                lastKeyword = text;
                searchHistoryStore.addSearchHistory(text);
                reportSearchInput(text);
            }

            List<DisplayGame> games = queryGames(text);
            // The fragment receives null when nothing matched.
            searchFragment.update(games);
            boolean hasResult = (games != null) && !games.isEmpty();

            stateFlags |= FLAG_SEARCHED;
            if (hasResult) {
                stateFlags |= FLAG_HAS_RESULT;
            } else if (isRealTime) {
                stateFlags &= ~FLAG_HAS_RESULT;
                stateFlags |= FLAG_NO_RESULT_SHOWN;
            }

            // The empty-state reason follows the network state at search time. Without a
            // connection it shows the refresh text instead of the tell-us button.
            boolean isConnected = NetworkMonitor.getInstance().isConnected();
            updateEmptyView(!hasResult, isConnected ? SearchEmptyReason.NO_GAME : SearchEmptyReason.NET_EXCEPTION);
        } else {
            stateFlags = 0;

            searchFragment.update(null);
            updateEmptyView(false, SearchEmptyReason.NO_GAME);
            // History comes back only when the list is non-empty; otherwise the block keeps its
            // current visibility.
            if (historyList != null && historyList.size() > 0) {
                historyView.setVisibility(View.VISIBLE);
                historyAdapter.replaceItems(historyList);
            }
        }
    }

    private @Nullable
    List<DisplayGame> queryGames(@NonNull String keyword) {
        // Refreshes the repository data on every call before searching. An empty result is turned
        // into null, so callers check a single case.
        gameRepository.refreshAllGameDataAndTabs(this);
        List<DisplayGame> filteredGames = gameRepository.searchGames(keyword);
        return filteredGames.isEmpty() ? null : filteredGames;
    }

    private void updateEmptyView(boolean showEmpty, SearchEmptyReason emptyReason) {
        // The tell-us button appears only for NO_GAME and the refresh text only for NET_EXCEPTION.
        // The image and the text change only while the view is shown.
        noGameLayout.setVisibility(showEmpty ? View.VISIBLE : View.GONE);
        noGameWarningText.setVisibility(showEmpty ? View.VISIBLE : View.GONE);
        tellUsButton.setVisibility(showEmpty && (emptyReason == SearchEmptyReason.NO_GAME) ? View.VISIBLE : View.GONE);
        netRefreshText.setVisibility(showEmpty && (emptyReason == SearchEmptyReason.NET_EXCEPTION) ? View.VISIBLE : View.GONE);
        if (showEmpty) {
            if (emptyReason == SearchEmptyReason.NET_EXCEPTION) {
                errorImage.setImageDrawable(UiUtils.getDrawable(this, R.drawable.home_page_non_pic));
                // Clears the search icon that the NO_GAME branch may have set earlier.
                noGameWarningText.setCompoundDrawables(null, null, null, null);
                noGameWarningText.setText(R.string.toast_message_net_error);
            } else {
                errorImage.setImageDrawable(UiUtils.getDrawable(this, R.drawable.game_list_search_pic));
                noGameWarningText.setCompoundDrawablesWithIntrinsicBounds(
                        UiUtils.getDrawable(this, R.drawable.game_list_search_icon), null, null, null);
                noGameWarningText.setText(R.string.string_no_exist);
            }
        }
    }

    /**
     * Every view field must be bound here, because onResume calls performSearch right after
     * creation.
     */
    private void initView() {
        findViewById(R.id.linear_back).setOnClickListener(this::onBackClick);
        setupSearchInput();
        findViewById(R.id.linear_delete_input).setOnClickListener(this::onClearInputClick);
        initHistory();
        initNoGameViews();
        initFragment();
    }

    @Nullable
    private List<String> loadSearchHistory() {
        // The history is stored as one string joined with ';' and is reversed so the last stored
        // keyword comes first. For example, "a;b;c" gives [c, b, a]. Empty stored text gives null.
        String keywordStr = searchHistoryStore.getSearchHistoryContent();
        if (lastHistoryRaw != null && lastHistoryRaw.equals(keywordStr)) {
            return historyCache;
        }

        this.lastHistoryRaw = keywordStr;
        if (!TextUtils.isEmpty(keywordStr)) {
            List<String> keywords = new ArrayList<>(5);

            String[] dbKeywords = keywordStr.split(";");
            for (int i = 0; i < dbKeywords.length; i++) {
                keywords.add(dbKeywords[dbKeywords.length - i - 1]);
            }
            historyCache = keywords;
            return keywords;
        }
        return null;
    }

    private void setupSearchInput() {
        searchEdit = findViewById(R.id.edit_search_game);
        searchEdit.setOnEditorActionListener(this::onEditorAction);
        searchEdit.addTextChangedListener(textWatcher);
    }

    /**
     * Only afterTextChanged acts; every edit restarts the debounce.
     */
    private final TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            searchHandler.resetSearchTimer();
        }
    };

    public void reportTellUs() {
        Map<String, String> data = new HashMap<>();
        data.put("name", getInputText());
        // "yes" or "no" comes from hasResults at the moment of the click.
        data.put("result", hasResults() ? "yes" : "no");
        UmengStatistic.sendEvent(AppMain.getContext(), UmengStatistic.StatisticEvent.GAME_LIST_SEARCH_TELLUS_CLICK, data);
    }




    @Override
    public void onBackPressed() {
        // The event sent depends on the flags. The page then drops any pending search and finishes
        // after 100 ms instead of calling super.onBackPressed.
        if (hasResults()) {
            UmengStatistic.sendEvent(this, UmengStatistic.StatisticEvent.GAME_LIST_SEARCH_INPUT_RESULTS_BACK_CLICK, lastKeyword);
        } else if (isNoResultState()) {
            UmengStatistic.sendEvent(this, UmengStatistic.StatisticEvent.GAME_LIST_SEARCH_INPUT_NO_RESULT_BACK_CLICK, lastKeyword);
            UmengStatistic.sendEvent(this, UmengStatistic.StatisticEvent.GAME_LIST_SEARCH_NO_GAME);
        }
        processSpecialStatus();
        exitWithDelay(100);
    }

    /**
     * 延时退出Activity
     *
     * @param delayMillis 延时时间
     */
    public void exitWithDelay(long delayMillis) {
        // Hides the keyboard first, then posts finish on the main-thread handler.
        if (searchEdit != null) {
            UiUtils.hideSoftInput(getApplicationContext(), searchEdit);
        }
        MainThreadHandler.getInstance().postDelayed(this::finish, delayMillis);
    }

    /** The page draws its own search row (back, input, clear), so it takes no default bar. */
    @Override
    protected int getActionBarLayoutResId() {
        return 0;
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_search_game);
        initView();
    }

    /**
     * Drops a debounced search still pending, so none runs while the page is closing.
     */
    private void processSpecialStatus() {
        searchHandler.removeCallbacksAndMessages(null);
    }

    @Override
    protected void onDestroy() {
        // Clearing the static flags lets the next page start without stale state. Pending searches
        // are removed, and Glide's memory cache is cleared.
        stateFlags = 0;
        searchHandler.removeCallbacksAndMessages(null);
        Glide.get(this).clearMemory();
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs a non-submitting search, so resuming redraws the results or the history for the
        // current text.
        performSearch(false);
    }

    /**
     * Declared after textWatcher, but the watcher reads this field only when text changes, which
     * happens after construction.
     */
    private final SearchDebounceHandler searchHandler = new SearchDebounceHandler(this);


    public String getInputText() {
        // Returns the raw, untrimmed text, or "" before the view is bound.
        if (searchEdit != null && searchEdit.getText() != null) {
            return searchEdit.getText().toString();
        }
        return "";
    }


}

/*
 * Hosts the mini-game search screen: a hot-word and history list on top, and a paged result list
 * that opens a chosen game through Leto. A search can start from the keyboard's search key or
 * Enter, or from an EventBus SearchEvent. Each search sends pageNum and pageSize to GameDataUtil
 * and collects the pages in resultList. Scrolling to the end asks for the next page while hasMore
 * allows it. Hot words come first from a local cache file read on a background thread, then from
 * the network, and both paths add the history stored in SEARCH_HISTORY. UI changes from network
 * callbacks, background threads and event handlers are posted to the main looper.
 */
package com.vallavan.lib.minigame;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Keep;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.vallavan.lib.leto.Leto;
import com.vallavan.lib.leto.LetoScene;
import com.vallavan.lib.minigame.bean.GameInfo;
import com.vallavan.lib.minigame.bean.GameSectionBean;
import com.vallavan.lib.minigame.bean.SearchKeywordBean;
import com.vallavan.lib.minigame.bean.SearchTipItem;
import com.vallavan.lib.minigame.util.GameDataUtil;
import com.pelnefen.game.base.bean.GameExtendInfo;
import com.pelnefen.game.base.event.DataRefreshEvent;
import com.pelnefen.game.base.event.SearchEvent;
import com.pelnefen.game.base.http.HttpCallbackDecode;
import com.pelnefen.game.base.util.BaseAppUtil;
import com.pelnefen.game.base.util.FileUtil;
import com.pelnefen.game.base.util.GameUtil;
import com.pelnefen.game.base.util.LetoFileUtil;
import com.pelnefen.game.base.util.MResource;
import com.pelnefen.game.base.util.ToastUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Both adapters get this fragment as their IGameSwitchListener, so taps on either list come back
 * through onJump.
 */
public class SearchFragment extends Fragment implements IGameSwitchListener {

    View rootView;
    EditText searchEditText;
    ImageView clearButton;
    RecyclerView hotSearchRecycler;
    RecyclerView searchResultRecycler;
    SearchResultAdapter hotSearchAdapter;
    GameListAdapter resultAdapter;
    LinearLayout resultLayout;
    /**
     * Starts null and is set either by the cache load or by the network fetch; the cache load only
     * fills it while it is still null.
     */
    GameSectionBean searchWords;
    private List<GameInfo> resultList;
    private List<SearchTipItem> tipList;
    /**
     * One-based page index. A new query resets it to 1; a later page increments it, and a failed
     * later page steps it back.
     */
    int pageNum = 1;
    int pageSize = 10;
    /**
     * The last completely visible adapter position plus one, compared with the item count to
     * detect that the list bottom is fully shown.
     */
    long lastVisiblePosition;
    /**
     * True while another page may exist; it is also cleared before a scroll-triggered request so
     * repeated idle events don't queue duplicate loads.
     */
    boolean hasMore = false;
    private List<SearchKeywordBean> recommendList;


    @Keep
    public static Fragment getInstance() {
        return new SearchFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater,  ViewGroup container,  final Bundle savedInstanceState) {
        // Resources are looked up by name through MResource rather than through generated R
        // constants.
        rootView = inflater.inflate(MResource.getIdByName(getActivity(),"R.layout.leto_mgc_search_fragment"), container,false);
        initViews();
        // The guard matters because onCreateView can run again for the same fragment while the
        // registration lasts until onDestroy.
        if(!EventBus.getDefault().isRegistered(this)){
            EventBus.getDefault().register(this);
        }
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if(EventBus.getDefault().isRegistered(this)){
            EventBus.getDefault().unregister(this);
        }
    }

    private void initViews() {
        resultList = new ArrayList<>();
        tipList = new ArrayList<>();
        recommendList = new ArrayList<>();
        searchEditText = (EditText) rootView.findViewById(MResource.getIdByName(getActivity(),"R.id.et_search_content"));
        // Focusing the box and toggling the soft keyboard lets the user type at once; a successful
        // search later hides it.
        searchEditText.requestFocus();
        InputMethodManager m = (InputMethodManager)searchEditText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        m.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
        clearButton = (ImageView) rootView.findViewById(MResource.getIdByName(getActivity(),"R.id.iv_clean"));
        hotSearchRecycler = (RecyclerView) rootView.findViewById(MResource.getIdByName(getActivity(),"R.id.hotsearch"));
        searchResultRecycler =  (RecyclerView) rootView.findViewById(MResource.getIdByName(getActivity(),"R.id.searchresult"));
        resultLayout = (LinearLayout) rootView.findViewById(MResource.getIdByName(getActivity(),"R.id.ll_result"));
        // The result panel stays hidden until a search starts.
        resultLayout.setVisibility(View.GONE);
        searchEditText.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        searchEditText.setOnEditorActionListener(new TextView.OnEditorActionListener(){
            public boolean onEditorAction( TextView view,  int actionId,  KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH  ||
                        (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                    // the IME search action may come without a key event
                    if (event != null && event.getAction() != KeyEvent.ACTION_UP) {
                        // Consuming key-down without searching makes a physical Enter press, which
                        // sends both down and up, start only one search.
                        return true;
                    }
                    String words = searchEditText.getText().toString();
                    if (!TextUtils.isEmpty(words)) {
                        // Resetting to page 1 makes handleSearchResult replace the old results
                        // instead of appending to them.
                        pageNum = 1;
                        hasMore = true;
                        search(words);
                    }
                    return true;
                }
                return false;
            }
        });

        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick( View v) {
                // Clearing only resets the query and results; the hot-word and history list stays
                // as it is.
                searchEditText.setText("");
                resultLayout.setVisibility(View.GONE);
                resultList.clear();
                if(resultAdapter!=null){
                    resultAdapter.clearData();
                    resultAdapter.notifyDataSetChanged();
                }
            }
        });

        // searchWords is normally still null here; the adapter gets the real data later through
        // setSectionBean in refreshHotSearch.
        hotSearchAdapter = new SearchResultAdapter(getActivity(), searchWords,this);
        hotSearchRecycler.setLayoutManager(new LinearLayoutManager(getActivity()));
        hotSearchRecycler.setAdapter(hotSearchAdapter);
        hotSearchRecycler.setOverScrollMode(RecyclerView.OVER_SCROLL_NEVER);
        resultAdapter = new GameListAdapter(getActivity(),resultList, -7, this);
        searchResultRecycler.setAdapter(resultAdapter);
        searchResultRecycler.setLayoutManager(new LinearLayoutManager(getActivity()));
        searchResultRecycler.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged( RecyclerView recyclerView, int newState) {
                // Loads the next page when scrolling stops with the bottom row fully visible. With
                // 10 rows and the last completely visible index 9, lastVisiblePosition is 10,
                // which equals getItemCount().
                if(newState == RecyclerView.SCROLL_STATE_IDLE && lastVisiblePosition == resultAdapter.getItemCount() && hasMore){
                    //数据加载
                    pageNum++;
                    String words = searchEditText.getText().toString();
                    if (!TextUtils.isEmpty(words)) {
                        // hasMore is cleared before the request and set again from the page size
                        // or restored on failure.
                        hasMore = false;
                        search(words);
                    }

                }
            }

            @Override
            public void onScrolled( RecyclerView recyclerView, int dx, int dy) {
                RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
                if(layoutManager instanceof LinearLayoutManager){
                    LinearLayoutManager linearLayoutManager = (LinearLayoutManager) layoutManager;
                    int first = linearLayoutManager.findFirstVisibleItemPosition();
                    int last = linearLayoutManager.findLastCompletelyVisibleItemPosition();
                    // This reduces to last + 1; the first index cancels out.
                    lastVisiblePosition = first + (last - first) + 1;
                }
            }
        });

        // Cached words are read in the background so the list can fill before the network reply;
        // the network result then replaces them.
        loadLocalCache();
        loadSearchWords();
    }


    /**
     * The page requested is whatever pageNum holds now, so callers set pageNum and hasMore before
     * calling.
     */
    public void search(final String keyword) {
        resultLayout.setVisibility(View.VISIBLE);
        GameDataUtil.searchGame(getActivity(), keyword, pageNum,
                pageSize, new HttpCallbackDecode<List<GameInfo>>(getContext(), null, new TypeToken<List<GameInfo>>() {}.getType()) {

                    @Override
                    public void onDataSuccess( List<GameInfo> data) {
                        handleSearchResult(data);
                    }

                    @Override
                    public void onFailure( String code,  String msg) {
                        ToastUtil.show(getContext(), msg);
                        // If the first page fails, the result panel is hidden and emptied. If a
                        // later page fails, pageNum steps back and hasMore is restored, so the
                        // next scroll asks for the same page again. For example, a failed page 3
                        // returns to 2, and the next idle scroll increments to 3 again.
                        if (pageNum == 1) {
                            new Handler(Looper.getMainLooper()).post(new Runnable() {
                                @Override
                                public void run() {
                                    resultLayout.setVisibility(View.GONE);
                                    resultList.clear();
                                    if(resultAdapter!=null){
                                        resultAdapter.clearData();
                                        resultAdapter.notifyDataSetChanged();
                                    }
                                }
                            });
                        } else {
                            pageNum--;
                            hasMore = true;
                        }
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                    }

                    // Page 1 replaces the list and later pages append to it. A full page keeps
                    // paging on: 10 items with pageSize 10 gives hasMore true, and 7 items gives
                    // false. A non-null empty list still saves the keyword; only null shows the
                    // no-data toast.
                    public void handleSearchResult(List<GameInfo> data) {
                        if (data != null) {
                            if (pageNum == 1) {
                                resultList.clear();
                            }
                            resultList.addAll(data);
                            hasMore = data.size() >= pageSize;
                            // Only a non-null response records the keyword, so failed searches
                            // never enter the history.
                            saveSearchHistory(keyword);
                            refreshResultList();
                            // Runs after a successful page to hide the soft keyboard that was
                            // opened with the search box.
                            new Handler(Looper.getMainLooper()).post(new Runnable() {
                                @Override
                                public void run() {
                                    InputMethodManager m = (InputMethodManager)searchEditText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                                    m.hideSoftInputFromWindow(searchEditText.getWindowToken(), 0);
                                }
                            });
                        } else {
                            hasMore = false;
                            ToastUtil.show(getActivity(), getActivity().getResources().getString(MResource.getIdByName(getActivity(),"R.string.leto_mgc_search_no_data")));
                        }
                    }
                });
    }

    /**
     * The adapter is handed the same resultList object that search results are added to, then
     * redrawn on the main thread.
     */
    private void refreshResultList() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                searchResultRecycler.setVisibility(View.VISIBLE);
                resultAdapter.setGameList(resultList);
                resultAdapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    public void onJump(GameInfo gameInfo, GameExtendInfo gameExtendInfo) {
        // Launches the game by its numeric id as a string, with this app's channel id and the
        // compact and position values from the extend info.
        Leto.getInstance().jumpMiniGameWithAppId(getActivity(), BaseAppUtil.getChannelID(getActivity()), String.valueOf(gameInfo.getId()), LetoScene.DEFAULT, gameExtendInfo.getCompact(), gameExtendInfo.getPosition());
    }

    /**
     * This overload does nothing in this fragment.
     */
    @Override
    public void onJump(String str, String str2, int i, String str3,  String str4,  String str5,  int i2,  String str6, int mediaChannel, int appid, String key, String banner, String title, String topic, int mgcType, String gameMd5) {

    }

    /**
     * Fetches hot words from the network. On success it stores them as JSON under SEARCH_WORDS,
     * the name loadLocalCache reads back, and attaches the history held on disk.
     */
    public void loadSearchWords() {
        GameDataUtil.fetchSearchWord(getActivity(), new HttpCallbackDecode<GameSectionBean>(getContext(), null, new TypeToken<GameSectionBean>() {}.getType()) {

            @Override
            public void onDataSuccess(GameSectionBean words) {
                handleSearchWords(words);
            }

            @Override
            public void onFailure(String code, String msg) {
                ToastUtil.show(getContext(), msg);
                // The results are cleared only while the result panel is not visible, so a failed
                // word fetch never wipes results the user is viewing.
                if (pageNum == 1 && resultLayout.getVisibility() != View.VISIBLE) {
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            resultLayout.setVisibility(View.GONE);
                            resultList.clear();
                            if(resultAdapter!=null){
                                resultAdapter.clearData();
                                resultAdapter.notifyDataSetChanged();
                            }
                        }
                    });
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
            }

            public void handleSearchWords(GameSectionBean data) {
                if (data != null) {
                    searchWords = data;
                    GameUtil.saveJson(getActivity(), new Gson().toJson(data), "SEARCH_WORDS");

                    File sdRoot = LetoFileUtil.getLetoCacheDir(getActivity());
                    // The fetched bean's history list is replaced with the list stored on disk, or
                    // with an empty list when none is stored.
                    File searchHistory = new File(sdRoot, "SEARCH_HISTORY");
                    String cacheStr = FileUtil.readContent(searchHistory);
                    if (!TextUtils.isEmpty(cacheStr)) {
                        List<String> historyList = new Gson().fromJson(cacheStr, new TypeToken<List<String>>() {
                        }.getType());
                        searchWords.setHistoryList(historyList);
                    }else{
                        searchWords.setHistoryList(new ArrayList<String>());
                    }
                    refreshHotSearch(searchWords);
                } else {
                    // A null body leaves the current hot-word list unchanged.
                    hasMore = false;
                }
            }
        });
    }

    /**
     * The argument is only null-checked; the posted task pushes the searchWords field as it stands
     * when the task runs.
     */
    public void refreshHotSearch(GameSectionBean sectionBean){
        if(null == sectionBean)
            return;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
            hotSearchAdapter.setSectionBean(searchWords);
            hotSearchAdapter.notifyDataSetChanged();
            }
        });
    }

    public void loadLocalCache() {
        // A single-thread executor runs the one AsyncTask; calling shutdown right after submitting
        // lets that queued task finish and then releases the thread.
        ExecutorService mThreadPool = Executors.newSingleThreadExecutor();
        new AsyncTask() {
             @Override
             protected Object doInBackground(Object[] objects) {
                 try {
                     File sdRoot = LetoFileUtil.getLetoCacheDir(getActivity());
                     File record = new File(sdRoot, "SEARCH_WORDS");
                     File searchHistory = new File(sdRoot, "SEARCH_HISTORY");
                     String cacheStr = FileUtil.readContent(record);
                     GameSectionBean cached = null;
                     if (!TextUtils.isEmpty(cacheStr)) {
                         cached = new Gson().fromJson(cacheStr, new TypeToken<GameSectionBean>() {
                         }.getType());
                     }
                     if (null != cached) {
                         cacheStr = FileUtil.readContent(searchHistory);
                         if (!TextUtils.isEmpty(cacheStr)) {
                             List<String> historyList = new Gson().fromJson(cacheStr, new TypeToken<List<String>>() {
                             }.getType());
                             cached.setHistoryList(historyList);
                         } else {
                             cached.setHistoryList(new ArrayList<String>());
                         }
                         // Cached words are used only if the network fetch has not already set
                         // searchWords, so newer data is not replaced by older data.
                         if (null == searchWords) {
                             searchWords = cached;
                             refreshHotSearch(searchWords);
                         }
                     }
                 } catch (JsonSyntaxException e) {
                     e.printStackTrace();
                 }
                 return null;
             }
         }.executeOnExecutor(mThreadPool);
        mThreadPool.shutdown();
    }

    /**
     * Keeps the history most recent first, without case-insensitive duplicates, and at most 20
     * entries long. Searching "b" with history [a, B, c] removes "B" and gives [b, a, c]. When
     * searchWords exists, its own list is edited in place, and the result is written to
     * SEARCH_HISTORY.
     */
    public void saveSearchHistory(String historyItem){
        if(TextUtils.isEmpty(historyItem))
            return;
        List<String> historyList = null;
        if (null != searchWords) {
            historyList = searchWords.getHistoryList();
        } else {
            String cacheStr = FileUtil.readContent(new File(LetoFileUtil.getLetoCacheDir(getActivity()), "SEARCH_HISTORY"));
            if (!TextUtils.isEmpty(cacheStr)) {
                historyList = new Gson().fromJson(cacheStr, new TypeToken<List<String>>() {
                }.getType());
            }
        }
        if(null== historyList)
            historyList = new ArrayList<>();
        //先移除历史
        for(String keyword:historyList){
            if(keyword.equalsIgnoreCase(historyItem)){
                // Breaking right after the removal prevents a ConcurrentModificationException from
                // the for-each iterator.
                historyList.remove(keyword);
                break;
            }
        }
        historyList.add(0,historyItem);
        int maxLimit = 20;
        // The list holds at most one extra entry at this point, so dropping the last one brings 21
        // entries back to 20.
        if(historyList.size()>maxLimit){
            historyList.remove(historyList.size()-1);
        }
        GameUtil.saveJson(getActivity(), new Gson().toJson(historyList), "SEARCH_HISTORY");
        if (null != searchWords) {
            searchWords.setHistoryList(historyList);
        }
        refreshHotSearch(searchWords);
    }

    /**
     * Another screen can signal that stored data changed; the history is read from disk again on a
     * background thread, and the redraw is posted to the main thread.
     */
    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onDataRefresh(DataRefreshEvent event){
        if(null==getActivity())return;
        File sdRoot = LetoFileUtil.getLetoCacheDir(getActivity());
        File searchHistory = new File(sdRoot, "SEARCH_HISTORY");
        String cacheStr = FileUtil.readContent(searchHistory);
        if (!TextUtils.isEmpty(cacheStr)) {
            List<String> historyList = new Gson().fromJson(cacheStr, new TypeToken<List<String>>() {
            }.getType());
            searchWords.setHistoryList(historyList);
        } else {
            searchWords.setHistoryList(new ArrayList<String>());
        }
        refreshHotSearch(searchWords);
    }

    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onDataSearch(final SearchEvent event){
        if(null==getActivity())return;
        try{
            if(null != event){
                if(!TextUtils.isEmpty(event.words)){
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            if(null!=searchEditText){
                                searchEditText.setText(event.words);
                            }
                            pageNum = 1;
                            hasMore = true;
                            search(event.words);
                        }
                    });
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }
}

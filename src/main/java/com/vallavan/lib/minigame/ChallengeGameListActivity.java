/*
 * Shows a paged list of challenge games beneath the player's coin balance, a withdrawable-amount
 * hint, an award button and a back button. Games load one page at a time. Both onResume and the
 * endless-scroll listener call loadGames, and the flags hasMore and loading decide whether a
 * request really goes out. The wallet pool is fetched only when its shared static is empty, and
 * the list redraws when it arrives. The coin balance is requested after creation and shown from
 * MGCSharedModel. The adapter always adds one trailing "coming soon" row after the games.
 */
package com.vallavan.lib.minigame;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.vallavan.lib.leto.mgc.bean.GetUserCoinResultBean;
import com.vallavan.lib.leto.mgc.model.MGCSharedModel;
import com.vallavan.lib.leto.mgc.util.MGCApiUtil;
import com.vallavan.lib.leto.widget.ClickGuard;
import com.vallavan.lib.minigame.bean.GameCenterSectionBean;
import com.vallavan.lib.minigame.bean.GameInfo;
import com.vallavan.lib.minigame.util.ApiUtil;
import com.vallavan.lib.minigame.view.holder.BaseGameViewHolder;
import com.vallavan.lib.minigame.view.holder.ComingSoonHolder;
import com.vallavan.lib.minigame.view.holder.LadderGameViewHolder;
import com.pelnefen.game.base.http.HttpCallbackDecode;
import com.pelnefen.game.base.http.YikeHttpCallback;
import com.pelnefen.game.base.util.ColorUtil;
import com.pelnefen.game.base.util.DensityUtil;
import com.pelnefen.game.base.util.DialogUtil;
import com.pelnefen.game.base.util.MResource;
import com.pelnefen.game.base.util.StatusBarUtil;
import com.pelnefen.game.base.view.recycleview.EndlessRecyclerViewScrollListener;
import com.pelnefen.game.base.view.recycleview.GridSpacingItemDecoration;
import com.pelnefen.game.cgc.bean.YikeWalletPoolResultBean;
import com.pelnefen.game.cgc.util.YikeApiUtil;

import java.util.ArrayList;
import java.util.List;

public class ChallengeGameListActivity extends AppCompatActivity {

    private ImageView backButton;
    private RecyclerView recyclerView; // 游戏列表
    private TextView coinText;
    private TextView withdrawHint;
    private View awardButton;
    private GameCenterSectionBean listModel;
    private List<GameInfo> games;

    private String loadingText;

    /**
     * The number of the last page requested: 0 before any load, so the first request asks for page
     * 1.
     */
    int page = 0;
    int pageSize = 10;
    /**
     * This turns false once a reply holds fewer than pageSize games or a null list, and from then
     * on loadGames does nothing.
     */
    boolean hasMore = true;
    /**
     * It is true from the moment a request is sent until its onFinish, so scroll events and
     * onResume cannot fire overlapping requests.
     */
    private boolean loading = false;

    public static void start(Context context, GameCenterSectionBean model) {
        Intent intent = new Intent(context, ChallengeGameListActivity.class);
        intent.putExtra("model", model);
        context.startActivity(intent);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            StatusBarUtil.setStatusBarColor(this, ColorUtil.parseColor("#22154D"));
        }
        StatusBarUtil.setAndroidNativeLightStatusBar(this, false);
        setContentView(MResource.getIdByName(this, "R.layout.leto_ladder_game_list_activity"));
        listModel = (GameCenterSectionBean) getIntent().getExtras().getSerializable("model");
        backButton = findViewById(MResource.getIdByName(this, "R.id.back"));
        recyclerView = findViewById(MResource.getIdByName(this, "R.id.list"));

        coinText = findViewById(MResource.getIdByName(this, "R.id.coin"));
        withdrawHint = findViewById(MResource.getIdByName(this, "R.id.withdraw_hint"));
        awardButton = findViewById(MResource.getIdByName(this, "R.id.award"));
        loadingText = getString(MResource.getIdByName(this, "R.string.loading"));

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        awardButton.setOnClickListener(new ClickGuard.GuardedOnClickListener() {
            @Override
            public boolean onClicked() {
                ChallengeAwardActivity.start(ChallengeGameListActivity.this);
                return true;
            }
        });


        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        // The spacing decoration uses one column with 15 dp gaps, converted to pixels for this
        // device.
        recyclerView.addItemDecoration(new GridSpacingItemDecoration(1, DensityUtil.dip2px(this, 15), false));
        recyclerView.setAdapter(new GameListAdapter());
        // Scrolling near the end asks for the next page; loadGames keeps its own page counter and guards.
        recyclerView.addOnScrollListener(new EndlessRecyclerViewScrollListener(layoutManager) {
            @Override
            public void onLoadMore(int page, int totalItemsCount, RecyclerView view) {
                loadGames();
            }
        });
        // The wallet pool is held in a process-wide static, so it is only requested when no
        // earlier screen has already cached it.
        if (YikeWalletPoolResultBean.shared == null) loadWalletPool();
    }


    @Override
    protected void onPostCreate(@Nullable Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        loadUserCoin();
    }


    @Override
    protected void onResume() {
        super.onResume();
        // The loading dialog appears only before the first page has arrived. Later resumes just
        // try the next page, subject to loadGames' guards.
        if (games == null && hasMore) {
            DialogUtil.showDialog(this, loadingText);
        }
        loadGames();
    }

    private void loadGames() {
        if (hasMore && !loading) {
            loading = true;
            // The page number goes up before the request, so the callback sees the page it asked
            // for. For example, the first call moves page from 0 to 1.
            page++;
            ApiUtil.getChallengeGame(this, page, pageSize, new HttpCallbackDecode<List<GameInfo>>(this, null, new TypeToken<List<GameInfo>>() {
            }.getType()) {
                @Override
                public void onDataSuccess(List<GameInfo> list) {
                    handleGames(list);
                }

                public void handleGames(List<GameInfo> list) {
                    if (list != null) {
                        if (games == null) {
                            games = new ArrayList<>();
                        }
                        // Page 1 starts the list afresh, so old entries are not duplicated.
                        if (page == 1) {
                            games.clear();
                        }
                        games.addAll(list);
                        // With pageSize 10, a reply of 10 games keeps hasMore true, while a reply
                        // of 7 marks the last page.
                        hasMore = list.size() >= pageSize;
                        recyclerView.getAdapter().notifyDataSetChanged();
                    } else {
                        hasMore = false;
                    }
                    DialogUtil.dismissDialog();
                }

                @Override
                public void onFailure(String errorMsg, String rawMsg) {
                    super.onFailure(errorMsg, rawMsg);
                    // Rolling the counter back makes the next attempt ask for the same page again
                    // instead of skipping it.
                    page--;
                    DialogUtil.dismissDialog();
                }

                @Override
                public void onFinish() {
                    super.onFinish();
                    // The flag is cleared here rather than in the success or failure paths, so a
                    // later scroll can trigger the next load.
                    loading = false;
                }
            });
        }
    }

    private void loadWalletPool() {
        YikeApiUtil.requestWalletPool(this, new YikeHttpCallback(this) {
            @Override
            public void onDataSuccess(Object data) {
                handleWalletPool((YikeWalletPoolResultBean) data);
            }

            public void handleWalletPool(YikeWalletPoolResultBean shared) {
                if (shared != null) {
                    // The pool is stored in the static field so that later screens reuse it. The
                    // rows are then redrawn on the main thread now that the pool data is present.
                    YikeWalletPoolResultBean.shared = shared;
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (recyclerView.getAdapter() != null) {
                                recyclerView.getAdapter().notifyDataSetChanged();
                            }
                        }
                    });
                }
            }

        });
    }

    private void loadUserCoin() {
        MGCApiUtil.getUserCoin(this, new HttpCallbackDecode<GetUserCoinResultBean>(this, null) {
            @Override
            public void onDataSuccess(GetUserCoinResultBean data) {
                handleUserCoin(data);
            }

            // The returned bean is only checked for null; showCoin reads the balance from
            // MGCSharedModel.
            public void handleUserCoin(GetUserCoinResultBean model) {
                if (model != null) {
                    // This is posted to the main looper because the text views may only be changed
                    // on the main thread.
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            showCoin();
                        }
                    });
                }

            }

            @Override
            public void onFailure(String errorMsg, String rawMsg) {
                super.onFailure(errorMsg, rawMsg);
            }
        });
    }

    private void showCoin() {
        coinText.setText(String.format("%d", MGCSharedModel.myCoin));
        // Multiplying by 1.0 forces floating-point division. For example, 2500 coins with a ratio
        // of 1000 shows 2.50 rather than an integer 2.
        withdrawHint.setText(String.format("可提现%.02f元", (MGCSharedModel.myCoin * 1.0 / MGCSharedModel.coinRmbRatio)));
    }


    private class GameListAdapter extends RecyclerView.Adapter {
        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            bindHolder((BaseGameViewHolder) holder, position);
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return createHolder(parent, viewType);
        }

        @NonNull
        public BaseGameViewHolder<GameInfo> createHolder(@NonNull ViewGroup parent, int viewType) {
            // Only the trailing extra row reports viewType 1; every game row uses the ladder
            // holder.
            if (viewType != 1) {
                return LadderGameViewHolder.create(ChallengeGameListActivity.this, parent);
            }
            return ComingSoonHolder.create(ChallengeGameListActivity.this, parent);
        }

        public void bindHolder(@NonNull BaseGameViewHolder holder, int position) {
            int maxCount = games != null ? games.size() : 0;
            // The trailing row sits at position == games.size() and is skipped, so only real game
            // rows are cast and bound.
            if (games != null && position < maxCount) {
                ((LadderGameViewHolder) holder).bind(games.get(position), position);
            }
        }

        @Override
        public int getItemViewType(int position) {
            int maxCount = games != null ? games.size() : 0;
            // The position just past the last game is the extra "coming soon" row. With three
            // games, that is position 3.
            if (position == maxCount) {
                return 1;
            }
            return 0;
        }

        @Override
        public int getItemCount() {
            // The count is the number of games plus one. A null or empty list still yields 1,
            // which shows just the trailing row.
            return (games != null && games.size() > 0 ? games.size() : 0) + 1;
        }
    }
}

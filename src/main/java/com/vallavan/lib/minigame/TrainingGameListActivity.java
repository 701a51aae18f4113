/*
 * Activity that shows a paged list of training games with the user's coin balance and its cash
 * value above it. onCreate resolves views by resource name and sets up a RecyclerView whose
 * endless-scroll listener, like onResume, calls loadTrainingGames. That method uses the loading
 * and hasMore flags to allow one request at a time, advances page and appends each result to games
 * before refreshing the adapter. The adapter adds one extra trailing row after the games, built by
 * ComingSoonHolder. onPostCreate requests the coin balance, and updateCoinText shows it from
 * MGCSharedModel.
 */
package com.vallavan.lib.minigame;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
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
import com.vallavan.lib.leto.trace.LetoTrace;
import com.vallavan.lib.minigame.bean.GameCenterSectionBean;
import com.vallavan.lib.minigame.bean.GameInfo;
import com.vallavan.lib.minigame.util.ApiUtil;
import com.vallavan.lib.minigame.view.holder.ComingSoonHolder;
import com.vallavan.lib.minigame.view.holder.BaseGameViewHolder;
import com.vallavan.lib.minigame.view.holder.TrainingGameHolder;
import com.pelnefen.game.base.http.HttpCallbackDecode;
import com.pelnefen.game.base.util.ColorUtil;
import com.pelnefen.game.base.util.DensityUtil;
import com.pelnefen.game.base.util.DialogUtil;
import com.pelnefen.game.base.util.MResource;
import com.pelnefen.game.base.util.StatusBarUtil;
import com.pelnefen.game.base.view.recycleview.EndlessRecyclerViewScrollListener;
import com.pelnefen.game.base.view.recycleview.GridSpacingItemDecoration;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TrainingGameListActivity extends AppCompatActivity {
    private static final String logTag = "TrainingGameListActivity";
    /**
     * Starts at 0 and is incremented before each request, so the first request asks for page 1; a
     * failed request decrements it so the same page is asked for again.
     */
    int page = 0;
    int pageSize = 10;
    /**
     * Set to false when a page comes back shorter than pageSize or null, after which
     * loadTrainingGames sends no more requests.
     */
    boolean hasMore = true;

    private GameCenterSectionBean model;
    private List<GameInfo> games;
    private Map<String, GameInfo> gamesByName;

    private ImageView backButton;
    private RecyclerView recyclerView;
    private TextView coinView;
    private TextView withdrawHintView;

    private String loadingText;

    /**
     * True while a request is in flight, so scroll and resume triggers cannot overlap requests; it
     * is cleared in onFinish.
     */
    private boolean loading = false;

    /**
     * Stores the section bean under the "model" key, which onCreate reads back with
     * getSerializable.
     */
    public static void start(Context context, GameCenterSectionBean param) {
        Intent intent = new Intent(context, TrainingGameListActivity.class);
        intent.putExtra("model",param);
        context.startActivity(intent);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        LetoTrace.d(logTag, "onCreate");

        //设置状态栏颜色
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            StatusBarUtil.setStatusBarColor(this,
                    ColorUtil.parseColor("#22154D"));
        }
        StatusBarUtil.setAndroidNativeLightStatusBar(this, false);

        gamesByName = new HashMap<>();
        // Layout, ids and strings are looked up by name at runtime through MResource rather than
        // through generated R fields.
        setContentView(MResource.getIdByName(this, "R.layout.leto_training_game_list_activity"));

        model = (GameCenterSectionBean) getIntent().getExtras().getSerializable("model");

        backButton = findViewById(MResource.getIdByName(this, "R.id.back"));
        recyclerView = findViewById(MResource.getIdByName(this, "R.id.list"));
        coinView = findViewById(MResource.getIdByName(this, "R.id.coin"));
        withdrawHintView = findViewById(MResource.getIdByName(this, "R.id.withdraw_hint"));

        loadingText = getString(MResource.getIdByName(this, "R.string.loading"));

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(new GridSpacingItemDecoration(1, DensityUtil.dip2px(this, 7), false));
        recyclerView.setAdapter(new GameListAdapter());
        // The listener's own page argument is ignored; paging is driven by the activity's page
        // field.
        recyclerView.addOnScrollListener(new EndlessRecyclerViewScrollListener(layoutManager) {
            @Override
            public void onLoadMore(int page, int totalItemsCount, RecyclerView view) {
                loadTrainingGames();
            }
        });
    }

    @Override
    protected void onPostCreate(@Nullable Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        LetoTrace.d(logTag, "onPostCreate");
        loadUserCoin();
    }

    @Override
    protected void onResume() {
        super.onResume();
        LetoTrace.d(logTag, "onResume");

        // The blocking dialog is shown only until the first page has arrived; handleGames or
        // onFailure dismisses it.
        if (games == null && hasMore) {
            DialogUtil.showDialog(TrainingGameListActivity.this, loadingText);
        }

        // Runs on every resume, so while hasMore holds, a return to this screen requests the next
        // page rather than reloading page 1.
        loadTrainingGames();
    }

    private void loadTrainingGames() {
        if (hasMore && !loading) {
            loading = true;
            page = page + 1;

            ApiUtil.getTrainingGame(this, page, pageSize, new HttpCallbackDecode<List<GameInfo>>(TrainingGameListActivity.this, null, new TypeToken<List<GameInfo>>() {
            }.getType()) {

                @Override
                public void onDataSuccess(List<GameInfo> data) {
                    handleGames(data);
                }
                public void handleGames(List<GameInfo> data) {
                    if (data != null) {
                        if (games == null) {
                            games = new ArrayList<>();
                        }
                        // Page 1 replaces any existing rows. Reading page here gives the requested
                        // page because the loading flag stops another request from changing it
                        // meanwhile.
                        if (page == 1) {
                            games.clear();
                        }
                        games.addAll(data);

                        // With pageSize 10, a full page of 10 keeps hasMore true; a page of 7
                        // marks the end of the list.
                        hasMore = data.size() >= pageSize;
                        recyclerView.getAdapter().notifyDataSetChanged();
                    } else {
                        hasMore = false;
                    }
                    DialogUtil.dismissDialog();
                }

                @Override
                public void onFailure(String code, String msg) {
                    super.onFailure(code, msg);
                    // Undoes the increment from loadTrainingGames so the next trigger retries the
                    // page that failed.
                    page = page - 1;
                    DialogUtil.dismissDialog();
                }

                @Override
                public void onFinish() {
                    super.onFinish();
                    // Until this runs, loading stays true and every later loadTrainingGames call
                    // is skipped.
                    loading = false;
                }

            });
        }
    }

    private void loadUserCoin() {
        MGCApiUtil.getUserCoin(TrainingGameListActivity.this, new HttpCallbackDecode<GetUserCoinResultBean>(TrainingGameListActivity.this, null){
            @Override
            public void onDataSuccess(GetUserCoinResultBean data) {
                handleUserCoin(data);
            }
            public void handleUserCoin(GetUserCoinResultBean data) {
                if (data != null) {
                    // The text is built from MGCSharedModel's fields, not from the returned bean;
                    // the bean is only checked for null.
                    updateCoinText();
                }
            }
            @Override
            public void onFailure(String code, String msg) {
                super.onFailure(code, msg);
            }
        });
    }

    private void updateCoinText() {
        coinView.setText(String.format("%d", MGCSharedModel.myCoin));
        // Multiplying by 1.0 forces floating-point division; for example, 12345 coins at a ratio
        // of 10000 give 1.2345, which is shown as "可提现1.23元".
        withdrawHintView.setText(String.format("可提现%.02f元", MGCSharedModel.myCoin * 1.0 / MGCSharedModel.coinRmbRatio));
    }

    /**
     * Row positions 0 to games.size()-1 hold games, and one extra row at the end holds the
     * coming-soon item.
     */
    private class GameListAdapter extends RecyclerView.Adapter {

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            bindItemHolder((BaseGameViewHolder) holder, position);
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return createItemHolder(parent, viewType);
        }

        @NonNull
        public BaseGameViewHolder<GameInfo> createItemHolder(@NonNull ViewGroup parent, int type) {
            // Type 1 comes from getItemViewType for the trailing row; every other position gets a
            // TrainingGameHolder.
            switch (type) {
                case 1:
                    return ComingSoonHolder.create(TrainingGameListActivity.this, parent);
                default:
                    return TrainingGameHolder.create(TrainingGameListActivity.this, parent);
            }
        }

        public void bindItemHolder(@NonNull BaseGameViewHolder holder, int position) {
            int list_size = games != null ? games.size() : 0;
            int more = 1;
            int size = list_size + more;
            // Only game rows are bound, so the trailing ComingSoonHolder row is never cast to
            // TrainingGameHolder; game rows were created as TrainingGameHolder under view type 0.
            if (games != null && position < size - more) {
                ((TrainingGameHolder) holder).bind(games.get(position), position);
            }
        }

        @Override
        public int getItemViewType(int position) {
            int list_size = games != null ? games.size() : 0;
            int more = 1;
            int size = list_size + more;
            // With 3 games the size is 4, so position 3 is the trailing row and gets type 1.
            if (position == size - more) {
                return 1;
            }
            return 0;
        }

        @Override
        public int getItemCount() {
            // A null or empty list counts as zero games, leaving just the single trailing row.
            int list_count = games != null && games.size() > 0 ? games.size() : 0;
            int more = 1;
            return list_count + more;
        }
    }
}

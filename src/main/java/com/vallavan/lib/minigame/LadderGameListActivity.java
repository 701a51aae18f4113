/*
 * Lists the ladder games from the section passed in the intent, pairs each row with the player's
 * rank for that game, and adds one ComingSoonHolder row at the end. onPostCreate fetches the coin
 * balance for the header. onResume fetches the player's ranks and indexes them by game id in
 * rankMap, which the adapter reads when binding each row. A loading flag allows only one rank
 * request at a time. Code 10003 sets GameConfig.ladderEmpty and refreshes the list, while other
 * failures offer a retry.
 */
package com.vallavan.lib.minigame;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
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
import com.vallavan.lib.leto.widget.ClickGuard;
import com.vallavan.lib.minigame.bean.GameCenterSectionBean;
import com.vallavan.lib.minigame.bean.GameInfo;
import com.vallavan.lib.minigame.bean.LadderRankPlayer;
import com.vallavan.lib.minigame.config.GameConfig;
import com.vallavan.lib.minigame.util.ApiUtil;
import com.vallavan.lib.minigame.view.holder.BaseGameViewHolder;
import com.vallavan.lib.minigame.view.holder.ComingSoonHolder;
import com.vallavan.lib.minigame.view.holder.LadderGameHolder;
import com.pelnefen.game.base.http.HttpCallbackDecode;
import com.pelnefen.game.base.util.ColorUtil;
import com.pelnefen.game.base.util.DensityUtil;
import com.pelnefen.game.base.util.DialogUtil;
import com.pelnefen.game.base.util.MResource;
import com.pelnefen.game.base.util.StatusBarUtil;
import com.pelnefen.game.base.view.recycleview.GridSpacingItemDecoration;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LadderGameListActivity extends AppCompatActivity {


    private static final String TAG = LadderGameListActivity.class.getSimpleName();

    private ImageView backButton;
    private RecyclerView listView;
    private TextView coinText;
    private TextView withdrawHintText;
    private View awardView;

    private GameCenterSectionBean ladderModel;//所有游戏列表
    /**
     * Null until the first successful rank load; onResume uses that to decide whether to show the
     * loading dialog.
     */
    private List<LadderRankPlayer> rankList;//我的排名列表
    /**
     * Rebuilt on every successful load; a game with no entry binds with a null rank.
     */
    private Map<String, LadderRankPlayer> rankMap; //key:gameId value:rank

    private String loadingText;
    private String rankFailedText;

    /**
     * Set by loadRank and cleared in onFinish, so calls made while a request is in flight are
     * dropped.
     */
    boolean loading = false;

    public static void start(Context ctx, GameCenterSectionBean model) {
        Intent i = new Intent(ctx, LadderGameListActivity.class);
        i.putExtra("model", model);
        ctx.startActivity(i);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LetoTrace.d(TAG, "onCreate");

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            // Do something for lollipop and above versions
            StatusBarUtil.setStatusBarColor(this, ColorUtil.parseColor("#22154D"));
        }

        StatusBarUtil.setAndroidNativeLightStatusBar(this, false);
        // Created before the adapter is attached, so binding never finds it null.
        rankMap = new HashMap<>();
        setContentView(MResource.getIdByName(this, "R.layout.leto_ladder_game_list_activity"));
        Bundle bundle = getIntent().getExtras();
        ladderModel = (GameCenterSectionBean) bundle.getSerializable("model");
        backButton = findViewById(MResource.getIdByName(this, "R.id.back"));
        listView = findViewById(MResource.getIdByName(this, "R.id.list"));
        coinText = findViewById(MResource.getIdByName(this, "R.id.coin"));
        withdrawHintText = findViewById(MResource.getIdByName(this, "R.id.withdraw_hint"));
        awardView = findViewById(MResource.getIdByName(this, "R.id.award"));

        loadingText = getString(MResource.getIdByName(this, "R.string.loading"));
        rankFailedText = getString(MResource.getIdByName(this, "R.string.cgc_get_ladder_rank_failed"));

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                LadderGameListActivity.this.finish();
            }
        });

        awardView.setOnClickListener(new ClickGuard.GuardedOnClickListener() {
            @Override
            public boolean onClicked() {
                LadderAwardActivity.start(LadderGameListActivity.this);
                return true;
            }
        });

        listView.setLayoutManager(new LinearLayoutManager(this));
        // One column with 15dp spacing between rows.
        listView.addItemDecoration(new GridSpacingItemDecoration(1, DensityUtil.dip2px(this, 15), false));
        listView.setAdapter(new ListAdapter());

    }

    @Override
    protected void onPostCreate(@Nullable Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        LetoTrace.d(TAG, "onPostCreate");
        loadUserCoin();
    }

    @Override
    protected void onResume() {
        super.onResume();
        LetoTrace.d(TAG, "onResume");
        // rankList is assigned only on success, so after a 10003 failure it stays null and the
        // dialog shows again on each resume.
        if (rankList == null) {
            DialogUtil.showDialog(this, loadingText);
        }
        loadRank();
    }

    private void loadRank() {
        if (loading) {

            return;
        }
        loading = true;
        // Asks with game id "0"; each returned entry carries its own game id, so one response
        // serves every row.
        ApiUtil.getMyLadderRank(this, "0", new HttpCallbackDecode<List<LadderRankPlayer>>(this, null, new TypeToken<List<LadderRankPlayer>>() {
        }.getType()) {

            @Override
            public void onDataSuccess(List<LadderRankPlayer> data) {
                rankSuccess(data);
            }

            // A null list becomes empty and ladderEmpty is cleared. Rows are keyed by game id, so
            // for a duplicate id the later entry overwrites the earlier one.
            protected void rankSuccess(List<LadderRankPlayer> data) {
                try {
                    if (data == null) {
                        data = new ArrayList<>();
                    }
                    GameConfig.ladderEmpty = false;
                    rankList = data;
                    rankMap.clear();
                    for (LadderRankPlayer p : data) {
                        rankMap.put(p.getGame_id(), p);
                    }
                    listView.getAdapter().notifyDataSetChanged();
                    DialogUtil.dismissDialog();
                } catch (Throwable ex) {
                }
            }

            @Override
            public void onFailure(String code, String alertMsg) {
                super.onFailure(code, alertMsg);
                try {
                    // Code 10003 is not retried: ladderEmpty is set, the list is redrawn and the
                    // dialog closes, leaving rankList as it was.
                    if ("10003".equals(code)) {
                        GameConfig.ladderEmpty = true;
                        listView.getAdapter().notifyDataSetChanged();
                        DialogUtil.dismissDialog();
                    } else {
                        showRankRetry();
                    }
                } catch (Throwable ex) {
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
                loading = false;
            }
        });
    }

    private void showRankRetry() {
        DialogUtil.dismissDialog();
        DialogUtil.showRetryDialog(this, rankFailedText, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The positive button reopens the loading dialog and asks again; any other button
                // closes the screen.
                if (which == DialogInterface.BUTTON_POSITIVE) {
                    DialogUtil.showDialog(LadderGameListActivity.this, loadingText);
                    loadRank();
                } else {
                    LadderGameListActivity.this.finish();
                }
            }
        });
    }

    /**
     * The views are updated on the UI thread via runOnUiThread, and only when the bean is
     * non-null.
     */
    private void loadUserCoin() {
        MGCApiUtil.getUserCoin(this, new HttpCallbackDecode<GetUserCoinResultBean>(this, null) {

            @Override
            public void onDataSuccess(GetUserCoinResultBean data) {
                userCoinSuccess(data);
            }

            protected void userCoinSuccess(final GetUserCoinResultBean data) {
                if (data != null) {
                    LadderGameListActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            updateCoinViews();
                        }
                    });
                }
            }

            @Override
            public void onFailure(String code, String alertMsg) {
                super.onFailure(code, alertMsg);
            }
        });
    }

    /**
     * Uses the same formula as the detail screen: for example, 2500 coins at a ratio of 1000 shows
     * a hint amount of 2.50.
     */
    private void updateCoinViews() {
        coinText.setText(String.format("%d", MGCSharedModel.myCoin));
        withdrawHintText.setText(String.format("可提现%.02f元", MGCSharedModel.myCoin * 1.0 / MGCSharedModel.coinRmbRatio));
    }

    /**
     * The item count is one more than the number of games; the extra last position is the
     * coming-soon row.
     */
    private class ListAdapter extends RecyclerView.Adapter {

        public ListAdapter() {
        }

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
        public BaseGameViewHolder<GameInfo> createItemHolder(@NonNull ViewGroup parent, int viewType) {
            if (viewType == 1) {
                return ComingSoonHolder.create(LadderGameListActivity.this, parent);
            } else {
                return LadderGameHolder.create(LadderGameListActivity.this, parent);
            }
        }

        /**
         * commingSoon works out to size, the index just past the last game. Example: with 3 games,
         * positions 0 to 2 bind through LadderGameHolder.bindGameRank with their rankMap entry,
         * and position 3 binds a null game. With no game list the only row is position 0, the
         * coming-soon row.
         */
        public void bindItemHolder(@NonNull BaseGameViewHolder holder, int position) {
            LetoTrace.d(TAG, "onBindViewHolder pos=" + position);
            int size = ladderModel != null && ladderModel.getGameList() != null ? ladderModel.getGameList().size() : 0;
            int commingSoon = (size + 1) - 1;
            GameInfo model = position == commingSoon ? null : ladderModel.getGameList().get(position);
            if (position < commingSoon) {
                LadderGameHolder ladderGameViewHolder = (LadderGameHolder) holder;
                ladderGameViewHolder.bindGameRank(model, rankMap.get(model.getGameId()), position);
            } else {
                holder.bind(model, position);
            }
        }

        @Override
        public int getItemViewType(int position) {
            int size = ladderModel != null && ladderModel.getGameList() != null ? ladderModel.getGameList().size() : 0;
            int commingSoon = (size + 1) - 1;
            return position == commingSoon ? 1 : 0;
        }


        @Override
        public int getItemCount() {
            int size = ladderModel != null && ladderModel.getGameList() != null ? ladderModel.getGameList().size() : 0;
            return size + 1;
        }

    }
}

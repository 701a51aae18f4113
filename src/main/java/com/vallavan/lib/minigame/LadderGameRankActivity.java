/*
 * Shows the season ladder leaderboard for one game. The opening screen passes the game, the
 * player's own rank entry and the season info as serializable extras through start. onCreate fills
 * a fixed header with the player's own rank, score, name and avatar, and onPostCreate asks the
 * server for page 1. Further pages are requested from the scroll listener while hasMore holds, and
 * each successful response is appended to rankList, which the inner adapter reads directly. A
 * failed request shows a retry dialog that either restarts from page 1 with an emptied list or
 * closes the screen.
 */
package com.vallavan.lib.minigame;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.vallavan.lib.leto.widget.ClickGuard;
import com.vallavan.lib.minigame.bean.GameIdBean;
import com.vallavan.lib.minigame.bean.GameInfo;
import com.vallavan.lib.minigame.bean.LadderRankPlayer;
import com.vallavan.lib.minigame.bean.SeasonInfoBean;
import com.vallavan.lib.minigame.util.ApiUtil;
import com.vallavan.lib.minigame.view.dialog.LadderAwardDialog;
import com.vallavan.lib.minigame.view.dialog.LadderRuleDialog;
import com.vallavan.lib.minigame.view.holder.BaseGameViewHolder;
import com.vallavan.lib.minigame.view.holder.LadderRankHolder;
import com.pelnefen.game.base.http.HttpCallbackDecode;
import com.pelnefen.game.base.util.ColorUtil;
import com.pelnefen.game.base.util.DensityUtil;
import com.pelnefen.game.base.util.DialogUtil;
import com.pelnefen.game.base.util.GlideUtil;
import com.pelnefen.game.base.util.MResource;
import com.pelnefen.game.base.util.StatusBarUtil;
import com.pelnefen.game.base.view.StrokeTextView;
import com.pelnefen.game.base.view.recycleview.EndlessRecyclerViewScrollListener;
import com.pelnefen.game.base.view.recycleview.GridSpacingItemDecoration;

import java.util.ArrayList;
import java.util.List;

public class LadderGameRankActivity extends AppCompatActivity {
    /**
     * Starts true in onCreate and is then set from whether the latest response held any entries;
     * onLoadMore requests nothing while it is false.
     */
    private boolean hasMore;
    private RecyclerView recyclerView;
    /**
     * Shared by the network callback, the retry path and RankAdapter: it is only appended to or
     * cleared, and each change is followed by notifyDataSetChanged.
     */
    private List<LadderRankPlayer> rankList;
    /**
     * 1-based page number sent with each request: it starts at 0 and is incremented before the
     * first loadRank, so the first request asks for page 1.
     */
    private int page;
    private ImageView backButton;
    private GameIdBean myRank;
    private StrokeTextView myRankText;
    private TextView myRankHint;
    private ImageView myRankIcon;
    private TextView myScoreText;
    private TextView myNameText;
    private ImageView myAvatarView;
    private TextView scoreHeaderText;
    private TextView seasonNameText;
    private TextView gameNameText;
    private View ruleView;
    private View rankAwardView;

    private SeasonInfoBean seasonInfo;
    private String loadingText;
    private int rankFirstIcon, rankSecondIcon, rankThirdIcon;
    private String meText;
    private String failedText;
    private String notEnrollText;
    /**
     * Indexed directly by the season's ladder type, so valid types are 0 to 3; types 0 and 1 share
     * the grade label.
     */
    private String[] headerTitles;
    private GameInfo gameModel;

    /**
     * The extra keys must match the ones onCreate reads back; onCreate does not check the three
     * values for null.
     */
    public static void start(Context context, GameInfo gameModel, GameIdBean rank, SeasonInfoBean info) {
        Intent intent = new Intent(context, LadderGameRankActivity.class);
        intent.putExtra("model", gameModel);
        intent.putExtra("rank", rank);
        intent.putExtra("seasonInfo", info);
        context.startActivity(intent);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The status bar color is only applied on Lollipop (API 21) and later.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            StatusBarUtil.setStatusBarColor(this, ColorUtil.parseColor("#22154D"));
        }
        StatusBarUtil.setAndroidNativeLightStatusBar(this, false);

        hasMore = true;
        page = 0;
        rankList = new ArrayList<>();
        // The layout, view ids, strings and drawables are all resolved by name at runtime through
        // MResource rather than through generated R constants.
        setContentView(MResource.getIdByName(this, "R.layout.leto_ladder_game_rank_activity"));
        Bundle args = getIntent().getExtras();
        gameModel = (GameInfo) args.getSerializable("model");
        myRank = (GameIdBean) args.getSerializable("rank");
        seasonInfo = (SeasonInfoBean) args.getSerializable("seasonInfo");

        backButton = findViewById(MResource.getIdByName(this, "R.id.back"));
        recyclerView = findViewById(MResource.getIdByName(this, "R.id.list"));
        myRankText = findViewById(MResource.getIdByName(this, "R.id.my_rank"));
        myRankHint = findViewById(MResource.getIdByName(this, "R.id.my_rank_hint"));
        myRankIcon = findViewById(MResource.getIdByName(this, "R.id.my_rank_icon"));
        myScoreText = findViewById(MResource.getIdByName(this, "R.id.my_score"));
        myNameText = findViewById(MResource.getIdByName(this, "R.id.my_name"));
        myAvatarView = findViewById(MResource.getIdByName(this, "R.id.my_avatar"));
        scoreHeaderText = findViewById(MResource.getIdByName(this, "R.id.score_header"));
        seasonNameText = findViewById(MResource.getIdByName(this, "R.id.season_name"));
        gameNameText = findViewById(MResource.getIdByName(this, "R.id.game_name"));
        rankAwardView = findViewById(MResource.getIdByName(this, "R.id.rank_award"));
        ruleView = findViewById(MResource.getIdByName(this, "R.id.rule"));

        loadingText = getString(MResource.getIdByName(this, "R.string.loading"));
        meText = getString(MResource.getIdByName(this, "R.string.leto_mgc_me"));
        failedText = getString(MResource.getIdByName(this, "R.string.cgc_get_ladder_rank_failed"));
        notEnrollText = getString(MResource.getIdByName(this, "R.string.cgc_not_enroll"));
        headerTitles = new String[]{
                getString(MResource.getIdByName(this, "R.string.ladder_grade")),
                getString(MResource.getIdByName(this, "R.string.ladder_grade")),
                getString(MResource.getIdByName(this, "R.string.ladder_score")),
                getString(MResource.getIdByName(this, "R.string.ladder_level")),
        };
        rankFirstIcon = MResource.getIdByName(this, "R.drawable.leto_rank_first");
        rankSecondIcon = MResource.getIdByName(this, "R.drawable.leto_rank_second");
        rankThirdIcon = MResource.getIdByName(this, "R.drawable.leto_rank_third");

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Stroke of 2dp in black at alpha 0x4D (about 30%) around the rank number.
        myRankText.setStrokeWidth(DensityUtil.dip2px(this, 2));
        myRankText.setStrokeColor(0x4D000000);

        seasonNameText.setText(seasonInfo.getSeason_name());
        gameNameText.setText(gameModel.getName());
        // For example, ladder type 2 labels the score column with the ladder_score string.
        scoreHeaderText.setText(headerTitles[seasonInfo.getLadder_type()]);

        // Falls back to the localized "me" text when the rank entry has no nickname.
        if (TextUtils.isEmpty(myRank.getNickname())) {
            myNameText.setText(meText);
        } else {
            myNameText.setText(myRank.getNickname());
        }
        if (!TextUtils.isEmpty(myRank.getAvatarUrl())) {
            GlideUtil.loadCircleWithBorder(LadderGameRankActivity.this, myRank.getAvatarUrl(),
                    myAvatarView, 1, Color.WHITE);
        }
        // A rank above 0 means the player is on the board; 0 or below shows "-" for the score and
        // makes the not-ranked hint visible.
        if (myRank.getRank() > 0) {
            myScoreText.setText(myRank.getScore());
            myRankHint.setVisibility(View.INVISIBLE);
        } else {
            myScoreText.setText("-");
            myRankHint.setVisibility(View.VISIBLE);
        }
        // Ranks 1 to 3 show a medal icon in place of the number, 4 to 999 show the number (rank 57
        // shows "57"), 1000 and above show "999+" (rank 1500 shows "999+"), and 0 or below hide
        // the number while setting it to the not-enrolled text.
        switch (myRank.getRank()) {
            case 1:
                myRankIcon.setVisibility(View.VISIBLE);
                myRankIcon.setImageResource(rankFirstIcon);
                myRankText.setVisibility(View.INVISIBLE);
                break;
            case 2:
                myRankIcon.setVisibility(View.VISIBLE);
                myRankIcon.setImageResource(rankSecondIcon);
                myRankText.setVisibility(View.INVISIBLE);
                break;
            case 3:
                myRankIcon.setVisibility(View.VISIBLE);
                myRankIcon.setImageResource(rankThirdIcon);
                myRankText.setVisibility(View.INVISIBLE);
                break;
            default:
                myRankIcon.setVisibility(View.INVISIBLE);
                if (myRank.getRank() < 1000) {
                    if (myRank.getRank() > 0) {
                        myRankText.setVisibility(View.VISIBLE);
                        myRankText.setText(String.valueOf(myRank.getRank()));
                    } else {
                        myRankText.setVisibility(View.INVISIBLE);
                        myRankText.setText(notEnrollText);
                    }
                } else {
                    myRankText.setVisibility(View.VISIBLE);
                    myRankText.setText("999+");
                }
                break;
        }

        ruleView.setOnClickListener(new ClickGuard.GuardedOnClickListener() {
            @Override
            public boolean onClicked() {
                LadderRuleDialog.showRuleDialog(LadderGameRankActivity.this, seasonInfo.getSeason_rule());
                return true;
            }
        });

        rankAwardView.setOnClickListener(new ClickGuard.GuardedOnClickListener() {
            @Override
            public boolean onClicked() {
                LadderAwardDialog.showAwardDialog(LadderGameRankActivity.this, seasonInfo, seasonInfo.getRank_award());
                return true;
            }
        });


        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        // A single-column spacing decoration puts a 5dp gap between the list rows.
        recyclerView.addItemDecoration(
                new GridSpacingItemDecoration(1, DensityUtil.dip2px(this, 5f), false)
        );
        recyclerView.addOnScrollListener(
                new EndlessRecyclerViewScrollListener(layoutManager) {
                    @Override
                    public void onLoadMore(int currentPage, int totalItemsCount, RecyclerView view) {
                        if (hasMore) {
                            page++;
                            loadRank();
                        }
                    }
                }
        );
        recyclerView.setAdapter(new RankAdapter());
    }

    @Override
    protected void onPostCreate(@Nullable Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        DialogUtil.showDialog(this, loadingText);
        page++;
        loadRank();
    }


    /**
     * Requests the current page of the season ladder for this game; a decoded list goes to
     * handleRankList, and a failure goes to showLoadError.
     */
    private void loadRank() {
        ApiUtil.getSeasonLadderRank(this, gameModel.getGameId(), page,
                new HttpCallbackDecode<List<LadderRankPlayer>>(this,
                        null,
                        new TypeToken<List<LadderRankPlayer>>() {
                        }.getType()
                ) {
                    @Override
                    public void onDataSuccess(List<LadderRankPlayer> data) {
                        handleRankList(data);
                    }

                    // A null response is treated like an empty one: nothing is appended and
                    // hasMore becomes false. For example, if page 3 returns [], no page 4 is
                    // requested.
                    public void handleRankList(List<LadderRankPlayer> data) {
                        if (data != null) {
                            rankList.addAll(data);
                        }
                        hasMore = data != null && !data.isEmpty();
                        // The whole list is refreshed rather than only the inserted range, so rows
                        // already on screen are rebound as well.
                        recyclerView.getAdapter().notifyDataSetChanged();
                        DialogUtil.dismissDialog();
                    }

                    @Override
                    public void onFailure(String code, String msg) {
                        // The base failure handling runs first; the retry dialog is then shown on
                        // top of it.
                        super.onFailure(code, msg);
                        showLoadError();
                    }
                }
        );
    }

    private void showLoadError() {
        // Posted to the UI thread because the dialogs touch views and this code does not fix which
        // thread the failure arrives on.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                DialogUtil.dismissDialog();
                DialogUtil.showRetryDialog(LadderGameRankActivity.this, failedText, new
                        DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                // The positive button retries from scratch; any other button
                                // closes the screen.
                                if (i == DialogInterface.BUTTON_POSITIVE) {
                                    DialogUtil.showDialog(LadderGameRankActivity.this, loadingText);
                                    // Set to 1 directly rather than incremented, because loadRank
                                    // sends whatever page holds.
                                    page = 1;
                                    // The list is cleared so that earlier pages are not duplicated
                                    // when page 1 arrives again. The adapter is notified at once,
                                    // so no row is bound to an entry that is gone.
                                    rankList.clear();
                                    recyclerView.getAdapter().notifyDataSetChanged();
                                    loadRank();
                                } else {
                                    finish();
                                }
                            }
                        });
            }
        });


    }

    /**
     * Raw adapter with a single view type, where row data comes straight from the activity's
     * rankList.
     */
    private class RankAdapter extends RecyclerView.Adapter {

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            // The cast holds because every holder this adapter receives was created by
            // createItemHolder.
            bindItem((BaseGameViewHolder<LadderRankPlayer>) holder, position);
        }


        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return createItemHolder(parent, viewType);
        }

        @NonNull
        public BaseGameViewHolder<LadderRankPlayer> createItemHolder(@NonNull ViewGroup parent, int viewType) {
            // Every row uses the same LadderRankHolder layout, so viewType is ignored.
            return LadderRankHolder.create(LadderGameRankActivity.this, parent);
        }


        public void bindItem(@NonNull BaseGameViewHolder<LadderRankPlayer> holder, int position) {
            // The position is passed along with the player so the holder can use the row index.
            holder.bind(rankList.get(position), position);
        }

        @Override
        public int getItemCount() {
            return rankList.size();
        }

    }


}

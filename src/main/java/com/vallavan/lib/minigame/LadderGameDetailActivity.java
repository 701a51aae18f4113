/*
 * Shows one ladder-season game with the player's rank, the season details, the entry-ticket cost
 * and the coin balance, and starts the game after the ticket is charged. onPostCreate fetches the
 * coin balance, and that success is what enables the start button. onResume fetches the player's
 * rank, and the season request is only issued after a rank request succeeds while the season is
 * still unknown. A start click checks the shared balance against the season ticket, then either
 * launches the mini game directly or charges the ticket through a third-party spend hook or the
 * server before launching. Every failed request replaces the loading dialog with a retry dialog
 * whose positive button repeats the request and whose other button closes the screen.
 */
package com.vallavan.lib.minigame;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.vallavan.lib.leto.Leto;
import com.vallavan.lib.leto.mgc.bean.GetUserCoinResultBean;
import com.vallavan.lib.leto.mgc.model.MGCSharedModel;
import com.vallavan.lib.leto.mgc.thirdparty.ISpend;
import com.vallavan.lib.leto.mgc.thirdparty.SpendRequest;
import com.vallavan.lib.leto.mgc.thirdparty.SpendResult;
import com.vallavan.lib.leto.mgc.util.MGCApiUtil;
import com.vallavan.lib.leto.widget.ClickGuard;
import com.vallavan.lib.minigame.bean.EmptyBean;
import com.vallavan.lib.minigame.bean.GameInfo;
import com.vallavan.lib.minigame.bean.LadderRankPlayer;
import com.vallavan.lib.minigame.bean.SeasonInfoBean;
import com.vallavan.lib.minigame.util.ApiUtil;
import com.vallavan.lib.minigame.view.dialog.LadderAwardDialog;
import com.pelnefen.game.base.bean.LoginResultBean;
import com.pelnefen.game.base.http.HttpCallbackDecode;
import com.pelnefen.game.base.login.LoginManager;
import com.pelnefen.game.base.util.ColorUtil;
import com.pelnefen.game.base.util.DialogUtil;
import com.pelnefen.game.base.util.GlideUtil;
import com.pelnefen.game.base.util.MResource;
import com.pelnefen.game.base.util.StatusBarUtil;

import java.util.ArrayList;
import java.util.List;

public class LadderGameDetailActivity extends AppCompatActivity {

    /**
     * Read from the required "model" extra; its game id drives every request and every launch.
     */
    private GameInfo gameModel;
    /**
     * Starts from the optional "rank" extra and is replaced by each successful loadMyRank; it is
     * handed to the rank screen as is.
     */
    private LadderRankPlayer rank;
    /**
     * Null until loadSeasonInfo succeeds; the ticket label, the start click and the award dialog
     * all read it.
     */
    private SeasonInfoBean season;

    private ImageView backButton;
    private ImageView nameImage;
    private View rankView;
    private View startView;
    private View seasonAwardView;
    private TextView coinText;
    private TextView withdrawHintText;
    private TextView myRankText;
    private TextView durationText;
    private TextView ticketText;
    private TextView seasonNameText;

    /**
     * Display strings are resolved once in onCreate by resource name and reused by the dialogs
     * below.
     */
    private String loadingText;
    private String rankFailedText;
    private String notEnoughTicketText;
    private String seasonInfoFailedText;
    private String takeTicketFailedText;
    private String notEnrollText;
    private String currentRankText;


    /**
     * The rank extra is put only when non-null, so getSerializable returns null for it and
     * onResume then shows the loading dialog.
     */
    public static void start(Context ctx, GameInfo model, LadderRankPlayer rank) {
        Intent i = new Intent(ctx, LadderGameDetailActivity.class);
        i.putExtra("model", model);
        if (rank != null) {
            i.putExtra("rank", rank);
        }
        ctx.startActivity(i);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            StatusBarUtil.setStatusBarColor(this, ColorUtil.parseColor("#22154D"));
        }

        StatusBarUtil.setAndroidNativeLightStatusBar(this, false);

        // The layout and all view and string ids are looked up by name string through MResource
        // rather than through generated constants.
        setContentView(MResource.getIdByName(this, "R.layout.leto_ladder_game_detail_activity"));

        Bundle bundle = getIntent().getExtras();
        // Assumes the extras bundle exists, which start() guarantees by always putting "model".
        gameModel = (GameInfo) bundle.getSerializable("model");
        rank = (LadderRankPlayer) bundle.getSerializable("rank");
        backButton = findViewById(MResource.getIdByName(this, "R.id.back"));
        nameImage = findViewById(MResource.getIdByName(this, "R.id.name_img"));
        rankView = findViewById(MResource.getIdByName(this, "R.id.rank"));
        startView = findViewById(MResource.getIdByName(this, "R.id.start"));
        seasonAwardView = findViewById(MResource.getIdByName(this, "R.id.season_award"));
        coinText = findViewById(MResource.getIdByName(this, "R.id.coin"));
        withdrawHintText = findViewById(MResource.getIdByName(this, "R.id.withdraw_hint"));
        myRankText = findViewById(MResource.getIdByName(this, "R.id.my_rank"));
        durationText = findViewById(MResource.getIdByName(this, "R.id.duration"));
        ticketText = findViewById(MResource.getIdByName(this, "R.id.ticket"));
        seasonNameText = findViewById(MResource.getIdByName(this, "R.id.season_name"));

        loadingText = getString(MResource.getIdByName(this, "R.string.loading"));
        rankFailedText = getString(MResource.getIdByName(this, "R.string.cgc_get_ladder_rank_failed"));
        notEnoughTicketText = getString(MResource.getIdByName(this, "R.string.cgc_ladder_not_enough_ticket"));
        seasonInfoFailedText = getString(MResource.getIdByName(this, "R.string.cgc_get_ladder_season_info_failed"));
        takeTicketFailedText = getString(MResource.getIdByName(this, "R.string.cgc_take_ticket_failed"));
        notEnrollText = getString(MResource.getIdByName(this, "R.string.cgc_not_enroll"));
        currentRankText = getString(MResource.getIdByName(this, "R.string.current_rank"));


        backButton.setOnClickListener(new ClickGuard.GuardedOnClickListener() {
            @Override
            public boolean onClicked() {
                LadderGameDetailActivity.this.finish();
                return true;
            }
        });

        // The season is still null at this point, so this call hides the ticket label until season
        // info arrives.
        updateTicketView();

        rankView.setOnClickListener(new ClickGuard.GuardedOnClickListener() {
            @Override
            public boolean onClicked() {
                // Passes the current rank and season, which may still be null if loading has not
                // finished.
                LadderGameRankActivity.start(LadderGameDetailActivity.this, gameModel, rank, season);
                return true;
            }
        });

        // Stays disabled until updateCoinViews runs after the balance request succeeds, so
        // onStartClicked compares against a fetched balance.
        startView.setEnabled(false);//wait user coin fetched ok
        startView.setOnClickListener(new ClickGuard.GuardedOnClickListener() {
            @Override
            public boolean onClicked() {

                onStartClicked();
                return true;
            }
        });

        seasonAwardView.setOnClickListener(new ClickGuard.GuardedOnClickListener() {
            @Override
            public boolean onClicked() {
                LadderAwardDialog.show(LadderGameDetailActivity.this, season, season.getSeason_award());
                return true;
            }
        });
    }

    @Override
    protected void onPostCreate(@Nullable Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // The balance is fetched once per creation and again after a successful server-side spend.
        loadUserCoin();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // On the first resume the season is always null, so the dialog shows; once both are
        // loaded, coming back to this screen refreshes the rank without blocking.
        if (rank == null || season == null) { //wait finish
            DialogUtil.showDialog(this, loadingText);
        }
        // Runs on every resume, so the rank is refreshed after returning from the game.
        loadMyRank();
    }

    /**
     * Example: a ticket of 5 shows "-5X"; a ticket of 0 or a missing season hides the label.
     */
    private void updateTicketView() {
        if (season != null && season.getTicket() > 0) {
            ticketText.setVisibility(View.VISIBLE);
            ticketText.setText(String.format("-%dX", season.getTicket()));
        } else {
            ticketText.setVisibility(View.GONE);
        }
    }

    /**
     * The balance check comes before the free-ticket check. Example: with a balance of 3 and a
     * ticket of 5 the not-enough dialog shows and nothing is charged; with a ticket of 0 the check
     * passes for any non-negative balance and the game starts without charging.
     */
    private void onStartClicked() {
        if (MGCSharedModel.myCoin < season.getTicket()) {
            DialogUtil.showInfoDialog(this, notEnoughTicketText, 0);
            return;
        }
        if (season.getTicket() <= 0) {
            Leto.getInstance().jumpMiniGameWithAppId(LadderGameDetailActivity.this, gameModel.getGameId());
            return;
        }
        // The loading dialog stays up until the chosen spend path dismisses it or replaces it with
        // the retry dialog.
        DialogUtil.showDialog(this, loadingText);
        spend();
    }

    /**
     * The third-party path is taken only when MGCSharedModel.thirdpartyCoin is set and a spend
     * hook is registered; otherwise the server charges the ticket.
     */
    private void spend() {
        ISpend spend = Leto.getInstance().getThirdpartySpend();
        if (MGCSharedModel.thirdpartyCoin && spend != null) {
            spendThirdparty();
        } else {
            spendLocal();
        }
    }

    /**
     * Re-reads the hook and, if it is gone, launches the game without charging. When the hook
     * reports errCode 0, the spend is also recorded on the server, and the game launches right
     * away without waiting for that response; any other code opens the spend retry dialog.
     */
    private void spendThirdparty() {
        ISpend spend = Leto.getInstance().getThirdpartySpend();
        if (spend != null) {
            // Carries the same 12 value that spendLocal sends to the server.
            SpendRequest spendRequest = new SpendRequest(this, 12, gameModel.getGameId(), season.getTicket()) {
                @Override
                public void notifySpendResult(SpendResult result) {
                    if (result.getErrCode() == 0) {
                        DialogUtil.dismissDialog();
                        ApiUtil.spendCoin(LadderGameDetailActivity.this, gameModel.getGameId(), 12, season.getTicket(), new HttpCallbackDecode<EmptyBean>(LadderGameDetailActivity.this, null) {

                            @Override
                            public void onDataSuccess(EmptyBean data) {
                                spendSuccess(data);
                            }

                            // Left empty, so the server response to the recorded spend does not
                            // affect this screen.
                            protected void spendSuccess(EmptyBean data) {
                            }
                        });
                        Leto.getInstance().jumpMiniGameWithAppId(LadderGameDetailActivity.this, gameModel.getGameId());
                    } else {
                        showSpendRetry();
                    }
                }

            };
            spend.requestSpend(this, spendRequest);
        } else {
            DialogUtil.dismissDialog();
            Leto.getInstance().jumpMiniGameWithAppId(LadderGameDetailActivity.this, gameModel.getGameId());
        }
    }

    /**
     * Charges the ticket on the server. On success it dismisses the dialog, reloads the balance so
     * the header matches the deduction, and launches the game. On failure the base handler runs
     * first, then the retry dialog.
     */
    private void spendLocal() {
        ApiUtil.spendCoin(this, gameModel.getGameId(), 12, season.getTicket(), new HttpCallbackDecode<EmptyBean>(this, null) {

            @Override
            public void onDataSuccess(EmptyBean data) {
                spendSuccess(data);
            }

            protected void spendSuccess(EmptyBean data) {
                DialogUtil.dismissDialog();
                loadUserCoin();
                Leto.getInstance().jumpMiniGameWithAppId(LadderGameDetailActivity.this, gameModel.getGameId());
            }

            @Override
            public void onFailure(String code, String alertMsg) {
                super.onFailure(code, alertMsg);
                showSpendRetry();
            }
        });
    }

    /**
     * On success fills the "start - end" duration, the name, the ticket label and the season
     * picture, then dismisses the dialog that onResume opened. A null payload is treated like a
     * failure and offers a retry.
     */
    private void loadSeasonInfo() {
        ApiUtil.getLadderSeasonInfo(this, gameModel.getGameId(), new HttpCallbackDecode<SeasonInfoBean>(this, null) {

            @Override
            public void onDataSuccess(SeasonInfoBean data) {
                seasonSuccess(data);
            }

            protected void seasonSuccess(SeasonInfoBean data) {
                if (data != null) {
                    season = data;
                    durationText.setText(String.format("%s - %s", season.getSeason_start(), season.getSeason_end()));
                    seasonNameText.setText(season.getSeason_name());
                    updateTicketView();
                    GlideUtil.load(LadderGameDetailActivity.this, data.getSeason_pic(), nameImage);
                    DialogUtil.dismissDialog();
                } else {
                    showSeasonRetry();
                }
            }

            @Override
            public void onFailure(String code, String alertMsg) {
                super.onFailure(code, alertMsg);
                // Code 11001 is not retried: the server's message is shown, and closing that
                // dialog finishes the activity.
                if ("11001".equals(code)) {
                    DialogUtil.dismissDialog();
                    DialogUtil.showErrorDialog(LadderGameDetailActivity.this, alertMsg, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            LadderGameDetailActivity.this.finish();
                        }
                    });
                    return;
                }
                showSeasonRetry();
            }
        });
    }

    private void loadMyRank() {
        ApiUtil.getMyLadderRank(this, gameModel.getGameId(), new HttpCallbackDecode<List<LadderRankPlayer>>(this, null,
                new TypeToken<List<LadderRankPlayer>>() {
                }.getType()) {

            @Override
            public void onDataSuccess(List<LadderRankPlayer> data) {
                rankSuccess(data);
            }

            // A null list is replaced by a single placeholder for the logged-in user, with score
            // "-" and rank Integer.MAX_VALUE, so it displays as "999+". If mem_id is not numeric,
            // it is left unset.
            protected void rankSuccess(List<LadderRankPlayer> data) {
                if (data == null) {
                    data = new ArrayList<>();
                    LadderRankPlayer faker = new LadderRankPlayer();
                    LoginResultBean user = LoginManager.getUserLoginInfo(LadderGameDetailActivity.this);
                    faker.setGame_id(gameModel.getGameId());
                    faker.setAvatarUrl(user.getPortrait());
                    try {
                        faker.setMem_id(Integer.parseInt(user.getMem_id()));
                    } catch (NumberFormatException ne) {
                    }
                    faker.setNickname(user.getNickname());
                    faker.setScore("-");
                    faker.setSignature("");
                    faker.setRank(Integer.MAX_VALUE);
                    data.add(faker);
                }
                // A non-empty list uses its first entry; an empty one falls back to a
                // default-constructed player.
                if (data.isEmpty()) {
                    rank = new LadderRankPlayer();
                } else {
                    rank = data.get(0);
                }
                // Ranks 1 to 999 show "label: n", for example 42 gives "label: 42"; 0 or below
                // shows the not-enrolled text; 1000 or more shows "label: 999+".
                if (rank.getRank() < 1000) {
                    if (rank.getRank() > 0) {
                        myRankText.setText(String.format("%s: %d", currentRankText, rank.getRank()));
                    } else {
                        myRankText.setText(notEnrollText);
                    }
                } else {
                    myRankText.setText(String.format("%s: 999+", currentRankText));
                }
                // The season is loaded only the first time, chained after the rank; later
                // refreshes just close the loading dialog.
                if (season == null) {
                    loadSeasonInfo();
                } else {
                    DialogUtil.dismissDialog();
                }
            }

            @Override
            public void onFailure(String code, String alertMsg) {
                super.onFailure(code, alertMsg);
                showRankRetry();
            }
        });
    }

    /**
     * The positive button calls spend() again, so the third-party or server path is chosen afresh
     * on each retry.
     */
    private void showSpendRetry() {
        DialogUtil.dismissDialog();
        DialogUtil.showRetryDialog(this, takeTicketFailedText, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (which == DialogInterface.BUTTON_POSITIVE) {
                    DialogUtil.showDialog(LadderGameDetailActivity.this, loadingText);
                    spend();
                } else {
                    LadderGameDetailActivity.this.finish();
                }
            }
        });
    }

    /**
     * A retry repeats only the season request, because the rank has already loaded by then.
     */
    private void showSeasonRetry() {
        DialogUtil.dismissDialog();
        DialogUtil.showRetryDialog(this, seasonInfoFailedText, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (which == DialogInterface.BUTTON_POSITIVE) {
                    DialogUtil.showDialog(LadderGameDetailActivity.this, loadingText);
                    loadSeasonInfo();
                } else {
                    LadderGameDetailActivity.this.finish();
                }
            }
        });
    }

    /**
     * A retry repeats only the rank request; a success there chains into the season request if it
     * is still missing.
     */
    private void showRankRetry() {
        DialogUtil.dismissDialog();
        DialogUtil.showRetryDialog(this, rankFailedText, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (which == DialogInterface.BUTTON_POSITIVE) {
                    DialogUtil.showDialog(LadderGameDetailActivity.this, loadingText);
                    loadMyRank();
                } else {
                    LadderGameDetailActivity.this.finish();
                }
            }
        });
    }

    /**
     * The returned bean is only checked for null; the views then read the balance from
     * MGCSharedModel.myCoin.
     */
    private void loadUserCoin() {
        MGCApiUtil.getUserCoin(this, new HttpCallbackDecode<GetUserCoinResultBean>(this, null) {

            @Override
            public void onDataSuccess(GetUserCoinResultBean data) {
                userCoinSuccess(data);
            }

            protected void userCoinSuccess(final GetUserCoinResultBean data) {
                if (data != null) {
                    updateCoinViews();
                }
            }
        });
    }

    /**
     * Multiplying by 1.0 makes the division floating point. Example: a balance of 2500 with
     * coinRmbRatio 1000 shows "2500" and a hint amount of 2.50.
     */
    private void updateCoinViews() {
        coinText.setText(String.format("%d", MGCSharedModel.myCoin));
        withdrawHintText.setText(String.format("可提现%.02f元", MGCSharedModel.myCoin * 1.0 / MGCSharedModel.coinRmbRatio));
        // This is the only place the start button becomes enabled.
        startView.setEnabled(true);
    }
}

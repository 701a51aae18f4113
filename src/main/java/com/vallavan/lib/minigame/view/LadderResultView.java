/*
 * Shows a ladder match result as an overlay with close and play-again actions. setModel must run
 * first after inflation because it looks up the child views and wires the buttons. showResult then
 * fills in score, rank, rank change, defeat percentage and ticket cost. setContainer must run
 * before any button is used, since closing, spending and replaying all use the container. Play
 * again is free when the ticket cost is 0. Otherwise the cached coin balance is checked and the
 * cost is spent through a third-party spend hook or the platform coin API. The running game is
 * then notified with "onLadderResultPlayAgain" and the view removes itself. A failed spend opens a
 * retry dialog.
 */
package com.vallavan.lib.minigame.view;

import android.content.Context;
import android.content.DialogInterface;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.vallavan.lib.leto.Leto;
import com.vallavan.lib.leto.interfaces.ILetoContainer;
import com.vallavan.lib.leto.mgc.bean.GetUserCoinResultBean;
import com.vallavan.lib.leto.mgc.model.MGCSharedModel;
import com.vallavan.lib.leto.mgc.thirdparty.ISpend;
import com.vallavan.lib.leto.mgc.thirdparty.SpendRequest;
import com.vallavan.lib.leto.mgc.thirdparty.SpendResult;
import com.vallavan.lib.leto.mgc.util.MGCApiUtil;
import com.vallavan.lib.leto.widget.ClickGuard;
import com.vallavan.lib.minigame.bean.EmptyBean;
import com.vallavan.lib.minigame.model.LadderModel;
import com.vallavan.lib.minigame.util.ApiUtil;
import com.pelnefen.game.base.event.GentleCloseEvent;
import com.pelnefen.game.base.http.HttpCallbackDecode;
import com.pelnefen.game.base.util.DialogUtil;
import com.pelnefen.game.base.util.MResource;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public class LadderResultView extends FrameLayout {

    /**
     * Read once in every constructor and shown by the retry dialog while a spend is retried.
     */
    private String loadingText;

    // Views
    private TextView scoreView;
    private TextView scoreTitleView;

    private View closeButton;

    private View againButton;

    private TextView rankView;

    private TextView rankUpView;

    private TextView defeatPercentView;

    private TextView ticketView;

    private View ticketContainer;

    private TextView againLabel;

    private LadderModel model;

    private ILetoContainer container;

    public LadderResultView(Context context) {
        super(context);

        initLoadingText(context);
    }

    public LadderResultView(Context context, AttributeSet attrs) {
        super(context, attrs);

        initLoadingText(context);
    }

    public LadderResultView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        initLoadingText(context);
    }

    private void initLoadingText(Context context) {
        loadingText = context.getString(MResource.getIdByName(context, "R.string.loading"));
    }

    /**
     * All view fields stay null until this runs, so showResult and setAgainButtonText depend on it
     * being called first.
     */
    public void setModel(LadderModel model) {
        final Context context = getContext();
        scoreView = (TextView) findViewById(MResource.getIdByName(context, "R.id.score"));
        scoreTitleView = (TextView) findViewById(MResource.getIdByName(context, "R.id.score_title"));

        closeButton = findViewById(MResource.getIdByName(context, "R.id.close"));
        againButton = findViewById(MResource.getIdByName(context, "R.id.again"));
        rankView = (TextView) findViewById(MResource.getIdByName(context, "R.id.rank"));
        rankUpView = (TextView) findViewById(MResource.getIdByName(context, "R.id.rank_up"));
        defeatPercentView = (TextView) findViewById(MResource.getIdByName(context, "R.id.defeat_percent"));
        ticketView = (TextView) findViewById(MResource.getIdByName(context, "R.id.ticket"));
        ticketContainer = findViewById(MResource.getIdByName(context, "R.id.ticket_container"));
        againLabel = (TextView) findViewById(MResource.getIdByName(context, "R.id.again_label"));

        // Consumes every touch so nothing under the overlay reacts while it is shown.
        setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

        this.model = model;

        againButton.setOnClickListener(new ClickGuard.GuardedOnClickListener() {

            @Override
            public boolean onClicked() {
                // With a cost of 5, a cached balance of 3 shows the not-enough-ticket error, while
                // a balance of 5 or more starts the spend.
                if (LadderResultView.this.model.ticket > 0) {
                    if (MGCSharedModel.myCoin < LadderResultView.this.model.ticket) {
                        //券不够
                        DialogUtil.showErrorDialog(context, context.getString(MResource.getIdByName(context, "R.string.cgc_ladder_not_enough_ticket")));

                    } else {
                        //消费券
                        spendTicketThenPlay();
                    }

                } else {
                    playAgain();
                }

                return true;
            }
        });

        closeButton.setOnClickListener(new ClickGuard.GuardedOnClickListener() {

            @Override
            public boolean onClicked() {

                // Closing does not remove this view; it only posts the event with the running
                // game's id.
                final GentleCloseEvent event = new GentleCloseEvent();
                event.setAppId(container.getRunningGameId());
                EventBus.getDefault().post(event);

                return true;
            }
        });
    }

    /**
     * Needs setModel to have run, since it writes to the label found there.
     */
    public void setAgainButtonText(String text) {

        againLabel.setText(text);
    }

    /**
     * Replaces the model used by the play-again handler, so the next click uses this result's
     * ticket cost and game id.
     */
    public void showResult(LadderModel model) {

        this.model = model;

        Context context = getContext();
        this.scoreView.setText(String.valueOf(this.model.score));
        this.rankView.setText(String.valueOf(this.model.rank));
        this.rankUpView.setText(String.valueOf(this.model.rankChange));

        // A change of 0 or less, such as 0 or -2, gets the down icon.
        if (this.model.rankChange > 0) {
            this.rankUpView.setCompoundDrawablesWithIntrinsicBounds(MResource.getIdByName(context, "R.drawable.leto_mgc_ladder_rank_up"), 0, 0, 0);

        } else {
            this.rankUpView.setCompoundDrawablesWithIntrinsicBounds(MResource.getIdByName(context, "R.drawable.leto_mgc_ladder_rank_down"), 0, 0, 0);
        }

        // Two decimals followed by a percent sign, so 87.5 shows as "87.50%".
        this.defeatPercentView.setText(String.format("%.02f%%", this.model.defeatPercent));

        // Matching the best score also counts as a new best.
        if (this.model.score >= this.model.bestScore   /*最高*/ ) {

            this.scoreTitleView.setText(MResource.getIdByName(context, "R.string.ladder_you_got_best_score"));

        } else {

            this.scoreTitleView.setText(MResource.getIdByName(context, "R.string.ladder_your_score"));
        }

        if (this.model.ticket > 0) {

            this.ticketContainer.setVisibility(View.VISIBLE);

            // A cost of 3 shows as "-3X".
            this.ticketView.setText(String.format("-%dX", this.model.ticket));

        } else {

            this.ticketContainer.setVisibility(View.GONE);
        }
    }

    public LadderModel getModel() {

        return model;
    }

    public void setContainer(ILetoContainer container) {

        this.container = container;
    }


    public void dismiss() {

        // Does nothing when the view is already detached.
        if (getParent() != null) {
            ((ViewGroup) getParent()).removeView(this);
        }
    }


    /**
     * Dismisses even when building the JSON fails, so the overlay never stays up after a replay
     * attempt.
     */
    private void playAgain() {

        try {

            JSONObject result = new JSONObject();

            result.put("appId", this.model.gameId);

            container.notifyServiceSubscribeHandler("onLadderResultPlayAgain", result.toString(), 0);

        } catch (JSONException e) {
        }

        dismiss();
    }

    private void spendTicketThenPlay() {

        // The third-party path is used only when that coin mode is on and a spend hook is
        // registered; otherwise platform coins are spent.
        ISpend spend = Leto.getInstance().getThirdpartySpend();

        if (MGCSharedModel.thirdpartyCoin && spend != null) {
            //第三方代币消费
            requestThirdpartySpend();

        } else {
            //平台代币消费
            spendCoinAndPlay();
        }
    }

    /**
     * Reads the hook again. If it has gone, the game is opened by app id through Leto instead of
     * being replayed in place.
     */
    private void requestThirdpartySpend() {

        ISpend spend = Leto.getInstance().getThirdpartySpend();

        if (spend != null) {
            final Context context = container.getLetoContext();

            spend.requestSpend(context, new SpendRequest(context, 12, this.model.gameId, this.model.ticket) {


                @Override
                public void notifySpendResult(SpendResult result) {

                    // On error code 0 the spend is also recorded with the platform, and the replay
                    // starts without waiting for that request's result.
                    if (result.getErrCode() == 0) {
                        DialogUtil.dismissDialog();
                        //消费成功
                        ApiUtil.spendCoin(context, LadderResultView.this.model.gameId, 12, LadderResultView.this.model.ticket, new HttpCallbackDecode(context, null) {
                            @Override
                            public void onDataSuccess(Object data) {
                                onSpent((EmptyBean) data);
                            }

                            public void onSpent(EmptyBean data) {
                            }
                        });

                        //开始游戏
                        LadderResultView.this.playAgain();


                    } else {
                        //消费失败
                        LadderResultView.this.showSpendFailedDialog();
                    }
                }
            });

        } else {
            DialogUtil.dismissDialog();

            final Context context = container.getLetoContext();

            Leto.getInstance().jumpMiniGameWithAppId(context, model.gameId);
        }
    }

    private void spendCoinAndPlay() {

        final Context context = container.getLetoContext();

        // Unlike the third-party path, the replay waits for the server to confirm the spend; the
        // dialog is dismissed and the balance refreshed first.
        ApiUtil.spendCoin(context, this.model.gameId, 12, this.model.ticket, new HttpCallbackDecode(context, null) {
            @Override
            public void onDataSuccess(Object data) {
                onSpent((EmptyBean) data);
            }

            public void onSpent(EmptyBean data) {
                DialogUtil.dismissDialog();
                refreshUserCoin();
                playAgain();
            }

            // Keeps the default failure handling, then offers the retry dialog.
            @Override
            public void onFailure(String errorNo, String strMsg) {
                super.onFailure(errorNo, strMsg);
                showSpendFailedDialog();
            }
        });
    }

    private void refreshUserCoin() {

        final Context context = container.getLetoContext();

        MGCApiUtil.getUserCoin(context, new HttpCallbackDecode(context, null) {
            @Override
            public void onDataSuccess(Object data) {
                onUserCoinLoaded((GetUserCoinResultBean) data);
            }

            public void onUserCoinLoaded(GetUserCoinResultBean data) {
            }
        });
    }

    /**
     * Only the positive button retries; the retry shows the loading dialog first, and the spend
     * paths dismiss it.
     */
    private void showSpendFailedDialog() {

        DialogUtil.dismissDialog();

        final Context context = container.getLetoContext();

        DialogUtil.showRetryDialog(context, context.getString(MResource.getIdByName(context, "R.string.cgc_take_ticket_failed")), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (which == DialogInterface.BUTTON_POSITIVE) {
                    //重试
                    DialogUtil.showDialog(context, loadingText);

                    spendTicketThenPlay();
                }

            }
        });
    }

}

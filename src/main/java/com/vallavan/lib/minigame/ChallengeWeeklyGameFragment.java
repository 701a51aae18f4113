/*
 * Shows a game's weekly coupon challenge: the week's coupon count and progress, today's coupons in
 * a one-row grid, the prize pool split into five cuts, and the share the current count earns. On
 * start, a loading dialog covers a chained load: today's coupons first, then the wallet pools,
 * whose result fills the cut texts, partition text and rule title. Either load shows a retry
 * dialog when it fails or returns null. A bubble placed over an eligible video coupon starts a
 * video through the host's ApiContainer. When the video succeeds, a video coupon request replaces
 * the coupon data and redraws the progress.
 */
package com.vallavan.lib.minigame;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TableLayout;
import android.widget.TextView;

import com.vallavan.lib.leto.api.ApiContainer;
import com.vallavan.lib.leto.widget.ClickGuard;
import com.vallavan.lib.minigame.bean.GameInfo;
import com.pelnefen.game.base.http.YikeHttpCallback;
import com.pelnefen.game.base.util.DensityUtil;
import com.pelnefen.game.base.util.DialogUtil;
import com.pelnefen.game.base.util.MResource;
import com.pelnefen.game.base.util.ToastUtil;
import com.pelnefen.game.cgc.bean.YikeTodayCoupon;
import com.pelnefen.game.cgc.bean.YikeTodayCouponResultBean;
import com.pelnefen.game.cgc.bean.YikeVideoCouponResultBean;
import com.pelnefen.game.cgc.bean.YikeWalletPool;
import com.pelnefen.game.cgc.bean.YikeWalletPoolResultBean;
import com.pelnefen.game.cgc.holder.TodayCouponHolder;
import com.pelnefen.game.cgc.util.CGCUtil;
import com.pelnefen.game.cgc.util.YikeApiUtil;

import java.util.List;

public class ChallengeWeeklyGameFragment extends Fragment implements ApiContainer.IApiResultListener {
    /**
     * Stores the game under "model", the key onCreate reads back; a null game leaves that key out
     * of the arguments.
     */
    public static ChallengeWeeklyGameFragment newInstance(GameInfo game) {
        ChallengeWeeklyGameFragment fragment = new ChallengeWeeklyGameFragment();
        Bundle args = new Bundle();
        if (game != null) {
            args.putSerializable("model", game);
        }
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Casts the host activity, so this fragment must be hosted by ChallengeTaskDetailActivity or
     * this throws ClassCastException.
     */
    public ApiContainer getApiContainer() {
        return ((ChallengeTaskDetailActivity) getActivity()).getApiContainer();
    }

    private GameInfo game;

    private String loadingMessage;
    private String currencyUnit;
    private String loadFailedMessage;
    private Handler handler;

    /**
     * Null until the first coupon load succeeds; later it is replaced by the onResume refresh and
     * by the video coupon result.
     */
    private YikeTodayCouponResultBean todayCouponResult;

    /**
     * Set by the bubble click just before the video starts, and sent with the video coupon request
     * in onApiSuccess.
     */
    private String pendingCouponId;

    // weekly coupon counts at which the next pool cut is reached
    private int[] cutThresholds = new int[]{50, 150, 350, 450};

    private YikeWalletPoolResultBean walletPoolResult;
    /**
     * Stays 0 until a pool whose game id matches is found and parsed; a failed parse keeps the
     * previous value.
     */
    private int poolTotal;

    private ScrollView scrollRoot;
    private View contentView;
    private TextView weeklyCouponText;
    private TextView partitionText;

    private TableLayout ruleTable;
    private TextView ruleTitle;
    private TextView ruleSubTitle;
    private View ruleBackground;
    private ProgressBar couponProgress;
    private View awardListButton;

    private RecyclerView couponList;
    private FrameLayout couponListContainer;
    private LinearLayout videoBubble;
    /**
     * Five views whose positions match the 0 to 4 range returned by getPoolCutIndex.
     */
    private TextView[] poolCutTexts;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        handler = new Handler(Looper.getMainLooper());
        game = (GameInfo) getArguments().getSerializable("model");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FragmentActivity activity = getActivity();

        // The content view is inflated with no parent and added below, so this scroll layout must
        // not already hold a child, since a ScrollView takes only one.
        scrollRoot = (ScrollView) inflater.inflate(MResource.getIdByName(activity, "R.layout.leto_fragment_challenge_weekly_game"), container, false);
        contentView = inflater.inflate(MResource.getIdByName(activity, "R.layout.leto_fragment_challenge_weekly_game_content"), null, false);
        couponList = contentView.findViewById(MResource.getIdByName(activity, "R.id.coupon_list"));

        weeklyCouponText = contentView.findViewById(MResource.getIdByName(activity, "R.id.weekly_coupon"));
        partitionText = contentView.findViewById(MResource.getIdByName(activity, "R.id.partition"));
        ruleTable = contentView.findViewById(MResource.getIdByName(activity, "R.id.rule_table"));
        ruleTitle = contentView.findViewById(MResource.getIdByName(activity, "R.id.rule_title"));
        ruleSubTitle = contentView.findViewById(MResource.getIdByName(activity, "R.id.rule_sub_title"));
        ruleBackground = contentView.findViewById(MResource.getIdByName(activity, "R.id.rule_bg"));
        couponProgress = contentView.findViewById(MResource.getIdByName(activity, "R.id.coupon_progress"));
        awardListButton = contentView.findViewById(MResource.getIdByName(activity, "R.id.btn_award_list"));
        couponListContainer = contentView.findViewById(MResource.getIdByName(activity, "R.id.coupon_list_container"));
        videoBubble = contentView.findViewById(MResource.getIdByName(activity, "R.id.video_bubble"));
        poolCutTexts = new TextView[]{
                contentView.findViewById(MResource.getIdByName(activity, "R.id.pool_cut_1")),
                contentView.findViewById(MResource.getIdByName(activity, "R.id.pool_cut_2")),
                contentView.findViewById(MResource.getIdByName(activity, "R.id.pool_cut_3")),
                contentView.findViewById(MResource.getIdByName(activity, "R.id.pool_cut_4")),
                contentView.findViewById(MResource.getIdByName(activity, "R.id.pool_cut_5"))
        };

        scrollRoot.addView(contentView);

        loadingMessage = getString(MResource.getIdByName(activity, "R.string.loading"));
        currencyUnit = getString(MResource.getIdByName(activity, "R.string.cgc_dollar"));
        loadFailedMessage = getString(MResource.getIdByName(activity, "R.string.cgc_get_game_info_failed"));

        ruleTable.setBackgroundResource(MResource.getIdByName(activity, "R.drawable.leto_cgc_round_rect_bg_hollow_gray"));

        // Runs before any data arrives, so only the shared pool result can supply a title here;
        // otherwise the default title stays.
        updateRuleText();

        // Hidden until refreshTask finds a video coupon's cell, which is the only place it is made
        // visible.
        videoBubble.setVisibility(View.INVISIBLE);
        videoBubble.setOnClickListener(new ClickGuard.GuardedOnClickListener() {
            @Override
            public boolean onClicked() {
                // Stores the coupon id first, because onApiSuccess reads pendingCouponId once the
                // video finishes.
                int index = findVideoCouponIndex();
                pendingCouponId = todayCouponResult.getTodayCoupons().get(index).getCouponId();
                ApiContainer apiContainer = getApiContainer();
                if (apiContainer != null) {
                    apiContainer.showVideo(ChallengeWeeklyGameFragment.this);
                }
                return true;
            }
        });

        ruleBackground.setOnClickListener(new ClickGuard.GuardedOnClickListener() {
            @Override
            public boolean onClicked() {
                // Passes walletPoolResult as it stands, which is null until loadWalletPool
                // succeeds.
                ChallengeRuleActivity.start(ChallengeWeeklyGameFragment.this.getContext(), game.getGameId(), walletPoolResult);
                return true;
            }
        });

        awardListButton.setOnClickListener(new ClickGuard.GuardedOnClickListener() {
            @Override
            public boolean onClicked() {
                ChallengeAwardActivity.start(ChallengeWeeklyGameFragment.this.getContext());
                return true;
            }
        });

        return scrollRoot;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        FragmentActivity activity = getActivity();

        // Five columns match the adapter's fixed count of five, so all coupons sit in one row.
        couponList.setLayoutManager(new GridLayoutManager(activity, 5));
        couponList.setAdapter(new CouponAdapter());

        // The dialog stays up until the coupon load succeeds, or is swapped for a retry dialog.
        DialogUtil.showDialog(activity, loadingMessage);
        loadTodayCoupons();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The first resume comes before the async load returns, so only later resumes refresh.
        if (todayCouponResult != null) {
            YikeApiUtil.requestTodayCoupon(getActivity(), game.getGameId(), new YikeHttpCallback(getActivity()) {
                @Override
                public void onDataSuccess(Object data) {
                    handleTodayCoupons((YikeTodayCouponResultBean) data);
                }

                public void handleTodayCoupons(YikeTodayCouponResultBean result) {
                    // Only a change in the week count or in the number of coupons counts as new
                    // data; for example 40 coupons rising to 45 redraws, while changed coupons
                    // with the same count and size are ignored.
                    if (result != null && (result.getWeekCouponNum() != todayCouponResult.getWeekCouponNum() ||
                            result.getTodayCoupons().size() != todayCouponResult.getTodayCoupons().size())) {
                        todayCouponResult = result;
                        runOnMainThread(new Runnable() {
                            @Override
                            public void run() {
                                updateProgressBar();
                                updateRuleText();
                                updatePartitionText();
                                // Hides the bubble and posts refreshTask 200 ms later, after the
                                // grid has rebound, so the bubble moves to the new video coupon or
                                // stays hidden if none is left.
                                videoBubble.setVisibility(View.INVISIBLE);
                                handler.removeCallbacks(refreshTask);
                                handler.postDelayed(refreshTask, 200L);
                            }
                        });
                    }
                }
            });
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Stops a pending or retrying refreshTask from touching views after they are gone.
        handler.removeCallbacks(refreshTask);
    }

    // index of the most recent video coupon that can be extended, or -1
    private int findVideoCouponIndex() {
        int length = todayCouponResult.getTodayCoupons().size();
        for (int i = 0; i < length; i++) {
            YikeTodayCoupon coupon = todayCouponResult.getTodayCoupons().get(i);
            // Scans from index 0, so the first coupon that is recent, is a video and has a size of
            // at least 5 wins.
            if (!coupon.isRecently() || !coupon.isVideo() || coupon.getCouponSize() < 5) {
                continue;
            }
            return i;
        }
        return -1;
    }


    /**
     * Counts how many thresholds the week's count has reached; for example 200 fails 50 and 150
     * but is below 350, so it returns 2, and 450 or more returns 4.
     */
    private int getPoolCutIndex() {
        if (todayCouponResult == null) {
            return 0;
        } else {
            int couponNum = todayCouponResult.getWeekCouponNum();
            for (int i = 0; i < cutThresholds.length; i++) {
                if (couponNum < cutThresholds[i]) return i;
            }
            return cutThresholds.length;
        }
    }

    private void refreshPoolDisplay() {
        // Removes a pending refreshTask before posting it, so only one runs.
        handler.removeCallbacks(refreshTask);
        handler.postDelayed(refreshTask, 200L);

        // Fills the cut texts only when the pool gives exactly one cut per view; each is poolTotal
        // times the cut percent over 100, floored, for example 20000 at 30 shows 6000.
        if (walletPoolResult.getPoolCuts() != null && walletPoolResult.getPoolCuts().size() == poolCutTexts.length) {
            for (int i = 0; i < poolCutTexts.length; i++) {
                poolCutTexts[i].setText(String.format("%d%s", (int) Math.floor(poolTotal
                        * walletPoolResult.getPoolCuts().get(i).floatValue() / 100.0f), currencyUnit));
            }
        }

        updatePartitionText();
        updateRuleText();

        // Dismissed last, after every text has been filled.
        DialogUtil.dismissDialog();
    }

    private void updatePartitionText() {
        // Shows 0 with the unit until both loads are done and at least one coupon has been earned
        // this week.
        if (todayCouponResult == null || todayCouponResult.getWeekCouponNum() <= 0 || walletPoolResult == null) {
            partitionText.setText(String.format("0%s", currencyUnit));
        } else {
            int index = getPoolCutIndex();
            // Uses the same floor formula as the cut texts, with the cut chosen by
            // getPoolCutIndex.
            partitionText.setText(String.format("%d%s", (int) Math.floor(poolTotal
                    * walletPoolResult.getPoolCuts().get(index).floatValue() / 100.0f), currencyUnit));
        }
    }

    private void updateRuleText() {
        // Default title, kept whenever the code below returns early or the pool total fails to
        // parse.
        ruleTitle.setText("玩游戏, 瓜分奖金");

        // Prefers the shared static pool result, so a title can show before this fragment's own
        // load finishes.
        YikeWalletPoolResultBean walletPools = YikeWalletPoolResultBean.shared;
        if (walletPools == null) {
            walletPools = walletPoolResult;
        }
        if (walletPools == null) {
            return;
        }

        YikeWalletPool wp = walletPools.getPoolById(game.getGameId());
        if (wp == null) {
            return;
        }

        int couponNum = todayCouponResult != null ? todayCouponResult.getWeekCouponNum() : 0;
        if (couponNum > 0) {
            ruleSubTitle.setVisibility(View.VISIBLE);
            ruleSubTitle.setText(String.format("本周奖券: %d个", couponNum));

            int index = getPoolCutIndex();
            // Reads the cut from walletPoolResult, not from walletPools chosen above.
            int cut = (int) Math.floor(poolTotal * walletPoolResult.getPoolCuts().get(index).floatValue() / 100.0f);
            ruleTitle.setText(String.format("当前可瓜分%d元", cut));
        } else {
            try {
                Context context = getContext();
                // Integer.parseInt rejects decimal strings, so such a total keeps the default
                // title; for example "2500000" gives 25000, which is 10000 or more and shows as
                // 2.5 with the ten-thousands word.
                int total = Integer.parseInt(wp.getAllWalletPool()) / 100;
                ruleTitle.setText(String.format("玩游戏, 瓜分%s%s元", total >= 10000 ? String.format("%.1f",
                        total / 10000.0) : String.valueOf(total),
                        total >= 10000 ? context.getString(MResource.getIdByName(context, "R.string.cgc_ten_thousands")) : ""));
            } catch (NumberFormatException ignored) {
            }
        }
    }

    private void loadTodayCoupons() {
        // Shared by the first load and the coupon retry dialog; the wallet pool load is chained
        // only after coupons succeed.
        YikeApiUtil.requestTodayCoupon(getActivity(), game.getGameId(), new YikeHttpCallback(getActivity()) {
            @Override
            public void onDataSuccess(Object data) {
                handleTodayCoupons((YikeTodayCouponResultBean) data);
            }

            public void handleTodayCoupons(YikeTodayCouponResultBean result) {
                if (result != null) {
                    todayCouponResult = result;
                    // Dismisses the loading dialog and redraws progress on the UI thread, while
                    // the pool request below starts right away.
                    runOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            DialogUtil.dismissDialog();
                            updateProgressBar();
                        }
                    });
                    loadWalletPool();
                } else {
                    // A null result is treated as a failure, so the user can retry or leave.
                    showCouponRetryDialog();
                }
            }

            @Override
            public void onFailure(String code, String message) {
                super.onFailure(code, message);
                showCouponRetryDialog();
            }
        });
    }

    private void updateProgressBar() {
        // Progress is the count as a percent of the last count below the current threshold,
        // counted from zero, not from the band start; for example 100 gives 100*100/149 = 67, 49
        // gives 100, and 50 drops to 33.
        int couponNum = todayCouponResult.getWeekCouponNum();
        weeklyCouponText.setText(String.valueOf(couponNum));

        if (couponNum < 50) {
            couponProgress.setProgress((couponNum) * 100 / 49);
        } else if (couponNum < 150) {
            couponProgress.setProgress((couponNum) * 100 / 149);
        } else if (couponNum < 350) {
            couponProgress.setProgress((couponNum) * 100 / 349);
        } else if (couponNum < 450) {
            couponProgress.setProgress((couponNum) * 100 / 449);
        } else {
            // Past the last threshold the scale is 500 and is capped at 100; for example 475 gives
            // 95.
            couponProgress.setProgress(Math.min(100, couponNum * 100 / 500));
        }

        // Rebinds the five coupon cells from the new todayCouponResult.
        couponList.getAdapter().notifyDataSetChanged();
    }

    private void loadWalletPool() {
        YikeApiUtil.requestWalletPool(getActivity(), new YikeHttpCallback(getActivity()) {
            @Override
            public void onDataSuccess(Object data) {
                handleWalletPool((YikeWalletPoolResultBean) data);
            }

            public void handleWalletPool(YikeWalletPoolResultBean result) {
                if (result != null) {
                    walletPoolResult = result;

                    String gameId = game.getGameId();
                    // Uses the first pool whose game id equals this game's; game.getGameId() must
                    // not be null, since equals is called on it.
                    for (YikeWalletPool pool : (List<YikeWalletPool>) (List) result.getPools()) {
                        if (!gameId.equals(pool.getGameId())) {
                            continue;
                        }

                        try {
                            // Truncates toward zero, so "1234.9" gives 1234; a parse failure keeps
                            // the previous poolTotal.
                            poolTotal = (int) Double.parseDouble(pool.getAllWalletPool());
                        } catch (NumberFormatException ignored) {
                        }
                        break;
                    }

                    runOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            // Runs on the UI thread even when poolTotal was not found, in which
                            // case each cut shows 0.
                            refreshPoolDisplay();
                        }
                    });
                } else {
                    showPoolRetryDialog();
                }
            }

            @Override
            public void onFailure(String code, String message) {
                super.onFailure(code, message);
                showPoolRetryDialog();
            }
        });
    }

    private void showPoolRetryDialog() {
        runOnMainThread(new Runnable() {
            @Override
            public void run() {
                DialogUtil.dismissDialog();
                DialogUtil.showRetryDialog(getActivity(), loadFailedMessage, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The positive button reloads only the pool, since coupons are already
                        // loaded; any other button finishes the host activity.
                        if (which == DialogInterface.BUTTON_POSITIVE) {
                            DialogUtil.showDialog(getActivity(), loadingMessage);
                            loadWalletPool();
                        } else {
                            getActivity().finish();
                        }
                    }
                });
            }
        });
    }

    private void showCouponRetryDialog() {
        runOnMainThread(new Runnable() {
            @Override
            public void run() {
                DialogUtil.dismissDialog();
                DialogUtil.showRetryDialog(getActivity(), loadFailedMessage, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The positive button restarts the whole chain from the coupon load; any
                        // other button finishes the host activity.
                        if (which == DialogInterface.BUTTON_POSITIVE) {
                            DialogUtil.showDialog(getActivity(), loadingMessage);
                            loadTodayCoupons();
                        } else {
                            getActivity().finish();
                        }
                    }
                });
            }
        });
    }

    // places the video bubble above the video coupon, retrying until its holder is laid out
    private Runnable refreshTask = new Runnable() {

        @Override
        public void run() {
            // Stops without re-posting when there is no data or no eligible video coupon, leaving
            // the bubble hidden.
            if (todayCouponResult == null || todayCouponResult.getTodayCoupons() == null) return;

            int videoIndex = findVideoCouponIndex();
            if (videoIndex < 0) return;

            // The holder is null until the cell at that position is laid out, which sends control
            // to the 500 ms re-post below.
            RecyclerView.ViewHolder holder = couponList.findViewHolderForAdapterPosition(videoIndex);
            if (holder != null && holder instanceof TodayCouponHolder && holder.itemView != null) {
                Point originPoint = new Point();
                originPoint.x = holder.itemView.getWidth() / 2;
                // Aims at the cell's center, lifted 6 dp; for example a 100 by 120 px cell gives x
                // 50 and y 60 minus the lift in px.
                originPoint.y = holder.itemView.getHeight() / 2 - DensityUtil.dip2px(getContext(), 6.0f);
                // The point is converted with the cell view and couponListContainer, and the
                // result is used as margins inside that container's FrameLayout params.
                Point bubblePoint = CGCUtil.convertPoint(originPoint, holder.itemView, couponListContainer);

                FrameLayout.LayoutParams bubbleParams = (FrameLayout.LayoutParams) videoBubble.getLayoutParams();
                // Centers the bubble horizontally on the point and puts its bottom edge at the
                // point; for example with point (250, 300) and an 80 by 40 bubble, the margins are
                // 210 and 260.
                bubbleParams.leftMargin = bubblePoint.x - videoBubble.getWidth() / 2;
                bubbleParams.topMargin = bubblePoint.y - videoBubble.getHeight();
                videoBubble.setLayoutParams(bubbleParams);
                videoBubble.setVisibility(View.VISIBLE);
            } else {
                // Keeps re-posting every 500 ms until a holder exists or onDestroyView removes the
                // task.
                handler.postDelayed(refreshTask, 500L);
            }
        }

    };

    private class CouponAdapter extends RecyclerView.Adapter {

        @NonNull
        public TodayCouponHolder createCouponHolder(@NonNull ViewGroup parent, int viewType) {
            return TodayCouponHolder.create(getContext());
        }

        public void bindCouponHolder(@NonNull TodayCouponHolder holder, int position) {
            // Positions beyond the loaded coupons, or any position before loading, bind null, so
            // all five cells always draw.
            if (todayCouponResult == null || todayCouponResult.getTodayCoupons() == null ||
                    position >= todayCouponResult.getTodayCoupons().size()) {
                holder.onBind(null, position);
            } else {
                holder.onBind(todayCouponResult.getTodayCoupons().get(position), position);
            }
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return createCouponHolder(parent, viewType);
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            bindCouponHolder((TodayCouponHolder) holder, position);
        }

        @Override
        public int getItemCount() {
            return 5;
        }
    }

    private void runOnMainThread(Runnable runnable) {
        // Goes through getActivity(), so it needs the fragment attached to its activity.
        getActivity().runOnUiThread(runnable);
    }

    @Override
    public void onApiSuccess(ApiContainer.ApiName apiName) {
        final Context context = getContext();
        DialogUtil.showDialog(context, loadingMessage);

        YikeApiUtil.requestVideoCoupon(context, game.getGameId(), pendingCouponId, new YikeHttpCallback(context) {
            @Override
            public void onDataSuccess(Object data) {
                handleVideoCoupon((YikeVideoCouponResultBean) data);
            }

            public void handleVideoCoupon(YikeVideoCouponResultBean result) {
                if (result != null) {
                    videoBubble.setVisibility(View.INVISIBLE);
                    // The video coupon result is assigned as today's coupons, so it carries the
                    // same week count and list.
                    todayCouponResult = result;
                    // Called straight from the callback, without runOnMainThread; refreshTask is
                    // not posted, so the bubble stays hidden until onResume or a pool refresh
                    // posts it.
                    updateProgressBar();
                } else {
                    ToastUtil.show(ChallengeWeeklyGameFragment.this.getContext(), MResource.getIdByName(ChallengeWeeklyGameFragment.this.getContext(),
                            "R.string.cgc_get_video_coupon_failed"));
                }
                DialogUtil.dismissDialog();
            }

            @Override
            public void onFailure(String code, String message) {
                super.onFailure(code, message);
                DialogUtil.dismissDialog();
                ToastUtil.show(ChallengeWeeklyGameFragment.this.getContext(), MResource.getIdByName(ChallengeWeeklyGameFragment.this.getContext(), "R.string.cgc_get_video_coupon_failed"));
            }
        });
    }

    @Override
    public void onApiFailed(ApiContainer.ApiName apiName, boolean isDurationimeout) {
        // A true flag shows the message that asks for the full video; anything else shows the
        // general video failure message.
        if (isDurationimeout) {
            ToastUtil.show(getContext(), MResource.getIdByName(getContext(), "R.string.cgc_view_full_video_to_get_extra_coupon"));
        } else {
            ToastUtil.show(getContext(), MResource.getIdByName(getContext(), "R.string.cgc_view_video_failed"));
        }
    }
}

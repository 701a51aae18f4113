/*
 * Drives a profile screen with a horizontal list of games the user has played, total and today's
 * coin counts, a clear-cache action, a coin-float toggle and a withdraw entry. onCreateView binds
 * views and listeners and registers for EventBus. onActivityCreated loads the game list, shows a
 * loading dialog and fetches coins. onResume redraws coins and fetches again, and a GetCoinEvent
 * triggers another fetch. The adapter reads gameModels directly, so clearing that field empties
 * the list.
 */
package com.vallavan.lib.leto.mgc;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Keep;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.vallavan.lib.leto.Leto;
import com.vallavan.lib.leto.api.constant.Constant;
import com.vallavan.lib.leto.config.AppConfig;
import com.vallavan.lib.leto.mgc.bean.GetUserCoinResultBean;
import com.vallavan.lib.leto.mgc.holder.MyGameHolder;
import com.vallavan.lib.leto.mgc.model.MGCSharedModel;
import com.vallavan.lib.leto.mgc.thirdparty.IWithdraw;
import com.vallavan.lib.leto.mgc.thirdparty.WithdrawRequest;
import com.vallavan.lib.leto.mgc.util.MGCApiUtil;
import com.vallavan.lib.leto.mgc.util.MGCDialogUtil;
import com.vallavan.lib.leto.widget.ClickGuard;
import com.pelnefen.game.base.bean.GameModel;
import com.pelnefen.game.base.event.GetCoinEvent;
import com.pelnefen.game.base.http.HttpCallbackDecode;
import com.pelnefen.game.base.login.LoginManager;
import com.pelnefen.game.base.statistic.GameStatisticManager;
import com.pelnefen.game.base.statistic.StatisticEvent;
import com.pelnefen.game.base.util.BaseAppUtil;
import com.pelnefen.game.base.util.DialogUtil;
import com.pelnefen.game.base.util.GameUtil;
import com.pelnefen.game.base.util.MResource;
import com.pelnefen.game.base.util.StorageUtil;
import com.pelnefen.game.base.view.SwitchButtonO;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MeFragment extends Fragment {
    private RecyclerView gameList;
    private View clearCacheButton;
    private View coinFloatSwitchBar;
    private SwitchButtonO coinFloatSwitch;
    private TextView totalCoinText;
    private TextView todayCoinText;
    private View withdrawButton;
    private TextView withdrawText;
    private View myGamesPanel;
    private View totalCoinLayout;
    private View todayCoinLayout;
    /**
     * Shared with MyGamesAdapter, which reads it on every count and bind; null means no items.
     */
    private List<GameModel> gameModels;
    /**
     * Latest coin result, written before the UI runnable that reads it is posted.
     */
    private GetUserCoinResultBean userCoinResult;
    private View rootView;
    private AppConfig appConfig;
    private String loadingText;
    private String failedText;
    LinearLayout coinView;
    LinearLayout withdrawField;

    @Keep
    public static MeFragment create(AppConfig appConfig) {
        MeFragment frg = new MeFragment();
        Bundle args = new Bundle();
        args.putParcelable("appconfig", appConfig);
        frg.setArguments(args);
        return frg;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        Context context = this.getContext();
        rootView = inflater.inflate(MResource.getIdByName(context, "R.layout.leto_mgc_me_fragment"), container, false);
        gameList = rootView.findViewById(MResource.getIdByName(context, "R.id.list"));
        myGamesPanel = rootView.findViewById(MResource.getIdByName(context, "R.id.my_games_panel"));
        clearCacheButton = rootView.findViewById(MResource.getIdByName(context, "R.id.clear_cache"));
        coinFloatSwitchBar = rootView.findViewById(MResource.getIdByName(context, "R.id.coin_float_switch_bar"));
        coinFloatSwitch = rootView.findViewById(MResource.getIdByName(context, "R.id.coin_float_switch"));
        totalCoinText = rootView.findViewById(MResource.getIdByName(context, "R.id.total_coin"));
        todayCoinText = rootView.findViewById(MResource.getIdByName(context, "R.id.today_coin"));
        withdrawButton = rootView.findViewById(MResource.getIdByName(context, "R.id.withdraw"));
        withdrawText = rootView.findViewById(MResource.getIdByName(context, "R.id.tv_withdraw"));
        totalCoinLayout = rootView.findViewById(MResource.getIdByName(context, "R.id.ll_total_coin"));
        todayCoinLayout = rootView.findViewById(MResource.getIdByName(context, "R.id.ll_today_coin"));
        coinView = rootView.findViewById(MResource.getIdByName(context, "R.id.coin_view"));
        withdrawField = rootView.findViewById(MResource.getIdByName(context, "R.id.withdraw_field"));

        // For the BUSHUBAO channel only, the withdraw label gets replacement text; other channels
        // keep the layout's text.
        if (BaseAppUtil.getChannelID(getContext()).equals(AppChannel.BUSHUBAO.getValue())) {
            withdrawText.setText("兑换燃力");
        }
        // The whole coin view is hidden only when both flags are set; the exchange flag alone
        // hides just the withdraw field below.
        if (MGCSharedModel.hideExchangeBtn && MGCSharedModel.hideMycoins) {
            coinView.setVisibility(View.GONE);
        }
        if (MGCSharedModel.hideExchangeBtn) {
            withdrawField.setVisibility(View.GONE);
        }
        // May be null if the fragment was not built through create; reportCoinLog then skips
        // reporting.
        appConfig = (AppConfig) getArguments().getParcelable("appconfig");
        loadingText = context.getString(MResource.getIdByName(context, "R.string.loading"));
        failedText = context.getString(MResource.getIdByName(context, "R.string.leto_mgc_failed_get_user_coin"));

        clearCacheButton.setOnClickListener(new ClickGuard.GuardedOnClickListener() {
            @Override
            public boolean onClicked() {
                MGCDialogUtil.showClearCacheDialog(MeFragment.this.getContext(), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Only the positive button clears anything. Setting gameModels to null
                        // makes getItemCount return 0, and the notify redraws the list empty. If
                        // clearCache throws, the remaining steps are skipped.
                        if(which == DialogInterface.BUTTON_POSITIVE) {
                            try {
                                StorageUtil.clearCache(MeFragment.this.getContext());
                                gameModels = null;
                                if (gameList.getAdapter() != null) {
                                    gameList.getAdapter().notifyDataSetChanged();
                                }
                                myGamesPanel.setVisibility(View.GONE);
                                reportCoinLog(StatisticEvent.LETO_COIN_GAMECENTER_CLEAR.ordinal());
                            } catch (Exception e) {

                            }
                        }
                    }
                });
                return true;
            }
        });
        coinFloatSwitchBar.setOnClickListener(new ClickGuard.GuardedOnClickListener() {
            @Override
            public boolean onClicked() {
                // Flipping the switch fires its checked-change listener, so a tap on the bar saves
                // and reports through the same path as a tap on the switch.
                coinFloatSwitch.setChecked(!coinFloatSwitch.isChecked());
                return true;
            }
        });
        // The initial state is set before the listener is attached, so restoring it neither saves
        // the setting nor sends a report.
        coinFloatSwitch.setChecked(MGCSharedModel.shouldShowCoinFloat(getContext()));
        coinFloatSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                MGCSharedModel.setShowCoinFloat(getContext(), isChecked);
                reportCoinLog(StatisticEvent.LETO_COIN_GAMECENTER_TIMER_SWITCH.ordinal());
            }
        });
        withdrawButton.setOnClickListener(new ClickGuard.GuardedOnClickListener() {
            @Override
            public boolean onClicked() {
                IWithdraw withdraw = Leto.getInstance().getThirdpartyWithdraw();
                // The third-party path needs both the MGCSharedModel flag and a registered
                // IWithdraw; anything else falls back to the built-in WithdrawActivity.
                if (MGCSharedModel.thirdpartyWithdraw && withdraw != null) {
                    withdraw();
                } else {
                    WithdrawActivity.start(MeFragment.this.getContext());
                }
                return true;
            }
        });

        totalCoinLayout.setOnClickListener(new ClickGuard.GuardedOnClickListener() {
            @Override
            public boolean onClicked() {
                // Tapping a coin row does nothing unless a third-party coin listener is
                // registered.
                if (Leto.getInstance().getThirdpartyCoinListener() != null) {
                    Leto.getInstance().getThirdpartyCoinListener().onTotalCoin();
                }
                return true;
            }
        });

        todayCoinLayout.setOnClickListener(new ClickGuard.GuardedOnClickListener() {
            @Override
            public boolean onClicked() {
                if (Leto.getInstance().getThirdpartyCoinListener() != null) {
                    Leto.getInstance().getThirdpartyCoinListener().onTodayCoin();
                }
                return true;
            }
        });
        // EventBus refuses to register the same subscriber twice, and onCreateView can run again
        // on one fragment instance; onDestroy unregisters once.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        return rootView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Context context = this.getContext();
        // Loads only the play-type game list of the current user.
        gameModels = GameUtil.loadGameList(getContext(), LoginManager.getUserId(context), GameUtil.USER_GAME_TYPE_PLAY);
        if (gameModels == null || gameModels.isEmpty()) {
            myGamesPanel.setVisibility(View.GONE);
        } else {
            // One span with orientation 0 (HORIZONTAL) lays the games out as a single scrolling
            // row.
            gameList.setLayoutManager(new StaggeredGridLayoutManager(1, 0));
            gameList.setAdapter(new MyGamesAdapter());
        }
        // The loading dialog stays up until showUserCoin or showLoadFailedDialog dismisses it.
        DialogUtil.showDialog(context, loadingText);
        loadUserCoin();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Shows the MGCSharedModel values at once, before the request below completes.
        totalCoinText.setText(String.valueOf(MGCSharedModel.myCoin));
        todayCoinText.setText(String.valueOf(MGCSharedModel.todayCoin));
        Context context = getContext();
        MGCApiUtil.getUserCoin(context, new HttpCallbackDecode<GetUserCoinResultBean>(context, null) {
            @Override
            public void onDataSuccess(GetUserCoinResultBean data) {
                updateCoinViews(data);
            }

            // A failed refresh here leaves the labels as they are, with no dialog.
            @Override
            public void onFailure(String code, String msg) {
            }

            // Redraws from the MGCSharedModel fields, not from data, so the labels show whatever
            // those fields hold when the response arrives.
            public void updateCoinViews(GetUserCoinResultBean data) {
                totalCoinText.setText(String.valueOf(MGCSharedModel.myCoin));
                todayCoinText.setText(String.valueOf(MGCSharedModel.todayCoin));
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        EventBus.getDefault().unregister(this);
    }

    private void onWithdrawFallback() {

    }

    /**
     * The IWithdraw is re-read here rather than trusting the click handler's check;
     * onWithdrawFallback runs when none is registered.
     */
    private void withdraw() {
        Context context = getContext();
        IWithdraw thirdpartyWithdraw = Leto.getInstance().getThirdpartyWithdraw();
        if (thirdpartyWithdraw != null) {
            thirdpartyWithdraw.requestWithdraw(context, new WithdrawRequest(context));
        } else {
            onWithdrawFallback();
        }
    }

    /**
     * No loading dialog is shown here; callers that want one (onActivityCreated, the retry button)
     * show it first.
     */
    private void loadUserCoin() {
        Context context = this.getContext();
        MGCApiUtil.getUserCoin(context, new HttpCallbackDecode<GetUserCoinResultBean>(context, null) {
            @Override
            public void onDataSuccess(GetUserCoinResultBean data) {
                handleUserCoin(data);
            }

            @Override
            public void onFailure(String code, String msg) {
                super.onFailure(code, msg);
                // With Constant.FAKE_DATA set, a failure shows
                // GetUserCoinResultBean.debugFakeData() instead of the retry dialog.
                if (Constant.FAKE_DATA) {
                    showUserCoin(GetUserCoinResultBean.debugFakeData());
                } else {
                    MeFragment.this.showLoadFailedDialog();
                }
            }

            void handleUserCoin(GetUserCoinResultBean coinResultBean) {
                // A successful response with null data is handled like a failure.
                if (coinResultBean != null) {
                    showUserCoin(coinResultBean);
                } else {
                    MeFragment.this.showLoadFailedDialog();
                }
            }
        });
    }

    /**
     * The field is set before posting so the runnable reads this result. Posting to the UI thread
     * matters because refreshCoin calls loadUserCoin from a background thread.
     */
    private void showUserCoin(GetUserCoinResultBean coin) {
        userCoinResult = coin;
        runOnUi(new Runnable() {
            @Override
            public void run() {
                totalCoinText.setText(String.valueOf(userCoinResult.getCoins()));
                todayCoinText.setText(String.valueOf(userCoinResult.getToday_coins()));
                DialogUtil.dismissDialog();
            }
        });
    }

    /**
     * The positive button shows the loading dialog again and retries. Any other button finishes
     * the host activity, leaving the screen without coin data.
     */
    private void showLoadFailedDialog() {
        Context context = this.getContext();
        DialogUtil.dismissDialog();
        MGCDialogUtil.showRetryDialog(context, failedText, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (which == DialogInterface.BUTTON_POSITIVE) {
                    DialogUtil.showDialog(MeFragment.this.getContext(), loadingText);
                    MeFragment.this.loadUserCoin();
                } else {
                    MeFragment.this.getActivity().finish();
                }
            }
        });
    }

    /**
     * Requires the fragment to be attached; getActivity() is null otherwise.
     */
    private void runOnUi(Runnable runnable) {
        getActivity().runOnUiThread(runnable);
    }

    /**
     * Skipped when appConfig is null. Each report carries the app's config fields, the current
     * coin-float setting and fixed zeros in the remaining numeric slots.
     */
    private void reportCoinLog(int event) {
        if(appConfig != null) {
            GameStatisticManager.statisticCoinLog(getContext(), appConfig.getAppId(), event,
                    appConfig.getClientKey(), appConfig.getPackageType(), appConfig.getMgcGameVersion(),
                    MGCSharedModel.shouldShowCoinFloat(getContext()), 0, 0, 0, appConfig.getCompact(), 0);
        }
    }

    /**
     * Reads gameModels live, so any change to that field shows after a notify.
     */
    private class MyGamesAdapter extends RecyclerView.Adapter {
        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            this.bindHolder((MyGameHolder) holder, position);
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return this.createHolder(parent, viewType);
        }

        @NonNull
        public MyGameHolder createHolder(@NonNull ViewGroup parent, int viewType) {
            // Builds each holder from rootView's context; viewType is not used, since every item
            // uses MyGameHolder.
            return MyGameHolder.create(rootView.getContext());
        }

        public void bindHolder(@NonNull MyGameHolder holder, int position) {
            GameModel m = gameModels.get(position);
            holder.onBind(m, position);
        }

        @Override
        public int getItemCount() {
            // Returns 0 when gameModels is null, such as after a cache clear, so bindHolder is
            // never called on a null list.
            return gameModels == null ? 0 : gameModels.size();
        }
    }

    /**
     * In BACKGROUND mode EventBus delivers off the main thread, so the resulting UI update goes
     * through runOnUi in showUserCoin.
     */
    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void refreshCoin(GetCoinEvent event) {
        loadUserCoin();
    }
}

/*
 * Offers the player a reward video for keeping their coins, and reports the outcome to a
 * GameCoinDoneListener. A tap on the video button asks ApiContainer to play a video, and this
 * dialog receives the result as its listener. On success a pre-add server request runs, then
 * either a third-party mintage request or an add-coin request, ending in showReward or
 * showFailure. After a reward, a main-thread Handler counts down and closes the dialog by itself.
 * Every exit goes through close, which reports the API flag and the current coinCount; the host
 * container is paused while the dialog is attached and resumed on detach.
 */
package com.vallavan.lib.leto.mgc.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Outline;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.NonNull;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewOutlineProvider;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.vallavan.lib.leto.Leto;
import com.vallavan.lib.leto.api.ApiContainer;
import com.vallavan.lib.leto.config.AppConfig;
import com.vallavan.lib.leto.interfaces.ILetoContainer;
import com.vallavan.lib.leto.interfaces.ILetoContainerProvider;
import com.vallavan.lib.leto.mgc.bean.AddCoinResultBean;
import com.vallavan.lib.leto.mgc.bean.PreAddCoinResultBean;
import com.vallavan.lib.leto.mgc.model.MGCSharedModel;
import com.vallavan.lib.leto.mgc.thirdparty.IMintage;
import com.vallavan.lib.leto.mgc.thirdparty.MintageRequest;
import com.vallavan.lib.leto.mgc.thirdparty.MintageResult;
import com.vallavan.lib.leto.mgc.util.MGCApiUtil;
import com.vallavan.lib.leto.utils.DeviceInfo;
import com.vallavan.lib.leto.widget.ClickGuard;
import com.pelnefen.game.base.http.HttpCallbackDecode;
import com.pelnefen.game.base.statistic.GameStatisticManager;
import com.pelnefen.game.base.statistic.StatisticEvent;
import com.pelnefen.game.base.util.DensityUtil;
import com.pelnefen.game.base.util.DialogUtil;
import com.pelnefen.game.base.util.MResource;
import com.pelnefen.game.base.util.ToastUtil;

public class GiveUpCoinDialog extends Dialog implements ApiContainer.IApiResultListener {
    /**
     * Message code for one countdown tick; close and onDetachedFromWindow both remove pending
     * ticks so none fires after dismissal.
     */
    private final static int WHAT_COUNTDOWN = 1111;
    private ImageView videoIcon;
    private TextView closeButton;
    private TextView coinText;
    private TextView videoLabel;
    private TextView hintText;
    private View videoView;

    private GameCoinDialog.GameCoinDoneListener listener;
    private ILetoContainer letoContainer;
    private ApiContainer apiContainer;
    private AppConfig appConfig;

    /**
     * Set only by showReward; it switches the video button and the back key from "play video" to
     * "close".
     */
    private boolean rewarded;
    /**
     * Set as soon as the video API reports success, before any coin request, so the listener can
     * receive true even when a later coin request fails.
     */
    private boolean apiSucceeded;
    private int coinsMultiple;
    /**
     * Seconds left before auto-close; it is never reset, so the countdown runs once per dialog.
     */
    private int countdown = 3;
    /**
     * Starts as the constructor amount, is replaced by the pre-add and add-coin results, and is
     * zeroed by the close button; close passes whatever value it holds then.
     */
    private int coinCount;
    private long gameTime;
    private long sessionTime;

    private String loadingText;
    private String confirmText;
    private String videoCoinFailedText;
    private String videoAddCoinFailedText;
    private String needViewVideoText;
    private String addCoinFailedText;
    private String congratulateText;

    private Handler countdownHandler;

    public GiveUpCoinDialog(@NonNull final Context context, int coinCount, long gameTime, long sessionTime, GameCoinDialog.GameCoinDoneListener listener) {
        super(context, MResource.getIdByName(context, "R.style.LetoCustomDialog"));
        this.listener = listener;
        this.sessionTime = sessionTime;
        this.gameTime = gameTime;
        this.coinCount = coinCount;
        // Each tick decrements countdown and reschedules itself. Starting from 3, the label shows
        // (2), then (1), and the third tick reaches 0 and closes, about three seconds after
        // showReward.
        countdownHandler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case WHAT_COUNTDOWN:
                        countdown--;
                        if (countdown <= 0) {
                            close();
                        } else {
                            videoLabel.setText(String.format("%s(%d)", confirmText, countdown));
                            countdownHandler.sendEmptyMessageDelayed(WHAT_COUNTDOWN, 1000);
                        }
                        break;
                    default:
                        super.handleMessage(msg);
                        break;
                }
            }
        };
        // The container comes from the context itself or from a provider; if neither applies,
        // letoContainer, appConfig and apiContainer stay null and onAttachedToWindow closes at
        // once.
        if (context instanceof ILetoContainer) this.letoContainer = (ILetoContainer) context;
        else if (context instanceof ILetoContainerProvider)
            letoContainer = ((ILetoContainerProvider) context).getLetoContainer();
        if (letoContainer != null) {
            appConfig = letoContainer.getAppConfig();
            apiContainer = new ApiContainer(letoContainer);
        }
        final LayoutInflater in = LayoutInflater.from(context);
        int id = MResource.getIdByName(context, "R.layout.leto_mgc_dialog_give_up_coin");
        final View view = in.inflate(id, null);
        videoView = view.findViewById(MResource.getIdByName(context, "R.id.video"));
        videoLabel = view.findViewById(MResource.getIdByName(context, "R.id.video_label"));
        videoIcon = view.findViewById(MResource.getIdByName(context, "R.id.video_icon"));
        closeButton = view.findViewById(MResource.getIdByName(context, "R.id.close"));
        coinText = view.findViewById(MResource.getIdByName(context, "R.id.coin"));
        hintText = view.findViewById(MResource.getIdByName(context, "R.id.hint"));
        final View content = view.findViewById(MResource.getIdByName(context, "R.id.content"));

        loadingText = context.getString(MResource.getIdByName(context, "R.string.loading"));
        confirmText = context.getString(MResource.getIdByName(context, "R.string.confirm"));
        videoCoinFailedText = context.getString(MResource.getIdByName(context, "R.string.leto_mgc_video_coin_failed"));
        videoAddCoinFailedText = context.getString(MResource.getIdByName(context, "R.string.leto_mgc_video_add_coin_failed"));
        needViewVideoText = context.getString(MResource.getIdByName(context, "R.string.leto_mgc_need_view_video_complete"));
        addCoinFailedText = context.getString(MResource.getIdByName(context, "R.string.leto_mgc_add_coin_failed"));
        congratulateText = context.getString(MResource.getIdByName(context, "R.string.leto_mgc_congratulate_get_coin"));

        // Corners are rounded only above LOLLIPOP; the outline reads the content size when asked,
        // so it follows layout changes, with a 6dp radius.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {
            content.setOutlineProvider(new ViewOutlineProvider() {
                @Override
                public void getOutline(View view, Outline outline) {
                    outline.setRoundRect(0, 0, content.getWidth(), content.getHeight(), DensityUtil.dip2px(context, 6));
                }
            });
            content.setClipToOutline(true);
        }
        coinText.setText(String.valueOf(coinCount));
        // Before a reward this starts the video; afterwards it acts as the confirm button and
        // closes before the countdown ends.
        videoView.setOnClickListener(new ClickGuard.GuardedOnClickListener() {
            @Override
            public boolean onClicked() {
                if (rewarded) {
                    close();
                } else {
                    showRewardVideo();
                }
                return true;
            }
        });
        closeButton.setOnClickListener(new ClickGuard.GuardedOnClickListener() {
            @Override
            public boolean onClicked() {
                // Giving up forfeits the coins, so the listener receives 0.
                GiveUpCoinDialog.this.coinCount = 0;
                close();
                return true;
            }
        });
        setContentView(view);
        setCanceledOnTouchOutside(false);
        final Window window = getWindow();
        final WindowManager.LayoutParams attrs = window.getAttributes();
        window.setGravity(Gravity.CENTER);
        // Sets the width in the window's attribute object to the full device width.
        attrs.width = DeviceInfo.getWidth(context);
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Without a container no video can be shown, so the dialog closes with the add-coin
        // failure toast as soon as it is attached.
        if (letoContainer == null) {
            showToastAndClose(addCoinFailedText);
        } else {
            letoContainer.pauseContainer();
        }
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Stops the countdown however the dialog was dismissed, then lets the container run again.
        countdownHandler.removeMessages(WHAT_COUNTDOWN);
        if (letoContainer != null) {
            letoContainer.resumeContainer();
        }
    }

    private void showToastAndClose(String toastText) {
        // Hides the shared loading dialog first so it does not outlive this one.
        DialogUtil.dismissDialog();
        ToastUtil.show(getContext(), toastText);
        close();
    }

    private void close() {
        // The listener is notified before dismissal, and the container's interceptor is cleared.
        if (listener != null) listener.onGameCoinDone(apiSucceeded, coinCount);
        if (letoContainer != null) {
            letoContainer.setInterceptor(null);
        }
        countdownHandler.removeMessages(WHAT_COUNTDOWN);
        dismiss();
    }

    @Override
    public void onBackPressed() {
        // Back is ignored until a reward is shown, so the player must watch the video or use the
        // close button.
        if (rewarded) {
            close();
        }
    }

    private void showRewardVideo() {
        // With no container the tap does nothing.
        if (apiContainer != null) {
            apiContainer.showVideo(this);
        }
    }

    private void requestThirdpartyCoin(int coinCount) {
        final Context context = getContext();
        DialogUtil.showDialog(context, loadingText);
        IMintage carcy = Leto.getInstance().getThirdpartyMintage();
        // Fails when no mintage is set or the amount is not positive. On success the mintage
        // result's coin is displayed, but the coinCount field keeps the pre-add value, which is
        // what close reports.
        if (carcy != null && coinCount > 0) {
            carcy.requestMintage(context, new MintageRequest(context, 3, appConfig.getAppId(), coinCount) {
                @Override
                public void notifyMintageResult(MintageResult mintageResult) {
                    int ecode = mintageResult.getErrCode();
                    if (ecode == 0) {
                        int coin = mintageResult.getCoin();
                        showReward(coin);
                    } else {
                        showFailure(videoAddCoinFailedText);
                    }
                }
            });
        } else {
            showFailure(videoAddCoinFailedText);
        }
    }

    private void requestPreAddCoin() {
        final Context context = getContext();
        DialogUtil.showDialog(context, loadingText);
        // Times are in milliseconds and are cut to whole seconds by integer division, e.g. 65432
        // ms becomes 65.
        MGCApiUtil.preAddCoin(context, appConfig.getAppId(), (int) (gameTime / 1000), (int) (sessionTime / 1000), 3, new HttpCallbackDecode<PreAddCoinResultBean>(context, null) {
            @Override
            public void onDataSuccess(PreAddCoinResultBean data) {
                onPreAddCoinResult(data);
            }

            @Override
            public void onFailure(String errorCode, String errorMsg) {
                super.onFailure(errorCode, errorMsg);
                showFailure(videoCoinFailedText);
            }

            public void onPreAddCoinResult(PreAddCoinResultBean result) {
                if (result != null) {
                    // Store the server's amount and multiple; the multiple is later sent with the
                    // statistic.
                    coinCount = result.getAdd_coins();
                    coinsMultiple = result.getCoins_multiple();
                    IMintage carcy = Leto.getInstance().getThirdpartyMintage();
                    // The third-party path needs both the shared flag and a registered mintage;
                    // otherwise the server token from this result is spent through addCoin.
                    if (MGCSharedModel.thirdpartyCoin && carcy != null) {
                        requestThirdpartyCoin(coinCount);
                    } else {
                        addCoin(result.getCoins_token(), coinCount);
                    }
                } else {
                    showFailure(videoCoinFailedText);
                }
            }

        });
    }

    private void addCoin(String token, int coinCount) {
        final Context context = getContext();
        MGCApiUtil.addCoin(context, appConfig.getAppId(), coinCount, token, 3, new HttpCallbackDecode<AddCoinResultBean>(context, null) {
            @Override
            public void onDataSuccess(AddCoinResultBean data) {
                onAddCoinResult(data);
            }

            @Override
            public void onFailure(String errorCode, String errorMsg) {
                super.onFailure(errorCode, errorMsg);
                showFailure(videoAddCoinFailedText);
            }

            public void onAddCoinResult(AddCoinResultBean result) {
                if (result != null) {
                    // Keep the amount the server confirms, so close reports it.
                    GiveUpCoinDialog.this.coinCount = result.getAdd_coins();
                    showReward(GiveUpCoinDialog.this.coinCount);
                } else {
                    showFailure(videoAddCoinFailedText);
                }
            }
        });
    }

    private void showFailure(String text) {
        showToastAndClose(text);
    }

    private void showReward(int coinCount) {
        // Marks the reward and hides the close button, so only confirm, back or the countdown can
        // end the dialog now; the first tick is scheduled one second later.
        rewarded = true;
        closeButton.setVisibility(View.GONE);
        videoLabel.setText(String.format("%s(%d)", confirmText, countdown));
        videoIcon.setVisibility(View.GONE);
        countdownHandler.sendEmptyMessageDelayed(WHAT_COUNTDOWN, 1000);
        coinText.setText(String.format("+%d", coinCount));
        hintText.setText(congratulateText);
        reportCoinStatistic(StatisticEvent.LETO_HIGH_COIN_GOT.ordinal(), coinCount, coinsMultiple);
        // The loading dialog shown by the request steps is hidden only here or on failure.
        DialogUtil.dismissDialog();
        IMintage carcy = Leto.getInstance().getThirdpartyMintage();
        // The server is told of a third-party mintage only on that same flag-and-mintage path.
        if (MGCSharedModel.thirdpartyCoin && carcy != null) {
            MGCApiUtil.reportThirdpartyMintage(getContext(), appConfig.getAppId(), (int) (sessionTime / 1000), coinCount, 3);
        }
    }


    private void reportCoinStatistic(int count, int coinCount, int coinsMultiple) {
        // Without an app config no statistic is sent.
        if (appConfig != null) {
            GameStatisticManager.statisticCoinLog(getContext(), appConfig.getAppId(), count, appConfig.getClientKey(), appConfig.getPackageType(),
                    appConfig.getMgcGameVersion(), MGCSharedModel.shouldShowCoinFloat(getContext()), coinCount, 0, coinsMultiple,
                    appConfig.getCompact(), 0);
        }
    }

    @Override
    public void onApiSuccess(ApiContainer.ApiName name) {
        apiSucceeded = true;
        requestPreAddCoin();
    }

    @Override
    public void onApiFailed(ApiContainer.ApiName name, boolean viewVideoComplete) {
        // A video that was not watched to the end keeps the dialog open with rewarded still false,
        // so the player can tap the video again; any other failure closes it.
        if (viewVideoComplete) {
            DialogUtil.dismissDialog();
            ToastUtil.show(getContext(), needViewVideoText);
        } else {
            showToastAndClose(videoCoinFailedText);
        }
    }
}

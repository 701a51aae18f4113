/*
 * Shows the reward dialog for coins earned by playing a game, and then claims those coins. When it
 * attaches, it pauses the host container and makes a pre-add request to preview the reward. The
 * user can then claim directly or watch a video first. Either way the claim goes through
 * preAddCoin, then to addCoin (server token) or addThirdpartyCoin (host mintage), and ends in
 * onCoinAdded or exitWithMsg. After a successful claim, a main-looper countdown closes the dialog.
 * exit reports _videoViewed and _addCoin to the done listener.
 */
package com.vallavan.lib.leto.mgc.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.Keep;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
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
import com.vallavan.lib.leto.mgc.bean.GetUserCoinResultBean;
import com.vallavan.lib.leto.mgc.bean.PreAddCoinResultBean;
import com.vallavan.lib.leto.mgc.model.MGCSharedModel;
import com.vallavan.lib.leto.mgc.thirdparty.IMintage;
import com.vallavan.lib.leto.mgc.thirdparty.MintageRequest;
import com.vallavan.lib.leto.mgc.thirdparty.MintageResult;
import com.vallavan.lib.leto.mgc.util.MGCApiUtil;
import com.vallavan.lib.leto.mgc.util.MGCDialogUtil;
import com.vallavan.lib.leto.trace.LetoTrace;
import com.vallavan.lib.leto.utils.DeviceInfo;
import com.vallavan.lib.leto.widget.ClickGuard;
import com.pelnefen.game.base.http.HttpCallbackDecode;
import com.pelnefen.game.base.statistic.GameStatisticManager;
import com.pelnefen.game.base.statistic.StatisticEvent;
import com.pelnefen.game.base.util.DialogUtil;
import com.pelnefen.game.base.util.MResource;
import com.pelnefen.game.base.util.ToastUtil;

/**
 * 玩游戏赚钱Dialog
 */
@Keep
public class GameCoinDialog extends Dialog implements ApiContainer.IApiResultListener {

    /**
     * Told once when the dialog exits through exit(), with whether a video was fully viewed and
     * the last coin amount held in _addCoin.
     */
    public interface GameCoinDoneListener {
        void onGameCoinDone(boolean videoViewed, int addCoin);
    }

    /**
     * Comes from the Context, either directly or through ILetoContainerProvider. When it stays
     * null, _appConfig and _apiContainer also stay null and onAttachedToWindow closes the dialog
     * at once.
     */
    private ILetoContainer _letoContainer;
    private GameCoinDoneListener _doneListener;
    private TextView _titleLabel;
    private View _videoButton;
    private TextView _videoLabel;
    private ImageView _videoIconView;
    private TextView _auxButton;
    private TextView _coinLabel;
    private TextView _myCoinLabel;
    private TextView _myMoneyLabel;
    /**
     * Play durations in milliseconds. Requests send them in seconds, for example 95000 becomes 95.
     */
    private long _todayTime;
    private long _gameTime;
    private int _closeTimeLeft = 3;  // 自动关闭倒计时秒数
    private boolean _coinAdded;
    /**
     * Set only by onApiSuccess. It turns the request scene from 1 into 2, or into 3 in high-coin
     * mode, and chooses which statistic event is reported.
     */
    private boolean _videoViewed;
    /**
     * Holds the pre-add amount first, then the amount confirmed by addCoin. This value is passed
     * to the done listener and the give-up dialog.
     */
    private int _addCoin;
    /**
     * Holds the multiplier from the last preAddCoin response. It is reported with the video and
     * high-coin statistic events.
     */
    private int _addCoinRatio;
    private static final int MSG_CLOSE_COUNTDOWN = 1111;
    private Handler _handler;
    private ApiContainer _apiContainer;
    private String _loading;
    private String _confirm;
    private String _close;
    private AppConfig _appConfig;
    /**
     * In high-coin mode the auxiliary button becomes a close button that leads to the give-up
     * dialog, and the video button either plays the video or exits.
     */
    private boolean _highCoin;
    /**
     * Cleared only on the high-coin give-up path, so the container stays paused while the give-up
     * dialog takes over.
     */
    private boolean _shouldResumeContainer = true;

    private String _leto_mgc_dollar;
    private String _leto_mgc_video_coin_failed;
    private String _leto_mgc_video_add_coin_failed;
    private String _leto_mgc_video_coin_got_ok;
    private String _leto_mgc_need_view_video_complete;
    private String _leto_mgc_add_coin_failed;
    private String _leto_mgc_today_coin_all_get;
    private String _leto_mgc_view_video;
    private String _leto_mgc_get_now;

    public GameCoinDialog(@NonNull Context context, long todayTime, long gameTime, GameCoinDoneListener gameCoinDoneListener) {
        super(context, MResource.getIdByName(context, "R.style.LetoCustomDialog"));
        _doneListener = gameCoinDoneListener;
        _gameTime = gameTime;
        _todayTime = todayTime;

        // Drives the auto-close countdown on the main thread. Each message decrements
        // _closeTimeLeft and re-posts itself one second later. Starting from 3, the label shows
        // (3), (2) and (1), and exit() runs on the third tick.
        _handler = new Handler(Looper.getMainLooper()) {
            public void handleMessage(Message msg) {
                if (msg.what == MSG_CLOSE_COUNTDOWN) {
                    _closeTimeLeft--;
                    if (_closeTimeLeft <= 0) {
                        exit();
                    } else {
                        _videoLabel.setText(String.format("%s(%d)", _confirm, _closeTimeLeft));
                        _handler.sendEmptyMessageDelayed(MSG_CLOSE_COUNTDOWN, 1000);
                    }
                } else {
                    super.handleMessage(msg);
                }
            }
        };

        // A context that is neither type leaves _letoContainer null.
        if (context instanceof ILetoContainer) {
            _letoContainer = (ILetoContainer) context;
        } else if (context instanceof ILetoContainerProvider) {
            _letoContainer = ((ILetoContainerProvider) context).getLetoContainer();
        }

        if (_letoContainer != null) {
            _appConfig = _letoContainer.getAppConfig();
            _highCoin = _appConfig.isHighCoin();

            _apiContainer = new ApiContainer(_letoContainer);
        }

        View view = LayoutInflater.from(context).inflate(MResource
                .getIdByName(context, "R.layout.leto_mgc_dialog_game_coin"), null);

        _titleLabel = (TextView) view.findViewById(MResource
                .getIdByName(context, "R.id.title"));
        _videoButton = view.findViewById(MResource
                .getIdByName(context, "R.id.video"));
        _videoLabel = (TextView) view.findViewById(MResource
                .getIdByName(context, "R.id.video_label"));
        _videoIconView = (ImageView) view.findViewById(MResource
                .getIdByName(context, "R.id.video_icon"));
        _auxButton = (TextView) view.findViewById(MResource
                .getIdByName(context, "R.id.auxiliary_button"));
        _coinLabel = (TextView) view.findViewById(MResource
                .getIdByName(context, "R.id.coin"));
        _myCoinLabel = (TextView) view.findViewById(MResource
                .getIdByName(context, "R.id.my_coin"));
        _myMoneyLabel = (TextView) view.findViewById(MResource
                .getIdByName(context, "R.id.my_money"));

        _loading = context.getString(MResource.getIdByName(context, "R.string.loading"));
        _confirm = context.getString(MResource.getIdByName(context, "R.string.confirm"));
        _close = context.getString(MResource.getIdByName(context, "R.string.close"));

        _leto_mgc_dollar = context.getString(MResource.getIdByName(context, "R.string.leto_mgc_dollar"));

        _leto_mgc_video_coin_failed = context.getString(MResource.getIdByName(context, "R.string.leto_mgc_video_coin_failed"));
        _leto_mgc_video_add_coin_failed = context.getString(MResource.getIdByName(context, "R.string.leto_mgc_video_add_coin_failed"));
        _leto_mgc_video_coin_got_ok = context.getString(MResource.getIdByName(context, "R.string.leto_mgc_video_coin_got_ok"));
        _leto_mgc_need_view_video_complete = context.getString(MResource.getIdByName(context, "R.string.leto_mgc_need_view_video_complete"));
        _leto_mgc_add_coin_failed = context.getString(MResource.getIdByName(context, "R.string.leto_mgc_add_coin_failed"));
        _leto_mgc_today_coin_all_get = context.getString(MResource.getIdByName(context, "R.string.leto_mgc_today_coin_all_get"));
        _leto_mgc_view_video = context.getString(MResource.getIdByName(context, "R.string.leto_mgc_view_video"));
        _leto_mgc_get_now = context.getString(MResource.getIdByName(context, "R.string.leto_mgc_get_now"));

        _coinLabel.setText("");

        // The title and close label are set only for high-coin mode. Otherwise the layout's own
        // texts are kept.
        if (_highCoin) {
            setAuxButtonText(_close);

            setTitle(_leto_mgc_view_video);
        }

        _myCoinLabel.setText(String.valueOf(MGCSharedModel.myCoin));
        // Converts coins to money by dividing by coinRmbRatio. For example, 2500 coins with a
        // ratio of 10000 display as "0.25" followed by the currency string.
        _myMoneyLabel.setText(String.format("%.02f%s", ((float)MGCSharedModel.myCoin / (float)MGCSharedModel.coinRmbRatio), _leto_mgc_dollar));

        _videoButton.setOnClickListener(new ClickGuard.GuardedOnClickListener() {
            @Override
            public boolean onClicked() {
                // A visible auxiliary button means the video option is offered, so this button
                // plays the video. When updateButtons hid it, the button claims the coins
                // directly, or exits once they are added or when in high-coin mode.
                if (_auxButton.getVisibility() == View.VISIBLE) {
                    showVideo();
                } else if (_highCoin) {
                    // 退出
                    exit();
                } else if (!_coinAdded) {
                    LetoTrace.d("preAddCoin", "click add coin btn");
                    // 领取
                    preAddCoin();
                } else {
                    exit();
                }
                return true;
            }
        });

        if (!_highCoin) {
            // Appends the video multiplier to the label, for example "...X3". updateButtons may
            // then replace the whole label with the get-now text.
            _videoLabel.setText(String.format("%sX%d", _videoLabel.getText(), MGCSharedModel.coinVideoRatio));
        }

        _auxButton.setOnClickListener(new ClickGuard.GuardedOnClickListener() {
            @Override
            public boolean onClicked() {
                // In normal mode this button claims without watching a video, so getScene() yields
                // 1.
                if (!_highCoin) {
                    LetoTrace.d("preAddCoin", "click _auxButton ......");
                    preAddCoin();
                } else {
                    // 高价值关闭按钮
                    _shouldResumeContainer = false;
                    if (_letoContainer != null) {
                        _letoContainer.setInterceptor(null);
                    }
                    MGCDialogUtil.showGiveUpCoinDialog(_letoContainer.getLetoContext(), _addCoin, _todayTime, _gameTime, _doneListener);
                    GameCoinDialog.this.dismiss();
                }
                return true;
            }
        });

        updateButtons();

        setContentView(view);

        setCanceledOnTouchOutside(false);

        Window window = getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        window.setGravity(Gravity.CENTER);
        lp.width = DeviceInfo.getWidth(context);

        // Refreshes the balance labels after the request succeeds. The labels are re-read from
        // MGCSharedModel.myCoin, not from the returned bean.
        MGCApiUtil.getUserCoin(context, new HttpCallbackDecode<GetUserCoinResultBean>(context, null){

            @Override
            public void onDataSuccess(GetUserCoinResultBean data) {
                handleUserCoinResult(data);
            }

            public void handleUserCoinResult(GetUserCoinResultBean data) {
                _myCoinLabel.setText(String.valueOf(MGCSharedModel.myCoin));
                _myMoneyLabel.setText(String.format("%.02f%s", ((float)MGCSharedModel.myCoin / (float)MGCSharedModel.coinRmbRatio), _leto_mgc_dollar));
            }
        });

    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Without a container there is no app config to request with, so the dialog shows the
        // failure toast and exits.
        if (_letoContainer == null) {
            exitWithMsg(_leto_mgc_add_coin_failed);
            return;
        }
        _letoContainer.pauseContainer();
        Context context = getContext();
        DialogUtil.showDialog(context, _loading);

        // Previews the amount with scene 3 for high-coin mode and 2 otherwise, the same values
        // getScene() gives after a video.
        int scene = (_highCoin ? 3 : 2);
        MGCApiUtil.preAddCoin(context, _appConfig.getAppId(), (int) (_todayTime/ 1000L), (int) (_gameTime / 1000L), scene, new HttpCallbackDecode<PreAddCoinResultBean>(context, null) {
            @Override
            public void onDataSuccess(PreAddCoinResultBean data) {
                handlePreAddCoinResult(data);
            }

            public void handlePreAddCoinResult(PreAddCoinResultBean data) {
                // Zero or less means the daily coins are used up, so the dialog toasts and exits.
                _addCoin = data.getAdd_coins();

                if (_addCoin <= 0) {
                    exitWithMsg(_leto_mgc_today_coin_all_get);
                } else {
                    if (_highCoin) {
                        _coinLabel.setText(String.format("+%d", _addCoin));
                    } else {
                        // In normal mode shows the base amount before the video multiplier. For
                        // example, add_coins 300 with coins_multiple 3 shows "+100".
                        _coinLabel.setText(String.format("+%d", _addCoin / data.getCoins_multiple()));
                    }
                    DialogUtil.dismissDialog();
                }
            }

            @Override
            public void onFailure(String code, String msg) {
                super.onFailure(code, msg);
                exitWithMsg(_leto_mgc_add_coin_failed);
            }
        });
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Stops a pending countdown, so its handler cannot call exit() after the dialog is gone.
        _handler.removeMessages(MSG_CLOSE_COUNTDOWN);
        if (_letoContainer != null && _shouldResumeContainer) {
            _letoContainer.resumeContainer();
        }
    }

    /**
     * Back is ignored until coins have been added. After that it exits with the callback, like the
     * countdown does.
     */
    public void onBackPressed() {
        if (_coinAdded) {
            exit();
        }
    }

    /**
     * Removes the video option when ads are off, when there is no container, or, outside high-coin
     * mode, when the multiplier is at most 1 or no video views are left. The video button then
     * reads get-now and claims directly.
     */
    private void updateButtons() {
        if (!MGCSharedModel.adEnabled
                || _letoContainer == null
                || (!_highCoin && (MGCSharedModel.coinVideoRatio <= 1 || MGCSharedModel.leftVideoTimes <= 0))) {
            _auxButton.setVisibility(View.GONE);
            _videoLabel.setText(_leto_mgc_get_now);
            _videoIconView.setVisibility(View.GONE);
        }
    }

    public void setTitle(String title) {
        this._titleLabel.setText(title);
    }

    /**
     * Closes the dialog and clears the interceptor without notifying the done listener.
     */
    private void exitWithoutCallback() {
        if (_letoContainer != null) {
            _letoContainer.setInterceptor(null);
        }
        dismiss();
    }

    /**
     * The listener is called before dismiss. The countdown is cleared here as well as on detach.
     */
    private void exit() {
        if (_doneListener != null) {
            _doneListener.onGameCoinDone(_videoViewed, _addCoin);
        }
        if (_letoContainer != null) {
            _letoContainer.setInterceptor(null);
        }
        _handler.removeMessages(MSG_CLOSE_COUNTDOWN);
        dismiss();
    }

    public void setAuxButtonText(String text) {
        this._auxButton.setText(text);
    }

    /**
     * Dismisses the shared loading dialog first, so the spinner is not left behind when this
     * dialog closes.
     */
    private void exitWithMsg(String msg) {
        DialogUtil.dismissDialog();
        ToastUtil.show(getContext(), msg);
        exit();
    }

    private void showVideo() {
        if (_apiContainer != null) {
            _apiContainer.showVideo(this);
        }
    }

    /**
     * A completed video marks the claim as video-based and starts the claim again, now with scene
     * 2 or 3.
     */
    @Override
    public void onApiSuccess(ApiContainer.ApiName apiName) {
        _videoViewed = true;
        this.preAddCoin();
    }

    @Override
    public void onApiFailed(ApiContainer.ApiName apiName, boolean shouldViewAds) {
        // shouldViewAds means the video was not watched to the end. The dialog stays open so the
        // user can try again. Any other failure closes it.
        if (shouldViewAds) {
            DialogUtil.dismissDialog();
            ToastUtil.show(getContext(), _leto_mgc_need_view_video_complete);
        } else {
            exitWithMsg(_leto_mgc_video_coin_failed);
        }
    }

    /**
     * Hands coin creation to the host's IMintage. The result comes back through
     * notifyMintageResult, where errCode 0 is success and any other code fails with its message or
     * a default one.
     */
    private void addThirdpartyCoin(int coin) {
        Context context = getContext();
        DialogUtil.showDialog(context, _loading);

        IMintage mintageInterfacer = Leto.getInstance().getThirdpartyMintage();
        if (mintageInterfacer != null && coin > 0) {
            // The scene is 1 without a video, otherwise 3 in high-coin mode or 2, the same mapping
            // as getScene().
            int scene = 1;
            if (_videoViewed) {
                scene = _highCoin ? 3 : 2;
            }

            MintageRequest mintageRequest = new MintageRequest(context, scene, _appConfig.getAppId(), coin) {

                @Override
                public void notifyMintageResult(MintageResult mintageResult) {
                    if (mintageResult.getErrCode() == 0) {
                        onCoinAdded(mintageResult.getCoin());
                    } else {
                        LetoTrace.d("addThirdpartyCoin", "mintage callback error=" + mintageResult.getErrCode());
                        if (!TextUtils.isEmpty(mintageResult.getErrMsg())) {
                            onCoinAddFailed(mintageResult.getErrMsg());
                        } else {
                            onCoinAddFailed(_leto_mgc_video_add_coin_failed);
                        }
                    }
                }
            };

            mintageInterfacer.requestMintage(context, mintageRequest);
        } else {
            if (mintageInterfacer == null) {
                LetoTrace.d("addThirdpartyCoin", "fail: mintageInterfacer=null");
            }
            if (coin == 0) {
                LetoTrace.d("addThirdpartyCoin", "fail: coin=0");
            }
            onCoinAddFailed(_leto_mgc_video_add_coin_failed);
        }
    }

    private void onCoinAddFailed(String msg) {
        exitWithMsg(msg);
    }

    /**
     * Switches to the done state. The auxiliary button is hidden, so the video button now only
     * exits, and the three-second countdown starts. The balance labels show the cached balance
     * plus the coins just added.
     */
    private void onCoinAdded(int coin) {
        _coinAdded = true;
        _auxButton.setVisibility(View.GONE);

        _videoLabel.setText(String.format("%s(%d)", _confirm, _closeTimeLeft));
        _videoIconView.setVisibility(View.GONE);
        _handler.sendEmptyMessageDelayed(MSG_CLOSE_COUNTDOWN, 1000);

        _coinLabel.setText(String.format("+%d", coin));
        _myCoinLabel.setText(String.valueOf(MGCSharedModel.myCoin + coin));
        _myMoneyLabel.setText(String.format("%.02f%s", ((float)(MGCSharedModel.myCoin + coin) / (float)MGCSharedModel.coinRmbRatio), _leto_mgc_dollar));

        if (_highCoin) {
            report(StatisticEvent.LETO_HIGH_COIN_GOT.ordinal(), coin, _addCoinRatio);
        } else if (_videoViewed) {
            report(StatisticEvent.LETO_COIN_GAMECENTER_VIDEO_GETCOINS.ordinal(), coin, _addCoinRatio);
        } else {
            // A direct claim has no multiplier, so the reported multiple is 1.
            report(StatisticEvent.LETO_COIN_GAMECENTER_GETCOINS.ordinal(), coin, 1);
        }

        DialogUtil.dismissDialog();

        IMintage mintageInterfacer = Leto.getInstance().getThirdpartyMintage();

        // For host-minted coins, the amount and scene are also reported to the server.
        if (MGCSharedModel.thirdpartyCoin && mintageInterfacer != null) {
            int scene = 1;
            if (_videoViewed) {
                scene = _highCoin ? 3 : 2;
            }
            MGCApiUtil.reportThirdpartyMintage(getContext(), _appConfig.getAppId(), (int) (_gameTime / 1000L), coin, scene);
        }
    }

    /**
     * Returns 1 for a claim without a video. After a video it returns 3 in high-coin mode and 2
     * otherwise, so a viewed video in normal mode gives 2.
     */
    private int getScene() {
        return _videoViewed ? (_highCoin ? 3 : 2) : 1;
    }

    /**
     * Fetches the amount and a coin token for the current scene. When the third-party coin flag is
     * set and the host gives a mintage interface, the coins are minted there. Otherwise the token
     * is redeemed through addCoin.
     */
    private void preAddCoin() {
        Context context = getContext();
        DialogUtil.showDialog(context, _loading);
        MGCApiUtil.preAddCoin(context, _appConfig.getAppId(), (int) (_todayTime / 1000L), (int) (_gameTime / 1000L), getScene(), new HttpCallbackDecode<PreAddCoinResultBean>(context, null) {
            @Override
            public void onDataSuccess(PreAddCoinResultBean data) {
                handlePreAddCoinResult(data);
            }

            public void handlePreAddCoinResult(PreAddCoinResultBean data) {
                // A null body counts as failure, and the dialog exits with the video-coin failure
                // toast.
                if (data == null) {
                    LetoTrace.d("preAddCoin", "fail: data =null");
                    onCoinAddFailed(_leto_mgc_video_coin_failed);
                    return;
                }

                _addCoin = data.getAdd_coins();
                _addCoinRatio = data.getCoins_multiple();

                IMintage mintageInterfacer = Leto.getInstance().getThirdpartyMintage();

                if (MGCSharedModel.thirdpartyCoin && mintageInterfacer != null) {
                    addThirdpartyCoin(_addCoin);
                } else {
                    LetoTrace.d("preAddCoin", "thirdpartyCoin unable");
                    addCoin(data.getCoins_token(), _addCoin);
                }
            }

            @Override
            public void onFailure(String code, String msg) {
                super.onFailure(code, msg);
                if (!TextUtils.isEmpty(msg)) {
                    onCoinAddFailed(msg);
                } else {
                    onCoinAddFailed(_leto_mgc_video_coin_failed);
                }
            }
        });
    }

    /**
     * Redeems the token from preAddCoin. The amount in the response replaces _addCoin, so the
     * listener receives what the server confirmed.
     */
    private void addCoin(String coinToken, int addCoins) {
        Context context = getContext();
        MGCApiUtil.addCoin(context, _appConfig.getAppId(), addCoins, coinToken, getScene(), new HttpCallbackDecode<AddCoinResultBean>(context, null) {
            @Override
            public void onDataSuccess(AddCoinResultBean data) {
                handleAddCoinResult(data);
            }

            public void handleAddCoinResult(AddCoinResultBean data) {
                if (data != null) {
                    _addCoin = data.getAdd_coins();
                    onCoinAdded(_addCoin);
                } else {
                    onCoinAddFailed(_leto_mgc_video_add_coin_failed);
                }
            }

            @Override
            public void onFailure(String code, String msg) {
                super.onFailure(code, msg);
                if (!TextUtils.isEmpty(msg)) {
                    onCoinAddFailed(msg);
                } else {
                    onCoinAddFailed(_leto_mgc_video_coin_failed);
                }
            }
        });
    }

    /**
     * Sends a coin statistic only when an app config exists. totalCoins is the amount added, and
     * the two zero arguments stay fixed.
     */
    private void report(int event, int totalCoins, int coinsMultiple) {
        if (_appConfig != null) {
            GameStatisticManager.statisticCoinLog(getContext(), _appConfig.getAppId(), event, _appConfig.getClientKey(),
                    _appConfig.getPackageType(), _appConfig.getMgcGameVersion(),
                    MGCSharedModel.shouldShowCoinFloat(getContext()),
                    totalCoins,
                    0,
                    coinsMultiple,
                    _appConfig.getCompact(),
                    0);
        }
    }
}

/*
 * Sends the game center's HTTP requests through RxVolley. Most methods serialize a request bean to
 * JSON and send it either as a GET with a data query parameter or as a POST whose params come from
 * HttpParamsBuild. The user-coin, coin-adding and withdraw list/history calls go through
 * delayOrNow. It sends at once when MGCSharedModel reports the coin config as loaded. Otherwise it
 * parks the call in a PendingMGCRequest, fetches the config with getCoinConfig, and replays the
 * call with doRequest after that fetch succeeds. getCoinConfig and getUserCoin copy their results
 * into static MGCSharedModel fields before passing them on, so later URL choices read that shared
 * state.
 */
package com.vallavan.lib.leto.mgc.util;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.Keep;

import com.google.gson.Gson;
import com.kymjs.rxvolley.RxVolley;
import com.vallavan.lib.leto.Leto;
import com.vallavan.lib.leto.mgc.MGCConst;
import com.vallavan.lib.leto.mgc.bean.BaseUserRequestBean;
import com.vallavan.lib.leto.mgc.bean.CoinConfigRequestBean;
import com.vallavan.lib.leto.mgc.bean.CoinConfigResultBean;
import com.vallavan.lib.leto.mgc.bean.GetUserCoinResultBean;
import com.vallavan.lib.leto.mgc.bean.SignInRequestBean;
import com.vallavan.lib.leto.mgc.bean.UpdateProgressReportRequestBean;
import com.vallavan.lib.leto.mgc.bean.UserProgressReportRequestBean;
import com.vallavan.lib.leto.mgc.bean.CoinRequestBean;
import com.vallavan.lib.leto.mgc.bean.PageRequestBean;
import com.vallavan.lib.leto.mgc.bean.PlayTimeRequestBean;
import com.vallavan.lib.leto.mgc.bean.BankAccountBean;
import com.vallavan.lib.leto.mgc.bean.BankListBean;
import com.vallavan.lib.leto.mgc.bean.BlankBean;
import com.vallavan.lib.leto.mgc.bean.StubBean;
import com.vallavan.lib.leto.mgc.bean.GameCoinsRequestBean;
import com.vallavan.lib.leto.mgc.bean.WithdrawRequestBean;
import com.vallavan.lib.leto.mgc.bean.PointRequestBean;
import com.vallavan.lib.leto.mgc.model.MGCSharedModel;
import com.vallavan.lib.leto.mgc.model.PendingMGCRequest;
import com.vallavan.lib.leto.mgc.thirdparty.IMintage;
import com.vallavan.lib.leto.mgc.thirdparty.SigninResult;
import com.vallavan.lib.leto.mgc.thirdparty.WithdrawResult;
import com.vallavan.lib.leto.trace.LetoTrace;
import com.pelnefen.game.base.bean.BaseRequestBean;
import com.pelnefen.game.base.bean.LetoError;
import com.pelnefen.game.base.http.HttpCallbackDecode;
import com.pelnefen.game.base.http.HttpParamsBuild;
import com.pelnefen.game.base.http.SdkApi;
import com.pelnefen.game.base.login.LoginManager;
import com.pelnefen.game.base.util.BaseAppUtil;
import com.pelnefen.game.base.util.MResource;
import com.pelnefen.game.base.util.PermissionsUtil;

import java.net.URLEncoder;

/**
 * Holds only static methods and no fields of its own; shared state is kept in MGCSharedModel.
 * Results arrive later through the HttpCallbackDecode that each caller passes in.
 */
@Keep
public class MGCApiUtil {

    /**
     * Fetches the coin config and then runs the parked request. getCoinConfig calls this inner
     * callback's onDataSuccess only after it has written the config into MGCSharedModel, so
     * doRequest runs with flags such as thirdpartyCoin already set.
     */
    private static void delayExecute(final Context context, final PendingMGCRequest request) {
        getCoinConfig(context, new HttpCallbackDecode<CoinConfigResultBean>(context, null) {

            // A null config counts as a failure: the parked request is not sent, and its callback
            // gets code 500 with the localized config-failure text.
            private void continueOrFail(CoinConfigResultBean applyResult) {
                if (applyResult != null) {
                    doRequest(context, request);
                } else {
                    request.callback.onFailure("500", context.getString(MResource.getIdByName(context, "R.string.leto_mgc_failed_get_coin_config")));
                }
            }

            @Override
            public void onDataSuccess(CoinConfigResultBean data) {
                continueOrFail(data);
            }

            @Override
            public void onFailure(String errorNo, String strMsg) {
                // When the config fetch fails, a fallback ratio of 10000 coins per yuan is stored.
                // The parked request is still dropped, and its callback gets code 500 with the
                // server's message.
                MGCSharedModel.coinRmbRatio = 10000;//默认一元10000金币
                if (request != null && request.callback != null) {
                    request.callback.onFailure("500", strMsg);
                }
            }
        });
    }

    /**
     * The url argument is either a String or a PendingMGCRequest.UrlChooser. A chooser is resolved
     * only inside doRequest, so in the deferred case it sees the freshly loaded config. Every call
     * that arrives before the config is loaded starts its own getCoinConfig fetch, and concurrent
     * waits are not merged.
     */
    private static void delayOrNow(final Context context, final BaseRequestBean bean, final Object url, final boolean post, final boolean encrypt,
                                   final HttpCallbackDecode callback) {
        if (MGCSharedModel.isCoinConfigInited()) {
            doRequest(context, bean, url, post, encrypt, callback);
        } else {
            PendingMGCRequest request = new PendingMGCRequest();
            request.bean = bean;
            request.url = url;
            request.callback = callback;
            request.post = post;
            request.encrypt = encrypt;
            delayExecute(context, request);
        }
    }

    /**
     * Replays a parked request with the same bean, URL, method and encrypt flag that delayOrNow
     * captured.
     */
    private static void doRequest(final Context context, PendingMGCRequest request) {
        doRequest(context, request.bean, request.url, request.post, request.encrypt, request.callback);
    }

    /**
     * The encrypt flag from callers arrives here as urlDynamic. A url that is neither a String nor
     * a UrlChooser, including null, leaves requestUrl empty.
     */
    private static void doRequest(final Context context, BaseRequestBean bean, Object url, boolean post, boolean urlDynamic, final HttpCallbackDecode callback) {
        String requestUrl = "";
        if (url instanceof String) {
            requestUrl = (String) url;
        } else if (url instanceof PendingMGCRequest.UrlChooser) {
            requestUrl = ((PendingMGCRequest.UrlChooser) url).chooseUrl();
        }
        try {
            String jsonString = new Gson().toJson(bean);
            // Every request sent through here is logged with its resolved URL and JSON under the
            // LetoHttp tag, deferred ones included.
            LetoTrace.d("LetoHttp", String.format("http req: url: %s, args: %s", requestUrl, jsonString));
            // POST path: HttpParamsBuild turns the JSON into form params.
            if (post) {
                final HttpParamsBuild httpParams = new HttpParamsBuild(jsonString, urlDynamic);
                // The auth key is handed to the callback before the request is started, so the
                // callback already holds it when the response arrives; with urlDynamic false the
                // callback is left unchanged.
                if (urlDynamic) {
                    callback.setAuthkey(httpParams.getAuthkey());
                }
                // shouldCache(false) makes each call go to the network, and the context is the
                // request tag.
                new RxVolley.Builder().url(requestUrl)
                        .params(httpParams.getHttpParams())
                        .httpMethod(RxVolley.Method.POST)
                        .callback(callback)
                        .setTag(context)
                        .shouldCache(false)
                        .doTask();
            } else {
                // GET path: the JSON is appended unencoded as the data query parameter, with
                // HttpParamsBuild.createHeaders() passed as params. urlDynamic plays no part here.
                new RxVolley.Builder()
                        .setTag(context)
                        .shouldCache(false)
                        .url(requestUrl + "?data=" + jsonString)
                        .params(HttpParamsBuild.createHeaders())
                        .callback(callback)
                        .doTask();
            }
        } catch (Exception e) {
            // Serialization or setup exceptions are reported once as LetoError.UNKNOW_EXCEPTION.
            // With a null callback only the stack trace is printed.
            e.printStackTrace();
            if (callback != null)
                callback.onFailure(LetoError.UNKNOW_EXCEPTION, e.getLocalizedMessage());
        }
    }

    /**
     * Sends a GET carrying the channel ID as app id plus the package name, and wraps the caller's
     * callback so MGCSharedModel is filled before the caller sees the result. It calls RxVolley
     * directly, because delayOrNow would call back into this method while the config is still
     * missing. The callback must be non-null: its setters below run without a check, so a null
     * callback throws inside the try and the catch then reports nothing.
     */
    public static void getCoinConfig(final Context context, final HttpCallbackDecode callback) {
        try {
            CoinConfigRequestBean requestBean = new CoinConfigRequestBean();
            requestBean.setApp_id(BaseAppUtil.getChannelID(context));
            requestBean.setPackagename(context.getPackageName());
            String url = SdkApi.getCoinConfig();
            HttpCallbackDecode<CoinConfigResultBean> decode = new HttpCallbackDecode<CoinConfigResultBean>(context, null) {

                @Override
                public void onDataSuccess(CoinConfigResultBean data) {
                    applyCoinConfig(data);
                }

                // Maps server fields to shared flags. Most codes compare against 1. Second counts
                // become milliseconds: for example, timer_time 30 gives circleTime 30000, and
                // get_imei_time 60 gives checkIMEIInterval 60000.
                private void applyCoinConfig(CoinConfigResultBean applyResult) {
                    if (applyResult != null) {
                        MGCSharedModel.initOK = true;
                        MGCSharedModel.coinEnabled = applyResult.isCoinEnabled();
                        // gameCenterType follows coinEnabled: GC_TYPE_COIN when coins are enabled,
                        // GC_TYPE_NEW otherwise.
                        MGCSharedModel.gameCenterType = MGCSharedModel.coinEnabled ? MGCConst.GC_TYPE_COIN : MGCConst.GC_TYPE_NEW;
                        MGCSharedModel.showCoinFloat = applyResult.getIs_showtimer() == 1;
                        MGCSharedModel.circleTime = applyResult.getTimer_time() * 1000;
                        MGCSharedModel.coinRmbRatio = applyResult.getEx_coins();
                        // reckon_type 0 makes clientDecideCoin true; any other value makes it
                        // false.
                        MGCSharedModel.clientDecideCoin = applyResult.getReckon_type() == 0;
                        MGCSharedModel.clientSecCoin = applyResult.getSec_coins();
                        MGCSharedModel.coinVideoRatio = applyResult.getCoins_multiple();
                        MGCSharedModel.adEnabled = applyResult.getIs_open_ad() == 1;
                        MGCSharedModel.circleCoin = applyResult.getOne_coins();
                        // thirdpartyCoin and thirdpartyWithdraw are read later by the UrlChooser
                        // instances in getUserCoin, preAddCoin and getWithdrawHistory to pick
                        // third-party endpoints.
                        MGCSharedModel.thirdpartyCoin = applyResult.getMintage() == MGCConst.MINTAGE_THIRDPARTY;
                        MGCSharedModel.thirdpartyWithdraw = applyResult.getWithdraw_cash() == 1;
                        MGCSharedModel.coinEnabledH5 = applyResult.getH5floatwin() == 1;
                        MGCSharedModel.highCoinInterval = applyResult.getRewardvideointerval() * 1000;
                        MGCSharedModel.circleHighCoin = applyResult.getOne_high_coins();
                        // The enabling value here is 2, not 1. third_login 2 turns on
                        // thirdLoginEnabled and gameprogress_report_type 2 turns on
                        // thirdGameProgressEnabled; a value of 1 leaves both false.
                        MGCSharedModel.thirdLoginEnabled = applyResult.getThird_login() == 2;
                        MGCSharedModel.thirdGameProgressEnabled = applyResult.getGameprogress_report_type() == 2;
                        MGCSharedModel.isCensorVersion = applyResult.getIs_audit() == 1;
                        MGCSharedModel.customerServiceWechat = applyResult.getCs_wechat();
                        // show_exchange_btn and show_mycoins also use 2 to set the hide flags; any
                        // other value leaves hideExchangeBtn and hideMycoins false.
                        MGCSharedModel.hideExchangeBtn = applyResult.getShow_exchange_btn() == 2;
                        MGCSharedModel.hideMycoins = applyResult.getShow_mycoins() == 2;
                        MGCSharedModel.checkIMEIPermission = applyResult.getIs_get_imei() == 1;
                        MGCSharedModel.checkIMEIInterval = applyResult.getGet_imei_time() * 1000;
                        MGCSharedModel.isShowPrivacy = applyResult.getIs_show_privacy() == 1;
                        MGCSharedModel.openType = applyResult.getOpen_type();
                        // The permission check is scheduled only when the context is an Activity,
                        // because the method takes one. An application context skips it.
                        if (context instanceof Activity) {
                            PermissionsUtil.delayCheckPermissionIfNeeded((Activity)context);
                        }
                        // The caller gets the same bean only after every shared field above has
                        // been written.
                        if (callback != null) {
                            callback.onDataSuccess(applyResult);
                        }
                    } else {
                        // A null body is reported as code 500 with the localized config-failure
                        // text.
                        if (callback != null)
                            callback.onFailure("500", context.getString(MResource.getIdByName(context, "R.string.leto_mgc_failed_get_coin_config")));
                    }
                }

                @Override
                public void onFailure(String errorNo, String strMsg) {
                    // The base class handles the failure first, then the caller's callback gets
                    // the same code and message.
                    super.onFailure(errorNo, strMsg);
                    if (callback != null) {
                        callback.onFailure(errorNo, strMsg);
                    }
                }

                @Override
                public void onFinish() {
                    // onFinish is forwarded as well, so a caller that waits on it is still
                    // notified.
                    super.onFinish();
                    if (callback != null) {
                        callback.onFinish();
                    }
                }
            };
            //禁用接口loading及错误提示
            decode.setShowTs(false);
            decode.setLoadingCancel(false);
            decode.setShowLoading(false);
            decode.setLoadMsg(context.getResources().getString(MResource.getIdByName(context, "R.string.loading")));
            // The caller's callback gets the same silent settings as the wrapper, so neither
            // object shows loading UI or toasts for this request.
            callback.setShowTs(false);
            callback.setLoadingCancel(false);
            callback.setShowLoading(false);
            callback.setLoadMsg(context.getResources().getString(MResource.getIdByName(context, "R.string.loading")));

            // Sent as a GET with the unencoded JSON in data and without the header params that
            // doRequest's GET path adds.
            String jsonString = new Gson().toJson(requestBean);
            new RxVolley.Builder()
                    .setTag(context)
                    .shouldCache(false)
                    .url(url + "?data=" + jsonString)
                    .callback(decode)
                    .doTask();
        } catch (Exception e) {
            e.printStackTrace();
            if (callback != null)
                callback.onFailure("-1", context.getResources().getString(MResource.getIdByName(context, "R.string.leto_mgc_failed_get_coin_config")));
        }
    }

    /**
     * Requests the user's coin totals with the stored user token and mirrors them into
     * MGCSharedModel. It goes out as an encrypted POST through delayOrNow, so before the config is
     * loaded it waits for getCoinConfig.
     */
    public static void getUserCoin(final Context context, final HttpCallbackDecode callback) {
        try {
            BaseUserRequestBean requestBean = new BaseUserRequestBean(context);
            requestBean.setUser_token(LoginManager.getUserToken(context));
            HttpCallbackDecode<GetUserCoinResultBean> decode = new HttpCallbackDecode<GetUserCoinResultBean>(context, null) {

                @Override
                public void onDataSuccess(GetUserCoinResultBean data) {
                    applyUserCoin(data);
                }

                // Five shared counters are overwritten together from one response before the bean
                // is forwarded, so readers never see a mix of old and new values from this call.
                private void applyUserCoin(GetUserCoinResultBean applyResult) {
                    if (applyResult != null) {
                        MGCSharedModel.myCoin = applyResult.getCoins();
                        MGCSharedModel.todayReceivableCoin = applyResult.getReceivable_coins();
                        MGCSharedModel.todayCoin = applyResult.getToday_coins();
                        MGCSharedModel.leftVideoTimes = applyResult.getVideo_max_num();
                        MGCSharedModel.historyCoin = applyResult.getHistory_coins();
                        if (callback != null) {
                            callback.onDataSuccess(applyResult);
                        }
                    } else {
                        if (callback != null)
                            callback.onFailure("500", context.getString(MResource.getIdByName(context, "R.string.leto_mgc_failed_get_user_coin")));
                    }
                }

                @Override
                public void onFailure(String errorNo, String strMsg) {
                    super.onFailure(errorNo, strMsg);
                    if (callback != null) {
                        callback.onFailure(errorNo, strMsg);
                    }
                }

                @Override
                public void onFinish() {
                    super.onFinish();
                    if (callback != null) {
                        callback.onFinish();
                    }
                }
            };
            //禁用接口loading及错误提示
            decode.setShowTs(false);
            decode.setLoadingCancel(false);
            decode.setShowLoading(false);
            decode.setLoadMsg(context.getResources().getString(MResource.getIdByName(context, "R.string.loading")));
            callback.setShowTs(false);
            callback.setLoadingCancel(false);
            callback.setShowLoading(false);
            callback.setLoadMsg(context.getResources().getString(MResource.getIdByName(context, "R.string.loading")));

            // The endpoint is picked when the request is actually sent. The third-party URL is
            // used only when thirdpartyCoin is set and Leto has a third-party mintage registered.
            // For example, thirdpartyCoin true with no mintage falls back to the normal URL.
            delayOrNow(context, requestBean, new PendingMGCRequest.UrlChooser() {
                @Override
                public String chooseUrl() {
                    final IMintage mintage = Leto.getInstance().getThirdpartyMintage();
                    if (MGCSharedModel.thirdpartyCoin && mintage != null) {
                        return SdkApi.getThirdUserCoin();
                    } else {
                        return SdkApi.getUserCoin();
                    }
                }
            }, true, true, decode);

        } catch (Exception e) {
            e.printStackTrace();
            if (callback != null)
                callback.onFailure(LetoError.UNKNOW_EXCEPTION, e.getLocalizedMessage());
        }
    }

    /**
     * Sends a bare BaseRequestBean as an unencrypted GET, deferred until the coin config is
     * loaded. The caller's callback is attached directly, with no wrapping and no shared-state
     * update.
     */
    public static void getWithdrawList(final Context context, final HttpCallbackDecode callback) {
        try {
            BaseRequestBean requestBean = new BaseRequestBean();
            String url = SdkApi.getWithdrawList();

            callback.setShowTs(false);
            callback.setLoadingCancel(false);
            callback.setShowLoading(false);
            callback.setLoadMsg(context.getResources().getString(MResource.getIdByName(context, "R.string.loading")));

            delayOrNow(context, requestBean, url, false, false, callback);
        } catch (Exception e) {
            e.printStackTrace();
            if (callback != null)
                callback.onFailure(LetoError.UNKNOW_EXCEPTION, e.getLocalizedMessage());
        }
    }

    public static void getWithdrawHistory(final Context context, final int page, final HttpCallbackDecode callback) {
        try {
            PageRequestBean requestBean = new PageRequestBean(context);
            // The page number goes into the bean unchanged; it is not range-checked here.
            requestBean.setPage(page);

            callback.setShowTs(false);
            callback.setLoadingCancel(false);
            callback.setShowLoading(false);
            callback.setLoadMsg(context.getResources().getString(MResource.getIdByName(context, "R.string.loading")));

            // The third-party history URL is used only when thirdpartyWithdraw is set and a
            // mintage is registered, and this is decided at send time.
            delayOrNow(context, requestBean, new PendingMGCRequest.UrlChooser() {
                @Override
                public String chooseUrl() {
                    final IMintage mintage = Leto.getInstance().getThirdpartyMintage();
                    if (MGCSharedModel.thirdpartyWithdraw && mintage != null) {
                        return SdkApi.getThirdWithdrawHistory();
                    } else {
                        return SdkApi.getWithdrawHistory();
                    }
                }
            }, false, false, callback);

        } catch (Exception e) {
            e.printStackTrace();
            if (callback != null)
                callback.onFailure(LetoError.UNKNOW_EXCEPTION, e.getLocalizedMessage());
        }
    }

    /**
     * Reports a game's total and current play seconds plus the scene type as an encrypted POST,
     * after the coin config is available.
     */
    public static void preAddCoin(final Context context, final String gameId, final int totalTime, final int time
            , final int closeType, final HttpCallbackDecode callback) {
        try {
            PlayTimeRequestBean requestBean = new PlayTimeRequestBean(context);
            requestBean.setGame_id(gameId);
            requestBean.setCoins_scene_type(closeType);
            requestBean.setCurrent_time_sec(time);
            requestBean.setTotal_time_sec(totalTime);

            callback.setShowTs(false);
            callback.setLoadingCancel(false);
            callback.setShowLoading(false);
            callback.setLoadMsg(context.getResources().getString(MResource.getIdByName(context, "R.string.loading")));

            // Logs the full request bean before it is queued, including when the send is deferred.
            LetoTrace.d("preAddCoin", new Gson().toJson(requestBean));
            // Same rule as getUserCoin: the third-party pre-add URL needs both thirdpartyCoin and
            // a registered mintage.
            delayOrNow(context, requestBean, new PendingMGCRequest.UrlChooser() {
                @Override
                public String chooseUrl() {
                    final IMintage mintage = Leto.getInstance().getThirdpartyMintage();
                    if (MGCSharedModel.thirdpartyCoin && mintage != null) {
                        return SdkApi.preAppAddThirdpartyCoin();
                    } else {
                        return SdkApi.preAppAddCoin();
                    }
                }
            }, true, true, callback);
        } catch (Exception e) {
            e.printStackTrace();
            if (callback != null)
                callback.onFailure(LetoError.UNKNOW_EXCEPTION, e.getLocalizedMessage());
        }
    }

    /**
     * Credits coins with the given token and scene type. It always uses the appAddCoin endpoint,
     * whatever thirdpartyCoin says, as an encrypted POST through delayOrNow.
     */
    public static void addCoin(final Context context, final String gameId, final int coins, final String token,
                               final int closeType, final HttpCallbackDecode callback) {
        try {
            CoinRequestBean requestBean = new CoinRequestBean(context);
            requestBean.setGame_id(gameId);
            requestBean.setCoins_num(coins);
            requestBean.setCoins_token(token);
            requestBean.setCoins_scene_type(closeType);

            String url = SdkApi.appAddCoin();

            callback.setShowTs(false);
            callback.setLoadingCancel(false);
            callback.setShowLoading(false);
            callback.setLoadMsg(context.getResources().getString(MResource.getIdByName(context, "R.string.loading")));

            delayOrNow(context, requestBean, url, true, true, callback);
        } catch (Exception e) {
            e.printStackTrace();
            if (callback != null)
                callback.onFailure(LetoError.UNKNOW_EXCEPTION, e.getLocalizedMessage());
        }
    }

    /**
     * Same send path as the shorter overload, but it also fills app id from the channel ID and
     * sets an order id; the shorter overload leaves both unset.
     */
    public static void addCoin(final Context context, final String gameId, final int coins, final String token,
                               final int closeType, final int order_id, final HttpCallbackDecode callback) {
        try {
            CoinRequestBean requestBean = new CoinRequestBean(context);
            requestBean.setApp_id(BaseAppUtil.getChannelID(context));
            requestBean.setGame_id(gameId);
            requestBean.setCoins_num(coins);
            requestBean.setCoins_token(token);
            requestBean.setCoins_scene_type(closeType);
            requestBean.setCoins_order_id(order_id);

            String url = SdkApi.appAddCoin();

            callback.setShowTs(false);
            callback.setLoadingCancel(false);
            callback.setShowLoading(false);
            callback.setLoadMsg(context.getResources().getString(MResource.getIdByName(context, "R.string.loading")));

            delayOrNow(context, requestBean, url, true, true, callback);
        } catch (Exception e) {
            e.printStackTrace();
            if (callback != null)
                callback.onFailure(LetoError.UNKNOW_EXCEPTION, e.getLocalizedMessage());
        }
    }

    /**
     * Sent at once as a GET, without waiting for the coin config, with the caller's callback
     * attached directly. BankListBean is set as the callback's default type before anything is
     * sent.
     */
    public static void getUserBankInfo(final Context context, final HttpCallbackDecode callback) {
        try {
            callback.setDefaultType(BankListBean.class);
            BaseUserRequestBean requestBean = new BaseUserRequestBean(context);

            String url = SdkApi.getUserBankInfo();

            callback.setShowTs(false);
            callback.setLoadingCancel(false);
            callback.setShowLoading(false);
            callback.setLoadMsg(context.getResources().getString(MResource.getIdByName(context, "R.string.loading")));
            String jsonString = new Gson().toJson(requestBean);
            new RxVolley.Builder()
                    .setTag(context)
                    .shouldCache(false)
                    .url(url + "?data=" + jsonString)
                    .callback(callback)
                    .doTask();
        } catch (Exception e) {
            e.printStackTrace();
            if (callback != null)
                callback.onFailure(LetoError.UNKNOW_EXCEPTION, e.getLocalizedMessage());
        }
    }

    public static void setUserBankInfo(final Context context, final String realName, final String account,
                                       final int bankCode, final HttpCallbackDecode callback) {
        try {
            callback.setDefaultType(BlankBean.class);
            BankAccountBean requestBean = new BankAccountBean(context);
            requestBean.setReal_name(realName);
            requestBean.setBank_account(account);
            requestBean.setBank_code(bankCode);

            String url = SdkApi.setUserBankInfo();

            callback.setShowTs(false);
            callback.setLoadingCancel(false);
            callback.setShowLoading(false);
            callback.setLoadMsg(context.getResources().getString(MResource.getIdByName(context, "R.string.loading")));

            String jsonString = new Gson().toJson(requestBean);
            // The JSON is URL-encoded as UTF-8, so spaces or characters such as & in the name or
            // account cannot break the query string. Most other GETs here append it raw.
            new RxVolley.Builder()
                    .setTag(context)
                    .shouldCache(false)
                    .url(url + "?data=" + URLEncoder.encode(jsonString, "UTF-8"))
                    .callback(callback)
                    .doTask();
        } catch (Exception e) {
            e.printStackTrace();
            if (callback != null)
                callback.onFailure(LetoError.UNKNOW_EXCEPTION, e.getLocalizedMessage());
        }
    }

    /**
     * Sends the point id and type code as an immediate unencoded GET, with no coin-config wait.
     * StubBean is set as the callback's default type.
     */
    public static void withdraw(final Context context, final int pointId, final int type, final HttpCallbackDecode callback) {
        try {
            callback.setDefaultType(StubBean.class);
            PointRequestBean requestBean = new PointRequestBean(context);
            requestBean.setPoint_id(pointId);
            requestBean.setType(type);

            String url = SdkApi.withdraw();

            callback.setShowTs(false);
            callback.setLoadingCancel(false);
            callback.setShowLoading(false);
            callback.setLoadMsg(context.getResources().getString(MResource.getIdByName(context, "R.string.loading")));

            String jsonString = new Gson().toJson(requestBean);
            new RxVolley.Builder()
                    .setTag(context)
                    .shouldCache(false)
                    .url(url + "?data=" + jsonString)
                    .callback(callback)
                    .doTask();
        } catch (Exception e) {
            e.printStackTrace();
            if (callback != null)
                callback.onFailure(LetoError.UNKNOW_EXCEPTION, e.getLocalizedMessage());
        }
    }

    /**
     * Uses the same path as the full overload, with the type code fixed to 3.
     */
    public static void withdraw(final Context context, final int pointId, final HttpCallbackDecode callback) {
        withdraw(context, pointId, 3, callback);
    }

    /**
     * Fire-and-forget report: it builds its own callback whose success handler does nothing, so
     * the caller gets no result, and any exception is only printed.
     */
    public static void reportThirdpartyMintage(final Context context, final String gameId, final int time,
                                               final int coins, final int sceneType) {
        try {
            GameCoinsRequestBean requestBean = new GameCoinsRequestBean(context);
            requestBean.setGame_id(gameId);
            requestBean.setTime_sec(time);
            requestBean.setCoins(coins);
            requestBean.setCoins_scene_type(sceneType);

            String url = SdkApi.reportThirdMintage();

            HttpCallbackDecode<Object> callback = new HttpCallbackDecode<Object>(context, null) {

                @Override
                public void onDataSuccess(Object data) {
                }

            };

            callback.setShowTs(false);
            callback.setLoadingCancel(false);
            callback.setShowLoading(false);
            callback.setLoadMsg(context.getResources().getString(MResource.getIdByName(context, "R.string.loading")));
            String jsonString = new Gson().toJson(requestBean);
            new RxVolley.Builder()
                    .setTag(context)
                    .shouldCache(false)
                    .url(url + "?data=" + jsonString)
                    .callback(callback)
                    .doTask();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void reportThirdpartyWithdraw(final Context context, final WithdrawResult result) {
        try {
            WithdrawRequestBean requestBean = new WithdrawRequestBean(context);
            // Amounts are sent as strings produced by String.valueOf.
            requestBean.setDraw_amount(String.valueOf(result.getAmount()));
            requestBean.setDraw_real_amount(String.valueOf(result.getReceivedAmount()));
            requestBean.setDraw_coins(result.getCoin());
            requestBean.setSymbol(result.getSymbol());
            requestBean.setOrder_id(result.getOrderId());
            requestBean.setType(result.getType());
            requestBean.setAccount(result.getAccount());
            requestBean.setReal_name(result.getRealName());
            requestBean.setBank_code(result.getBankCode());
            requestBean.setPayment_no(result.getPaymentNo());
            requestBean.setStatus(result.getStatus());

            String url = SdkApi.reportThirdWithdraw();

            HttpCallbackDecode<Object> callback = new HttpCallbackDecode<Object>(context, null) {

                @Override
                public void onDataSuccess(Object data) {
                }

            };

            callback.setShowTs(false);
            callback.setLoadingCancel(false);
            callback.setShowLoading(false);
            callback.setLoadMsg(context.getResources().getString(MResource.getIdByName(context, "R.string.loading")));
            String jsonString = new Gson().toJson(requestBean);
            // The JSON is UTF-8 URL-encoded. As with the mintage report, the response is
            // discarded.
            new RxVolley.Builder()
                    .setTag(context)
                    .shouldCache(false)
                    .url(url + "?data=" + URLEncoder.encode(jsonString, "UTF-8"))
                    .callback(callback)
                    .doTask();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Fire-and-forget GET with a no-op callback; exceptions are only printed.
     */
    public static void reportThirdpartySignin(final Context context, final SigninResult result) {
        try {
            WithdrawRequestBean requestBean = new WithdrawRequestBean(context);


            String url = SdkApi.reportThirdWithdraw();

            HttpCallbackDecode<Object> callback = new HttpCallbackDecode<Object>(context, null) {

                @Override
                public void onDataSuccess(Object data) {
                }

            };

            callback.setShowTs(false);
            callback.setLoadingCancel(false);
            callback.setShowLoading(false);
            callback.setLoadMsg(context.getResources().getString(MResource.getIdByName(context, "R.string.loading")));
            String jsonString = new Gson().toJson(requestBean);
            new RxVolley.Builder()
                    .setTag(context)
                    .shouldCache(false)
                    .url(url + "?data=" + jsonString)
                    .callback(callback)
                    .doTask();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void reportGameLevel(final Context context, final String gameId, final String jsonData, final HttpCallbackDecode callback) {
        try {
            UserProgressReportRequestBean requestBean = new UserProgressReportRequestBean();
            // gameId must be a decimal integer. Integer.parseInt on something like "abc" throws
            // before anything is sent, and the catch reports UNKNOW_EXCEPTION to the callback.
            requestBean.setGame_id(Integer.parseInt(gameId));
            requestBean.setUser_token(LoginManager.getUserToken(context));
            requestBean.setGameinfo(jsonData);
            requestBean.setMobile(LoginManager.getMobile(context));

            String jsonString = new Gson().toJson(requestBean);
            String url = SdkApi.reportGameStatus();

            callback.setShowTs(false);
            callback.setLoadingCancel(false);
            callback.setShowLoading(false);
            callback.setLoadMsg(context.getResources().getString(MResource.getIdByName(context, "R.string.loading")));
            // POST built by HttpParamsBuild with the dynamic flag false, so no auth key is placed
            // on the callback. It is sent at once, without the coin-config wait.
            final HttpParamsBuild httpParams = new HttpParamsBuild(jsonString, false);
            RxVolley.Builder builder = new RxVolley.Builder().url(url)
                    .params(httpParams.getHttpParams())
                    .httpMethod(RxVolley.Method.POST)
                    .callback(callback)
                    .setTag(context)
                    .shouldCache(false);
            builder.doTask();
        } catch (Exception e) {
            e.printStackTrace();
            if (callback != null)
                callback.onFailure(LetoError.UNKNOW_EXCEPTION, e.getLocalizedMessage());
        }
    }

    /**
     * Follows the same path as reportGameLevel, carrying a task id and a progress string; gameId
     * has to parse as an integer in the same way.
     */
    public static void reportTaskStatus(final Context context, final String gameId, final String taskId,
                                        final String progress, final HttpCallbackDecode callback) {
        try {
            UpdateProgressReportRequestBean requestBean = new UpdateProgressReportRequestBean();
            requestBean.setGame_id(Integer.parseInt(gameId));
            requestBean.setProgress(progress);
            requestBean.setUser_token(LoginManager.getUserToken(context));
            requestBean.setTask_id(taskId);
            requestBean.setMobile(LoginManager.getMobile(context));

            String jsonString = new Gson().toJson(requestBean);
            String url = SdkApi.updateUserTaskStatus();

            callback.setShowTs(false);
            callback.setLoadingCancel(false);
            callback.setShowLoading(false);
            callback.setLoadMsg(context.getResources().getString(MResource.getIdByName(context, "R.string.loading")));
            final HttpParamsBuild httpParams = new HttpParamsBuild(jsonString, false);
            RxVolley.Builder builder = new RxVolley.Builder().url(url)
                    .params(httpParams.getHttpParams())
                    .httpMethod(RxVolley.Method.POST)
                    .callback(callback)
                    .setTag(context)
                    .shouldCache(false);
            builder.doTask();
        } catch (Exception e) {
            e.printStackTrace();
            if (callback != null)
                callback.onFailure(LetoError.UNKNOW_EXCEPTION, e.getLocalizedMessage());
        }
    }

    public static void signin(final Context context, final HttpCallbackDecode callback) {
        try {
            SignInRequestBean requestBean = new SignInRequestBean();
            requestBean.setMobile(LoginManager.getMobile(context));
            // The channel ID must parse as an int, or the catch reports UNKNOW_EXCEPTION. Unlike
            // the coin calls, the callback's loading and toast settings are left as the caller
            // built them.
            requestBean.setChannel_id(Integer.parseInt(BaseAppUtil.getChannelID(context)));
            String jsonString = new Gson().toJson(requestBean);
            String url = SdkApi.signin();

            new RxVolley.Builder()
                    .setTag(context)
                    .shouldCache(false)
                    .url(url + "?data=" + jsonString)
                    .callback(callback)
                    .doTask();
        } catch (Exception e) {
            e.printStackTrace();
            if (callback != null)
                callback.onFailure(LetoError.UNKNOW_EXCEPTION, e.getLocalizedMessage());
        }
    }

    public static void getSigninStatus(final Context context, final HttpCallbackDecode callback) {
        try {
            SignInRequestBean requestBean = new SignInRequestBean();
            requestBean.setMobile(LoginManager.getMobile(context));
            requestBean.setChannel_id(Integer.parseInt(BaseAppUtil.getChannelID(context)));

            String jsonString = new Gson().toJson(requestBean);
            String url = SdkApi.getSigninStatus();

            // Same bean as signin, but sent as a POST through HttpParamsBuild rather than as a
            // GET.
            final HttpParamsBuild httpParams = new HttpParamsBuild(jsonString, false);
            RxVolley.Builder builder = new RxVolley.Builder().url(url)
                    .params(httpParams.getHttpParams())
                    .httpMethod(RxVolley.Method.POST)
                    .callback(callback)
                    .setTag(context)
                    .shouldCache(false);
            builder.doTask();
        } catch (Exception e) {
            e.printStackTrace();
            if (callback != null)
                callback.onFailure(LetoError.UNKNOW_EXCEPTION, e.getLocalizedMessage());
        }
    }

    public static void getTodaySigninStatus(final Context context, final HttpCallbackDecode callback) {
        try {
            SignInRequestBean requestBean = new SignInRequestBean();
            requestBean.setMobile(LoginManager.getMobile(context));
            requestBean.setChannel_id(Integer.parseInt(BaseAppUtil.getChannelID(context)));

            String jsonString = new Gson().toJson(requestBean);
            String url = SdkApi.getTodaySigninStatus();

            // Immediate unencoded GET with the same mobile and channel bean as signin.
            new RxVolley.Builder()
                    .setTag(context)
                    .shouldCache(false)
                    .url(url + "?data=" + jsonString)
                    .callback(callback)
                    .doTask();
        } catch (Exception e) {
            e.printStackTrace();
            if (callback != null)
                callback.onFailure(LetoError.UNKNOW_EXCEPTION, e.getLocalizedMessage());
        }
    }

    public static void getGameCenterConfig(final Context context, final HttpCallbackDecode callback) {
        try {
            BaseRequestBean requestBean = new BaseRequestBean();
            // Only the channel id is set. The request is an immediate GET, independent of the coin
            // config, and the channel ID must parse as an int.
            requestBean.setChannel_id(Integer.parseInt(BaseAppUtil.getChannelID(context)));

            String jsonString = new Gson().toJson(requestBean);
            String url = SdkApi.getGameCenterConfig();

            new RxVolley.Builder().setTag(context)
                    .shouldCache(false)
                    .url(url + "?data=" + jsonString)
                    .callback(callback)
                    .doTask();
        } catch (Exception e) {
            e.printStackTrace();
            if (callback != null)
                callback.onFailure(LetoError.UNKNOW_EXCEPTION, e.getLocalizedMessage());
        }
    }

    public static void getPrivacyContent(final Context context, final HttpCallbackDecode callback) {
        try {
            // Channel id and open_token go straight into the query string rather than into a JSON
            // data parameter. The channel ID is not parsed as a number here, so a non-numeric ID
            // is sent as is.
            String url = SdkApi.getPrivacyContent() + "?channel_id=" + BaseAppUtil.getChannelID(context) + "&open_token=YOUR_OPEN_TOKEN";


            new RxVolley.Builder().setTag(context)
                    .shouldCache(false)
                    .url(url)
                    .callback(callback)
                    .doTask();
        } catch (Exception e) {
            e.printStackTrace();
            if (callback != null)
                callback.onFailure(LetoError.UNKNOW_EXCEPTION, e.getLocalizedMessage());
        }
    }
}

/*
 * Claims a game reward for the logged-in user from the SDK server and shows a reward toast when
 * the claim succeeds; a second handler shows a toast directly. getGameReward checks "amount",
 * fills a MiniGameRewardRequestBean, serializes it with Gson into the "data" query parameter of a
 * GET, and enqueues it through OkHttpUtil. Asynchronous outcomes go through handlerCallBackResult
 * with status 0 for success and 1 for failure, while a synchronous exception reports RESULT_FAIL
 * through packageResultData.
 */
package com.vallavan.lib.leto.api.reward;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.vallavan.lib.leto.api.AbsModule;
import com.vallavan.lib.leto.api.LetoApi;
import com.vallavan.lib.leto.config.AppConfig;
import com.vallavan.lib.leto.interfaces.IApiCallback;
import com.vallavan.lib.leto.trace.LetoTrace;
import com.vallavan.lib.leto.widget.RewardToast;
import com.pelnefen.game.base.bean.MiniGameRewardRequestBean;
import com.pelnefen.game.base.http.SdkApi;
import com.pelnefen.game.base.login.LoginManager;
import com.pelnefen.game.base.util.OkHttpUtil;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

@LetoApi(names = {"getGameReward", "showRewardToast"})
public class RewardModule extends AbsModule {
    private AppConfig appConfig;
    private String tempPath;

    public RewardModule(Context context, AppConfig appConfig) {
        super(context);
        this.appConfig = appConfig;
        this.tempPath = appConfig.getMiniAppTempPath(context);
    }

    //获取奖励
    public void getGameReward(String callBackId, final String data, IApiCallback callback) {
        // The endpoint is resolved before the input is parsed.
        String api = SdkApi.getGameReward();
        try {
            JSONObject json = new JSONObject(data);
            // A missing "amount" answers errCode "1101" and returns without any network call. A
            // non-numeric amount gets past this check and optInt turns it into 0; for example,
            // {"amount":"abc"} sends 0.
            if(!json.has("amount")) {
                JSONObject inner = new JSONObject();
                inner.put("errCode", "1101");
                inner.put("errMsg","the amount is must");
                handlerCallBackResult(callback,callBackId, 1,inner);
                return;
            }
            int amount = json.optInt("amount");
            String mem_id = LoginManager.getUserId(mContext);
            final MiniGameRewardRequestBean requestBean = new MiniGameRewardRequestBean();
            requestBean.setApp_id(appConfig.getAppId());
            // The logged-in user id is sent in the bean's mobile field.
            requestBean.setMobile(mem_id);
            requestBean.setAmount(amount);
            requestBean.setPackagename(mContext.getPackageName());
            requestBean.setUser_token(LoginManager.getUserToken(mContext));

            final JsonObject jsonObject = new JsonObject();
            jsonObject.addProperty("data", (new Gson()).toJson(requestBean));
            String req = new Gson().toJson(requestBean);
            LetoTrace.d("RewardModule", "login req, amount: " + amount);
            // The serialized bean is appended as the "data" URL parameter; the callbacks below run
            // on OkHttp's worker thread.
            OkHttpUtil.enqueue((new Request.Builder()).get().url(OkHttpUtil.appendUrlParam(api, "data", req)).build(), new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    JSONObject inner = new JSONObject();
                    try {
                        inner.put("errCode", "-1");
                        inner.put("errMsg","getGameReward exception");
                    }catch (Exception ex){
                        LetoTrace.w("RewardModule","getGameReward failed, assemble exception message to json error!");
                    }
                    HANDLER.post(new Runnable() {
                        @Override
                        public void run() {
                            handlerCallBackResult(callback,callBackId, 1,inner);
                        }
                    });
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    // The body must be JSON with an integer "code"; otherwise getInt or the parser
                    // throws and the catch below reports it.
                    try {
                        String resp = response.body().string();
                        LetoTrace.d("Login", "resp: " + resp);
                        JSONObject respData = new JSONObject(resp);
                        int code = respData.getInt("code");
                        // Example: {"code":200} reports success with no data and then posts the
                        // toast; {"code":500,...} reports errCode 500 with the whole body as
                        // errMsg and shows no toast.
                        if(code == 200){
                            handlerCallBackResult(callback,callBackId, 0,null);
                        }else {
                            JSONObject inner = new JSONObject();
                            try {
                                inner.put("errCode", respData.getInt("code"));
                                inner.put("errMsg", resp);
                            } catch (Exception ex) {
                                LetoTrace.w("RewardModule", "getGameReward failed, assemble exception message to json error!");
                            }
                            handlerCallBackResult(callback, null, 1, inner);
                            return;
                        }
                        // The toast gets the requested amount, a fixed title and a duration of 1,
                        // and is shown on the main looper.
                        final JSONObject toast_json=new JSONObject();
                        toast_json.put("amount", amount);
                        toast_json.put("title", "获得游戏奖励");
                        toast_json.put("duration", 1);

                        Handler handler = new Handler(Looper.getMainLooper());
                        handler.post(new Runnable(){
                            public void run(){
                                RewardToast.show(mContext,
                                        toast_json.toString());
                            }
                        });

                    } catch (JSONException e) {
                        // Covers a non-JSON body or a missing "code": errCode -1 with the parser's
                        // message.
                        JSONObject inner = new JSONObject();
                        try {
                            inner.put("errCode", -1);
                            inner.put("errMsg",e.getMessage());
                        } catch (JSONException ex) {
                            ex.printStackTrace();
                        }

                        handlerCallBackResult(callback,callBackId, 1,inner);
                        e.printStackTrace();
                    }
                }
            });
        } catch (Exception e) {
            // Reached only for failures before the request is enqueued, such as malformed input
            // JSON.
            callback.onResult(packageResultData(callBackId, RESULT_FAIL, null));
        }
    }

    // The raw data string goes straight to RewardToast.show on the calling thread, and RESULT_OK
    // follows at once.
    public void showRewardToast(String callBackId, final String toast_data, IApiCallback callback){
        RewardToast.show(mContext, toast_data);
        callback.onResult(packageResultData(callBackId, RESULT_OK, null));
    }
}

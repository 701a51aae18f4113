/*
 * Exposes Android actions to JavaScript in a WebView: payment results, re-login, closing the page,
 * opening web pages and links, the dialer, chat and group-join deep links, clipboard copy and
 * launching another app. Most bridge methods post their work to a Handler created in the
 * constructor, so Activity and dialog calls run on the looper of the thread that built the bridge
 * rather than on the WebView's bridge thread. A payment result arrives in huoPay as an encrypted
 * string. It is decoded with authKey and checked against an RSA signature, then offered first to
 * LetoGameRouter and otherwise mapped onto IPayListener. The auth key, pay amount and pending data
 * are read when JavaScript calls in, so they should be set before the page can invoke the matching
 * methods.
 */
package com.vallavan.lib.leto.api.payment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;
import android.widget.Toast;

import com.google.gson.Gson;
import com.vallavan.lib.leto.Leto;
import com.vallavan.lib.leto.LetoGameRouter;
import com.vallavan.lib.leto.MgcAccountManager;
import com.vallavan.lib.leto.api.bean.PayResultBean;
import com.vallavan.lib.leto.main.WebPayActivity;
import com.vallavan.lib.leto.main.WebViewActivity;
import com.vallavan.lib.leto.mgc.bean.CoinConfigResultBean;
import com.vallavan.lib.leto.mgc.model.MGCSharedModel;
import com.vallavan.lib.leto.mgc.util.MGCApiUtil;
import com.vallavan.lib.leto.trace.LetoTrace;
import com.vallavan.lib.leto.widget.LoginRestartDialog;
import com.pelnefen.game.base.bean.LoginErrorMsg;
import com.pelnefen.game.base.bean.LoginResultBean;
import com.pelnefen.game.base.event.LoginRestartEvent;
import com.pelnefen.game.base.http.HttpCallbackDecode;
import com.pelnefen.game.base.http.SdkConstant;
import com.pelnefen.game.base.listener.ILoginListener;
import com.pelnefen.game.base.listener.SyncUserInfoListener;
import com.pelnefen.game.base.login.LoginDialog;
import com.pelnefen.game.base.login.MgcLoginListener;
import com.pelnefen.game.base.util.AuthCodeUtil;
import com.pelnefen.game.base.util.BaseAppUtil;
import com.pelnefen.game.base.util.RSAUtils;
import com.pelnefen.game.base.util.ToastUtil;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public class PayJsBridge {

    private final String tag = PayJsBridge.class.getSimpleName();

    /**
     * Context for toasts, dialogs and every startActivity call; closeWeb and the login-restart
     * flow finish it.
     */
    private Activity activity;

    /**
     * Key passed to AuthCodeUtil.authcodeDecode to decrypt the huoPay payload; setAuthKey can
     * replace it after construction.
     */
    private String authKey;

    /**
     * Receives payment outcomes from huoPay and payNotify, and is also handed to
     * LetoGameRouter.startPay.
     */
    private IPayListener payListener;

    /**
     * Amount reported with every payment callback; it is not read from the payload, so it stays 0
     * unless setPayAmount is called first.
     */
    private float payAmount;

    /**
     * Static, so setToken on any bridge changes the value seen by all of them.
     */
    private static String token;

    /**
     * Bound to the looper of the constructing thread; JavaScript interface methods run on a
     * WebView background thread, so work that touches the Activity is posted here.
     */
    Handler handler;

    /**
     * Most recent built-in login dialog, kept so a later resetToken can dismiss it before showing
     * a new one.
     */
    Dialog loginDialog;

    /**
     * Carried by LoginRestartEvent when the server asks for a restart after login; null unless
     * setPendingData was called.
     */
    String pendingData;

    public PayJsBridge(Activity activity, String authKey, IPayListener payListener) {

        this.activity = activity;

        this.authKey = authKey;

        this.payListener = payListener;

        handler = new Handler();
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

    public void setAuthKey(String authKey) {
        this.authKey = authKey;
    }

    public void setPayAmount(float amount) {
        payAmount = amount;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setPendingData(String data) {
        pendingData = data;
    }

    /**
     * Only the logging runs on the bridge thread. Decoding, verification and callbacks all run on
     * the Handler, and any exception thrown there ends in a "payment parameters could not be read"
     * toast with no listener callback.
     */
    @JavascriptInterface
    public void huoPay(final String data) {

        LetoTrace.d(tag, "data=" + data);

        handler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    // An empty payload gets a "server busy" toast and no callback, so the listener
                    // hears nothing about this attempt.
                    if (TextUtils.isEmpty(data)) {
                        Toast.makeText(activity, "服务器忙，请稍后再试", Toast.LENGTH_SHORT).show();
                        return;
                    }

                    // The decrypted text must be a JSON object holding a signature under "sign"
                    // and the signed payload string under "responcedata".
                    String decoded = AuthCodeUtil.authcodeDecode(data, authKey);
                    LetoTrace.e(tag, "解密后的数据=" + decoded);

                    JSONObject jo = new JSONObject(decoded);
                    String sign = jo.optString("sign");
                    String paramData = jo.optString("responcedata");

                    LetoTrace.d(tag, "http_result_rsaKey=" + SdkConstant.RSA_PUBLIC_KEY);

                    // The signature covers the bytes of the responcedata string in the platform
                    // default charset. The payload is parsed only after it verifies; otherwise an
                    // "authentication failed" toast is shown.
                    if (RSAUtils.verify(paramData.getBytes(), SdkConstant.RSA_PUBLIC_KEY, sign)) {

                        Gson gson = new Gson();

                        PayResultBean pay = gson.fromJson(paramData, PayResultBean.class);
                        //优先处理自定义的支付方式， 将返回false则使用SDK之前的逻辑处理
                        boolean isHandle = LetoGameRouter.startPay(activity, payListener, payAmount, pay);
                        if (isHandle) {
                            return;
                        }
                        // Only the "gamepay" type is mapped here; any other type shows an
                        // "unsupported payment method" toast. Status "1" reports unpaid and "3"
                        // reports failure, both with userNotified false. Status "2" reports
                        // success with payAmount, and any other status produces no callback.
                        if ("gamepay".equals(pay.getPaytype())) {
                            if ("1".equals(pay.getStatus())) {
                                payListener.payFail(pay.getOrder_id(), payAmount, false, "未支付");
                            } else if ("2".equals(pay.getStatus())) {
                                payListener.paySuccess(pay.getOrder_id(), payAmount);
                            } else if ("3".equals(pay.getStatus())) {
                                payListener.payFail(pay.getOrder_id(), payAmount, false, "支付失败");
                            }
                        } else {
                            Toast.makeText(activity, "暂不支持此支付方式！", Toast.LENGTH_SHORT).show();
                        }

                    } else {
                        Toast.makeText(activity, "认证失败，请联系客服", Toast.LENGTH_SHORT).show();

                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                    Toast.makeText(activity, "支付参数读取失败", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Called by the page to force a new login. If shared initialisation has not finished, the coin
     * configuration is fetched first and the dialog appears only after it arrives. On failure the
     * exchange ratio falls back to 10000 and no login dialog is shown.
     */
    @JavascriptInterface
    public void resetToken() {

        handler.post(new Runnable() {
            @Override
            public void run() {
                if (MGCSharedModel.initOK) {
                    showLoginDialog();
                } else {
                    MGCApiUtil.getCoinConfig(activity, new HttpCallbackDecode<CoinConfigResultBean>(activity, null) {
                        @Override
                        public void onDataSuccess(CoinConfigResultBean coinConfigResultBean) {
                            onCoinConfigReceived(coinConfigResultBean);
                        }

                        public void onCoinConfigReceived(CoinConfigResultBean coinConfigResultBean) {
                            showLoginDialog();
                        }

                        @Override
                        public void onFailure(String code, String msg) {
                            MGCSharedModel.coinRmbRatio = 10000;
                            ToastUtil.show(activity, "");
                        }
                    });
                }
            }
        });

    }

    /**
     * Uses the host app's own login when third-party login is enabled and a login callback is
     * registered, and the SDK's LoginDialog otherwise. Both paths end the same way: a
     * suggest_action of 2 shows a restart dialog, and anything else refreshes the current page.
     */
    private void showLoginDialog() {
        if (MGCSharedModel.thirdLoginEnabled && Leto.getInstance().getLoginCallBack() != null) {
            Leto.getInstance().showCustomLogin(activity, new ILoginListener() {
                @Override
                public void onLoginSuccess(String id, String appid, boolean is_new) {
                    // A host login yields only an id; syncAccount turns it into the SDK's
                    // LoginResultBean, and nothing happens if that sync fails.
                    MgcAccountManager.syncAccount(activity, id, appid, is_new, new SyncUserInfoListener() {
                        @Override
                        public void onSuccess(LoginResultBean result) {
                            if (result.getSuggest_action() == 2) {
                                LoginRestartDialog dialog = new LoginRestartDialog();
                                dialog.show(activity, new LoginRestartDialog.OnActionListener() {
                                    @Override
                                    public void onAction(int reBind) {
                                        // The Activity is finished before the event is posted, and
                                        // the event carries pendingData so whatever subscribes
                                        // receives it.
                                        activity.finish();
                                        EventBus.getDefault().post(new LoginRestartEvent(pendingData));
                                    }
                                });
                            } else {
                                // Only WebPayActivity and WebViewActivity are refreshed; for any
                                // other Activity type the login completes without a reload.
                                if (activity != null && activity instanceof WebPayActivity) {
                                    ((WebPayActivity) activity).refresh();
                                } else if (activity != null && activity instanceof WebViewActivity) {
                                    ((WebViewActivity) activity).reloadPage();
                                }
                            }
                        }

                        @Override
                        public void onFail(String code, String message) {

                        }
                    });

                }

                @Override
                public void onCancel() {

                }
            });
        } else {
            // Dismiss any earlier dialog still on screen so repeated resetToken calls do not stack
            // login dialogs.
            if (loginDialog != null) {
                if (loginDialog.isShowing()) loginDialog.dismiss();
            }

            // LoginDialog.show returns the Dialog, which is stored so the next call can dismiss
            // it.
            loginDialog = new LoginDialog().show(activity, new MgcLoginListener() {
                @Override
                public void loginSuccess(LoginResultBean info) {
                    if (info.getSuggest_action() == 2) {
                        LoginRestartDialog dialog = new LoginRestartDialog();
                        dialog.show(activity, new LoginRestartDialog.OnActionListener() {
                            @Override
                            public void onAction(int reBind) {
                                activity.finish();
                                EventBus.getDefault().post(new LoginRestartEvent(pendingData));
                            }
                        });
                    } else {
                        if (activity != null && activity instanceof WebPayActivity) {
                            ((WebPayActivity) activity).refresh();
                        } else if (activity != null && activity instanceof WebViewActivity) {
                            ((WebViewActivity) activity).reloadPage();
                        }

                    }
                }

                @Override
                public void loginError(LoginErrorMsg loginErrorMsg) {
                    // A login error shows only its message; no payment or page callback follows.
                    ToastUtil.show(activity, loginErrorMsg.msg);
                }
            });
        }
    }

    /**
     * Finishes the hosting Activity on the Handler thread; nothing is reported to the payment
     * listener.
     */
    @JavascriptInterface
    public void closeWeb() {

        handler.post(new Runnable() {
            @Override
            public void run() {
                activity.finish();
            }
        });
    }

    @JavascriptInterface
    public void changeAccount() {
        if (this.handler != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                }
            });
        }
    }

    /**
     * Expects JSON with "type" and "url". optInt and optString turn a missing type into 0 and a
     * missing url into an empty string. Parsing runs on the bridge thread, so malformed JSON only
     * prints a stack trace and opens nothing.
     */
    @JavascriptInterface
    public void openWeb(final String jsonData) {

        try {

            JSONObject jsonObject = new JSONObject(jsonData);
            int type = jsonObject.optInt("type");
            final String url = jsonObject.optString("url");
            handler.post(new Runnable() {
                @Override
                public void run() {
                    WebViewActivity.launchWebPage(activity, null, url, type, 2);
                }
            });

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * ACTION_DIAL opens the dialer with the number filled in but does not place the call. Any
     * exception, such as there being no dialer app, is printed and swallowed.
     */
    public static void dialPhone(Context context, String number) {
        try {
            Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + number));
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The number is appended unescaped to a chat deep link. If no app handles the scheme,
     * startActivity throws and a "not installed or unsupported" toast is shown.
     */
    @JavascriptInterface
    public void openQq(final String qq) {

        handler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    String url = "mqqwpa://im/chat?chat_type=wpa&uin=" + qq;
                    activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                } catch (Exception ex) {
                    Toast.makeText(activity, "未安装手Q或安装的版本不支持", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    @JavascriptInterface
    public void openPhone(final String phone) {

        handler.post(new Runnable() {
            @Override
            public void run() {
                dialPhone(activity, phone);
            }
        });
    }

    /**
     * Posts to joinQqGroup so the Activity launch and any toast happen on the Handler thread; its
     * boolean result is discarded.
     */
    @JavascriptInterface
    public void joinQqgroup(final String groupKey) {

        handler.post(new Runnable() {
            @Override
            public void run() {
                joinQqGroup(groupKey);
            }
        });
    }

    /**
     * The "copied" toast is shown whatever copyToSystem does, since its outcome is not checked.
     */
    @JavascriptInterface
    public void copyString(final String data) {

        handler.post(new Runnable() {
            @Override
            public void run() {
                BaseAppUtil.copyToSystem(activity, data);
                ToastUtil.show(activity, "复制成功");
            }
        });
    }

    /**
     * Empty or null URLs are dropped before posting. The URL goes to whichever app handles
     * ACTION_VIEW, for example an external browser for an http link, and a missing handler only
     * prints a stack trace.
     */
    @JavascriptInterface
    public void outWeb(final String url) {
        if (!TextUtils.isEmpty(url)) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(url));
                    try {
                        activity.startActivity(intent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    /**
     * Lets the page report that payment could not be confirmed. userNotified true tells the
     * listener the page has already informed the user; an empty order id sends nothing.
     */
    @JavascriptInterface
    public void payNotify(final String orderId) {
        if (!TextUtils.isEmpty(orderId)) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (payListener != null) payListener.payFail(orderId, payAmount, true, "未支付或支付结果未知");
                }
            });
        }
    }

    @JavascriptInterface
    public void changeTitleStatus(final String status) {
        if (!TextUtils.isEmpty(status)) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                }
            });
        }
    }

    /*加qq群****************************************/

    public boolean joinQqGroup(String key) {
        // The group key is appended unescaped to a fixed deep link. The method returns true once
        // the Activity starts, and false after a toast when no installed app handles the scheme.
        Intent intent = new Intent();
        intent.setData(Uri.parse("mqqopensdkapi://bizAgent/qm/qr?url=http%3A%2F%2Fqm.qq.com%2Fcgi-bin%2Fqm%2Fqr%3Ffrom%3Dapp%26p%3Dandroid%26k%3D" + key));

        try {
            activity.startActivity(intent);
            return true;

        } catch (Exception e) {
            // 未安装手Q或安装的版本不支持
            Toast.makeText(activity, "未安装手Q或安装的版本不支持", Toast.LENGTH_SHORT).show();
            return false;
        }
    }

    public void release() {

    }

    @JavascriptInterface
    public void MgcPaySucc(String orderId, String mgc) {
        if (TextUtils.isEmpty(orderId)) {
            return;
        }
    }


    @JavascriptInterface
    public void downloadApk(String url) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
    }

    /**
     * Launches a fixed external app's main Activity by explicit package and class name. Unlike
     * most bridge methods, it runs directly on the calling thread rather than through the Handler.
     */
    @JavascriptInterface
    public void openMGCT() {
        LetoTrace.d("JS", "openMGCT");
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        // NEW_TASK starts it in its own task, and RESET_TASK_IF_NEEDED mirrors how a launcher icon
        // brings that app forward.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        intent.setClassName("com.mgct.wallet", "com.mgct.wallet.MainActivity");
        activity.startActivity(intent);
    }

}

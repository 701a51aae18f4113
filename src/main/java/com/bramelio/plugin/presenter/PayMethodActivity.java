/*
 * Payment-method page. onCreate takes the RequestParams stored under PRE_SIGN_STR in the intent
 * extras, lets BasePresenter run its init hooks, then sends either SK001 or B001 through
 * PayMethodModel. Network results come back through modelCallBack, which picks a TaskHandler by
 * funcode. Results from payment apps arrive through onActivityResult, AliPayResultHandler or the
 * Baidu callback, and each one ends in a merchant callback, finishAllPresenter and clearing
 * MessageCache.
 */
package com.bramelio.plugin.presenter;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;

import com.bramelio.plugin.conf.ExceptionHandler;
import com.bramelio.plugin.conf.code.TRANS_TYPE;
import com.bramelio.plugin.conf.flags.BRAMELIO_ERROR_CODE;
import com.bramelio.plugin.core.task.dto.TaskMessage;
import com.bramelio.plugin.core.task.handle.impl.TaskHandler;
import com.bramelio.plugin.log.LogUtils;
import com.bramelio.plugin.manager.cache.MessageCache;
import com.bramelio.plugin.manager.route.MerchantRouteManager;
import com.bramelio.plugin.manager.route.dto.RequestParams;
import com.bramelio.plugin.model.PayMethodModel;
import com.bramelio.plugin.utils.MerchantTools;
import com.bramelio.plugin.view.template.layout.PayMethodUI;

import java.util.Date;

/**
 * 支付方式选择Presenter实现。用于处理页面相关交互事件。
 *
 */
public class PayMethodActivity extends BasePresenter {
    // 数据层
    PayMethodModel payMethodModel = null;
    PayMethodUI payMethodUI = null;

    /**
     * Written by the Baidu Pay callback and read by PayResultPollRunnable on another thread;
     * volatile makes the write visible to that loop.
     */
    volatile Boolean baiduPayResultReceived = false;
    /**
     * Set by AliPayThread on its worker thread and read by onResume when it decides whether to
     * start the poll.
     */
    volatile Boolean aliPayStarted = false;
    RequestParams requestParams;
    String channelDispOrder;
    String mhtName;
    String mhtOrderNo;
    String mhtOrderName;
    String mhtOrderAmt;
    String payChannelType;
    /**
     * Created during construction, so it binds to the looper of the thread that builds the
     * activity; AliPayThread posts payment results to it.
     */
    Handler mHandler = new AliPayResultHandler(this);
    private Bundle bundle;
    private String preSignMessage;

    // 在工作线程中调起支付宝支付
    static void startAliPay(PayMethodActivity activity, String orderInfo) {
        new AliPayThread(activity, orderInfo).start();
    }

    @Override
    protected void bindModel() {
        // loading is already set here, because BasePresenter.onCreate calls initLoading before
        // bindModel.
        payMethodModel = new PayMethodModel(this, loading);
    }

    @Override
    public void bindView() {
        // Runs after initData; the empty centered layout stays until PayTaskHandler replaces it
        // with the channel list.
        setTheme(android.R.style.Theme_NoTitleBar);

        getWindow().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#00000000")));
        LinearLayout linearLayout = new LinearLayout(this);
        linearLayout.setGravity(Gravity.CENTER);

        setContentView(linearLayout);
    }

    @Override
    public void initData() {
        // bundle is set in onCreate before super.onCreate calls this method. If the extra is
        // missing, requestParams is null, this method throws, and onCreate's catch handles the
        // failure.
        requestParams = (RequestParams) bundle.getSerializable("PRE_SIGN_STR");
        preSignMessage = MerchantTools.generatePreSignMessage(requestParams);
        // The preselected channel, if any; PayTaskHandler uses a non-empty value to skip the
        // channel list.
        payChannelType = requestParams.payChannelType;
    }

    @Override
    public void modelCallBack(TaskMessage message) {
        LogUtils.d(message);
        // pick the handler by FUNCODE_CODE
        TaskHandler handler;
        // Unknown funcodes are logged and dropped, so they run no handler and send no merchant
        // callback.
        switch (message.funcode) {
            case ORDER_INIT:
                handler = new PayTaskHandler(this);
                break;
            case VOUCHER_GET:
                handler = new VoucherTaskHandler(this);
                break;
            case ALIPAYISV_SK:
                handler = new AlipayIsvTaskHandler(this);
                break;
            default:
                LogUtils.e("未知FUNCODE" + message);
                return;
        }
        handler.handleTaskResult(message);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Without result data the call is ignored and the presenters stay open.
        if (data == null) {
            return;
        }
        Bundle bundle = data.getExtras();
        // Only "success", "fail" and "cancel" send merchant callbacks; any other value, or none,
        // still closes the flow below with no callback.
        String result = bundle != null ? bundle.getString("pay_result") : null;
        if (result != null && result.equals("success")) {
            MerchantRouteManager.getInstance().callMerchantSuccess();
        }
        if (result != null && result.equals("fail")) {
            MerchantRouteManager.getInstance().callMerchantFail(BRAMELIO_ERROR_CODE.PE004.name(),
                    BRAMELIO_ERROR_CODE.PE004.getErrorMsg());
        }
        if (result != null && result.equals("cancel")) {
            MerchantRouteManager.getInstance().callMerchantCancel();
        }
        finishAllPresenter();
        MessageCache.getInstance().clearAll();
    }

    @Override
    public void onBackPressed() {
        // payMethodUI is set only after PayTaskHandler has built the channel list; before that,
        // back falls through to the default behaviour.
        if (payMethodUI != null) {
            // Slides the root layout from its place to one parent width to the right over 400 ms;
            // fillAfter keeps it off screen until BackAnimationListener closes the flow.
            TranslateAnimation tran = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0.0f,
                    Animation.RELATIVE_TO_PARENT, 1.0f, Animation.ABSOLUTE, 0,
                    Animation.ABSOLUTE, 0);
            tran.setDuration(400);
            tran.setInterpolator(new AccelerateInterpolator());
            tran.setFillAfter(true);
            tran.setFillEnabled(true);
            LinearLayout ll = payMethodUI.getRootLayout();
            ll.startAnimation(tran);
            tran.setAnimationListener(new BackAnimationListener(this));
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // When the activity is recreated, the saved bundle is restored but the activity finishes
        // at once instead of restarting the payment. super.onCreate still runs, because Activity
        // requires it.
        if (savedInstanceState != null) {
            bundle = savedInstanceState.getBundle("bundle");
            super.onCreate(savedInstanceState);
            finish();
            return;
        }
        //获取bundle中之前缓存好的对象
        bundle = getIntent().getExtras();
        try {
            super.onCreate(savedInstanceState);
        } catch (Throwable t) {
            t.printStackTrace();
            if ("12".equals(payChannelType)
                    || "13".equals(payChannelType)) {
                Thread.currentThread();
                ExceptionHandler.handle(t);
            } else {
                MerchantRouteManager.getInstance().callMerchantCancel();
                MessageCache.getInstance().clearAll();
                finishAllPresenter();
            }
            return;
        }
        //调用initData()和bindModel()之后调用
        if ("12".equals(payChannelType)
                || "13".equals(payChannelType)) {
            payMethodModel.toSK001(requestParams);
        } else {
            payMethodModel.toB001(preSignMessage);
        }
        // Shown after the request is sent; PayTaskHandler.handlePre dismisses it.
        loading.setLoadingMsg("支付初始化");
        loading.show();
        LogUtils.d(MessageCache.getInstance());
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Starts a new poll on each resume while the chosen channel is Baidu Pay and aliPayStarted
        // is set, using the resume time as the start time.
        if (payChannelType != null && TRANS_TYPE.BAIDU_PAY.getCode().equals(payChannelType) && aliPayStarted) {
            Date startTime = new Date(System.currentTimeMillis());
            new Thread(new PayResultPollRunnable(this, startTime)).start();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Keeps the original extras so a recreated instance can read them back, though onCreate
        // then finishes it.
        outState.putBundle("bundle", bundle);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void releaseViewResource() {

        if (payMethodUI != null) {
            payMethodUI.releaseViewResource();
            payMethodUI = null;
        }
    }

}

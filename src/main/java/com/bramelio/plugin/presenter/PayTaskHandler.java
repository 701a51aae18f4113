/*
 * Handles the order-init response. On success it caches nowPayOrderNo and orderSysReserveSign in
 * MessageCache. If the request already named a channel it sends B002 at once; otherwise it builds
 * PayMethodUI from the returned channelDispOrder and slides it in. Errors, timeouts and an empty
 * channel list report failure to the merchant, finish all presenters and clear the cache.
 */
package com.bramelio.plugin.presenter;

import android.widget.LinearLayout;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

import com.bramelio.plugin.conf.flags.BRAMELIO_ERROR_CODE;
import com.bramelio.plugin.core.task.dto.TaskMessage;
import com.bramelio.plugin.core.task.handle.BramelioTaskHandler;
import com.bramelio.plugin.manager.cache.MessageCache;
import com.bramelio.plugin.manager.route.MerchantRouteManager;
import com.bramelio.plugin.utils.StringUtils;
import com.bramelio.plugin.view.template.layout.HeaderType;
import com.bramelio.plugin.view.template.layout.PayMethodUI;

import java.util.Objects;

class PayTaskHandler extends BramelioTaskHandler {
    final PayMethodActivity payMethodActivity;

    PayTaskHandler(PayMethodActivity payMethodActivity) {
        super();
        this.payMethodActivity = payMethodActivity;
    }

    @Override
    public void handleSuccess(TaskMessage task) {
        // Cached first so that PayButtonClickListener can later send B002 with the same order
        // number and sign.
        MessageCache.getInstance()
                .setNowPayOrderNo((String) task.mask.get("nowPayOrderNo"))
                .setOrderSysReserveSign((String) task.mask
                        .get("orderSysReserveSign"));
        // An empty string counts as no channel, the same as null.
        if (payMethodActivity.payChannelType != null && !"".equals(payMethodActivity.payChannelType)) {
            String nowPayOrderNo = (String) task.mask.get("nowPayOrderNo");
            String orderSysReserveSign = (String) task.mask.get("orderSysReserveSign");
            payMethodActivity.mhtOrderNo = payMethodActivity.requestParams.mhtOrderNo;
            // Uses the channel from requestParams, which initData also copied into payChannelType.
            payMethodActivity.payMethodModel.toB002(payMethodActivity.requestParams.appId,
                    nowPayOrderNo, orderSysReserveSign, payMethodActivity.requestParams.payChannelType);
        } else {
            payMethodActivity.channelDispOrder = (String) task.mask.get("channelDispOrder");
            // A blank channelDispOrder means there are no channels to show, which is reported as
            // failure PE011.
            if (!StringUtils.isBlank(payMethodActivity.channelDispOrder)) {
                payMethodActivity.mhtName = (String) task.mask.get("mhtName");
                payMethodActivity.mhtOrderNo = payMethodActivity.requestParams.mhtOrderNo;
                payMethodActivity.mhtOrderName = payMethodActivity.requestParams.mhtOrderName;
                payMethodActivity.mhtOrderAmt = payMethodActivity.requestParams.mhtOrderAmt;
                payMethodActivity.payMethodUI = new PayMethodUI(payMethodActivity,
                        payMethodActivity.mhtName, payMethodActivity.mhtOrderNo, payMethodActivity.mhtOrderName,
                        payMethodActivity.mhtOrderAmt, payMethodActivity.channelDispOrder);
                // The adapter supplies the back and channel-tap listeners, so it is attached
                // before generateUiTemplate builds the layout.
                payMethodActivity.payMethodUI
                        .setAdatpter(new PayMethodAdapter(payMethodActivity, Objects
                                .requireNonNull(payMethodActivity.payMethodUI)));
                LinearLayout parentLayout = payMethodActivity.payMethodUI.generateUiTemplate(HeaderType.HEADER_BACK, true);
                // Slides the new layout in from one parent width to the right over 400 ms; it
                // starts before setContentView replaces the empty layout from bindView.
                TranslateAnimation tran = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 1.0f,
                        Animation.ABSOLUTE, 0.0f, Animation.ABSOLUTE, 0, Animation.ABSOLUTE, 0);
                tran.setDuration(400);
                tran.setInterpolator(new AccelerateDecelerateInterpolator());
                parentLayout.startAnimation(tran);
                payMethodActivity.setContentView(parentLayout);
            } else {
                MerchantRouteManager.getInstance().callMerchantFail(
                        BRAMELIO_ERROR_CODE.PE011.name(),
                        BRAMELIO_ERROR_CODE.PE011.getErrorMsg());
                payMethodActivity.finishAllPresenter();
                MessageCache.getInstance().clearAll();
            }
        }
    }

    @Override
    public void handlePre(TaskMessage task) {
        super.handlePre(task);
        if (payMethodActivity != null) {
            // Dismisses the loading view shown in onCreate or by a channel tap.
            payMethodActivity.loading.dismiss();
        }
    }

    @Override
    public void handleError(TaskMessage task) {
        // Passes the server's errorCode and respMsg unchanged to the merchant.
        MerchantRouteManager.getInstance()
                .callMerchantFail(task.errorCode, task.respMsg);
        payMethodActivity.finishAllPresenter();
        MessageCache.getInstance().clearAll();
    }

    @Override
    public void handleNetTimeOutError(TaskMessage task) {
        // A timeout reports the fixed code PE002 and its message, since no server response is
        // available.
        MerchantRouteManager.getInstance().callMerchantFail(
                BRAMELIO_ERROR_CODE.PE002.name(),
                BRAMELIO_ERROR_CODE.PE002.getErrorMsg());
        payMethodActivity.finishAllPresenter();
        MessageCache.getInstance().clearAll();
    }
}

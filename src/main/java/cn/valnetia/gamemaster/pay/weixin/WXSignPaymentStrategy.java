/*
 * Starts a WX signing flow instead of a one-off payment. openWXSign asks the server through PayApi
 * for a pre-entrust web id for the given auto-pay cycle. WXSignCallback parses the response into a
 * WXSignBean and opens the WX business web view with that id. Failure paths call handleResult,
 * which logs, shows a version toast for -205 and dismisses the waiting dialog; a launch that sends
 * its request switches the VIP presenter's product type to 1 and then dismisses the dialog. Codes
 * used locally: -203 for a missing id, -205 for an unsupported app, -204 for an exception.
 */
package cn.valnetia.gamemaster.pay.weixin;

import android.app.Activity;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import cn.valnetia.gamemaster.AppMain;
import cn.valnetia.gamemaster.R;
import cn.valnetia.gamemaster.dialog.PayWaitingHelper;
import cn.valnetia.gamemaster.pay.PayApi;
import cn.valnetia.gamemaster.pay.PaymentStrategy;
import cn.valnetia.gamemaster.pay.model.PayOrdersResp;
import cn.valnetia.gamemaster.ui.tabvip.VipPresenter;

import com.brisario.viewcommon.utils.ToastUtil;
import com.dalvolin.common.Reporter;
import com.dalvolin.common.DalvolinLog;
import com.dalvolin.common.net.ResponseHandler;
import com.tencent.mm.opensdk.modelbiz.WXOpenBusinessWebview;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.HashMap;
import java.util.Map;

import payconfig.AppIdConfig;

public class WXSignPaymentStrategy extends PaymentStrategy {

    private static final String TAG = "WXSignPaymentStrategy";
    private static final String PRE_ENTRUST_WEB_ID_KEY = "pre_entrustweb_id";

    /**
     * Makes sure the shared WXPayManager exists, which registers the app id with the SDK.
     */
    public WXSignPaymentStrategy(@NonNull Activity activity) {
        WXPayManager.init(activity, AppIdConfig.getAppId());
    }

    @Override
    public PayOrdersResp parseResponse(byte[] response) {
        return null;
    }

    @Override
    public void handlePayOrder(@NonNull PayOrdersResp ordersResp) {
    }


    public void openWXSign(@NonNull String autoPayCycle) {
        // Asynchronous: nothing is returned, and the callback dismisses the waiting dialog on
        // either outcome.
        PayApi.requestPreEntrustWebId(autoPayCycle, new WXSignCallback(null, 0, 0));
    }

    private static class WXSignCallback extends ResponseHandler {
        WXSignCallback(@Nullable Reporter l, int priProcess, int subProcess) {
            super(l, priProcess, subProcess);
        }

        @Override
        protected String getName() {
            return null;
        }

        @Override
        protected void onSuccess4(int resultCode, @NonNull byte[] responseData) {
            parseSignBean(responseData);
        }

        @Override
        protected void handleResult(int errorCode, @Nullable byte[] responseData) {
            DalvolinLog.debug("DalvolinPay", String.format("[%s] - get pre entrust web id fail, code: %d, responseData: %s", WXSignPaymentStrategy.TAG, errorCode, responseData != null ? new String(responseData) : ""));
            // Only this code gets a toast; other codes are just logged.
            if (-205 == errorCode) {
                ToastUtil.showStringResToast(R.string.message_pay_tools_version_error);
            }
            PayWaitingHelper.dismissWaitingDialog();
        }

        private boolean isWxSignSupported(@Nullable IWXAPI wxApi) {
            // Same install and support-level test as WXPayManager, plus a null check on the
            // handle.
            boolean supported = wxApi != null && wxApi.isWXAppInstalled() && wxApi.getWXAppSupportAPI() >= 570425345;
            return supported;
        }

        private void parseSignBean(@NonNull byte[] responseData) {
            WXSignBean bean = WXSignBean.fromJson(new String(responseData));
            launchWXSign(bean);
        }

        private void launchWXSign(@Nullable WXSignBean info) {
            DalvolinLog.debug("DalvolinPay", String.format("openWXSign info: %s", info));
            // A missing bean or empty id is reported as -203, which logs and dismisses the dialog
            // without a toast.
            if (info == null || TextUtils.isEmpty(info.getPreEntrustWebId())) {
                handleResult(-203, null);
                return;
            }
            try {
                // A fresh SDK handle is created here with the app id, separate from the handle
                // WXPayManager keeps.
                IWXAPI weChatSdk = WXAPIFactory.createWXAPI(AppMain.getContext(), AppIdConfig.getAppId(), true);
                if (!isWxSignSupported(weChatSdk)) {
                    handleResult(-205, null);
                    return;
                }
                WXOpenBusinessWebview.Req req = new WXOpenBusinessWebview.Req();
                req.businessType = 12;
                HashMap<String, String> queryInfo = new HashMap<>();
                // Same key string as PRE_ENTRUST_WEB_ID_KEY.
                queryInfo.put("pre_entrustweb_id", info.getPreEntrustWebId());
                req.queryInfo = queryInfo;
                weChatSdk.sendReq(req);
                onSignLaunched();
            } catch (Exception e) {
                DalvolinLog.error("", "", e);
                handleResult(-204, null);
            }
            PayWaitingHelper.dismissWaitingDialog();
        }

        /**
         * Runs right after sendReq returns, before any signing result is known.
         */
        private void onSignLaunched() {
            VipPresenter.getInstance().switchProductType(1);
        }
    }
}

/*
 * Starts an Alipay payment from whichever activity is current. pay and AliPayTask.start check the
 * order string and listener, then an AsyncTask calls the SDK's PayTask.pay on a worker thread. The
 * raw result string comes back on the main thread, where its status code is mapped to a listener
 * callback. The PayTask is created in the constructor, used once in doInBackground and cleared
 * after the result is handled, so each AliPayTask serves one payment.
 */
package cn.valnetia.gamemaster.pay.AliPay;

import android.app.Activity;
import android.os.AsyncTask;

import cn.valnetia.gamemaster.pay.PayResultListener;
import cn.valnetia.gamemaster.ui.ActivityBase;

import com.alipay.sdk.app.PayTask;
import com.brisario.viewcommon.utils.ToastUtil;

import java.lang.ref.Reference;
import java.lang.ref.WeakReference;

import dalvolin.logging.SdkLog;

/** "支付宝"支付 */
public class AliPayLauncher {

    /** 发起支付宝支付 */
    public static boolean pay(String orderInfo, PayResultListener listener) {
        // The current activity is looked up at call time and becomes the context handed to the
        // SDK's PayTask.
        Activity activity = ActivityBase.getCurrentActivity();
        return AliPayTask.start(activity, orderInfo, listener);
    }

    /**
     * When true, rejected input is also shown as a toast; either way start just returns false.
     */
    public static boolean debugEnabled;

    public static class AliPayTask extends AsyncTask<String, Void, String> {

        private PayTask payTask;

        private final PayResultListener listener;

        /**
         * Returns false without starting anything when orderInfo is null or empty or listener is
         * null. A true result only means the task was queued, not that the payment succeeded.
         */
        public static boolean start(Activity activity, String orderInfo, PayResultListener listener) {
            if (orderInfo == null || orderInfo.isEmpty()) {
                if (debugEnabled) {
                    ToastUtil.showToast("orderInfo must not be null or empty");
                }
                return false;
            }
            if (listener == null) {
                if (debugEnabled) {
                    ToastUtil.showToast("listener must not be null.");
                }
                return false;
            }
            new AliPayLauncher.AliPayTask(activity, listener).execute(orderInfo);
            return true;
        }

        public AliPayTask(Activity activity, PayResultListener listener) {
            this.listener = listener;
            Reference<Activity> ref = new WeakReference<>(activity);
            Activity currentActivity = ref.get();
            payTask = new PayTask(currentActivity);
        }

        /**
         * Runs on the main thread from onPostExecute. A status that is not an integer is logged
         * and treated as 0, so it reaches the default branch. For example "9000" calls onSuccess,
         * "6001" calls onCancel, "8000" calls nothing, "abc" calls onError(0) and "1234" calls
         * onError(1234).
         */
        public void handleResult(String resultStatus) {
            if (listener == null) {
                return;
            }
            AliPayResultParser parser = new AliPayResultParser(resultStatus);
            String status = parser.getResultStatus();

            int resultCode;
            try {
                resultCode = Integer.parseInt(status);
            } catch (NumberFormatException e) {
                SdkLog.logException(e, "");
                resultCode = 0;
            }

            switch (resultCode) {
                case 9000:
                    listener.onSuccess();
                    break;
                case 8000:
                    // no callback for this status
                    break;
                case 4000:
                    listener.onError(-306);
                    break;
                case 6001:
                    listener.onCancel();
                    break;
                case 6002:
                    listener.onError(-307);
                    break;
                default:
                    // 其它值就可以判断为支付失败
                    listener.onError(resultCode);
                    break;
            }
            // Drops the SDK task once the result has been handled; the instance is not reused.
            payTask = null;
        }

        @Override
        protected String doInBackground(String... payInfo) {
            // Runs on a worker thread and blocks until the SDK returns its result string; only the
            // first argument is used.
            return payTask.pay(payInfo[0], true);
        }

        @Override
        protected void onPostExecute(String resultStatus) {
            handleResult(resultStatus);
        }
    }

}

/*
 * Handles the response to a goods exchange request by its HTTP status. 202 goes to a hook for
 * subclasses. 409 and 400 parse the body into a PointsExchangeResult and branch on its result
 * code. 410 and 500 show fixed toasts, and every other status, 200 included, shows a toast with
 * the code. The Activity needed for error dialogs is held through a weak reference, and the base
 * class gets a LoginExpiredCallback for the same activity. Subclasses extend it by overriding
 * handleCode202, onAlreadyExchanged and onAccountLocked, which do nothing here.
 */
package cn.valnetia.gamemaster.net.http;

import android.app.Activity;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import cn.valnetia.gamemaster.R;
import cn.valnetia.gamemaster.data.PointsExchangeResult;
import cn.valnetia.gamemaster.dialog.CenteredDialog2;
import cn.valnetia.gamemaster.dialog.CommonDialog;
import cn.valnetia.gamemaster.ui.uiutils.UiUtils;

import com.brisario.viewcommon.utils.ToastUtil;

import java.lang.ref.WeakReference;

/**
 * 兑换商品请求回调
 */
public class GoodsExchangeHandler extends NetCallback {

    /**
     * Weak so that a request in flight does not keep a finished Activity alive. Once the reference
     * is cleared, the 400 and 409 handlers return without any feedback.
     */
    @NonNull
    private final WeakReference<Activity> activityRef;

    public GoodsExchangeHandler(@Nullable Activity activity) {
        super(activity, new LoginExpiredCallback(activity));
        activityRef = new WeakReference<Activity>(activity);
    }

    @Override
    protected void onSuccess3(@NonNull Response2 response) {
        // Example: a 200 response matches no case and reaches handleUnknownError, which toasts the
        // exchange error text formatted with 200.
        switch (response.code) {
            case 202:
                handleCode202(response);
                break;
            case 409:
                handleError409(response);
                break;
            case 410:
                handleError410(response);
                break;
            case 400:
                handleError400(response);
                break;
            case 500:
                handleServiceError();
                break;
            default:
                handleUnknownError(response.code);
                break;
        }
    }

    /**
     * 服务内部错误
     */
    protected void handleServiceError() {
        ToastUtil.showStringResToast(R.string.exchange_err_message_service);
    }

    /**
     * 正常请求处理，由子类实现
     * @param response 返回信息
     */
    protected void handleCode202(@NonNull Response2 response) {

    }

    /**
     * 409 错误码 146 处理，由子类实现
     */
    protected void onAccountLocked() {

    }


    /**
     * 410 错误处理
     * @param response 返回信息
     */
    protected void handleError410(@NonNull Response2 response) {
        ToastUtil.showStringResToast(R.string.goods_exchange_less);
    }

    /**
     * 解析返回数据
     * @param body 返回数据
     */
    @NonNull
    protected PointsExchangeResult parseResponse(byte[] body) {
        // Called once per 400 or 409 response; subclasses can override it to read the result code
        // differently.
        return new PointsExchangeResult(body);
    }

    /**
     * 409 错误处理
     * @param response 返回信息
     */
    protected void handleError409(@NonNull Response2 response) {
        Activity activity = activityRef.get();
        // Checked before parsing, so with no Activity even the toast for an unknown result code is
        // skipped.
        if (activity == null) {
            return;
        }
        int resultCode = parseResponse(response.body).getResultCode();
        // Result codes 139 and 146 go to subclass hooks. Any other code, for example 150, shows
        // the 409 error text formatted with 150.
        switch (resultCode) {
            case 139:
                onAlreadyExchanged();
                break;
            case 146:
                onAccountLocked();
                break;
            default:
                ToastUtil.showToast(String.format(UiUtils.getStringById(null, R.string.goods_exchange_error_409),
                        resultCode));
                break;
        }
    }

    /**
     * 409 错误码 139 处理，由子类实现
     */
    protected void onAlreadyExchanged() {

    }

    /**
     * 400 错误处理
     * @param response 返回信息
     */
    protected void handleError400(@NonNull Response2 response) {
        Activity activity = activityRef.get();
        if (activity == null)
            return;
        PointsExchangeResult result = parseResponse(response.body);
        int resultCode = result.getResultCode();
        // Codes 127, 138, 141 and 144 show a one-button notice dialog with the matching message,
        // and 140 shows the two-button exchange reminder. Any other code shows a toast with the
        // 400 error text and the code.
        switch (resultCode) {
            case 127:
                showErrorDialog(UiUtils.getStringById(null, R.string.exchange_err_message_unauthentication), activity);
                break;
            case 138:
                showErrorDialog(UiUtils.getStringById(null, R.string.exchange_err_message_no_goods), activity);
                break;
            case 141:
                showErrorDialog(UiUtils.getStringById(null, R.string.exchange_err_message_expire), activity);
                break;
            case 140:
                showExchangeDialog(UiUtils.getStringById(null, R.string.exchange_err_message_points), activity);
                break;
            case 144:
                showErrorDialog(UiUtils.getStringById(null, R.string.exchange_err_message_notopen), activity);
                break;
            default:
                ToastUtil.showToast(String.format(UiUtils.getStringById(null, R.string.goods_exchange_error_400),
                        resultCode));
                break;
        }
    }

    /**
     * 未知状态码处理
     * @param code 错误码
     */
    protected void handleUnknownError(int code) {
        // The resource string is used as a format pattern with the status code as its single
        // argument.
        ToastUtil.showToast(String.format(UiUtils.getStringById(null, R.string.goods_exchange_error), code));
    }

    /**
     * Protected so subclasses can replace how the plain error dialogs are shown; the 140 reminder
     * does not pass through here.
     */
    protected void showErrorDialog(String msg, Activity activity) {
        showMessageDialog(msg, activity);
    }

    /**
     * 普通消息提示
     * @param message 消息
     * @param activity 上下文
     */
    private static void showMessageDialog(CharSequence message, Activity activity) {
        CenteredDialog2 dialog = new CenteredDialog2(activity);
        dialog.setTitle(R.string.note);
        dialog.setMessage(message);
        // A null listener attaches no click action to the confirm button.
        dialog.setPositiveButton(R.string.confirm, null);
        dialog.show();
    }

    /**
     * 兑换提示
     * @param message 消息
     * @param activity 上下文
     */
    private static void showExchangeDialog(CharSequence message, Activity activity) {
        // Uses the same CenteredDialog2 as the plain notice, typed as CommonDialog, and adds a
        // negative cancel button; neither button gets a listener.
        CommonDialog dialog = new CenteredDialog2(activity);
        dialog.setTitle(R.string.goods_exchange_remind_title);
        dialog.setMessage(message);
        dialog.setPositiveButton(R.string.goods_exchange_remind_positive, null);
        dialog.setNegativeButton(R.string.cancel, null);
        dialog.show();
    }

    /**
     * 网络异常
     */
    @Override
    public void onNetworkError() {
        super.onNetworkError();
    }

    /**
     * 空消息处理
     */
    @Override
    protected void onEmptyResponse() {
        super.onEmptyResponse();
    }
}

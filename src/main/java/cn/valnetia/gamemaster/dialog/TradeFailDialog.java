/*
 * Handles a failed payment by downloading a picture chosen from the fail code, the channel and the
 * product id, then showing it in a dialog with buy and close buttons. showTradeFailDialog starts a
 * Glide bitmap load. On success it builds and shows the dialog and logs show events to Sensors and
 * Umeng. On failure it retries once with code 3 when the code was 1, and otherwise falls back to
 * PayResultDialogs.showFailureDialog. Buy logs the click and calls PayHelper.repay with the stored
 * data. Close only logs the click and dismisses.
 */
package cn.valnetia.gamemaster.dialog;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import cn.valnetia.gamemaster.R;
import cn.valnetia.gamemaster.data.SundryConfigLoader;
import cn.valnetia.gamemaster.pay.PayHelper;
import cn.valnetia.gamemaster.pay.model.ProductDetail;
import cn.valnetia.gamemaster.pay.model.RepayDataBean;
import cn.valnetia.gamemaster.statistic.SensorsStatistic;
import cn.valnetia.gamemaster.statistic.UmengStatistic;
import cn.valnetia.gamemaster.ui.uiutils.UiUtils;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.brisario.viewcommon.dialog.BaseDialog;
import com.dalvolin.common.utils.RegionUtils;

import java.util.HashMap;

public class TradeFailDialog extends BaseDialog {
    /**
     * Becomes the channel segment of the picture path when the device is not on the Huawei
     * channel.
     */
    private static final String DEFAULT_CHANNEL = "default_channel";
    private static final String HUAWEI_CHANNEL = "huawei_channel";

    private final Activity activity;
    private final RepayDataBean repayData;
    /**
     * The downloaded picture, shown as the dialog background.
     */
    private final Bitmap bitmap;
    private ImageView closeButton;
    private View buyButton;

    public TradeFailDialog(@NonNull Activity context, @NonNull RepayDataBean repayData, @NonNull Bitmap bitmap) {
        super(context, R.style.DialogTransparentTheme);
        View rootView = LayoutInflater.from(context).inflate(R.layout.dialog_trade_fail, null);
        this.activity = context;
        this.repayData = repayData;
        this.bitmap = bitmap;
        // bindViews must run before bindListeners, because it assigns the two buttons the listener
        // is attached to.
        bindViews(rootView);
        bindListeners(new TradeFailClickListener());
        setContentView(rootView);
        setCanceledOnTouchOutside(false);
    }

    /**
     * For example, a non-Huawei device with fail code 1 and product "p1" gives
     * "newManager/PurchaseFailedA/A-default_channel1_p1-0.png".
     */
    private static String buildPicturePath(int failCode, @NonNull String productId) {
        return String.format("newManager/PurchaseFailedA/A-%s%d_%s-0.png",
                RegionUtils.isHuaweiChannel() ? HUAWEI_CHANNEL : DEFAULT_CHANNEL, failCode, productId);
    }

    private void bindListeners(@NonNull TradeFailClickListener listener) {
        closeButton.setOnClickListener(listener);
        buyButton.setOnClickListener(listener);
    }

    private void bindViews(@NonNull View rootView) {
        ImageView imageView = rootView.findViewById(R.id.iv_trade_fail_dialog_bg);
        imageView.setImageBitmap(bitmap);
        closeButton = rootView.findViewById(R.id.iv_trade_fail_dialog_close_btn);
        buyButton = rootView.findViewById(R.id.trade_fail_dialog_buy_btn);
    }

    private static void trackFailurePopup(@Nullable Activity activity, @Nullable RepayDataBean repayData, @NonNull String action) {
        // Logs nothing once the activity is gone or when there is no repay data.
        if (UiUtils.isActivityGone(activity)) {
            return;
        }
        if (repayData == null) {
            return;
        }

        // The product is used without a null check.
        ProductDetail product = repayData.getProduct();
        HashMap<String, String> extra = new HashMap<>();
        extra.put("action", action);
        extra.put("product_name", product.getProductName());
        extra.put("popup_name", "payment_failure_h5config");

        UmengStatistic.sendEventWithMap(activity, "payment_failure_popup", extra);
    }

    /**
     * Sends to Sensors with click_action, while trackFailurePopup sends the same click to Umeng
     * with action.
     */
    private void reportClick(@NonNull String click) {
        if (repayData == null) {
            return;
        }
        ProductDetail product = repayData.getProduct();
        HashMap<String, String> extra = new HashMap<>();
        extra.put("popup_name", "payment_failure_h5config");
        extra.put("click_action", click);
        extra.put("product_name", product.getProductName());
        extra.put("product_desc", product.getDescription());
        SensorsStatistic.trackEventWithMap("app_popup_click", extra);
    }

    public static void showTradeFailDialog(@NonNull Activity activity, int failCode, @NonNull RepayDataBean retryData,
                                           int failureMsg, PayResultDialogs.UpgradeType upgradeType) {
        // Skips everything when the activity can no longer show a dialog.
        if (UiUtils.isActivityGone(activity) || activity.isDestroyed()) {
            return;
        }
        ProductDetail product = retryData.getProduct();
        String baseUrl = SundryConfigLoader.config.getPortalPictureBaseUrl();
        // Plain concatenation, so the base URL must carry any separator the path needs.
        String downloadUrl = String.format("%s%s", baseUrl, buildPicturePath(failCode, product.getProductId()));
        // Uses the application context and turns off disk caching, so each call downloads the
        // picture again.
        Glide.with(activity.getApplicationContext())
                .asBitmap()
                .load(downloadUrl)
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .into(new SimpleTarget<Bitmap>() {
                    // Makes sure only the first callback of this load is acted on.
                    private boolean loaded;

                    @Override
                    public void onResourceReady(@NonNull Bitmap bitmap, @Nullable Transition<? super Bitmap> transition) {
                        // If the activity is gone, this returns before loaded is set and nothing
                        // is shown.
                        if (UiUtils.isActivityGone(activity)) {
                            return;
                        }
                        if (loaded) {
                            return;
                        }
                        loaded = true;
                        new TradeFailDialog(activity, retryData, bitmap).show();

                        HashMap<String, String> extra = new HashMap<>();
                        extra.put("popup_name", "payment_failure_h5config");
                        extra.put("product_name", product.getProductName());
                        extra.put("product_desc", product.getDescription());
                        SensorsStatistic.trackEventWithMap("app_popup_show", extra);
                        trackFailurePopup(activity, retryData, "show");
                    }

                    @Override
                    public void onLoadFailed(@Nullable Drawable errorDrawable) {
                        super.onLoadFailed(errorDrawable);
                        if (loaded) {
                            return;
                        }
                        loaded = true;
                        // Code 1 retries once with code 3. When that retry also fails, 3 is not 1,
                        // so it falls back to showFailureDialog.
                        if (failCode == 1) {
                            showTradeFailDialog(activity, 3, retryData, failureMsg, upgradeType);
                            return;
                        }
                        // The fallback receives the same product, repay data, message id and
                        // upgrade type.
                        PayResultDialogs.showFailureDialog(product, retryData, failureMsg, upgradeType);
                    }
                });

    }

    private class TradeFailClickListener implements View.OnClickListener {
        @Override
        @SuppressLint("NonConstantResourceId")
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.trade_fail_dialog_buy_btn:
                    trackFailurePopup(activity, repayData, "click_yes");
                    reportClick("yes");

                    // With no repay data the dialog simply closes, without a repay.
                    if (repayData == null) {
                        dismiss();
                        return;
                    }
                    // The repay starts before the dialog closes.
                    PayHelper.repay(activity, repayData);
                    dismiss();
                    break;
                case R.id.iv_trade_fail_dialog_close_btn:
                    trackFailurePopup(activity, repayData, "click_close");
                    reportClick("close");
                    dismiss();
                    break;
                default:
                    break;
            }
        }
    }
}

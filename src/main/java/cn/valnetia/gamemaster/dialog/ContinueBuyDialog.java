/*
 * Upsell dialog offered after a purchase. showUpgradeDialog loads a banner for the target product
 * with Glide and builds the dialog only once the bitmap arrives; if the load fails it shows the
 * payment result dialog instead. The dialog runs a 60-second countdown and dismisses itself when
 * it ends. Close and buy both report an event and dismiss, and buy also starts payment for the
 * target product. Each instance registers a login callback at construction that syncs the account
 * after a first purchase and posts the pay state. Events carry the product id passed to the
 * constructor, which showUpgradeDialog sets to the original product's id.
 */
package cn.valnetia.gamemaster.dialog;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.CountDownTimer;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import cn.valnetia.gamemaster.R;
import cn.valnetia.gamemaster.data.AppSettings;
import cn.valnetia.gamemaster.data.SundryConfigLoader;
import cn.valnetia.gamemaster.pay.PayHelper;
import cn.valnetia.gamemaster.pay.model.ProductDetail;
import cn.valnetia.gamemaster.statistic.UmengStatistic;
import cn.valnetia.gamemaster.tools.AccountSyncManager;
import cn.valnetia.gamemaster.ui.uiutils.UiUtils;
import cn.valnetia.gamemaster.ui.user.UserAuthManager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.brisario.viewcommon.dialog.BaseDialog;
import com.dalvolin.common.utils.RegionUtils;

import java.text.DecimalFormat;
import java.util.HashMap;

/**
 * 继续购买对话框
 */
public class ContinueBuyDialog extends BaseDialog {

    /**
     * buildBannerPath picks this key or the Huawei one depending on whether the device is a Huawei
     * device.
     */
    private static final String UPGRADE_POP_KEY = "android_upgrade_pop";
    private static final String UPGRADE_POP_HUAWEI_KEY = "android_upgrade_pop_huawei";

    private final Activity activity;
    private final ProductDetail productDetail;
    /**
     * Used only as the product id in reported events. productDetail is what the buy button pays
     * for.
     */
    private final String productId;

    private ImageView backgroundView;
    private ImageView closeButton;
    private TextView countdownText;
    private View buyContainer;
    /**
     * Countdown settings: one tick per second over 60 seconds. hourMillis is used only in the
     * seconds calculation in onTick.
     */
    private final long tickInterval = 1000L;
    private final long countdownDuration = 60000L;
    private final long hourMillis = 3600000L;
    private final String zeroPrefix = "00";
    private final DecimalFormat timeFormat = new DecimalFormat("00");
    private CountDownTimer countdownTimer;

    public ContinueBuyDialog(
            @NonNull Activity activity,
            @NonNull String productId,
            @NonNull ProductDetail productDetail,
            @NonNull Bitmap bannerBitmap) {
        super(activity, R.style.DialogTransparentTheme);
        View layout = LayoutInflater.from(activity).inflate(R.layout.dialog_continue_buy, null);
        this.activity = activity;
        this.productDetail = productDetail;
        this.productId = productId;
        initViews(layout, bannerBitmap);
        bindClickListeners(new ButtonClickListener());
        // Registered in the constructor, so every new dialog registers its own callback, whether
        // or not it is shown.
        registerUserListener();
        setContentView(layout);
        setCanceledOnTouchOutside(false);
    }

    /**
     * Key and product id are joined with no separator. For example, id "p1" on a non-Huawei device
     * gives "newManager/upgrade_popupA/A-android_upgrade_popp1-0.png". The path is relative to the
     * portal picture base URL.
     */
    private static String buildBannerPath(@NonNull String productId) {
        return String.format("newManager/upgrade_popupA/A-%s%s-0.png",
                RegionUtils.isHuaweiDevice() ? UPGRADE_POP_HUAWEI_KEY : UPGRADE_POP_KEY,
                productId);
    }

    private void bindClickListeners(@NonNull ButtonClickListener listener) {
        closeButton.setOnClickListener(listener);
        buyContainer.setOnClickListener(listener);
    }

    private void initViews(@NonNull View layout, @NonNull Bitmap bannerBitmap) {
        backgroundView = layout.findViewById(R.id.continue_buy_bg);
        backgroundView.setImageBitmap(bannerBitmap);
        closeButton = layout.findViewById(R.id.close_button);
        countdownText = layout.findViewById(R.id.tv_countdown_time);
        buyContainer = layout.findViewById(R.id.buy_button_container);
        // The timer starts during construction, not when the dialog is shown.
        countdownTimer = new CountDownTimer(countdownDuration, tickInterval) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Worked example: 59500 ms left, % 3600000 is 59500, % 60000 is 59500, and / 1000
                // is 59, so the text reads "00:59". The modulos leave any value below 60000
                // unchanged.
                long remainingSeconds = millisUntilFinished % hourMillis % countdownDuration / tickInterval;
                countdownText.setText(String.format("00:%s", timeFormat.format(remainingSeconds)));
            }
            @Override
            public void onFinish() {
                // Reached after the full 60 seconds without a click. It reports "countdown_end"
                // and closes the dialog.
                ContinueBuyDialog.reportEvent(ContinueBuyDialog.this.activity, "countdown_end", productId);
                ContinueBuyDialog.this.dismiss();
            }
        }.start();
    }

    @Override
    public void dismiss() {
        // Every close path, including the countdown end, goes through here, so the timer is
        // stopped on any dismiss.
        super.dismiss();
        if (countdownTimer != null) {
            countdownTimer.cancel();
        }
    }

    private static class UserStateListener extends UserAuthManager.EmptyAuthCallback {

        /**
         * Purchase count taken when the dialog is created, compared later in onSuccess.
         */
        private final int initialVip;

        public UserStateListener() {
            initialVip = UserAuthManager.getAppPurchaseTimes();
        }

        @Override
        public void onSuccess(UserAuthManager.AccountInfo accountInfo) {
            // The account is synced only when the count went from 0 at dialog creation to exactly
            // 1, that is, on a first purchase. postPayState(true) runs on every success callback.
            if (initialVip == 0 && UserAuthManager.getAppPurchaseTimes() == 1) {
                AccountSyncManager.getInstance().sync();
            }

            PayHelper.postPayState(true);
        }
    }

    public class ButtonClickListener implements View.OnClickListener {
        @SuppressLint("NonConstantResourceId")
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.close_button:
                    ContinueBuyDialog.reportEvent(ContinueBuyDialog.this.activity, "click_close", ContinueBuyDialog.this.productId);
                    ContinueBuyDialog.this.dismiss();
                    break;
                case R.id.buy_button_container:
                    ContinueBuyDialog.reportEvent(ContinueBuyDialog.this.activity, "click_buy", ContinueBuyDialog.this.productId);
                    // The dialog closes before the payment flow starts.
                    ContinueBuyDialog.this.dismiss();
                    PayHelper.startPay(ContinueBuyDialog.this.activity, ContinueBuyDialog.this.productDetail);
                    break;
            }
        }
    }

    /**
     * 注册用户监听器, 支付成功后更新用户状态
     */
    private void registerUserListener() {
        UserAuthManager.getInstance().loginWithCallback(new UserStateListener());
    }

    /**
     * Sends one "product_upgrade_popup" event whose map holds the action and the product id.
     */
    private static void reportEvent(@NonNull Activity activity, @NonNull String value, @NonNull String productId) {
        HashMap<String, String> umengValue = new HashMap<>();
        umengValue.put("action", value);
        umengValue.put("popup_product_id", productId);
        UmengStatistic.sendEventWithMap(activity, "product_upgrade_popup", umengValue);
    }

    public static void showUpgradeDialog(@NonNull Activity activity, @NonNull ProductDetail fromProduct,
                                         @NonNull ProductDetail toProduct, int reason, PayResultDialogs.UpgradeType type) {
        // Both guards return without showing anything and without the payment-result fallback.
        if (UiUtils.isActivityGone(activity)) {
            return;
        }
        if (activity.isDestroyed()) {
            return;
        }
        // Uses the application context, so the load is not tied to this activity's lifecycle;
        // onResourceReady checks the activity again instead.
        Glide.with(activity.getApplicationContext())
                .asBitmap()
                .load(SundryConfigLoader.config.getPortalPictureBaseUrl()
                        + buildBannerPath(toProduct.getProductId()))
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .into(new SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                        // The activity may have gone away during the download. In that case the
                        // bitmap is dropped and nothing is shown.
                        if (UiUtils.isActivityGone(activity)) {
                            return;
                        }
                        // The shown flag is set only on this path, not when the banner fails to
                        // load.
                        AppSettings.getInstance().setContinueBuyDialogShown(true);
                        ContinueBuyDialog dialog = new ContinueBuyDialog(activity, fromProduct.getProductId(), toProduct, resource);
                        dialog.show();
                        reportEvent(activity, "popup", fromProduct.getProductId());
                    }

                    @Override
                    public void onLoadFailed(@Nullable Drawable placeholder) {
                        super.onLoadFailed(placeholder);
                        // Fallback when the banner cannot be loaded: the normal payment result for
                        // the original product is shown instead.
                        PayResultDialogs.showPayResult(fromProduct, true, null, reason, type);
                    }
                });
    }
}

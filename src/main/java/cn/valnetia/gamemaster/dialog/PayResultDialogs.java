/*
 * Turns a finished purchase into one result dialog and reports outcomes to Umeng and Sensors
 * statistics. handlePayResult sends a paid, non-contract VIP product with a usable continue
 * product to ContinueBuyDialog. Otherwise showPayResult shows SuccessDialog on success and routes
 * failures through handleCancelledRepay to TradeFailDialog or FailureDialog. Each result dialog
 * extends BaseResultDialog, which builds the dialog_pay_result layout on the current activity, or,
 * lacking one, opens ActivityVip and polls the main-thread handler every 100 ms. SuccessDialog
 * opens in an updating state, posts an account refresh and switches its views when UpdateCallback
 * reports back.
 */
package cn.valnetia.gamemaster.dialog;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import accel.AccelManager;
import cn.valnetia.gamemaster.AppMain;
import cn.valnetia.gamemaster.R;
import cn.valnetia.gamemaster.ad.AdJumper;
import cn.valnetia.gamemaster.data.AppSettings;
import cn.valnetia.gamemaster.data.ProductManager;
import cn.valnetia.gamemaster.gametools.ActivityToolSecondary;
import cn.valnetia.gamemaster.MainThreadHandler;
import cn.valnetia.gamemaster.pay.PayHelper;
import cn.valnetia.gamemaster.pay.model.AppClientParas;
import cn.valnetia.gamemaster.pay.model.AppClientParas.UserType;
import cn.valnetia.gamemaster.pay.model.BigPlayProductDetail;
import cn.valnetia.gamemaster.pay.model.ProductDetail;
import cn.valnetia.gamemaster.pay.model.RepayDataBean;
import cn.valnetia.gamemaster.pay.model.TranslateProductDetail;
import cn.valnetia.gamemaster.portal.WindowsConfigManager;
import cn.valnetia.gamemaster.statistic.SensorsStatistic;
import cn.valnetia.gamemaster.statistic.UmengStatistic;
import cn.valnetia.gamemaster.tools.AccountSyncManager;
import cn.valnetia.gamemaster.ui.ActivityBase;
import cn.valnetia.gamemaster.ui.ActivityMain;
import cn.valnetia.gamemaster.ui.ActivityWeb;
import cn.valnetia.gamemaster.ui.store.ActivityVip;
import cn.valnetia.gamemaster.ui.tabvip.VipPresenter;
import cn.valnetia.gamemaster.ui.uiutils.UiUtils;
import cn.valnetia.gamemaster.ui.user.AuthDialogHelper;
import cn.valnetia.gamemaster.ui.user.UserAuthManager;
import cn.valnetia.gamemaster.ui.view.WebUrls;

import com.brisario.viewcommon.utils.DisplayUtil;
import com.dalvolin.common.DalvolinLog;
import com.dalvolin.common.utils.RegionUtils;
import com.dalvolin.common.utils.StringUtils2;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

/**
 * @description: 交易结果统一弹窗
 **/
public class PayResultDialogs {

    /**
     * Same value as the -1 that mapFlagToType returns for flags it does not map.
     */
    public static final int NO_FLAG = -1;

    /**
     * Tag for the debug log written by SuccessDialog.updateState.
     */
    private static final String LOG_TAG = "AcmePay";

    /**
     * 统计支付成功的套餐埋点
     * @param context
     * @param productDetail
     */
    static void reportPaySucceed(Context context, ProductDetail productDetail, String clickLabel) {
        // Only the package-level event is sent; clickLabel names the action, e.g. "ok", "boost",
        // "activity_web" or "close" as passed by SuccessDialog.
        reportPaySucceedPackage(context, productDetail, clickLabel);
    }

    /**
     * 是否自动续费且续费后取消购买的
     */
    private static void handleCancelledRepay(@NonNull ProductDetail oldProduct,
                                             @Nullable RepayDataBean repayData, int extraDays,
                                             UpgradeType upgradeType) {
        // A null repayData, or one not marked cancelled, always ends in the generic FailureDialog.
        if (repayData == null || !repayData.isCancel()) {
            showFailureDialog(oldProduct, repayData, extraDays, upgradeType);
            return;
        }
        // Only user groups 1, 2 and 3 get TradeFailDialog for a cancelled repay, and the group is
        // passed as its region argument; e.g. group 2 shows TradeFailDialog(activity, 2, ...),
        // while group 0 falls through to FailureDialog below.
        int region = UserAuthManager.getUserGroup();
        if (region == 1 || region == 2 || region == 3) {
            Activity activity = ActivityBase.getCurrentActivity();
            // With no usable current activity nothing is shown at all, while FailureDialog's show
            // may instead wait for one.
            if (UiUtils.isActivityGone(activity)) {
                return;
            }
            TradeFailDialog.showTradeFailDialog(activity, region, repayData, extraDays, upgradeType);
            return;
        }
        showFailureDialog(oldProduct, repayData, extraDays, upgradeType);
    }

    /**
     * 格式化支付时间（保留年月日），格式为 yyyy/mm/dd
     */
    @NonNull
    static String formatDate(@Nullable String date) {
        // Keeps the text before the first space and turns hyphens into slashes, e.g. "a-b-c rest"
        // becomes "a/b/c"; null or empty input gives an empty string.
        if (!TextUtils.isEmpty(date)) {
            String[] values = date.split(" ");
            String newDate = values[0];
            // Input starting with a space yields an empty first token, so it also returns an empty
            // string.
            if (!TextUtils.isEmpty(newDate)) {
                return newDate.replace("-", "/");
            }
        }
        return "";
    }

    /**
     * 统计支付成功的套餐
     */
    private static void reportPaySucceedPackage(@Nullable Context context, ProductDetail productDetail, String clickLabel) {
        // A null product reports nothing.
        if (productDetail == null) return;
        String packageType = null;

        @Nullable String userType = productDetail.getUserType();
        int flag = productDetail.getFlag();
        // The flag is only read for VIP and SVIP; a flag outside the listed cases leaves
        // packageType null and no event is sent. Flags 4 and 9 both report "vip 360".
        if (UserType.VIP.name().equalsIgnoreCase(userType)) {
            switch (flag) {
                case 1:
                    // Flag 1 alone is split by isContractProduct into two labels.
                    boolean isContractProduct = productDetail.isContractProduct();
                    if (isContractProduct) {
                        packageType = "vip 30 consecutive";//续费产品会话30天自动续费
                    } else {
                        packageType = "vip 30";//普通产品会话30天
                    }
                    break;
                case 2:
                    packageType = "vip 90";
                    break;
                case 4:
                    packageType = "vip 360";
                    break;
                case 7:
                    packageType = "vip 180";
                    break;
                case 9:
                    packageType = "vip 360";
                    break;
                // Flags 5481 to 5484 give the upgrade labels for 30, 90, 180 and 360 in that
                // order.
                case 5481:
                    packageType = "vip 30upgrade";
                    break;
                case 5482:
                    packageType = "vip 90upgrade";
                    break;
                case 5483:
                    packageType = "vip 180upgrade";
                    break;
                case 5484:
                    packageType = "vip 360upgrade";
                    break;
            }
        } else if (UserType.SVIP.name().equalsIgnoreCase(userType)) {
            switch (flag) {
                case 110:
                    packageType = "svip 30";
                    break;
                case 111:
                    packageType = "svip 90";
                    break;
                case 112:
                    packageType = "svip 180";
                    break;
                case 113:
                    packageType = "svip 360";
                    break;
            }
        } else if (UserType.TRANSLATE.name().equalsIgnoreCase(userType)) {
            packageType = "translate";
        } else if (UserType.BIGPLAY.name().equalsIgnoreCase(userType)) {
            packageType = "big_play";
        }

        // Only a matched type sends service_payment_succeed; getSafeContext is used because
        // callers such as SuccessDialog.onDialogCancel pass a null context.
        if (packageType != null) {
            Map<String, String> paramMap = new HashMap<>();
            paramMap.put("payment_succeed_package", packageType);
            paramMap.put("button_click", clickLabel);
            UmengStatistic.sendEventWithMap(UiUtils.getSafeContext(context), "service_payment_succeed", paramMap);
        }
    }

    /**
     * 处理支付结果，包括正常支付产品的流程和联合套餐的流程
     *
     * @param productDetail       本次交易的产品
     * @param repayData           自动续费的交易信息
     */
    public static void handlePayResult(@NonNull ProductDetail productDetail, @Nullable RepayDataBean repayData,
                                       boolean paySuccess, int extraDays, UpgradeType upgradeType) {
        // 1. 判断正在购买的产品是否vip类型的非续费产品
        @Nullable String userType = productDetail.getUserType();
        boolean isVipType = UserType.VIP.name().equalsIgnoreCase(userType);
        boolean isContractProduct = productDetail.isContractProduct();
        // 2. 判断是否有联合套餐
        String continueProductId = productDetail.getContinueProductId();
        // 3. 具体联合套餐的产品信息
        ProductDetail associateProductDetail = ProductManager.getInstance().getNormalProduct(continueProductId);
        // All six conditions must hold, e.g. a successful payment for a non-contract VIP product
        // whose continue product is known, available and has associate upgrade enabled. Failing
        // any one, including a failed payment, takes the normal path. The upgrade path skips
        // showPayResult, so the flag reset and SuccessDialog there do not run.
        if (isVipType && !isContractProduct && !StringUtils2.isEmpty(continueProductId)
                && associateProductDetail != null
                && AppSettings.getInstance().isContinueProductAvailable(continueProductId)
                && AppSettings.getInstance().isAssociateUpgradeEnabled() && paySuccess) {
            // 4. vip 类型的非续费产品支付成功且联合套餐满足条件时，显示联合升级弹窗
            PayResultDialogs.showAssociateUpgrade(productDetail, associateProductDetail, extraDays, upgradeType);
        } else {
            // 5. 否则调用正常支付结果的弹窗逻辑
            PayResultDialogs.showPayResult(productDetail, paySuccess, repayData, extraDays, upgradeType);
        }
    }

    /**
     * 展示联合升级弹窗
     *
     * @param currentProduct       正在购买的普通产品信息
     * @param associateProductDetail 对应的联合套餐产品信息
     * @param extraDays            赠送时长
     * @param upgradeType          升级类型
     */
    public static void showAssociateUpgrade(@NonNull ProductDetail currentProduct, @NonNull ProductDetail associateProductDetail, int extraDays, UpgradeType upgradeType) {
        // 1. 获取当前activity
        Activity activity = ActivityBase.getCurrentActivity();
        // Returns silently when no usable activity exists; this dialog gets no waiting or retry.
        if (UiUtils.isActivityGone(activity)) return;
        // 2. 构造升级弹窗
        ContinueBuyDialog.showUpgradeDialog(activity, currentProduct, associateProductDetail, extraDays, upgradeType);
    }

    /**
     * 展示支付失败的弹窗
     *
     * @param productDetail 交易信息
     * @param repayData     自动续费的交易信息
     */
    public static void showFailureDialog(@NonNull ProductDetail productDetail, @Nullable RepayDataBean repayData,
                                         int extraDays, UpgradeType upgradeType) {
        // The dialog picks its own activity in show, waiting for one if needed.
        new FailureDialog(productDetail, repayData, extraDays, upgradeType).show();
    }

    public static void showNoNetworkDialog(@NonNull ProductDetail productDetail, UpgradeType upgradeType) {
        // No bonus days are passed; NoNetworkDialog gives its base 0.
        new NoNetworkDialog(productDetail, upgradeType).show();
    }

    /**
     * 展示支付结果的弹窗
     *
     * @param productDetail 交易信息
     * @param paySuccess    是否支付成功
     * @param repayData     自动续费的交易信息
     */
    public static void showPayResult(@NonNull ProductDetail productDetail, boolean paySuccess, @Nullable RepayDataBean repayData,
                                     int extraDays, UpgradeType upgradeType) {
        // 1. 判断正在购买的产品是否vip类型的非续费产品
        @Nullable String userType = productDetail.getUserType();
        boolean isVipType = UserType.VIP.name().equalsIgnoreCase(userType);
        boolean isContractProduct = productDetail.isContractProduct();
        // 2. 判断当前产品是否为联合套餐的续费产品
        boolean isAssociateProduct1 = false;
        // A null AppClientParas counts as not a continue product.
        if (productDetail.getAppClientParas() != null && productDetail.getAppClientParas().isContinueProduct()) {
            isAssociateProduct1 = true;
        }
        // Only ever 0 or 1, standing in for the boolean in the checks below.
        int successTimeCall = isAssociateProduct1 ? 1 : 0;
        // 3. 支付成功
        if (paySuccess) {
            // The pending-purchase flag is cleared only for a non-contract VIP product that is not
            // itself a continue product; other products leave it as it was.
            if (isVipType && !isContractProduct && successTimeCall == 0) {
                // 3.1 vip 类型的非续费产品支付成功后重置标记
                AppSettings.getInstance().setVipPurchasePending(false);
            }
            if (successTimeCall != 0) {
                // 3.2 联合套餐的续费产品，保存其产品 id
                AppSettings.getInstance().saveContinueProductId(productDetail.getProductId());
            }
            // Success always shows SuccessDialog, whatever the product type.
            new SuccessDialog(productDetail, extraDays, upgradeType).show();
        }
        // 4. 支付失败
        else {
            // Failures go through handleCancelledRepay, which picks TradeFailDialog or
            // FailureDialog.
            handleCancelledRepay(productDetail, repayData, extraDays, upgradeType);
        }
    }

    /**
     * Success dialog for VIP, SVIP, translate or big play products; it fills in expiry or title
     * only after the account refresh posted from initView reports success, and a failed refresh
     * dismisses it.
     */
    protected static class SuccessDialog extends BaseResultDialog {

        /**
         * Start and end margin, in dp, given to a lone full-width button.
         */
        private static final int MARGIN_DP = 35;
        /**
         * Layout ids for updateButtons; any other id shows both buttons.
         */
        private static final int LEFT_BUTTON_ONLY = 1;
        private static final int RIGHT_BUTTON_ONLY = 2;

        /**
         * Copied from the product at construction; they drive the type checks, window text lookup
         * and URL building.
         */
        private final String userType;
        private final int flag;

        /**
         * Found in initView, so they stay null until createDialog has run; updateState and
         * showExtraDays must not be called before that.
         */
        private View updatingLayout, updateSucceedLayout, succeedVipLayout, succeedSvipLayout;
        private TextView extrasText, extrasSvipText;
        private TextView vipExpireText, svipExpireText, translateTitleText;

        /**
         * Read once when the dialog is built; when null, button texts and image stay as in the
         * layout and VIP buttons take their default actions.
         */
        @Nullable
        private final WindowsConfigManager.WindowsConfig windowConfig;

        SuccessDialog(ProductDetail currentProduct, int extraDays, UpgradeType upgradeType) {
            super(currentProduct, extraDays, upgradeType);
            userType = currentProduct.getUserType();
            flag = currentProduct.getFlag();
            windowConfig = WindowsConfigManager.getCurrentConfig();
        }

        /**
         * Runs on a back-press cancel, wired only after a successful update; it reports "close"
         * with no context.
         */
        private void onDialogCancel(DialogInterface dialog) {
            PayResultDialogs.reportPaySucceed(null, detail, "close");
        }

        private void setFullWidthMargin(@NonNull View view) {
            // Casts to ConstraintLayout params, so the button's parent must be a ConstraintLayout;
            // width becomes match_parent with 35 dp on each side.
            ConstraintLayout.LayoutParams lp = (ConstraintLayout.LayoutParams) view.getLayoutParams();
            lp.width = ConstraintLayout.LayoutParams.MATCH_PARENT;
            lp.setMarginStart(DisplayUtil.dpToPx(AppMain.getContext(), MARGIN_DP));
            lp.setMarginEnd(DisplayUtil.dpToPx(AppMain.getContext(), MARGIN_DP));
            view.setLayoutParams(lp);
        }

        /**
         * Shows nothing when extraDays is 0 or less or the activity is collected. The type is
         * matched against the enum name ignoring case.
         */
        private void showExtraDays(String productUserType) {
            Activity activity = activityRef.get();
            if (activity != null && extraDays > 0) {
                // Only VIP and SVIP show a bonus line; translate and big play products show none
                // even with bonus days.
                if (UserType.VIP.name().equalsIgnoreCase(productUserType)) {
                    extrasText.setVisibility(View.VISIBLE);
                    extrasText.setText(String.format(activity.getString(R.string.text_give_extra_vip_days), extraDays));
                } else if (UserType.SVIP.name().equalsIgnoreCase(productUserType)) {
                    extrasSvipText.setVisibility(View.VISIBLE);
                    extrasSvipText.setText(String.format(activity.getString(R.string.text_give_extra_svip_days), extraDays));
                }
            }
        }

        private String firstToken(String s) {
            // Returns the text before the first space; null or empty input comes back unchanged. A
            // string of only spaces splits into an empty array, so tokens[0] throws and the catch
            // returns an empty string.
            try {
                if (!TextUtils.isEmpty(s)) {
                    String[] tokens = s.split(" ");
                    s = tokens[0];
                }
            } catch (RuntimeException ignored) {
                s = "";
            }
            return s;
        }

        private void updateButtons(boolean chineseLocale, int upgradeStatTypeId, @Nullable WindowsConfigManager.WindowsConfig windowConfig) {
            // Either button config may be null; then that button keeps its inflated text.
            WindowsConfigManager.WindowButton windowButtonLeft = windowConfig != null ? windowConfig.getLeftButton() : null;
            WindowsConfigManager.WindowButton windowButtonRight = windowConfig != null ? windowConfig.getRightButton() : null;
            // initSucceedViews always passes RIGHT_BUTTON_ONLY, so only that case is reached from
            // the code here.
            switch (upgradeStatTypeId) {
                case LEFT_BUTTON_ONLY:
                    leftButton.setVisibility(View.VISIBLE);
                    rightButton.setVisibility(View.GONE);
                    if (windowButtonLeft != null) {
                        // A Chinese locale uses getText, any other getEnglishText.
                        leftButton.setText(chineseLocale ? windowButtonLeft.getText() : windowButtonLeft.getEnglishText());
                    }
                    setFullWidthMargin(leftButton);
                    break;
                case RIGHT_BUTTON_ONLY:
                    leftButton.setVisibility(View.GONE);
                    rightButton.setVisibility(View.VISIBLE);

                    // 针对translate\bigplay套餐的按钮文案是固定一个，不存在多个；
                    if (isTranslate() || isBigPlay()) {
                        rightButton.setText(UiUtils.getStringById(null, R.string.to_use));
                    } else {
                        if (windowButtonRight != null) {
                            rightButton.setText(chineseLocale ? windowButtonRight.getText() : windowButtonRight.getEnglishText());
                        }
                    }
                    setFullWidthMargin(rightButton);
                    break;
                default:
                    leftButton.setVisibility(View.VISIBLE);
                    rightButton.setVisibility(View.VISIBLE);
                    if (windowButtonLeft != null) {
                        leftButton.setText(chineseLocale ? windowButtonLeft.getText() : windowButtonLeft.getEnglishText());
                    }
                    if (windowButtonRight != null) {
                        rightButton.setText(chineseLocale ? windowButtonRight.getText() : windowButtonRight.getEnglishText());
                    }
                    break;
            }
        }

        private void initSucceedViews(@NonNull View contentView) {
            ImageView imageView = contentView.findViewById(R.id.image_view_pay);
            TextView textViewContent = contentView.findViewById(R.id.text_config_content);
            // Made safe because activityRef.get() may return null once the activity is collected.
            Context context = UiUtils.getSafeContext(activityRef.get());
            boolean chineseLocale = UiUtils.isChineseLocale(context);

            final int upgradeStatTypeId = RIGHT_BUTTON_ONLY; // 默认只展示确认按钮
            updateButtons(chineseLocale, upgradeStatTypeId, windowConfig);

            // A product with a special type always shows the fixed reminder text and keeps the
            // image from the layout.
            AppClientParas appClientParas = detail.getAppClientParas();
            if (appClientParas != null && !StringUtils2.isEmpty(detail.getAppClientParas().getSpecialType())) {
                //购买完成后专享的提示文案
                String content = UiUtils.getStringById(activityRef.get(), R.string.associate_product_buy_success_remind);
                textViewContent.setText(content);
                textViewContent.setVisibility(View.VISIBLE);
            } else {
                // Without a window config, or for non-VIP types, image and text stay as in the
                // layout.
                if (windowConfig != null) {
                    if (isVip()) {
                        Drawable image = WindowsConfigManager.getWindowImage();
                        if (image != null) {
                            imageView.setImageDrawable(image);
                        } else {
                            imageView.setImageResource(R.drawable.trade_result_dialog_success_icon);
                        }
                        // Text is looked up by mapped type, e.g. flag 7 maps to 3 and flags 4 and
                        // 9 to 4; an unmapped flag passes -1. Empty text hides the view.
                        WindowsConfigManager.WindowText windowText = WindowsConfigManager.findTextByType(mapFlagToType(flag));
                        if (windowText != null) {
                            final String content = chineseLocale ? windowText.getText() : windowText.getEnglishText();
                            textViewContent.setText(content);
                            textViewContent.setVisibility(TextUtils.isEmpty(content) ? View.GONE : View.VISIBLE);
                        } else {
                            textViewContent.setVisibility(View.GONE);
                        }
                    }
                }
            }
        }

        void updateState(@NonNull UpdateState state) {
            DalvolinLog.debug(LOG_TAG, String.format("TradeResult updateState: %s", state.name()));
            // A failed refresh closes the dialog at once through the base dismissDialog, with no
            // view changes.
            if (UpdateState.STATE_UPDATE_FAILED.equals(state)) {
                dismissDialog();
                return;
            }
            // While updating, close button, result block and buttons are INVISIBLE so they keep
            // their space; success makes them visible and removes the progress layout with GONE.
            boolean isSucceeded = UpdateState.STATE_UPDATE_SUCCEED.equals(state);
            int updateVisibility = isSucceeded ? View.GONE : View.VISIBLE;
            int visibilityWithGone = isSucceeded ? View.VISIBLE : View.INVISIBLE;

            updatingLayout.setVisibility(updateVisibility);
            closeButton.setVisibility(visibilityWithGone);
            updateSucceedLayout.setVisibility(visibilityWithGone);
            buttonsLayout.setVisibility(visibilityWithGone);
            if (isSucceeded) {
                // userType 可能是 vip、svip、translate 或 bigplay
                String userType = detail.getUserType();
                if (UserType.VIP.name().equalsIgnoreCase(userType)) {
                    String expiredTime = UserAuthManager.getAccelExpiredTime();
                    // Only the first token of the expiry is shown, e.g. an expiry of "X Y" is
                    // shown as "X".
                    String newExpiredTime = firstToken(expiredTime);
                    succeedVipLayout.setVisibility(View.VISIBLE);
                    succeedSvipLayout.setVisibility(View.GONE);
                    translateTitleText.setVisibility(View.GONE);

                    vipExpireText.setText(String.format(AppMain.getContext().getResources().getString(R.string.string_vip_expired_time), newExpiredTime));
                } else if (UserType.SVIP.name().equalsIgnoreCase(userType)) {
                    String expiredTime = UserAuthManager.getPcInternationalExpireTime();
                    String newExpiredTime = firstToken(expiredTime);
                    succeedVipLayout.setVisibility(View.GONE);
                    succeedSvipLayout.setVisibility(View.VISIBLE);
                    translateTitleText.setVisibility(View.GONE);

                    String stringTemplate;
                    // With a long remaining time the lifetime text replaces the dated expiry, so
                    // newExpiredTime goes unshown.
                    if (UserAuthManager.hasLongRemainingAccelTime()) {
                        stringTemplate = UiUtils.getStringById(AppMain.getContext(), R.string.user_info_card_svip_lifetime);
                    } else {
                        stringTemplate = String.format(UiUtils.getStringById(AppMain.getContext(), R.string.string_svip_expired_time), newExpiredTime);
                    }
                    svipExpireText.setText(stringTemplate);
                } else if (UserType.TRANSLATE.name().equalsIgnoreCase(userType) || UserType.BIGPLAY.name().equalsIgnoreCase(userType)) {
                    succeedVipLayout.setVisibility(View.GONE);
                    succeedSvipLayout.setVisibility(View.GONE);
                    translateTitleText.setVisibility(View.VISIBLE);

                    // Translate titles carry the product length, big play titles the name plus
                    // formatted price; a detail of neither class leaves the title unchanged.
                    if (detail instanceof TranslateProductDetail) {
                        int length = ((TranslateProductDetail) this.detail).getLength();
                        translateTitleText.setText(String.format(UiUtils.getStringById(AppMain.getContext(), R.string.translate_buy_success_title), length));
                    } else if (detail instanceof BigPlayProductDetail) {
                        translateTitleText.setText(String.format("%s %s", this.detail.getProductName(), formatPrice()));
                    }
                }
                // Bonus days are added after the type block; showExtraDays decides which line, if
                // any, appears.
                showExtraDays(userType);
                // The null check covers the call from initView, which runs before showDialog
                // creates the dialog; the cancel report is wired only on success.
                if (dialog != null) {
                    dialog.setOnCancelListener(dialog -> SuccessDialog.this.onDialogCancel(dialog));
                }
            }
        }

        @Override
        void initView(@NonNull View view) {
            // Must come first: it needs the base layouts found in createDialog and shows the
            // success block.
            setSucceedVisible(true);

            updatingLayout = view.findViewById(R.id.layout_updating);
            updateSucceedLayout = view.findViewById(R.id.layout_update_succeed);
            succeedVipLayout = view.findViewById(R.id.layout_update_succeed_vip);
            succeedSvipLayout = view.findViewById(R.id.layout_update_succeed_svip);
            extrasText = view.findViewById(R.id.text_extras);
            extrasSvipText = view.findViewById(R.id.text_extras_svip);
            vipExpireText = view.findViewById(R.id.text_vip_expire_time);
            svipExpireText = view.findViewById(R.id.text_svip_expire_time);
            translateTitleText = view.findViewById(R.id.text_explore_buy_succeed_title);

            // Buttons, image and text are configured before the first state is set.
            initSucceedViews(view);

            // Starts in the updating state; UpdateCallback later moves it to succeeded or failed.
            updateState(UpdateState.STATE_UPDATING);
            MainThreadHandler mh = MainThreadHandler.getInstance();
            // The callback records the purchase count now, before the refresh runs, so
            // showAfterWait can spot a first purchase.
            AuthDialogHelper.postAuthTask(new UpdateCallback(activityRef.get(), mh), mh);
        }

        @Override
        void onLeftButtonClick() {
            Activity activity = activityRef.get();

            // Only VIP products honor the configured left action; other types and a collected
            // activity just report "ok". The base click handler dismisses afterwards in every
            // case.
            if (activity != null && isVip()) {
                WindowsConfigManager.WindowButton windowButtonLeft = windowConfig == null ? null : windowConfig.getLeftButton();
                // 按钮动作：1 加速，2 打开网页，其他为完成
                int buttonLeftAction = windowButtonLeft == null ? 3 : windowButtonLeft.getJumpMode();
                switch (buttonLeftAction) {
                    case 1:
                        PayResultDialogs.reportPaySucceed(activity, detail, "boost");
                        // An ActivityVip opened with a page tag is finished instead of launching
                        // ActivityMain.
                        if (activity instanceof ActivityVip && ((ActivityVip) activity).getPageTag() != null) {
                            activity.finish();
                        } else {
                            UiUtils.launchActivityWithSourceName(activity, ActivityMain.class, "extra_pay_success_and_accelerate");
                        }
                        break;
                    case 2:
                        // Mode 2 comes from a real config, so windowButtonLeft is non-null here;
                        // an empty URL does nothing and reports nothing.
                        if (!TextUtils.isEmpty(windowButtonLeft.getJumpUrl())) {
                            PayResultDialogs.reportPaySucceed(activity, detail, "activity_web");
                            String buttonLeftActionUrl = windowButtonLeft.getJumpUrl();
                            String navigateUrl = WebUrls.resolveUrl(buttonLeftActionUrl);
                            // The membership term from the flag is appended as a query parameter;
                            // see buildProductUrl.
                            String newIntentUrl = buildProductUrl(navigateUrl, flag);
                            AdJumper.openWebPage(activity, newIntentUrl, ActivityWeb.class, "",
                                    100, false, false, 1);
                        }
                        break;
                    default:
                        PayResultDialogs.reportPaySucceed(activity, detail, "ok");
                        break;
                }
            } else {
                PayResultDialogs.reportPaySucceed(activity, detail, "ok");
            }
        }

        @Override
        void onRightButtonClick() {
            Activity activity = activityRef.get();
            // A collected activity skips both the action and the report; the base handler still
            // dismisses.
            if (activity == null) {
                return;
            }
            if (isTranslate()) {
                ActivityToolSecondary.startWithExtra(activity, "translate", null, "buy_success_popup_use");
            } else if (isBigPlay()) {
                // bigplay 套餐不做处理
            } else if (!isVip()) {
                // Any type other than translate, big play and VIP, e.g. SVIP, reports "boost" and
                // opens ActivityMain.
                PayResultDialogs.reportPaySucceed(activity, detail, "boost");
                UiUtils.launchActivityWithSourceName(activity, ActivityMain.class, "extra_pay_success_and_accelerate");
            } else {
                WindowsConfigManager.WindowButton windowButtonRight = windowConfig == null ? null : windowConfig.getRightButton();
                // 按钮动作：2 打开网页，3 完成，其他为加速
                int buttonRightAction = windowButtonRight == null ? 1 : windowButtonRight.getJumpMode();
                switch (buttonRightAction) {
                    case 2:
                        // As on the left, mode 2 implies a non-null button; an empty URL does
                        // nothing.
                        if (!TextUtils.isEmpty(windowButtonRight.getJumpUrl())) {
                            PayResultDialogs.reportPaySucceed(activity, detail, "activity_web");
                            String buttonRightActionUrl = windowButtonRight.getJumpUrl();
                            String url = WebUrls.resolveUrl(buttonRightActionUrl);
                            String newIntentUrl = buildProductUrl(url, flag);
                            AdJumper.openWebPage(activity, newIntentUrl, ActivityWeb.class, "",
                                    100, false, false, 1);
                        }
                        break;
                    case 3:
                        PayResultDialogs.reportPaySucceed(activity, detail, "ok");
                        break;
                    default:
                        PayResultDialogs.reportPaySucceed(activity, detail, "boost");
                        // Returns after finish so ActivityMain is not launched as well.
                        if (activity instanceof ActivityVip && ((ActivityVip) activity).getPageTag() != null) {
                            activity.finish();
                            return;
                        }
                        UiUtils.launchActivityWithSourceName(activity, ActivityMain.class, "extra_pay_success_and_accelerate");
                        break;
                }
            }
        }

        @NonNull
        protected String buildProductUrl(@NonNull String url, int flag) {
            // Uses "&" when the URL already has a query, else "?"; e.g. "page?x=1" with flag 1
            // gives "page?x=1&productType=month", and "page" with flag 7 gives
            // "page?productType=halfYear".
            String tenant = url.contains("?") ? "&" : "?";
            String desiredProductType;
            switch (flag) {
                case 1:
                    desiredProductType = "productType=month";// 月卡
                    break;
                case 2:
                    desiredProductType = "productType=season";// 季卡
                    break;
                case 4:
                    desiredProductType = "productType=year";// 年卡
                    break;
                case 7:
                    desiredProductType = "productType=halfYear";// 半年卡
                    break;
                case 9:
                    desiredProductType = "productType=year";// 年卡
                    break;
                // Flags without a term here, such as SVIP or upgrade flags, return the URL
                // unchanged.
                default:
                    return url;
            }
            return String.format("%s%s%s", url, tenant, desiredProductType);
        }

        boolean isBigPlay() {
            // These checks compare the userType captured at construction, ignoring case; a null
            // userType matches none.
            return UserType.BIGPLAY.name().equalsIgnoreCase(userType);
        }

        boolean isTranslate() {
            return UserType.TRANSLATE.name().equalsIgnoreCase(userType);
        }

        boolean isVip() {
            return UserType.VIP.name().equalsIgnoreCase(userType);
        }

        /**
         * Receives the outcome of the refresh posted in initView and turns each outcome into an
         * UpdateState on the enclosing dialog.
         */
        class UpdateCallback extends AuthDialogHelper.AuthDialogHandler {

            /**
             * Purchase count when the callback was built, compared again after the refresh.
             */
            private final int purchaseTimesBefore;

            UpdateCallback(Activity activity, Handler handler) {
                super(activity, handler);
                purchaseTimesBefore = UserAuthManager.getAppPurchaseTimes();
            }

            @Override
            public void onFailed(int responseCode) {
                // Each failure hook calls the base handler first, then sets the failed state,
                // which dismisses the dialog.
                super.onFailed(responseCode);
                SuccessDialog.this.updateState(UpdateState.STATE_UPDATE_FAILED);
            }

            @Override
            public void onError(int responseCode) {
                super.onError(responseCode);
                SuccessDialog.this.updateState(UpdateState.STATE_UPDATE_FAILED);
            }

            @Override
            public void dismissDialog() {
                // Overridden so that a dismiss from the helper also closes this result dialog
                // through the failed state.
                super.dismissDialog();
                SuccessDialog.this.updateState(UpdateState.STATE_UPDATE_FAILED);
            }

            @Override
            protected void showAfterWait() {
                // A count going from 0 to 1 marks a first purchase and triggers an account sync; 1
                // to 2, or 0 to 0, does not.
                if (purchaseTimesBefore == 0 && UserAuthManager.getAppPurchaseTimes() == 1) {
                    AccountSyncManager.getInstance().sync();
                }
                SuccessDialog.this.updateState(UpdateState.STATE_UPDATE_SUCCEED);
                // Pay state is posted only after the success views are set.
                PayHelper.postPayState(true);
            }
        }
    }

    /**
     * Failure dialog showing price and product name with a buy button that repays repayData;
     * without repayData that button only closes it.
     */
    private static class FailureDialog extends BaseResultDialog {

        /**
         * May be null; then tracking is skipped and the right button just dismisses.
         */
        private final RepayDataBean repayData;

        FailureDialog(ProductDetail productDetail, @Nullable RepayDataBean repayData, int extraDays, UpgradeType upgradeType) {
            super(productDetail, extraDays, upgradeType);
            this.repayData = repayData;
        }

        private void onFailureCloseClick(View view) {
            // Replaces the base close handler, so a close also records both tracking events after
            // dismissing.
            dismissDialog();

            trackClickEvent("close");
            trackPopupAction("click_close");
        }

        private void trackPopupAction(@NonNull String popupAction) {
            // Needs a usable current activity and a repayData; missing either sends nothing. The
            // product name comes from the repay product, not from detail.
            Activity activity = ActivityBase.getCurrentActivity(); // 取得当前 activity
            if (UiUtils.isActivityGone(activity)) {
                return;
            }
            RepayDataBean repayData = this.repayData;
            if (repayData != null) {
                ProductDetail repayProduct = repayData.getProduct();
                HashMap<String, String> attributesMap = new HashMap<>();
                attributesMap.put("action", popupAction); // click_yes、click_close、show
                attributesMap.put("product_name", repayProduct.getProductName());
                attributesMap.put("popup_name", "payment_failure_default");
                UmengStatistic.sendEventWithMap(activity, "payment_failure_popup", attributesMap);
            }
        }

        private void trackClickEvent(@NonNull String clickAction) {
            RepayDataBean repayData = this.repayData;
            // Sensors click event, skipped without repayData.
            if (repayData == null) {
                return;
            }
            ProductDetail repayProduct = repayData.getProduct();
            Map<String, String> attributesMap = new HashMap<>();
            attributesMap.put("popup_name", "payment_failure_default");
            attributesMap.put("click_action", clickAction); // yes、close
            attributesMap.put("product_name", repayProduct.getProductName());
            attributesMap.put("product_desc", repayProduct.getDescription());
            SensorsStatistic.trackEventWithMap("app_popup_click", attributesMap);
        }

        @Override
        void initView(@NonNull View view) {
            // Shows the failed block; needs the base layouts found in createDialog.
            setSucceedVisible(false);

            TextView textPrice = view.findViewById(R.id.text_price);
            textPrice.setText(formatPrice());

            TextView textProductName = view.findViewById(R.id.text_product_name);
            // See buildProductName, e.g. a VIP product with flag 2 shows the VIP name, a hyphen
            // and the season card name.
            textProductName.setText(buildProductName(detail.getUserType(), detail.getFlag()));

            // Replaces the base close listener, which createDialog sets before calling initView.
            this.closeButton.setOnClickListener(this::onFailureCloseClick);// 重写 closeButton 点击事件
            // Only the right button remains, relabeled as the buy action.
            leftButton.setVisibility(View.GONE);
            rightButton.setText(R.string.btn_vip_buy_product);
        }

        @Override
        void onLeftButtonClick() {
        }

        @Override
        void onRightButtonClick() {
            // Tracking comes first, so the click is recorded even when no repay follows.
            trackPopupAction("click_yes");
            trackClickEvent("yes");
            if (repayData == null) {
                dismissDialog();
                return;
            }
            Activity activity = ActivityBase.getCurrentActivity();
            if (UiUtils.isActivityGone(activity)) {
                dismissDialog();
                return;
            }
            // The base click handler still dismisses this dialog after the repay starts.
            PayHelper.repay(activity, repayData);
        }

        @Override
        protected void show() {
            // super.show may defer creation while waiting for an activity; the show events below
            // fire right away either way.
            super.show();

            Map<String, String> map = new HashMap<>();
            map.put("popup_name", "payment_failure_default");
            map.put("product_name", detail.getProductName());
            map.put("product_desc", detail.getDescription());
            // This event names detail, while trackPopupAction names the repay product.
            SensorsStatistic.trackEventWithMap("app_popup_show", map);

            trackPopupAction("show");
        }
    }

    private static class NoNetworkDialog extends BaseResultDialog {

        NoNetworkDialog(ProductDetail detail, UpgradeType upgradeType) {
            // No bonus days apply to a network error.
            super(detail, 0, upgradeType);
        }

        @Override
        void initView(@NonNull View view) {
            // Shows only the network error block.
            showNetworkError();
            leftButton.setText(R.string.string_vip_no_network_left);
            rightButton.setText(R.string.retry);
        }

        @Override
        void onLeftButtonClick() {
            Activity activity = activityRef.get();
            if (UiUtils.isActivityGone(activity)) {
                return;
            }
            // Prefers customer service when enabled, otherwise opens the help center category
            // page.
            if (AccelManager.getInstance().isCustomerServiceEnabled()) {
                UiUtils.openCustomerService(activity, "tutorial");
            } else {
                String urlWithConfig = WebUrls.getHelpCenterUrl(activity);
                // The category parameter is appended directly to the URL returned for the help
                // center.
                String resultUrl = urlWithConfig + "page=category";
                ActivityWeb.startWebPage(activity, resultUrl, R.string.activity_label_help_center, false);
            }
        }

        /**
         * No action; the base click handler still dismisses the dialog.
         */
        @Override
        void onRightButtonClick() {
        }
    }

    public enum UpgradeType {
        UPGRADE_TYPE_PAY, // 购买产品
        UPGRADE_TYPE_FREE_TRIAL, // 试用按钮
        UPGRADE_TYPE_POINT_EXCHANGE, // 积分兑换
        UPGRADE_TYPE_CDK_EXCHANGE, // 激活码兑换
    }

    /**
     * Shared base that holds product, bonus days and upgrade type, inflates dialog_pay_result,
     * wires the close and both buttons, and handles waiting for an activity and dismissal.
     * Subclasses fill the view in initView and act in the two click methods.
     */
    abstract static class BaseResultDialog {

        final ProductDetail detail;
        final int extraDays;
        final UpgradeType upgradeType;

        /**
         * Base views, assigned in createDialog before initView runs.
         */
        ImageView closeButton;
        View succeedLayout, failedLayout, networkDisabledLayout, buttonsLayout;
        TextView leftButton, rightButton;

        @SuppressLint("NonConstantResourceId")
        private final View.OnClickListener clickListener = this::onButtonClick;

        /**
         * activityRef is set in createDialog and read by view code; activity holds the current
         * activity used while waiting and is refreshed by show, dismissDialog and the pollers.
         */
        WeakReference<Activity> activityRef;
        Activity activity;

        /**
         * Created once in showDialog and reused by later calls.
         */
        protected Dialog dialog;

        BaseResultDialog(ProductDetail detail, int extraDays, @NonNull UpgradeType upgradeType) {
            this.detail = detail;
            this.extraDays = extraDays;
            this.upgradeType = upgradeType;
        }

        private void waitForActivity(@Nullable Runnable afterWait) {
            // Three cases: no activity opens ActivityVip and polls every 100 ms until one exists,
            // then runs afterWait; a finishing activity is handed to WaitForActivityRunnable; an
            // activity that is present and not finishing schedules nothing and does not run
            // afterWait.
            if (this.activity == null) {
                ActivityVip.startFromSource(AppMain.getContext(), "else");
                MainThreadHandler.getInstance().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Writes the shared field so showAfterWait picks up the new activity.
                        activity = ActivityBase.getCurrentActivity();
                        if (activity == null) {
                            MainThreadHandler.getInstance().postDelayed(this, 100);
                        } else {
                            if (afterWait != null) {
                                afterWait.run();
                            }
                        }
                    }
                }, 100);
            } else if (activity.isFinishing()) {
                MainThreadHandler.getInstance().postDelayed(new WaitForActivityRunnable(this, afterWait), 100);
            }
        }

        private void onCloseClick(View view) {
            dismissDialog();
        }

        private void onButtonClick(View view) {
            // Runs the subclass action, then always dismisses, whichever button was clicked.
            switch (view.getId()) {
                case R.id.button_left:
                    onLeftButtonClick();
                    break;
                case R.id.button_right:
                    onRightButtonClick();
                    break;
                default:
                    break;
            }
            dismissDialog();
        }

        private void showAfterWait() {
            // Uses the activity field set by the poller.
            createDialog(activity);
        }

        void dismissDialog() {
            // Refreshes the current activity first. ActivityVip or ActivityMain triggers a
            // VipPresenter refresh; in other cases waitForActivity may open ActivityVip, but only
            // when the activity is null or finishing.
            activity = ActivityBase.getCurrentActivity();
            if (UiUtils.isActivityGone(activity)) {
                waitForActivity(null);
            } else {
                if (activity instanceof ActivityVip || activity instanceof ActivityMain) {
                    VipPresenter.getInstance().refreshData();
                } else {
                    waitForActivity(null);
                }
            }

            // The dialog is null if showDialog found no activity, and may already be hidden when
            // dismiss runs twice; an IllegalArgumentException from dismiss is ignored.
            if (dialog != null && dialog.isShowing()) {
                try {
                    dialog.dismiss();
                } catch (IllegalArgumentException ignored) {
                }
            }
        }

        String formatPrice() {
            if (detail == null) {
                String format = RegionUtils.isOverseas() ? "$%.2f" : "¥%.2f";
                return String.format(format, 0F);
            }
            // Uses the discount price for the user's group when above 0, else the list price, with
            // two decimals; e.g. discount 12.5 overseas gives "$12.50", discount 0 with price 30
            // at home gives "¥30.00". A null detail shows 0.00.
            float discountPrice = detail.getDiscountPrice(UserAuthManager.getUserGroup());
            float price = discountPrice > 0 ? discountPrice : detail.getPrice();
            String format = RegionUtils.isOverseas() ? "$%.2f" : "¥%.2f";
            return String.format(format, price);
        }

        String buildProductName(String userType, int flag) {
            Activity activity = activityRef.get();
            // Returns empty when the activity is collected or finishing, leaving the name text
            // blank.
            if (activity == null || activity.isFinishing()) {
                return "";
            }
            String productName = "";
            // Translate products use a length template and big play the product name; any other
            // class here leaves the name empty.
            if (UserType.TRANSLATE.name().equalsIgnoreCase(userType) || UserType.BIGPLAY.name().equalsIgnoreCase(userType)) {
                if (detail instanceof TranslateProductDetail) {
                    int length = ((TranslateProductDetail) detail).getLength();
                    productName = String.format(UiUtils.getStringById(activity, R.string.translate_buy_failed_title), length);
                } else if (detail instanceof BigPlayProductDetail) {
                    productName = detail.getProductName();
                }
            } else {
                // An unknown user type leaves the prefix empty, so the name starts with "-".
                String userTypeText = "";
                if (UserType.VIP.name().equalsIgnoreCase(userType)) {
                    userTypeText = activity.getString(R.string.membership_name_vip);
                } else if (UserType.SVIP.name().equalsIgnoreCase(userType)) {
                    userTypeText = activity.getString(R.string.membership_name_svip);
                }
                String productTypeText;
                // 1 and 110 give month, 2 and 111 season, 7 and 112 half year, 4 year, 9 and 113
                // the 365 variant; any other flag, such as an upgrade flag, gets the default name.
                switch (flag) {
                    case 1:
                        productTypeText = activity.getString(R.string.name_month_card);
                        break;
                    case 110:
                        productTypeText = activity.getString(R.string.name_month_card);
                        break;
                    case 2:
                    case 111:
                        productTypeText = activity.getString(R.string.name_season_card);
                        break;
                    case 7:
                    case 112:
                        productTypeText = activity.getString(R.string.name_half_year_card);
                        break;
                    case 4:
                        productTypeText = activity.getString(R.string.name_year_card);
                        break;
                    case 9:
                        productTypeText = activity.getString(R.string.name_year_card_365);
                        break;
                    case 113:
                        productTypeText = activity.getString(R.string.name_year_card_365);
                        break;
                    default:
                        productTypeText = activity.getString(R.string.string_product_name_default);
                        break;
                }
                productName = userTypeText + "-" + productTypeText;
            }
            return productName;
        }

        void createDialog(Activity activity) {
            // activityRef is assigned only here, so initView and later view code may read it only
            // after this call.
            this.activityRef = new WeakReference<>(activity);
            View dialogView = LayoutInflater.from(activity).inflate(R.layout.dialog_pay_result, null);
            this.buttonsLayout = dialogView.findViewById(R.id.view_buttons);
            this.leftButton = dialogView.findViewById(R.id.button_left);
            this.rightButton = dialogView.findViewById(R.id.button_right);
            this.leftButton.setOnClickListener(clickListener);
            this.rightButton.setOnClickListener(clickListener);

            this.succeedLayout = dialogView.findViewById(R.id.layout_succeed);
            this.failedLayout = dialogView.findViewById(R.id.layout_failed);
            this.networkDisabledLayout = dialogView.findViewById(R.id.layout_network_disabled);
            this.closeButton = dialogView.findViewById(R.id.image_view_pay_success_close);
            closeButton.setOnClickListener(this::onCloseClick);

            // initView runs after the base views and listeners exist, so subclasses can use them
            // and replace the close listener.
            initView(dialogView);

            // showDialog checks the activity again and may return without showing anything.
            showDialog(dialogView);
        }

        abstract void initView(@NonNull View view);

        abstract void onLeftButtonClick();

        abstract void onRightButtonClick();

        void showNetworkError() {
            this.succeedLayout.setVisibility(View.GONE);
            this.failedLayout.setVisibility(View.GONE);
            this.networkDisabledLayout.setVisibility(View.VISIBLE);
        }

        void setSucceedVisible(boolean isSucceed) {
            // Exactly one of the three blocks ends up visible.
            this.succeedLayout.setVisibility(isSucceed ? View.VISIBLE : View.GONE);
            this.failedLayout.setVisibility(isSucceed ? View.GONE : View.VISIBLE);
            this.networkDisabledLayout.setVisibility(View.GONE);
        }

        void show() {
            // A null product shows nothing.
            if (detail == null) {
                return;
            }
            this.activity = ActivityBase.getCurrentActivity();
            if (UiUtils.isActivityGone(activity)) {
                // The lambda runs once the poller stores a new activity; see waitForActivity for
                // the case where it never runs.
                waitForActivity(() -> BaseResultDialog.this.showAfterWait());
            } else {
                createDialog(activity);
            }
        }

        void showDialog(View contentView) {
            Activity activity = this.activityRef.get();
            if (UiUtils.isActivityGone(activity)) {
                return;
            }
            if (dialog == null) {
                // Transparent theme; touching outside does not close it, but a back press cancels
                // it, which SuccessDialog reports.
                dialog = new Dialog(activity, R.style.DialogTransparentTheme);
                dialog.setContentView(contentView);
                dialog.setCanceledOnTouchOutside(false);
            }
            dialog.show();
        }
    }

    /**
     * Set by SuccessDialog: UPDATING in initView, then SUCCEED or FAILED from UpdateCallback.
     */
    enum UpdateState {
        STATE_UPDATING,
        STATE_UPDATE_SUCCEED,
        STATE_UPDATE_FAILED,
    }

    /**
     * Turns a purchase flag into a window text type: 1 to 1, 2 to 2, 7 to 3, 4 and 9 to 4,
     * anything else -1.
     */
    static int mapFlagToType(int buyWhatFlag) {
        switch (buyWhatFlag) {
            case 1:
                return 1;
            case 2:
                return 2;
            case 7:
                return 3;
            case 4:
            case 9:
                return 4;
            default:
                return -1;
        }
    }
}

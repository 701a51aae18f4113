/*
 * Shows the result dialog after a purchase, trial or exchange. Callers pick a variant through
 * show() or showFailure(); BaseResultDialog.start() finds the top activity, waiting for one and
 * launching ActivityVip when it is null or finishing, then setup() inflates the shared layout,
 * wires both buttons, lets the variant fill its views in onViewReady() and shows the dialog. The
 * VIP variant starts in an updating state, runs an account refresh and, on success, fills expiry
 * dates and extras and shows itself again, while any failure dismisses it. Each button click runs
 * the variant's handler and then dismissDialog(), which closes ActivityVip when it is on top.
 */
package cn.valnetia.gamemaster.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.valnetia.gamemaster.AppMain;
import cn.valnetia.gamemaster.MainThreadHandler;
import cn.valnetia.gamemaster.R;
import cn.valnetia.gamemaster.ad.AdReporter;
import cn.valnetia.gamemaster.bean.AppCouponExtra;
import cn.valnetia.gamemaster.pay.model.AppClientParas;
import cn.valnetia.gamemaster.pay.model.ProductDetail;
import cn.valnetia.gamemaster.statistic.Statistic;
import cn.valnetia.gamemaster.ui.ActivityBase;
import cn.valnetia.gamemaster.ui.ActivityMain;
import cn.valnetia.gamemaster.ui.ActivityWeb;
import cn.valnetia.gamemaster.ui.store.ActivityVip;
import cn.valnetia.gamemaster.ui.uiutils.UiUtils;
import cn.valnetia.gamemaster.ui.user.Identify;
import cn.valnetia.gamemaster.ui.user.AuthDialogHelper;
import cn.valnetia.gamemaster.ui.user.UserAuthManager;
import cn.valnetia.gamemaster.ui.view.Web;

import java.lang.ref.WeakReference;

public class TradeResultDialog {

    /**
     * couponExtra is used only by the VIP variant; the normal variant never receives it.
     */
    public static void show(@NonNull ProductDetail detail,
            boolean isVip, int extraDays,
            UpgradeType upgradeType, AppCouponExtra couponExtra) {
        BaseResultDialog dialog;
        if (isVip) {
            dialog = new VipResultDialog(detail, extraDays, upgradeType, couponExtra);
        } else {
            dialog = new NormalResultDialog(detail, extraDays, upgradeType);
        }
        dialog.start();
    }

    @NonNull
    static String formatDate(@Nullable String time) {
        if (!TextUtils.isEmpty(time)) {
            String[] times = time.split(" ");
            String date = times[0];
            if (!TextUtils.isEmpty(date)) {
                return date.replace("-", "/");
            }
        }
        return "";
    }

    public static void showFailure(@NonNull ProductDetail detail, UpgradeType upgradeType) {
        // No account refresh runs for this variant, so the dialog shows as soon as setup()
        // finishes.
        new FailedResultDialog(detail, upgradeType).start();
    }

    private static class NormalResultDialog extends BaseResultDialog {

        private TextView priceText;
        private TextView productNameText;

        NormalResultDialog(ProductDetail detail, int extraDays, UpgradeType upgradeType) {
            super(detail, extraDays, upgradeType);
        }

        @Override
        void onViewReady(@NonNull View parent) {
            // Passes false, so layout_failed is shown and layout_succeed hidden before the price
            // and title are filled.
            toggleLayouts(parent, false);
            priceText = parent.findViewById(R.id.text_price);
            priceText.setText(formatPrice());
            productNameText = parent.findViewById(R.id.text_product_name);
            // Reads the title pieces from productDetail directly, e.g. a VIP product with flag 1
            // gets the VIP name, " - " and the month-card name.
            productNameText.setText(buildTitle(productDetail.getUserType(), productDetail.getFlag()));
            leftButton.setText(R.string.string_to_client_service);
            rightButton.setText(R.string.string_pay_failed_retry);
        }

        @Override
        void onLeftClick() {
            UiUtils.openQqService(ActivityBase.getTopActivity());
        }

        /**
         * Empty: the shared listener still calls dismissDialog() after this returns, so the retry
         * button just closes.
         */
        @Override
        void onRightClick() {
        }
    }

    private static class FailedResultDialog extends BaseResultDialog {

        FailedResultDialog(ProductDetail detail, UpgradeType upgradeType) {
            // Extra days are fixed at zero; this variant never reads them.
            super(detail, 0, upgradeType);
        }

        @Override
        void onViewReady(@NonNull View parent) {
            // Unlike toggleLayouts(), this hides both result sections and shows only the
            // network-disabled one.
            showNetworkDisabled(parent);
            leftButton.setText(R.string.string_to_client_service);
            rightButton.setText(R.string.string_pay_failed_retry);
        }

        @Override
        void onLeftClick() {
            UiUtils.openQqService(ActivityBase.getTopActivity());
        }

        @Override
        void onRightClick() {
        }
    }

    protected static class VipResultDialog extends BaseResultDialog {

        /**
         * Supplies the promotion state, the lottery target URL and the full-screen flag used by
         * the right button.
         */
        private final @NonNull AppCouponExtra coupon;

        /**
         * Copied from the product at construction; isVipPromotion() and the lottery URL read these
         * rather than productDetail.
         */
        private String userType;
        private int flag;

        private View rootView;
        private TextView succeedText;
        private View updatingLayout;
        private View updateSucceedLayout;
        private View vipLayout;
        private View svipLayout;
        private TextView extrasText;
        private TextView extrasSvipText;
        private TextView vipExpireText;
        private TextView vipExpireInSvipText;
        private TextView svipExpireText;
        private ImageView closeButton;
        private TextView lotteryExtrasText;

        VipResultDialog(ProductDetail detail, int extraDays, UpgradeType upgradeType,
                @NonNull AppCouponExtra couponExtra) {
            super(detail, extraDays, upgradeType);
            userType = detail.getUserType();
            flag = detail.getFlag();
            coupon = couponExtra;
        }

        /**
         * Case-insensitive match on the VIP type plus an active promotion; this one check decides
         * the button colours, labels, close icon and both click actions, and it matches the
         * condition updateExtras uses for the lottery text.
         */
        boolean isVipPromotion() {
            return AppClientParas.UserType.VIP.name().equalsIgnoreCase(userType) &&
                    coupon.isDuringPromotion();
        }

        @Override
        void onViewReady(@NonNull View parent) {
            toggleLayouts(parent, true);
            rootView = parent;
            succeedText = parent.findViewById(R.id.text_result_succeed);
            updatingLayout = parent.findViewById(R.id.layout_updating);
            updateSucceedLayout = parent.findViewById(R.id.layout_update_succeed);
            vipLayout = parent.findViewById(R.id.layout_update_succeed_vip);
            svipLayout = parent.findViewById(R.id.layout_update_succeed_svip);
            extrasText = parent.findViewById(R.id.text_extras);
            extrasSvipText = parent.findViewById(R.id.text_extras_svip);
            vipExpireText = parent.findViewById(R.id.text_vip_expire_time);
            vipExpireInSvipText = parent.findViewById(R.id.text_vip_expire_time_in_svip);
            svipExpireText = parent.findViewById(R.id.text_svip_expire_time);
            closeButton = parent.findViewById(R.id.image_view_pay_success_close);
            lotteryExtrasText = parent.findViewById(R.id.text_lottery_extras);
            // The close icon is the only way out that skips both button actions, and it is visible
            // only during a promotion, when both buttons also open another screen.
            closeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismissDialog();
                }
            });

            if (isVipPromotion()) {
                leftButton.setTextColor(parent.getResources().getColor(R.color.common_dialog_positive_btn));
                rightButton.setTextColor(parent.getResources().getColor(R.color.text_go_to_lottery_after_buy_vip));
                leftButton.setText(R.string.string_start_accel);
                rightButton.setText(R.string.text_go_to_lottery);
                closeButton.setVisibility(View.VISIBLE);
            } else {
                leftButton.setTextColor(parent.getResources().getColor(R.color.common_dialog_negative_btn));
                rightButton.setTextColor(parent.getResources().getColor(R.color.common_dialog_positive_btn));
                leftButton.setText(R.string.string_close);
                rightButton.setText(R.string.string_start_accel);
                closeButton.setVisibility(View.GONE);
            }

            // Starts in the updating state, which hides the buttons and the success section;
            // setup() then shows the dialog in this state right after onViewReady() returns.
            setUpdateState(UpdateState.STATE_UPDATING);
            final MainThreadHandler handler = MainThreadHandler.getInstance();
            // UpdateCallback turns the refresh outcome into the next state: showAfterWait() leads
            // to STATE_UPDATE_SUCCEED, while failure, error or the helper's own dismissal lead to
            // STATE_UPDATE_FAILED.
            AuthDialogHelper.postAuthTask(new UpdateCallback(activityRef.get(), handler), handler);
        }

        @Override
        void onLeftClick() {
            // During a promotion the left button starts acceleration in ActivityMain; otherwise it
            // closes, and the shared listener then calls dismissDialog() a second time.
            if (isVipPromotion()) {
                UiUtils.startActivityWithSource((Context) activityRef.get(), ActivityMain.class, "extra_pay_success_and_accelerate");
            } else {
                dismissDialog();
            }
        }

        @Override
        void onRightClick() {
            Activity activity = activityRef.get();
            // The activity reference is weak; with it gone, the shared listener still dismisses.
            if (activity == null) return;

            if (isVipPromotion()) {
                Statistic.reportEvent(activity, Statistic.Event.ACTIVITY_INCOME_IN);
                // The lottery URL is Web.buildUrl(targetUrl) plus the product-type suffix, e.g.
                // flag 7 appends "&productType=halfYear".
                AdReporter.openAdPage(activity,
                        Web.buildUrl(coupon.getTargetUrl()) +
                                getProductTypeParam(flag),
                        ActivityWeb.class, "", 100, false, false, coupon.isOpenH5FullScreen());
            } else {
                UiUtils.startActivityWithSource(activity, ActivityMain.class, "extra_pay_success_and_accelerate");
            }
        }

        /**
         * Failed dismisses at once and returns before any view is touched. Updating shows only the
         * updating section and hides the buttons; succeeded flips both, fills the expiry dates for
         * a VIP or SVIP product, sets the extras and shows the dialog again. Views must already be
         * bound by onViewReady().
         */
        void setUpdateState(@NonNull UpdateState state) {
            Log.d("TradeResultDialog", "updateState: " + state.name());
            if (UpdateState.STATE_UPDATE_FAILED.equals(state)) {
                dismissDialog();
                return;
            }

            // Set state to UI.
            succeedText.setText(getUpdateMessage(state));
            boolean updateSucceed = UpdateState.STATE_UPDATE_SUCCEED.equals(state);
            int updatingVisibility = updateSucceed ? View.GONE : View.VISIBLE;
            int succeedVisibility = updateSucceed ? View.VISIBLE : View.GONE;
            updatingLayout.setVisibility(updatingVisibility);
            updateSucceedLayout.setVisibility(succeedVisibility);
            buttonsLayout.setVisibility(succeedVisibility);

            if (!updateSucceed) {
                return;
            }

            // Both dates go through formatDate(), so a missing date shows as an empty string
            // rather than failing.
            final String vipExpireDate = formatDate(Identify.getVipExpireDate());
            final String svipExpireDate = formatDate(Identify.getSvipExpireDate());
            final String userType = productDetail.getUserType();
            // A user type that is neither VIP nor SVIP leaves both sub-layouts as inflated and
            // writes no dates.
            if (AppClientParas.UserType.VIP.name().equalsIgnoreCase(userType)) {
                vipLayout.setVisibility(View.VISIBLE);
                svipLayout.setVisibility(View.GONE);
                vipExpireText.setText(vipExpireDate);
            } else if (AppClientParas.UserType.SVIP.name().equalsIgnoreCase(userType)) {
                vipLayout.setVisibility(View.GONE);
                svipLayout.setVisibility(View.VISIBLE);
                vipExpireInSvipText.setText(vipExpireDate);
                svipExpireText.setText(svipExpireDate);
            }

            updateExtras(userType);

            // Show now !!!
            showDialog(rootView);
        }

        /**
         * The updating state shows the purchase-success text while the account refresh is still
         * running; STATE_UPDATE_FAILED never reaches here because setUpdateState() returns first.
         * Without an activity the text is empty.
         */
        private String getUpdateMessage(UpdateState state) {
            Activity activity = activityRef.get();
            if (activity == null) return "";

            Resources res = activity.getResources();
            switch (state) {
                case STATE_UPDATING:
                    return getSuccessText(res);
                case STATE_UPDATE_SUCCEED:
                    return res.getString(R.string.string_vip_info_update_succeed);
                default:
                    return "";
            }
        }

        private String getSuccessText(@NonNull Resources resources) {
            // Both exchange types share one message; pay and any other type fall to
            // text_pay_succeed formatted with the product's actual price.
            switch (upgradeType) {
                case UPGRADE_TYPE_FREE_TRIAL:
                    return resources.getString(R.string.string_get_free_trial_succeed);
                case UPGRADE_TYPE_POINT_EXCHANGE:
                case UPGRADE_TYPE_CDK_EXCHANGE:
                    return resources.getString(R.string.string_exchange_succeed);
                case UPGRADE_TYPE_PAY:
                default:
                    return String.format(resources.getString(R.string.text_pay_succeed),
                            productDetail.getActualPrice());
            }
        }

        /**
         * During a VIP promotion, the lottery text replaces the extra-days text. If extraDays is 0
         * or less, nothing is changed. The match here is case-insensitive.
         */
        private void updateExtras(String userType) {
            Activity activity = activityRef.get();
            if (activity == null) return;

            if (AppClientParas.UserType.VIP.name().equalsIgnoreCase(userType)) {
                // Checked before extraDays, so during a promotion the extra-days count is not
                // shown even when positive.
                if (coupon.isDuringPromotion()) {
                    extrasText.setVisibility(View.GONE);
                    lotteryExtrasText.setVisibility(View.VISIBLE);
                } else if (extraDays > 0) {
                    extrasText.setVisibility(View.VISIBLE);
                    lotteryExtrasText.setVisibility(View.GONE);
                    extrasText.setText(
                            String.format(activity.getString(R.string.text_give_extra_vip_days),
                                    extraDays));
                }
            } else if (AppClientParas.UserType.SVIP.name().equalsIgnoreCase(userType)) {
                // SVIP has no lottery variant, and its extras text is only ever made visible here,
                // so with zero days its inflated visibility stands.
                if (extraDays > 0) {
                    extrasSvipText.setVisibility(View.VISIBLE);
                    extrasSvipText.setText(
                            String.format(activity.getString(R.string.text_give_extra_svip_days),
                                    extraDays));
                }
            }
        }

        @Nullable
        protected String getProductTypeParam(int flag) {
            switch (flag) {
                case 1:
                case 10:
                    return "&productType=" + "month";
                case 2:
                    return "&productType=" + "season";
                case 4:
                    return "&productType=" + "year";
                case 7:
                    return "&productType=" + "halfYear";
                default:
                    return "";
            }
        }

        /**
         * Bridges the shared auth helper to this dialog; onSuccess adds nothing to the helper, so
         * the success state is set only through showAfterWait().
         */
        class UpdateCallback extends AuthDialogHelper.AuthDialogHandler {
            UpdateCallback(Activity activity, Handler handler) {
                super(activity, handler);
            }

            @Override
            public void onSuccess(UserAuthManager.AccountInfo currentVip) {
                super.onSuccess(currentVip);
            }

            @Override
            public void onFailed(int error) {
                super.onFailed(error);
                setUpdateState(UpdateState.STATE_UPDATE_FAILED);
            }

            @Override
            public void onError(int error) {
                super.onError(error);
                setUpdateState(UpdateState.STATE_UPDATE_FAILED);
            }

            @Override
            public void dismissDialog() {
                // This overrides the helper's dismissDialog(); setUpdateState(STATE_UPDATE_FAILED)
                // then calls the outer dialog's dismissDialog(), closing the result dialog as
                // well.
                super.dismissDialog();
                setUpdateState(UpdateState.STATE_UPDATE_FAILED);
            }

            @Override
            protected void showAfterWait() {
                setUpdateState(UpdateState.STATE_UPDATE_SUCCEED);
            }
        }
    }

    /**
     * Template for the three variants: start() picks an activity, setup() builds the shared views
     * and calls onViewReady(), and the button listener routes clicks to onLeftClick() or
     * onRightClick() before dismissing.
     */
    private static abstract class BaseResultDialog {

        /**
         * Created once by showDialog() and reused, so later showDialog() calls only show it again.
         */
        protected Dialog dialog;
        /**
         * The current top activity, rewritten by the waits and by dismissDialog(); views and
         * strings use activityRef, which setup() fixes.
         */
        Activity activity;
        WeakReference<Activity> activityRef;
        TextView leftButton;
        TextView rightButton;
        View buttonsLayout;

        final ProductDetail productDetail;
        final int extraDays;
        final UpgradeType upgradeType;

        BaseResultDialog(ProductDetail detail, int extraDays, @NonNull UpgradeType upgradeType) {
            productDetail = detail;
            this.extraDays = extraDays;
            this.upgradeType = upgradeType;
        }

        void start() {
            // With no product, nothing is built or shown.
            if (productDetail == null) {
                return;
            }
            activity = ActivityBase.getTopActivity();

            if (UiUtils.isActivityUnavailable(activity)) {
                waitForActivity(new Runnable() {
                    @Override
                    public void run() {
                        // Reads the field when it runs, so setup() gets the activity found by
                        // polling, not the unavailable one checked above.
                        setup(activity);
                    }
                });
            } else {
                setup(activity);
            }
        }

        /**
         * Polls every 100 ms with no retry limit. With no activity, it starts ActivityVip from the
         * application context and polls until a top activity exists. With a finishing activity, it
         * first waits until the top activity is no longer finishing, then does the same. The runnable
         * may be null; then only the launch and polling happen.
         */
        private void waitForActivity(Runnable runnable) {
            // An activity that is unavailable yet neither null nor finishing matches neither
            // branch, so nothing is launched and the runnable never runs.
            if (activity == null) {
                // Started from the application context, as no activity is at hand here.
                ActivityVip.startFromSource(AppMain.getInstance(), null);

                final Handler handler = MainThreadHandler.getInstance();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        activity = ActivityBase.getTopActivity();
                        if (activity == null) {
                            // 在不断获取 ActivityBase.getTopActivity 直到非空
                            handler.postDelayed(this, 100);
                        } else {
                            if (runnable != null) {
                                runnable.run();
                            }
                        }
                    }
                }, 100);
            } else if (activity.isFinishing()) {
                // 不断检查直到 Activity 不再处于正在 finish 的状态
                final Handler handler = MainThreadHandler.getInstance();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // This rereads the top activity on every tick.
                        activity = ActivityBase.getTopActivity();
                        // A null top activity also ends this wait, and then ActivityVip is
                        // launched just as in the null case above.
                        if (activity != null && activity.isFinishing()) {
                            // 在不断检查直到 Activity 不再处于正在 finish 的状态
                            handler.postDelayed(this, 100);
                        } else {
                            // Launched whether or not an activity is now on top; the polling below
                            // then waits for a non-null top activity.
                            ActivityVip.startFromSource(AppMain.getInstance(), null);
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    activity = ActivityBase.getTopActivity();
                                    if (activity == null) {
                                        // 在不断获取 ActivityBase.getTopActivity 直到非空
                                        handler.postDelayed(this, 100);
                                    } else {
                                        if (runnable != null) {
                                            runnable.run();
                                        }
                                    }
                                }
                            }, 100);
                        }
                    }
                }, 100);
            }
        }

        void setup(Activity activity) {
            // Set first because onViewReady(), buildTitle() and showDialog() all read activityRef.
            activityRef = new WeakReference<>(activity);

            View parent = LayoutInflater.from(activity).inflate(R.layout.dialog_pay_result, null);

            // Buttons
            buttonsLayout = parent.findViewById(R.id.view_buttons);
            // Buttons are bound before onViewReady() so each variant can set their labels and
            // colours there.
            leftButton = parent.findViewById(R.id.button_left);
            rightButton = parent.findViewById(R.id.button_right);
            leftButton.setOnClickListener(buttonClickListener);
            rightButton.setOnClickListener(buttonClickListener);

            onViewReady(parent);
            showDialog(parent);
        }

        /**
         * Joins the member name and the card name with " - ", e.g. SVIP with flag 2 gives the SVIP
         * name, " - ", then the season-card name. Flags 4 and 9 both give the year card, an
         * unknown type leaves the name empty so the title starts with " - ", and an unknown flag
         * uses the default product name.
         */
        String buildTitle(String userType, int flag) {
            final Activity activity = activityRef.get();
            if (activity == null || activity.isFinishing()) return "";

            String memberName = "";
            if (AppClientParas.UserType.VIP.name().equalsIgnoreCase(userType)) {
                memberName = activity.getString(R.string.membership_name_vip);
            } else if (AppClientParas.UserType.SVIP.name().equalsIgnoreCase(userType)) {
                memberName = activity.getString(R.string.membership_name_svip);
            }

            String productName;
            switch (flag) {
                case 1:
                    productName = activity.getString(R.string.name_month_card);
                    break;
                case 2:
                    productName = activity.getString(R.string.name_season_card);
                    break;
                case 4:
                case 9:
                    productName = activity.getString(R.string.name_year_card);
                    break;
                case 7:
                    productName = activity.getString(R.string.name_half_year_card);
                    break;
                default:
                    productName = activity.getString(R.string.string_product_name_default);
            }
            return memberName + " - " + productName;
        }

        /**
         * Two decimals with a currency sign chosen by the UI mode, e.g. 12.5 gives "¥12.50", or
         * "$12.50" in the legacy UI.
         */
        String formatPrice() {
            String yuan = "¥%.2f";
            if (UiUtils.isLegacyUi()) {
                yuan = "$%.2f";
            }
            return String.format(yuan,
                    productDetail.getActualPrice());
        }

        void showDialog(View parent) {
            // Built only once; an unavailable activity means the dialog is silently not shown.
            if (dialog == null) {
                Activity act = activityRef.get();
                if (UiUtils.isActivityUnavailable(act)) {
                    return;
                }
                dialog = new Dialog(act, R.style.AppDialogTheme);
                dialog.setContentView(parent);
                // Neither back nor touch outside closes it, so only dismissDialog() does.
                dialog.setCancelable(false);
                dialog.setCanceledOnTouchOutside(false);
            }
            dialog.show();
        }

        /**
         * Shows exactly one of the succeed and failed sections and always hides the
         * network-disabled one.
         */
        void toggleLayouts(@NonNull View parent, boolean succeed) {
            int succeedVisibility = succeed ? View.VISIBLE : View.GONE;
            int failVisibility = succeed ? View.GONE : View.VISIBLE;
            parent.findViewById(R.id.layout_succeed).setVisibility(succeedVisibility);
            parent.findViewById(R.id.layout_failed).setVisibility(failVisibility);
            parent.findViewById(R.id.layout_network_disabled).setVisibility(View.GONE);
        }

        void showNetworkDisabled(@NonNull View parent) {
            parent.findViewById(R.id.layout_succeed).setVisibility(View.GONE);
            parent.findViewById(R.id.layout_failed).setVisibility(View.GONE);
            parent.findViewById(R.id.layout_network_disabled).setVisibility(View.VISIBLE);
        }

        void dismissDialog() {
            // Rereads the top activity: if ActivityVip is on top it closes its page; any other top
            // activity goes to waitForActivity(), which acts only when it is null or finishing.
            activity = ActivityBase.getTopActivity();

            if (!UiUtils.isActivityUnavailable(activity) && activity instanceof ActivityVip) {
                ((ActivityVip) activity).closeVipPage();
            } else {
                waitForActivity(null);
            }

            // The dialog may never have been shown or may already be closed, e.g. after a second
            // call from the shared listener.
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
        }

        private final View.OnClickListener buttonClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each click runs the variant's handler first, then always dismisses, so a handler
                // that opens a screen does so before the dialog closes.
                switch (v.getId()) {
                    case R.id.button_left: {
                        onLeftClick();
                        break;
                    }

                    case R.id.button_right: {
                        onRightClick();
                        break;
                    }
                }
                dismissDialog();
            }
        };

        abstract void onViewReady(@NonNull View parent);

        abstract void onLeftClick();

        abstract void onRightClick();
    }

    /**
     * Chooses the VIP success message in getSuccessText().
     */
    public enum UpgradeType {
        UPGRADE_TYPE_PAY,
        UPGRADE_TYPE_FREE_TRIAL,
        UPGRADE_TYPE_POINT_EXCHANGE,
        UPGRADE_TYPE_CDK_EXCHANGE,
    }

    /**
     * States of the VIP account refresh; only VipResultDialog uses them.
     */
    enum UpdateState {
        STATE_UPDATING,
        STATE_UPDATE_SUCCEED,
        STATE_UPDATE_FAILED,
    }
}

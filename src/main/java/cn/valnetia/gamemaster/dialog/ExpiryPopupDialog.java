/*
 * Builds and shows a purchase-guide popup for one of the type keys below. The static show first
 * checks that acceleration is ready, then runs the type through VipMarketing.shouldShowPopup,
 * which either creates the dialog at once or hands its creation to VipMarketing.showPopup as a
 * release callback. Creation picks the layout and button text from the wholeBackground and
 * marketing flags. loadContent then resolves an image and shows the dialog only once that image or
 * a bundled fallback is in place. Showing, closing and confirming are each reported through
 * trackPopup, and the listener hears onConfirm or onCancel.
 */
package cn.valnetia.gamemaster.dialog;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import androidx.annotation.DrawableRes;
import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import accel.AccelManager;
import app.marketing.VipMarketing;
import cn.valnetia.gamemaster.R;
import cn.valnetia.gamemaster.bean.portal.sundry.SundryConfig;
import cn.valnetia.gamemaster.data.AppSettings;
import cn.valnetia.gamemaster.data.HomePageDialogQueue;
import cn.valnetia.gamemaster.data.SundryConfigLoader;
import cn.valnetia.gamemaster.manager.PortalImageUrls;
import cn.valnetia.gamemaster.statistic.AppEventReporter;
import cn.valnetia.gamemaster.statistic.SensorsStatistic;
import cn.valnetia.gamemaster.statistic.UmengStatistic;
import cn.valnetia.gamemaster.ui.ActivityMain;
import cn.valnetia.gamemaster.ui.ActivityWebLimitLoading;
import cn.valnetia.gamemaster.ui.store.ActivityVip;
import cn.valnetia.gamemaster.ui.tabvip.VipPresenter;
import cn.valnetia.gamemaster.ui.uiutils.UiUtils;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.bumptech.glide.request.RequestOptions;
import com.brisario.viewcommon.dialog.BaseDialog;
import com.dalvolin.common.utils.StringUtils2;
import com.dalvolin.common.utils.TimeUtils;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;
import java.util.HashMap;

/**
* 内陆首冲(非会员)、国外加速(非会员)、内陆重冲、会员即将到期、会员到期的弹窗。
*/
public class ExpiryPopupDialog extends BaseDialog implements View.OnClickListener {

    /**
     * Type keys drive the layout flags, image URL, fallback drawable, analytics names and button
     * text. In trackPopup every _SC key reports is_first_recharge as first_recharge and every
     * _PURCHASED key as no_first_recharge.
     */
    public static final String TYPE_VIP_SOON_EXPIRED_SC = "vip_soon_expired_sc";
    public static final String TYPE_VIP_SOON_EXPIRED_PURCHASED = "vip_soon_expired_purchased";
    public static final String TYPE_VIP_EXPIRED_SC = "vip_expired_sc";
    // 复购用户，会员到期
    public static final String TYPE_VIP_EXPIRED_PURCHASED = "vip_expired_purchased";
    // 复购用户，会员到期二次提醒
    public static final String TYPE_VIP_EXPIRED_PURCHASED_TWICE = "vip_expired_purchased_twice";
    // 非复购用户，会员到期二次提醒
    public static final String TYPE_VIP_EXPIRED_SC_TWICE = "vip_expired_sc_twice";

    /**
     * The inland pair always use one bundled drawable and URL getters that ignore both flags,
     * while the oversea pair follow wholeBackground. Neither accelerator pair advances
     * HomePageDialogQueue on dismiss.
     */
    public static final String TYPE_INLAND_ACCEL_SC = "inland_accel_sc";
    public static final String TYPE_INLAND_ACCEL_PURCHASED = "inland_accel_purchased";

    public static final String TYPE_OVERSEA_ACCEL_SC = "oversea_accel_sc";
    public static final String TYPE_OVERSEA_ACCEL_PURCHASED = "oversea_accel_purchased";

    /**
     * The host activity is used for Glide, the locale check, navigation and the analytics context.
     * Loading and showing check it with UiUtils.isActivityGone first.
     */
    private final Activity activity;
    private final ImageView contentImage;
    private final Button rightButton;

    @NonNull
    private final String type;
    /**
     * Both flags are fixed at construction. wholeBackground comes from
     * VipMarketing.isMarketingEvent(type) and marketing from VipMarketing.isAbTestDisabled(). If
     * either is true, the whole-background layout is used and the SundryConfig button text is
     * skipped.
     */
    private final boolean wholeBackground;
    private final boolean marketing;
    @Nullable
    private final ExpiryPopupDialog.DialogListener listener;

    /**
     * onConfirm follows a right-button click; onCancel follows an exit click or a dialog cancel.
     * Neither is called if the dialog is never shown, or if it is dismissed by other code.
     */
    public interface DialogListener {
        void onConfirm();
        void onCancel();
    }

    /**
     * Only createAndLoad calls this, and it runs loadContent right away, so the dialog is shown
     * only after the image step. Both layouts must contain exit, right_btn and dialog_content,
     * because the views found here are used without a null check.
     */
    private ExpiryPopupDialog(Activity activity, @NonNull String type, @Nullable ExpiryPopupDialog.DialogListener listener) {
        super(activity, R.style.DialogTransparentTheme);
        this.activity = activity;
        this.type = type;
        this.listener = listener;
        this.wholeBackground = VipMarketing.isMarketingEvent(type);
        this.marketing = VipMarketing.isAbTestDisabled();

        View contentView = LayoutInflater.from(activity).inflate(getLayoutId(), null);

        View exitView = contentView.findViewById(R.id.exit);
        exitView.setOnClickListener(this);

        rightButton = contentView.findViewById(R.id.right_btn);
        rightButton.setOnClickListener(this);

        contentImage = contentView.findViewById(R.id.dialog_content);
        setContentView(contentView);

        setWindow(activity);

        setCanceledOnTouchOutside(false);
        // Outside taps are disabled on the line above, so this runs for other cancels such as the
        // back key. It reports a close click and calls onCancel.
        setOnCancelListener(dialogInterface -> onCancelled(listener, dialogInterface));
        applyRightButtonText();

        // Example log line: "dialog type:vip_expired_sc, marketing:false, whole bg:true".
        VipMarketing.logEvent(String.format("dialog type:%s, marketing:%s, whole bg:%s", type, marketing, wholeBackground));
    }

    /**
     * Runs the callback synchronously with this dialog and returns the dialog for chaining;
     * nothing waits for the dialog to be shown.
     */
    public ExpiryPopupDialog withCallback(@NonNull ExpiryPopupDialog.ShowCallback callback) {
        callback.onShow(this);
        return this;
    }

    /**
     * Fetches the URL as a Bitmap with disk caching off, so each popup downloads the image again.
     * A destroyed activity ends the flow here, and the dialog is then never shown or reported.
     * Success and failure both end in showDialog; the failure path first sets the bundled
     * maskResId, so a load error still shows the popup.
     */
    private void loadStaticImage(RequestOptions requestOptions, String url, @DrawableRes int maskResId) {
        if (UiUtils.isActivityGone(activity)) {
            return ;
        }
        Glide.with(activity)
                .asBitmap()
                .apply(requestOptions)
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .load(url)
                .into(new com.bumptech.glide.request.target.CustomTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(@NonNull Bitmap resource, @Nullable com.bumptech.glide.request.transition.Transition<? super Bitmap> transition) {
                        contentImage.setImageBitmap(resource);
                        showDialog(activity, ExpiryPopupDialog.this);
                    }
                    @Override
                    public void onLoadCleared(@Nullable Drawable placeholder) {

                    }

                    @Override
                    public void onLoadFailed(@Nullable Drawable errorDrawable) {
                        contentImage.setImageResource(maskResId);
                        showDialog(activity, ExpiryPopupDialog.this);
                    }
                });
    }

    /**
     * Same flow as loadStaticImage, but decodes the URL as a GifDrawable.
     */
    private void loadGifImage(RequestOptions requestOptions, String url, @DrawableRes int maskResId) {
        if (UiUtils.isActivityGone(activity)) {
            return ;
        }
        Glide.with(activity)
                .asGif()
                .apply(requestOptions)
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .load(url)
                .into(new com.bumptech.glide.request.target.CustomTarget<GifDrawable>() {
                    @Override
                    public void onResourceReady(@NonNull GifDrawable resource, @Nullable com.bumptech.glide.request.transition.Transition<? super GifDrawable> transition) {
                        contentImage.setImageDrawable(resource);
                        // -1：无限循环
                        resource.setLoopCount(-1);
                        // A CustomTarget does not start an animatable resource on its own, so the
                        // GIF is started here before the dialog is shown.
                        resource.start();
                        showDialog(activity, ExpiryPopupDialog.this);
                    }
                    @Override
                    public void onLoadCleared(@Nullable Drawable placeholder) {

                    }

                    @Override
                    public void onLoadFailed(@Nullable Drawable errorDrawable) {
                        contentImage.setImageResource(maskResId);
                        showDialog(activity, ExpiryPopupDialog.this);
                    }
                });
    }

    /**
     * The six VIP types use their S14WholeBg getter when marketing is set, and otherwise the
     * getter that takes wholeBackground. An unknown type leaves urlInfo null. A null or empty path
     * returns null, so loadContent falls back to the bundled drawable. Any other path goes through
     * PortalImageUrls.buildPictureUrl.
     */
    @Nullable
    private String resolveImageUrl(@NonNull String type) {
        String urlInfo = null;
        switch (type) {
            case TYPE_VIP_EXPIRED_SC:
                urlInfo = marketing ? PortalImageUrls.getInstance().getVipExpiredScS14WholeBgUrl() : PortalImageUrls.getInstance().getVipExpiredScBgUrl(wholeBackground);
                break;
            case TYPE_VIP_SOON_EXPIRED_SC:
                urlInfo = marketing ? PortalImageUrls.getInstance().getVipSoonExpiredScS14WholeBgUrl() : PortalImageUrls.getInstance().getVipSoonExpiredScBgUrl(wholeBackground);
                break;
            case TYPE_VIP_EXPIRED_PURCHASED:
                urlInfo = marketing ? PortalImageUrls.getInstance().getVipExpiredPurchasedS14WholeBgUrl() : PortalImageUrls.getInstance().getVipExpiredPurchasedBgUrl(wholeBackground);
                break;
            case TYPE_VIP_EXPIRED_PURCHASED_TWICE:
                urlInfo = marketing ? PortalImageUrls.getInstance().getVipExpiredPurchasedTwiceS14WholeBgUrl() : PortalImageUrls.getInstance().getVipExpiredPurchasedTwiceBgUrl(wholeBackground);
                break;
            case TYPE_VIP_EXPIRED_SC_TWICE:
                urlInfo = marketing ? PortalImageUrls.getInstance().getVipExpiredScTwiceS14WholeBgUrl() : PortalImageUrls.getInstance().getVipExpiredScTwiceBgUrl(wholeBackground);
                break;
            case TYPE_VIP_SOON_EXPIRED_PURCHASED:
                urlInfo = marketing ? PortalImageUrls.getInstance().getVipSoonExpiredPurchasedS14WholeBgUrl() : PortalImageUrls.getInstance().getVipSoonExpiredPurchasedBgUrl(wholeBackground);
                break;
            case TYPE_INLAND_ACCEL_SC:
                urlInfo = PortalImageUrls.getInstance().getInlandAccelScUrl();
                break;
            case TYPE_INLAND_ACCEL_PURCHASED:
                urlInfo = PortalImageUrls.getInstance().getInlandAccelPurchasedUrl();
                break;
            case TYPE_OVERSEA_ACCEL_SC:
                urlInfo = PortalImageUrls.getInstance().getOverseaAccelScBgUrl(wholeBackground);
                break;
            case TYPE_OVERSEA_ACCEL_PURCHASED:
                urlInfo = PortalImageUrls.getInstance().getOverseaAccelPurchasedBgUrl(wholeBackground);
                break;
        }
        if (StringUtils2.isEmpty(urlInfo)) {
            return null;
        }
        return PortalImageUrls.buildPictureUrl(urlInfo);
    }

    /**
     * Picks the bundled fallback image by wholeBackground only; marketing is not checked. For
     * example, vip_expired_purchased with wholeBackground true gives vip_expire_dialog_whole_bg. A
     * type outside the switch gets dialog_vip_expired_pic.
     */
    private int getImageResId(@ExpiryPopupDialog.Type String type) {
        switch (type) {
            case TYPE_VIP_EXPIRED_SC:
            case TYPE_VIP_EXPIRED_PURCHASED:
                return wholeBackground ? R.drawable.vip_expire_dialog_whole_bg : R.drawable.vip_expire_dialog_bg;
            case TYPE_VIP_SOON_EXPIRED_SC:
                return wholeBackground ? R.drawable.vip_expire_soon_sc_whole_bg : R.drawable.vip_expire_soon_sc;
            case TYPE_VIP_EXPIRED_PURCHASED_TWICE:
            case TYPE_VIP_EXPIRED_SC_TWICE:
                return wholeBackground ? R.drawable.vip_expire_second_notice_whole_bg : R.drawable.vip_expire_second_notice_dialog_bg;
            case TYPE_VIP_SOON_EXPIRED_PURCHASED:
                return wholeBackground ? R.drawable.vip_expire_soon_purchase_whole_bg : R.drawable.vip_expire_soon_purchase;
            case TYPE_INLAND_ACCEL_SC:
            case TYPE_INLAND_ACCEL_PURCHASED:
                return R.drawable.vip_accel_inland_game;
            case TYPE_OVERSEA_ACCEL_SC:
            case TYPE_OVERSEA_ACCEL_PURCHASED:
                return wholeBackground ? R.drawable.vip_accel_oversea_game_whole_bg : R.drawable.vip_accel_oversea_game;
        }
        return R.drawable.dialog_vip_expired_pic;
    }

    @LayoutRes
    private int getLayoutId() {
        // The plain layout is used only when both flags are false; either flag alone selects the
        // whole-background layout. applyRightButtonText tests the same condition, so the two must
        // change together.
        return (!wholeBackground && !marketing) ? R.layout.dialog_vip_purchase_guide : R.layout.dialog_vip_purchase_guide_whole_bg;
    }

    /**
     * Replaces the button label with a per-type message from SundryConfigLoader.config, Chinese or
     * English by the activity's locale. An empty message keeps the label from the layout.
     */
    private void applyRightButtonText() {
        if (!wholeBackground && !marketing) {
            SundryConfig config = SundryConfigLoader.config;
            String message = UiUtils.isChineseLocale(activity) ?
                    config.getVipPurchaseGuideDialogRightButtonMsg(type)
                    : config.getVipPurchaseGuideDialogRightButtonEnglishMsg(type);
            if (!StringUtils2.isEmpty(message)) {
                rightButton.setText(message);
            }
        }
    }

    /**
     * Picks the fallback drawable first. With no URL, it sets that drawable and shows the dialog
     * at once. Otherwise it starts an async Glide load, choosing the GIF or bitmap path with
     * StringUtils2.isGifName. The same resId serves as Glide's error image and as the mask set in
     * onLoadFailed.
     */
    private void loadContent() {
        final int resId = getImageResId(type);
        String url = resolveImageUrl(type);
        if (StringUtils2.isEmpty(url)) {
            contentImage.setImageResource(resId);
            showDialog(activity, ExpiryPopupDialog.this);
        } else {
            RequestOptions options = new RequestOptions().error(resId);
            if (StringUtils2.isGifName(url)) {
                loadGifImage(options, url, resId);
            } else {
                loadStaticImage(options, url, resId);
            }
        }
    }

    private void onCancelled(ExpiryPopupDialog.DialogListener listener, DialogInterface dialogInterface) {
        trackPopup(false, false);
        if (listener != null) {
            listener.onCancel();
        }
    }

    private static void createAndLoad(Activity activity, @NonNull @ExpiryPopupDialog.Type String type, @Nullable ExpiryPopupDialog.DialogListener listener) {
        new ExpiryPopupDialog(activity, type, listener).loadContent();
    }

    /**
     * Sends one report per call. action is popup when isShow, otherwise click if isGo or
     * click_close; for example, trackPopup(false, true) sends action=click. Each case sends the
     * Umeng event with the base map, then a Sensors show or click event whose click_action is go
     * or close. The two soon-expired types use a fixed is_first_recharge and leave it out of the
     * Umeng map. A type outside the switch reports nothing.
     */
    private void trackPopup(boolean isShow, boolean isGo) {
        Context context = UiUtils.getSafeContext(activity);
        HashMap<String, String> map = UmengStatistic.getBaseParams(context);
        String action = isShow ? "popup" : (isGo ? "click" : "click_close");
        map.put("action", action);

        String is_first_recharge;

        switch (type) {
            case TYPE_INLAND_ACCEL_SC:
            case TYPE_INLAND_ACCEL_PURCHASED:
                is_first_recharge = TYPE_INLAND_ACCEL_SC.equals(type) ?
                        "first_recharge" : "no_first_recharge";
                map.put("is_first_recharge", is_first_recharge);
                UmengStatistic.sendEventWithMap(context,
                            "accel_restore_vip_popup", map);
                if (isShow) {
                    SensorsStatistic.trackEventWhenReady(
                            "app_popup_show_intercept_scenario",
                            "popup_name", "accel_restore_vip_popup",
                            "is_first_recharge", is_first_recharge);
                } else {
                    SensorsStatistic.trackEventWhenReady(
                            "app_popup_click_intercept_scenario",
                            "popup_name", "accel_restore_vip_popup",
                            "is_first_recharge", is_first_recharge,
                            "click_action", isGo ? "go" : "close");
                }
                break;
            case TYPE_OVERSEA_ACCEL_SC:
            case TYPE_OVERSEA_ACCEL_PURCHASED:
                is_first_recharge = TYPE_OVERSEA_ACCEL_SC.equals(type) ?
                        "first_recharge" : "no_first_recharge";
                map.put("is_first_recharge", is_first_recharge);
                UmengStatistic.sendEventWithMap(context,
                        "accel_foreign_game_popup", map);
                if (isShow) {
                    // The stored value is set to curTime. The Sensors show event goes out only
                    // when the current time is greater than the last saved one, and the new time
                    // is then saved. Two shows at the same currentTime value send it once, while
                    // the Umeng event above is sent every time.
                    int curTime = TimeUtils.currentTime();
                    if (AppSettings.getInstance().getAccelForeignGamePopupCount() < curTime) {
                        SensorsStatistic.trackEventWhenReady(
                                "app_popup_show_intercept_scenario",
                                "popup_name", "accel_foreign_game_popup",
                                "is_first_recharge", is_first_recharge);
                        AppSettings.getInstance().setAccelForeignGamePopupCount(curTime);
                    }
                } else {
                    SensorsStatistic.trackEventWhenReady(
                            "app_popup_click_intercept_scenario",
                            "popup_name", "accel_foreign_game_popup",
                            "is_first_recharge", is_first_recharge,
                            "click_action", isGo ? "go" : "close");
                }
                break;
            case TYPE_VIP_EXPIRED_SC:
            case TYPE_VIP_EXPIRED_PURCHASED:
                is_first_recharge = TYPE_VIP_EXPIRED_SC.equals(type) ?
                        "first_recharge" : "no_first_recharge";
                map.put("is_first_recharge", is_first_recharge);
                UmengStatistic.sendEventWithMap(context,
                            "vip_expire_popup", map);
                if (isShow) {
                    SensorsStatistic.trackEventWhenReady(
                            "app_popup_show_intercept_scenario",
                            "popup_name", "vip_expire_popup",
                            "is_first_recharge", is_first_recharge);
                } else {
                    SensorsStatistic.trackEventWhenReady(
                            "app_popup_click_intercept_scenario",
                            "popup_name", "vip_expire_popup",
                            "is_first_recharge", is_first_recharge,
                            "click_action", isGo ? "go" : "close");
                }
                break;
            case TYPE_VIP_EXPIRED_SC_TWICE:
            case TYPE_VIP_EXPIRED_PURCHASED_TWICE:
                is_first_recharge = TYPE_VIP_EXPIRED_SC_TWICE.equals(type) ?
                        "first_recharge" : "no_first_recharge";
                map.put("is_first_recharge", is_first_recharge);
                UmengStatistic.sendEventWithMap(context,
                        "vip_expire_again_remind_popup", map);
                if (isShow) {
                    SensorsStatistic.trackEventWhenReady(
                            "app_popup_show_intercept_scenario",
                            "popup_name", "vip_expire_again_remind_popup",
                            "is_first_recharge", is_first_recharge);
                } else {
                    SensorsStatistic.trackEventWhenReady(
                            "app_popup_click_intercept_scenario",
                            "popup_name", "vip_expire_again_remind_popup",
                            "is_first_recharge", is_first_recharge,
                            "click_action", isGo ? "go" : "close");
                }
                break;
            case TYPE_VIP_SOON_EXPIRED_SC:
                UmengStatistic.sendEventWithMap(context,
                        "no_probation_free_vip_expire_popup", map);
                if (isShow) {
                    SensorsStatistic.trackEventWhenReady(
                            "app_popup_show_intercept_scenario",
                            "popup_name", "no_probation_free_vip_expire_popup",
                            "is_first_recharge", "first_recharge");
                } else {
                    SensorsStatistic.trackEventWhenReady(
                            "app_popup_click_intercept_scenario",
                            "popup_name", "no_probation_free_vip_expire_popup",
                            "is_first_recharge", "first_recharge",
                            "click_action", isGo ? "go" : "close");
                }
                break;
            case TYPE_VIP_SOON_EXPIRED_PURCHASED:
                UmengStatistic.sendEventWithMap(context,
                        "renewal_vip_will_expire_popup", map);
                if (isShow) {
                    SensorsStatistic.trackEventWhenReady(
                            "app_popup_show_intercept_scenario",
                            "popup_name", "renewal_vip_will_expire_popup",
                            "is_first_recharge", "no_first_recharge");
                } else {
                    SensorsStatistic.trackEventWhenReady(
                            "app_popup_click_intercept_scenario",
                            "popup_name", "renewal_vip_will_expire_popup",
                            "is_first_recharge", "no_first_recharge",
                            "click_action", isGo ? "go" : "close");
                }
                break;
        }
    }

    /**
     * This may run from a Glide callback after the activity has closed, so the activity is checked
     * again; if it is gone, nothing is shown or reported. The popup report and the
     * vipGuidancePopup app event are sent only after show().
     */
    private static void showDialog(Activity activity, ExpiryPopupDialog dialog) {
        if (UiUtils.isActivityGone(activity)) {
            return ;
        }

        dialog.show();
        dialog.trackPopup(true, false);

        AppEventReporter.getInstance().postEvent("vipGuidancePopup");
    }

    // 加速服务就绪后，显示会员购买引导弹窗
    public static void show(Activity activity, @NonNull @ExpiryPopupDialog.Type String type, @Nullable ExpiryPopupDialog.DialogListener listener) {
        // If acceleration is not ready, the call returns with no dialog and no listener callback.
        if (!AccelManager.getInstance().isAccelReady()) {
            return ;
        }
        checkAndShow(activity, type, () -> ExpiryPopupDialog.createAndLoad(activity, type, listener));
    }

    /**
     * When VipMarketing.shouldShowPopup(type) is false, the release callback runs at once, and
     * here that creates and loads the dialog. Otherwise the callback is passed on to
     * VipMarketing.showPopup with the context.
     */
    private static void checkAndShow(Context context, @NonNull @ExpiryPopupDialog.Type String type, @NonNull ActivityWebLimitLoading.DestroyListener listener) {
        if (!VipMarketing.shouldShowPopup(type)) {
            listener.onRelease();
            return ;
        }

        VipMarketing.showPopup(context, type, listener);
    }

    /**
     * Both buttons reach this through their own calls, and a dialog cancel also ends in dismiss.
     * The queue is advanced only after the window is dismissed, and the accelerator types leave it
     * alone.
     */
    @Override
    public void dismiss() {
        super.dismiss();
        // 到期类弹窗关闭时通知首页弹窗队列
        if (TYPE_VIP_SOON_EXPIRED_SC.equals(type) ||
            TYPE_VIP_SOON_EXPIRED_PURCHASED.equals(type) ||
            TYPE_VIP_EXPIRED_SC.equals(type) ||
            TYPE_VIP_EXPIRED_PURCHASED.equals(type) ||
            TYPE_VIP_EXPIRED_PURCHASED_TWICE.equals(type) ||
            TYPE_VIP_EXPIRED_SC_TWICE.equals(type)) {
            HomePageDialogQueue.getInstance().skipCurrentTask();
        }
    }

    @Override
    @SuppressLint("NonConstantResourceId")
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.exit: {
                // dismiss() does not fire the OnCancelListener, so onCancelled does not run here
                // and the close is reported once.
                trackPopup(false, false);
                dismiss();
                if (listener != null) {
                    listener.onCancel();
                }
                break;
            }
            // The two second-reminder types match no case below and record no trackClick, but
            // still navigate, report a go click and confirm.
            case R.id.right_btn: {
                switch (type) {
                    case TYPE_VIP_EXPIRED_SC:
                    case TYPE_VIP_EXPIRED_PURCHASED:
                        VipPresenter.getInstance().trackClick("vip_expired_popup");
                        break;
                    case TYPE_INLAND_ACCEL_PURCHASED:
                    case TYPE_INLAND_ACCEL_SC:
                        VipPresenter.getInstance().trackClick("domestic_accel_popup");
                        break;
                    case TYPE_OVERSEA_ACCEL_SC:
                    case TYPE_OVERSEA_ACCEL_PURCHASED:
                        VipPresenter.getInstance().trackClick("oversea_accel_popup");
                        break;
                    case TYPE_VIP_SOON_EXPIRED_SC:
                    case TYPE_VIP_SOON_EXPIRED_PURCHASED:
                        VipPresenter.getInstance().trackClick("vip_soon_expired_popup");
                        break;
                }

                if (AccelManager.getInstance().isLoggedIn()) {
                    // 进入主页
                    ActivityMain.openTab(activity, 2, 0, null);
                } else {
                    // 否则打开VIP页面
                    UiUtils.launchActivity(activity, ActivityVip.class);
                }

                // Reported after navigation starts and before dismiss, then the listener hears
                // onConfirm.
                trackPopup(false, true);
                dismiss();
                if (listener != null) {
                    listener.onConfirm();
                }
                break;
            }
        }
    }

    /**
     * Receives the dialog synchronously from withCallback.
     */
    public interface ShowCallback {
        void onShow(ExpiryPopupDialog dialog);
    }

    /**
     * Marks the String parameters in this class that take a type key. With SOURCE retention it is
     * dropped from compiled classes.
     */
    @Retention(RetentionPolicy.SOURCE)
    @Target({ElementType.PARAMETER, ElementType.FIELD})
    public @interface Type {
    }
}

/*
 * Shows one coupon's details, looked up in CouponCache by the id in the launching intent, and
 * exchanges it for points. onCreate binds the coupon through updateCoupon, which picks the VIP or
 * normal layout and fills the content, use-period and how-to-use sections. It then wires the
 * exchange button to ExchangeClickListener for VIP coupons or to ButtonClickListener otherwise.
 * Both listeners hold the page weakly and call ExchangeService.exchangeCoupon with an
 * ExchangeCallback, which reports statistics, parses the points result, updates the account, and
 * shows the exchange code or an error toast or dialog chosen by status and result code. The static
 * vipCardType and goodsCycle written by updateCoupon are read later by these callbacks, so they
 * reflect the coupon bound most recently.
 */
package cn.valnetia.gamemaster.ui.exchange;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.Html;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.valnetia.gamemaster.AppMain;
import cn.valnetia.gamemaster.MainThreadHandler;
import cn.valnetia.gamemaster.R;
import cn.valnetia.gamemaster.bean.AppCoupon;
import cn.valnetia.gamemaster.bean.DalvolinUserSession;
import cn.valnetia.gamemaster.bean.TimeRange;
import cn.valnetia.gamemaster.data.PointsExchangeResult;
import cn.valnetia.gamemaster.data.AccountManager;
import cn.valnetia.gamemaster.data.LocalUserInfo;
import cn.valnetia.gamemaster.dialog.CommonDialog;
import cn.valnetia.gamemaster.net.http.NetCallback;
import cn.valnetia.gamemaster.net.http.Response2;
import cn.valnetia.gamemaster.service.ExchangeService;
import cn.valnetia.gamemaster.statistic.Statistic;
import cn.valnetia.gamemaster.ui.ActivityBase;
import cn.valnetia.gamemaster.ui.ActivityMain;
import cn.valnetia.gamemaster.ui.uiutils.UiUtils;
import cn.valnetia.gamemaster.ui.user.ActivityTaskCenter;
import cn.valnetia.gamemaster.net.http.UserInfoFetcher;
import cn.valnetia.gamemaster.ui.user.FragmentUserAccount;

import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.util.Map;

/**
 * Detail page for the coupon named by the "couponId" intent extra. vipCardType and goodsCycle are
 * static because the static nested callbacks read them without holding this page. vipCardType is
 * cleared when a non-VIP coupon is shown. goodsCycle is assigned only when a VIP coupon is shown,
 * so it holds the value from the last VIP coupon displayed.
 */
public class ActivityGoodsDiscription extends ActivityBase {
    /**
     * Label that receives the exchange code; it is null on a VIP page, so showExchangeCode then
     * sets no code text.
     */
    private TextView exchangeCodeView;
    /**
     * Exchange button area, hidden by showExchangeCode once a code arrives.
     */
    private View exchangeContainer;
    /**
     * Layout revealed when a code arrives; null on a VIP page.
     */
    private View exchangeLayout;
    private static String goodsCycle = "";

    /**
     * Each of these three flags is set by its bind method during updateCoupon, and the detail list
     * is shown only if at least one of them is true.
     */
    private boolean hasContent;
    private boolean hasUsePeriod;
    private boolean hasMethods;
    private static String vipCardType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_goods_discription);
        // A missing extra, or an id not in CouponCache, yields a null coupon, which updateCoupon
        // handles by hiding the detail list.
        String couponId = getIntent().getStringExtra("couponId");
        AppCoupon appCoupon = CouponCache.getInstance().getCoupon(couponId);
        // The title falls back to the activity's current title both when the coupon is missing and
        // when its game name is null.
        CharSequence couponName = appCoupon == null ? getTitle().toString() : appCoupon.getGameName();
        setTitle(couponName == null ? getTitle() : couponName);
        // updateCoupon runs before exchangeContainer is looked up, which works because
        // updateCoupon never reads that field.
        updateCoupon(appCoupon);

        exchangeContainer = findViewById(R.id.text_exchange);
        final TextView exchangeButton = (TextView) findViewById(R.id.text_button);
        exchangeButton.setText(R.string.goods_exchange_button);

        // VIP pages leave both exchange-code views null, so a successful exchange only hides the
        // button area; normal pages keep them so the code can be shown and copied.
        if(isVipCoupon(appCoupon)) {
            exchangeLayout = null;
            exchangeCodeView = null;
            exchangeButton.setOnClickListener(new ExchangeClickListener(ActivityGoodsDiscription.this,couponId));
        } else {
            exchangeLayout = findViewById(R.id.layout_exchange);
            exchangeCodeView = (TextView) findViewById(R.id.text_exchange_code);
            exchangeButton.setOnClickListener(new ButtonClickListener(ActivityGoodsDiscription.this, couponId));
        }
        final View copyButton = findViewById(R.id.text_copy);
        // The copy button uses ButtonClickListener on both page kinds; its text_copy branch copies
        // whatever text_exchange_code holds at that moment.
        copyButton.setOnClickListener(new ButtonClickListener(ActivityGoodsDiscription.this, couponId));

    }


    /**
     * Called by ExchangeCallback.notifyExchangeCode after a 202 response, with a null code already
     * turned into an empty string.
     */
    private void showExchangeCode(@NonNull String exchangeCode) {
        exchangeContainer.setVisibility(View.GONE);
        if(exchangeCodeView != null) {
            exchangeCodeView.setText(exchangeCode);
        }
        if(exchangeLayout != null) {
            exchangeLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 显示会员礼品信息
     */
    private void showVipGoods(AppCoupon appCoupon) {
        // INVISIBLE rather than GONE keeps the hidden layout's space reserved.
        findViewById(R.id.layout_normal_goods).setVisibility(View.INVISIBLE);
        findViewById(R.id.layout_vip_goods).setVisibility(View.VISIBLE);
        String couponName = appCoupon.getCouponName();
        // A null or empty name leaves the layout's default text in place.
        if(couponName != null && !"".equals(couponName)) {
            setSectionText(null, couponName, R.id.text_vip_name);
        }
        ((TextView)findViewById(R.id.text_vip_points)).setText(String.valueOf(appCoupon.getNeedPoints()));

    }

    /**
     * 显示普通礼品信息
     */
    private void showNormalGoods(AppCoupon appCoupon) {
        findViewById(R.id.layout_vip_goods).setVisibility(View.INVISIBLE);
        findViewById(R.id.layout_normal_goods).setVisibility(View.VISIBLE);

        String couponName = appCoupon.getCouponName();
        if(couponName != null && !"".equals(couponName)) {
            setSectionText(null, couponName, R.id.text_game_name);
        }
        // The same remaining percentage drives both the progress bar and the reminder text below.
        final ProgressBar bar = (ProgressBar) findViewById(R.id.progress_bar);
        int remainPercent = appCoupon.getRemainderPercent();
        bar.setProgress(remainPercent);

        // The percent sign is passed as the second format argument instead of being written into
        // the pattern; with 35 percent remaining the arguments are 35 and "%".
        String receivedAmountRemind = String.format(getString(R.string.goods_exchange_remind), remainPercent, "%");
        setSectionText(null, receivedAmountRemind, R.id.text_remainder);

        ((TextView)findViewById(R.id.text_points)).setText(String.valueOf(appCoupon.getNeedPoints()));
    }

    private void updateCoupon(final AppCoupon appCoupon) {

        View parent = findViewById(R.id.listparent);
        // With no coupon the method returns before any bind step, so the three section flags keep
        // their previous values, false on the first call.
        if(appCoupon == null) {
            parent.setVisibility(View.GONE);
            return;
        }
        String gameIcon = appCoupon.getCouponIconUrl();
        // The icon is loaded only for a non-empty URL; otherwise the image view keeps its layout
        // default.
        if(gameIcon != null && !"".equals(gameIcon)) {
            CouponIconLoader.load((ImageView)findViewById(R.id.image_game_icon),
                    R.drawable.icon_present,
                    gameIcon);
        }

        if(isVipCoupon(appCoupon)) {
            showVipGoods(appCoupon);
            // Both keys are read from the coupon's client parameters; a missing key stores null,
            // which turns off the week-card statistics and makes a cycle conflict fall back to the
            // generic message.
            Map<String, String> clientParams = appCoupon.getAppClientParas();
            vipCardType = clientParams.get("key_vip_card_type");
            goodsCycle = clientParams.get("key_goods_cycle");
        }else {
            showNormalGoods(appCoupon);
            // Clearing vipCardType turns off the week-card statistics and the delayed finish in
            // ExchangeCallback for normal coupons.
            vipCardType = null;
        }

        // The description section is bound for both coupon kinds, but the use period only for
        // normal coupons.
        bindContent(appCoupon);

        if(isVipCoupon(appCoupon)) {
            // VIP coupons never show a use period, so its flag is forced false to keep the
            // visibility check below correct.
            findViewById(R.id.include_goods_period).setVisibility(View.GONE);
            hasUsePeriod = false;
        } else {
            bindUsePeriod(appCoupon);
        }
        bindHowToUse(appCoupon);

        // The detail list appears when any section has data; for example, a VIP coupon with only a
        // description still shows it.
        if(hasContent || hasUsePeriod || hasMethods) {
            parent.setVisibility(View.VISIBLE);
        } else {
            parent.setVisibility(View.GONE);
        }
    }

    /**
     * Hides the how-to-use section when its text is null or empty; otherwise fillSection fills it,
     * and the title match there picks the method icon.
     */
    private void bindHowToUse(AppCoupon appCoupon) {
        String howToUseStr = appCoupon.getHowToUse();
        if((howToUseStr == null || "".equals(howToUseStr))) {
            hasMethods = false;
            findViewById(R.id.include_goods_methods).setVisibility(View.GONE);
        } else {
            hasMethods = true;
            String howTitle = getString(R.string.goods_exchange_title_how);
            fillSection(R.id.include_goods_methods,howTitle, howToUseStr);
        }
    }

    private void bindUsePeriod(AppCoupon appCoupon) {
        final TimeRange usePeriod = appCoupon.getUseTime();
        // A coupon without a use time hides the period section.
        if(usePeriod == null) {
            findViewById(R.id.include_goods_period).setVisibility(View.GONE);
            hasUsePeriod = false;
        } else {
            hasUsePeriod = true;
            // Both ends go through TimeFormatter and are joined with a hyphen, giving "start-end".
            String startTime = TimeFormatter.formatTime(usePeriod.getFrom());
            String endTime = TimeFormatter.formatTime(usePeriod.getTo());

            String usePeriodStr = startTime + "-" + endTime;
            findViewById(R.id.include_goods_period).setVisibility(View.VISIBLE);

            String timeTitle = getString(R.string.goods_exchange_title_time);
            fillSection(R.id.include_goods_period, timeTitle, usePeriodStr);
        }
    }

    private void bindContent(AppCoupon appCoupon) {
        String goodsContent = appCoupon.getCouponDescription();
        // An empty description only clears the flag and leaves the content section's visibility
        // unchanged.
        if(goodsContent == null || "".equals(goodsContent)) {
            hasContent = false;
        } else {
            String goodsTitle = getString(R.string.goods_exchange_title_content);
            fillSection(R.id.include_goods_content,goodsTitle, goodsContent);
            hasContent = true;
        }
    }


    /**
     * Makes the section visible and picks its icon by matching the title against the three section
     * title strings, so any other title keeps the current icon. It then sets the content as HTML
     * and the title as plain text.
     */
    private void fillSection(int id, String title, String content) {
        View layout = findViewById(id);
        layout.setVisibility(View.VISIBLE);
        final ImageView itemIcon = (ImageView)layout.findViewById(R.id.item_icon);
        // Matching by string works because every caller passes exactly one of these resource
        // strings as the title.
        if(getString(R.string.goods_exchange_title_how).equals(title)) {
            itemIcon.setImageDrawable(getResources().getDrawable(R.drawable.method_icon));
        } else if(getString(R.string.goods_exchange_title_time).equals(title)) {
            itemIcon.setImageDrawable(getResources().getDrawable(R.drawable.time_icon));
        } else if(getString(R.string.goods_exchange_title_content).equals(title)) {
            itemIcon.setImageDrawable(getResources().getDrawable(R.drawable.content_icon));
        }
        setSectionText(layout, content, R.id.text_content);
        setSectionText(layout, title, R.id.text_goods_title);
    }

    /**
     * A null layout means the view is looked up in the whole activity; otherwise only inside the
     * given section.
     */
    private void setSectionText(View layout, String content, int id) {
        TextView tv;
        if(layout != null) {
            tv = (TextView) layout.findViewById(id);
        }else {
            tv = (TextView)findViewById(id);
        }
        // Only text_content is parsed as HTML and given LinkMovementMethod, so links in the
        // section body can be tapped; every other id gets plain text.
        if(id == R.id.text_content) {
            tv.setClickable(true);
            tv.setMovementMethod(LinkMovementMethod.getInstance());
            tv.setText(Html.fromHtml(content));
        }else {
            tv.setText(content);
        }
    }

    /**
     * Null-safe, so onCreate and updateCoupon get false for a missing coupon.
     */
    private static boolean isVipCoupon(AppCoupon appCoupon) {
        return appCoupon != null && appCoupon.getCouponType() == 2;
    }

    /**
     * Because the page is held through WeakReference, onClick does nothing once the page has been
     * collected.
     */
    private static class ButtonClickListener extends WeakReference<ActivityGoodsDiscription> implements View.OnClickListener {
        private final String couponId;

        ButtonClickListener(@NonNull ActivityGoodsDiscription activity, String couponId) {
            super(activity);
            this.couponId = couponId;
        }

        @Override
        public void onClick(View v) {
            ActivityGoodsDiscription activity = get();
            if (activity == null) {
                return;
            }

            switch (v.getId()) {
                case R.id.text_button:
                    if(AccountManager.isLoggedIn()) {
                        // reportOnSuccess is false here, so a normal exchange skips the VIP
                        // success event and the forced user-info request.
                        ExchangeService.exchangeCoupon(couponId, new ExchangeCallback(activity, false));
                    } else {
                        // When the user is not logged in, no request is made and the login prompt
                        // is shown instead.
                        UiUtils.showLoginMessageDialog(activity, UiUtils.getStringInLocale(null, R.string.goods_exchange_need_login), null);
                    }
                    break;

                case R.id.text_copy:
                    // Copies the code label's current text, trimmed, so before any exchange it
                    // copies whatever the layout shows initially.
                    final TextView exchangeCodeView = (TextView) activity.findViewById(R.id.text_exchange_code);
                    UiUtils.copyToClipboard(activity, exchangeCodeView.getText().toString().trim());
                    UiUtils.showToastRes(R.string.goods_exchange_copy);
                    break;
            }
        }
    }

    /**
     * Result handler used by both listeners and subclassed by CouponExchangeProcessor; the
     * package-private show methods and onExchangeSuccess are the hooks a subclass replaces.
     */
    static class ExchangeCallback extends NetCallback {
        /**
         * Held weakly so a slow response does not keep a closed page alive; handlers that need the
         * page return early once it is gone.
         */
        private final WeakReference<Activity> activityRef;
        /**
         * needPoints and balance are filled by parseResponse and read afterwards by
         * reportVipExchange and onExchangeSuccess, so parsing must come first.
         */
        private int needPoints;
        private int balance;
        /**
         * True only for exchanges started from ExchangeClickListener.
         */
        private boolean reportOnSuccess;

        ExchangeCallback(@Nullable Activity activity, boolean reportOnSuccess) {
            super(activity);
            this.activityRef = new WeakReference<>(activity);
            this.reportOnSuccess = reportOnSuccess;
        }

        @Override
        public void onNetworkError() {
            super.onNetworkError();
            // A network failure counts as a failed attempt for the week-card statistic.
            reportResult(false);
        }

        @Override
        protected void onSuccess3(@NonNull Response2 response) {
            // Only status 202 counts as success, and the statistic is reported before the status
            // switch below runs the UI handling.
            if (HttpURLConnection.HTTP_ACCEPTED == response.code) {
                reportResult(true);
                // A 202 for a week card reports both the click-success event and a renewal event.
                if("vip_card_week".equals(ActivityGoodsDiscription.vipCardType)){
                    Statistic.reportEvent(AppMain.getContext(), Statistic.Event.SERVICE_VIP_RENEW,"exchange");
                }
            } else {
                reportResult(false);
            }

            switch (response.code) {
                case HttpURLConnection.HTTP_ACCEPTED:
                    onExchangeSuccess(response);
                    break;

                case HttpURLConnection.HTTP_BAD_REQUEST:
                    showBadRequestError(response);
                    break;

                case HttpURLConnection.HTTP_CONFLICT:
                    showConflictError(response);
                    break;

                case 410:
                    UiUtils.showToastRes(R.string.goods_exchange_less);
                    break;

                case HttpURLConnection.HTTP_INTERNAL_ERROR:
                    showServiceError();
                    break;

                default:
                    // Any other status, for example 503, is shown as a toast with the number
                    // filled into goods_exchange_error.
                    showErrorCode(response.code);
                    break;
            }
        }

        void showServiceError() {
            UiUtils.showToastRes(R.string.exchange_err_message_service);
        }

        void showErrorCode(int code) {
            UiUtils.showToast(String.format(UiUtils.getStringInLocale(null, R.string.goods_exchange_error), code));
        }

        /**
         * Reads the result code from the body; nothing is shown once the page is gone.
         */
        void showConflictError(Response2 response) {
            Activity activity = activityRef.get();
            if (activity == null) {
                return;
            }

            int errorCode = parseResponse(response.body).getResultCode();
            switch(errorCode) {
                // Routed through showAlreadyExchanged so that a subclass can change the message.
                case 139:
                    showAlreadyExchanged();
                    break;

                case 146:
                    // goodsCycle comes from the last VIP coupon bound, so a 146 conflict names
                    // that cycle when it is non-empty; otherwise the generic 409 message shows the
                    // code, here 146.
                    if (goodsCycle != null && !goodsCycle.isEmpty()){
                        UiUtils.showToast(String.format(UiUtils.getStringInLocale(null, R.string.goods_exchange_cycle), goodsCycle));
                    }else {
                      UiUtils.showToast(String.format(UiUtils.getStringInLocale(null, R.string.goods_exchange_error_409), errorCode));
                    }
                    break;

                default:
                    UiUtils.showToast(String.format(UiUtils.getStringInLocale(null, R.string.goods_exchange_error_409), errorCode));
                    break;                    
            }
        }

        void showAlreadyExchanged() {
            UiUtils.showToastRes(R.string.goods_exchange_exchanged);
        }

        private void showBadRequestError(Response2 response) {
            Activity activity = activityRef.get();
            if (activity == null) {
                return;
            }
            // Codes 127, 144, 141 and 138 set result 1 and show an error dialog whose confirm
            // button ends the page, 140 offers the task center, and any other code is toasted
            // through goods_exchange_error_400.
            int errorCode = parseResponse(response.body).getResultCode();
            switch (errorCode) {
                case 127:
                    showErrorAndFinish(UiUtils.getStringInLocale(null, R.string.exchange_err_message_unauthentication), activity);
                    break;

                case 144:
                    showErrorAndFinish(UiUtils.getStringInLocale(null, R.string.exchange_err_message_notopen), activity);
                    break;

                case 141:
                    showErrorAndFinish(UiUtils.getStringInLocale(null, R.string.exchange_err_message_expire), activity);
                    break;

                case 138:
                    showErrorAndFinish(UiUtils.getStringInLocale(null, R.string.exchange_err_message_no_goods), activity);
                    break;

                case 140:
                    showRemindDialog(UiUtils.getStringInLocale(null, R.string.exchange_err_message_points), activity);
                    break;

                default:
                    UiUtils.showToast(String.format(UiUtils.getStringInLocale(null, R.string.goods_exchange_error_400), errorCode));
                    break;
            }
        }

        /**
         * Parses the body first so needPoints and balance are ready, then refreshes the session
         * only when the body carries a non-empty session id, shows the code, and stores the new
         * balance.
         */
        void onExchangeSuccess(Response2 response) {
            PointsExchangeResult result = parseResponse(response.body);
            DalvolinUserSession session = result.getSessionInfo();
            if (session != null && !TextUtils.isEmpty(session.sessionId)) {
                AccountManager.getInstance().updateSession(FragmentUserAccount.toUserSession(session));
            }
            // Only exchanges started by ExchangeClickListener pass this check, so only they report
            // the success event and re-request user info; reportVipExchange checks the same flag
            // again itself.
            if (reportOnSuccess) {
                reportVipExchange();
                UserInfoFetcher.INSTANCE.requestUserInfo(true);
            }
            notifyExchangeCode(result.getCouponContent());
            // balance holds the server's remaining points, or the local total when no points were
            // used.
            AccountManager.getInstance().updatePoints(balance);

            // A week-card success sets result 2 and finishes the page after 1000 ms; the runnable
            // keeps a strong reference to the page for that second.
            if("vip_card_week".equals(ActivityGoodsDiscription.vipCardType)){
                final Activity activity = activityRef.get();
                if (activity != null) {
                    activity.setResult(2);
                    MainThreadHandler.getInstance().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            activity.finish();
                        }
                    }, 1000);
                }
            }
        }

        /**
         * Reports only while the page is alive and the last bound coupon is a week card.
         */
        private void reportResult(boolean isSuccess) {
            Activity activity = activityRef.get();
            if (activity == null) {
                return;
            }
            if("vip_card_week".equals(ActivityGoodsDiscription.vipCardType)){
                Statistic.reportEvent(activity, Statistic.Event.PAGE_VIPWEEKCARD_EXCHANGE_CLICK, isSuccess ? "succeed" : "failed");
            }
        }

        @Override
        protected void onEmptyResponse() {
            super.onEmptyResponse();
        }

        private void reportVipExchange() {
            if(reportOnSuccess) {
                // needPoints is the amount parsed from the server result, and above 30 counts as
                // expensive: 31 reports the expensive event and 30 the normal one, both with the
                // points as text.
                final String attr = String.format("%d", needPoints);
                Statistic.Event event = Statistic.Event.EVENT_GIFT_VIP_EXCHANGE_SUCCEED;
                if(needPoints > 30) {
                    event = Statistic.Event.EVENT_GIFT_VIP_EXPENSIVE_EXCHANGE_SUCCEED;
                }
                Statistic.reportEvent(AppMain.getContext(), event, attr);
            }
        }

        @NonNull
        private PointsExchangeResult parseResponse(byte[] data) {
            PointsExchangeResult result = new PointsExchangeResult(data);
            needPoints = result.getUsedPoints();
            LocalUserInfo userInfo = AccountManager.getInstance().getLocalUserInfo();
            int originBalance = userInfo == null ? 0 : userInfo.getTotalPoints();
            balance = needPoints != 0 ? result.getRemainPoints() : originBalance;
            return result;
        }

        private static void showErrorAndFinish(String message, final Activity activity) {
            showErrorDialog(message, activity);
            // The result is set at once, but the page finishes only when the dialog's confirm
            // button is pressed.
            activity.setResult(1);
        }

        private static void showErrorDialog(CharSequence message, final Activity activity) {
            CommonDialog d = new CommonDialog(activity);
            d.setTitle(R.string.goods_exchange_error_title);
            d.setMessage(message);
            d.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // ActivityMain is never finished from this dialog.
                    if(activity instanceof ActivityMain) {
                        return;
                    }
                    activity.finish();
                }
            });
            d.show();
        }

        private static void showRemindDialog(CharSequence message, final Activity activity) {
            CommonDialog d = new CommonDialog(activity);
            d.setTitle(R.string.goods_exchange_remind_title);
            d.setMessage(message);
            d.setPositiveButton(R.string.goods_exchange_remind_positive, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Opens the task center without finishing the current page.
                    UiUtils.startActivity(activity, ActivityTaskCenter.class);
                }
            });
            d.setNegativeButton(R.string.goods_exchange_remind_negative, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            d.show();
        }

        private void notifyExchangeCode(@Nullable String code) {
            // A missing code becomes an empty string so showExchangeCode always gets a value, and
            // the code is shown only when the callback's page is this detail page.
            if (code == null) code = "";
            Activity activity = activityRef.get();
            if (activity instanceof ActivityGoodsDiscription) {
                ((ActivityGoodsDiscription)activity).showExchangeCode(code);
            }
        }
    }

    /**
     * Exchange path for VIP coupons; it differs from ButtonClickListener in passing
     * reportOnSuccess true and in reporting the week-plan statistic.
     */
    static class ExchangeClickListener extends WeakReference<ActivityGoodsDiscription> implements View.OnClickListener {
        private String couponId;
        public ExchangeClickListener(ActivityGoodsDiscription activityGoodsDiscription,String couponId) {
            super(activityGoodsDiscription);
            this.couponId = couponId;
        }
        /**
         * Takes the card type as a parameter; onClick passes the static vipCardType of the last
         * bound coupon.
         */
        static void reportWeekPlanExchange(Context context, LocalUserInfo userInfo, String vipCardType) {
            // Reports only when the user info exists, getIdentityStatus() returns 2, and the card type
            // is "vip_card_week".
            if (userInfo != null && !TextUtils.isEmpty(vipCardType) && 2 == userInfo.getIdentityStatus() && "vip_card_week".equals(vipCardType)) {
                Statistic.reportEvent(context, Statistic.Event.EVENT_EXCHANGE_WEEKPLAN_2);
            }
        }
        @Override
        public void onClick(View v) {
            ActivityGoodsDiscription activify = get();
            if (activify == null) return;
            if(AccountManager.isLoggedIn()) {
                ExchangeService.exchangeCoupon(couponId, new ExchangeCallback(activify, true));
                // Reported as soon as the request is sent, before any response, so it counts
                // attempts rather than successes.
                reportWeekPlanExchange(activify, AccountManager.getInstance().getLocalUserInfo(), vipCardType);
            } else {
                // When the user is not logged in, there is no request and no statistic.
                UiUtils.showLoginMessageDialog(
                        activify,
                        UiUtils.getStringInLocale(null, R.string.goods_exchange_need_login),
                        null);
            }

        }
    }
}

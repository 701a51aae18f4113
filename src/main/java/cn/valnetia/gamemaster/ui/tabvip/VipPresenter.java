package cn.valnetia.gamemaster.ui.tabvip;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.SparseArray;
import android.widget.Toast;

import androidx.annotation.ColorInt;
import androidx.annotation.IntDef;
import androidx.annotation.NonNull;

import cn.valnetia.gamemaster.AppMain;
import cn.valnetia.gamemaster.MainThreadHandler;
import cn.valnetia.gamemaster.R;
import cn.valnetia.gamemaster.ad.AdItem;
import cn.valnetia.gamemaster.ad.AdJumper;
import cn.valnetia.gamemaster.ad.AdObserverHub;
import cn.valnetia.gamemaster.ad.AdRepository;
import cn.valnetia.gamemaster.data.AccountManager;
import cn.valnetia.gamemaster.data.LocalUserInfo;
import cn.valnetia.gamemaster.data.ProductManager;
import cn.valnetia.gamemaster.data.SundryConfigLoader;
import cn.valnetia.gamemaster.dialog.GooglePayNotSupportDialog;
import cn.valnetia.gamemaster.manager.PortalImageUrls;
import cn.valnetia.gamemaster.pay.PayResultListener2;
import cn.valnetia.gamemaster.pay.googlePay.GooglePayWrapper;
import cn.valnetia.gamemaster.pay.huawei.HuaweiPayManager;
import cn.valnetia.gamemaster.pay.model.AppClientParas;
import cn.valnetia.gamemaster.pay.model.ProductDetail;
import cn.valnetia.gamemaster.pay.model.ProductDetailImpl;
import cn.valnetia.gamemaster.pay.model.Products;
import cn.valnetia.gamemaster.pay.model.TranslateProductDetail;
import cn.valnetia.gamemaster.pay.model.TranslateProducts;
import cn.valnetia.gamemaster.portal.WindowsConfigManager;
import cn.valnetia.gamemaster.service.AccountApi;
import cn.valnetia.gamemaster.ui.ProductPagerAdapter;
import cn.valnetia.gamemaster.statistic.AppEventReporter;
import cn.valnetia.gamemaster.statistic.SensorsStatistic;
import cn.valnetia.gamemaster.statistic.UmengStatistic;
import cn.valnetia.gamemaster.net.http.Response2;
import cn.valnetia.gamemaster.net.http.SimpleHttpHandler;
import cn.valnetia.gamemaster.ui.ActivityBase;
import cn.valnetia.gamemaster.ui.baseui.BasePresenter;
import cn.valnetia.gamemaster.ui.baseui.BaseView;
import cn.valnetia.gamemaster.ui.uiutils.UiUtils;
import cn.valnetia.gamemaster.ui.user.AuthDialogHelper;
import cn.valnetia.gamemaster.ui.user.UserAuthManager;
import cn.valnetia.gamemaster.ui.view.FragmentVipProductsView;

import accel.AccelManager;

import com.brisario.viewcommon.utils.ToastUtil;
import com.dalvolin.common.DalvolinLog;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class VipPresenter extends BasePresenter<VipPresenter.VipView> {

    private static final String PRESENTER_TAG = "VipPresenter";

    /**
     * Values for source and trackSource that name where the user reached the VIP page from.
     * ELSE_SOURCE is the default, and source is reset to it after each page show.
     */
    public static final String H5_SOURCE = "h5";
    public static final String TAB_SOURCE = "tab";
    public static final String MINE_SOURCE = "mine";
    public static final String ELSE_SOURCE = "else";
    public static final String HOMEPAGE_POPUP = "homepage_popup";
    public static final String VIP_SOON_EXPIRED_POPUP = "vip_soon_expired_popup";
    public static final String VIP_EXPIRED_POPUP = "vip_expired_popup";
    public static final String OVERSEA_ACCEL_POPUP = "oversea_accel_popup";
    public static final String DOMESTIC_ACCEL_POPUP = "domestic_accel_popup";
    public static final String VIPPAGE_INTERACTIVE_POPUP = "vippage_interactive_popup";

    private static final String LOG_TAG = "Dalvolin";

    /**
     * Created lazily by getInstance; volatile so the double-checked locking there publishes a
     * fully built object.
     */
    private static volatile VipPresenter instance = null;

    /**
     * Error code from the last auth failure; passed to onRequestError and cleared by resetState.
     */
    private int vipErrorCode;
    /**
     * Passed to onRequestError for products, and translateDelay likewise for translation: 500
     * after an empty or invalid response, 400 after a network error, 0 otherwise. resetState
     * clears both.
     */
    private int productDelay;
    private int translateDelay;

    public static final int TODO_WX_SIGN = 1;
    /**
     * Source used for the page-show event; onPageEnter and VipH5Presenter read it once and then
     * reset it to ELSE_SOURCE.
     */
    private String source = ELSE_SOURCE;
    /**
     * Where the click that leads to a purchase came from; reported with the pay click.
     */
    private String trackSource = ELSE_SOURCE;
    private boolean signEnabled = true;
    /**
     * Whether the VIP page may still show a first-purchase or renew popup (at most one).
     */
    private boolean popupCheckEnabled = true;

    @NonNull
    private final SparseArray<Runnable> todoJobs = new SparseArray<>();

    /**
     * Results for the current refresh, where -1 means no answer yet. authStatus is 0 on success, 1
     * on an auth failure and 2 on any other failure. productStatus and translateStatus are 0 when
     * loaded, 1 after a network error and 2 after an empty or invalid response.
     */
    private int authStatus = -1, productStatus = -1, translateStatus = -1;

    /**
     * Pushes new local user info to the view and refreshes its product list. It is added and
     * removed by registerListeners and unregisterListeners.
     */
    private final AccountManager.AccountListener accountListener = new AccountManager.AccountListener() {
        @Override
        public void onUserInfoChanged(LocalUserInfo info) {
            VipView view = getView();
            if (view == null) {
                return;
            }
            view.onUserInfoChanged(info);
            view.refreshProductList();
        }
    };

    @NonNull
    private final UserAuthManager.AccountObserver accountObserver;

    /**
     * Created in the constructor so that register and unregister use the same instance.
     */
    private final AdObserverHub.AdListener adListener;

    @IntDef({
            TODO_WX_SIGN,
    })
    @Retention(RetentionPolicy.SOURCE)
    public @interface TodoJobType {
    }

    private VipPresenter() {
        accountObserver = new UserAuthManager.AccountObserver() {

            @Override
            public void onAccountInfoChanged(UserAuthManager.AccountInfo accountInfo) {
                VipPresenter.this.onAccountChanged(accountInfo);
            }

        };

        adListener = new AdObserverHub.AdListener() {

            @Override
            public void onAdChanged() {
                VipPresenter.this.onAdChanged();
            }

        };
    }

    /**
     * Each request gets a new WxSignRetryListener carrying the sign flag, so its retries repeat
     * that same flag.
     */
    private static void requestWxSign(boolean signEnabled) {
        UserAuthManager.getInstance().loginWithCallback(new WxSignRetryListener(signEnabled));
    }

    /**
     * The argument is unused. The view is given the locally stored user info, its product list is
     * refreshed, and then the list is cleared, in that order.
     */
    private void onAccountChanged(UserAuthManager.AccountInfo accountInfo) {
        VipView view = getView();
        if (view == null) {
            return;
        }
        view.onUserInfoChanged(AccountManager.getInstance().getLocalUserInfo());
        view.refreshProductList();
        view.clearProductList();
    }

    private void onAdChanged() {
        VipView view = getView();
        if (null == view) return;
        view.refreshProductList();
    }

    private void checkWxSignHint() {
        identifyForWxSign(SundryConfigLoader.getSundryConfig().getWxSignHintSwitch());
    }

    public static VipPresenter getInstance() {
        if (null == instance) {
            synchronized (VipPresenter.class) {
                if (null == instance) {
                    instance = new VipPresenter();
                }
            }
        }
        return instance;
    }

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public String getTrackSource() {
        return trackSource;
    }

    public void setTrackSource(String trackSource) {
        this.trackSource = trackSource;
    }

    /**
     * A click that opens the VIP page from a popup: the page show and a purchase are credited to it.
     */
    public void trackClick(String source) {
        setSource(source);
        setTrackSource(source);
    }

    public boolean isPopupCheckEnabled() {
        return popupCheckEnabled;
    }

    public void setPopupCheckEnabled(boolean popupCheckEnabled) {
        this.popupCheckEnabled = popupCheckEnabled;
    }

    /**
     * The pending todo job (TODO_WX_SIGN), or 0 when none.
     */
    public int getTaskState() {
        return todoJobs.size() == 0 ? 0 : todoJobs.keyAt(0);
    }

    /**
     * Product tabs (ProductPagerAdapter.TAB_*): the translation tab.
     */
    public boolean isTranslateTab(int tab) {
        return tab == ProductPagerAdapter.TAB_TRANSLATE;
    }

    /**
     * The SVIP tab lists its products in one scrolling row.
     */
    public boolean isHorizontalTab(int tab) {
        return tab == ProductPagerAdapter.TAB_SVIP;
    }

    /**
     * The translation tab's products are not filtered for auto-renew.
     */
    public boolean isSpecialTab(int tab) {
        return tab == ProductPagerAdapter.TAB_TRANSLATE;
    }

    /**
     * Auto-renew (contract) products are sold on the VIP tab.
     */
    public boolean supportsAutoRenew(int tab) {
        return tab == ProductPagerAdapter.TAB_VIP;
    }

    public boolean useWideSubscriptionMargin(int tab) {
        return tab == ProductPagerAdapter.TAB_SVIP;
    }

    /**
     * Whether a product page's report (its tab) belongs to the tab shown.
     */
    public boolean isCurrentTab(int pageTab, int currentTab) {
        return pageTab == currentTab;
    }

    public boolean isCurrentType(int type, int currentType) {
        return type == currentType;
    }

    public boolean isSignEnabled() {
        return signEnabled;
    }

    public void setSignEnabled(boolean signEnabled) {
        this.signEnabled = signEnabled;
    }

    /**
     * Products whose user type equals TRANSLATE, ignoring case, are shown only to user types 9 or
     * 10 or to users with a valid VIP. Every other product is always visible.
     */
    public boolean isProductVisible(@NonNull ProductDetail product) {
        if (AppClientParas.UserType.TRANSLATE.name().equalsIgnoreCase(product.getUserType())) {
            return (UserAuthManager.getUserType() == 9 || UserAuthManager.getUserType() == 10)
                    || UserAuthManager.isVipValid();
        }
        return true;
    }

    /**
     * Unknown types are ignored. The stored job does not run here, only later through
     * consumeWxSignTodo.
     */
    public void addTodoJob(@TodoJobType int todoJobType) {
        DalvolinLog.info(LOG_TAG, String.format("[%s] - setTodoJob type:%s", PRESENTER_TAG, todoJobType));
        switch (todoJobType) {
            case TODO_WX_SIGN:
                todoJobs.put(TODO_WX_SIGN, this::checkWxSignHint);
                break;
        }
    }

    public void removeTodoJob(@TodoJobType int todoJobType) {
        todoJobs.remove(todoJobType);
    }

    /**
     * The parameter shadows the signEnabled field. When a contract is already active, only the
     * local value is turned off and a toast is shown, while the field is left unchanged. The
     * request itself is posted to the main thread 3000 ms later.
     */
    public void identifyForWxSign(boolean signEnabled) {
        DalvolinLog.info(LOG_TAG, String.format("[%s] - identifyForWXSign", PRESENTER_TAG));
        if (signEnabled && UserAuthManager.isContractStatusActive()) {
            signEnabled = false;
            ToastUtil.showToast(AppMain.getContext().getString(R.string.wx_sign_cancel_toast), Toast.LENGTH_LONG);
        }
        // Copied to a final local because the lambda cannot capture a parameter that has been
        // reassigned.
        final boolean captureSignEnabled = signEnabled;
        MainThreadHandler.getInstance().postDelayed(() -> {
            requestWxSign(captureSignEnabled);
        }, WxSignRetryListener.RETRY_DELAY_MS);
    }

    /**
     * Runs the job at most once per addTodoJob, since it is removed right after running. The retry
     * counter is reset so the posted sign request can retry again.
     */
    public void consumeWxSignTodo() {
        Runnable todoJob = todoJobs.get(TODO_WX_SIGN);
        if (todoJob != null) {
            todoJob.run();
            removeTodoJob(TODO_WX_SIGN);
            WxSignRetryListener.reset();
        }
    }

    public boolean isSameValue(int target, int expected) {
        return target == expected;
    }

    /**
     * Example: with the manager's mode at 2 and an argument of 2, isVipPattern is true while
     * isSvipPattern and isTranslatePattern are false. An argument of 2 overrides the manager's
     * mode in all three checks.
     */
    public boolean isVipPattern(int vipPatternMode) {
        return 1 == ProductManager.getInstance().getVipPatternMode()
                || 2 == vipPatternMode;
    }

    public boolean isSvipPattern(int vipPatternMode) {
        return 2 == ProductManager.getInstance().getVipPatternMode()
                && 2 != vipPatternMode;
    }

    public boolean isTranslatePattern(int vipPatternMode) {
        return 3 == ProductManager.getInstance().getVipPatternMode()
                && 2 != vipPatternMode;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 1002
                || requestCode == 1003
                || requestCode == 1004) {
            HuaweiPayManager.getInstance().onActivityResult(AppMain.getContext(), requestCode, data);
        }
    }

    @NonNull
    public List<FragmentVipProductsView.BannerItem> getVipProductList() {
        List<FragmentVipProductsView.BannerItem> list = new ArrayList<>();
        if (TextUtils.isEmpty(ProductManager.getInstance().getPlatformName())) return list;
        list.add(new FragmentVipProductsView.BannerItem());
        return list;
    }

    @NonNull
    public List<AdItem> getVipAdList() {
        // Users with an active contract get no ads. Otherwise the repository ads are copied into
        // this new list, so removals below leave the repository's list untouched.
        List<AdItem> list = new ArrayList<>();
        if (UserAuthManager.isContractStatusActive()) {
            return list;
        }
        list.addAll(AdRepository.getAds());
        // Iterator.remove lets entries be dropped during the loop without a
        // ConcurrentModificationException.
        Iterator<AdItem> it = list.iterator();
        //当前用户的用户组
        int userGroup = UserAuthManager.getUserGroup();
        while (it.hasNext()) {
            AdItem adItem = it.next();
            // Keeps an ad only if AdJumper can open it and it targets the current user group.
            if (!AdJumper.canJump(adItem) || !AdJumper.matchesUserType(adItem, userGroup)) {
                it.remove();
            }
        }
        return list;
    }

    /**
     * Colors the last occurrence of str in the text, and also makes it clickable when
     * clickableSpan is given. Both spans cover the same range.
     */
    public SpannableString buildHighlightText(@NonNull String allTextWithoutMagicChars, @NonNull String str, @ColorInt int color,
                                              ClickableSpan clickableSpan) {
        SpannableString spannableString = new SpannableString(allTextWithoutMagicChars);
        int agreementStartPos = allTextWithoutMagicChars.lastIndexOf(str);
        int agreementEndPos = agreementStartPos + str.length();
        spannableString.setSpan(new ForegroundColorSpan(color), agreementStartPos, agreementEndPos,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        if (clickableSpan != null) {
            spannableString.setSpan(clickableSpan, agreementStartPos, agreementEndPos, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return spannableString;
    }

    public void startAuthTask() {
        MainThreadHandler mainThreadHandler = MainThreadHandler.getInstance();
        AuthDialogHelper.postAuthTask(new LoginCallback(mainThreadHandler), mainThreadHandler);
    }

    /**
     * Order matters here: the page show is reported with the current source before that source is
     * reset to ELSE_SOURCE.
     */
    public void onPageEnter() {
        registerListeners();
        WindowsConfigManager.start(AppMain.getContext());
        AppEventReporter.getInstance().postEvent("vipPageIn");
        SensorsStatistic.trackPageShowFrom("vip_page", getSource());
        VipPresenter.getInstance().setSource(VipPresenter.ELSE_SOURCE);
    }

    public void reloadView() {
        VipView view = getView();
        if (null == view) return;
        view.reloadProducts();
    }

    public void registerListeners() {
        AccountManager.getInstance().addListener(accountListener);
        UserAuthManager.getInstance().addAccountObserver(accountObserver);
        AdObserverHub.getInstance().registerObserver(adListener);
    }

    /**
     * Starts one refresh round. When acceleration is off, the translation request is skipped and
     * translateStatus is set to 0 at once, so applyResultIfReady waits only for auth and products.
     */
    public void refreshData() {
        startAuthTask();
        AccountApi.queryProducts(ProductManager.getInstance().getPlatformName(), new ProductsCallback());
        if (AccelManager.getInstance().isAccelEnabled()) {
            AccountApi.queryTranslationProducts(new TranslateProductsCallback());
        } else {
            translateStatus = 0;
            translateDelay = 0;
        }
    }

    /**
     * Returns every status to -1 and clears the code and delays, so the next round starts with
     * nothing answered.
     */
    public void resetState() {
        authStatus = -1;
        vipErrorCode = 0;
        productStatus = -1;
        productDelay = 0;
        translateStatus = -1;
        translateDelay = 0;
    }

    @NonNull
    public String getSignHint(@NonNull ProductDetail productDetail) {
        // Contract products carry their own hint.
        if (productDetail.isContractProduct()) {
            return productDetail.getProductSignHint();
        }
        // Otherwise the hint comes from the first contract product with the same flag. Failing
        // that, the fixed text below is used, which also holds a pair of /_ markers.
        List<ProductDetail> products = ProductManager.getInstance().getNormalProducts();
        if (products != null && !products.isEmpty()) {
            for (ProductDetail product : products) {
                if (product != null && product.isContractProduct() && productDetail.getFlag() == product.getFlag()) {
                    return product.getProductSignHint();
                }
            }
        }
        return "\u5230\u671f\u524d3\u5929\u81ea\u52a8\u7eed\u8d39\uff0c\u53ef\u968f\u65f6\u53d6\u6d88\u8d2d\u4e70\u3002\u5f00\u901a\u524d\u8bf7\u9605\u8bfb/_\u300a\u81ea\u52a8\u6263\u8d39\u670d\u52a1\u534f\u8bae\u300b/_";
    }

    /**
     * replaceAll takes a regex, but /_ has no special characters, so every marker is simply
     * removed.
     */
    public String getSignHintWithoutMarkers(@NonNull ProductDetail productDetail) {
        String signHint = getSignHint(productDetail);
        return signHint.replaceAll("/_", "");
    }

    /**
     * Returns the text between the first and the last /_ marker. Example: "ab/_cd/_" gives start
     * 2+2=4 and end 6, so the result is "cd". With one marker or none, the end is not past the
     * start and the result is empty.
     */
    public String getAgreementText(@NonNull ProductDetail productDetail) {
        String mainText = getSignHint(productDetail);
        int agreementStartPos = mainText.indexOf("/_") + 2;
        int agreementEndPos = mainText.lastIndexOf("/_");
        return ((agreementStartPos >= 0 && agreementEndPos <= mainText.length()) && agreementEndPos > agreementStartPos)
                ? mainText.substring(agreementStartPos, agreementEndPos) : "";
    }

    /**
     * Returns early when the current activity is gone, so no dialog is shown for it.
     */
    public void showTransBuyExplainDialog() {
        Activity activity = ActivityBase.getCurrentActivity();
        if (UiUtils.isActivityGone(activity)) {
            return;
        }
        new FragmentVip.TransBuyExplainDialog(activity).show();
    }

    public void trackPullToRefresh() {
        Context context = AppMain.getContext();
        UmengStatistic.sendEventByName(context, "page_vipcenter_pulldown");
        UmengStatistic.sendEventWithFormattedValue(context, "pull_to_refresh",
                "page_name", "vip");
    }

    /**
     * Acts only when all three statuses are set. Without a view it just resets. Otherwise the
     * product reload is queued on the main thread handler rather than called directly, the error
     * state and refresh end go to the view, and the state is reset for the next round.
     */
    public void applyResultIfReady() {
        if (authStatus != -1 && productStatus != -1 && translateStatus != -1) {
            VipView view = getView();
            if (null == view) {
                resetState();
                return;
            }
            MainThreadHandler.getInstance().post(view::reloadProducts);
            view.onRequestError(authStatus, vipErrorCode, productStatus, productDelay, translateStatus, translateDelay);
            view.finishRefresh();
            resetState();
        }
    }

    public void runTodoIfReady() {
        final int WX_SIGN_STATE_DEFAULT = -1;
        if (authStatus != WX_SIGN_STATE_DEFAULT && productStatus != WX_SIGN_STATE_DEFAULT) {
            consumeWxSignTodo();
        }
    }

    public void unregisterListeners() {
        AccountManager.getInstance().removeListener(accountListener);
        UserAuthManager.getInstance().removeAccountObserver(accountObserver);
        AdObserverHub.getInstance().unregisterObserver(adListener);
    }

    public void switchProductType(int currentTab) {
        VipView view = getView();
        if (null == view) return;
        view.switchProductType(currentTab);
    }

    /**
     * Re-checks the HuaweiPayManager environment and asks GooglePayWrapper to look for unconsumed
     * purchases.
     */
    public void refreshPayState() {
        HuaweiPayManager.getInstance().checkEnvIfSupported(AppMain.getContext(), false);
        GooglePayWrapper.getInstance().checkUnConsumeIfReady();
    }

    @NonNull
    public AccountManager.AccountListener getAccountListener() {
        return accountListener;
    }

    @NonNull
    public UserAuthManager.AccountObserver getAccountObserver() {
        return accountObserver;
    }

    private class LoginCallback extends AuthDialogHelper.UnauthorizedDialogHandler {

        private LoginCallback(Handler handler) {
            super(null, handler);
        }

        @Override
        protected void handleFailure(boolean isAuthFail, int errorCode) {
            if (isAuthFail) {
                authStatus = 1;
            } else {
                authStatus = 2;
            }
            vipErrorCode = errorCode;
            // Error 401 also shows the unauthorized dialog before the round continues.
            if (errorCode == 401) {
                showUnauthorizedDialog();
            }
            runTodoIfReady();
            applyResultIfReady();
        }

        @Override
        protected void showAfterWait() {
            super.showAfterWait();
            authStatus = 0;
            runTodoIfReady();
            applyResultIfReady();
        }

    }

    /**
     * Callback for the login request started by requestWxSign. Every outcome, success included,
     * counts as one attempt.
     */
    private static class WxSignRetryListener extends UserAuthManager.EmptyAuthCallback {

        private static final long RETRY_DELAY_MS = 3000L;
        private static final int MAX_RETRY_COUNT = 2;
        /**
         * Static, so all instances share it. With MAX_RETRY_COUNT 2, the first callback raises it
         * to 1 and requests again; the second raises it to 2 and stops. reset, called from
         * consumeWxSignTodo, clears it.
         */
        private static int retryCount = 0;
        private final boolean signEnabled;

        public WxSignRetryListener(boolean signEnabled) {
            this.signEnabled = signEnabled;
        }

        private void retry() {
            retryCount++;
            if (retryCount < MAX_RETRY_COUNT) {
                VipPresenter.getInstance().identifyForWxSign(signEnabled);
            }
        }

        public static void reset() {
            retryCount = 0;
        }

        @Override
        public void onFailed(int errorCode) {
            retry();
        }

        @Override
        public void onError(int errorCode) {
            retry();
        }

        @Override
        public void onSuccess(UserAuthManager.AccountInfo accountInfo) {
            retry();
        }

        @Override
        public void dismissDialog() {
            retry();
        }

    }

    /**
     * Handles the normal product query. Every path ends in a productStatus value and a readiness
     * check, either directly or after ProductManager reports back.
     */
    private class ProductsCallback extends SimpleHttpHandler {

        private void finishLoading() {
            productStatus = 0;
            runTodoIfReady();
            applyResultIfReady();
        }

        /**
         * A null or empty body counts as loaded (status 0). A body that fails to deserialize, or
         * leaves no products after filterByPlan, counts as empty (status 2).
         */
        private void parseProducts(byte[] body) {
            if (body != null && body.length != 0) {
                String json = new String(body);
                Products products = Products.deSerializer(json);
                if (products == null) {
                    onEmptyResponse();
                    DalvolinLog.error("DalvolinProduct", String.format("[%s] - products deSerializer null", PRESENTER_TAG)
                    );
                    return;
                }
                final List<ProductDetailImpl> productList = ProductManager.getInstance().filterByPlan(products.getProductList());
                if (productList == null || productList.isEmpty()) {
                    onEmptyResponse();
                    DalvolinLog.error("DalvolinProduct", String.format("[%s] - products invalid", PRESENTER_TAG));
                } else {
                    requestPartnerProducts(productList);
                }
            } else {
                finishLoading();
                DalvolinLog.error("DalvolinProduct", String.format("[%s] - products null", PRESENTER_TAG));
            }
        }

        ProductsCallback() {
        }

        @Override
        protected void onEmptyResponse() {
            productStatus = 2;
            productDelay = 500;
            runTodoIfReady();
            applyResultIfReady();
        }

        @Override
        public void onNetworkError() {
            productStatus = 1;
            productDelay = 400;
            runTodoIfReady();
            applyResultIfReady();
        }

        @Override
        protected void onSuccess3(@NonNull Response2 responseResult) {
            // Any HTTP code other than 200 is treated like an empty response.
            if (200 == responseResult.code) {
                parseProducts(responseResult.body);
            } else {
                onEmptyResponse();
                DalvolinLog.error("DalvolinNet", String.format("[%s] product response code = %d", PRESENTER_TAG, responseResult.code));
            }
        }

        /**
         * productStatus stays -1 until setNormalProducts calls back. Error and success both finish
         * loading, and error code -1 then also shows the pay-not-supported dialog.
         */
        private void requestPartnerProducts(@NonNull List<ProductDetailImpl> list) {
            DalvolinLog.info(LOG_TAG, String.format("[%s] - requestPartnerProducts", PRESENTER_TAG));
            PayResultListener2 listener = new PayResultListener2() {

                @Override
                public void onError(int errorCode) {
                    DalvolinLog.error(LOG_TAG, String.format("[%s] - requestPartnerProducts fail errorCode:%s",
                            PRESENTER_TAG, errorCode));
                    finishLoading();
                    if (-1 == errorCode) {
                        GooglePayNotSupportDialog.showNotSupportDialog(ProductsCallback.this.getActivity());
                    }
                }

                @Override
                public void onSuccess() {
                    DalvolinLog.info(LOG_TAG, String.format("[%s] - requestPartnerProducts success", PRESENTER_TAG));
                    finishLoading();
                }

            };
            ProductManager.getInstance().setNormalProducts(list, listener);
        }

    }

    private class TranslateProductsCallback extends SimpleHttpHandler {

        private void finishTranslateLoading() {
            translateStatus = 0;
            applyResultIfReady();
        }

        /**
         * A null or empty body counts as loaded. A failed deserialization or an empty product list
         * counts as empty.
         */
        private void parseTranslateProducts(byte[] body) {
            if (body != null && body.length != 0) {
                String json = new String(body);
                TranslateProducts translateProducts = TranslateProducts.deSerializer(json);
                if (translateProducts == null) {
                    onEmptyResponse();
                } else {
                    final List<TranslateProductDetail> translateProductList = translateProducts.getProductList();
                    if (translateProductList != null && !translateProductList.isEmpty()) {
                        requestTranslateProducts(translateProductList);
                    } else {
                        onEmptyResponse();
                    }
                }
            } else {
                finishTranslateLoading();
            }
        }

        @Override
        protected void onEmptyResponse() {
            translateStatus = 2;
            translateDelay = 500;
            applyResultIfReady();
        }

        @Override
        public void onNetworkError() {
            translateStatus = 1;
            translateDelay = 400;
            applyResultIfReady();
        }

        @Override
        protected void onSuccess3(@NonNull Response2 responseResult) {
            if (200 == responseResult.code) {
                parseTranslateProducts(responseResult.body);
            } else {
                onEmptyResponse();
                DalvolinLog.error("DalvolinNet", String.format("[%s] - translate product response code = %d", PRESENTER_TAG, responseResult.code));
            }
        }

        private void requestTranslateProducts(@NonNull List<TranslateProductDetail> translateProductList) {
            DalvolinLog.info(LOG_TAG, String.format("[%s] - setTranslateProductDetails", PRESENTER_TAG));
            PayResultListener2 listener = new PayResultListener2() {

                @Override
                public void onError(int errorCode) {
                    DalvolinLog.error(LOG_TAG, String.format("[%s] - setTranslateProductDetails fail errorCode:%s " +
                            "", PRESENTER_TAG, errorCode));
                    finishTranslateLoading();
                }

                @Override
                public void onSuccess() {
                    DalvolinLog.info(LOG_TAG, String.format("[%s] - setTranslateProductDetails success", PRESENTER_TAG));
                    finishTranslateLoading();
                }

            };
            ProductManager.getInstance().setTranslateProducts(translateProductList, listener);
        }

    }

    /**
     * Implemented by the native VIP screen. This presenter reaches it through getView and skips
     * calls while no view is bound.
     */
    public interface VipView extends BaseView {

        void scheduleRefresh();

        void onUserInfoChanged(LocalUserInfo info);

        void onRequestError(int authStatus, int vipErrorCode, int productStatus, int productDelay, int translateStatus,
                            int translateDelay);

        void finishRefresh();

        void switchProductType(int currentTab);

        void scrollToTop();

        void refreshProductList();

        void clearProductList();

        void reloadProducts();

    }

}

/*
 * Runs the native membership tab, a pull-to-refresh page with a user header, tabbed product list,
 * privileges block, buy bar and translate-service hint, and hands data work to the shared
 * VipPresenter, which calls back through the VipView methods. onCreateView looks up the views,
 * loads products and shows the current user. When the page becomes visible it scrolls to top, may
 * open a purchase web popup, then starts a delayed refresh whose pull listener calls
 * presenter.refreshData. Products chosen in the products view are kept in selectedProduct and
 * shown in the buy bar, and a buy tap passes that product to PayHelper.
 */
package cn.valnetia.gamemaster.ui.tabvip;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.FragmentActivity;

import accel.AccelManager;
import cn.valnetia.gamemaster.R;
import cn.valnetia.gamemaster.data.AccountManager;
import cn.valnetia.gamemaster.data.AppSettings;
import cn.valnetia.gamemaster.data.LocalUserInfo;
import cn.valnetia.gamemaster.data.ProductManager;
import cn.valnetia.gamemaster.dialog.GooglePayNotSupportDialog;
import cn.valnetia.gamemaster.dialog.PayWaitingHelper;
import cn.valnetia.gamemaster.manager.PortalImageUrls;
import cn.valnetia.gamemaster.pay.PayHelper;
import cn.valnetia.gamemaster.pay.model.ProductDetail;
import cn.valnetia.gamemaster.statistic.SensorsStatistic;
import cn.valnetia.gamemaster.ui.ActivityMain;
import cn.valnetia.gamemaster.ui.ActivityWeb;
import cn.valnetia.gamemaster.ui.ActivityWebLimitLoading;
import cn.valnetia.gamemaster.ui.adapter.ProductAdapter;
import cn.valnetia.gamemaster.ui.baseui.BaseFragment;
import cn.valnetia.gamemaster.ui.pullrefresh.SmartDalvolinRefreshLayout;
import cn.valnetia.gamemaster.ui.store.ActivityHistoryOrders;
import cn.valnetia.gamemaster.ui.tabmine.MinePresenter;
import cn.valnetia.gamemaster.ui.uiutils.ScreenUtils;
import cn.valnetia.gamemaster.ui.uiutils.UiUtils;
import cn.valnetia.gamemaster.ui.user.UserAuthManager;
import cn.valnetia.gamemaster.ui.view.FragmentVipPrivilegesView;
import cn.valnetia.gamemaster.ui.view.FragmentVipProductsView;
import cn.valnetia.gamemaster.ui.view.WebUrls;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.brisario.viewcommon.dialog.BaseDialog;
import com.brisario.viewcommon.utils.DisplayUtil;
import com.brisario.viewcommon.utils.ToastUtil;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.dalvolin.common.DalvolinLog;
import com.dalvolin.common.utils.TimeUtils;

import java.util.List;

/**
 * 会员Tab。
 */
public class FragmentVip extends BaseFragment<VipPresenter, VipPresenter.VipView> implements VipPresenter.VipView {
    /**
     * Implemented by the buy view's owner; initBuyView wires it to onBuyClick.
     */
    public interface BuyCallback {
        void onBuyClick();
    }

    /**
     * Receives tab switches and product selections from the products view; the type argument is
     * compared with productType to drop events from another tab.
     */
    public interface ProductCallback {
        void onProductTypeChanged(int type);
        void onProductSelected(@Nullable ProductDetail detail, String subsMonth, String scale, int type);
    }

    /**
     * The view found at R.id.view_user_info is assigned to this type, so that layout view must
     * implement it.
     */
    public interface VipInfoCallback {
        void setUserUnLogin(Activity activity);
        void setUserInfo(LocalUserInfo userInfo, Activity activity);
    }

    /**
     * The view found at R.id.buy_view is assigned to this type; showProduct gets showExplain true
     * only on product type 0.
     */
    public interface BuyView {
        void setFragmentVipCallBack(BuyCallback callback);
        void showProduct(@Nullable ProductDetail detail, String subsMonth, String scale, boolean showExplain);
    }

    /**
     * Assigned during field initialisation, before any view exists.
     */
    @NonNull
    private final VipPresenter presenter = getPresenter();
    private View rootView;

    private VipInfoCallback userInfoView;
    private BuyView buyView;

    /**
     * Current product tab from the products view; 0 turns on the buy bar explanation and 2 swaps
     * the privileges block for the translate hint.
     */
    private int productType = 0;
    private View spaceView;
    private FragmentVipProductsView productsView;
    private FragmentVipPrivilegesView privilegesView;
    private NestedScrollView scrollContainer;
    /**
     * Last product accepted by onProductSelected, possibly null, and passed unchanged to PayHelper
     * on a buy tap.
     */
    private ProductDetail selectedProduct;
    /**
     * Pending top margin for the refresh layout; initRefreshLayout applies it once and resets it
     * to 0.
     */
    private int topMargin;
    private SmartDalvolinRefreshLayout refreshLayout;
    private TextView translateHintView;

    public FragmentVip() {
    }

    /**
     * Runs when the page comes into view: reset scroll, run the popup check, queue a refresh, then
     * tell the presenter.
     */
    public void onVisibleToUser(Activity activity) {
        scrollToTop();
        checkPurchasePopups(activity);
        scheduleRefresh();

        presenter.onPageEnter();
    }

    /**
     * Called on every onResume so the shared presenter calls back into this fragment's views.
     */
    public void attachPresenter() {
        presenter.attachView(getPresenterView());
    }

    /**
     * Passes the flag to ProductAdapter.setFilterEnabled, then redraws the product list so the
     * change appears at once.
     */
    public void setLoadingState(boolean isLoading) {
        ProductAdapter.setFilterEnabled(isLoading);
        refreshProductList();
    }

    /**
     * Opens at most one web popup per call, first-purchase before renewal; a shown popup turns off
     * the presenter's popup check, and each path that shows none ends with setLoadingState(true).
     */
    public void checkPurchasePopups(Activity activity) {
        setLoadingState(false);
        if (AccountManager.isLoggedIn() && presenter.isPopupCheckEnabled()) {
            // With no usable activity or an uninitialised AccelManager the check is skipped but
            // stays enabled, so the next visit tries again.
            if (UiUtils.isActivityInvalid(activity) || !AccelManager.getInstance().isInitialized()) {
                setLoadingState(true);
                return;
            }

            // 满足条件时弹出新购或续费提示页，弹出后不再检查
            if (UserAuthManager.getAppPurchaseTimes() == 0
                    && !AppSettings.getInstance().isFirstPayPopupShown(AccountManager.getInstance().getUserId())) {
                // Taken when the user has zero app purchases and the first-pay flag for this user
                // id is unset.
                setLoadingState(false);
                ActivityWebLimitLoading.start(activity,
                        String.format("%s/app_information/#/modal?type=newbuyer", WebUrls.getBaseUrl()), "firstPay");
                presenter.setPopupCheckEnabled(false);
            } else {
                // hasExpired is true when expiry is within three days or past: with expiry two
                // days away, now plus three days is later, so true; with five days away it is
                // false.
                long expireTime = TimeUtils.parseTime(UserAuthManager.getDomesticExpireTimeString(), "yyyy-MM-dd HH:mm:ss");
                boolean hasExpired = TimeUtils.addDays(System.currentTimeMillis(), 3) > expireTime;
                // Only for a valid VIP whose VIP status does not come from isVipValidByPc.
                boolean isNotSVip = UserAuthManager.isVipValid() && !UserAuthManager.isVipValidByPc();
                // The renew flag is keyed by user id and expiry string, so a new expiry time makes
                // the renewal popup eligible again.
                boolean hasNotifiedRenew = AppSettings.getInstance().isRenewPopupShown(
                        AccountManager.getInstance().getUserId(), UserAuthManager.getDomesticExpireTimeString());
                if (isNotSVip && hasExpired && !hasNotifiedRenew) {
                    setLoadingState(false);
                    ActivityWebLimitLoading.start(activity,
                            String.format("%s/app_information/#/modal?type=renew", WebUrls.getBaseUrl()), "renew");
                    presenter.setPopupCheckEnabled(false);
                } else {
                    // No popup is due, so the same state is set as on the not-logged-in path.
                    setLoadingState(true);
                }
            }
        } else {
            setLoadingState(true);
        }
    }

    /**
     * 初始化{@link #refreshLayout}的下拉刷新回调。
     */
    private void initRefresh() {
        // A pull gesture goes straight to presenter.refreshData; finishRefresh ends the header
        // animation.
        refreshLayout.setOnRefreshListener(this::onRefresh);
    }

    private void onRefresh(RefreshLayout layout) {
        this.presenter.refreshData();
    }

    /**
     * Posted 100 ms later on the refresh layout itself; before onCreateView the layout is null and
     * nothing is queued.
     */
    @Override
    public void scheduleRefresh() {
        if (refreshLayout != null) {
            refreshLayout.postDelayed(this::refreshData, 100L);
        }
    }

    /**
     * Must run before other view setup because it consumes topMargin; a view rebuilt later gets no
     * margin unless setTopMargin is called again.
     */
    private void initRefreshLayout() {
        refreshLayout = rootView.findViewById(R.id.swipeRefresher);
        refreshLayout.setHeaderMaxDragRate(4.0F);
        initRefresh();
        if (topMargin != 0) {
            ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) refreshLayout.getLayoutParams();
            params.topMargin = topMargin;
            refreshLayout.setLayoutParams(params);
            topMargin = 0;
        }
    }

    /**
     * Puts the header into its refreshing state; finishRefresh is the call that closes it.
     */
    private void refreshData() {
        refreshLayout.autoRefresh();
    }

    /**
     * Order matters: selections are dropped while buyView is null, and updateViewVisibility does
     * nothing until privilegesView, spaceView and translateHintView are all set by the last three
     * steps.
     */
    private void initViews() {
        initRefreshLayout();
        initScrollContainer();
        initActionBar();
        findUserInfoView();
        initProductsView();
        findPrivilegeViews();
        initBuyView();
        initTranslateHint();
    }

    /**
     * Highlights the service phrase inside the hint in linkColor and makes it open the package
     * notes page; LinkMovementMethod is needed for the ClickableSpan to receive taps.
     */
    private void initTranslateHint() {
        translateHintView = rootView.findViewById(R.id.translate_buy_hint);
        int linkColor = getResources().getColor(R.color.color_00E777);
        CharSequence sequence = VipPresenter.getInstance().buildHighlightText(
                UiUtils.getString(getContext(), R.string.product_translate_buy_hint),
                UiUtils.getString(getContext(), R.string.product_translate_buy_service),
                linkColor, new ClickableSpan() {
                    @Override
                    public void onClick(@NonNull View widget) {
                        // The span can be tapped after the fragment has left its activity, so the
                        // activity is checked first.
                        if (!UiUtils.isActivityInvalid(getActivity())) {
                            String helpUrl = String.format("%s/embedappnew/extra/package_notes.html",
                                    WebUrls.getBaseUrl());
                            ActivityWeb.startWebPageWithClass(getActivity(), helpUrl, ActivityWeb.class, R.string.product_translate_service);
                        }
                    }

                    @Override
                    public void updateDrawState(@NonNull TextPaint ds) {
                        // Overriding without calling super applies only the colour, leaving out
                        // the default link underline.
                        ds.setColor(linkColor);
                    }
                });
        translateHintView.setText(sequence);
        translateHintView.setMovementMethod(LinkMovementMethod.getInstance());
    }

    private void initScrollContainer() {
        scrollContainer = rootView.findViewById(R.id.scroll_view_container);
    }

    /**
     * The bar is shown only inside ActivityMain, offset by the larger of status bar height and
     * 24dp; at density 3 with a 63px status bar the margin is 72px.
     */
    private void initActionBar() {
        RelativeLayout actionBar = rootView.findViewById(R.id.action_bar);
        FragmentActivity act = getActivity();
        if (act == null || !(getActivity() instanceof ActivityMain)) {
            actionBar.setVisibility(View.GONE);
        } else {
            int defMargin = DisplayUtil.dpToPx(getContext(), 24);
            int statusBarHeight = ScreenUtils.getStatusBarHeight(getContext());
            int barHeight = statusBarHeight >= defMargin ? statusBarHeight : defMargin;
            ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) actionBar.getLayoutParams();
            params.topMargin = barHeight;
            actionBar.setLayoutParams(params);
            actionBar.setVisibility(View.VISIBLE);
        }

        ImageView imgOrders = rootView.findViewById(R.id.image_orders);
        imgOrders.setOnClickListener(this::onOrderHistoryClick);

        View benefitsEntry = rootView.findViewById(R.id.ll_benefits_center_entry);
        // Visibility comes from MinePresenter once, at view creation.
        benefitsEntry.setVisibility(MinePresenter.getInstance().isBenefitsEntryShown() ? View.VISIBLE : View.GONE);
        benefitsEntry.setOnClickListener(this::onBenefitsCenterClick);
    }

    /**
     * A logged-out tap opens login with the order-history prompt instead of the orders page.
     */
    private void onOrderHistoryClick(View ignored) {
        if (AccountManager.isLoggedIn()) {
            UiUtils.startActivity(getActivity(), ActivityHistoryOrders.class);
        } else {
            UiUtils.openLogin(getActivity(), getString(R.string.order_history_login), null);
        }
    }

    private void onBenefitsCenterClick(View view) {
        MinePresenter.getInstance().openWelfareCenter(getActivity(), "vipcenter");
    }

    private void findUserInfoView() {
        userInfoView = rootView.findViewById(R.id.view_user_info);
    }

    /**
     * Null guard because the presenter can report user info before onCreateView has found the
     * view.
     */
    private void showUserInfo(@NonNull LocalUserInfo userInfo) {
        if (userInfoView == null) {
            return;
        }
        userInfoView.setUserInfo(userInfo, getActivity());
    }

    private void showUserUnLogin() {
        if (userInfoView == null) {
            return;
        }
        userInfoView.setUserUnLogin(getActivity());
    }

    private void findPrivilegeViews() {
        spaceView = rootView.findViewById(R.id.fragment_vip_space_view);
        privilegesView = rootView.findViewById(R.id.privilege_vip);
    }

    private void initBuyView() {
        buyView = rootView.findViewById(R.id.buy_view);
        buyView.setFragmentVipCallBack(this::onBuyClick);
    }

    /**
     * A tab change updates productType before updateViewVisibility reads it.
     */
    private void initProductsView() {
        productsView = rootView.findViewById(R.id.product_vip);
        productsView.setCallBack(new ProductCallback() {
            @Override
            public void onProductTypeChanged(int type) {
                productType = type;
                updateViewVisibility();
            }

            @Override
            public void onProductSelected(@Nullable ProductDetail productDetail, String subsMonth, String scale, int type) {
                // Selections are accepted only when the presenter says the event's type matches
                // the current tab, so late results from another tab do not replace
                // selectedProduct.
                if (buyView != null
                        && VipPresenter.getInstance().isCurrentType(type, productType)) {
                    selectedProduct = productDetail;
                    buyView.showProduct(productDetail, subsMonth, scale, productType == 0);
                }
            }
        });
    }

    /**
     * selectedProduct may still be null if nothing was selected.
     */
    private void onBuyClick() {
        PayHelper.startPay(getActivity(), selectedProduct);
    }

    /**
     * Type 2 hides privileges and spacer and shows the hint only when translate products exist;
     * other types show privileges set for that type and hide the hint.
     */
    private void updateViewVisibility() {
        if (privilegesView != null && spaceView != null && translateHintView != null) {
            if (2 == productType) {
                privilegesView.setVisibility(View.GONE);
                spaceView.setVisibility(View.GONE);
                List<ProductDetail> products = ProductManager.getInstance().getTranslateProducts();
                translateHintView.setVisibility(products == null || products.isEmpty()
                        ? View.GONE : View.VISIBLE);
            } else {
                privilegesView.setVisibility(View.VISIBLE);
                privilegesView.setPrivilegeViewStatus(productType);
                spaceView.setVisibility(View.VISIBLE);
                translateHintView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * The presenter may call in before onCreateView, hence the null guard here and in the methods
     * below.
     */
    @Override
    public void refreshProductList() {
        if (productsView == null) {
            return;
        }
        productsView.refreshProducts();
    }

    @Override
    public void clearProductList() {
        if (productsView == null) {
            return;
        }
        productsView.clearProducts();
    }

    @Override
    public void switchProductType(int type) {
        if (productsView == null) {
            return;
        }
        productsView.selectTab(type);
    }

    @Override
    public void scrollToTop() {
        if (scrollContainer != null) {
            scrollContainer.scrollTo(0, 0);
        }
    }

    public void setTopMargin(int topMargin) {
        this.topMargin = topMargin;
    }

    /**
     * Loads the products first, then redraws them.
     */
    @Override
    public void reloadProducts() {
        if (productsView == null) {
            return;
        }
        productsView.loadProducts();
        productsView.refreshProducts();
    }

    @Override
    public void finishRefresh() {
        if (refreshLayout != null) {
            refreshLayout.finishRefresh();
        }
    }

    /**
     * Logged out or a null user both show the logged-out header.
     */
    @Override
    public void onUserInfoChanged(@Nullable LocalUserInfo userInfo) {
        if (!AccountManager.isLoggedIn() || userInfo == null) {
            showUserUnLogin();
        } else {
            showUserInfo(userInfo);
        }
    }

    /**
     * Reports three request results as type/code pairs and shows at most one toast, only while
     * visible: any type 1 gives the client message; a type 2 on the first pair gives a server
     * message unless its code is 401, the second pair then gets the same check, and the third only
     * logs. Example: (2,401),(0,0),(2,500) only logs 500.
     */
    @Override
    public void onRequestError(int type1, int code1, int type2, int code2, int type3, int code3) {
        if (!getUserVisibleHint()) {
            return;
        }
        if (type1 == 1 || type2 == 1 || type3 == 1) {
            ToastUtil.showToast(getErrorMessage(true, 0));
        } else if (type1 == 2 && code1 != 401) {
            ToastUtil.showToast(getErrorMessage(false, code1));
        } else if (type2 == 2) {
            ToastUtil.showToast(getErrorMessage(false, code2));
        } else if (type3 == 2) {
            DalvolinLog.debug("AppProduct", String.format("request translate products server error:%s", code3));
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        this.presenter.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * After the views exist, products are loaded and the current user shown before
     * presenter.resetState.
     */
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        rootView = inflater.inflate(R.layout.fragment_vip, container, false);
        initViews();
        reloadProducts();
        onUserInfoChanged(AccountManager.getInstance().getLocalUserInfo());
        presenter.resetState();
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Closes any open GooglePayNotSupportDialog so it does not outlive the fragment.
        GooglePayNotSupportDialog.dismissCurrent();
    }

    /**
     * Attach comes first so onVisibleToUser's presenter calls reach this fragment.
     */
    @Override
    public void onResume() {
        super.onResume();
        attachPresenter();
        if (getUserVisibleHint()) {
            onVisibleToUser(getActivity());
        }
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // The waiting dialog is closed once the fragment's state is being saved.
        PayWaitingHelper.dismissWaitingDialog();
    }

    /**
     * Hiding unregisters presenter listeners; showing runs onVisibleToUser only when already
     * resumed, otherwise onResume does it.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (!isVisibleToUser) {
            presenter.unregisterListeners();
        } else if (isResumed()) {
            onVisibleToUser(getActivity());
        }
    }

    @NonNull
    @Override
    public VipPresenter createPresenter() {
        return VipPresenter.getInstance();
    }

    @Override
    public VipPresenter.VipView getPresenterView() {
        return this;
    }

    /**
     * Returns an empty string when not attached, since getResources would throw then; server
     * messages format serverCode into the string.
     */
    public String getErrorMessage(boolean isClientError, int serverCode) {
        if (!isAdded()) {
            return "";
        }
        Resources resources = getResources();
        if (isClientError) {
            return resources.getString(R.string.text_vip_info_update_client_error);
        }
        return String.format(resources.getString(R.string.text_vip_info_update_server_error), serverCode);
    }

    /**
     * Explains the translate purchase, tracking its show and each close; outside taps do not
     * cancel, back does and counts as close.
     */
    public static class TransBuyExplainDialog extends BaseDialog {
        public TransBuyExplainDialog(@NonNull Activity activity) {
            super(activity, R.style.TransDialogDimDisableTheme);
            View contentView = LayoutInflater.from(activity).inflate(R.layout.dialog_translate_buy_explain_dialog, null);
            setContentView(contentView);

            initDialogViews(contentView, activity);

            setWindow(activity);
            setCancelable(true);
            setCanceledOnTouchOutside(false);
            setOnCancelListener(dialog -> {
                trackClick("close");
            });

            trackShow();
        }

        private void initDialogViews(@NonNull View contentView, @NonNull Activity activity) {
            ImageView imgBg = contentView.findViewById(R.id.trans_buy_bg);
            // The built-in drawable is used while loading and on failure; disk caching is off, so
            // the remote image is not stored on disk.
            RequestOptions options = new RequestOptions().error(R.drawable.translate_buy_dialog_bg);
            Glide.with(activity)
                    .asBitmap()
                    // 默认使用内置图占位
                    .placeholder(R.drawable.translate_buy_dialog_bg)
                    .apply(options)
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .load(PortalImageUrls.getInstance().getTranslateBuyBgUrl())
                    .into(imgBg);
            contentView.findViewById(R.id.trans_buy_close).setOnClickListener(this::onCloseClick);
            contentView.findViewById(R.id.trans_buy_know).setOnClickListener(this::onKnowClick);
        }

        private void onCloseClick(View view) {
            trackClick("close");
            dismiss();
        }

        private void onKnowClick(View view) {
            // Switches to product type 0 on whichever VIP page is in use, native or H5.
            if (AccelManager.getInstance().useNativeVipPage()) {
                VipPresenter.getInstance().switchProductType(0);
            } else {
                VipH5Presenter.getInstance().setTab(0);
            }
            trackClick("go_buy");
            dismiss();
        }

        private void trackShow() {
            SensorsStatistic.trackEventWithParams("app_popup_show",
                    "popup_name", "no_paying_member_buy_translation",
                    "game_name", "not_game");
        }

        /**
         * Same popup name as trackShow, plus the click action.
         */
        private void trackClick(String action) {
            SensorsStatistic.trackEventWithParams("app_popup_click",
                    "popup_name", "no_paying_member_buy_translation",
                    "game_name", "not_game",
                    "click_action", action);
        }
    }
}

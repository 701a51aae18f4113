/*
 * Shows purchasable products in a three-page pager with a banner, a title hint and an auto-renew
 * option, and reports the user's choices to an optional host callback. Products are cached by
 * loadProducts and handed to ProductPagerAdapter by refreshProducts; the adapter reports back
 * through PagerCallback and the page-instantiated listener. The field tabIndex (0, 1 or 2,
 * matching pager positions) is set on page selection and read by the banner, title, margin and
 * subscription logic. discountPrice and renewChecked are shared between the adapter callbacks and
 * the subscription row. Pager visibility changes are posted to the main thread.
 */
package cn.valnetia.gamemaster.ui.view;

import android.app.Activity;
import android.content.Context;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewpager.widget.ViewPager;

import accel.AccelManager;
import cn.valnetia.gamemaster.AppMain;
import cn.valnetia.gamemaster.R;
import cn.valnetia.gamemaster.ad.AdItem;
import cn.valnetia.gamemaster.ad.AdJumper;
import cn.valnetia.gamemaster.data.AccountManager;
import cn.valnetia.gamemaster.data.ProductManager;
import cn.valnetia.gamemaster.gametools.ActivityToolSecondary;
import cn.valnetia.gamemaster.MainThreadHandler;
import cn.valnetia.gamemaster.manager.PortalImageUrls;
import cn.valnetia.gamemaster.pay.model.ProductDetail;
import cn.valnetia.gamemaster.statistic.UmengStatistic;
import cn.valnetia.gamemaster.ui.ActivityBase;
import cn.valnetia.gamemaster.ui.ActivityWeb;
import cn.valnetia.gamemaster.ui.ProductPagerAdapter;
import cn.valnetia.gamemaster.ui.adapter.ProductAdapter;
import cn.valnetia.gamemaster.ui.gamedetails.ActivityGameDetails;
import cn.valnetia.gamemaster.ui.tabvip.FragmentVip;
import cn.valnetia.gamemaster.ui.tabvip.VipPresenter;
import cn.valnetia.gamemaster.ui.uiutils.UiUtils;
import cn.valnetia.gamemaster.ui.user.UserAuthManager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.brisario.viewcommon.banner.BannerInfo;
import com.brisario.viewcommon.banner.XBanner;
import com.brisario.viewcommon.dialog.BaseDialog;
import com.brisario.viewcommon.utils.DisplayUtil;
import com.dalvolin.common.utils.StringUtils2;

import java.util.HashMap;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Compound view inflated from vip_view_pager_product; the constructor runs initPager before
 * initViews because the tab strip is bound to the pager created there.
 */
public class FragmentVipProductsView extends LinearLayout {

    private PagerTab pagerTab;
    private ImageView pagerTabBg;
    private ViewPager viewPager;
    private ProductPagerAdapter pagerAdapter;

    private TextView productCardHead;

    private ImageView translateExplain;

    /**
     * Last list fetched by loadProducts; null until then and again after clearProducts.
     */
    @Nullable
    private List<ProductDetail> productDetails;

    /**
     * Pager position of the selected page: 0 and 1 map to themselves, and any other selected
     * position is stored as 2.
     */
    private int tabIndex = 0;

    private View subscriptionContainer;
    private TextView subscriptionDesc;

    /**
     * Price last reported by PagerCallback.onPriceChanged, or a contract product's discount price;
     * shouldShowSubscription requires it to be above zero for a non-contract product.
     */
    private float discountPrice;
    /**
     * Auto-renew checkbox state, passed to the adapter on every setProducts call.
     */
    private boolean renewChecked;

    private final View noProductWarning;

    /**
     * Null when the inflating context is not an Activity; each use first goes through
     * UiUtils.isActivityGone.
     */
    @Nullable
    private Activity activity;

    private XBanner vipBanner;

    /**
     * Looks up noProductWarning before the edit-mode return so the final field is assigned in
     * layout previews as well, where the remaining setup is skipped.
     */
    public FragmentVipProductsView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.vip_view_pager_product, this);

        if (getContext() instanceof Activity) {
            activity = (Activity) getContext();
        }

        noProductWarning = findViewById(R.id.no_product_warning);

        if (isInEditMode()) {
            return;
        }

        initPager();
        initViews();
        initSubscription();
        initBanner();
    }

    /**
     * Only 0, 1 and 2 are valid; for example 3 or -1 return true, and selectTab ignores them.
     */
    public boolean isInvalidTab(int tab) {
        return !(tab == 0 || tab == 1 || tab == 2);
    }

    public void selectTab(int tab) {
        if (viewPager != null && !isInvalidTab(tab)) {
            viewPager.setCurrentItem(tab);
        }
    }

    private boolean isSvipTab() {
        return tabIndex == 1;
    }

    private boolean isVipTab() {
        return tabIndex == 0;
    }

    private boolean isTranslateTab() {
        return tabIndex == 2;
    }

    /**
     * 翻译机说明点击事件（小感叹号）
     */
    private void onTranslateExplainClick(View v) {
        showTranslateCountDialog();
    }

    private void showTranslateCountDialog() {
        if (UiUtils.isActivityGone(activity)) {
            return;
        }
        final TranslateCountDialog dialog = new TranslateCountDialog(activity);
        dialog.show();
    }

    /**
     * Only caches the list; nothing changes on screen until refreshProducts hands it to the
     * adapter.
     */
    public void loadProducts() {
        productDetails = ProductManager.getInstance().getAllDisplayProducts();
    }

    /**
     * Empties every tab until the products are loaded again (the account changed).
     */
    public void clearProducts() {
        productDetails = null;
        // Passes an empty list straight to the adapter, because refreshProducts skips setProducts
        // when the cached list is null or empty.
        pagerAdapter.setProducts(new ArrayList<>(), renewChecked);
        postPagerVisibility(false);
    }

    public void setCallBack(@Nullable FragmentVip.ProductCallback callBack) {
        this.callBack = callBack;
    }

    @Nullable
    private FragmentVip.ProductCallback callBack;

    /**
     * A null or empty cache leaves the adapter's current products in place. Visibility follows the
     * adapter's count, so after clearProducts the warning shows instead of the pager.
     */
    public void refreshProducts() {
        if (productDetails != null && !productDetails.isEmpty()) {
            pagerAdapter.setProducts(productDetails, renewChecked);
        }
        boolean pagerVisible = pagerAdapter.getCurrentProductCount() > 0;
        postPagerVisibility(pagerVisible);
        updatePagerHeight();
    }

    /**
     * 刷新翻译机提示
     */
    public void refreshTranslateCount() {
        // The hint is refreshed only while page 2 is selected, since other pages use fixed title
        // strings.
        if (tabIndex == 2) {
            setProductHeadText(getTranslateCountHint());
        }
    }

    /**
     * Shows the ad banner only on page 0: page 1 hides it, page 2 leaves it untouched, and it is
     * also hidden when ProductAdapter.shouldShowBanner is false or the ad list is empty.
     */
    public void refreshVipBanner() {
        if (vipBanner == null) {
            return;
        }
        if (isSvipTab()) {
            vipBanner.setVisibility(GONE);
            return;
        }
        if (isTranslateTab()) {
            return;
        }
        if (!ProductAdapter.shouldShowBanner()) {
            vipBanner.setVisibility(GONE);
            return;
        } else {
            List<AdItem> bannerItems = VipPresenter.getInstance().getVipAdList();
            if (bannerItems.isEmpty()) {
                vipBanner.setVisibility(GONE);
                return;
            }
            // The loader and click listener are set again on each refresh because
            // refreshTranslateBanner reuses the same XBanner with different handlers.
            vipBanner.setImageLoader(this::bindVipBannerItem);
            vipBanner.setOnItemClickListener(this::onVipBannerItemClick);
            vipBanner.setVisibility(VISIBLE);
            vipBanner.setBannerData(bannerItems);
        }
    }

    /**
     * Loads the single image from BannerItem, skipping the disk cache, and shows the bundled
     * translate banner image while loading or on failure.
     */
    private void bindTranslateBanner(XBanner banner, Object model, View view,
                                     int position) {
        if (UiUtils.isActivityGone(activity)) {
            return;
        }
        ImageView imageView = (ImageView) view;
        BannerItem bannerItem = (BannerItem) model;
        imageView.setTag(null);
        Glide.with(activity)
                .load(bannerItem.getXBannerUrl())
                .error(R.drawable.translate_product_banner_img)
                .placeholder(R.drawable.translate_product_banner_img)
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .into(imageView);
    }

    /**
     * Static, so it takes the foreground activity from ActivityBase rather than this view's
     * activity, and opens the tool screen with a "translate" extra.
     */
    private static void onTranslateBannerClick(XBanner banner, Object model, View view,
                                               int position) {
        Activity activity = ActivityBase.getCurrentActivity();
        if (UiUtils.isActivityGone(activity)) {
            return;
        }
        ActivityToolSecondary.startWithExtra(activity, "translate",
                null, "vip_translation_banner");
    }

    /**
     * Each bind also counts as a show event, so a view bound again sends another show event.
     */
    private void bindVipBannerItem(XBanner banner, Object model, View view,
                                   int position) {
        if (UiUtils.isActivityGone(activity)) {
            return;
        }
        ImageView imageView = (ImageView) view;
        AdItem bannerItem = (AdItem) model;
        imageView.setTag(null);
        Glide.with(activity)
                .load(bannerItem.getImageAddress())
                .placeholder(R.drawable.banner_place_holder)
                .into(imageView);
        trackBannerEvent(bannerItem, position, true);
    }

    /**
     * The click is tracked before the target check, so clicks on items without a target URL are
     * still counted. Turn type 14 opens the game details page and then still goes through
     * AdJumper.
     */
    private void onVipBannerItemClick(XBanner banner, Object model, View view,
                                      int position) {
        final AdItem bannerItem =
                (AdItem) model;
        trackBannerEvent(bannerItem, position, false);
        if (StringUtils2.isEmpty(bannerItem.getTargetUrl())) {
            return;
        }
        if (bannerItem.getTurnType() == 14) {
            ActivityGameDetails.openGameDetailsPage("vippage_banner");
        }
        AdJumper.jump(activity, bannerItem.getTurnType(),
                bannerItem.getTargetUrl(), "", bannerItem.getShareSwitch(),
                AdJumper.buildExtra(bannerItem));
    }

    /**
     * Shows exactly one of the pager and the no-product warning.
     */
    private void updatePagerVisibility(boolean pagerVisible) {
        UiUtils.setViewVisibility(viewPager, pagerVisible ? VISIBLE : GONE);
        UiUtils.setViewVisibility(noProductWarning, pagerVisible ? GONE : VISIBLE);
    }

    /**
     * Pages are created ahead because of the offscreen limit; the height is resized only when the
     * created page is the selected one, so a neighbour page never sets the height.
     */
    private void onPagerItemInstantiated(int position) {
        if (position == 0 && isVipTab()
                || position == 1 && isSvipTab()
                || position == 2 && isTranslateTab()) {
            updatePagerHeight();
        }
    }

    /**
     * Runs on the next pass of the main handler rather than immediately, so callers on any thread
     * can use it.
     */
    private void postPagerVisibility(final boolean pagerVisible) {
        MainThreadHandler.getInstance().post(() -> updatePagerVisibility(pagerVisible));
    }

    /**
     * Does nothing when productSelected is false, leaving the row as it was. A non-contract
     * product keeps the previously stored discountPrice.
     */
    private void updateSubscription(boolean productSelected, @Nullable ProductDetail detail) {
        if (productSelected) {
            boolean shouldShowSubscription = shouldShowSubscription(detail);
            if (shouldShowSubscription) {
                discountPrice = detail.isContractProduct() ? detail.getContractDiscountPrice() : discountPrice;
                subscriptionContainer.setVisibility(VISIBLE);
                showSubscriptionDesc(detail);
                trackAutoRenewal(true, false);
            } else {
                subscriptionContainer.setVisibility(GONE);
            }
        }
    }

    /**
     * True when the product is a contract product, or when the current tab supports auto renew,
     * the stored price is above zero and the product flag is 1. A null product gives false, which
     * also keeps updateSubscription from reading it.
     */
    private boolean shouldShowSubscription(@Nullable ProductDetail detail) {
        if (detail == null) {
            return false;
        }
        if (VipPresenter.getInstance().supportsAutoRenew(tabIndex) && (discountPrice > 0 && 1 == detail.getFlag()) || detail.isContractProduct()) {
            return true;
        }
        return false;
    }

    /**
     * The agreement text becomes a clickable span that opens the service agreement web page.
     * LinkMovementMethod is needed for the span to receive taps. If building the text throws, the
     * description keeps its previous text.
     */
    private void showSubscriptionDesc(@NonNull ProductDetail detail) {
        if (subscriptionDesc == null) {
            return;
        }
        VipPresenter presenter = VipPresenter.getInstance();
        // Holds a resolved color value, not a resource id; it colours the highlight and the link
        // paint.
        int colorId = getResources().getColor(R.color.color_00D176);
        try {
            subscriptionDesc.setText(presenter.buildHighlightText(presenter.getSignHintWithoutMarkers(detail),
                    presenter.getAgreementText(detail), colorId,
                    new ClickableSpan() {
                        @Override
                        public void onClick(@NonNull View widget) {
                            ActivityWeb.startWebPageWithClass(getContext(),
                                    "https://pay.vendor.example/embedappnew/extra/renew.html",
                                    ActivityWeb.class,
                                    R.string.vip_sign_service_protocol);
                        }

                        @Override
                        public void updateDrawState(@NonNull TextPaint ds) {
                            ds.setColor(colorId);
                        }
                    }));
            subscriptionDesc.setMovementMethod(LinkMovementMethod.getInstance());
        } catch (Exception unused) {

        }
    }

    /**
     * Re-sends the cached products with the new flag so the adapter can re-render prices, then
     * records the click.
     */
    private void onSubscriptionChecked(CompoundButton buttonView, boolean isChecked) {
        renewChecked = isChecked;
        refreshProducts();
        trackAutoRenewal(false, isChecked);
    }


    /**
     * 设置标题
     *
     * @param productCardHead 标题文本
     */
    private void setProductHeadText(String productCardHead) {
        if (this.productCardHead == null) {
            return;
        }
        if (TextUtils.isEmpty(productCardHead)) {
            this.productCardHead.setVisibility(GONE);
        } else {
            this.productCardHead.setVisibility(VISIBLE);
            this.productCardHead.setText(productCardHead);
        }
        // Called on every title change so the explain icon follows the same text.
        updateTranslateExplainVisibility(productCardHead);
    }


    /**
     * 翻译机tab且有标题文案时显示说明图标
     *
     * @param bodyText 标题文本
     */
    private void updateTranslateExplainVisibility(String bodyText) {
        if (translateExplain == null) {
            return;
        }
        // Despite its name, this flag only means the text is non-empty; the tab check is the
        // tabIndex test below.
        boolean isTranslateTab = !TextUtils.isEmpty(bodyText);//有文案提示

        translateExplain.setVisibility(isTranslateTab && (2 == tabIndex) ? VISIBLE : GONE);
    }

    /**
     * A negative height from the adapter means no measurement is ready, and the current layout
     * height is kept.
     */
    private void updatePagerHeight() {
        if (viewPager == null || pagerAdapter == null) {
            return;
        }
        final int height = pagerAdapter.getCurrentPageHeight();
        if (height >= 0) {
            ViewGroup.LayoutParams layoutParams = viewPager.getLayoutParams();
            layoutParams.height = height;
            viewPager.setLayoutParams(layoutParams);
        }
    }

    private void updatePagerMargins() {
        if (viewPager == null) {
            return;
        }
        // Assumes the pager sits in a RelativeLayout; the cast fails otherwise.
        RelativeLayout.LayoutParams layoutParams =
                (RelativeLayout.LayoutParams) viewPager.getLayoutParams();
        int margin;

        //翻译机标签页布局修改
        if (VipPresenter.getInstance().isTranslateTab(tabIndex)) {
            margin = DisplayUtil.dpToPx(AppMain.getContext(), 8);
        } else {
            margin = DisplayUtil.dpToPx(AppMain.getContext(), 18);
        }
        layoutParams.leftMargin = margin;
        layoutParams.rightMargin = margin;
        viewPager.setLayoutParams(layoutParams);
    }

    /**
     * 初始化layout_title_pager_tab和常规商品title文案
     */
    private void initViews() {
        pagerTabBg = findViewById(R.id.pager_tab_bg);
        pagerTab = findViewById(R.id.product_pager_tab);
        productCardHead = findViewById(R.id.product_card_head);
        translateExplain = findViewById(R.id.translate_explain);
        translateExplain.setOnClickListener(this::onTranslateExplainClick);
        View titleLayout = findViewById(R.id.layout_title_pager_tab);
        // With tabs disabled the strip is hidden, no page listener is attached, and the title
        // stays on the page 0 text.
        if (AccelManager.getInstance().isProductTabEnabled()) {
            titleLayout.setVisibility(VISIBLE);
            pagerTab.setViewPager(viewPager);
            pagerTab.setOnPageChangeListener(new PageChangeListener());
        } else {
            titleLayout.setVisibility(GONE);
            setProductHeadText(UiUtils.getStringById(getContext(), R.string.product_card_head_vip));
        }
        tabIndex = 0;
    }

    /**
     * Keeps tabIndex, background, title, margins, banner and products in step with the selected
     * page, then reports the new type and current selection to the host.
     */
    private class PageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int position) {
            if (pagerTab != null) {
                // Click selection sends "click"; any other type except the initial selection sends
                // "slid". Resetting the type to null afterwards means a later change without a
                // recorded type is counted as "slid".
                if (pagerTab.getTabSelectType() == PagerTab.SelectType.CLICK_SELECT) {
                    UmengStatistic.sendEventByNameWithValue(getContext(),
                            "page_vipcenter_switchtab", "click");
                } else if (pagerTab.getTabSelectType() != PagerTab.SelectType.INIT_SELECT) {
                    UmengStatistic.sendEventByNameWithValue(getContext(),
                            "page_vipcenter_switchtab", "slid");
                }
                pagerTab.setTabSelectType(null);
            }
            if (position == 0) {
                tabIndex = 0;
                pagerTabBg.setImageDrawable(UiUtils.getDrawableById(getContext(), R.drawable.vip_tab_bg));
                setProductHeadText(UiUtils.getStringById(getContext(), R.string.product_card_head_vip));
            } else if (position == 1) {
                tabIndex = 1;
                pagerTabBg.setImageDrawable(UiUtils.getDrawableById(getContext(), R.drawable.svip_tab_bg));
                setProductHeadText(UiUtils.getStringById(getContext(), R.string.product_card_head_svip));
            } else {
                tabIndex = 2;
                pagerTabBg.setImageDrawable(UiUtils.getDrawableById(getContext(), R.drawable.translate_tab_bg));
                setProductHeadText(getTranslateCountHint());
            }
            updatePagerMargins();
            refreshBanner();
            refreshProducts();
            if (callBack != null) {
                // Products are refreshed first so the adapter's current product belongs to the new
                // page before it is reported.
                ProductDetail productDetail = pagerAdapter.getCurrentProduct();
                callBack.onProductTypeChanged(tabIndex);
                callBack.onProductSelected(productDetail, pagerAdapter.getCurrentSelectionKey(), pagerAdapter.getCurrentSelectionId(), position);
                updateSubscription(true, productDetail);
            }
        }

        @Override
        public void onPageScrollStateChanged(int i) {
        }
    }

    /**
     * Chooses which banner content to show for the current tab; page 1 always hides it.
     */
    private void refreshBanner() {
        if (isVipTab()) {
            refreshVipBanner();
        } else if (isTranslateTab()) {
            refreshTranslateBanner();
        } else {
            if (vipBanner != null) {
                vipBanner.setVisibility(GONE);
            }
        }
    }

    /**
     * Page 1 hides the banner and page 0 leaves it to refreshVipBanner; otherwise the single-image
     * list from VipPresenter replaces the ad content.
     */
    private void refreshTranslateBanner() {
        if (vipBanner == null) {
            return;
        }
        if (1 == tabIndex) {
            vipBanner.setVisibility(GONE);
            return;
        }
        if (isVipTab()) {
            return;
        }
        List<BannerItem> bannerItems = VipPresenter.getInstance().getVipProductList();
        if (bannerItems.isEmpty()) {
            vipBanner.setVisibility(GONE);
            return;
        }
        vipBanner.setImageLoader(this::bindTranslateBanner);
        vipBanner.setOnItemClickListener(FragmentVipProductsView::onTranslateBannerClick);
        vipBanner.setVisibility(VISIBLE);
        vipBanner.setBannerData(bannerItems);
    }

    /**
     * The listener is attached before setAdapter so pages built during the first layout already
     * report instantiation. An offscreen limit of 2 keeps all three pages alive.
     */
    private void initPager() {
        viewPager = findViewById(R.id.product_view_pager);
        this.pagerAdapter = new ProductPagerAdapter(getContext(), new PagerCallback());
        setInstantiateItemListener(this.pagerAdapter);
        viewPager.setAdapter(pagerAdapter);
        viewPager.setOffscreenPageLimit(2);
        updatePagerMargins();
    }

    /**
     * Receives events from the adapter; onPriceChanged must arrive before onProductSelected for
     * shouldShowSubscription to see the new price.
     */
    public class PagerCallback {

        public void onRefresh() {
            refreshProducts();
        }

        public void onProductSelected(@NonNull ProductDetail product,
                                      String productName, String apkVersion, int totalProductCount) {
            // The subscription row is updated only when VipPresenter reports the selection belongs
            // to the current tab; the host callback gets every selection.
            updateSubscription(VipPresenter.getInstance().isCurrentTab(totalProductCount, tabIndex), product);
            if (callBack != null) {
                callBack.onProductSelected(product, productName, apkVersion, totalProductCount);
            }
        }

        public void onPriceChanged(float price) {
            discountPrice = price;
        }
    }

    /**
     * Runs at construction, so the auto-renew checkbox and margins are decided for tabIndex 0 and
     * are not recomputed on page changes.
     */
    private void initSubscription() {
        updateSubscriptionMargins();
        subscriptionDesc = findViewById(R.id.subscription_desc);
        CheckBox cbSubscription = findViewById(R.id.check_subscription);
        if (VipPresenter.getInstance().supportsAutoRenew(tabIndex)) {
            cbSubscription.setVisibility(VISIBLE);
            cbSubscription.setOnCheckedChangeListener(this::onSubscriptionChecked);
        } else {
            cbSubscription.setVisibility(GONE);
            cbSubscription.setOnClickListener(null);
        }
    }

    /**
     * Also assigns subscriptionContainer, which updateSubscription relies on, so it must run
     * before any selection is reported.
     */
    private void updateSubscriptionMargins() {
        subscriptionContainer = findViewById(R.id.subscription_container);
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) subscriptionContainer.getLayoutParams();
        int leftMargin;
        int rightMargin;
        // Page 2 gets 12dp on both sides, tabs with wide margins 24dp, and all others 14dp left
        // and 22dp right.
        if (VipPresenter.getInstance().isTranslateTab(tabIndex)) {
            leftMargin = rightMargin = DisplayUtil.dpToPx(AppMain.getContext(), 12);
        } else if (VipPresenter.getInstance().useWideSubscriptionMargin(tabIndex)) {
            leftMargin = rightMargin = DisplayUtil.dpToPx(AppMain.getContext(), 24);
        } else {
            leftMargin = DisplayUtil.dpToPx(AppMain.getContext(), 14);
            rightMargin = DisplayUtil.dpToPx(AppMain.getContext(), 22);
        }
        layoutParams.leftMargin = leftMargin;
        layoutParams.rightMargin = rightMargin;
        subscriptionContainer.setLayoutParams(layoutParams);
    }

    private void initBanner() {
        vipBanner = findViewById(R.id.banner_vip);
    }

    /**
     * Returns null when logged out, which hides the title and the explain icon; otherwise formats
     * the total translation count into the title string.
     */
    @Nullable
    private String getTranslateCountHint() {
        if (!AccountManager.isLoggedIn()) {
            return null;
        }
        int nTimes = UserAuthManager.getTotalTranslationTimes();
        return String.format(UiUtils.getStringById(null, R.string.product_card_head_translate),
                nTimes);
    }

    /**
     * Shows total, free and paid translation counts read once when the dialog is built. Back
     * cancels it, touching outside does not, and both buttons dismiss it.
     */
    private static class TranslateCountDialog extends BaseDialog {


        public TranslateCountDialog(@NonNull Activity activity) {
            super(activity, R.style.AppMainPageDialogTheme);
            View dialogView =
                    LayoutInflater.from(activity).inflate(R.layout.dialog_translate_count, null);
            setContentView(dialogView);
            bindDialogViews(dialogView);
            setWindow(activity);
            setCancelable(true);
            setCanceledOnTouchOutside(false);
        }

        private void bindDialogViews(@NonNull View dialogView) {
            TextView tvTitle = dialogView.findViewById(R.id.trans_count_title);
            tvTitle.setText(String.format(UiUtils.getStringById(getContext(),
                    R.string.product_translate_count_total),
                    UserAuthManager.getTotalTranslationTimes()));

            TextView tvFree = dialogView.findViewById(R.id.trans_count_free);
            tvFree.setText(String.format(UiUtils.getStringById(getContext(),
                    R.string.product_translate_count_free),
                    UserAuthManager.getFreeTranslationTimes()));

            TextView tvPaid = dialogView.findViewById(R.id.trans_count_paid);
            tvPaid.setText(String.format(UiUtils.getStringById(getContext(),
                    R.string.product_translate_count_paid),
                    UserAuthManager.getPaidTranslationTimes()));

            dialogView.findViewById(R.id.trans_count_close).setOnClickListener(this::onCloseClick);
            dialogView.findViewById(R.id.trans_count_know).setOnClickListener(this::onKnowClick);
        }

        private void onCloseClick(View v) {
            dismiss();
        }

        private void onKnowClick(View v) {
            dismiss();
        }
    }

    /**
     * banner_order is one-based, so position 0 is sent as "1".
     */
    private void trackBannerEvent(AdItem bannerItem,
                                  int position, boolean isShow) {
        HashMap<String, String> params = new HashMap<>();
        params.put("banner_name", bannerItem.getAdName());
        params.put("banner_order", String.valueOf(position + 1));
        if (isShow) {
            UmengStatistic.sendEventWithMap(getContext(),
                    "vip_page_banner_show", params);
        } else {
            UmengStatistic.sendEventWithMap(getContext(),
                    "vip_page_banner_click", params);
        }
    }

    /**
     * A show event carries only the action; a click adds the result, "close_open" when the box
     * became checked and "open_close" when it became unchecked.
     */
    private void trackAutoRenewal(boolean isShow, boolean isChecked) {
        Map<String, String> value = new HashMap<>();
        value.put("action", isShow ? "show" : "click");
        if (!isShow) {
            value.put("result", isChecked ? "close_open" : "open_close");
        }
        UmengStatistic.sendEventWithMap(
                AppMain.getContext(), "automatic_renewal_choose", value);
    }

    private void setInstantiateItemListener(@NonNull ProductPagerAdapter pagerAdapter) {
        pagerAdapter.setPageListener(this::onPagerItemInstantiated);
    }

    /**
     * Single entry for the translate banner; the image URL is read from PortalImageUrls on each
     * call and there is no title.
     */
    public static class BannerItem implements BannerInfo {

        @Override
        public Object getXBannerUrl() {
            return PortalImageUrls.getInstance().getTranslatePurchaseBannerUrl();
        }

        @Override
        public String getXBannerTitle() {
            return null;
        }
    }
}

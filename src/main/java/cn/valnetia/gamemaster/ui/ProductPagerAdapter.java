/*
 * Pages product lists for the VIP, SVIP and translate tabs, each page being a RecyclerView driven
 * by its own ProductAdapter. setProducts sorts incoming products into three source lists, and
 * refreshPage pushes each list into its adapter once that page exists. initPage creates the
 * adapter and refreshes at once, so products set earlier still appear. setPrimaryItem records the
 * visible tab, and the height, count and selection getters read that page.
 */
package cn.valnetia.gamemaster.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;

import cn.valnetia.gamemaster.R;
import cn.valnetia.gamemaster.pay.model.AppClientParas;
import cn.valnetia.gamemaster.pay.model.ProductDetail;
import cn.valnetia.gamemaster.ui.adapter.ProductAdapter;
import cn.valnetia.gamemaster.ui.tabvip.VipPresenter;
import cn.valnetia.gamemaster.ui.view.FragmentVipProductsView;

import java.util.ArrayList;
import java.util.List;

public class ProductPagerAdapter extends PagerAdapter {

    /**
     * These ids double as page positions, because instantiateItem passes the position as the tab
     * id.
     */
    public static final int TAB_VIP        = 0;     // VIP专区
    public static final int TAB_SVIP       = 1;     // SVIP专区
    public static final int TAB_TRANSLATE  = 2;     // 翻译专区

    public interface OnPageCreatedListener {
        /**
         * 回调：页面已创建并加入容器
         *
         * @param position 页面位置
         */
        void onPageCreated(int position);
    }

    /**
     * The views and adapters stay null until their page is instantiated; re-instantiating a page
     * replaces them.
     */
    private RecyclerView vipRecyclerView;
    private ProductAdapter vipAdapter;

    private RecyclerView svipRecyclerView;
    private ProductAdapter svipAdapter;

    private RecyclerView translateRecyclerView;
    private ProductAdapter translateAdapter;

    /**
     * These are the unfiltered source lists. Only VIP items are filtered, on each refresh.
     */
    @NonNull
    private final List<ProductDetail> vipProducts = new ArrayList<>();
    @NonNull
    private final List<ProductDetail> svipProducts = new ArrayList<>();
    @NonNull
    private final List<ProductDetail> translateProducts = new ArrayList<>();

    private final String[] tabNames;
    private final Context context;
    @NonNull
    private final FragmentVipProductsView.PagerCallback callback;

    private int currentTab = 0;
    private OnPageCreatedListener pageListener;
    private boolean filterFlagged;

    public ProductPagerAdapter(Context context, @NonNull FragmentVipProductsView.PagerCallback callback) {
        this.context = context;
        // The number of pages is the length of this string array.
        this.tabNames = context.getResources().getStringArray(R.array.product_tab_names);
        this.callback = callback;
    }

    /**
     * Returns either a horizontal list or a two-column grid; GridLayoutManager extends
     * LinearLayoutManager, which is why one return type serves both.
     */
    private LinearLayoutManager createLayoutManager(int tabId) {
        if (VipPresenter.getInstance().isHorizontalTab(tabId)) {
            return new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
        }
        return new GridLayoutManager(context, 2);
    }

    private ProductAdapter getAdapter(int tab) {
        return tab == TAB_VIP ? vipAdapter : (TAB_SVIP == tab ? svipAdapter : (TAB_TRANSLATE == tab ? translateAdapter : null));
    }

    @NonNull
    private List<ProductDetail> getProducts(int tab) {
        List<ProductDetail> result = new ArrayList<>(8);
        if (tab != TAB_VIP && tab != TAB_SVIP && tab != TAB_TRANSLATE) {
            return result;
        }
        return tab == TAB_VIP ? vipProducts : (TAB_SVIP == tab ? svipProducts : translateProducts);
    }

    /**
     * 过滤商品
     * 当前仅有 VIP 商品区域中需要进行过滤
     *
     * @param lst 待过滤的商品集合
     */
    @NonNull
    private List<ProductDetail> filterProducts(@NonNull List<ProductDetail> lst, int tabId) {
        List<ProductDetail> newLst = new ArrayList<>(5);
        for (ProductDetail detail : lst) {
            if (VipPresenter.getInstance().isSpecialTab(tabId) || VipPresenter.getInstance().isHorizontalTab(tabId)) {
                newLst.add(detail);
                continue;
            }
            if (filterFlagged) {
                if (1 != detail.getFlag() || detail.isContractProduct()) {
                    newLst.add(detail);
                }
            } else {
                if (!detail.isContractProduct()) {
                    newLst.add(detail);
                }
            }
        }
        return newLst;
    }

    /**
     * 设置商品信息。
     */
    public void setProducts(@NonNull List<ProductDetail> products, boolean filterFlagged) {
        // Stored for later refreshes, including those triggered by pages created after this call.
        this.filterFlagged = filterFlagged;
        vipProducts.clear();
        svipProducts.clear();
        translateProducts.clear();
        // Null entries are skipped, and user types other than VIP, SVIP and TRANSLATE are dropped.
        // A VIP contract product reports its discount price and is still listed unless its
        // AppClientParas marks it a continue product. Example: a VIP contract item p1, an SVIP
        // item s1 and an unknown-type item o1 give one onPriceChanged call, vip [p1], svip [s1]
        // and translate [].
        for (ProductDetail product : products) {
            if (product == null) {
                continue;
            }
            String userType = product.getUserType();
            if (AppClientParas.UserType.VIP.name().equalsIgnoreCase(userType)) {
                if (product.isContractProduct()) {
                    callback.onPriceChanged(product.getContractDiscountPrice());
                }
            } else if (AppClientParas.UserType.SVIP.name().equalsIgnoreCase(userType)) {
                svipProducts.add(product);
                continue;
            } else if (AppClientParas.UserType.TRANSLATE.name().equalsIgnoreCase(userType)) {
                translateProducts.add(product);
                continue;
            } else if (!AppClientParas.UserType.VIP.name().equalsIgnoreCase(userType)) {
                // 其他类型的商品不展示
                continue;
            }
            if (product.getAppClientParas() != null && product.getAppClientParas().isContinueProduct()) {
                continue;
            }
            vipProducts.add(product);
        }

        // 刷新页面
        refreshPage(TAB_VIP);
        refreshPage(TAB_SVIP);
        refreshPage(TAB_TRANSLATE);
    }

    /**
     * The tab id passed in is the page position; the new adapter is wired to the shared callback.
     */
    private void initPage(View page, int tabId) {
        RecyclerView rv = page.findViewById(R.id.product_container);
        ProductAdapter adapter = new ProductAdapter(context, rv, tabId);
        adapter.setCallback(callback);
        rv.setLayoutManager(createLayoutManager(tabId));
        rv.setAdapter(adapter);
        if (tabId == TAB_VIP) {
            vipRecyclerView = rv;
            vipAdapter = adapter;
        } else if (TAB_SVIP == tabId) {
            svipRecyclerView = rv;
            svipAdapter = adapter;
        } else if (TAB_TRANSLATE == tabId) {
            translateRecyclerView = rv;
            translateAdapter = adapter;
        }
        // A page created after setProducts (the pager was hidden until products came) shows them at once.
        refreshPage(tabId);
    }

    /**
     * Does nothing until the page's adapter exists; the VIP list is filtered with the current
     * filterFlagged on every call.
     */
    private void refreshPage(int tabId) {
        ProductAdapter adapter = getAdapter(tabId);
        if (adapter != null) {
            List<ProductDetail> products = getProducts(tabId);
            if (tabId == TAB_VIP) {
                products = filterProducts(products, tabId);
            }
            adapter.refreshData(products);
        }
    }

    /**
     * 获取当前可见页面的高度。
     *
     * @return 高度（像素数）
     */
    public int getCurrentPageHeight() {
        // Any tab other than VIP or SVIP falls through to the translate list.
        View view;
        if (currentTab == TAB_VIP) {
            view = vipRecyclerView;
        } else if (TAB_SVIP == currentTab) {
            view = svipRecyclerView;
        } else {
            view = translateRecyclerView;
        }
        if (view == null) {
            return 0;
        }
        // Both specs are UNSPECIFIED, so the result is the height the list asks for without bounds
        // rather than its laid-out height; a measure error is swallowed, and the last measured
        // height is returned.
        int widthSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        int heightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        try {
            view.measure(widthSpec, heightSpec);
        } catch (RuntimeException ignored) {

        }
        return view.getMeasuredHeight();
    }

    /**
     * Counts the unfiltered source list, so for VIP it can differ from the number of items shown.
     */
    public int getCurrentProductCount() {
        List<ProductDetail> products;
        if (currentTab == TAB_VIP) {
            products = vipProducts;
        } else if (TAB_SVIP == currentTab) {
            products = svipProducts;
        } else {
            products = translateProducts;
        }
        return products.size();
    }

    @Nullable
    public ProductDetail getCurrentProduct() {
        ProductAdapter adapter = getAdapter(currentTab);
        if (adapter != null) {
            return adapter.getSelectedProduct();
        }
        return null;
    }

    public String getCurrentSelectionId() {
        ProductAdapter adapter = getAdapter(currentTab);
        if (adapter != null) {
            return adapter.getSelectedId();
        }
        return null;
    }

    @Override
    public int getCount() {
        return tabNames.length;
    }

    @Override
    @Nullable
    public CharSequence getPageTitle(int position) {
        return tabNames[position];
    }

    public String getCurrentSelectionKey() {
        ProductAdapter adapter = getAdapter(currentTab);
        if (adapter != null) {
            return adapter.getSelectedKey();
        }
        return null;
    }

    @Override
    @NonNull
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        // Inflated without attaching, then added explicitly; the view itself is the key object
        // that isViewFromObject matches by identity.
        View page = LayoutInflater.from(container.getContext()).inflate(R.layout.product_page, container, false);
        initPage(page, position);
        container.addView(page);
        // Notified after the page is in the container and its adapter already holds any products.
        if (pageListener != null) {
            pageListener.onPageCreated(position);
        }
        return page;
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object o) {
        return view == o;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        // Only removes the view; the stored RecyclerView and adapter references for that tab are
        // kept.
        container.removeView((View) object);
    }

    public void setPageListener(OnPageCreatedListener pageListener) {
        this.pageListener = pageListener;
    }

    @Override
    public void setPrimaryItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        // Only records the position, which every current-page getter reads.
        currentTab = position;
    }

}

/*
 * Shows the current user's order history in two tabs, VIP and translate, over the single list and
 * adapter provided by ActivityListRefreshBase. A refresh sends both first-page requests. Each
 * parses its bytes, then either shows the list when its tab is selected or only stores it in
 * vipOrders or translateOrders. Load-more requests run only for the selected tab and append the
 * next page to the adapter. Switching tabs shows the stored list for the new tab and copies the
 * adapter items back into that store, so each store tracks what its tab last displayed.
 */
package cn.valnetia.gamemaster.ui.store;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import accel.AccelManager;
import cn.valnetia.gamemaster.R;
import cn.valnetia.gamemaster.data.AccountManager;
import cn.valnetia.gamemaster.net.http.Response2;
import cn.valnetia.gamemaster.pay.OrderApi;
import cn.valnetia.gamemaster.pay.model.OrderDetail;
import cn.valnetia.gamemaster.pay.model.OrderDetails;
import cn.valnetia.gamemaster.pay.model.TranslateOrderDetails;
import cn.valnetia.gamemaster.statistic.UmengStatistic;
import cn.valnetia.gamemaster.ui.ActivityListRefreshBase;
import cn.valnetia.gamemaster.ui.uiutils.UiUtils;

import com.brisario.viewcommon.utils.ToastUtil;
import com.google.gson.JsonParseException;
import com.dalvolin.common.DalvolinLog;
import com.dalvolin.common.Reporter;
import com.dalvolin.common.net.ResponseHandler;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

/**
 * The activity of history orders
 */
public class ActivityHistoryOrders extends ActivityListRefreshBase<OrderDetail> {

    /**
     * Marks int values that hold TAB_VIP or TAB_TRANSLATE.
     */
    @interface TabType{
    }

    private static final int TAB_VIP = 0;
    private static final int TAB_TRANSLATE = 1;

    /**
     * Page size for all four requests; refresh always asks for page 0, and load-more asks for page
     * 1 or higher.
     */
    protected static final int PAGE_SIZE = 20;

    private static final String DALVOLIN_PAY_TAG = "DalvolinPay";

    /**
     * Reporter given to every response handler; ignoreTrack drops every message it receives.
     */
    private static final Reporter ORDER_CALLBACK =
            ActivityHistoryOrders::ignoreTrack;

    private ImageView tabBackground;
    private View vipTab;
    private View translateTab;
    private LinearLayout serviceLayout;

    @TabType
    private int currentTab = TAB_VIP;

    /**
     * Per-tab order lists, null until a response or a tab switch fills them. They may also be set
     * to null when a refresh parses no orders.
     */
    @Nullable
    private List<OrderDetail> vipOrders;
    @Nullable
    private List<OrderDetail> translateOrders;

    /**
     * Outcome of the translate refresh for showResultToast: -1 not yet known, 0 success, 1 network
     * error, 2 fetch failure.
     */
    protected int refreshState = -1;
    /**
     * Set together with refreshState: 500 on fetch failure and 400 on network error. Only state 2
     * passes this code to the toast.
     */
    protected int refreshCode;

    /**
     * Refreshes the first page of VIP orders and hands the parsed list to the activity that owns
     * it.
     */
    private static class VipOrdersRefresh extends ErrorRequest<OrderDetail> {

        private final VipOrdersRefreshRequest request;

        /**
         * Handler that receives the network result for this refresh.
         */
        private final class VipOrdersRefreshRequest extends ResponseHandler {

            @NonNull
            private final WeakReference<VipOrdersRefresh> ref;

            public VipOrdersRefreshRequest(Reporter trackListener, VipOrdersRefresh ref) {
                super(trackListener, 0, 0);
                this.ref = new WeakReference<>(ref);
            }

            @Override
            protected void handleResult(int i, @Nullable byte[] bytes) {
                // Any result routed here is reported as a failed request of the enclosing refresh.
                VipOrdersRefresh.this.onRequestFailed();
            }

            @Override
            protected void onSuccess4(int code, @NonNull byte[] bytes) {
                // The handler holds its request weakly, so a response that arrives after the
                // request is gone is dropped.
                VipOrdersRefresh ref = this.ref.get();
                if (ref == null) {
                    return;
                }
                // Passes the raw bytes and response code on to the base request's onSuccess3.
                ref.onSuccess3(new Response2(null, bytes, code));
            }

            @Override
            protected String getName() {
                return null;
            }
        }

        public VipOrdersRefresh(@NonNull ActivityHistoryOrders base) {
            super(base);
            this.request = new VipOrdersRefreshRequest(ORDER_CALLBACK, this);
        }

        @Override
        protected boolean sendRequest() {
            DalvolinLog.info(DALVOLIN_PAY_TAG,"refresh vip orders");
            // Always asks for page 0 with PAGE_SIZE items for the current user id.
            return OrderApi.fetchVipOrders(AccountManager.getInstance().getUserId(), 0, PAGE_SIZE, request);
        }

        @Override
        protected void onFailure() {
        }

        @Override
        public void onEmptyResponse() {
            // An empty response is handled the same way as a failed request.
            super.onRequestFailed();
        }

        @Override
        protected void parseResponse(@NonNull byte[] bytes) throws JSONException, JsonParseException {
            // parseVipOrders returns null both for undecodable data and for an empty list, so a
            // null may be shown or stored.
            List<OrderDetail> orderDetailList = ActivityHistoryOrders.parseVipOrders(bytes);
            // If owner is cleared or holds another type, the parsed list is discarded.
            if (owner.get() instanceof ActivityHistoryOrders) {
                ActivityHistoryOrders activityHistoryOrders = (ActivityHistoryOrders) owner.get();
                DalvolinLog.info(DALVOLIN_PAY_TAG,String.format("refresh vip orders size: %s, current tab:%s",(orderDetailList != null ? orderDetailList.size() : 0),getCurrentTab(activityHistoryOrders)));
                // When VIP is shown, the list goes to the adapter and the store takes the
                // adapter's items. Otherwise it is only stored, for switchTab to show later.
                if (isVipTab(activityHistoryOrders)) {
                    activityHistoryOrders.showData(orderDetailList);
                    ActivityHistoryOrders.setVipOrders(activityHistoryOrders,activityHistoryOrders.getAdapter().getItems());
                }else {
                    ActivityHistoryOrders.setVipOrders(activityHistoryOrders,orderDetailList);
                }
            }
        }
    }

    /**
     * Refreshes the first page of translate orders like VipOrdersRefresh. It also records
     * refreshState and refreshCode so showResultToast can report the outcome.
     */
    private static class TranslateOrdersRefresh extends ErrorRequest<OrderDetail> {

        private final TranslateOrdersRefreshRequest request;

        private final class TranslateOrdersRefreshRequest extends ResponseHandler {

            @NonNull
            private final WeakReference<TranslateOrdersRefresh> ref;

            public TranslateOrdersRefreshRequest(Reporter trackListener, TranslateOrdersRefresh ref) {
                super(trackListener, 0, 0);
                this.ref = new WeakReference<>(ref);
            }

            @Override
            protected void handleResult(int i, @Nullable byte[] bytes) {
                TranslateOrdersRefresh.this.onRequestFailed();
            }

            @Override
            protected void onSuccess4(int code, @NonNull byte[] bytes) {
                TranslateOrdersRefresh ref = this.ref.get();
                if (ref == null) {
                    return;
                }
                ref.onSuccess3(new Response2(null, bytes, code));
            }

            @Override
            protected String getName() {
                return null;
            }
        }

        public TranslateOrdersRefresh(@NonNull ActivityHistoryOrders base) {
            super(base);
            this.request = new TranslateOrdersRefreshRequest(ORDER_CALLBACK, this);
        }

        @Override
        protected boolean sendRequest() {
            DalvolinLog.info(DALVOLIN_PAY_TAG,"refresh translate orders");
            // Same page 0 and PAGE_SIZE request as the VIP refresh, sent to the translate order
            // endpoint.
            return OrderApi.fetchTranslateOrders(AccountManager.getInstance().getUserId(), 0, PAGE_SIZE, request);
        }

        @Override
        protected void onFailure() {
        }

        @Override
        protected void onFetchFailed() {
            if (owner.get() instanceof ActivityHistoryOrders) {
                ActivityHistoryOrders activityHistoryOrders = (ActivityHistoryOrders) owner.get();
                // State 2 with code 500 leads showResultToast to its last branch, unless an
                // earlier branch matches first.
                activityHistoryOrders.refreshState = 2;
                activityHistoryOrders.refreshCode = 500;
                activityHistoryOrders.showEmptyState(R.string.toast_share_fail);
            }
        }

        @Override
        public void onEmptyResponse() {
            // An empty response is handled the same way as a failed request.
            super.onRequestFailed();
        }

        @Override
        protected void onSuccess() {
            if (owner.get() instanceof ActivityHistoryOrders) {
                ActivityHistoryOrders activityHistoryOrders = (ActivityHistoryOrders) owner.get();
                // Success only records the state; the list itself is handled in parseResponse.
                activityHistoryOrders.refreshState = 0;
            }
        }

        @Override
        public void onNetworkError() {
            if (owner.get() instanceof ActivityHistoryOrders) {
                ActivityHistoryOrders activityHistoryOrders = (ActivityHistoryOrders) owner.get();
                // A network error records state 1 and code 400, shows the network-error empty text
                // and clears the loading indicator.
                activityHistoryOrders.refreshState = 1;
                activityHistoryOrders.refreshCode = 400;
                activityHistoryOrders.showEmptyState(R.string.list_refresh_neterror);
                clearLoading();
            }
        }

        @Override
        protected void parseResponse(@NonNull byte[] bytes) throws JSONException, JsonParseException {
            List<OrderDetail> orderDetailList = ActivityHistoryOrders.parseTranslateOrders(bytes);
            if (owner.get() instanceof ActivityHistoryOrders) {
                ActivityHistoryOrders activityHistoryOrders = (ActivityHistoryOrders) owner.get();
                DalvolinLog.info(DALVOLIN_PAY_TAG,String.format("refresh translate orders size: %s, current tab:%s",(orderDetailList != null ? orderDetailList.size() : 0),getCurrentTab(activityHistoryOrders)));
                // Shown when translate is the selected tab; otherwise the parsed list is only
                // stored for a later tab switch.
                if (isTranslateTab(activityHistoryOrders)) {
                    activityHistoryOrders.showData(orderDetailList);
                    ActivityHistoryOrders.setTranslateOrders(activityHistoryOrders,activityHistoryOrders.getAdapter().getItems());
                }else {
                    ActivityHistoryOrders.setTranslateOrders(activityHistoryOrders,orderDetailList);
                }
            }
        }
    }

    /**
     * Fetches the next page of VIP orders and appends it to the list, but only while the VIP tab
     * is selected.
     */
    private static class VipOrdersLoadMore extends AdapterRequest<OrderDetail> {

        private final VipOrdersRequest request;

        private final class VipOrdersRequest extends ResponseHandler {

            @NonNull
            private final WeakReference<VipOrdersLoadMore> ref;

            public VipOrdersRequest(Reporter trackListener, VipOrdersLoadMore ref) {
                super(trackListener, 0, 0);
                this.ref = new WeakReference<>(ref);
            }

            @Override
            protected void handleResult(int i, @Nullable byte[] bytes) {
                // Any result routed here is reported as a failed load-more.
                VipOrdersLoadMore.this.onRequestFailed();
            }

            @Override
            protected void onSuccess4(int code, @NonNull byte[] bytes) {
                VipOrdersLoadMore ref = this.ref.get();
                if (ref == null) {
                    return;
                }
                // Passes the raw bytes and response code on to the base request's onSuccess3; it
                // is dropped if the request is gone.
                ref.onSuccess3(new Response2(null, bytes, code));
            }

            @Override
            protected String getName() {
                return null;
            }
        }

        public VipOrdersLoadMore(ActivityHistoryOrders base) {
            super(base);
            request = new VipOrdersRequest(ORDER_CALLBACK,this);
        }

        @Override
        protected boolean sendRequest() {
            ActivityListRefreshBase<OrderDetail> base = owner.get();
            // Sends nothing and returns false once the activity is gone.
            if (base == null) {
                return false;
            }
            int itemCount = base.getDataCount();
            // Examples: 0 items gives page 1, 1 item gives page 1, 20 items gives page 1, 21 items gives page 2.
            int page = ((itemCount == 0) ? 0 : (itemCount - 1)) / PAGE_SIZE + 1;
            return OrderApi.fetchVipOrders(AccountManager.getInstance().getUserId(), page, PAGE_SIZE, request);
        }

        @Override
        public void load() {
            // Load-more runs only while its own tab is shown. With owner empty or of another
            // type, nothing loads.
            if (owner.get() instanceof ActivityHistoryOrders) {
                if (!isVipTab((ActivityHistoryOrders) owner.get())) {
                    return;
                }
                DalvolinLog.info(DALVOLIN_PAY_TAG,"load more vip orders");
                // The base load runs only after the tab check above has passed.
                super.load();
            }
        }

        @Override
        protected void parseResponse(@NonNull byte[] bytes) throws JSONException, JsonParseException {
            List<OrderDetail> orderDetailList = ActivityHistoryOrders.parseVipOrders(bytes);
            // Null covers both undecodable data and an empty page, and either one ends in
            // onEmptyResponse.
            if (orderDetailList == null) {
                onEmptyResponse();
                return;
            }
            if (owner.get() instanceof ActivityHistoryOrders) {
                ActivityHistoryOrders activityHistoryOrders = (ActivityHistoryOrders) owner.get();
                // A page that arrives after the user switched tabs is dropped, so the other tab's
                // displayed list is left untouched.
                if (isVipTab(activityHistoryOrders)) {
                    DalvolinLog.info(DALVOLIN_PAY_TAG, String.format("load more vip orders size: %s", (orderDetailList.size())));
                    // Appends to the displayed list, then replaces the store with the adapter's
                    // items, so a later tab switch restores every loaded page.
                    activityHistoryOrders.getAdapter().appendItems(orderDetailList);
                    ActivityHistoryOrders.setVipOrders(activityHistoryOrders, activityHistoryOrders.getAdapter().getItems());
                }
            }
        }
    }

    /**
     * Fetches the next page of translate orders in the same way as VipOrdersLoadMore, using the
     * translate order endpoint and the translate tab check.
     */
    private static class TranslateOrdersLoadMore extends AdapterRequest<OrderDetail> {

        private final TranslateOrdersRequest request;

        private final class TranslateOrdersRequest extends ResponseHandler {

            @NonNull
            private final WeakReference<TranslateOrdersLoadMore> ref;

            public TranslateOrdersRequest(Reporter trackListener, TranslateOrdersLoadMore ref) {
                super(trackListener, 0, 0);
                this.ref = new WeakReference<>(ref);
            }

            @Override
            protected void handleResult(int i, @Nullable byte[] bytes) {
                // Any result routed here is reported as a failed load-more.
                TranslateOrdersLoadMore.this.onRequestFailed();
            }

            @Override
            protected void onSuccess4(int code, @NonNull byte[] bytes) {
                TranslateOrdersLoadMore ref = this.ref.get();
                if (ref == null) {
                    return;
                }
                ref.onSuccess3(new Response2(null, bytes, code));
            }

            @Override
            protected String getName() {
                return null;
            }
        }

        public TranslateOrdersLoadMore(ActivityHistoryOrders base) {
            super(base);
            request = new TranslateOrdersRequest(ORDER_CALLBACK,this);
        }

        @Override
        protected boolean sendRequest() {
            ActivityListRefreshBase<OrderDetail> base = owner.get();
            if (base == null) {
                return false;
            }
            int itemCount = base.getDataCount();
            // Example: with 40 items loaded, (40 - 1) / 20 + 1 = 2, so page 2 is requested next;
            // with 41 items, 40 / 20 + 1 = 3.
            int page = ((itemCount == 0) ? 0 : (itemCount - 1)) / PAGE_SIZE + 1;
            return OrderApi.fetchTranslateOrders(AccountManager.getInstance().getUserId(), page, PAGE_SIZE, request);
        }

        @Override
        public void load() {
            if (owner.get() instanceof ActivityHistoryOrders) {
                // Returns without loading unless the translate tab is the one shown.
                if (!isTranslateTab((ActivityHistoryOrders) owner.get())) {
                    return;
                }
                DalvolinLog.info(DALVOLIN_PAY_TAG,"load more translate orders");
                super.load();
            }
        }

        @Override
        protected void parseResponse(@NonNull byte[] bytes) throws JSONException, JsonParseException {
            List<OrderDetail> orderDetailList = ActivityHistoryOrders.parseTranslateOrders(bytes);
            // Null covers both undecodable data and an empty page, and either one ends in
            // onEmptyResponse.
            if (orderDetailList == null) {
                onEmptyResponse();
                return;
            }
            if (owner.get() instanceof ActivityHistoryOrders) {
                ActivityHistoryOrders activityHistoryOrders = (ActivityHistoryOrders) owner.get();
                // A page that arrives after switching to VIP is dropped, so the VIP list stays as
                // it is.
                if (isTranslateTab(activityHistoryOrders)) {
                    DalvolinLog.info(DALVOLIN_PAY_TAG, String.format("load more translate orders size: %s", (orderDetailList.size())));
                    activityHistoryOrders.getAdapter().appendItems(orderDetailList);
                    ActivityHistoryOrders.setTranslateOrders(activityHistoryOrders, activityHistoryOrders.getAdapter().getItems());
                }
            }
        }
    }

    /**
     * Matches the Reporter signature so it can serve as ORDER_CALLBACK.
     */
    private static void ignoreTrack(String tag,String msg) {
        // do nothing
    }

    @Nullable
    public static List<OrderDetail> parseVipOrders(@NonNull byte[] bytes) {
        // The bytes are turned into text with the platform's default charset before deserializing.
        OrderDetails orderDetails = OrderDetails.deSerialer(new String(bytes));
        if (orderDetails == null || orderDetails.getOrderList() == null) {
            DalvolinLog.info(DALVOLIN_PAY_TAG,"History orders: error on deserialize vip orders");
            return null;
        }
        // Copies the orders into a new ArrayList, so edits to the returned list do not change the
        // deserialized object's list.
        List<OrderDetail> orderDetailList = new ArrayList<>(orderDetails.getOrderList());
        // An empty list is also returned as null, so callers cannot tell an empty history from
        // undecodable data.
        if (orderDetailList.isEmpty()) {
            DalvolinLog.info(DALVOLIN_PAY_TAG,"History orders:no vip orders");
            return null;
        }
        return orderDetailList;
    }

    @Nullable
    public static List<OrderDetail> parseTranslateOrders(@NonNull byte[] bytes) {
        // Same steps as parseVipOrders, applied to the translate order format.
        TranslateOrderDetails translateOrderDetails = TranslateOrderDetails.deSerialize(new String(bytes));
        if (translateOrderDetails == null || translateOrderDetails.getOrderList() == null) {
            DalvolinLog.info(DALVOLIN_PAY_TAG,"History orders: error on deserialize translate orders");
            return null;
        }
        List<OrderDetail> orderDetailList = new ArrayList<>(translateOrderDetails.getOrderList());
        if (orderDetailList.isEmpty()) {
            DalvolinLog.info(DALVOLIN_PAY_TAG,"History orders:no translate orders");
            return null;
        }
        return orderDetailList;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_history_orders;
    }

    @Override
    protected void resetState() {
        super.resetState();
        // Returns refreshState to -1, so showResultToast waits for the next translate refresh
        // outcome.
        refreshState = -1;
        refreshCode = 0;
    }

    @Override
    protected void initView() {
        super.initView();
        tabBackground = findViewById(R.id.orders_tab_bg);
        vipTab = findViewById(R.id.orders_vip);
        vipTab.setOnClickListener(this::onVipClick);
        translateTab = findViewById(R.id.orders_translate);
        translateTab.setOnClickListener(this::onTranslateClick);
        // Must run before the check below, which hides serviceLayout.
        bindServiceButton();
        // With acceleration disabled, both tabs, their background and the service button are
        // hidden, and currentTab stays on VIP.
        if (!AccelManager.getInstance().isAccelEnabled()) {
            tabBackground.setVisibility(View.GONE);
            vipTab.setVisibility(View.GONE);
            translateTab.setVisibility(View.GONE);
            serviceLayout.setVisibility(View.GONE);
        }
    }

    private void bindServiceButton() {
        serviceLayout = findViewById(R.id.service);
        serviceLayout.setOnClickListener(this::onServiceClick);
    }

    private void onVipClick(View v) {
        switchTab(TAB_VIP);
    }

    private void onTranslateClick(View v) {
        switchTab(TAB_TRANSLATE);
    }

    private void onServiceClick(View v) {
        UiUtils.openCustomerService(this,"me");
    }

    private void switchTab(@TabType int tabId) {
        // The tab changes before anything is shown, so the isVipTab and isTranslateTab checks in
        // request callbacks that come later see the new tab.
        currentTab = tabId;
        updateTabImage();
        if (isVipSelected()) {
            // Shows the stored list, which may be null, then replaces the store with a copy of the
            // adapter's items, so the store matches what is displayed.
            showData(vipOrders);
            vipOrders = new ArrayList<>(getAdapter().getItems());
        }else {
            showData(translateOrders);
            translateOrders = new ArrayList<>(getAdapter().getItems());
        }
        scrollListToTop();
    }

    private boolean isVipSelected() {
        return TAB_VIP == currentTab;
    }

    private boolean isTranslateSelected() {
        return TAB_TRANSLATE == currentTab;
    }

    private void updateTabImage() {
        // Skipped while the background view is not yet bound.
        if (tabBackground == null) {
            return;
        }
        tabBackground.setImageResource(isVipSelected() ? R.drawable.orders_bg_vip_selected : R.drawable.orders_bg_translate_selected);
    }

    @Override
    protected int getEmptyTextId() {
        return R.string.order_history_empty;
    }

    @Override
    protected void onEmptyChanged(boolean isEmpty) {
        if (serviceLayout != null) {
            // The service button is hidden while the list is empty.
            serviceLayout.setVisibility(isEmpty ? View.GONE : View.VISIBLE);
        }
    }

    @Override
    protected void showResultToast() {
        // Waits until all three states have left -1: two from the base class and refreshState from
        // the translate refresh. Each earlier call returns without finishing the refresh.
        if (resultState == -1 || requestState == -1 || refreshState == -1) {
            return;
        }
        // The success toast needs all three states at 0, and the network toast needs all three at
        // 1. Otherwise the first matching error picks the message. Example: states 0, 0, 2 fail
        // the first four tests and show code 500.
        if (resultState == 0 && requestState == 0 && refreshState == 0) {
            ToastUtil.showStringResToast(R.string.toast_text_refresh_succeed);
        } else if (resultState == 1 && requestState == 1 && refreshState == 1) {
            ToastUtil.showToast(getErrorMessage(true, 0));
        } else if (resultState == 2 && errorCode != 401) {
            ToastUtil.showToast(getErrorMessage(false, errorCode));
        } else if (requestState == 2) {
            ToastUtil.showToast(getErrorMessage(false, retryDelay));
        } else if (refreshState == 2) {
            ToastUtil.showToast(getErrorMessage(false, refreshCode));
        }
        // Ends the refresh animation and resets every state, whether or not any toast was shown.
        refreshLayout.finishRefresh();
        resetState();
    }

    /**
     * Static helpers through which the static nested requests read and write this activity's tab
     * state and stored lists.
     */
    private static boolean isVipTab(ActivityHistoryOrders activityHistoryOrders) {
        return activityHistoryOrders.isVipSelected();
    }

    private static boolean isTranslateTab(ActivityHistoryOrders activityHistoryOrders) {
        return activityHistoryOrders.isTranslateSelected();
    }

    private static void setVipOrders(ActivityHistoryOrders activityHistoryOrders, List<OrderDetail> orders) {
        activityHistoryOrders.vipOrders = orders;
    }

    private static void setTranslateOrders(ActivityHistoryOrders activityHistoryOrders, List<OrderDetail> orders) {
        activityHistoryOrders.translateOrders = orders;
    }

    private static @TabType int getCurrentTab(ActivityHistoryOrders activityHistoryOrders) {
        return activityHistoryOrders.currentTab;
    }

    private void scrollListToTop() {
        if (listView != null) {
            listView.setSelection(0);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The adapter is set before refresh starts, because the request callbacks show data
        // through getAdapter.
        setAdapter(new OrderHistoryAdapter(this));
        updateTabImage();
        // Loads both tabs as soon as the activity is created.
        refresh();
    }

    @Override
    protected List<AdapterRequest<OrderDetail>> createAdapterRequests() {
        // Both load-more requests are returned; each one's load returns early unless its own tab
        // is selected.
        VipOrdersLoadMore vipOrdersLoadMore = new VipOrdersLoadMore(this);
        TranslateOrdersLoadMore translateOrdersLoadMore = new TranslateOrdersLoadMore(this);
        List<AdapterRequest<OrderDetail>> requestTasks = new ArrayList<>();
        requestTasks.add(vipOrdersLoadMore);
        requestTasks.add(translateOrdersLoadMore);
        return requestTasks;
    }

    @Override
    protected List<ErrorRequest<OrderDetail>> createRequests() {
        // Records a pull-to-refresh statistics event each time the refresh requests are built.
        UmengStatistic.sendEventWithFormattedValue(this, "pull_to_refresh", "page_name", "historical_order");
        VipOrdersRefresh vipOrdersRefresh = new VipOrdersRefresh(this);
        TranslateOrdersRefresh translateOrdersRefresh = new TranslateOrdersRefresh(this);
        List<ErrorRequest<OrderDetail>> requestTasks = new ArrayList<>();
        requestTasks.add(vipOrdersRefresh);
        // Both tabs refresh together, so the store for the hidden tab is also refreshed.
        requestTasks.add(translateOrdersRefresh);
        return requestTasks;
    }
}

/*
 * Base screen for a pull-to-refresh list fed by a LoadMoreAdapter. Subclasses supply the layout,
 * ErrorRequests run on every pull refresh, and AdapterRequests run when the user reaches the list
 * bottom. A refresh also posts an auth task; its ResultHandler sets resultState while the requests
 * set requestState. showResultToast acts only once both are set, then ends the refresh and resets
 * both. BaseRequest delays result handling until at least 800 ms after the request started, and a
 * shared loading mode stops further load-more calls while a request is in flight.
 */
package cn.valnetia.gamemaster.ui;

import android.app.Activity;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import cn.valnetia.gamemaster.MainThreadHandler;
import cn.valnetia.gamemaster.R;
import cn.valnetia.gamemaster.net.http.NetCallback;
import cn.valnetia.gamemaster.net.http.Response2;
import cn.valnetia.gamemaster.net.http.SimpleHttpHandler;
import cn.valnetia.gamemaster.service.AccountApi;
import cn.valnetia.gamemaster.ui.adapter.LoadMoreAdapter;
import cn.valnetia.gamemaster.ui.pullrefresh.SmartDalvolinRefreshLayout;
import cn.valnetia.gamemaster.ui.uiutils.UiUtils;
import cn.valnetia.gamemaster.ui.user.AuthDialogHelper;

import com.brisario.viewcommon.utils.ToastUtil;
import com.google.gson.JsonParseException;
import com.dalvolin.common.CommonLog;

import com.scwang.smart.refresh.layout.api.RefreshLayout;

import java.lang.ref.WeakReference;
import java.util.List;

import org.json.JSONException;

/**
 * 基础列表
 *
 */
public abstract class ActivityListRefreshBase<T> extends ActivityBase {

    protected SmartDalvolinRefreshLayout refreshLayout;
    private TextView emptyView;
    protected ListView listView;

    /**
     * Called once in onCreate. Every request it returns is loaded together each time the list is
     * scrolled to its bottom.
     */
    protected abstract List<AdapterRequest<T>> createAdapterRequests();

    /**
     * Null until onCreate runs. refresh() returns early while it is null.
     */
    private List<ErrorRequest<T>> requests;

    protected abstract List<ErrorRequest<T>> createRequests();

    /**
     * Code from the auth result, shown in the server-error toast unless it is 401.
     */
    protected int errorCode;
    /**
     * Set to 500 by showFetchFailed and 400 by showNetError. When requestState is 2, this value is
     * the number formatted into the error toast.
     */
    protected int retryDelay;

    private static final int MODE_IDLE = 0;
    private static final int MODE_LOADING = 1;
    /**
     * Shared by all requests of this screen. load sets MODE_LOADING once a request is sent, and
     * clearLoading sets it back; load-more is attempted only while it is MODE_IDLE.
     */
    private int loading = MODE_IDLE;

    // -1: none, 0: success, 1: network error, 2: failure
    protected int resultState = -1;
    /**
     * Outcome of the screen's own requests, using the same codes as resultState. showFetchFailed
     * sets 2, showNetError sets 1 and markSuccess sets 0.
     */
    protected int requestState = -1;

    protected List<AdapterRequest<T>> adapterRequests;
    protected void initRefreshLayout() {
        refreshLayout = findViewById(R.id.swipeRefresher);
        refreshLayout.setHeaderMaxDragRate(4f);
    }

    /**
     * Show EmptyView demand depends on DataCount
     * @param emptyResId emptyView radio text
     */
    protected void showEmptyState(int emptyResId) {
        // The empty text shows only when the adapter holds no items, so a failed refresh over
        // existing data keeps the list visible. Requires setAdapter to have been called.
        toggleEmptyView(adapter.getDataCount() == 0, emptyResId);
    }

    protected void showFetchFailed() {
        requestState = 2;
        retryDelay = 500;
        showEmptyState(R.string.toast_share_fail);
    }

    protected void showNetError() {
        requestState = 1;
        retryDelay = 400;
        showEmptyState(R.string.list_refresh_neterror);
    }

    protected void markSuccess() {
        requestState = 0;
    }

    /**
     * Override me for special process
     */
    protected void onEmptyChanged(boolean isEmpty) {

    }

    /**
     * A null or empty list shows the empty view with getEmptyTextId. The items are replaced in any
     * case.
     */
    public void showData(List<T> data) {
        toggleEmptyView(data == null || data.isEmpty(), getEmptyTextId());
        setRefreshListener();
        adapter.replaceItems(data);
    }

    /**
     * Exactly one of the empty view and the list is visible afterwards. onEmptyChanged is called
     * on every toggle, not only on changes.
     */
    protected void toggleEmptyView(boolean show, int emptyTextId) {
        TextView emptyView = getEmptyView();
        if (show) {
            emptyView.setVisibility(View.VISIBLE);
            getListView().setVisibility(View.GONE);
            emptyView.setText(emptyTextId);
        } else {
            emptyView.setVisibility(View.GONE);
            getListView().setVisibility(View.VISIBLE);
        }
        onEmptyChanged(show);
    }

    private final AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {
        private int scrollState;

        // The footer counts as bottom when it is the last visible row. If looking up the footer's
        // position throws, the code compares the data count with the last visible position
        // instead: with 20 items the footer sits at position 20, so a last visible position of 20
        // counts as bottom.
        private boolean isAtBottom(AbsListView view) {
            try {
                int footerPosition = view.getPositionForView(adapter.getFooterView());
                if (footerPosition == view.getLastVisiblePosition()) {
                    return true;
                }
            } catch (Exception e) {
                if (adapter.getDataCount() == view.getLastVisiblePosition()) return true;
            }
            return false;
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            // only check while the user is dragging the list
            if (SCROLL_STATE_TOUCH_SCROLL != scrollState) {
                return;
            }
            // Fires only while a finger drags the list and the last row is on screen. For example,
            // first 15 plus 6 visible equals a total of 21 (20 items plus footer).
            if (loading == MODE_IDLE && firstVisibleItem + visibleItemCount == totalItemCount) {
                tryLoadMore();
            }
        }

        // Skipped for an empty or unset adapter, so load-more never stands in for the first load.
        // The adapter must report more data and be idle.
        private void tryLoadMore() {
            if (adapter == null || adapter.getDataCount() == 0) return;
            if (adapter.hasMore() && adapter.isIdle()) {
                for (AdapterRequest<T> request : adapterRequests) {
                    request.load();
                }
            }
        }

        // After a fling or on becoming idle, the bottom is checked by position instead of by
        // counts.
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            this.scrollState = scrollState;
            if (SCROLL_STATE_TOUCH_SCROLL == scrollState) {
                return;
            }
            if (loading == MODE_IDLE && isAtBottom(view)) {
                tryLoadMore();
            }
        }
    };
    protected LoadMoreAdapter<T> adapter;

    protected abstract int getLayoutId();

    /**
     * Subclasses must call this before any data or empty-state method, since those dereference
     * adapter.
     */
    protected void setAdapter(@NonNull LoadMoreAdapter<T> adapter) {
        this.adapter = adapter;
        listView.setAdapter(adapter);
    }

    public LoadMoreAdapter<T> getAdapter() {
        return adapter;
    }

    public int getDataCount() {
        LoadMoreAdapter<T> adapter = this.adapter;
        return adapter != null ? adapter.getDataCount() : 0;
    }

    protected ListView getListView() {
        return listView;
    }

    protected void setRefreshListener() {
        refreshLayout.setOnRefreshListener(e -> refreshAll(e));
    }

    private void startRefreshing() {
        refreshLayout.autoRefresh();
    }

    /**
     * Loads every ErrorRequest, then posts the auth task whose ResultHandler fills in resultState.
     */
    private void refreshAll(RefreshLayout e) {
        for (ErrorRequest<T> request : requests) {
            request.load();
        }
        MainThreadHandler handler = MainThreadHandler.getInstance();
        AuthDialogHelper.postAuthTask(new ResultHandler(this, handler), handler);
    }

    /**
     * The first matching branch wins. With both states 0, the success toast is shown. A server
     * auth error shows errorCode, a failed request shows retryDelay, and a network error on either
     * side shows the client message. With resultState 2, errorCode 401 and requestState 0, no
     * toast is shown, since the 401 dialog is shown instead, but the refresh still finishes and
     * resets.
     */
    protected void showResultToast() {
        if (resultState != -1 && requestState != -1) {
            if (resultState == 0 && requestState == 0) {
                ToastUtil.showResource(R.string.toast_text_refresh_succeed);
            } else if (resultState == 2 && errorCode != 401) {
                ToastUtil.showText(getErrorMessage(false, errorCode));
            } else if (requestState == 2) {
                ToastUtil.showText(getErrorMessage(false, retryDelay));
            } else if (resultState == 1 || requestState == 1) {
                ToastUtil.showText(getErrorMessage(true, 0));
            }

            refreshLayout.finishRefresh();
            resetState();
        }
    }

    protected String getErrorMessage(boolean clientError, int errorCode) {
        Resources resources = getResources();
        if (clientError) {
            return resources.getString(R.string.text_vip_info_update_client_error);
        } else {
            return String.format(resources.getString(R.string.text_vip_info_update_server_error), new Object[]{errorCode});
        }
    }

    /**
     * Keeps the activity weakly so a pending auth result does not hold a closed screen. A client
     * error gives resultState 1, and any other error gives 2.
     */
    private static class ResultHandler extends AuthDialogHelper.UnauthorizedDialogHandler {
        private final WeakReference<ActivityListRefreshBase> owner;

        public ResultHandler(ActivityListRefreshBase activity, Handler handler) {
            super(activity, handler);
            owner = new WeakReference<>(activity);
        }

        @Override
        protected void handleFailure(boolean clientError, int errorCode) {
            ActivityListRefreshBase self = owner.get();
            if (self == null) {
                return;
            }
            if (clientError) {
                self.resultState = 1;
            } else {
                self.resultState = 2;
            }
            self.errorCode = errorCode;
            if (errorCode == 401) {
                showUnauthorizedDialog();
            }
            self.showResultToast();
        }

        @Override
        protected void showAfterWait() {
            super.showAfterWait();
            ActivityListRefreshBase self = owner.get();
            if (self == null) {
                return;
            }
            self.resultState = 0;
            self.showResultToast();
        }
    }

    protected void resetState() {
        resultState = -1;
        requestState = -1;
        errorCode = 0;
        retryDelay = 0;
    }

    /**
     * The layout must contain a swipeRefresher, an android.R.id.list ListView and an empty_view
     * TextView.
     */
    protected void initView() {
        initRefreshLayout();
        listView = findViewById(android.R.id.list);
        listView.setOnScrollListener(scrollListener);
        emptyView = findViewById(R.id.empty_view);
    }

    protected int getEmptyTextId() {
        return R.string.points_hirstory_empty;
    }

    protected TextView getEmptyView() {
        return emptyView;
    }

    /**
     * The request lists are built after the views are bound. No load starts here; refresh() must
     * be called.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutId());
        initView();
        this.adapterRequests = createAdapterRequests();
        this.requests = createRequests();
    }

    public void refresh() {
        if (requests == null) {
            return;
        }
        // Does nothing before onCreate has built the request list. The first load: a refresh shortly after
        // the screen comes up (its listener, set below, loads every list).
        refreshLayout.postDelayed(()-> startRefreshing(), 100);
        setRefreshListener();
    }

    /**
     * Base of every list request. startTime is 0 until the first send, and THROTTLE_MS is the
     * minimum time from sending a request to handling its result.
     */
    abstract public static class BaseRequest<T> extends SimpleHttpHandler {
        protected static final int THROTTLE_MS = 800;
        protected final WeakReference<ActivityListRefreshBase<T>> owner;
        private long startTime;

        /**
         * Clears the owning request's loading state when the login has expired. setOwner exists
         * because the request cannot pass itself to the callback before its own super constructor
         * returns.
         */
        private final static class RequestCallback extends NetCallback.LoginExpiredCallback {
            private BaseRequest<?> owner;

            private RequestCallback(Activity activity, UiUtils.ConfirmListener confirmListener) {
                super(activity, confirmListener);
            }

            @Override
            public void onUnauthorized(Response2 response) {
                super.onUnauthorized(response);
                BaseRequest<?> owner = this.owner;
                if (owner != null) {
                    owner.clearLoading();
                }
            }

            public void setOwner(BaseRequest<?> owner) {
                this.owner = owner;
            }
        }

        /**
         * Confirming the login-expired dialog finishes the activity unless it is already
         * finishing. Dismissing it does nothing.
         */
        private static class FinishOnConfirm implements UiUtils.ConfirmListener {

            private final WeakReference<Activity> activityRef;

            public FinishOnConfirm(Activity activity) {
                activityRef = new WeakReference<>(activity);
            }

            @Override
            public void onConfirm() {
                Activity activity = activityRef.get();
                if (activity != null && !activity.isFinishing()) {
                    activity.finish();
                }
            }

            @Override
            public void onDismiss() {

            }
        }

        public BaseRequest(ActivityListRefreshBase<T> activity) {
            super(new RequestCallback(activity, new FinishOnConfirm(activity)));
            if (this.listener instanceof RequestCallback) {
                ((RequestCallback) this.listener).setOwner(this);
            }
            owner = new WeakReference<>(activity);
        }

        public abstract void onEmptyResponse();

        protected abstract boolean sendRequest();

        protected abstract void parseResponse(@NonNull byte[] response) throws JSONException, JsonParseException;

        private long getElapsed() {
            return SystemClock.elapsedRealtime() - startTime;
        }

        protected void markRequestStart() {
            startTime = SystemClock.elapsedRealtime();
        }

        /**
         * True if no request has started yet, or if at least 800 ms have passed since the last
         * one. A result 300 ms after start returns false, and the caller reposts for the remaining
         * 500 ms.
         */
        private boolean needsFirstPage() {
            long start = this.startTime;
            if (start == 0) {
                return true;
            }
            return getElapsed() >= THROTTLE_MS;
        }

        /**
         * Reached after the delay posted by onSuccess3. By then 800 ms have passed, so the
         * throttle check lets it through.
         */
        private void canRequest(Response2 response2) {
            onSuccess3(response2);
        }

        /**
         * Used when sendRequest declines to send. It goes through failure handling, which may
         * still be delayed by an earlier request's start time.
         */
        private void retry() {
            clearLoading();
            onRequestFailed();
        }

        public void clearLoading() {
            ActivityListRefreshBase<T> self = owner.get();
            if (self != null) {
                self.loading = MODE_IDLE;
            }
        }

        /**
         * Reposts itself for the rest of the 800 ms window. If the activity is gone, it fails at
         * once, and clearLoading then finds no owner.
         */
        protected final void onRequestFailed() {
            if (!needsFirstPage()) {
                final ActivityListRefreshBase<T> self = owner.get();
                if (self != null) {
                    self.refreshLayout.postDelayed(this::onRequestFailed, THROTTLE_MS - getElapsed());
                    return;
                }
            }
            onFetchFailed();
            clearLoading();
        }

        /**
         * Network errors skip the throttle and mark requestState 1 right away.
         */
        @Override
        public void onNetworkError() {
            final ActivityListRefreshBase<T> self = owner.get();
            if (self != null) {
                self.showNetError();
            }
            clearLoading();
        }

        /**
         * A 200 response is parsed, marked as a success and then ends loading. Any other code goes
         * through onRequestFailed and its own throttle check.
         */
        @Override
        protected void onSuccess3(@NonNull final Response2 response) {
            if (!needsFirstPage()) {
                final ActivityListRefreshBase<T> self = owner.get();
                if (self != null) {
                    self.refreshLayout.postDelayed(() -> canRequest(response), THROTTLE_MS - getElapsed());
                    return;
                }
            }
            if (200 == response.code) {
                handleResponse(response.body);
                onSuccess();
                clearLoading();
            } else {
                onRequestFailed();
            }
        }

        protected void onSuccess() {
            ActivityListRefreshBase self = owner.get();
            if (self == null) return;

            self.markSuccess();
        }

        protected void onFetchFailed() {
            ActivityListRefreshBase self = owner.get();
            if (self == null) return;

            self.showFetchFailed();
        }

        /**
         * When AccountApi.isRequestAllowed refuses, nothing happens and the loading state is left
         * unchanged. The start time is recorded only after a successful send.
         */
        public void load() {
            if (!AccountApi.isRequestAllowed(this)) return;
            if (sendRequest()) {
                final ActivityListRefreshBase<T> self = owner.get();
                if (self != null) {
                    self.loading = MODE_LOADING;
                    markRequestStart();
                }
            } else {
                retry();
            }
        }

        /**
         * A null or empty body, or a parse exception, goes to onEmptyResponse. onSuccess3 still
         * calls onSuccess afterwards, so an empty 200 response counts as success.
         */
        protected void handleResponse(byte[] rsp) {
            if (rsp == null || rsp.length == 0) {
                onEmptyResponse();
                return;
            }
            try {
                parseResponse(rsp);
            } catch (JSONException | JsonParseException e) {
                CommonLog.error("", "", e);
                onEmptyResponse();
            }
        }
    }

    /**
     * Refresh request. An empty result shows the empty view and calls onFailure. Every
     * clearLoading also tries showResultToast, so the toast appears when the last missing state
     * arrives.
     */
    abstract public static class ErrorRequest<T> extends BaseRequest<T> {
        public ErrorRequest(ActivityListRefreshBase<T> activity) {
            super(activity);
        }

        protected abstract void onFailure();

        @Override
        public void onEmptyResponse() {
            final ActivityListRefreshBase<T> self = owner.get();
            if (self != null) {
                self.toggleEmptyView(true, self.getEmptyTextId());
            }
            onFailure();
        }

        @Override
        public final void clearLoading() {
            super.clearLoading();
            ActivityListRefreshBase self = owner.get();
            if (self == null) return;

            self.showResultToast();
        }

        @Override
        public final void markRequestStart() {
            super.markRequestStart();
        }
    }

    /**
     * Load-more request. An empty result passes null to appendItems. Loading start and end are
     * mirrored into the adapter's startLoading and cancelLoading.
     */
    abstract public static class AdapterRequest<T> extends BaseRequest<T> {

        public AdapterRequest(ActivityListRefreshBase<T> activity) {
            super(activity);
        }

        @Override
        public final void onEmptyResponse() {
            final ActivityListRefreshBase<T> self = owner.get();
            if (self != null) {
                self.getAdapter().appendItems(null);
            }
        }

        @Override
        public final void clearLoading() {
            super.clearLoading();
            ActivityListRefreshBase self = owner.get();
            if (self == null) return;

            self.getAdapter().cancelLoading();
        }

        @Override
        public final void markRequestStart() {
            super.markRequestStart();
            ActivityListRefreshBase self = owner.get();
            if (self == null) return;

            self.getAdapter().startLoading();
        }
    }
}

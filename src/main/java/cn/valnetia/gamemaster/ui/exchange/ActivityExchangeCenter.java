/*
 * Shows a screen of exchangeable coupons under a user-info header, with a footer note,
 * pull-to-refresh and a button to the task center. On resume it redraws the header, then shows the
 * coupon list held in TimedListCache or refreshes when that cache is empty. Both request classes
 * fetch through fetchCoupons and parse through parseAndCacheCoupons, which filters and sorts the
 * coupons and writes them into CouponCache and TimedListCache. The refresh request replaces the
 * shown data, while the loader appends to the adapter. Session and identify listeners are added in
 * onCreate and removed in onDestroy, and each one redraws the header.
 */
package cn.valnetia.gamemaster.ui.exchange;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import androidx.core.app.TaskStackBuilder;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.valnetia.gamemaster.R;
import cn.valnetia.gamemaster.bean.AppCoupon;
import cn.valnetia.gamemaster.bean.AppCouponsResponse;
import cn.valnetia.gamemaster.data.LocalUserInfo;
import cn.valnetia.gamemaster.data.TimedListCache;
import cn.valnetia.gamemaster.data.AccountManager;
import cn.valnetia.gamemaster.data.UserSession;
import cn.valnetia.gamemaster.net.http.NetCallback;
import cn.valnetia.gamemaster.service.AccountApi;
import cn.valnetia.gamemaster.statistic.Statistic;
import cn.valnetia.gamemaster.ui.ActivityBase;
import cn.valnetia.gamemaster.ui.ActivityListRefreshBase;
import cn.valnetia.gamemaster.ui.adapter.LoadMoreAdapter;
import cn.valnetia.gamemaster.ui.uiutils.UiUtils;
import cn.valnetia.gamemaster.ui.user.ActivityTaskCenter;
import cn.valnetia.gamemaster.ui.user.Identify;
import cn.valnetia.gamemaster.ui.view.UserInfoView;

import com.google.gson.JsonParseException;
import com.brisario.viewcommon.utils.DisplayUtil;

import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONException;

/** 兑换中心Activity */
public class ActivityExchangeCenter extends ActivityListRefreshBase<AppCoupon> {

    /**
     * Looked up in onCreate and reused as the list header; refreshUserInfo dereferences it, so it
     * must be set before any listener or onResume runs.
     */
    private UserInfoView userInfoView;

    /**
     * Kept in a field so the exact instance added in onCreate can be removed in onDestroy; on any
     * session change it redraws the header for the new login state.
     */
    private final AccountManager.AccountListener sessionListener = new AccountManager.AccountListener() {

        @Override
        public void onSessionChanged(UserSession session) {
            refreshUserInfo();
        }
    };

    /**
     * Same pattern as sessionListener: redraws the header after an identify result and is removed
     * by reference in onDestroy.
     */
    private final Identify.IdentifyListener identifyListener = new Identify.IdentifyListener() {
        @Override
        public void onIdentifyResult(Identify.IdentifyResult result) {
            refreshUserInfo();
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters both listeners added in onCreate, so the shared managers stop calling back
        // into a destroyed activity and its views.
        AccountManager.getInstance().removeListener(sessionListener);
        Identify.getInstance().removeListener(identifyListener);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        userInfoView = (UserInfoView) findViewById(R.id.view_user_info);
        // Wires the history button on the existing header view; the returned view is not used
        // here.
        createHeaderView();
        // Goes through the overridden setAdapter below, so the footer is attached before the base
        // adapter is set.
        setAdapter(new ExchangeGoodsAdapter(this));
        AccountManager.getInstance().addListener(sessionListener);
        Identify.getInstance().addListener(identifyListener);

        //按钮跳转到任务中心
        TextView btn = (TextView) findViewById(R.id.text_button);
        btn.setText(R.string.activity_exchange_center_btn);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UiUtils.startActivity(getApplicationContext(), ActivityTaskCenter.class);
                // Despite its name, resetResults only reports statistics for this click; it does
                // not touch the list.
                resetResults();
            }
        });
    }

    /**
     * Sends the points-button event with either "nologin" or the user's total points as text, e.g.
     * 120 points gives "120". A logged-in user with no local info still reports "nologin". It then
     * sends a task-page entry event tagged "points".
     */
    private void resetResults() {
        String result = "nologin";
        if (AccountManager.isLoggedIn()) {
            LocalUserInfo userInfo = AccountManager.getInstance().getLocalUserInfo();
            if (userInfo != null) {
                result = "" + userInfo.getTotalPoints();
            }
        }
        Statistic.reportEvent(this, Statistic.Event.PAGE_INTEGRALEXCHANGE_CLICK_GETPOINTS, result);
        Statistic.reportEvent(this, Statistic.Event.PAGE_TASK_IN, "points");
    }

    //兑换中心底部添加该说明，即在UI绘制完成之前就加入该footer view
    @Override
    protected void setAdapter(@NonNull LoadMoreAdapter<AppCoupon> adapter) {
        LayoutInflater inflater = LayoutInflater.from(getApplicationContext());
        // Inflated with no parent, so the footer layout is not attached to any container at this
        // point.
        View footerView = inflater.inflate(R.layout.invaild_item_layout, null, false);
        getListView().addFooterView(footerView);
        super.setAdapter(adapter);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // loadCachedCoupons calls refreshUserInfo again before it decides between the cache and a
        // network refresh.
        refreshUserInfo();
        loadCachedCoupons();
    }

    @Override
    protected List<AdapterRequest<AppCoupon>> createAdapterRequests() {
        List<AdapterRequest<AppCoupon>> requests = new ArrayList<>();
        // A single loader whose parsed coupons are appended to the existing adapter items.
        requests.add(new CouponListLoader(this));
        return requests;
    }

    @Override
    protected List<ErrorRequest<AppCoupon>> createRequests() {
        List<ErrorRequest<AppCoupon>> requests = new ArrayList<>();
        // A single request whose parsed coupons replace the shown data through showData.
        requests.add(new CouponRefreshRequest(this));
        return requests;
    }

    /**
     * Static listener that empties the coupon and exchange-record caches on a session change, so
     * the next account does not see lists cached for the previous one. It is not added anywhere in
     * this class.
     */
    public static final class SessionCacheReset extends AccountManager.AccountListener {

        @Override
        public void onSessionChanged(UserSession session) {
            TimedListCache.getCouponCache().clear();
            TimedListCache.getExchangeRecordCache().clear();
        }
    }

    @Override
    public void onCreateSupportNavigateUpTaskStack(@NonNull TaskStackBuilder builder) {
        super.onCreateSupportNavigateUpTaskStack(builder);
    }

    protected PtrHandler createPtrHandler() {
        return new PtrDefaultHandler() {
            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // Pull-to-refresh may start only when the list cannot scroll further up, i.e. it
                // is already at the top.
                return !PtrDefaultHandler.canChildScrollUp(listView);
            }

            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                refresh();
            }
        };
    }

    private final class CouponRefreshRequest extends ActivityListRefreshBase.ErrorRequest<AppCoupon> {

        CouponRefreshRequest(ActivityListRefreshBase<AppCoupon> activity) {
            super(activity);
        }

        @Override
        protected boolean sendRequest() {
            // Passes this request as the network callback; the boolean from the API call is
            // returned unchanged.
            return fetchCoupons(this);
        }

        @Override
        protected void handleResponse(byte[] responseData) {
            super.handleResponse(responseData);
        }

        @Override
        protected void parseResponse(byte[] data) throws JSONException, JsonParseException {
            // The caches are written inside this call before the owner check below, so they are
            // updated even if the activity is gone.
            List<AppCoupon> coupons = parseAndCacheCoupons(data);
            if (coupons == null) {
                this.onEmptyResponse();
                return;
            }
            // The owner can be gone by the time the response arrives; in that case the parsed list
            // is simply not shown.
            ActivityListRefreshBase ref = this.owner.get();
            if (ref != null) {
                ref.showData(coupons);
            }
        }

        @Override
        protected void onFailure() {
            // Emptying the cache makes the next loadCachedCoupons call refresh from the network
            // instead of showing a stale list.
            TimedListCache.getCouponCache().clear();
        }
    }

    private final class CouponListLoader extends ActivityListRefreshBase.AdapterRequest<AppCoupon> {

        CouponListLoader(ActivityListRefreshBase<AppCoupon> activity) {
            super(activity);
        }

        @Override
        protected boolean sendRequest() {
            // With no owner left, no request is sent and false is returned.
            ActivityListRefreshBase<AppCoupon> ref = this.owner.get();
            if (ref == null) {
                return false;
            }
            return fetchCoupons(this);
        }

        @Override
        protected void parseResponse(byte[] data) throws JSONException, JsonParseException {
            List<AppCoupon> coupons = parseAndCacheCoupons(data);
            if (coupons == null) {
                this.onEmptyResponse();
                return;
            }
            ActivityListRefreshBase<AppCoupon> ref = this.owner.get();
            if (ref != null) {
                // Appends rather than replaces, unlike CouponRefreshRequest.
                ref.getAdapter().appendItems(coupons);
            }
        }
    }

    private void loadCachedCoupons() {
        refreshUserInfo();
        List<AppCoupon> cached = TimedListCache.getCouponCache().getItems();
        // getItems is expected to return a list rather than null, since isEmpty is called on it
        // directly; an empty cache triggers a full refresh.
        if (cached.isEmpty()) {
            refresh();
        } else {
            showData(cached);
        }
    }

    private void refreshUserInfo() {
        if (AccountManager.isLoggedIn()) {
            showLoggedUser();
        } else {
            showUnloggedUser();
        }
    }

    private void showUnloggedUser() {
        this.userInfoView.setUserUnLogin(this);
    }

    private void showLoggedUser() {
        LocalUserInfo userInfo = AccountManager.getInstance().getLocalUserInfo();
        // If logged in but no local info is available yet, the header keeps whatever it showed
        // before.
        if (userInfo != null) {
            showUserInfo(userInfo);
        }
    }

    private void showUserInfo(@NonNull LocalUserInfo userInfo) {
        this.userInfoView.setUserInfo(userInfo);
    }

    /**
     * The login state is passed to queryCouponList as its second argument; its return value
     * becomes the request's sendRequest result.
     */
    private static boolean fetchCoupons(@NonNull NetCallback responseHandler) {
        if (AccountManager.isLoggedIn()) {
            return AccountApi.queryCouponList(responseHandler, true);
        } else {
            return AccountApi.queryCouponList(responseHandler, false);
        }
    }

    /**
     * Returns null for null bytes, an unparseable or null response, a non-zero result code, or a
     * null or empty list. Otherwise it drops zero-type and invisible coupons, e.g. 3 coupons with
     * one of each kind give a one-item list. It can return an empty list when every coupon is
     * filtered out. The bytes are decoded with the platform default charset.
     */
    static List<AppCoupon> parseCoupons(final byte[] data) {
        if (data == null) {
            return null;
        }
        AppCouponsResponse response = AppCouponsResponse.deSerialize(new String(data));
        if (response == null || response.getResultCode() != 0) {
            return null;
        }
        List<AppCoupon> coupons = response.getCouponList();
        if (coupons == null || coupons.isEmpty()) {
            return null;
        }
        List<AppCoupon> newData = new ArrayList<>(20);
        for (AppCoupon coupon : coupons) {
            if (ExchangeGoodsAdapter.isZeroType(coupon.getCouponType())) {
                continue;
            }
            if (coupon.isInVisible()) {
                continue;
            }
            newData.add(coupon);
        }
        return newData;
    }

    private static void sortByCouponNum(List<AppCoupon> list) {

        // Collections.sort is stable, so coupons with equal coupon numbers keep the order the
        // server sent them in.
        Collections.sort(list, new Comparator<AppCoupon>() {

            int compareByCouponNum(AppCoupon lhs, AppCoupon rhs) {
                // Subtraction gives ascending order: numbers 5 and 12 give -7, so 5 comes first.
                return lhs.getCouponNum() - rhs.getCouponNum();
            }

            @Override
            public int compare(AppCoupon lhs, AppCoupon rhs) {
                return compareByCouponNum(lhs, rhs);
            }
        });
    }

    @Nullable
    private static List<AppCoupon> parseAndCacheCoupons(byte[] data) {
        // 解析结果
        List<AppCoupon> coupons = parseCoupons(data);
        // Also catches the case where parseCoupons filtered out every coupon, so callers get null
        // rather than an empty list.
        if (coupons == null || coupons.isEmpty()) {
            return null;
        }
        //按couponNum升序排列
        sortByCouponNum(coupons);
        //设置过滤后的券详情
        CouponCache.getInstance().setCoupons(coupons);
        // 缓存Timed缓存
        TimedListCache.getCouponCache().replaceItems(coupons);
        return coupons;
    }

    @Override
    protected TextView getEmptyView() {
        RelativeLayout emptyLayout = (RelativeLayout) findViewById(R.id.empty_parent);
        // Fills the screen width and the screen height minus 110 dp; if 110 dp is 330 px on a 1920
        // px screen, the height is 1590 px.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(getScreenWidth(), getScreenHeight() - DisplayUtil.dpToPx(this, 110.0F));
        // A 6 dp top margin separates the empty layout from the content above it.
        layoutParams.setMargins(0, DisplayUtil.dpToPx(this, 6.0F), 0, 0);
        emptyLayout.setLayoutParams(layoutParams);
        return (TextView) findViewById(R.id.empty_view);
    }

    protected View createHeaderView() {
        // The header is the existing user-info view from the layout, not a newly inflated one.
        View headerView = userInfoView;
        TextView textHistory = (TextView) findViewById(R.id.text_orders);
        textHistory.setText(R.string.exchange_history);
        textHistory.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Exchange history opens only for a logged-in user; otherwise a dialog asks the
                // user to log in.
                if(AccountManager.isLoggedIn()) {
                    UiUtils.startActivity(ActivityExchangeCenter.this, ActivityExchangeHistory.class);
                }else {
                    UiUtils.showMessageDialog(ActivityExchangeCenter.this, getString(R.string.exchange_history_login), null);
                }
            }
        });
        return headerView;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 1 is handled: result 1 refreshes the list and result 2 shows a success
        // toast; any other code is ignored.
        switch (requestCode) {
            case 1:
                switch (resultCode) {
                    case 1: //刷新
                        refresh();
                        break;
                    case 2: //成功
                        UiUtils.showToast(R.string.goods_exchange_success);
                        break;
                }
                break;
        }
    }

    @Override
    protected ActivityBase.ActivityType getActivityType() {
        // Classifies this screen as part of the user center.
        return ActivityBase.ActivityType.USER_CENTER;
    }

    /** 屏幕高度（像素） */
    public int getScreenHeight() {
        DisplayMetrics metrics = new DisplayMetrics();
        // A new DisplayMetrics is filled from the default display on every call; getScreenWidth
        // below does the same.
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        return metrics.heightPixels;
    }

    /** 屏幕宽度（像素） */
    public int getScreenWidth() {
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        return metrics.widthPixels;
    }

    @Override
    protected int getActionBarLayoutResId() {
        return R.layout.action_bar_for_vip;
    }

    @Override
    protected int getEmptyTextId() {
        return R.string.exchange_goods_empty;
    }

    /**
     * The layout must contain the ids looked up in this class, such as view_user_info,
     * text_button, text_orders, empty_parent and empty_view.
     */
    @Override
    protected int getLayoutId() {
        return R.layout.activity_exchange_center;
    }

}

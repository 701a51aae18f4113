/*
 * Runs the web-based membership tab: a WebH5Vip container whose URLs, loading and state are driven
 * by the shared VipH5Presenter, with this fragment carrying out its VipView calls on the web
 * container. onCreateView writes the newInstance arguments into presenter fields, then calls
 * initData, registerAccountObserver and loadVipUrl in that order. Visibility changes and onResume
 * both pass the visible state to the presenter, and web operations do nothing while the container
 * is null.
 */
package cn.valnetia.gamemaster.ui.tabvip;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import com.brisario.viewcommon.utils.ToastUtil;
import android.widget.Toast;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import cn.valnetia.gamemaster.R;
import cn.valnetia.gamemaster.tools.LoginNavigator;
import cn.valnetia.gamemaster.ui.baseui.BaseFragment;
import cn.valnetia.gamemaster.ui.uiutils.UiUtils;
import cn.valnetia.gamemaster.ui.view.Web;
import cn.valnetia.gamemaster.ui.view.WebH5Vip;
import cn.valnetia.gamemaster.ui.view.EventDispatcher;

import com.dalvolin.common.DalvolinLog;
import com.umeng.analytics.MobclickAgent;

public class FragmentVipH5 extends BaseFragment<VipH5Presenter, VipH5Presenter.VipView> implements VipH5Presenter.VipView {
    private static final String TAG = "VipH5";
    /**
     * Argument keys shared by newInstance and readArguments.
     */
    protected static final String SUB_TAB_KEY = "sub_tab";
    protected static final String PAGE_TYPE_KEY = "page_type";
    private View rootView;
    @NonNull
    private final VipH5Presenter presenter = getPresenter();

    private WebH5Vip webContainer;
    private Activity activity;
    private View actionBar;

    @NonNull
    public static FragmentVipH5 newInstance(int subTab, String pageType) {
        FragmentVipH5 fragment = new FragmentVipH5();
        Bundle args = new Bundle();
        args.putInt(SUB_TAB_KEY, subTab);
        args.putString(PAGE_TYPE_KEY, pageType);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Writes into fields of the shared presenter; missing keys fall back to 0 and "tab", and with
     * no arguments the presenter keeps whatever values it already had.
     */
    private void readArguments() {
        Bundle args = getArguments();
        if (args != null) {
            presenter.membershipType = args.getInt(SUB_TAB_KEY, 0);
            presenter.pageType = args.getString(PAGE_TYPE_KEY, "tab");
        }
    }

    private void onBackClick(View view) {
        onBackPressed();
    }

    private void initViews() {
        webContainer = rootView.findViewById(R.id.web_container);
        actionBar = rootView.findViewById(R.id.action_bar);
        View backView = rootView.findViewById(R.id.text_back);
        backView.setOnClickListener(this::onBackClick);
    }

    public void attachPresenter() {
        presenter.attachView(getPresenterView());
    }

    /**
     * Analytics page start and end follow visibility, and the presenter gets the same flag.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        if (isVisibleToUser) {
            MobclickAgent.onPageStart("H5Vip");
        } else {
            MobclickAgent.onPageEnd("H5Vip");
        }

        presenter.setVisibleToUser(isVisibleToUser);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        presenter.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Back is passed to the web page only once it reports ready; before that it is ignored.
     */
    @Override
    public void onBackPressed() {
        if (webContainer == null) {
            return;
        }

        if (isWebReady()) {
            webContainer.handleBack();
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        activity = getActivity();
        rootView = inflater.inflate(R.layout.fragment_vip_h5, container, false);
        readArguments();
        initViews();
        presenter.initData();
        presenter.registerAccountObserver();
        presenter.loadVipUrl();
        return rootView;
    }

    /**
     * The web container is destroyed before the fragment's own teardown.
     */
    @Override
    public void onDestroy() {
        if (null != webContainer) {
            webContainer.destroy(false);
        }

        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
        presenter.onPause();
    }

    /**
     * The visible hint is pushed again on resume, and onTabShown runs only when the tab is
     * visible.
     */
    @Override
    public void onResume() {
        super.onResume();
        attachPresenter();
        presenter.onResume();

        boolean currVisibleHint = getUserVisibleHint();
        presenter.setVisibleToUser(currVisibleHint);

        DalvolinLog.debug("AppInit", String.format("[%s] - onResume, user visible hint:%s", TAG, currVisibleHint));
        if (currVisibleHint) {
            presenter.onTabShown();
        }
    }

    @NonNull
    @Override
    public VipH5Presenter createPresenter() {
        return VipH5Presenter.getInstance();
    }

    @Override
    public VipH5Presenter.VipView getPresenterView() {
        return this;
    }

    /**
     * Ignored while the web container does not exist.
     */
    public void callWebFunction(@NonNull String function, @Nullable Web.JsCallback webCallback) {
        if (null == webContainer) {
            return;
        }

        webContainer.callJs(function, webCallback);
    }

    /**
     * Shows or hides the action bar.
     */
    @Override
    public void setRefreshEnabled(boolean enabled) {
        UiUtils.setVisibility(actionBar, enabled ? View.VISIBLE : View.GONE);
    }

    @Override
    public boolean canGoBack() {
        return webContainer != null && webContainer.canGoBack();
    }

    public void goBack() {
        if (null == webContainer) {
            return;
        }
        webContainer.goBack();
    }

    /**
     * Passes the JSON string to LoginNavigator.loginWithAccount with the activity captured in
     * onCreateView.
     */
    public void shareContent(@Nullable String json) {
        LoginNavigator.loginWithAccount(activity, json);
    }

    public void showLoading() {
        EventDispatcher.dispatchShowLoading();
    }

    /**
     * The presenter builds the page URL for the product type.
     */
    @Override
    public void setTab(int productType) {
        if (null == webContainer) {
            return;
        }
        webContainer.loadProductPage(presenter.buildPageUrl(productType));
    }

    @Override
    public boolean isShowing() {
        return getUserVisibleHint();
    }

    public boolean isWebReady() {
        return webContainer != null && webContainer.isReady();
    }

    public Activity getHostActivity() {
        return getActivity();
    }

    /**
     * Empty URLs and calls before the container exists are ignored.
     */
    public void loadUrl(String url) {
        if (TextUtils.isEmpty(url) || null == webContainer) {
            return;
        }

        webContainer.loadUrl(url);
    }

    @Override
    public void loadUrlWithListener(@NonNull String url, @Nullable Web.WebCallback webCallback) {
        if (null == webContainer) {
            return;
        }
        webContainer.loadUrl(url, webCallback);
    }

    @Override
    public void setTitle(String title) {
        if (activity != null) {
            activity.setTitle(title);
        }
    }

    /**
     * Reloads by asking the presenter to load the VIP URL again, as reload does.
     */
    @Override
    public void refreshWeb() {
        presenter.loadVipUrl();
    }

    /**
     * A null activity counts as finishing; the reference is taken in onCreateView.
     */
    @Override
    public boolean isActivityFinishing() {
        return activity == null || activity.isFinishing();
    }

    @Override
    public void reload() {
        presenter.loadVipUrl();
    }

    /**
     * Empty or null text shows nothing; otherwise a short toast.
     */
    @Override
    public void setPageHint(@Nullable String text) {
        if (!TextUtils.isEmpty(text)) {
            ToastUtil.showToast(text, Toast.LENGTH_SHORT);
        }
    }
}

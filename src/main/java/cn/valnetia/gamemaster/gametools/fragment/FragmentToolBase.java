/*
 * Gives every tool page the same skeleton: onCreateView stores the host activity, inflates the
 * layout through createView, then calls onPreInit, initViews and initDataAfterViews in that order.
 * Subclasses bind their views through bindTitleBar and bindEmptyView and supply layout ids and a
 * tool key. resolveToolEntrance uses the key to pick an entry from ToolEntranceRepository, and
 * applyToolName shows its name. The shared guards show the empty view whenever the activity is
 * gone or the network is down. That view's refresh button calls onRefresh.
 */
package cn.valnetia.gamemaster.gametools.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.IdRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import cn.valnetia.gamemaster.gametools.EmptyView;
import cn.valnetia.gamemaster.gametools.ToolTitleBar;
import cn.valnetia.gamemaster.gametools.data.ToolEntrance;
import cn.valnetia.gamemaster.gametools.data.ToolEntranceRepository;
import cn.valnetia.gamemaster.ui.uiutils.UiUtils;

import com.dalvolin.common.net.NetworkMonitor;
import com.dalvolin.common.utils.StringUtils2;

/**
 * 每个子类代表一个工具
 */
public abstract class FragmentToolBase extends Fragment {

    /**
     * 在initViews之后调用，用于初始化数据<br>
     */
    protected abstract void initDataAfterViews();
    /**
     * Called after the layout is inflated but before any views are bound.
     */
    protected abstract void onPreInit();

    /**
     * Attached to the empty view's refresh button by bindEmptyView.
     */
    private void onRefreshClick(View v) {
        this.onRefresh();
    }

    /**
     * Finishes the host activity only while it is still alive.
     */
    private void onBackClick(View v) {
        if (!UiUtils.isActivityGone(this.hostActivity)) {
            this.hostActivity.finish();
        }
    }

    /**
     * Also shows the empty view when returning true, so callers only need to return.
     */
    protected boolean isActivityInvalid() {
        if (UiUtils.isActivityGone(FragmentToolBase.this.hostActivity)) {
            setEmptyVisible(true);
            return true;
        }
        return false;
    }

    /**
     * Like isActivityInvalid, it shows the empty view before returning true.
     */
    protected boolean isNetworkUnavailable() {
        if (!NetworkMonitor.getInstance().isConnected()) {
            setEmptyVisible(true);
            return true;
        }
        return false;
    }

    @IdRes
    protected abstract int getEmptyViewId();

    @IdRes
    protected abstract int getTitleBarId();

    /**
     * 工具的key
     */
    protected abstract String getToolKey();

    protected EmptyView emptyView;

    protected ToolTitleBar titleBar;

    /**
     * Stays null until resolveToolEntrance finds a match; a later search that finds nothing keeps
     * the previous value.
     */
    @Nullable
    protected ToolEntrance toolEntrance;

    /**
     * Captured in onCreateView, and may be null if the fragment is not attached.
     */
    @Nullable
    protected Activity hostActivity;

    protected View rootView;

    /**
     * Does nothing before bindEmptyView has run, which makes the early guard calls harmless.
     */
    protected void setEmptyVisible(boolean visible) {
        if (this.emptyView == null) {
            return;
        }
        this.emptyView.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * getEmptyViewId must name an EmptyView in the inflated layout.
     */
    protected void bindEmptyView() {
        FragmentToolBase self = this;
        this.emptyView = this.rootView.findViewById(getEmptyViewId());
        this.emptyView.setRefreshClickListener(self::onRefreshClick);
    }

    protected abstract View createView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container);

    /**
     * 绑定标题栏
     */
    protected void bindTitleBar() {
        // Requires rootView, so it is only valid from initViews onward.
        FragmentToolBase self = this;
        this.titleBar = this.rootView.findViewById(getTitleBarId());
        this.titleBar.setBackOnClickListener(self::onBackClick);
    }

    @Override
    @Nullable
    public View onCreateView(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState) {
        // Captured first because subclasses use hostActivity while loading in initDataAfterViews.
        this.hostActivity = getActivity();

        // rootView is assigned before the init hooks because all of them look up views from it.
        this.rootView = createView(inflater, container);

        // Order matters: initViews binds the title bar and views that initDataAfterViews fills, so swapping
        // them leaves fields null.
        onPreInit();
        // init views
        initViews();
        // init data after views
        initDataAfterViews();

        return this.rootView;
    }

    /**
     * 初始化布局控件
     */
    protected abstract void initViews();

    /**
     * Takes the first non-null entrance whose key equals getToolKey. With entries null,
     * "team_competition", "translate", the translate page skips the null and the first entry and
     * stops at the third.
     */
    protected void resolveToolEntrance() {
        for (ToolEntrance t : ToolEntranceRepository.getEntrances()) {
            if (t == null) {
                continue;
            }
            if (StringUtils2.isEqual(t.getKey(), this.getToolKey())) {
                this.toolEntrance = t;
                break;
            }
        }
    }

    /**
     * Needs titleBar bound; with no resolved entrance the title is left as it is.
     */
    protected void applyToolName() {
        if (this.toolEntrance != null) {
            this.titleBar.setToolName(this.toolEntrance.getName());
        }
    }

    /**
     * Called by the empty view's refresh button, which bindEmptyView wires up.
     */
    protected abstract void onRefresh();

}

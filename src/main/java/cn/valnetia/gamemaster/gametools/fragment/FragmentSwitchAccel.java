/*
 * Tool page with a background image and one button that either launches the Jett app or offers its
 * download, depending on RegionUtils.isJettAvailable. The entrance is resolved and the background
 * loaded after the views exist; a failed or impossible load shows the empty view. onRefresh
 * registers a one-shot observer. On an acceleration-state change it unregisters itself,
 * re-resolves the entrance, reloads the background and updates the button text. Each resume also
 * refreshes the button text and sends a page-in statistics event.
 */
package cn.valnetia.gamemaster.gametools.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.FragmentActivity;

import cn.valnetia.gamemaster.AppMain;
import cn.valnetia.gamemaster.R;
import cn.valnetia.gamemaster.dialog.download.BaseDownloadDialog;
import cn.valnetia.gamemaster.dialog.download.ConsoleAppDialog;
import cn.valnetia.gamemaster.gametools.AccelStateManager;
import cn.valnetia.gamemaster.gametools.data.ToolEntrance;
import cn.valnetia.gamemaster.gametools.data.ToolEntranceRepository;
import cn.valnetia.gamemaster.statistic.UmengStatistic;
import cn.valnetia.gamemaster.ui.uiutils.UiUtils;
import cn.valnetia.gamemaster.utils.ApkHelper;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.dalvolin.common.utils.RegionUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * "游戏加速切换" 工具页面
 */
public class FragmentSwitchAccel extends FragmentToolBase {

    private ImageView bgImage;
    private TextView switchButton;

    /**
     * One instance, so the register call in onRefresh and the unregister calls refer to the same
     * observer.
     */
    @NonNull
    private final AccelObserver accelObserver = new AccelObserver();

    /**
     * The entrance is resolved in initDataAfterViews instead, just before loadBackground reads it.
     */
    @Override
    protected void onPreInit() {
        //nop
    }

    // -------------------------- override --------------------------

    @Override
    protected int getEmptyViewId() {
        return R.id.empty_view;
    }

    @Override
    protected int getTitleBarId() {
        return R.id.title_bar;
    }

    @Override
    protected String getToolKey() {
        return "switch_accel";
    }

    @Override
    protected View createView(@NonNull final LayoutInflater inflater, @Nullable final ViewGroup container) {
        return inflater.inflate(R.layout.fragment_switch_accel, container, false);
    }

    @Override
    public View onCreateView(@NonNull final LayoutInflater inflater, @Nullable final ViewGroup container, @Nullable final Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshed on every resume, so the text follows any change in Jett availability since the
        // page was last shown.
        updateSwitchButtonText();
        // This page-in event is sent on every resume, not once per view setup.
        reportPageIn();
    }

    @Override
    public void onDestroy() {
        AccelStateManager.getInstance().unregisterObserver(accelObserver);
        super.onDestroy();
    }

    @Override
    protected void initViews() {
        bindTitleBar();
        initBackground();
        initSwitchButton();
        bindEmptyView();
    }

    @Override
    protected void initDataAfterViews() {
        resolveToolEntrance();
        applyToolName();
        // Needs bgImage from initViews, so it must not run before initBackground.
        loadBackground();
    }

    @Override
    protected void onRefresh() {
        setEmptyVisible(false);
        // 页面不可用时不刷新
        if (isActivityInvalid() || isNetworkUnavailable()) {
            // A failed check returns without registering the observer, so state changes go unheard
            // until a refresh gets past this point.
            return;
        }
        AccelStateManager.getInstance().registerObserver(accelObserver);
        //刷新一下数据
        ToolEntranceRepository.start(hostActivity);
    }

    // ---------------- initViews --------------------

    private void initBackground() {
        bgImage = rootView.findViewById(R.id.switch_bg);
        NestedScrollView scrollContainer = rootView.findViewById(R.id.switch_bg_container);
        // The cast selects NestedScrollView's own listener interface for the lambda rather than
        // View's overload.
        scrollContainer.setOnScrollChangeListener((NestedScrollView.OnScrollChangeListener) (v, scrollX, scrollY, oldScrollX, oldScrollY) -> {
            onBackgroundScroll(v, scrollX, scrollY, oldScrollX, oldScrollY);
        });
    }

    // 根据滚动位置更新标题栏背景
    private void onBackgroundScroll(NestedScrollView v, int scrollX, int scrollY, int oldScrollX,
                                    int oldScrollY) {
        // Any downward offset turns the title bar background on; back at the top (scrollY 0) it
        // turns off.
        titleBar.setBackGround(scrollY > 0);
    }

    private void initSwitchButton() {
        switchButton = rootView.findViewById(R.id.switch_button);
        switchButton.setOnClickListener(new SwitchButtonClickListener());
    }

    private boolean isAccelRunning() {
        // Reports availability from RegionUtils, not whether an acceleration is running; every
        // caller uses it to choose between the open and download paths.
        return RegionUtils.isJettAvailable(AppMain.getContext());
    }

    private void launchJettApp() {
        Context context = AppMain.getContext();
        final String jettPkgName = "cn.valnetia.jett";
        // Starts the fixed package through ApkHelper using the application context.
        ApkHelper.startGame(context, jettPkgName);
    }

    private void updateSwitchButtonText() {
        // Available gives the open-now text; unavailable gives the immediate-download text.
        int idTex = isAccelRunning() ? R.string.switch_open_now : R.string.text_update_download_immediately;
        switchButton.setText(idTex);
    }

    // -------------------------- 加载bg 背景图片 --------------------------
    private void loadBackground() {
        // With no usable activity or network, neither the image nor the empty view is touched.
        if (isActivityInvalid() || isNetworkUnavailable()) {
            return;
        }
        if (toolEntrance == null) {
            // 没有入口数据，显示空页面
            setEmptyVisible(true);
            return;
        }
        RequestBuilder<Bitmap> builder = Glide.with(hostActivity).asBitmap();
        // Memory and disk caches are both skipped, so every call fetches the image again, for
        // example after the observer re-resolves the entrance.
        builder.load(toolEntrance
                        .getBackgroundImageUrl())
                .skipMemoryCache(true)
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .listener(new RequestListener<Bitmap>(){
                    @Override
                    public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {
                        //显示空页面，可以点击，刷新数据
                        setEmptyVisible(true);
                        // Returning false lets Glide still notify the target after the empty view
                        // is shown.
                        return false;
                    }
                    @Override
                    public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
                        return false;
                    }
                })
                .into(bgImage);
    }


    /**
     * 用户修改了游戏加速状态后的回调
     */
    private class AccelObserver implements AccelStateManager.AccelStateListener {
        @Override
        public void onStateChanged() {
            // Removes itself before reloading, so one change runs one reload; onRefresh has to
            // register it again.
            AccelStateManager.getInstance().unregisterObserver(accelObserver);
            resolveToolEntrance();
            applyToolName();
            loadBackground();
            updateSwitchButtonText();
        }
    }

    private class SwitchButtonClickListener implements View.OnClickListener {
        @SuppressLint("NonConstantResourceId")
        @Override
        public void onClick(View v) {
            // The click is reported before the activity check, so it is counted even when the
            // activity is gone.
            reportSwitchClick();
            FragmentActivity activity = getActivity();
            if (UiUtils.isActivityGone(activity)) {
                return;
            }
            switch (v.getId()) {
                case R.id.switch_button:
                    // Decided at click time: if Jett is available it is opened, otherwise the
                    // download dialog is offered.
                    boolean openNow = isAccelRunning();
                    if (openNow) {
                        launchJettApp();
                    } else {
                        // 弹出下载对话框
                        BaseDownloadDialog download = ConsoleAppDialog.showIfAllowed(activity, "", "tool_center");
                        // showIfAllowed may return null, in which case no download starts.
                        if (download != null) {
                            download.startDownloadIfConnected(activity, "", "tool_center");
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    }

    private void reportSwitchClick() {
        Map<String, String> map = new HashMap<>();
        map.put("next_level_page_type", "switch");
        // button_name matches the choice onClick makes next, since both read isAccelRunning at the
        // moment of the click.
        map.put("button_name", isAccelRunning() ? "open" : "download");
        ToolEntrance entrance = toolEntrance;
        map.put("enter_name", entrance == null ? "" : entrance.getName());
        UmengStatistic.sendEventWithMap(UiUtils.nonNullContext(getContext()), "tool_center_next_level_page_click", map);
    }

    private void reportPageIn() {
        Map<String, String> map = new HashMap<>();
        map.put("next_level_page_type", "switch");
        ToolEntrance entrance = toolEntrance;
        map.put("enter_name", entrance == null ? "" : entrance.getName());
        UmengStatistic.sendEventWithMap(UiUtils.nonNullContext(getContext()), "tool_center_next_level_page_page_in", map);
    }
}

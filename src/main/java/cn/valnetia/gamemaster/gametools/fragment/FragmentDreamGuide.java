/*
 * The tool page for the "xm_box" entrance shows the entrance's background image and a button that
 * opens the box app's download dialog. On first display it uses the kept entrance data. onRefresh
 * registers a one-shot observer and starts a reload of the entrances. When the reload reports
 * back, the observer unregisters itself and applies the entrance, name and background again. With
 * no entrance for this key, the empty view is shown instead of the image.
 */
package cn.valnetia.gamemaster.gametools.fragment;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;

import cn.valnetia.gamemaster.R;
import cn.valnetia.gamemaster.data.GameIconInfo;
import cn.valnetia.gamemaster.data.RegionType;
import cn.valnetia.gamemaster.dialog.download.XmBoxDialog;
import cn.valnetia.gamemaster.gametools.AccelStateManager;
import cn.valnetia.gamemaster.gametools.data.ToolEntranceRepository;
import cn.valnetia.gamemaster.ui.uiutils.UiUtils;

import com.bumptech.glide.Glide;

/**
 * "xm_box" 工具页面：介绍盒子应用，并提供下载
 */
public class FragmentDreamGuide extends FragmentToolBase {

    private ImageView bgImage;

    /**
     * The observer is kept in a field so that the same instance can be unregistered later, both by
     * itself and in onDestroy.
     */
    private final AccelStateManager.AccelStateListener entranceObserver = new AccelStateManager.AccelStateListener() {
        @Override
        public void onStateChanged() {
            // One-shot, like the other tool pages: registered again by the next onRefresh.
            AccelStateManager.getInstance().unregisterObserver(this);
            resolveToolEntrance();
            applyToolName();
            loadBackground();
        }
    };

    @Override
    protected void onPreInit() {
    }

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
        return "xm_box";
    }

    @Override
    protected View createView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container) {
        return inflater.inflate(R.layout.fragment_dream_guide, container, false);
    }

    @Override
    protected void initViews() {
        bindTitleBar();
        bgImage = rootView.findViewById(R.id.dream_guide_bg);
        rootView.findViewById(R.id.dream_guide_download).setOnClickListener(this::onDownloadClick);
        bindEmptyView();
    }

    @Override
    protected void initDataAfterViews() {
        resolveToolEntrance();
        applyToolName();
        loadBackground();
    }

    @Override
    protected void onRefresh() {
        // The empty view is hidden first. The reload's answer shows it again if there is still no
        // entrance. Without a network, the method returns before any reload starts.
        setEmptyVisible(false);
        if (isActivityInvalid() || isNetworkUnavailable()) {
            return;
        }
        // The observer is registered before the load starts, so the notification that ends the
        // load cannot arrive unobserved.
        AccelStateManager.getInstance().registerObserver(entranceObserver);
        ToolEntranceRepository.start(hostActivity);
    }

    @Override
    public void onDestroy() {
        // This drops the observer when the page closes before the reload answers, so no callback
        // reaches a destroyed page.
        AccelStateManager.getInstance().unregisterObserver(entranceObserver);
        super.onDestroy();
    }

    private void loadBackground() {
        if (isActivityInvalid()) {
            return;
        }
        if (toolEntrance == null) {
            setEmptyVisible(true);
            return;
        }
        Glide.with(hostActivity).load(toolEntrance.getBackgroundImageUrl()).into(bgImage);
    }

    /**
     * Opens the box app's download dialog; the download starts from its own button.
     */
    private void onDownloadClick(View v) {
        FragmentActivity activity = getActivity();
        if (UiUtils.isActivityGone(activity)) {
            return;
        }
        String name = toolEntrance == null ? "" : toolEntrance.getName();
        // The dialog gets a GameIconInfo with an empty package, the entrance name as its label (or
        // "" when there is none) and region UNKNOWN, together with "tool_center".
        XmBoxDialog.showIfAllowed(activity, new GameIconInfo("", name == null ? "" : name, RegionType.UNKNOWN), "tool_center");
    }
}

package cn.valnetia.gamemaster.ui.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import cn.jzvd.JzvdStd;
import cn.jzvd.b_2;
import cn.jzvd.q_2;
import cn.valnetia.gamemaster.AppMain;
import cn.valnetia.gamemaster.R;
import cn.valnetia.gamemaster.MainThreadHandler;
import cn.valnetia.gamemaster.statistic.SensorsStatistic;
import cn.valnetia.gamemaster.statistic.UmengStatistic;

import com.bumptech.glide.Glide;
import com.brisario.viewcommon.utils.ToastUtil;
import com.dalvolin.common.net.NetUtils;
import com.dalvolin.common.utils.ThreadUtils;

/**
 * Player view on top of JzvdStd that adds a non-Wi-Fi tip, a custom loading view, a click listener
 * and start/complete statistics.
 */
public class JzvdView extends JzvdStd {

    @Nullable
    private ClickListener clickListener;
    private View noWifiTipLayout;
    private LinearLayout loadingView;

    public interface ClickListener {
        void onPrimaryAction();

        void onSecondaryAction();
    }

    public JzvdView(Context context) {
        super(context);
    }

    public JzvdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private void playDirectly() {
        super.J();
    }

    @Override
    public void J() {
        if (ThreadUtils.isMainThread()) {
            super.J();
        } else {
            // Off the main thread, playback is posted, so the q_2.a call below runs before
            // super.J() does.
            MainThreadHandler.getInstance().post(this::playDirectly);
        }
        q_2.a(AppMain.getContext(), null);
    }

    @Override
    public int getLayoutId() {
        return R.layout.layout_jzvd_video;
    }

    @Override
    public void s(Context context) {
        // super.s() must run first so the layout exists for the lookups below.
        super.s(context);
        this.noWifiTipLayout = this.findViewById(R.id.no_wifi_tip_layout);
        // noWifiTipLayout must be assigned before this call, because setNoWifiTipVisibility
        // dereferences it.
        setNoWifiTipVisibility(false);
        findViewById(R.id.no_wifi_go_on_play).setOnClickListener(this);
        loadingView = findViewById(R.id.loading_view_new);
    }

    @Override
    @SuppressLint("NonConstantResourceId")
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.no_wifi_go_on_play:
                resumeAfterNoWifi();
                break;
            case R.id.fullscreen:
                B0();
                break;
        }
    }

    @Override
    protected void A0() {
        if (clickListener != null) {
            clickListener.onPrimaryAction();
        }
    }

    @Override
    protected void C0() {
        if (clickListener != null) {
            clickListener.onSecondaryAction();
        }
    }

    @Override
    protected void B0() {
        O = 0L;
        super.B0();
    }

    @Override
    protected void h() {
    }

    @Override
    public void w() {
        // super.w() is skipped when g is null, and a NullPointerException thrown inside it is
        // ignored.
        if (g != null) {
            try {
                super.w();
            } catch (NullPointerException ignore) {
                // ignored
            }
        }
    }

    /**
     * 设置点击按钮监听器
     *
     * @param listener 监听器
     */
    public void setClickListener(@Nullable ClickListener listener) {
        this.clickListener = listener;
    }

    /**
     * 设置视频封面
     *
     * @param imageUrl 封面链接
     */
    public void setCoverImg(String imageUrl) {
        Glide.with(getContext()).load(imageUrl).into(F0);
    }

    /**
     * 设置视频URL
     *
     * @param url URL
     */
    public void setVideoUrl(@NonNull String url) {
        Q(url, "");
    }

    /**
     * 设置非Wi-Fi提示是否可见
     *
     * @param visible 是否可见
     */
    public void setNoWifiTipVisibility(boolean visible) {
        // Throws if called before s() has assigned noWifiTipLayout.
        this.noWifiTipLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    @Override
    public void W() {
        if (NetUtils.isNetworkAvailable(getContext())) {
            setNoWifiTipVisibility(true);
            // The fourth argument becomes the loading view's visibility, so GONE here hides it.
            N0(GONE, GONE, GONE, GONE, VISIBLE, GONE, GONE);
        } else {
            // With no network, only a toast is shown and the tip is left unchanged.
            ToastUtil.showStringResToast(R.string.upgrade_fail_dialog_content_net_disconnect);
        }
    }

    /**
     * 非Wi-Fi网络环境下，用户选择继续播放
     */
    private void resumeAfterNoWifi() {
        setNoWifiTipVisibility(false);
        if (a == 6) {
            l.performClick();
        } else {
            b0();
        }
    }

    @Override
    public void t() {
        super.t();
        if (a == 7) {
            b1.setVisibility(View.VISIBLE);
        }
        SensorsStatistic.reportEvent(getApplicationContext(), "switch_equipment_video", "watching_process", "complete");
        UmengStatistic.onEvent("app_switch_equipment_video", "watching_process", "complete");
    }

    @Override
    public void b0() {
        try {
            // Playback starts only when c, a non-empty c.b and c.d() are all present. The tip is
            // hidden either way.
            if (c != null && !c.b.isEmpty() && c.d() != null) {
                super.M0(getContext());
                super.b0();
            }
            setNoWifiTipVisibility(false);
        } catch (NullPointerException ignore) {
            // ignored
        }
        // The start event is reported even when nothing started or an exception was swallowed.
        SensorsStatistic.reportEvent(getApplicationContext(), "switch_equipment_video", "watching_process", "start");
        UmengStatistic.onEvent("app_switch_equipment_video", "watching_process", "start");
    }

    @Override
    public void O(b_2 jzDataSource, int screen) {
        // The engine class is always DalvoLinMediaSystem.
        P(jzDataSource, screen, DalvoLinMediaSystem.class);
    }

    @Override
    public void N0(int progress,  int current, int total, int toPosition,
                   int seekTimePosition, int totalTimeDuration, int networkSpeed) {
        super.N0(progress, current, total, toPosition,
                seekTimePosition, totalTimeDuration, networkSpeed);
        // toPosition must be a View visibility constant.
        loadingView.setVisibility(toPosition);
        D0.setVisibility(View.GONE);
        // F0 receives the cover from setCoverImg, so the cover is hidden after every N0 call.
        F0.setVisibility(View.GONE);
    }
}

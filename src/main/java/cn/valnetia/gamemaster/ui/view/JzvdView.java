/*
 * Wraps the JzvdStd player in a view with its own layout, a tip overlay for non-Wi-Fi networks,
 * and a separate loading view. init() looks up the tip and loading views, so it must run before
 * setNoWifiTipVisibility() or setAllControlsVisiblity() uses them. The two back-click hooks are
 * forwarded to an optional ClickListener, and fullscreen clicks are turned into a retry from
 * position zero. Each startVideo() and each auto-completion reports a "start" or "complete" event
 * to both SensorsStatistic and UmengStatistic. setUp with a data source always selects
 * DalvoLinMediaSystem as the engine.
 */
package cn.valnetia.gamemaster.ui.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import cn.jzvd.JZDataSource;
import cn.jzvd.JZUtils;
import cn.jzvd.JzvdStd;
import cn.valnetia.gamemaster.AppMain;
import cn.valnetia.gamemaster.R;
import cn.valnetia.gamemaster.MainThreadHandler;
import cn.valnetia.gamemaster.statistic.SensorsStatistic;
import cn.valnetia.gamemaster.statistic.UmengStatistic;

import com.bumptech.glide.Glide;
import com.brisario.viewcommon.utils.ToastUtil;
import com.dalvolin.common.net.NetUtils;
import com.dalvolin.common.utils.ThreadUtils;

public class JzvdView extends JzvdStd {

    /**
     * Null when no listener is set, and the back-click hooks then do nothing.
     */
    @Nullable
    private ClickListener clickListener;
    private View noWifiTipLayout;
    private LinearLayout loadingView;

    /**
     * onPrimaryAction is called from clickBack() and onSecondaryAction from clickBackTiny().
     */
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

    /**
     * Runs the parent reset directly, and reset() posts this method when it is not on the main
     * thread.
     */
    private void playDirectly() {
        super.reset();
    }

    @Override
    public void reset() {
        if (ThreadUtils.isMainThread()) {
            super.reset();
        } else {
            // Off the main thread, the reset is posted, so the clearSavedProgress call below runs
            // before super.reset() does.
            MainThreadHandler.getInstance().post(this::playDirectly);
        }
        // Saved progress is cleared with a null URL argument on every reset, whichever thread
        // calls it.
        JZUtils.clearSavedProgress(AppMain.getContext(), null);
    }

    @Override
    public int getLayoutId() {
        return R.layout.layout_jzvd_video;
    }

    @Override
    public void init(Context context) {
        // super.init() must run first so the layout exists for the lookups below.
        super.init(context);
        this.noWifiTipLayout = this.findViewById(R.id.no_wifi_tip_layout);
        setNoWifiTipVisibility(false);
        // The view itself handles the continue button, so its clicks reach onClick below.
        findViewById(R.id.no_wifi_go_on_play).setOnClickListener(this);
        loadingView = findViewById(R.id.loading_view_new);
    }

    @Override
    @SuppressLint("NonConstantResourceId")
    public void onClick(View v) {
        super.onClick(v);
        // super.onClick(v) runs first, so the parent's own handling of the same id happens before
        // these cases.
        switch (v.getId()) {
            case R.id.no_wifi_go_on_play:
                resumeAfterNoWifi();
                break;
            case R.id.fullscreen:
                // A fullscreen click is routed to the retry path, and clickFullscreen() is
                // overridden to do nothing.
                clickRetryBtn();
                break;
        }
    }

    @Override
    protected void clickBack() {
        if (clickListener != null) {
            clickListener.onPrimaryAction();
        }
    }

    @Override
    protected void clickBackTiny() {
        if (clickListener != null) {
            clickListener.onSecondaryAction();
        }
    }

    @Override
    protected void clickRetryBtn() {
        // mCurrentPosition is zeroed before delegating, so the parent retry sees position 0.
        mCurrentPosition = 0L;
        super.clickRetryBtn();
    }

    @Override
    protected void clickFullscreen() {
    }

    @Override
    public void onCompletion() {
        // super.onCompletion() is skipped when mediaInterface is null, and a NullPointerException
        // thrown inside it is ignored.
        if (mediaInterface != null) {
            try {
                super.onCompletion();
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
        Glide.with(getContext()).load(imageUrl).into(posterImageView);
    }

    /**
     * 设置视频URL
     *
     * @param url URL
     */
    public void setVideoUrl(@NonNull String url) {
        // Passes an empty title along with the URL.
        setUp(url, "");
    }

    /**
     * 设置非Wi-Fi提示是否可见
     *
     * @param visible 是否可见
     */
    public void setNoWifiTipVisibility(boolean visible) {
        // Throws if called before init() has assigned noWifiTipLayout.
        this.noWifiTipLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    @Override
    public void showWifiDialog() {
        // With no network at all, only a toast is shown and the tip keeps its current visibility.
        if (NetUtils.isNetworkAvailable(getContext())) {
            setNoWifiTipVisibility(true);
            // Only the fifth argument is VISIBLE and the rest are GONE, so the override below
            // hides loadingView, which follows the fourth argument, and shows posterImageView
            // behind the tip.
            setAllControlsVisiblity(GONE, GONE, GONE, GONE, VISIBLE, GONE, GONE);
        } else {
            ToastUtil.showStringResToast(R.string.upgrade_fail_dialog_content_net_disconnect);
        }
    }

    /**
     * 非Wi-Fi网络环境下，用户选择继续播放
     */
    private void resumeAfterNoWifi() {
        setNoWifiTipVisibility(false);
        // A paused video is resumed through the start button's click handler. Any other state goes
        // through startVideo(), which hides the tip again and logs a start event.
        if (state == STATE_PAUSE) {
            startButton.performClick();
        } else {
            startVideo();
        }
    }

    @Override
    public void onStateAutoComplete() {
        super.onStateAutoComplete();
        // The state is checked after the parent call, so the replay label appears only if the
        // state is still STATE_AUTO_COMPLETE.
        if (state == STATE_AUTO_COMPLETE) {
            replayTextView.setVisibility(View.VISIBLE);
        }
        SensorsStatistic.trackEventWithProperty("switch_equipment_video", "watching_process", "complete");
        UmengStatistic.sendEventWithFormattedValue(getApplicationContext(), "app_switch_equipment_video", "watching_process", "complete");
    }

    @Override
    public void startVideo() {
        try {
            // Playback starts only when jzDataSource, a non-empty urlsMap and the current URL are
            // all present. The tip is hidden either way.
            if (jzDataSource != null && !jzDataSource.urlsMap.isEmpty() && jzDataSource.getCurrentUrl() != null) {
                super.registerWifiListener(getContext());
                super.startVideo();
            }
            setNoWifiTipVisibility(false);
        } catch (NullPointerException ignore) {
            // ignored
        }
        // These events are sent even when playback was not started or a NullPointerException was
        // ignored above.
        SensorsStatistic.trackEventWithProperty("switch_equipment_video", "watching_process", "start");
        UmengStatistic.sendEventWithFormattedValue(getApplicationContext(), "app_switch_equipment_video", "watching_process", "start");
    }

    @Override
    public void setUp(JZDataSource jzDataSource, int screen) {
        // The engine class is always DalvoLinMediaSystem.
        setUp(jzDataSource, screen, DalvoLinMediaSystem.class);
    }

    @Override
    public void setAllControlsVisiblity(int progress,  int current, int total, int toPosition,
                   int seekTimePosition, int totalTimeDuration, int networkSpeed) {
        super.setAllControlsVisiblity(progress, current, total, toPosition,
                seekTimePosition, totalTimeDuration, networkSpeed);
        // loadingView follows the fourth argument, while the parent's loadingProgressBar is forced
        // to GONE, so this method never leaves loadingProgressBar visible.
        loadingView.setVisibility(toPosition);
        loadingProgressBar.setVisibility(View.GONE);
        // posterImageView receives the cover from setCoverImg; its visibility follows the
        // fifth argument of setAllControlsVisiblity.
        posterImageView.setVisibility(seekTimePosition);
    }
}

/*
 * Supplies the pull-to-refresh header: a fixed-height view holding a looping Lottie animation
 * loaded from the assets folder. The refresh layout drives it through two callbacks.
 * onStartAnimator starts playback when refreshing begins. onFinish cancels playback and rewinds to
 * the first frame, so each refresh plays from the start. onMeasure forces the height to 50dp
 * whatever height the parent offers.
 */
package cn.valnetia.gamemaster.ui.pullrefresh;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.airbnb.lottie.LottieAnimationView;
import com.brisario.viewcommon.utils.DisplayUtil;
import com.scwang.smart.refresh.layout.simple.SimpleComponent;
import com.dalvolin.common.utils.AppContextProvider;

import com.scwang.smart.refresh.layout.api.RefreshHeader;
import com.scwang.smart.refresh.layout.api.RefreshLayout;

/**
 * 自定义 下拉刷新组件 SmartRefreshHeader 继承 SimpleComponent
 **/
public class SmartRefreshHeader extends SimpleComponent implements RefreshHeader {
    private final static int DEFAULT_HEIGHT_DP = 50; // 组件默认高度
    private final static String IMAGE_FOLDER = "header_refresh/"; // 资源图片目录
    private final static String ANIMATION_FILE = "header_refresh/headerRefresh.json"; // lottie配置文件
    /**
     * Both pixel sizes are computed once, when the class loads, through the application context,
     * so that context must be available before the first header is created.
     */
    private final static int headerHeightPx = DisplayUtil.dpToPx(AppContextProvider.getContext(), DEFAULT_HEIGHT_DP);
    private final static int marginPx = DisplayUtil.dpToPx(AppContextProvider.getContext(), 10f);
    private LottieAnimationView animationView; // 动画控件

    public SmartRefreshHeader(Context context) {
        this(context, null);
    }

    public SmartRefreshHeader(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SmartRefreshHeader(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        animationView = new LottieAnimationView(context);
        animationView.setImageAssetsFolder(IMAGE_FOLDER);
        animationView.setAnimation(ANIMATION_FILE);
        // INFINITE keeps the animation looping for as long as the refresh lasts, until
        // resetAnimation cancels it.
        animationView.setRepeatCount(ValueAnimator.INFINITE);

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        // Both margins fall inside the forced 50dp height, which leaves 50 - 10 - 10 = 30dp for
        // the animation itself.
        params.topMargin = marginPx;
        params.bottomMargin = marginPx;
        addView(animationView, params);
    }

    // 重置动画
    private void resetAnimation() {
        // The null check guards calls that reach this method before initView has created the view.
        if (animationView != null) {
            animationView.cancelAnimation();
            animationView.setProgress(0f);
        }
    }

    // 刷新结束时重置动画
    @Override
    public int onFinish(@NonNull RefreshLayout refreshLayout, boolean success) {
        resetAnimation();
        // Returns a delay of 0, so the layout does not hold the header open after the refresh
        // finishes.
        return 0;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The width keeps the parent's spec, but the height spec is replaced by an exact 50dp, so
        // the header never takes the height it is offered.
        super.onMeasure(widthMeasureSpec, View.MeasureSpec.makeMeasureSpec(headerHeightPx, View.MeasureSpec.EXACTLY));
    }

    // 开始播放动画
    @Override
    public void onStartAnimator(@NonNull RefreshLayout layout, int headerHeight, int extendHeight) {
        if (animationView != null) {
            animationView.playAnimation();
        }
    }
}

/*
 * Drives a two-GIF effect inside a fragment: the first GIF plays one pass, is paused while the
 * second GIF plays once, then resumes for a second pass, after which finishAnimation() is called.
 * The fields are filled in before init() runs, because init() dereferences both drawables, sets
 * their loop counts, wires the completion listeners and binds the drawables to their views. The
 * shared state field records the current phase. This lets updateAnimation pause both GIFs while
 * the fragment is hidden and restart the GIF that belongs to that phase when it is shown again.
 */
package cn.valnetia.gamemaster.ui.anim;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.View;

import cn.valnetia.gamemaster.statistic.Statistic;
import cn.valnetia.gamemaster.ui.uiutils.UiUtils;

import java.io.IOException;

import pl.droidsonroids.gif.AnimationListener;
import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifImageView;

public abstract class IDynamicEffectAnim {
    Fragment fragment;
    GifImageView firstGifView;
    GifImageView secondGifView;
    GifDrawable firstGif;
    GifDrawable secondGif;
    Context context;

    /**
     * 动画是否初始化好
     */
    boolean initialized = false;

    /**
     * 是否开始动画
     */
    boolean startPending = false;

    /**
     * Guard flags so each drawable is set on its view at most once.
     */
    private boolean firstGifShown = false;
    private boolean secondGifShown = false;

    /**
     * Returns null when decoding throws IOException, so a caller must check the result before
     * assigning it to firstGif or secondGif.
     */
    public static GifDrawable createGif(@NonNull Context context, @NonNull int resId) {
        try {
            return new GifDrawable(context.getResources(), resId);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Null-tolerant start/stop, so callers can toggle a GIF that failed to load without checking
     * it first.
     */
    static void setGifPlaying(GifDrawable gif, boolean playing) {
        if (gif == null) {
            return;
        }
        if (playing) {
            gif.start();
        } else {
            gif.stop();
        }
    }

    /**
     * Precondition: firstGif and secondGif are non-null. The first GIF gets two passes, split
     * around the single pass of the second GIF.
     */
    void init() {
        firstGif.setLoopCount(2);

        secondGif.setLoopCount(1);

        // 第一圈圆结束后，启动第二圈圆...
        firstGif.addAnimationListener(new AnimationListener() {
            @Override
            public void onAnimationCompleted(int loopNumber) {
                // loopNumber counts finished passes from 0. 0 ends the first pass and hands over
                // to the second GIF; 1 ends the resumed pass and finishes.
                if (loopNumber == 0) {
                    state = AnimationState.LABEL_DURATION;
                    UiUtils.setViewVisibility(secondGifView, View.VISIBLE); // 准备显示第二圈圆（还没播放）
                    setGifPlaying(firstGif, false);
                    setGifPlaying(secondGif, true); // 第二圈播放
                } else if (1 == loopNumber) {
                    state = AnimationState.FINISH;
                    finishAnimation();
                }
            }
        });
        // 第二圈圆动画结束后, 启动第一圈圆
        secondGif.addAnimationListener(new AnimationListener() {
            @Override
            public void onAnimationCompleted(int loopNumber) {
                // After the second GIF's single pass, the first GIF resumes for its second pass
                // and the second view is hidden again.
                state = AnimationState.SECOND_CIRCLE_DURATION;
                setGifPlaying(firstGif, true);
                UiUtils.setViewVisibility(secondGifView, View.INVISIBLE);
            }
        });
        // Binding depends on isViewReady(), and both GIFs are then paused so nothing plays until
        // updateAnimation starts one.
        bindFirstGif();
        bindSecondGif();
        setGifPlaying(firstGif, false);
        setGifPlaying(secondGif, false);
        initialized = true;

        Log.d("DynamicEffectAnim", "init anim success");
    }

    private void bindFirstGif() {
        if (firstGifShown) {
            return;
        }
        // Returns without setting the flag, so the drawable stays unbound while the view is not
        // ready.
        if (!isViewReady()) {
            return;
        }
        firstGifView.setImageDrawable(firstGif);
        firstGifShown = true;
    }

    private void bindSecondGif() {
        if (secondGifShown) {
            return;
        }
        if (!isViewReady()) {
            return;
        }
        secondGifView.setImageDrawable(secondGif);
        secondGifShown = true;
    }

    /**
     * Phases run in this order: the first pass, the second GIF ("label"), the first GIF's second
     * pass, then the finish.
     */
    enum AnimationState {
        NOT_START, FIRST_CIRCLE_DURATION, LABEL_DURATION, SECOND_CIRCLE_DURATION, FINISH
    }

    /**
     * While this is null, updateAnimation does nothing.
     */
    AnimationState state;

    public abstract boolean isReady();

    /**
     * 动画是否已经结束
     *
     * @return true表示已经不需要播放动画
     */
    abstract public boolean isFinished();

    public abstract void finishAnimation();

    public abstract boolean isViewReady();

    public abstract void onVisibilityChanged(boolean visible);

    public abstract void onStart();

    public abstract boolean isActive();

    /**
     * 更新动画状态
     *
     * @param active    动画是否激活
     * @param forceFlag 强制刷新
     */
    void updateAnimation(boolean active, boolean forceFlag) {
        if (state == null) {
            // 无状态变化征兆
            return;
        }
        // Only forced refreshes change playback; any call with forceFlag false returns here.
        if (!forceFlag) {
            return;
        }
        // All three conditions must hold. If any fails, both GIFs pause and state is kept, so the
        // same phase resumes later.
        boolean visible =
                (fragment != null) && (active) && (fragment.getUserVisibleHint());
        if (!visible) {
            setGifPlaying(firstGif, false);
            setGifPlaying(secondGif, false);
            return;
        }
        switch (state) {
            case NOT_START:
                // The statistic is reported only for AccelerateAnim, and only when the state
                // leaves NOT_START.
                if (this instanceof AccelerateAnim) {
                    if (context != null) {
                        Statistic.reportEvent(context, Statistic.Event.ACCELERATE_TREBLE_CHANNEL_UPGRADE_GIF);
                    }
                }
                // There is no break, so control falls through and starts the first GIF.
                state = AnimationState.FIRST_CIRCLE_DURATION;
            case FIRST_CIRCLE_DURATION:
                setGifPlaying(firstGif, true);
                setGifPlaying(secondGif, false);
                break;
            case LABEL_DURATION:
                setGifPlaying(firstGif, false);
                setGifPlaying(secondGif, true);
                break;
            case SECOND_CIRCLE_DURATION:
                setGifPlaying(firstGif, true);
                setGifPlaying(secondGif, false);
                break;
            // FINISH, and any state not listed above, hand control to the subclass.
            case FINISH:
            default:
                finishAnimation();
        }
    }
}

/*
 * Animates the check mark from TickView so it is drawn in. The parent constructor's setupAnimator
 * hook builds a 0-to-1 ValueAnimator whose updates store progress and invalidate, and drawTick
 * strokes only that fraction of the path. Attaching to a window queues a start, which waits one
 * second and then runs 500 ms with acceleration. Detaching queues a cancel.
 */
package cn.valnetia.gamemaster.ui.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.text.format.DateUtils;
import android.util.AttributeSet;
import android.view.animation.AccelerateInterpolator;

public class TickViewAni extends TickView {

    //打钩动画
    private ValueAnimator animator;

    /**
     * Fraction of the tick drawn, from 0 to 1. It stays 0 until the first animation update, so no
     * part of the tick is drawn before then.
     */
    private float progress;

    public TickViewAni(Context context) {
        super(context);
    }

    public TickViewAni(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TickViewAni(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        startAnimation();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        cancelAnimation();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
    }

    @Override
    protected void setupAnimator() {
        // Runs from the TickView constructor, so animator exists before any attach or detach posts
        // use it.
        animator = ValueAnimator.ofFloat(0.0f, 1.0f);
        animator.setStartDelay(1 * DateUtils.SECOND_IN_MILLIS);
        animator.setDuration(500);
        animator.setInterpolator(new AccelerateInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                progress = (float) animation.getAnimatedValue();
                invalidate();
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
            }
        });
    }

    @Override
    protected void onDraw(Canvas canvas) {
        drawTick(canvas);
    }

    @Override
    protected void drawTick(Canvas canvas) {
        // In the 200x120 example the path is about 21.5 + 48.0 = 69.5 px long. At progress 0.25
        // about 17.4 px is drawn, all within the first short stroke.
        Path dst = new Path();
        //设置path里面的内容
        pathMeasure.getSegment(0, pathMeasure.getLength() * progress, dst, true);
        dst.rLineTo(0, 0);
        //根据进度，0.0-1.0画出当前应该的图形
        canvas.drawPath(dst, tickPaint);
    }

    public void startAnimation() {
        // Posted to the view's queue instead of being run inside the attach callback.
        post(new Runnable() {
            @Override
            public void run() {
                animator.start();
            }
        });
    }

    public void cancelAnimation() {
        // Also queued, so it runs after any start posted earlier through the same queue.
        post(new Runnable() {
            @Override
            public void run() {
                animator.cancel();
            }
        });
    }

}

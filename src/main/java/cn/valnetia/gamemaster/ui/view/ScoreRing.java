/*
 * Draws a circular score gauge: a full track ring, a colored arc for a progress where 100 sweeps a
 * full circle, and a label centered inside. animateTo and animateBetween drive a ValueAnimator
 * over the integer progress. On each frame the ScoreAnimator listener writes progress, arc color
 * and the alpha and color of two text layers straight into the view's fields, then invalidates, so
 * onDraw only reads that shared state. The outgoing text fades out while the incoming subtitle
 * fades in at the same spot. onLayout fills the rectangles that drawing depends on, so nothing
 * sensible is drawn before layout.
 */
package cn.valnetia.gamemaster.ui.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.TextUtils;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import cn.valnetia.gamemaster.R;
import cn.valnetia.gamemaster.ui.uiutils.UiUtils;

import com.brisario.viewcommon.utils.DisplayUtil;

public class ScoreRing extends BaseView {


    /**
     * One end of an animation: progress on the 0–100 scale, the ring color, and the label to show
     * once that state is reached.
     */
    public static class ScoreState {

        public int progress;

        public final int color;

        public final String text;

        public ScoreState(int progress, int color, String text) {
            this.progress = progress;
            this.color = color;
            this.text = text;
        }

    }

    @NonNull
    private final RectF bounds = new RectF();

    @NonNull
    private final RectF arcBounds = new RectF();

    private final Paint progressPaint;
    private final Paint textPaint;
    private final Paint trackPaint;

    private final float strokeWidth;

    /**
     * Current drawing state, written by animateBetween or ScoreAnimator and read by onDraw; the
     * text fields form the outgoing label layer.
     */
    private int progress;
    private int textAlpha;
    private int textColor;
    private int color;
    private String text;
    @NonNull
    private final Paint.FontMetrics fontMetrics;

    /**
     * Incoming label layer; outside an animation it is the only label drawn, because text is set
     * to null.
     */
    private int subtitleAlpha;
    private int subtitleColor;
    private String subtitle;

    /**
     * The animation in progress, if any; it is cleared when cancelled or when it ends while it is
     * still the current one.
     */
    private ValueAnimator animator;

    public ScoreRing(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        Resources resources = context.getResources();
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.ScoreRing);

        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(DisplayUtil.getDimensionDip(resources.getDisplayMetrics(), ta, 2, 12));
        // The metrics are read once, after the size is set, so onDraw's centering would not follow
        // a later change of text size.
        fontMetrics = textPaint.getFontMetrics();

        strokeWidth = DisplayUtil.getDimensionPx(resources.getDisplayMetrics(), ta, 1, 6);

        progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setStrokeWidth(strokeWidth);

        // Copying progressPaint carries over anti-aliasing, stroke style and width, so only the
        // color differs between track and arc.
        trackPaint = new Paint(progressPaint);
        trackPaint.setColor(ta.getColor(R.styleable.ScoreRing_ringBackground, resources.getColor(R.color.color_EEEEEE)));

        ta.recycle();
    }

    private void drawText(Canvas canvas, String text, float x, float y,
                          int color, int alpha) {
        if (!TextUtils.isEmpty(text)) {
            textPaint.setColor(color);
            textPaint.setAlpha(alpha);
            canvas.drawText(text, x, y, textPaint);
        }
    }

    /**
     * Reporting the full height as baseline lines a parent's baseline alignment up with the ring's
     * bottom edge.
     */
    @Override
    public int getBaseline() {
        return getMeasuredHeight();
    }

    @Override
    protected int getSuggestedMinimumHeight() {
        return getSuggestedMinimumWidth();
    }

    /**
     * 84 raw pixels; the suggested height returns the same value, so the default size is square.
     */
    @Override
    protected int getSuggestedMinimumWidth() {
        return 84;
    }

    /**
     * Starts from the current progress and color, with the current subtitle as the label that
     * fades out, so a new animation picks up from what is on screen.
     */
    public void animateTo(@NonNull ScoreState state, long time) {
        animateBetween(new ScoreState(progress, color, subtitle), state, time);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawArc(arcBounds, 0.0f, 360.0f, false, trackPaint);
        // In the layout editor, sample values replace the real state so the preview shows a 70
        // percent arc with a label.
        if (isInEditMode()) {
            progress = 70;
            color = Color.BLUE;
            subtitleColor = Color.BLUE;
            subtitle = UiUtils.getStringById(null, R.string.score_class_a);
            subtitleAlpha = 255;
            text = null;
        }
        progressPaint.setColor(color);
        // A negative sweep from 270 degrees runs counterclockwise from the top. The sweep is
        // computed in int arithmetic before negation: progress 70 gives 70*360/100 = 252, and 33
        // gives 11880/100 = 118.
        canvas.drawArc(arcBounds, 270.0f, -(progress * 360 / 100), false, progressPaint);

        // The centered paint alignment puts the label's middle at tx. ty turns the font box into a
        // baseline: with height 84, top -11 and bottom 3, (84 - 3 - 11) * 0.5 + 11 = 46.
        float tx = bounds.centerX();
        // Vertically center the text inside the ring
        float ty = (bounds.height() - fontMetrics.bottom + fontMetrics.top) * 0.5f - fontMetrics.top;

        drawText(canvas, text, tx, ty, textColor, textAlpha);

        // Both labels share one position. While animating, their alphas add up to 255, so one
        // cross-fades into the other.
        drawText(canvas, subtitle, tx, ty, subtitleColor, subtitleAlpha);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // Drawing uses local coordinates, so the origin is 0,0 whatever the view's position in its
        // parent.
        bounds.set(0, 0, (right - left), (bottom - top));
        final float halfStroke = strokeWidth * 0.5f;
        arcBounds.set(bounds.left + halfStroke,
                bounds.top + halfStroke,
                bounds.right - halfStroke,
                bounds.bottom - halfStroke);
        super.onLayout(changed, left, top, right, bottom);
    }

    public void animateBetween(
            @NonNull ScoreState from,
            @NonNull ScoreState to,
            long animationTime) {
        // Cancelling first ensures that only one listener writes the shared fields at a time.
        if (animator != null) {
            animator.cancel();
            animator = null;
        }
        int fromProgress = from.progress;
        int toProgress = to.progress;
        // With equal progress no animator runs and the target is applied at once: the outgoing
        // text is cleared, and the subtitle takes its alpha from to.color.
        if (fromProgress == toProgress) {
            subtitleColor = color = to.color;
            progress = toProgress;
            subtitle = to.text;
            subtitleAlpha = Color.alpha(to.color);
            text = null;
            invalidate();
        } else {
            animator = ValueAnimator.ofInt(fromProgress, toProgress);
            animator.setDuration(animationTime);
            // One object serves as the per-frame update listener and as the end listener.
            ScoreAnimator animatorListener = new ScoreAnimator(this, from, to);
            animator.addUpdateListener(animatorListener);
            animator.addListener(animatorListener);
            animator.start();
        }
    }

    /**
     * Static, and holds the ring explicitly, so it writes the ring's private fields from outside
     * the instance.
     */
    private static class ScoreAnimator extends AnimatorListenerAdapter implements ValueAnimator.AnimatorUpdateListener {

        @NonNull
        private final ScoreRing ring;

        @NonNull
        private final ScoreState from;

        @NonNull
        private final ScoreState to;

        @NonNull
        private final ArgbEvaluator argbEvaluator = new ArgbEvaluator();

        /**
         * animateBetween only builds this when the progress values differ, yet onAnimationUpdate
         * still guards the zero case.
         */
        private final int progressDelta;

        ScoreAnimator(@NonNull ScoreRing ring, @NonNull ScoreState from, @NonNull ScoreState to) {
            this.ring = ring;
            this.from = from;
            this.to = to;
            this.progressDelta = to.progress - from.progress;
        }

        @Override
        public void onAnimationEnd(Animator animation) {
            // The field is cleared only while it still refers to this animation, so an animator
            // started after a cancel is not lost.
            if (ring.animator == animation) {
                ring.animator = null;
            }
        }

        @Override
        public void onAnimationUpdate(ValueAnimator animation) {
            ring.progress = (Integer) animation.getAnimatedValue();
            float t;
            if (progressDelta == 0) {
                t = 1.0f;
            } else {
                // The fraction comes from the integer animated value. From 20 to 80 at value 50, t
                // = 30/60 = 0.5: the arc color is halfway in ARGB, an opaque subtitle gets alpha
                // 127, and the old text gets 128.
                t = (float) (ring.progress - from.progress) / progressDelta;
            }
            ring.color = (Integer) argbEvaluator.evaluate(t, from.color, to.color);

            ring.subtitleColor = to.color;
            ring.subtitleAlpha = (int) (Color.alpha(to.color) * t);
            ring.subtitle = to.text;

            ring.textColor = from.color;
            ring.textAlpha = 255 - ring.subtitleAlpha;
            ring.text = from.text;
            ring.invalidate();
        }
    }

}

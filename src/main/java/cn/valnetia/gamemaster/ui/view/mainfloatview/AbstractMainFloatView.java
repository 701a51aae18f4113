/*
 * Base for draggable floating badges placed in a RelativeLayout page; each subclass supplies the
 * layout, image URL, fallback drawable, storage key and click action. Construction inflates the
 * layout, builds the settle animator and posts restorePosition, which places the view from a saved
 * "left:top" string or near the right edge. Touch moves change the view's margins. On release,
 * onFloatClick runs first and settleAfterDrag then slides a dragged view to the nearer screen
 * edge, saving the margins under getKey() when the slide ends. refreshBackground loads a GIF or
 * bitmap through Glide and falls back to showDefaultBg.
 */
package cn.valnetia.gamemaster.ui.view.mainfloatview;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.IntDef;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import cn.valnetia.gamemaster.AppMain;
import cn.valnetia.gamemaster.R;
import cn.valnetia.gamemaster.data.SettingsUtils;
import cn.valnetia.gamemaster.ui.uiutils.UiUtils;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.brisario.viewcommon.floatview.FloatViewParams;
import com.brisario.viewcommon.utils.DisplayUtil;
import com.dalvolin.common.utils.StringUtils2;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Main-page float view.
 */
public abstract class AbstractMainFloatView extends FrameLayout {

    protected static final String logTag = "Dalvolin";

    /**
     * Movement in raw pixels from the down point, on either axis, beyond which a gesture counts as
     * a drag rather than a click.
     */
    private static final int dragThreshold = 5;

    /**
     * Also the divisor in applySlideOffset that turns the animation value into a fraction, so
     * offset 80 means the whole slide.
     */
    private static final float hideWidth = 80f; // range of the settle animation value

    private static final long animDuration = 200; // settle animation duration

    /**
     * Default distance in dp of the view's left edge from the right screen edge when no position
     * is saved.
     */
    private static final int rightMarginDp = 94;

    /**
     * Joins left and top margins in the saved position string, e.g. "40:300"; loadPosition splits
     * on it.
     */
    public static final String separator = ":";

    @Retention(RetentionPolicy.SOURCE)
    @IntDef(value = {stateIdle, stateDragging})
    @interface ViewState {
    }

    protected static final int stateIdle = 1;

    protected static final int stateDragging = 2;

    private int screenWidth;
    private int screenHalf;
    /**
     * Raw screen coordinates: touch* hold the latest event, down* the ACTION_DOWN point used for
     * drag detection, and last* the previous event used for per-move deltas; touchX also decides
     * which edge the view settles to.
     */
    private float touchX, touchY, lastX, lastY, downX, downY;

    /**
     * Becomes stateDragging once a move passes dragThreshold and returns to idle in
     * settleAfterDrag; subclass onFloatClick implementations read it to ignore releases that ended
     * a drag.
     */
    protected @ViewState
    int state = stateIdle;

    /**
     * Cached params of this view, so the parent must be a RelativeLayout or the casts fail; filled
     * lazily on the first move or slide frame and replaced by restorePosition.
     */
    @Nullable
    private RelativeLayout.LayoutParams layoutParams;

    // Left/right edges of the view at the moment the touch was released
    private int initialLeft, initialRight;

    // Set once the user closes the view with the close button
    protected boolean closedByClick;

    /**
     * Built once in initAnimator and reused for every settle; it stays null if initView returned
     * early in edit mode.
     */
    private @Nullable
    ValueAnimator animator;

    protected ImageView imageView;

    public AbstractMainFloatView(Context context) {
        this(context, null);
    }

    public AbstractMainFloatView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AbstractMainFloatView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // Runs inside the constructor, before subclass fields are assigned, so subclass
        // getLayoutId must not depend on them.
        initView();
    }

    protected abstract void onFloatClick();

    protected abstract int getDefaultBg();

    @Nullable
    protected abstract String getImgUrl();

    protected abstract String getKey();

    protected abstract int getLayoutId();

    protected void initAnimator() {
        animator = ValueAnimator.ofFloat(0, hideWidth);
        // The animation value runs over [0, hideWidth]; applySlideOffset maps it
        // to the left margin so that the view slides to the nearest screen edge.
        animator.addUpdateListener(this::applySlideOffset);
        // Accelerating curve: the slide starts slowly and is fastest as it reaches the edge.
        animator.setInterpolator(new AccelerateInterpolator());
        animator.setDuration(animDuration);
    }

    /**
     * Initialize view.
     */
    @SuppressLint("ClickableViewAccessibility")
    protected void initView() {
        // A layout-editor preview stops here, leaving imageView, animator and the screen size
        // unset.
        if (isInEditMode()) {
            return;
        }
        LayoutInflater.from(getContext()).inflate(getLayoutId(), this);
        imageView = findViewById(R.id.bg);
        findViewById(R.id.close).setOnClickListener(this::onCloseClicked);
        initAnimator();
        screenWidth = DisplayUtil.getScreenWidth(AppMain.getContext(), true);
        // Releases whose last x lies left of this value settle to the left edge, the rest to the
        // right edge.
        screenHalf = screenWidth / 2;
        // Deferred with post so the view is attached and has layout params from its parent before
        // its margins are set.
        post(this::restorePosition);
    }

    protected void loadBitmap(Context context, RequestOptions options, String url, int defaultBgId) {
        // The bitmap goes into a CustomTarget rather than straight into imageView, so the view is
        // made visible only once an image exists; DiskCacheStrategy.NONE fetches the URL again
        // instead of reusing a disk copy.
        Glide.with(context)
                .asBitmap()
                .apply(options)
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .load(url)
                .into(new CustomTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(
                            @NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                        imageView.setImageBitmap(resource);
                        // Goes through any subclass setVisibility override, so a view closed by
                        // its button can stay hidden.
                        AbstractMainFloatView.this.setVisibility(VISIBLE);
                    }

                    @Override
                    public void onLoadCleared(@Nullable Drawable placeholder) {
                    }

                    @Override
                    public void onLoadFailed(@Nullable Drawable errorDrawable) {
                        // 加载异常则显示默认图
                        showDefaultBg(defaultBgId);
                    }
                });
    }

    protected void loadGif(Context context, RequestOptions options, String url, int defaultBgId) {
        Glide.with(context)
                .asGif()
                .apply(options)
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .load(url)
                .into(new CustomTarget<GifDrawable>() {
                    @Override
                    public void onResourceReady(
                            @NonNull GifDrawable resource,
                            @Nullable Transition<? super GifDrawable> transition) {
                        imageView.setImageDrawable(resource);
                        // -1 makes the GIF loop forever; start() is needed because the drawable is
                        // set by hand rather than by Glide's own ImageView target.
                        resource.setLoopCount(-1);
                        resource.start();
                        AbstractMainFloatView.this.setVisibility(VISIBLE);
                    }

                    @Override
                    public void onLoadCleared(@Nullable Drawable placeholder) {
                    }

                    @Override
                    public void onLoadFailed(@Nullable Drawable errorDrawable) {
                        // 加载异常则显示默认图
                        showDefaultBg(defaultBgId);
                    }
                });
    }

    /**
     * Moves the view with the finger; on release, handles the click and settles after a drag.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Raw coordinates are used because the margins change during the gesture, which would
        // shift view-relative coordinates.
        float rawX = event.getRawX();
        float rawY = event.getRawY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                touchX = rawX;
                downX = rawX;
                touchY = rawY;
                downY = rawY;
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                touchX = rawX;
                touchY = rawY;

                // Delta from the previous event, not from the down point, so each move adds its
                // own step to the current position.
                float dx = rawX - lastX;
                float dy = rawY - lastY;

                if (layoutParams == null) {
                    layoutParams = (RelativeLayout.LayoutParams) getLayoutParams();
                }
                // Example: with the view's left at 300 and the finger 12 px further right than at
                // the last event, the new left margin is 312.
                layoutParams.leftMargin = getLeft() + (int) dx;
                layoutParams.topMargin = getTop() + (int) dy;

                // 靠右不做遮挡
                if (layoutParams.leftMargin >= screenWidth - getWidth()) {
                    layoutParams.leftMargin = screenWidth - getWidth();
                }
                setLayoutParams(layoutParams);

                // Measured against the down point, so slow cumulative movement still becomes a
                // drag; once set, the flag stays until release.
                if (Math.abs(touchX - downX) > dragThreshold
                        || Math.abs(touchY - downY) > dragThreshold) {
                    state = stateDragging;
                }
                break;
            }
            // UP, CANCEL and any other action end the gesture.
            default:
                onTouchRelease();
                break;
        }
        // Recorded after every event, including DOWN, so the first MOVE has a valid previous
        // point.
        lastX = rawX;
        lastY = rawY;
        // Consuming every event keeps the rest of the gesture coming to this view.
        return true;
    }

    private void onTouchRelease() {

        // Captured before the slide starts; applySlideOffset interpolates from these fixed edges
        // rather than from the moving position.
        initialLeft = getLeft();
        initialRight = getRight();

        // Order matters: onFloatClick must run while state is still stateDragging so subclasses
        // can ignore drags, and settleAfterDrag resets state afterwards.
        onFloatClick();
        settleAfterDrag();
    }

    private void applySlideOffset(ValueAnimator animator) {
        if (layoutParams == null) {
            layoutParams = (RelativeLayout.LayoutParams) getLayoutParams();
        }

        float offset = (float) animator.getAnimatedValue();

        // Left half: the margin shrinks linearly to 0, e.g. initialLeft 400 gives 200 at offset 40
        // and 0 at offset 80.
        if (touchX < screenHalf) {
            layoutParams.leftMargin = (int) (initialLeft / hideWidth * (hideWidth - offset));
        } else {
            // Right half: the margin grows by the gap to the right edge, e.g. screen 1080, left
            // 700 and right 900 give a gap of 180, margin 790 at offset 40 and 880 at offset 80,
            // putting the right edge at 1080.
            layoutParams.leftMargin =
                    (int) (initialLeft + ((screenWidth - initialRight) / hideWidth) * offset);
        }
        setLayoutParams(layoutParams);
    }

    protected void onClosed() {
        // Sub-classes may override this method
    }

    private void onCloseClicked(View v) {
        // Set before hiding so that subclass setVisibility overrides already see it and refuse
        // later show requests.
        closedByClick = true;
        setVisibility(GONE);
        onClosed();
    }

    private void restorePosition() {
        layoutParams = (RelativeLayout.LayoutParams) getLayoutParams();
        FloatViewParams.FloatPosition pos = loadPosition();
        if (pos != null) {
            // Saved values are clamped to 0, so a position dragged partly off the top or left
            // comes back on screen.
            layoutParams.leftMargin = Math.max(0, pos.getX());
            layoutParams.topMargin = Math.max(0, pos.getY());
        } else {
            // 若没保存过位置，默认位置在右边
            layoutParams.leftMargin = screenWidth - DisplayUtil.dpToPx(AppMain.getContext(), rightMarginDp);
        }
        setLayoutParams(layoutParams);
    }

    private FloatViewParams.FloatPosition loadPosition() {
        String key = getKey();
        // The stored string is "left:top"; a missing key, fewer than two parts or a non-integer
        // part all yield null, and parts beyond two are ignored, e.g. "40:300:9" reads as (40,
        // 300).
        String s = SettingsUtils.getString(AppMain.getContext(), key, null);
        if (s == null) {
            return null;
        }
        String[] ar = s.split(separator);
        if (ar.length < 2) {
            return null;
        }
        try {
            return new FloatViewParams.FloatPosition(Integer.parseInt(ar[0]), Integer.parseInt(ar[1]));
        } catch (NumberFormatException ignored) {
            return null;
        }
    }

    private void savePosition(@Nullable RelativeLayout.LayoutParams layoutParams) {
        // Nothing is written when no params were ever cached.
        if (layoutParams == null) {
            return;
        }
        String s =
                String.format(
                        "%d%s%d", layoutParams.leftMargin, separator, layoutParams.topMargin);
        // Example: margins 0 and 300 store "0:300" under getKey().
        SettingsUtils.putString(AppMain.getContext(), getKey(), s);
    }

    /**
     * After a drag, slides the view to the nearest screen edge.
     */
    private void settleAfterDrag() {
        // A click without a drag does nothing here; state returns to idle right after the slide
        // starts, so the next gesture starts clean.
        if (state == stateDragging) {
            startSettleAnimation();
            state = stateIdle;
        }
    }

    private void startSettleAnimation() {
        if (animator != null) {
            // Clears the previous end listener so each settle saves only once; the update listener
            // added in initAnimator stays, since removeAllListeners leaves update listeners in
            // place.
            animator.removeAllListeners();
            animator.addListener(
                    new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            super.onAnimationEnd(animation);
                            // Saving at the end stores the settled edge position, not the release
                            // point.
                            savePosition(layoutParams);
                        }
                    });
            animator.start();
        }
    }

    /**
     * Sets the drawable as the background, not the image; subclasses may override this to hide
     * instead.
     */
    protected void showDefaultBg(int defaultBgId) {
        imageView.setBackground(UiUtils.getDrawableById(getContext(), defaultBgId));
        setVisibility(VISIBLE);
    }

    protected void refreshBackground() {
        int defaultBg = getDefaultBg();
        String imgUrl = getImgUrl();
        // No URL: the fallback drawable is shown at once, without any network request.
        if (StringUtils2.isEmpty(imgUrl)) {
            imageView.setBackground(UiUtils.getDrawableById(getContext(), defaultBg));
            setVisibility(VISIBLE);
            return;
        }
        RequestOptions options = new RequestOptions().error(defaultBg);
        // The type is picked from the URL string by isGifName, not from the downloaded content.
        if (StringUtils2.isGifName(imgUrl)) {
            loadGif(getContext(), options, imgUrl, defaultBg);
        } else {
            loadBitmap(getContext(), options, imgUrl, defaultBg);
        }
    }
}

/*
 * A floating overlay window that lets the user start and stop game-moment recording, add tags
 * while recording, and close itself. It follows the finger when dragged, slides to the nearer
 * screen edge after a real drag, and 5 seconds later collapses into a narrow edge tab that expands
 * again on the next touch. Touch events on the view update rawX/rawY, which are turned into window
 * coordinates and pushed to the window manager. The `state` field moves through NORMAL, DRAGGING,
 * HIDDEN and HIDE_ANIMATING to decide which of these steps run. Which buttons show follows
 * GameMomentRecorder's recording flag through refreshButtons, which runs at init, after a
 * successful start, after a stop and on expand.
 */
package cn.valnetia.gamemaster.gametools.plugin.gamemoments;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewManager;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.IntDef;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.res.ResourcesCompat;

import cn.valnetia.gamemaster.AppMain;
import cn.valnetia.gamemaster.MainThreadHandler;
import cn.valnetia.gamemaster.R;
import cn.valnetia.gamemaster.floatwindow.FloatWindowManager;
import cn.valnetia.gamemaster.permission.PermissionsManager;
import cn.valnetia.gamemaster.statistic.SensorsStatistic;
import cn.valnetia.gamemaster.ui.ActivityBase;
import cn.valnetia.gamemaster.ui.uiutils.UiUtils;

import com.airbnb.lottie.LottieAnimationView;
import com.airbnb.lottie.LottieComposition;
import com.airbnb.lottie.LottieCompositionFactory;
import com.airbnb.lottie.LottieDrawable;
import com.brisario.viewcommon.floatview.AbstractFloatView;
import com.brisario.viewcommon.floatview.FloatViewParams;
import com.brisario.viewcommon.utils.DisplayUtil;

import dalvolin.logging.SdkLog;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Reads and replaces the inherited floatViewParams and windowParams fields of AbstractFloatView to
 * resize and move its own window.
 */
public class FloatGameMomentView extends AbstractFloatView {

    @interface FilmState {
    }

    /**
     * Lint-time restriction of `state` to the four STATE_ constants. SOURCE retention drops it
     * from compiled classes.
     */
    @IntDef({STATE_HIDDEN, STATE_HIDE_ANIMATING, STATE_NORMAL, STATE_DRAGGING})
    @Retention(RetentionPolicy.SOURCE)
    @interface GameMomentMarker {
    }

    /**
     * Both Lottie animations are cancelled first so a tag or stop animation in progress never
     * carries over into the new layout. While recording, only the stop and add-tag views show;
     * otherwise only close and start show.
     */
    public void refreshButtons() {
        final boolean recording = GameMomentRecorder.getInstance().isRecording();
        addTagAnimView.cancelAnimation();
        stopRecordAnimView.cancelAnimation();

        if (recording) {
            if (recording) {
                closeButton.setVisibility(View.GONE);
                startRecordButton.setVisibility(View.GONE);
                stopRecordAnimView.setVisibility(View.VISIBLE);
                // Started through a post rather than directly, so the looping stop animation
                // begins on a later main-thread pass after its view has been made visible.
                MainThreadHandler.getInstance().post(this::playStopAnim);
                addTagAnimView.setVisibility(View.VISIBLE);
            }
        } else {
            closeButton.setVisibility(View.VISIBLE);
            startRecordButton.setVisibility(View.VISIBLE);
            stopRecordAnimView.setVisibility(View.GONE);
            stopRecordAnimView.cancelAnimation();
            addTagAnimView.setVisibility(View.GONE);
        }
    }

    private void onStartRecordClick(View view) {
            onStartRecordClickInternal();
    }

    /**
     * Nothing happens when the current activity is gone or the recorder has no permission data.
     * The start result arrives later through onFilmStateChanged, not here.
     */
    private void onStartRecordClickInternal() {
        if (UiUtils.isActivityGone(ActivityBase.getCurrentActivity())) {
            return;
        }
        final GameMomentRecorder recorder = GameMomentRecorder.getInstance();
        if (recorder.hasPermissionData()) {
                startRecording();
        }
    }

    private void startRecording() {
        // The buttons are not switched here; they change only when the callback reports success.
        GameMomentRecorder.getInstance().startRecording(AppMain.getContext(), this::onFilmStateChanged);
    }

    /**
     * Buttons are refreshed right after stopping so the start and close buttons return. The
     * end-of-recording popup is skipped when the view has no context.
     */
    private void onStopRecordClick(View view) {
        GameMomentRecorder.getInstance().stopRecording();
        refreshButtons();

        trackClick("end_film");

        Context context = getContext();
        if (context == null) {
            return;
        }
        FloatGameMomentRemindView.show(context, context.getResources().getString(R.string.game_moment_record_end_remind));
    }

    /**
     * On failure nothing changes, so the start button stays visible and no "start_film" event is
     * tracked.
     */
    private void onFilmStateChanged(boolean isSuccess) {
        if (isSuccess) {
            trackClick("start_film");
            refreshButtons();
        }
    }

    private void onAddTagClick(View view) {
            onAddTagClickInternal();
    }

    /**
     * The click is tracked whether or not the recorder accepts the tag. On success the one-shot
     * tag animation plays, and its end listener resets the icon. On failure a popup with the
     * max-add-tag string is shown instead.
     */
    private void onAddTagClickInternal() {
        boolean isSuccess = GameMomentRecorder.getInstance().recordCurrentSegment();
        trackClick("set_flag");

        if (isSuccess) {
            addTagAnimView.playAnimation();
        } else {
            Context context = getContext();
            if (context == null) {
                return;
            }
            FloatGameMomentRemindView.show(context, context.getResources().getString(R.string.game_moment_max_add_tag_remind));
        }
    }

    private void onCloseClick(View view) {
        FloatWindowManager.getInstance().dismissGameMomentView(getContext());
        trackClick("close_float_btn");
    }

    // 根据当前位置向较近的一侧贴边
    private void onSideAnimUpdate(ValueAnimator animation) {
        // `value` runs 0..100, and each frame applies to the rawX already changed by earlier
        // frames, so the motion compounds. Example with screenWidth 1080: rawX 300 is left of 540;
        // at value 10 it becomes 270, then at value 30 it becomes 189, and at 100 it becomes 0.
        // Starting from rawX 800 on the right, value 10 gives 828, and at 100 rawX reaches 1080.
        int value = (Integer) animation.getAnimatedValue();

        if (rawX < screenWidth / 2.0) {
            rawX = (rawX / 100) * (100 - value);
            sideState = SIDE_LEFT;
        } else {
            rawX = rawX + ((screenWidth - rawX) / 100) * value;
            sideState = SIDE_RIGHT;
        }

        updateViewPosition();
    }

    private static final long SIDE_ANIM_DURATION_MS = 400;
    /**
     * Delay after a drag ends before hideRunnable collapses the window into its edge tab.
     */
    private static final long HIDE_DELAY_MS = 5000;

    private static final String LOG_TAG = "DemoGameMoment";

    /**
     * NORMAL means expanded and idle. DRAGGING is set once a move passes the threshold. HIDDEN
     * means collapsed. HIDE_ANIMATING is set when a touch expands the window, and it becomes
     * NORMAL on the next DOWN unless a drag in between ends it.
     */
    private static final int STATE_HIDDEN = 0;
    private static final int STATE_HIDE_ANIMATING = 1;
    private static final int STATE_NORMAL = 2;
    private static final int STATE_DRAGGING = 3;

    private static final int FILM_IDLE = 0;
    private static final int FILM_ACTIVE = 1;

    private static final int SIDE_LEFT = 0;
    private static final int SIDE_RIGHT = 1;

    /**
     * End value of sideAnimator. onSideAnimUpdate divides by a literal 100, so the edge is reached
     * exactly when the animator ends at this value.
     */
    private static final int SIDE_ANIM_STEPS = 100;

    /** 悬浮窗界面的宽度 */
    private static final int EXPANDED_WIDTH_DP = 92;
    /** 悬浮窗界面的高度 */
    private static final int HEIGHT_DP = 44;

    /** 贴边隐藏后会漏出图标部分的宽度 */
    private static final int HIDDEN_WIDTH_DP = 20;

    /**
     * DOWN事件过滤范围，超过一定范围才算作拖拽
     */
    private static final int DRAG_THRESHOLD_PX = 5;

    /**
     * Posted by sendHideMessage and removed on every DOWN. It collapses the window only if state
     * is still NORMAL when it runs.
     */
    private final Runnable hideRunnable = () -> handleHideHalf(true);

    /**
     * Obtained once in the constructor. updateWindowXYPosition does nothing while it is null.
     */
    @Nullable
    private final WindowManager windowManager;

    /**
     * inflate with `this` as parent attaches the layout and returns `this`, so the touch listener
     * ends up on this view itself.
     */
    private View rootView;

    /**
     * Holds the buttons. It is visible while expanded and swapped with hideImage while collapsed.
     */
    private ConstraintLayout operateContainer;

    private ImageView closeButton;

    private ImageView startRecordButton;

    private LottieAnimationView stopRecordAnimView;

    private LottieAnimationView addTagAnimView;

    private ImageView hideImage;

    private @FloatGameMomentView.GameMomentMarker int state = STATE_NORMAL;

    /**
     * 贴边悬浮0表示悬浮窗停靠在左侧，1表示悬浮窗停靠在右侧
     */
    private int sideState = SIDE_RIGHT;

    /**
     * Screen coordinates of the finger, not of the window. The window's x is rawX minus
     * touchOffsetX, and the side animation rewrites rawX toward 0 or screenWidth.
     */
    private float rawX;

    private float rawY;

    /**
     * Touch position inside the view at DOWN, so the same point of the window stays under the
     * finger while dragging.
     */
    private float touchOffsetX;

    private float touchOffsetY;

    /**
     * Refreshed on every DOWN and every params build. Used for choosing and reaching an edge and
     * for the hidden tab's x.
     */
    private int screenWidth;

    private int screenHeight;

    /**
     * onTouch--DOWN事件中的X坐标
     * 作过滤之用，判断是否真正发生了拖拽
     */
    private float downRawX;

    /**
     * onTouch--DOWN事件中的Y坐标
     */
    private float downRawY;

    /**
     * Cancelled on DOWN so a snap still running does not fight a new drag.
     */
    @Nullable private ValueAnimator sideAnimator;

    /**
     * 拖拽触摸监听器
     */
    @SuppressLint("ClickableViewAccessibility")
    private final View.OnTouchListener touchListener = new View.OnTouchListener() {
        @SuppressLint("ClickableViewAccessibility")
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Returns true for every action so the view keeps receiving the rest of the gesture
            // after DOWN.
            switch (event.getAction()) {
                case MotionEvent.ACTION_OUTSIDE:
                    break;

                case MotionEvent.ACTION_DOWN:
                    handleActionDown(event);
                    break;

                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_POINTER_UP:
                    handleActionUp();
                    break;

                case MotionEvent.ACTION_MOVE:

                    // The window follows the finger on every move, even below the threshold. The
                    // threshold only decides whether UP counts as a drag. From a DOWN at
                    // (500,900), a move to (503,904) stays a tap, while (506,900) differs by 6 > 5
                    // px and sets DRAGGING.
                    rawX = event.getRawX();
                    rawY = event.getRawY();

                    updateViewPosition();

                    if (Math.abs(rawX - downRawX) > DRAG_THRESHOLD_PX || Math.abs(rawY - downRawY) > DRAG_THRESHOLD_PX) {
                        state = STATE_DRAGGING;
                    }

                    break;

                default:
            }

            return true;
        }
    };
    
    private void playStopAnim() {
        stopRecordAnimView.playAnimation();
    }

    public FloatGameMomentView(Context context) {
        super(context);
        // The window manager must be taken before initView, which may already need it through
        // refreshButtons.
        windowManager = DisplayUtil.getWindowManager(context);
        this.initView();
    }

    private void bindHideImage() {
        hideImage = rootView.findViewById(R.id.hide_img);
    }

    @SuppressLint("ClickableViewAccessibility")
    private void initView() {
        rootView = LayoutInflater.from(getContext()).inflate(R.layout.layout_game_moment_float_view, this);
        rootView.setOnTouchListener(touchListener);
        bindViews();
        initSideAnim();
        bindHideImage();
        // Needs the views found by bindViews, so it runs last.
        refreshButtons();
    }

    /**
     * Compositions load from assets asynchronously and are set only when the load reports a
     * non-null result. The image asset folders are set beforehand so each composition's images
     * resolve from its own folder.
     */
    private void bindViews() {

        operateContainer = rootView.findViewById(R.id.operate_btn_container);
        closeButton = rootView.findViewById(R.id.float_view_close_btn);
        startRecordButton = rootView.findViewById(R.id.float_view_start_record_btn);
        stopRecordAnimView = rootView.findViewById(R.id.float_view_stop_record_animation_view);
        stopRecordAnimView.setImageAssetsFolder("float_view_in_record/");

        LottieCompositionFactory.fromAsset(
                getContext(),
                "float_view_in_record/data.json"
        ).addListener(this::applyStopAnimComposition);

        // The stop animation loops until refreshButtons cancels it.
        stopRecordAnimView.setRepeatCount(LottieDrawable.INFINITE);

        addTagAnimView = rootView.findViewById(R.id.add_tag_success);
        addTagAnimView.setImageAssetsFolder("float_view_add_tag/");

        LottieCompositionFactory.fromAsset(
                getContext(),
                "float_view_add_tag/data.json"
        ).addListener(this::applyAddTagComposition);

        // Only the end event matters: once the tag animation finishes, the static icon is restored
        // a little later.
        addTagAnimView.addAnimatorListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                scheduleAddTagReset();
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });

        // Plays once for each accepted tag.
        addTagAnimView.setRepeatCount(0);

        startRecordButton.setOnClickListener(view -> onStartRecordClick(view));

        stopRecordAnimView.setOnClickListener(view -> onStopRecordClick(view));

        addTagAnimView.setOnClickListener(view -> onAddTagClick(view));

        closeButton.setOnClickListener(view -> onCloseClick(view));
    }

    /**
     * Rewinds the animation to its first frame and sets the static add-tag drawable as background.
     */
    private void resetAddTagIcon() {
        addTagAnimView.setProgress(0);
        addTagAnimView.clearAnimation();
        addTagAnimView.setBackground(ResourcesCompat.getDrawable(getResources(), R.drawable.game_moment_float_view_add_tag_icon, null));
    }

    /**
     * with_audio is sent as the string "TRUE" or "FALSE", based on the record-audio permission at
     * the moment of the click.
     */
    private void trackClick(String clickAction) {
        SensorsStatistic.trackEventWhenReady("app_record_film_click",
                "click_action", clickAction,
                "with_audio", PermissionsManager.hasRecordAudioPermission(getContext()) ? "TRUE" : "FALSE");
    }

    private void scheduleAddTagReset() {
        MainThreadHandler.getInstance().postDelayed(() -> resetAddTagIcon(), 200);
    }

    /**
     * Turns the finger position into the window's top-left by subtracting the touch offsets;
     * fractions are truncated by the int cast.
     */
    private void updateViewPosition() {
        updateWindowXYPosition((int) (rawX - touchOffsetX), (int) (rawY - touchOffsetY));
    }

    /**
     * Params for the collapsed tab: 20 dp wide, the same height. Without a position it sits on the
     * right edge at 4/5 of the screen height; for example, at 1080x2400 with density 3 it is 60 px
     * wide at x=1020, y=1920. Also refreshes the screen size fields and stores the params in the
     * inherited floatViewParams.
     */
    public FloatViewParams createHiddenViewParams(Context context, FloatViewParams.FloatPosition position) {
        FloatViewParams viewParams = new FloatViewParams();

        screenWidth = DisplayUtil.getScreenWidth(AppMain.getContext(), true);
        screenHeight = DisplayUtil.getScreenHeight(AppMain.getContext(), true);
        viewParams.height = DisplayUtil.dpToPx(context, HEIGHT_DP);

        final int width = DisplayUtil.dpToPx(context, HIDDEN_WIDTH_DP);
        viewParams.width = width;

        if (position != null) {
            viewParams.x = position.getX();
            viewParams.y = position.getY();
        } else {
            viewParams.x = screenWidth - width;
            viewParams.y = screenHeight * 4 / 5;
        }

        viewParams.setScreenWidth(screenWidth);
        viewParams.setScreenHeight(screenHeight);
        super.floatViewParams = viewParams;
        return viewParams;
    }

    @Override
    public FloatViewParams initFloatViewParams(Context context, FloatViewParams.FloatPosition position) {
        FloatViewParams viewParams = new FloatViewParams();

        screenWidth = DisplayUtil.getScreenWidth(AppMain.getContext(), true);
        screenHeight = DisplayUtil.getScreenHeight(AppMain.getContext(), true);
        viewParams.height = DisplayUtil.dpToPx(context, HEIGHT_DP);

        final int width = DisplayUtil.dpToPx(context, EXPANDED_WIDTH_DP);
        viewParams.width = width;

        if (position != null) {
            viewParams.x = position.getX();
            viewParams.y = position.getY();
        } else {
            viewParams.x = screenWidth - width;
            viewParams.y = screenHeight * 4 / 5;
        }

        viewParams.setScreenWidth(screenWidth);
        viewParams.setScreenHeight(screenHeight);
        super.floatViewParams = viewParams;
        return viewParams;
    }

    /**
     * Steps 0..100 over 400 ms with acceleration, so the slide starts slowly and speeds up toward
     * the edge.
     */
    private void initSideAnim() {
        sideAnimator = ValueAnimator.ofInt(0, SIDE_ANIM_STEPS);
        sideAnimator.addUpdateListener(animation -> onSideAnimUpdate(animation));
        sideAnimator.setInterpolator(new AccelerateInterpolator());
        sideAnimator.setDuration(SIDE_ANIM_DURATION_MS);
    }

    private void startSideAnim() {

        if (sideAnimator != null) {
            sideAnimator.start();
        }
    }
    /**
     * Writes into the inherited windowParams and pushes them through the cached window manager.
     * WindowManager throws IllegalArgumentException when the view is not attached, and that
     * exception is ignored here, so a move after the window is gone has no effect.
     */
    private synchronized void updateWindowXYPosition(int x, int y) {
        ViewManager manager = windowManager;
        if (manager == null || windowParams == null) {
            return;
        }

        windowParams.x = x;
        windowParams.y = y;

        try {
            manager.updateViewLayout(this, windowParams);
        } catch (IllegalArgumentException e) {
        }
         
    }
    private void handleActionDown(MotionEvent event) {
        // Logs the values from before this touch, since the screen size, offsets and rawX are
        // refreshed only afterwards.
        SdkLog.logDebug("[%s] - action down state=%s, screenWidth=%s, screenHeight=%s, xInView=%s, xInScreen=%s",
                LOG_TAG, state, screenWidth, screenHeight, touchOffsetX, rawX);
        // Picks up a rotation or size change before any positions are computed.
        updateScreenWidthHeight();

        touchOffsetX = event.getX();
        touchOffsetY = event.getY();

        if (sideAnimator != null) {
            sideAnimator.cancel();
        }
        rawX = downRawX = event.getRawX();
        rawY = downRawY = event.getRawY();

        // Must follow the rawY and touchOffsetY updates, because the expanded window's y is
        // computed from them. This expands a hidden window, or turns HIDE_ANIMATING into NORMAL.
        handleHideHalf(false);

        // Stops a pending collapse so the window does not shrink under the finger.
        removeCallbacks(hideRunnable);
    }

    private void handleActionUp() {
        SdkLog.logDebug("[%s] - action up state=%s, xInView=%s, xInScreen=%s", LOG_TAG, state, touchOffsetX, rawX);
        // Only a touch that passed the drag threshold leads to snapping and a later collapse; a
        // tap leaves state as it was.
        standBySide();
    }

    private void handleHideHalf(boolean isHide) {

        SdkLog.logDebug("[%s] - handleHideHalf hide=%s, state=%s, sideState=%s", LOG_TAG, isHide, state, sideState);
        Context context = getContext();

        if (isHide) {
            // A collapse is allowed only from NORMAL, so a pending collapse does nothing while a
            // new drag or expand is in progress.
            if (state != STATE_NORMAL) {
                return;
            }

            state = STATE_HIDDEN;
            hideImage.setVisibility(View.VISIBLE);
            operateContainer.setVisibility(View.GONE);

            final FrameLayout.LayoutParams imgLP = (FrameLayout.LayoutParams) hideImage.getLayoutParams();

            FloatViewParams.FloatPosition position;
            if (sideState == SIDE_LEFT) {
                position = new FloatViewParams.FloatPosition(0, (int) (rawY - touchOffsetY));
                imgLP.gravity = Gravity.START;
                hideImage.setBackgroundResource(R.drawable.game_moment_float_view_left_hide_icon);
            } else {
                // The right-side tab is placed so its 20 dp width ends at the screen edge.
                position = new FloatViewParams.FloatPosition(screenWidth - DisplayUtil.dpToPx(context, HIDDEN_WIDTH_DP), (int) (rawY - touchOffsetY));
                imgLP.gravity = Gravity.END;
                hideImage.setBackgroundResource(R.drawable.game_moment_float_view_hide_icon);
            }

            hideImage.setLayoutParams(imgLP);

            // Replaces the inherited params, then applies them to the window at once through
            // updateSystemWindow.
            FloatViewParams viewParams = this.createHiddenViewParams(context, position);

            updateSystemWindow(initSystemWindowParams(context, viewParams));

        } else {
            if (state == STATE_HIDDEN) {
                state = STATE_HIDE_ANIMATING;
                hideImage.setVisibility(View.GONE);
                operateContainer.setVisibility(View.VISIBLE);

                refreshButtons();

                // On the right side x becomes screenWidth minus 92 dp, so the wider expanded
                // window stays fully on screen; on the left x is 0.
                FloatViewParams viewParams = initFloatViewParams(context, sideState == SIDE_LEFT ? new FloatViewParams.FloatPosition(0, (int) (rawY - touchOffsetY)) : new FloatViewParams.FloatPosition(
                        screenWidth - DisplayUtil.dpToPx(context, EXPANDED_WIDTH_DP),
                        (int) (rawY - touchOffsetY))
                );

                updateSystemWindow(initSystemWindowParams(context, viewParams));

            } else if (state == STATE_HIDE_ANIMATING) {
                state = STATE_NORMAL;
            }

        }
    }

    /**
     * Fetches a window manager from the view's context on every call instead of using the cached
     * field, and ignores any exception from the update.
     */
    private void updateSystemWindow(WindowManager.LayoutParams windowParams) {
        Context context = getContext();
        if (context == null) {
            return;
        }
        ViewManager manager = DisplayUtil.getWindowManager(context);
        if (manager != null) {
            try {
                manager.updateViewLayout(this, windowParams);
            } catch (Exception e) {
            }
        }
    }

    /**
     * Removing before posting leaves at most one pending collapse, due 5 seconds after the latest
     * drag.
     */
    private void sendHideMessage() {
        removeCallbacks(hideRunnable);
        postDelayed(hideRunnable, HIDE_DELAY_MS);
    }

    /**
     * Ends a drag: state returns to NORMAL, the edge slide starts, and the collapse is scheduled.
     */
    private void standBySide() {
        SdkLog.logDebug("[%s] - standBySide state=%s",
                LOG_TAG, state);

        if (state == STATE_DRAGGING) {
            state = STATE_NORMAL;
            startSideAnim();
            sendHideMessage();
        }
    }

    /**
     * Also copies the new size into the inherited params, when present, so they match the current
     * screen.
     */
    private void updateScreenWidthHeight() {
        screenWidth = DisplayUtil.getScreenWidth(AppMain.getContext(), true);
        screenHeight = DisplayUtil.getScreenHeight(AppMain.getContext(), true);
        if(super.floatViewParams != null) {
            super.floatViewParams.screenWidth = screenWidth;
            super.floatViewParams.screenHeight = screenHeight;
        }
    }

    /**
     * Called by the asset load listener; a null result leaves the view without a composition.
     */
    private void applyStopAnimComposition(LottieComposition composition) {
        if (composition != null) {
            stopRecordAnimView.setComposition(composition);
        }
    }

    private void applyAddTagComposition(LottieComposition composition) {
        if (composition != null) {
            addTagAnimView.setComposition(composition);
        }
    }
}

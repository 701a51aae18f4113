/*
 * Full-screen overlay that plays a looping Lottie tutorial for one of three guide line edit modes,
 * with the matching tip text. The constructor inflates the layout, looks up the animation and tip
 * views, attaches a touch listener and then calls showTutorial, which needs both views to be set.
 * The animation data loads asynchronously, and the loaded composition is applied through a
 * listener. Any touch that reaches the view asks FloatWindowManager to dismiss the tutorial.
 */
package cn.valnetia.gamemaster.gametools.plugin.mobaGuideLine;

import android.content.Context;
import android.graphics.PixelFormat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import cn.valnetia.gamemaster.AppMain;
import cn.valnetia.gamemaster.R;
import cn.valnetia.gamemaster.floatwindow.FloatWindowManager;

import com.airbnb.lottie.LottieAnimationView;
import com.airbnb.lottie.LottieComposition;
import com.airbnb.lottie.LottieCompositionFactory;
import com.airbnb.lottie.LottieDrawable;
import com.brisario.viewcommon.floatview.AbstractFloatView;
import com.brisario.viewcommon.floatview.FloatViewParams;
import com.brisario.viewcommon.utils.DisplayUtil;
import com.dalvolin.common.utils.DalvolinEnvUtils;

public class FloatGuideLineEditTutorial extends AbstractFloatView {

    /**
     * Values that showTutorial accepts; any other value matches no case and leaves the animation
     * and tip text untouched.
     */
    public static final int MODE_VERTICAL = 0;
    public static final int MODE_HORIZONTAL = 1;
    public static final int MODE_OVAL = 2;

    private final View rootView;

    private LottieAnimationView animationView;
    private TextView tipText;

    public FloatGuideLineEditTutorial(@NonNull Context context, @EditTutorialType int type) {
        super(context);
        // With a non-null parent, inflate attaches the layout and returns that parent, so rootView
        // is this float view itself.
        rootView = LayoutInflater.from(getContext()).inflate(R.layout.float_guide_line_tutorial, this);
        // Must run before showTutorial, which dereferences animationView and tipText.
        initView();

        setupTouchListener();

        showTutorial(type);
    }

    private void setupTouchListener() {
        // Returning false leaves the event unconsumed; dismissal is requested from whatever touch
        // event reaches the view.
        rootView.setOnTouchListener((v, event) -> {
            FloatWindowManager.getInstance().dismissMobaTutorialView(AppMain.getContext());
            return false;
        });
    }

    /**
     * A null result is ignored, so the view keeps any composition it already has.
     */
    private void applyVerticalComposition(LottieComposition composition) {
        if (composition != null) {
            animationView.setComposition(composition);
        }
    }

    /**
     * Same handling as the vertical case, for the horizontal asset.
     */
    private void applyHorizontalComposition(LottieComposition composition) {
        if (composition != null) {
            animationView.setComposition(composition);
        }
    }

    /**
     * Same handling as the vertical case, for the oval asset.
     */
    private void applyOvalComposition(LottieComposition composition) {
        if (composition != null) {
            animationView.setComposition(composition);
        }
    }

    private void initView() {
        animationView = rootView.findViewById(R.id.tutorial_view);
        tipText = rootView.findViewById(R.id.tv_tutorial_remind);
    }

    public void showTutorial(@EditTutorialType int type) {
        switch (type) {
            case MODE_VERTICAL:
                // The images folder is set before the load so that images referenced by the JSON
                // resolve from the matching mode's folder.
                animationView.setImageAssetsFolder("guide_line_edit_tutorial_vertical/images");
                // fromAsset loads off the call path; the listener applies the composition once it
                // is ready, which can be after the playAnimation call below.
                LottieCompositionFactory.fromAsset(getContext(), "guide_line_edit_tutorial_vertical/data.json")
                        .addListener(v -> applyVerticalComposition(v));

                // INFINITE keeps the tutorial looping until the overlay is dismissed.
                animationView.setRepeatCount(LottieDrawable.INFINITE);
                animationView.playAnimation();

                tipText.setText(R.string.moba_guide_line_vertical_edit_tutorial);
                break;
            case MODE_HORIZONTAL:
                animationView.setImageAssetsFolder("guide_line_edit_tutorial_horizontal/images");
                LottieCompositionFactory.fromAsset(getContext(), "guide_line_edit_tutorial_horizontal/data.json")
                        .addListener(v -> applyHorizontalComposition(v));

                animationView.setRepeatCount(LottieDrawable.INFINITE);
                animationView.playAnimation();

                tipText.setText(R.string.moba_guide_line_horizontal_edit_tutorial);
                break;
            case MODE_OVAL:
                animationView.setImageAssetsFolder("guide_line_edit_tutorial_oval/images");
                LottieCompositionFactory.fromAsset(getContext(), "guide_line_edit_tutorial_oval/data.json")
                        .addListener(v -> applyOvalComposition(v));

                animationView.setRepeatCount(LottieDrawable.INFINITE);
                animationView.playAnimation();

                tipText.setText(R.string.moba_guide_line_oval_edit_tutorial);
                break;
        }
    }

    @Override
    public FloatViewParams initFloatViewParams(Context context, @Nullable FloatViewParams.FloatPosition position) {
        floatViewParams = new FloatViewParams();
        int screenWidth = DisplayUtil.getScreenWidth(context, true);
        int screenHeight = DisplayUtil.getScreenHeight(context, true);
        // The window covers the whole screen from the top-left origin.
        floatViewParams.width = screenWidth;
        floatViewParams.height = screenHeight;
        floatViewParams.x = 0;
        floatViewParams.y = 0;
        floatViewParams.setScreenWidth(screenWidth);
        floatViewParams.setScreenHeight(screenHeight);
        return floatViewParams;
    }

    @Override
    public WindowManager.LayoutParams initSystemWindowParams(Context context, FloatViewParams floatViewParams) {
        windowParams = new WindowManager.LayoutParams();
        windowParams.packageName = context.getPackageName();
        // NOT_FOCUSABLE keeps key input with the app underneath, and KEEP_SCREEN_ON stops the
        // display sleeping while the tutorial shows. The window is touchable and full screen, so
        // it receives the touches that trigger dismissal.
        windowParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS
                | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON | WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_SCALED
                | WindowManager.LayoutParams.FLAG_LAYOUT_INSET_DECOR | WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
        // TYPE_APPLICATION_OVERLAY is the overlay type required from Android 8.0 on; older
        // releases use TYPE_SYSTEM_ALERT.
        windowParams.type = DalvolinEnvUtils.isOreoOrAbove() ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY : WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
        windowParams.format = PixelFormat.TRANSLUCENT;
        // START|TOP makes x and y offsets from the top-left corner.
        windowParams.gravity = Gravity.START | Gravity.TOP;
        windowParams.width = floatViewParams.width;
        windowParams.height = floatViewParams.height;
        windowParams.x = floatViewParams.x;
        windowParams.y = floatViewParams.y;
        return windowParams;
    }

    /**
     * Declares no members or retention; it labels the mode parameters but does not restrict the
     * int values passed.
     */
    public @interface EditTutorialType {
    }
}

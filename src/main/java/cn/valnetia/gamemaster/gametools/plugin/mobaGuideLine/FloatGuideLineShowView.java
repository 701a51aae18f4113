/*
 * Full-screen, semi-transparent overlay that draws guide lines over the game. The first showGuides
 * call with non-null data creates a GuideLineShowView that fills the layout. Later calls update
 * that same child in place and invalidate it. The window is not touchable, so input passes through
 * to the game underneath.
 */
package cn.valnetia.gamemaster.gametools.plugin.mobaGuideLine;

import android.content.Context;
import android.graphics.PixelFormat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import cn.valnetia.gamemaster.AppMain;
import cn.valnetia.gamemaster.R;
import cn.valnetia.gamemaster.gametools.plugin.mobaGuideLine.data.GuideLineBean;

import com.brisario.viewcommon.floatview.AbstractFloatView;
import com.brisario.viewcommon.floatview.FloatViewParams;
import com.brisario.viewcommon.utils.DisplayUtil;
import com.dalvolin.common.utils.DalvolinEnvUtils;

import java.util.List;

/***
 * 道路轨迹展示UI
 */
public class FloatGuideLineShowView extends AbstractFloatView {

    private final View rootView;

    /**
     * Null until the first showGuides call with non-null data, then reused for every later call.
     */
    private GuideLineShowView guideView;

    public FloatGuideLineShowView(@NonNull Context context) {
        super(context);
        rootView = LayoutInflater.from(getContext()).inflate(R.layout.float_guides_show_layout, this);
    }

    /***
     * 展示引导线
     * @param data 数据信息
     * @param mode 展示模式
     */
    public void showGuides(@Nullable List<GuideLineBean> data, @GuideLineShowView.GuideLineMode int mode) {
        // Null data leaves any guides already drawn unchanged.
        if (data == null){
            return;
        }
        if (guideView != null) {
            // Reuse path: setData swaps in the new data and mode, and invalidate forces the child
            // to redraw with them.
            guideView.setData(data, mode);
            guideView.invalidate();
            return;
        }

        // First call: the data and mode go in through the constructor, and MATCH_PARENT stretches
        // the child over the full-screen window.
        guideView = new GuideLineShowView(getContext(), data, mode);
        ConstraintLayout.LayoutParams lp = new ConstraintLayout.LayoutParams(
                ConstraintLayout.LayoutParams.MATCH_PARENT,
                ConstraintLayout.LayoutParams.MATCH_PARENT);
        addView(guideView, lp);
    }

    @Override
    public FloatViewParams initFloatViewParams(Context context, @Nullable FloatViewParams.FloatPosition position) {
        floatViewParams = new FloatViewParams();
        // Screen size comes from the application context, not the context argument; the window
        // spans the full screen from (0, 0).
        int screenWidth = DisplayUtil.getScreenWidth(AppMain.getContext(), true);
        int screenHeight = DisplayUtil.getScreenHeight(AppMain.getContext(), true);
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
        // FLAG_NOT_TOUCHABLE means the window receives no touch events, so the drawn guides never
        // block taps meant for the game.
        windowParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS
                | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE | WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
        windowParams.type = DalvolinEnvUtils.isOreoOrAbove() ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY : WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;

        // Renders the whole window, lines included, at 70% opacity on top of the translucent pixel
        // format.
        windowParams.alpha = 0.7f;

        windowParams.format = PixelFormat.TRANSLUCENT;
        windowParams.gravity = Gravity.START | Gravity.TOP;
        windowParams.width = floatViewParams.width;
        windowParams.height = floatViewParams.height;
        windowParams.x = floatViewParams.x;
        windowParams.y = floatViewParams.y;
        return windowParams;
    }
}

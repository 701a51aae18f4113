/*
 * Shows a full-screen, partly transparent overlay holding a SelectView. It overrides both
 * parameter builders. The float params always cover the whole screen from the top-left corner. The
 * window params stop the window from taking touches or focus, so input goes to whatever lies
 * beneath. refresh only forwards to the SelectView.
 */
package cn.valnetia.gamemaster.gametools.plugin.jccStrategy.floatview;

import android.content.Context;
import android.graphics.PixelFormat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import cn.valnetia.gamemaster.R;
import cn.valnetia.gamemaster.gametools.plugin.jccStrategy.customview.SelectView;

import com.brisario.viewcommon.floatview.AbstractFloatView;
import com.brisario.viewcommon.floatview.FloatViewParams;
import com.brisario.viewcommon.utils.DisplayUtil;
import com.dalvolin.common.utils.AppContextProvider;
import com.dalvolin.common.utils.DalvolinEnvUtils;

/**
 * 英雄搭配 选择界面
 */
public class FloatJccSelectView extends AbstractFloatView {

    private final SelectView selectView;

    public FloatJccSelectView(@NonNull Context context) {
        super(context);
        final LayoutInflater inflater = LayoutInflater.from(getContext());
        final View view = inflater.inflate(R.layout.float_jcc_select_layout, this);
        selectView = view.findViewById(R.id.jcc_select_view);
    }

    @Override
    public FloatViewParams initFloatViewParams(Context context, @Nullable FloatViewParams.FloatPosition position) {
        final FloatViewParams params = new FloatViewParams();
        final int width = DisplayUtil.getScreenWidth(AppContextProvider.getContext(), true);
        final int height = DisplayUtil.getScreenHeight(AppContextProvider.getContext(), true);
        params.width = width;
        params.height = height;
        params.y = 0;
        params.x = 0;
        params.setScreenWidth(width);
        params.setScreenHeight(height);
        floatViewParams = params;
        return params;
    }

    @Override
    public WindowManager.LayoutParams initSystemWindowParams(Context context, FloatViewParams floatViewParams) {
        final WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        params.packageName = context.getPackageName();
        // NOT_TOUCHABLE and NOT_FOCUSABLE keep the window from taking any touch or key input, so
        // the overlay is display-only; the layout flags let it extend over the full screen,
        // including the status bar area.
        params.flags = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS
                | WindowManager.LayoutParams.FLAG_FULLSCREEN
                | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS
                | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
                | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
                | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        // Android O and later require TYPE_APPLICATION_OVERLAY for app overlay windows, so older
        // versions fall back to TYPE_PHONE.
        if (DalvolinEnvUtils.isOreoOrLater()) {
            params.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        } else {
            params.type = WindowManager.LayoutParams.TYPE_PHONE;
        }
        // Window-level alpha, so the whole overlay, content included, draws at 70% opacity.
        params.alpha = 0.7f;
        params.format = PixelFormat.TRANSLUCENT;
        // Top-left gravity makes x and y offsets from the screen's top-left corner.
        params.gravity = Gravity.START | Gravity.TOP;
        params.width = floatViewParams.width;
        params.height = floatViewParams.height;
        params.x = floatViewParams.x;
        params.y = floatViewParams.y;
        windowParams = params;
        return params;
    }

    public void refresh() {
        // findViewById returns null if the layout lacks the jcc_select_view id, and then refresh
        // does nothing.
        if (selectView != null) {
            selectView.refresh();
        }
    }
}

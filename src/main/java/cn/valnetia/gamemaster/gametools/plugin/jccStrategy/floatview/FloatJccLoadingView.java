/*
 * Shows a fixed-size loading strip as a floating window with no touch handling. Placement reuses
 * the last saved position unchanged, or else centres the strip horizontally near the top. Screen
 * size is read once here and stored on the params.
 */
package cn.valnetia.gamemaster.gametools.plugin.jccStrategy.floatview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;

import cn.valnetia.gamemaster.AppMain;
import cn.valnetia.gamemaster.R;

import com.brisario.viewcommon.floatview.AbstractFloatView;
import com.brisario.viewcommon.floatview.FloatViewParams;
import com.brisario.viewcommon.utils.DisplayUtil;

/**
 * 英雄搭配 loading界面
 */
public class FloatJccLoadingView extends AbstractFloatView {
    private static final int WIDTH_SIZE_DP = 150;
    private static final int HEIGHT_SIZE_DP = 34;
    private static final int MARGIN_TOP = 14;


    public FloatJccLoadingView(Context context) {
        super(context);
        initView();
    }


    @SuppressLint("ClickableViewAccessibility")
    private void initView() {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        inflater.inflate(R.layout.layout_jcc_float_loading, this);
    }

    @Override
    public FloatViewParams initFloatViewParams(Context context, FloatViewParams.FloatPosition lastPosition) {
        final FloatViewParams params = new FloatViewParams();
        final int screenWidth = DisplayUtil.getScreenWidth(AppMain.getContext(), true);
        final int screenHeight = DisplayUtil.getScreenHeight(AppMain.getContext(), true);
        params.width = DisplayUtil.dpToPx(context, WIDTH_SIZE_DP);
        params.height = DisplayUtil.dpToPx(context, HEIGHT_SIZE_DP);
        // A saved position is used as is, with no clamping to the current screen.
        if (lastPosition != null) {
            params.x = lastPosition.getX();
            params.y = lastPosition.getY();
        } else {
            // Centres horizontally: on a 1080 px screen, if the 150dp width comes to 450 px, x =
            // (1080 − 450) / 2 = 315.
            params.x = (screenWidth - params.width) / 2;
            params.y = DisplayUtil.dpToPx(context, MARGIN_TOP);
        }
        params.setScreenWidth(screenWidth);
        params.setScreenHeight(screenHeight);
        floatViewParams = params;
        return params;
    }
}

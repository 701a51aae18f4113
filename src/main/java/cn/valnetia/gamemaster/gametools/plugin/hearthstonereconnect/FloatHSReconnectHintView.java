/*
 * Shows a hint bar that cannot be dragged, whose reconnect button forwards taps to the listener
 * given at construction. Its window is 4/5 of the screen width and 84 dp high, centered on the
 * bottom edge unless a saved position is passed in.
 */
package cn.valnetia.gamemaster.gametools.plugin.hearthstonereconnect;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;

import cn.valnetia.gamemaster.AppMain;
import cn.valnetia.gamemaster.R;

import com.brisario.viewcommon.floatview.AbstractFloatView;
import com.brisario.viewcommon.floatview.FloatViewParams;
import com.brisario.viewcommon.utils.DisplayUtil;

/**
 * 炉石重连提示悬浮窗
 */
@SuppressLint("ViewConstructor")
public class FloatHSReconnectHintView extends AbstractFloatView {

    /**
     * 84 dp converted to pixels once at class load from the application context, then used as the
     * window height.
     */
    public static final int HEIGHT_DP = DisplayUtil.dpToPx(AppMain.getContext(), 84);

    @Nullable
    private final OnClickListener clickListener;

    /**
     * @param clickListener 外部传进来的监听器
     */
    public FloatHSReconnectHintView(Context ctx, @Nullable OnClickListener clickListener) {
        super(ctx);
        this.clickListener = clickListener;
        initView();
    }

    @SuppressLint("ClickableViewAccessibility")
    private void initView() {
        View rootView = LayoutInflater.from(getContext()).inflate(R.layout.layout_hs_reconnect_hint_view, this);
        TextView reconnectCount = rootView.findViewById(R.id.hs_reconnect_button);
        // A null listener leaves the button with no click action.
        reconnectCount.setOnClickListener(clickListener);
    }

    @Override
    public FloatViewParams initFloatViewParams(Context ctx, FloatViewParams.FloatPosition floatPosition) {
        FloatViewParams floatViewParams = new FloatViewParams();
        int screenWidth = DisplayUtil.getScreenWidth(AppMain.getContext(), true);
        int screenHeight = DisplayUtil.getScreenHeight(AppMain.getContext(), true);
        // Example on a 1080 x 2400 screen: width 864, x = (1080 - 864) / 2 = 108, and y = 2400
        // minus the height, so the bar sits on the bottom edge.
        floatViewParams.width = screenWidth * 4 / 5;
        floatViewParams.height = HEIGHT_DP;
        if (floatPosition != null) {
            floatViewParams.x = floatPosition.getX();
            floatViewParams.y = floatPosition.getY();
        } else {
            floatViewParams.x = (screenWidth - floatViewParams.width) / 2;
            floatViewParams.y = screenHeight - floatViewParams.height;
        }
        floatViewParams.setScreenWidth(screenWidth);
        floatViewParams.setScreenHeight(screenHeight);
        // Stores the params on the inherited field as well as returning them.
        return (this.floatViewParams = floatViewParams);
    }
}

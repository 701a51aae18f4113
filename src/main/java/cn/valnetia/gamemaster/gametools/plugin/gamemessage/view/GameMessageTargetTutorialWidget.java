/*
 * Bottom tutorial overlay window built on GameMessageTutorialWidget. initFloatViewParams gives it
 * fixed pixel dimensions, centres it horizontally and docks it to the bottom of the screen.
 * initView inflates the layout and routes its button to the base class's buttonClickListener.
 */
package cn.valnetia.gamemaster.gametools.plugin.gamemessage.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;

import cn.valnetia.gamemaster.AppMain;
import cn.valnetia.gamemaster.R;

import com.brisario.viewcommon.floatview.FloatViewParams;
import com.brisario.viewcommon.utils.DisplayUtil;

/**
 * 引导遮罩
 */
@SuppressLint("ViewConstructor")
public class GameMessageTargetTutorialWidget extends GameMessageTutorialWidget {

    /**
     * Despite the names these hold pixels, converted from 86 and 520 dp once at class load using
     * the app context.
     */
    public static final int TUTORIAL_HEIGHT_DP = DisplayUtil.dpToPx(AppMain.getContext(), 86);
    public static final int TUTORIAL_WIDTH_DP = DisplayUtil.dpToPx(AppMain.getContext(), 520);

    public GameMessageTargetTutorialWidget(Context context, @Nullable View.OnClickListener listener) {
        super(context, 0, 0, listener);
    }

    @Override
    public FloatViewParams initFloatViewParams(Context context, FloatViewParams.FloatPosition pos) {
        FloatViewParams params = new FloatViewParams();

        int w = DisplayUtil.getScreenWidth(AppMain.getContext(), true);
        int h = DisplayUtil.getScreenHeight(AppMain.getContext(), true);

        int width = params.width = TUTORIAL_WIDTH_DP;
        int height = params.height = TUTORIAL_HEIGHT_DP;
        // Centered horizontally, docked to the bottom of the screen
        params.x = (w - width) / 2;
        // A 2400 by 1080 px screen at density 3 gives a 1560 by 258 window at x 420 and y 822.
        params.y = h - height;

        // Max size takes the screen width and min size the height, not the larger and smaller
        // sides as in the list widget.
        params.setMaxSize(w);
        params.setMinSize(h);

        floatViewParams = params;
        return params;
    }

    /**
     * buttonClickListener comes from the base class; only the button inside the inflated layout
     * gets it.
     */
    @Override
    protected void initView() {
        ((TextView) LayoutInflater.from(getContext())
                .inflate(R.layout.game_message_target_tutorial_widget, this)
                .findViewById(R.id.game_message_button))
                .setOnClickListener(buttonClickListener);
    }
}

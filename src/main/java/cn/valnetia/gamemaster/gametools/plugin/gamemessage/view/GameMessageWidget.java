/*
 * A small clickable floating view built on the library's clickable float view. It supplies its
 * width, an x-offset limit and a y step, and inflates its layout with the inherited touch
 * listener.
 */
package cn.valnetia.gamemaster.gametools.plugin.gamemessage.view;

import android.content.Context;
import android.view.LayoutInflater;

import androidx.annotation.NonNull;

import cn.valnetia.gamemaster.R;

import com.brisario.viewcommon.floatview.FloatClickableView;
import com.brisario.viewcommon.floatview.FloatViewParams;

public class GameMessageWidget extends FloatClickableView {
    /**
     * Returned unchanged by getViewWidth; no unit conversion happens here.
     */
    public static final int VIEW_WIDTH = 46;

    public GameMessageWidget(@NonNull Context context) {
        super(context);
    }

    @Override
    protected int getViewWidth() {
        return VIEW_WIDTH;
    }

    @Override
    protected int getMaxXOffset(FloatViewParams floatViewParams, int screenHeight) {
        // The limit is derived from the height argument, e.g. 1080 - 2 * 100 = 880 for a view 100
        // wide.
        return screenHeight - 2 * floatViewParams.width;
    }

    @Override
    protected int getYOffsetStep(FloatViewParams floatViewParams, int screenWidth) {
        // One fifth of the given width, e.g. 2400 / 5 = 480.
        return screenWidth / 5;
    }

    @Override
    protected void initContentView(Context context) {
        LayoutInflater.from(context).inflate(R.layout.game_message_widget, this);
        this.setOnTouchListener(touchListener);
    }
}

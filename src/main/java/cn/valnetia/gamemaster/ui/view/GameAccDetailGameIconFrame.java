package cn.valnetia.gamemaster.ui.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;

/**
 * The game icon of the accel detail page; it moves and scales in the page's animations.
 */
public class GameAccDetailGameIconFrame extends AppCompatImageView {

    public GameAccDetailGameIconFrame(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Ends the icon's running animation, when the page goes away.
     */
    public void release() {
        animate().cancel();
    }
}

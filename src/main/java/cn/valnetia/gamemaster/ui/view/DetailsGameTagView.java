/*
 * Styles a details-page tag as centred 11sp text with 6dp side padding and 2dp top and bottom
 * padding, over a filled rounded rectangle with 2dp corners.
 */
package cn.valnetia.gamemaster.ui.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.Gravity;

import com.brisario.viewcommon.utils.DisplayUtil;

/**
 * A tag on the game details page: light text on a faint plain background.
 */
@SuppressLint("ViewConstructor")
public class DetailsGameTagView extends AbstractGameTagView {
    private static final int BACKGROUND_COLOR = 0x1FFFFFFF;
    private static final int TEXT_COLOR = 0xCCFFFFFF;

    public DetailsGameTagView(Context context, String tagName) {
        super(context, tagName);
    }

    @Override
    protected String getTagType() {
        return "game_details_tag";
    }

    @Override
    protected void initTagStyle(Context context) {
        // Creates the rect and paint the base class draws with; both must exist before
        // onSizeChanged and onDraw run.
        rect = new RectF();
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(BACKGROUND_COLOR);
        int horizontalPadding = DisplayUtil.dpToPx(context, 6f);
        int verticalPadding = DisplayUtil.dpToPx(context, 2f);
        setGravity(Gravity.CENTER);
        // A plain float passed to setTextSize is taken in sp.
        setTextSize(11f);
        setPadding(horizontalPadding, verticalPadding, horizontalPadding, verticalPadding);
        setTextColor(TEXT_COLOR);
        cornerRadius = DisplayUtil.dpToPx(context, 2f);
    }
}

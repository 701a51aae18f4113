/*
 * A tag label for game lists: a filled rounded shape with a gradient, holding small centered text.
 * getTagType returns "game_list_tag". TagGroup builds this view for any tag type other than
 * "game_details_tag".
 */
package cn.valnetia.gamemaster.gametools;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.Gravity;

import cn.valnetia.gamemaster.R;
import cn.valnetia.gamemaster.ui.view.AbstractGameTagView;

import com.brisario.viewcommon.utils.DisplayUtil;

/**
 * 游戏标签文本控件
 */
@SuppressLint("AppCompatCustomView")
public class ListGameTagView extends AbstractGameTagView {

    /**
     * Builds a tag with the given text.
     */
    public ListGameTagView(Context context, String tagName) {
        super(context, tagName);
    }

    /**
     * Used when the view is declared in XML.
     */
    public ListGameTagView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Differs from the "game_details_tag" string that makes TagGroup build DetailsGameTagView.
     */
    @Override
    protected String getTagType() {
        return "game_list_tag";
    }

    /**
     * Sets the shared fields rect, paint, gradient and cornerRadius, which the base tag view uses.
     */
    @Override
    protected void initTagStyle(Context context) {
        // The rectangle starts empty here; this method does not set its size.
        rect = new RectF();
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);

        // The gradient runs from the origin to the view's width and height at the moment this is
        // called, and is clamped beyond those ends.
        gradient = new LinearGradient(0, 0, getWidth(), getHeight(),
                getResources().getColor(R.color.color_3300E778), getResources().getColor(R.color.color_3300B7D1), Shader.TileMode.CLAMP);
        paint.setStyle(Paint.Style.FILL);
        paint.setShader(gradient);
        // These paddings go straight to setPadding, which takes pixels, so they are not scaled by
        // density, unlike the corner radius.
        int horizontalPadding = 10;
        int verticalPadding = 2;
        setGravity(Gravity.CENTER);
        // setTextSize with one argument uses sp, so the text follows the user's font scale.
        setTextSize(11f);
        setPadding(horizontalPadding, verticalPadding, horizontalPadding, verticalPadding);
        setTextColor(getResources().getColor(R.color.color_00D176));
        // The corner radius is the only size here converted from dp.
        cornerRadius = DisplayUtil.dpToPx(context, 2f);
    }
}

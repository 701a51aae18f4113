/*
 * Draws a tag as a TextView whose text sits on a rounded rectangle filling the view. Subclasses
 * must create rect and paint and set cornerRadius in initTagStyle, which both constructors call
 * first. After that, onSizeChanged fits rect to the view and onDraw paints the rectangle under the
 * text.
 */
package cn.valnetia.gamemaster.ui.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.StringDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * A game tag: its text on a rounded background that the subclass styles in
 * {@link #initTagStyle(Context)}.
 */
@SuppressLint("AppCompatCustomView")
public abstract class AbstractGameTagView extends TextView {

    /** Which look a {@link cn.valnetia.gamemaster.gametools.TagGroup} gives its tags. */
    @StringDef({"game_details_tag", "game_list_tag"})
    @Retention(RetentionPolicy.SOURCE)
    public @interface TagType {
    }

    protected RectF rect;
    protected Paint paint;
    protected Shader gradient;
    protected float cornerRadius;

    public AbstractGameTagView(Context context, String tagName) {
        super(context);
        // Runs during construction, before the subclass's own field initialisers, so initTagStyle
        // can use static constants but not instance fields the subclass initialises.
        initTagStyle(context);
        setText(tagName);
    }

    public AbstractGameTagView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initTagStyle(context);
    }

    @TagType
    protected abstract String getTagType();

    protected abstract void initTagStyle(Context context);

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Throws if initTagStyle left rect null; the rectangle covers the whole view, padding
        // included.
        rect.set(0, 0, w, h);
    }

    @Override
    protected void onDraw(@NonNull Canvas canvas) {
        // The background is painted first, so the text drawn by super.onDraw lands on top of it.
        canvas.drawRoundRect(rect, cornerRadius, cornerRadius, paint);
        super.onDraw(canvas);
    }
}

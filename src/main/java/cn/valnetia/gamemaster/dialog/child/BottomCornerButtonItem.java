/*
 * Compound view that inflates a single-button layout into itself. Its setters forward click, text,
 * color, size and background settings to that button, and take resource ids rather than raw
 * values.
 */
package cn.valnetia.gamemaster.dialog.child;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.ColorRes;
import androidx.annotation.DimenRes;
import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;

import cn.valnetia.gamemaster.R;
import cn.valnetia.gamemaster.ui.uiutils.UiUtils;

import com.brisario.viewcommon.utils.DisplayUtil;

/**
 * 底部圆角按钮控件
 */
public class BottomCornerButtonItem extends LinearLayout {


    private final TextView button;

    public BottomCornerButtonItem(Context context) {
        this(context, null);
    }

    public BottomCornerButtonItem(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);

        LayoutInflater inflater = LayoutInflater.from(context);
        // attachToRoot is true, so the layout becomes a child of this LinearLayout. The returned
        // view is this container, and it is searched for the button.
        View cacheView = inflater.inflate(R.layout.layout_item_button, this, true);
        button = cacheView.findViewById(R.id.button_item);
    }

    /**
     * 给按钮设置点击监听事件
     *
     * @param onClickListener 点击监听事件
     */
    public void setClickListener(@NonNull View.OnClickListener onClickListener) {
        button.setOnClickListener(onClickListener);
    }

    /**
     * 设置按钮文字
     *
     * @param text 文字
     */
    public void setText(@StringRes int text) {
        button.setText(text);
    }


    /**
     * 设置按钮文字颜色
     *
     * @param color 颜色
     */
    public void setTextColor(@ColorRes int color) {
        // Resolves the color resource id to a color value first; an id passed straight to
        // setTextColor would be read as a color.
        button.setTextColor(getResources().getColor(color));

    }


    /**
     * 设置按钮的字体大小
     *
     * @param textSize 文字大小
     */
    public void setTextSize(@DimenRes int textSize) {
        // The dimension is read in pixels and turned into dp, then handed to setTextSize(float),
        // which treats the number as scaled pixels.
        button.setTextSize(DisplayUtil.pxToDp(getContext(),getResources().getDimension(textSize)));

    }


    /**
     * 设置按钮的background
     *
     * @param backgroundResId background的id
     */
    public void setTextViewBackground(@DrawableRes int backgroundResId) {
        // The drawable is looked up through UiUtils with the view's own context.
        button.setBackground(UiUtils.getDrawableById(getContext(), backgroundResId));
    }
}

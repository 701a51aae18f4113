/*
 * A settings section header built from an inflated layout, with an optional icon, title and
 * description. The constructor reads all four attributes into final fields, so the section cannot
 * be changed after construction. It then inflates the layout, and initView shows each child only
 * when it has a value and sets the rounded or square background. Inflation has to come before
 * initView, because its lookups search the inflated children.
 */
package cn.valnetia.gamemaster.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import cn.valnetia.gamemaster.R;

import com.dalvolin.common.utils.StringUtils2;

public class SettingSectionLayout extends ConstraintLayout {

    private final boolean rounded;

    private final Drawable icon;

    private final String title;

    private final String description;

    public SettingSectionLayout(@NonNull Context context) {
        this(context, null);
    }

    public SettingSectionLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SettingSectionLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.SettingSectionLayout);
        // Every attribute is read and the TypedArray recycled before any view exists.
        rounded = ta.getBoolean(R.styleable.SettingSectionLayout_section_corner, false);
        icon = ta.getDrawable(R.styleable.SettingSectionLayout_section_icon);
        title = ta.getString(R.styleable.SettingSectionLayout_section_title);
        description = ta.getString(R.styleable.SettingSectionLayout_section_desc);
        ta.recycle();

        // Passing this as root attaches the inflated children directly to this layout.
        LayoutInflater.from(context).inflate(R.layout.layout_setting_section_view, this);

        initView();
    }

    private void initView() {
        TextView titleTv = findViewById(R.id.tv_section_title);
        TextView describeTv = findViewById(R.id.tv_section_desc);
        ImageView iconIv = findViewById(R.id.iv_section_icon);

        // The corner attribute picks the 8-radius background, otherwise the 0-radius one.
        setBackgroundResource(rounded ? R.drawable.setting_item_background_radius_8 : R.drawable.setting_item_background_radius_0);

        // Title and description are hidden when StringUtils2.isEmpty reports them empty, so a
        // section with neither shows only the icon.
        if (StringUtils2.isEmpty(title)) {
            titleTv.setVisibility(View.GONE);
        } else {
            titleTv.setVisibility(View.VISIBLE);
            titleTv.setText(title);
        }
        if (StringUtils2.isEmpty(description)) {
            describeTv.setVisibility(View.GONE);
        } else {
            describeTv.setVisibility(View.VISIBLE);
            describeTv.setText(description);
        }

        // Without an icon attribute the image view is removed from layout with GONE rather than
        // left blank.
        if (icon == null) {
            iconIv.setVisibility(View.GONE);
        } else {
            iconIv.setVisibility(View.VISIBLE);
            iconIv.setImageDrawable(icon);
        }
    }
}

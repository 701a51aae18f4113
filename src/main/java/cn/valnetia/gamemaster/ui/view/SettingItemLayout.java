/*
 * A settings row built from an inflated layout, with an optional head icon, title, description,
 * red-dot badge and trailing arrow. The constructor reads the XML attributes into fields, inflates
 * the layout, then initView finds the children and applies those values, hiding each part that has
 * none. Inflation has to come before initView, because the lookups search the inflated children.
 * The description and red dot can be changed later through their setters, and setTitle changes
 * only the title's text.
 */
package cn.valnetia.gamemaster.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import cn.valnetia.gamemaster.AppMain;
import cn.valnetia.gamemaster.R;

import com.brisario.viewcommon.utils.DisplayUtil;

public class SettingItemLayout extends ConstraintLayout {

    private ImageView arrow;

    private TextView descriptionView;

    private ImageView headIcon;

    private ImageView redDot;

    private TextView titleView;

    private String description;

    private boolean redDotVisible;

    private final boolean rounded;

    private final Drawable headDrawable;

    private final String title;

    public SettingItemLayout(Context context) {
        this(context, null);
    }

    public SettingItemLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SettingItemLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.SettingItemLayout);
        // All attributes are read before inflation; rounded chooses between the 8-radius and
        // 0-radius backgrounds.
        rounded = ta.getBoolean(R.styleable.SettingItemLayout_corner, false);
        headDrawable = ta.getDrawable(R.styleable.SettingItemLayout_headerIcon);
        title = ta.getString(R.styleable.SettingItemLayout_title);
        description = ta.getString(R.styleable.SettingItemLayout_description);
        this.redDotVisible = ta.getBoolean(R.styleable.SettingItemLayout_reddot, false);
        // The TypedArray is recycled only after every attribute has been read from it.
        ta.recycle();

        LayoutInflater.from(context).inflate(R.layout.layout_setting_item_view, this);
        initView();
    }

    private void initView() {
        headIcon = findViewById(R.id.setting_item_head_icon);
        titleView = findViewById(R.id.setting_item_title);
        descriptionView = findViewById(R.id.setting_item_description);
        redDot = findViewById(R.id.setting_item_red_dot);
        arrow = findViewById(R.id.setting_item_arrow);

        setBackgroundResource(rounded ? R.drawable.setting_item_background_radius_8 : R.drawable.setting_item_background_radius_0);

        // Missing icon or empty title collapses the view with GONE so the constraint layout closes
        // the gap.
        if (headDrawable == null) {
            headIcon.setVisibility(View.GONE);
        } else {
            headIcon.setVisibility(View.VISIBLE);
            headIcon.setImageDrawable(headDrawable);
        }

        if (TextUtils.isEmpty(title)) {
            titleView.setVisibility(View.GONE);
        } else {
            titleView.setVisibility(View.VISIBLE);
            titleView.setText(title);
        }

        // The initial description and red dot go through the public setters, so construction and
        // later calls share the same visibility rules.
        setDescription(description);

        setReddotVisibility(redDotVisible);
    }

    /**
     * With the arrow shown (true) nothing changes. With it hidden, the description gets a 16 dp
     * end margin, converted using the application context. A later call with true leaves that
     * margin in place.
     */
    public void applyDescriptionMargin(boolean value) {
        if (value) {
            return;
        }
        ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) descriptionView.getLayoutParams();
        params.setMarginEnd(DisplayUtil.dpToPx(AppMain.getContext(), 16.0F));
        descriptionView.setLayoutParams(params);
    }

    public void setDescription(String description) {
        this.description = description;
        // Null or empty text hides the description instead of leaving an empty line.
        if (TextUtils.isEmpty(description)) {
            descriptionView.setVisibility(GONE);
        } else {
            descriptionView.setVisibility(VISIBLE);
            descriptionView.setText(description);
        }
    }

    public void setReddotVisibility(boolean value) {
        this.redDotVisible = value;
        // The flag is saved together with the visibility change, so the field matches what is on
        // screen.
        redDot.setVisibility(value ? View.VISIBLE : View.GONE);
    }

    public void setRightArrowVisibility(boolean value) {
        arrow.setVisibility(value ? View.VISIBLE : View.GONE);
        applyDescriptionMargin(value);
    }

    /**
     * Only the text changes, not the visibility, so a title hidden at construction because the
     * attribute was empty stays hidden.
     */
    public void setTitle(String title) {
        titleView.setText(title);
    }
}

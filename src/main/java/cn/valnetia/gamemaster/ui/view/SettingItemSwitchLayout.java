/*
 * A settings row with a title, an optional description, and a trailing control that is either a
 * switch or a text button, chosen by an XML type attribute. The constructor reads the attributes,
 * then initView inflates the layout, finds the children and applies title, description and the
 * trailing control. The type stored at construction also decides which control setButtonListener
 * wires. Checked state and check listeners always go to the switch, whichever control is visible.
 */
package cn.valnetia.gamemaster.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import cn.valnetia.gamemaster.R;

public class SettingItemSwitchLayout extends ConstraintLayout {

    private TextView titleView;
    private TextView descriptionView;
    private Switch switchView;
    private TextView buttonView;

    /**
     * TYPE_SWITCH by default; any value other than TYPE_BUTTON behaves as a switch in setButton
     * and setButtonListener.
     */
    private int type;
    /**
     * Pixels; 0 means the title keeps the size defined in the layout.
     */
    private float titleSize;

    private String title;
    private String description;
    private String buttonText;

    private boolean rounded;

    private static final int TYPE_SWITCH = 0;
    private static final int TYPE_BUTTON = 1;

    public SettingItemSwitchLayout(Context context) {
        this(context, null);
    }

    public SettingItemSwitchLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SettingItemSwitchLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.SettingItemSwitchLayout);
        // When no TypedArray comes back, the fields keep Java defaults: square background, switch
        // type, no texts, and the layout's title size.
        if (ta != null) {
            rounded = ta.getBoolean(R.styleable.SettingItemSwitchLayout_item_corner, false);
            type = ta.getInteger(R.styleable.SettingItemSwitchLayout_item_button_type, TYPE_SWITCH);
            buttonText = ta.getString(R.styleable.SettingItemSwitchLayout_item_button_text);
            title = ta.getString(R.styleable.SettingItemSwitchLayout_item_title);
            // getDimension converts the attribute to pixels; 0 is the default, meaning no
            // override.
            titleSize = ta.getDimension(R.styleable.SettingItemSwitchLayout_item_title_text_size, 0);
            description = ta.getString(R.styleable.SettingItemSwitchLayout_item_description);
            ta.recycle();
        }

        initView(context);
    }

    private void initView(Context context) {
        LayoutInflater.from(context).inflate(R.layout.layout_switch_setting_item_view, this);
        titleView = findViewById(R.id.item_title);
        descriptionView = findViewById(R.id.item_subtitle);
        switchView = findViewById(R.id.item_switch);
        buttonView = findViewById(R.id.item_button_go);

        setBackgroundResource(rounded ? R.drawable.setting_item_background_radius_8 : R.drawable.setting_item_background_radius_0);
        setTitle(title);
        setDescription(description);
        setButton(type);
    }

    /**
     * The argument is not saved to the type field, so setButtonListener keeps following the type
     * read from XML.
     */
    public void setButton(int type) {
        if (type == TYPE_BUTTON) {
            switchView.setVisibility(View.GONE);
            // The label comes from the XML attribute read in the constructor.
            buttonView.setText(buttonText);
            buttonView.setVisibility(View.VISIBLE);
        } else {
            switchView.setVisibility(View.VISIBLE);
            buttonView.setVisibility(View.GONE);
        }
    }

    /**
     * Attaching to the switch's clicks reports taps only; check changes need
     * setOnCheckedChangeListener.
     */
    public void setButtonListener(@Nullable View.OnClickListener listener) {
        if (type == TYPE_BUTTON) {
            buttonView.setOnClickListener(listener);
        } else {
            switchView.setOnClickListener(listener);
        }
    }

    public void setChecked(boolean checked) {
        if (switchView != null) {
            switchView.setChecked(checked);
        }
    }

    public void setDescription(String description) {
        this.description = description;
        if (TextUtils.isEmpty(description)) {
            descriptionView.setVisibility(GONE);
        } else {
            descriptionView.setVisibility(VISIBLE);
            descriptionView.setText(description);
        }
    }

    /**
     * Switch also calls this listener when setChecked changes the state, so a state restored
     * through setChecked after this call reaches the listener.
     */
    public void setOnCheckedChangeListener(@Nullable CompoundButton.OnCheckedChangeListener listener) {
        if (switchView != null) {
            switchView.setOnCheckedChangeListener(listener);
        }
    }

    public void setTitle(String title) {
        this.title = title;
        if (TextUtils.isEmpty(title)) {
            titleView.setVisibility(GONE);
        } else {
            titleView.setVisibility(VISIBLE);
            titleView.setText(title);
            // The custom size is applied in pixels, and only when a title is shown and a size
            // attribute was given.
            if (titleSize != 0) {
                titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, titleSize);
            }
        }
    }
}

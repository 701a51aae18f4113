/*
 * A tool grid cell that inflates game_tools_item into itself and exposes setters for its icon,
 * which Glide loads from a string, its name text and its tag badge's visibility.
 */
package cn.valnetia.gamemaster.gametools;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import cn.valnetia.gamemaster.R;

import com.bumptech.glide.Glide;

/**
 * The constructors inflate the layout and find the views, so the setters work right after
 * construction.
 */
public class ToolItemLayout extends LinearLayout {

    /**
     * Image target for Glide in loadIcon.
     */
    private ImageView iconView;                         // icon
    private ImageView tagView;                          // 标签
    private TextView nameView;                          // 名称

    public ToolItemLayout(Context context) {
        this(context, null);
    }

    public ToolItemLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Inflated with this as the root, so the item's views become direct children of this
        // layout.
        LayoutInflater.from(context).inflate(R.layout.game_tools_item, this);
        findViews();
    }

    /**
     * Public; calling it again just looks up the same three views.
     */
    public void findViews() {
        iconView = findViewById(R.id.tool_icon);
        tagView = findViewById(R.id.tool_tag);
        nameView = findViewById(R.id.tool_name);
    }

    /**
     * GONE, not INVISIBLE, so a hidden badge takes no space in the layout.
     */
    public void setTagVisible(boolean visible) {
        // Missing from the layout means the call is skipped.
        if (tagView != null) {
            tagView.setVisibility(visible ? VISIBLE : GONE);
        }
    }

    /**
     * Glide.with ties the request to the lifecycle of the context passed in, so a finished
     * activity's load is dropped.
     */
    public void loadIcon(@NonNull Context context, String icon) {
        // The string may be a URL or anything else Glide's load(String) accepts.
        Glide.with(context).load(icon).into(iconView);
    }

    /**
     * Sets the text shown under the icon.
     */
    public void setToolName(String name) {
        nameView.setText(name);
    }
}

/*
 * Provides a small entry view that inflates its layout into itself and finds its action button.
 * Callers set one click listener, which is attached to both the button and the whole view.
 */
package cn.valnetia.gamemaster.space.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import cn.valnetia.gamemaster.R;

public class SpacePluginEntryView extends ConstraintLayout {

    private View rootView;

    private ImageView actionButton;

    private void initView(@NonNull Context context) {
        // With attachToRoot true, inflate returns this view, so rootView is the entry view itself.
        rootView = LayoutInflater.from(context).inflate(R.layout.layout_plugin_entry_view, this, true);
        actionButton = rootView.findViewById(R.id.space_plugin_action_btn);
    }

    public SpacePluginEntryView(@NonNull Context context) {
        this(context, null);
    }

    public SpacePluginEntryView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SpacePluginEntryView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    /**
     * The listener is set on the button and on the root, so a tap on the button or anywhere else
     * on the view runs the same handler. It must be called after construction, which has already
     * run initView, so actionButton is not null.
     */
    public void setActionBtnClick(OnClickListener onClickListener) {
        actionButton.setOnClickListener(onClickListener);
        rootView.setOnClickListener(onClickListener);
    }
}

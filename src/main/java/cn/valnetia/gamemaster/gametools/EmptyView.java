/*
 * A ConstraintLayout that inflates the empty_view layout into itself and lets callers attach a
 * click listener to its refresh view.
 */
package cn.valnetia.gamemaster.gametools;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import cn.valnetia.gamemaster.R;

/**
 * Both constructors inflate the layout and look up the refresh view, so it is ready as soon as the
 * view exists.
 */
public class EmptyView extends ConstraintLayout {

    private TextView refreshView;


    /**
     * Code-built instances go through the attribute constructor with null attributes.
     */
    public EmptyView(Context context) {
        this(context, null);
    }

    public EmptyView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Passing this as the root attaches the inflated views directly to this layout.
        LayoutInflater.from(context).inflate(R.layout.empty_view, this);
        initView();
    }

    /**
     * Public, so calling it again just repeats the lookup of the refresh view.
     */
    public void initView() {
        refreshView = findViewById(R.id.empty_refresh);
    }

    /**
     * The listener goes on the refresh view, not on the whole empty view.
     */
    public void setRefreshClickListener(View.OnClickListener listener) {
        // If the layout has no view with that id, the listener is dropped without error.
        if (refreshView != null) {
            refreshView.setOnClickListener(listener);
        }
    }
}

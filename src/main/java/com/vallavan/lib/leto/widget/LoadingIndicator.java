/*
 * A vertical, centred column of a progress spinner above a title text, hidden at first; setTitle
 * changes the text, while show and dismiss only switch visibility between VISIBLE and GONE.
 */
package com.vallavan.lib.leto.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/** The spinner with the game's title that covers a mini game's container while it starts. */
public class LoadingIndicator extends LinearLayout {

    private final TextView titleView;

    /**
     * The spinner is added before the title, so it sits above it; GONE keeps the whole view out of
     * layout until show is called.
     */
    public LoadingIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        addView(new ProgressBar(context));
        titleView = new TextView(context);
        addView(titleView);
        setVisibility(GONE);
    }

    public void setTitle(CharSequence title) {
        titleView.setText(title);
    }

    public void show() {
        setVisibility(VISIBLE);
    }

    public void dismiss() {
        setVisibility(GONE);
    }
}

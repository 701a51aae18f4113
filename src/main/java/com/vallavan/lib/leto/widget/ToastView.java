package com.vallavan.lib.leto.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

import org.json.JSONObject;

/**
 * The toast and loading box a mini game shows over its page (showToast, showLoading): the title of
 * the call's {"title", "duration", "mask"}; a toast goes after its duration (1.5 s by default), a
 * loading box stays until hidden. With a mask the page below takes no touches.
 */
public class ToastView extends FrameLayout {

    private final TextView titleView;
    private final Runnable hideTask = new Runnable() {
        @Override
        public void run() {
            hide();
        }
    };

    public ToastView(Context context, AttributeSet attrs) {
        super(context, attrs);
        titleView = new TextView(context);
        titleView.setTextColor(Color.WHITE);
        titleView.setBackgroundColor(0xCC000000);
        titleView.setGravity(Gravity.CENTER);
        addView(titleView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        setVisibility(GONE);
    }

    public void show(boolean loading, String params) {
        JSONObject data;
        try {
            data = new JSONObject(params);
        } catch (Exception e) {
            data = new JSONObject();
        }
        removeCallbacks(hideTask);
        titleView.setText(data.optString("title"));
        setClickable(data.optBoolean("mask", false));
        setVisibility(VISIBLE);
        if (!loading) {
            postDelayed(hideTask, data.optInt("duration", 1500));
        }
    }

    public void hide() {
        removeCallbacks(hideTask);
        setVisibility(GONE);
    }
}

/*
 * Shows one hint line and, while scrolling is on, changes it every three seconds by posting a
 * Runnable on the view's own queue. startHintScroll and stopHintScroll switch the scrolling flag.
 * showNextHint reposts itself while the flag is set, and detaching from the window stops it.
 */
package cn.valnetia.gamemaster.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import cn.valnetia.gamemaster.R;

/**
 * Home search bar: a tap opens the search page (the host sets the click listener), and the hint
 * text steps through the hint words while scrolling is on.
 */
public class AccelSearchView extends LinearLayout {

    private static final long HINT_INTERVAL_MS = 3000L;

    private final TextView hintText;
    @NonNull
    private String[] hintWords = new String[0];
    private int hintIndex;
    private boolean scrolling;

    /**
     * Kept in a field so that removeCallbacks gets the same instance that postDelayed queued.
     */
    private final Runnable nextHint = this::showNextHint;

    public AccelSearchView(Context context) {
        this(context, null);
    }

    public AccelSearchView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        hintText = new TextView(context);
        hintText.setSingleLine(true);
        hintText.setHint(R.string.accel_search_view_hint);
        addView(hintText, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public void setHintWords(@NonNull String[] words) {
        hintWords = words;
        hintIndex = 0;
        // An empty array sets empty text, so the hint resource shows instead.
        hintText.setText(words.length > 0 ? words[0] : "");
    }

    public void startHintScroll() {
        // Without this check, a second start would queue a second chain of posts and double the
        // change rate.
        if (scrolling) {
            return;
        }
        scrolling = true;
        postDelayed(nextHint, HINT_INTERVAL_MS);
    }

    public void stopHintScroll() {
        scrolling = false;
        removeCallbacks(nextHint);
    }

    private void showNextHint() {
        if (!scrolling) {
            return;
        }
        // With one word or none the text stays, but the chain keeps reposting so words set later
        // start rotating; three words cycle the index 0, 1, 2, 0.
        if (hintWords.length > 1) {
            hintIndex = (hintIndex + 1) % hintWords.length;
            hintText.setText(hintWords[hintIndex]);
        }
        postDelayed(nextHint, HINT_INTERVAL_MS);
    }

    @Override
    protected void onDetachedFromWindow() {
        stopHintScroll();
        super.onDetachedFromWindow();
    }
}

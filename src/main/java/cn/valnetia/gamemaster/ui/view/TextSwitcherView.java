/*
 * Rotates a bold TextView through a list of strings every three seconds, sliding each new one in
 * with the configured animations. readAttributes fills the text size, color and animation
 * resources, then installs the factory that builds the child TextViews. setContents stores the
 * strings and startCycle shows one at once. CycleHandler then re-posts itself on a delay until
 * stopCycle clears its queue. The strings and the position are static fields, so every instance of
 * this view shares one list and one counter.
 */
package cn.valnetia.gamemaster.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextSwitcher;
import android.widget.TextView;

import androidx.annotation.AnimRes;
import androidx.annotation.Nullable;

import cn.valnetia.gamemaster.R;

import com.brisario.viewcommon.utils.DisplayUtil;

import java.lang.ref.WeakReference;

public class TextSwitcherView extends TextSwitcher {

    /**
     * Static, so a call to setContents on any instance replaces the list that every instance's
     * handler reads.
     */
    private static String[] contents;
    private float textSize;
    private int textColor;
    @AnimRes
    private int inAnimation;
    @AnimRes
    private int outAnimation;
    private final static float DEFAULT_TEXT_SIZE_DP = 12f;
    private static final long SWITCH_INTERVAL_MS = 3000L;
    /**
     * Number of strings shown so far, shared across instances; it only grows, and the handler maps
     * it into the list with a modulo.
     */
    private static int index = 0;
    /**
     * Built with the view, so the Handler binds to the Looper of the constructing thread. It keeps
     * the view only through a weak reference.
     */
    private final CycleHandler cycleHandler = new CycleHandler(this);

    public TextSwitcherView(Context context) {
        this(context, null);
    }

    public TextSwitcherView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        readAttributes(context, attrs);
    }

    static int getIndex() {
        return index;
    }

    static void setIndex(int index) {
        TextSwitcherView.index = index;
    }

    private void readAttributes(Context context, @Nullable AttributeSet attrs) {
        if (attrs != null) {
            TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.TextSwitcherView);
            this.textSize = typedArray.getDimension(R.styleable.TextSwitcherView_textSize, DisplayUtil.dpToPx(getContext(), DEFAULT_TEXT_SIZE_DP));
            // Read as a resource id, not a resolved color; createTextView resolves it.
            this.textColor = typedArray.getResourceId(R.styleable.TextSwitcherView_textColor, R.color.color_512B19);
            this.inAnimation = typedArray.getResourceId(R.styleable.TextSwitcherView_inAnimation, R.anim.slide_in_bottom);
            this.outAnimation = typedArray.getResourceId(R.styleable.TextSwitcherView_outAnimation, R.anim.slide_out_top);
            typedArray.recycle();
        } else {
            this.textSize = DisplayUtil.dpToPx(getContext(), DEFAULT_TEXT_SIZE_DP);
            this.textColor = R.color.color_512B19;
            this.inAnimation = R.anim.slide_in_bottom;
            this.outAnimation = R.anim.slide_out_top;
        }
        // Runs after the fields above are set, because createTextView reads textSize and textColor
        // when the switcher asks for its child views.
        setFactory(this::createTextView);
        setInAnimation(getContext(), this.inAnimation);
        setOutAnimation(getContext(), this.outAnimation);
    }

    private View createTextView() {
        TextView textView = new TextView(getContext());
        // textSize is held in pixels, so it is turned back into dp here to match the DIP unit
        // passed to setTextSize.
        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, DisplayUtil.pxToDp(getContext(), this.textSize));
        textView.setTextColor(getResources().getColor(this.textColor));
        textView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        return textView;
    }

    /**
     * 开始循环显示文案
     */
    public void startCycle() {
        // The message is only obtained, not queued, so the removal on the next line cannot drop
        // it. Clearing first keeps just one loop running when startCycle is called again.
        Message msg = cycleHandler.obtainMessage(1);
        cycleHandler.removeCallbacksAndMessages(null);
        cycleHandler.sendMessage(msg);
    }

    /**
     * 停止循环显示文案
     */
    public void stopCycle() {
        cycleHandler.removeCallbacksAndMessages(null);
    }

    /**
     * 设置要轮播的文案
     */
    public void setContents(String[] labels) {
        contents = labels;
    }

    private static class CycleHandler extends Handler {
        WeakReference<TextSwitcherView> viewRef;

        CycleHandler(TextSwitcherView view) {
            this.viewRef = new WeakReference<>(view);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Returns without re-posting, so the loop ends once the view is collected or the list
            // is null or empty. Showing strings again then needs another startCycle.
            if (viewRef.get() == null || TextSwitcherView.getContents() == null
                    || TextSwitcherView.getContents().length == 0) {
                return;
            }
            TextSwitcherView view = viewRef.get();
            String[] contents = TextSwitcherView.getContents();
            int index = TextSwitcherView.getIndex();
            // The counter advances before the text is shown. For example, with three strings and
            // an index of 4, contents[1] is displayed and the index becomes 5.
            TextSwitcherView.setIndex(index + 1);
            view.setText(contents[index % TextSwitcherView.getContents().length]);
            // Drops any queued tick so that one delayed message at most is pending after each
            // switch.
            removeCallbacksAndMessages(null);
            sendMessageDelayed(obtainMessage(1), SWITCH_INTERVAL_MS);
        }
    }

    static String[] getContents() {
        return contents;
    }


}

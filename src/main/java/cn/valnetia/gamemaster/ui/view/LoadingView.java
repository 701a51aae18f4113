/*
 * Stacks a spinner and a result text in the centre of the frame and shows one at a time.
 * startLoading shows the spinner and hides the text. stopLoading hides the spinner and shows a
 * success or failure message.
 */
package cn.valnetia.gamemaster.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import cn.valnetia.gamemaster.R;

/**
 * A spinner while something runs, then its outcome.
 */
public class LoadingView extends FrameLayout {

    public static final int RESULT_SUCCESS = 1;
    public static final int RESULT_FAILURE = 2;

    private final ProgressBar progressBar;
    private final TextView resultText;

    public LoadingView(@NonNull Context context) {
        this(context, null);
    }

    public LoadingView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        progressBar = new ProgressBar(context);
        resultText = new TextView(context);
        addView(progressBar, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, android.view.Gravity.CENTER));
        addView(resultText, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, android.view.Gravity.CENTER));
        // The view starts with the spinner showing and the text hidden, the same state that
        // startLoading sets.
        resultText.setVisibility(View.GONE);
    }

    public void startLoading() {
        resultText.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);
    }

    /**
     * @param result RESULT_SUCCESS or RESULT_FAILURE
     */
    public void stopLoading(int result) {
        progressBar.setVisibility(View.GONE);
        // Any value other than RESULT_SUCCESS, whether RESULT_FAILURE or 0, shows the failure
        // text.
        resultText.setText(result == RESULT_SUCCESS ? R.string.loading_view_success : R.string.loading_view_failure);
        resultText.setVisibility(View.VISIBLE);
    }
}

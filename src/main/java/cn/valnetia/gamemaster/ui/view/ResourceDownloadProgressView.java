/*
 * Compound view showing a download's progress bar, a status line and a delete button, inflated
 * from a layout into this ConstraintLayout. Each show…State method sets the status text and its
 * color, and the copying, unzipping and verifying states also fill the bar. Every state method
 * except showWaitingState hides the delete button. updateProgress and setSpeed refresh the bar and
 * text while downloading. Taps on the delete button go to the registered OnDeleteDownloadListener.
 */
package cn.valnetia.gamemaster.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import cn.valnetia.gamemaster.R;
import cn.valnetia.gamemaster.ui.uiutils.UiUtils;

public class ResourceDownloadProgressView extends ConstraintLayout {

    ImageView deleteButton;
    private TextView sizeText;
    private ProgressBar progressBar;
    private OnDeleteDownloadListener deleteListener;

    public ResourceDownloadProgressView(Context context) {
        super(context);
        initView(context);
    }

    public ResourceDownloadProgressView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public ResourceDownloadProgressView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        // Attaches the inflated children to this view, so the lookups below search this view's own
        // tree.
        View view = LayoutInflater.from(context).inflate(R.layout.layout_game_resource_download_progress, this, true);
        progressBar = view.findViewById(R.id.download_progressbar);
        sizeText = view.findViewById(R.id.textview_download_per_size);
        deleteButton = view.findViewById(R.id.image_delete);
        deleteButton.setOnClickListener(this::onDeleteButtonClick);
    }

    /**
     * Taps are ignored until a listener is registered.
     */
    private void onDeleteButtonClick(View v) {
        if (deleteListener != null) {
            deleteListener.onDeleteRequested();
        }
    }

    /**
     * Empties the bar and shows a zero speed in the normal text color.
     */
    public void resetProgress() {
        progressBar.setProgress(0);
        setSpeed("0MB/S");
    }

    public void showCopyingState() {
        UiUtils.setVisibility(deleteButton, View.GONE);
        sizeText.setText(UiUtils.getString(getContext(), R.string.resource_download_copying));
        sizeText.setTextColor(getResources().getColor(R.color.color_00D176));
        progressBar.setProgress(100);
    }

    /**
     * The percent is computed in long arithmetic before the cast: 50 MB of 200 MB gives 25. A zero
     * total shows an empty bar instead of dividing.
     */
    public void updateProgress(long downloaded, long total) {
        if (total == 0) {
            //避免除以零
            progressBar.setProgress(0);
            return;
        }
        int percent = (int) ((downloaded * 100) / total);
        progressBar.setProgress(percent);
    }

    /**
     * Only hides the delete button and restores the normal text color; the text and the bar keep
     * their last values.
     */
    public void showIdleState() {
        UiUtils.setVisibility(deleteButton, View.GONE);
        sizeText.setTextColor(getResources().getColor(R.color.color_C0CCE6));
    }

    public void showPausedState() {
        UiUtils.setVisibility(deleteButton, View.GONE);
        sizeText.setText(UiUtils.getString(getContext(), R.string.resource_download_pause));
        sizeText.setTextColor(getResources().getColor(R.color.color_FFC138));
    }

    public void showUnzippingState() {
        UiUtils.setVisibility(deleteButton, View.GONE);
        sizeText.setText(UiUtils.getString(getContext(), R.string.resource_download_unzipping));
        sizeText.setTextColor(getResources().getColor(R.color.color_00D176));
        progressBar.setProgress(100);
    }

    public void showVerifyingState() {
        UiUtils.setVisibility(deleteButton, View.GONE);
        sizeText.setText(UiUtils.getString(getContext(), R.string.text_verify_file));
        sizeText.setTextColor(getResources().getColor(R.color.color_00D176));
        progressBar.setProgress(100);
    }

    /**
     * The only state that shows the delete button; updateProgress(0, 0) takes the zero-total
     * branch to empty the bar.
     */
    public void showWaitingState() {
        UiUtils.setVisibility(deleteButton, View.VISIBLE);
        updateProgress(0, 0);
        sizeText.setText(UiUtils.getString(null, R.string.main_game_download_waiting));
        sizeText.setTextColor(getResources().getColor(R.color.color_C0CCE6));
    }

    public void setOnDeleteDownloadListener(OnDeleteDownloadListener deleteListener) {
        this.deleteListener = deleteListener;
    }

    /**
     * Also restores the normal color, so calling it after a paused or copying state switches the
     * line back to a speed display.
     */
    public void setSpeed(String speedString) {
        sizeText.setText(speedString);
        sizeText.setTextColor(getResources().getColor(R.color.color_C0CCE6));
    }

    public interface OnDeleteDownloadListener {
        void onDeleteRequested();
    }
}

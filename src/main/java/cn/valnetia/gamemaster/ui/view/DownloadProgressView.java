/*
 * A row widget for game downloads that inflates a progress bar, a size label and a speed/status
 * label, and forwards taps to the pause and delete listeners. Callers drive it from outside
 * through resetProgress, updateProgress, setSpeed, showWaiting and showSpeedView. It holds no
 * download state beyond what its views display.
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

public class DownloadProgressView extends ConstraintLayout {
    private ProgressBar progressBar;
    private TextView sizeText;
    private TextView perSizeText;
    /**
     * Both listeners are optional; taps are ignored while the matching one is unset.
     */
    private OnDeleteDownloadListener deleteListener;
    private OnPauseDownloadListener pauseListener;

    public interface OnDeleteDownloadListener {
        void onDeleteDownload();
    }

    public interface OnPauseDownloadListener {
        void onPauseDownload();
    }

    public DownloadProgressView(Context context) {
        super(context);
        initView(context);
    }

    public DownloadProgressView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public DownloadProgressView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void onPauseClick(View view) {
        if (this.pauseListener != null) {
            this.pauseListener.onPauseDownload();
        }
    }

    private void onDeleteClick(View view) {
        if (this.deleteListener != null) {
            this.deleteListener.onDeleteDownload();
        }
    }

    private void initView(Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View root = inflater.inflate(R.layout.layout_game_download, this, true);
        progressBar = root.findViewById(R.id.download_progressbar);
        sizeText = root.findViewById(R.id.textview_download_size);
        perSizeText = root.findViewById(R.id.textview_download_per_size);
        ImageView deleteImg = root.findViewById(R.id.image_delete);
        // A tap anywhere on the row goes to pause, while the delete image handles its own taps.
        root.setOnClickListener(this::onPauseClick);
        deleteImg.setOnClickListener(this::onDeleteClick);
    }

    /**
     * 重置进度 - 重置为下载开始
     */
    public void resetProgress() {
        progressBar.setProgress(0);
        sizeText.setText(R.string.download_progress_zero);
        // The speed label also carries the waiting text, so a reset writes a zero speed into it.
        setSpeed("0MB/S");
    }

    public void updateProgress(long progress, long sumSize) {
        // A zero total only clears the bar and leaves the size text unchanged, avoiding division
        // by zero.
        if (sumSize == 0) {
            progressBar.setProgress(0);
        } else {
            // Example: 524,288 of 2,097,152 bytes shows 0.5MB/2.0MB and 25%; 1048576 is the number
            // of bytes per MB.
            sizeText.setText(String.format("%3.1fMB/%3.1fMB", progress / 1048576F, sumSize / 1048576F));
            // Long arithmetic keeps progress * 100 from overflowing for large files.
            final int percent = (int)(progress * 100L / sumSize);
            progressBar.setProgress(percent);
        }
    }

    /**
     * 显示速度视图
     */
    public void showSpeedView() {
        // Undoes showWaiting's hidden size text and replaces the waiting message with a zero
        // speed.
        sizeText.setVisibility(VISIBLE);
        setSpeed("0MB/S");
    }

    /**
     * 显示等待
     */
    public void showWaiting() {
        sizeText.setVisibility(GONE);
        // A zero total resets only the bar here.
        updateProgress(0, 0);
        // The waiting message goes into the speed label, where a later setSpeed overwrites it.
        perSizeText.setText(UiUtils.getStringById(null, R.string.main_game_download_waiting));
    }


    public void setOnDeleteDownloadListener(OnDeleteDownloadListener deleteListener) {
        this.deleteListener = deleteListener;
    }

    public void setOnPauseDownloadListener(OnPauseDownloadListener pauseListener) {
        this.pauseListener = pauseListener;
    }

    public void setSpeed(String speed) {
        perSizeText.setText(speed);
    }
}

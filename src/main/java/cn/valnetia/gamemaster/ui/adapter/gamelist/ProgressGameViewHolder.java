/*
 * Game list row holder that shows a download progress bar, transfer text, and pause and continue
 * buttons in addition to the base GameListViewHolder views. applyStatus maps the game's status to
 * the visibility of each frame. It then reads the download's temp file and info file to fill in
 * the progress, and sets the status text through updateActionButtons. The state hooks (waiting,
 * canceling, installing, paused frames, reset) toggle the progress views, mostly after calling
 * super so that their settings win. The owning adapter is kept so that added games can be reported
 * and the whole list redrawn.
 */
package cn.valnetia.gamemaster.ui.adapter.gamelist;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.valnetia.gamemaster.R;
import cn.valnetia.gamemaster.bean.DisplayGame;
import cn.valnetia.gamemaster.download.DownloadTask;
import cn.valnetia.gamemaster.ui.uiutils.UiUtils;

import com.dalvolin.common.net.NetUtils;

import java.io.File;
import java.io.IOException;

/** 带下载进度条 */
public abstract class ProgressGameViewHolder extends GameListViewHolder {

    /**
     * Owning adapter; it is told when a game is added, and it is asked to redraw everything in
     * reportDownloadPause.
     */
    private BaseGameListAdapter adapter;

    private final View progressLayout;
    private final View unzipFrame;
    private final ProgressBar progressBar;
    private final TextView speedText;
    private final TextView progressText;
    private final TextView continueButton;
    private final TextView pauseButton;

    ProgressGameViewHolder(BaseGameListAdapter adapter, View view) {
        super(view);
        this.adapter = adapter;
        progressLayout = view.findViewById(R.id.layout_progress_bar);
        unzipFrame = view.findViewById(R.id.frame_unzip_game);
        progressBar = (ProgressBar)view.findViewById(R.id.progress_download_game);
        speedText = (TextView)view.findViewById(R.id.tv_download_speed);
        progressText = (TextView)view.findViewById(R.id.text_download_progress);
        continueButton = (TextView)view.findViewById(R.id.text_continue_download_game);
        pauseButton = (TextView)view.findViewById(R.id.text_pause_download_game);
    }

    @Override
    void bindTag(String tag) {
        super.bindTag(tag);
    }

    @Override
    public void applyStatus(DisplayGame.GameStatus status) {
        super.applyStatus(status);
        // Only DOWNLOAD and UPDATE show these frames here; paused states instead show the progress
        // layout with the continue button.
        downloadGameFrame.setVisibility(status.equals(DisplayGame.GameStatus.DOWNLOAD) ? View.VISIBLE : View.GONE);
        updateGameFrame.setVisibility(status.equals(DisplayGame.GameStatus.UPDATE) ? View.VISIBLE : View.GONE);
        unzipFrame.setVisibility(status.equals(DisplayGame.GameStatus.UNZIPING) ? View.VISIBLE : View.GONE);
        // The progress layout is shown during a transfer and also while the transfer is paused.
        boolean isDownLoad = status.equals(DisplayGame.GameStatus.DOWNLOAD_PAUSE)
                || status.equals(DisplayGame.GameStatus.UPDATE_PAUSE)
                || status.equals(DisplayGame.GameStatus.DOWNLOADING)
                || status.equals(DisplayGame.GameStatus.UPDATING);
        progressLayout.setVisibility(isDownLoad ? View.VISIBLE : View.GONE);
        // Pause and continue swap places: a paused status shows continue and any other status
        // shows pause. Both are re-enabled because setButtonState may have disabled them during an
        // earlier bind.
        pauseButton.setVisibility(status.equals(DisplayGame.GameStatus.DOWNLOAD_PAUSE)
                || status.equals(DisplayGame.GameStatus.UPDATE_PAUSE) ? View.GONE : View.VISIBLE);
        continueButton.setVisibility(status.equals(DisplayGame.GameStatus.DOWNLOAD_PAUSE)
                || status.equals(DisplayGame.GameStatus.UPDATE_PAUSE) ? View.VISIBLE : View.GONE);
        pauseButton.setEnabled(true);
        continueButton.setEnabled(true);

        // Hidden for states that have no transfer text. updateActionButtons may show it again for
        // UPDATE or ADDED when the game has a description.
        speedText.setVisibility(status.equals(DisplayGame.GameStatus.DOWNLOAD)
                || status.equals(DisplayGame.GameStatus.UPDATE) || status.equals(DisplayGame.GameStatus.ADDED) || status.equals(DisplayGame.GameStatus.ADD)
                ? View.GONE: View.VISIBLE);
        boolean noticeVisible = status.equals(DisplayGame.GameStatus.DOWNLOADING)
                || status.equals(DisplayGame.GameStatus.UPDATING)
                || status.equals(DisplayGame.GameStatus.UPDATE_PAUSE)
                || status.equals(DisplayGame.GameStatus.DOWNLOAD_PAUSE);
        progressText.setVisibility(noticeVisible ? View.VISIBLE : View.GONE);

        if (status == DisplayGame.GameStatus.UPDATING
         || status == DisplayGame.GameStatus.DOWNLOADING
         || status == DisplayGame.GameStatus.UPDATE_PAUSE
         || status == DisplayGame.GameStatus.DOWNLOAD_PAUSE) {
            // Progress is read from disk: the temp file's length gives the bytes downloaded, and
            // field 1 of its info file gives the total size.
            File tempFile = DownloadTask.getTempFile(game);
            if (tempFile != null) {
                try {
                    String[] infoips = DownloadTask.readInfoFile(tempFile, 3);
                    // If the info file has fewer than three fields, the bar and text stay as they
                    // were.
                    if (infoips != null && infoips.length >= 3) {
                        progressBar.setVisibility(View.VISIBLE);
                        String fileSizeStr = infoips[1];
                        if (!TextUtils.isEmpty(fileSizeStr)) {
                            long fileSize = Long.parseLong(fileSizeStr);
                            if (fileSize > 0) {
                                long ct = tempFile.length();
                                // Example: 30 MB of 120 MB gives 100 * 31457280 / 125829120 = 25.
                                // Multiplying before dividing keeps the long arithmetic from
                                // truncating to 0.
                                int pos = (int) (100 * ct / fileSize);
                                progressBar.setProgress(pos);
                                final float beat = 1024 * 1024; // 1M
                                // Prints megabytes with one decimal, for example 30.0MB/120.0MB.
                                progressText.setText(String.format("%3.1fMB/%3.1fMB",
                                        ct / beat,
                                        fileSize / beat));
                            }
                        } else {
                            // An empty size field means no total is known yet, so zero progress is
                            // shown.
                            progressText.setText(R.string.download_progress_zero);
                            progressBar.setProgress(0);
                        }
                    }
                } catch (IOException e) {
                    // A failed read leaves the progress views unchanged.
                    e.printStackTrace();
                }
            }
        }

        // Listeners are set on each bind so that a recycled holder uses the current clickListener.
        continueButton.setOnClickListener(clickListener);
        pauseButton.setOnClickListener(clickListener);
        updateActionButtons();
    }

    /**
     * Sets only the text of speedText from the game's status, and statuses not listed keep the
     * previous text. Only UPDATE and ADDED with a non-empty description change its visibility.
     */
    private void updateActionButtons() {
        DisplayGame.GameStatus status = game.getGameStatus();
        if (status == DisplayGame.GameStatus.DOWNLOAD_PAUSE) {
            /* 暂停下载 */
            speedText.setText(R.string.text_download_already_paused);
        } else if (status == DisplayGame.GameStatus.UPDATE_PAUSE) {
            /* 暂停更新 */
            speedText.setText(R.string.text_update_already_paused);
        } else if (status == DisplayGame.GameStatus.INSTALL) {
            /* 待安装 */
            speedText.setText(R.string.text_please_install);
        } else if (status == DisplayGame.GameStatus.INSTALLED) {
            /* 已安装，待添加 */
            speedText.setText(R.string.text_please_add);
        } else if (status == DisplayGame.GameStatus.WAITTINGDOWNLOAD
                || status == DisplayGame.GameStatus.WAITTINGUPDATE) {
            /* 下载等待 */
            speedText.setText(R.string.text_wait_download);
        } else if (status == DisplayGame.GameStatus.DOWNLOADING || status == DisplayGame.GameStatus.UPDATING) {
            // A transfer starts from the zero-speed text, because no speed is known at this point.
            speedText.setText(R.string.download_speed_zero);
        } else if (status == DisplayGame.GameStatus.UPDATE || status == DisplayGame.GameStatus.ADDED) {
            String description = game.getGameDescription();
            if (! TextUtils.isEmpty(description)) {
                speedText.setVisibility(View.VISIBLE);
                speedText.setText(description);
            }
        } else if (status == DisplayGame.GameStatus.UNZIPING) {
            speedText.setText(R.string.text_unziping_des);
        }
    }

    @Override
    void hideDownloadProgress() {
    }

    @Override
    void hideProgressFrames() {
        // The base class hides the frames first; this holder then shows the paused layout, with
        // the progress still visible and continue in place of pause.
        super.hideProgressFrames();
        progressLayout.setVisibility(View.VISIBLE);
        setButtonState(continueButton, true);
        setButtonState(pauseButton, false);
        progressText.setVisibility(View.VISIBLE);
        // Only the two paused statuses change the text; any other status keeps the text the base
        // class or an earlier bind left.
        DisplayGame.GameStatus status = game.getGameStatus();
        if (status == DisplayGame.GameStatus.DOWNLOAD_PAUSE) {
            speedText.setText(R.string.text_download_already_paused);
        } else if (status == DisplayGame.GameStatus.UPDATE_PAUSE) {
            speedText.setText(R.string.text_update_already_paused);
        }
    }

    @Override
    protected void addGame() {
        // The base handling runs first, so the adapter hears of the game only after it has been
        // added.
        super.addGame();
        adapter.onGameAdded(game);
    }

    @Override
    void resetGameState() {
        super.resetGameState();
        // The progress views are hidden before refreshStatusViews, so a reset row rebuilds from a
        // layout with no progress.
        progressLayout.setVisibility(View.GONE);
        progressText.setVisibility(View.GONE);
        pauseButton.setVisibility(View.GONE);
        refreshStatusViews();
    }

    @Override
    void showWaitingState() {
        super.showWaitingState();
        DisplayGame.GameStatus status = game.getGameStatus();
        // Active transfer: the progress is shown with pause enabled and continue hidden, plus the
        // zero-speed text.
        if (status == DisplayGame.GameStatus.DOWNLOADING
                || status == DisplayGame.GameStatus.UPDATING) {
            progressLayout.setVisibility(View.VISIBLE);
            setButtonState(continueButton, false);
            setButtonState(pauseButton, true);
            speedText.setVisibility(View.VISIBLE);
            speedText.setText(R.string.download_speed_zero);
            progressText.setVisibility(View.VISIBLE);
        } else if (status == DisplayGame.GameStatus.WAITTINGDOWNLOAD
                || status == DisplayGame.GameStatus.WAITTINGUPDATE) {
            speedText.setVisibility(View.VISIBLE);
            speedText.setText(R.string.text_wait_download);
            progressText.setVisibility(View.GONE);
            progressLayout.setVisibility(View.GONE);
            setButtonState(continueButton, false);
            waitDownloadFrame.setVisibility(View.VISIBLE);
        }
    }

    @Override
    void showCanceling() {
        // The progress views are hidden before super, so the base class's canceling layout is
        // applied last.
        progressLayout.setVisibility(View.GONE);
        progressText.setVisibility(View.GONE);
        super.showCanceling();
    }

    @Override
    void showInstallProgress() {
        super.showInstallProgress();
        progressLayout.setVisibility(View.GONE);
        progressText.setVisibility(View.GONE);
    }

    @Override
    void onErrorCode(int status, String errorMsg) {
        progressBar.setProgress(status);
        progressText.setText(errorMsg);
    }

    @Override
    void onMessage(String msg) {
        speedText.setText(msg);
    }

    @Override
    void toggleDownloadPause(boolean checkNetwork) {
        // When checkNetwork is false and no network is available, a toast naming the app is shown
        // and the toggle is skipped. When checkNetwork is true this check is skipped and the base
        // method runs directly.
        if (!checkNetwork && ! NetUtils.getInstance().isNetworkAvailable()) {
            String format = UiUtils.getString((Context) null,
                    R.string.toast_message_net_error_download_single);
            String msg = String.format(format, appLabel, Integer.valueOf(14));
            UiUtils.showToast((CharSequence) msg);
            return;
        }
        super.toggleDownloadPause(checkNetwork);
    }

    /**
     * A hidden button is also disabled, so it cannot fire while gone.
     */
    private void setButtonState(View button, boolean visible) {
        button.setVisibility(visible ? View.VISIBLE : View.GONE);
        button.setEnabled(visible);
    }
    /**
     * Moves the row to the unzipping state. game must be set before updateActionButtons, which
     * reads the status from it; displayGame is updated too when present.
     */
    @Override
    public void onStateChanged() {
        if (displayGame != null) {
            displayGame.setGameStatus(DisplayGame.GameStatus.UNZIPING);
        }
        game.setGameStatus(DisplayGame.GameStatus.UNZIPING);
        unzipFrame.setVisibility(View.VISIBLE);
        installGameFrame.setVisibility(View.GONE);
        updateActionButtons();
    }

    /**
     * Redraws the whole list through the adapter rather than only this row.
     */
    public void reportDownloadPause() {
        adapter.notifyDataSetChanged();
    }
}

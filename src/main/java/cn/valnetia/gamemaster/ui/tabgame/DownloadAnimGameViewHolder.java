/*
 * Adds an animated download indicator to the game row and shows it only while a download or update
 * is running. Each state hook first runs the base behaviour and then calls setAnimationVisible,
 * which starts the animation only if it is not already playing and cancels it only if it is.
 * updateFrames also keeps the download and update buttons visible in their paused states. Taps on
 * the indicator's background go through the shared ActionClickListener, which calls
 * DownloadHelper.navigateDownloadActivity.
 */
package cn.valnetia.gamemaster.ui.tabgame;

import android.view.View;

import cn.valnetia.gamemaster.R;
import cn.valnetia.gamemaster.download.GameInfo;

import com.airbnb.lottie.LottieAnimationView;

class DownloadAnimGameViewHolder extends GameViewHolder {
    private final View animationBg;
    private final LottieAnimationView downloadAnimation;

    /**
     * The base constructor does not create clickListener, so the background only gets a listener
     * once updateFrames runs.
     */
    DownloadAnimGameViewHolder(View itemView) {
        super(itemView);
        animationBg = itemView.findViewById(R.id.frame_download_game_animation_bg);
        downloadAnimation = itemView.findViewById(R.id.download_game_animation);
        setAnimationVisible(false);
        if (clickListener != null) {
            animationBg.setOnClickListener(clickListener);
        }
    }

    /**
     * The null guard covers layouts that lack the animation views. Visibility and playback each
     * change only when they differ from the target, so repeated calls from every progress hook do
     * not restart the animation.
     */
    private void setAnimationVisible(boolean visible) {
        if (animationBg == null || downloadAnimation == null) return;
        if (visible) {
            // Only GONE is switched to VISIBLE, so a background left INVISIBLE stays hidden.
            if (View.GONE == animationBg.getVisibility()) {
                animationBg.setVisibility(View.VISIBLE);
            }
            if (!downloadAnimation.isAnimating()) {
                downloadAnimation.playAnimation();
            }
        } else {
            if (animationBg.getVisibility() == View.VISIBLE) {
                animationBg.setVisibility(View.GONE);
            }
            if (downloadAnimation.isAnimating()) {
                downloadAnimation.cancelAnimation();
            }
        }
    }

    @Override
    void showCancelingDownload() {
        super.showCancelingDownload();
        setAnimationVisible(false);
    }

    @Override
    void showInstallFrame() {
        super.showInstallFrame();
        setAnimationVisible(false);
    }

    @Override
    void hideWaitAndCanceling() {
        super.hideWaitAndCanceling();
        setAnimationVisible(false);
    }

    /**
     * After the progress frames are hidden, a paused download or update gets its button back. The
     * status comes from game, which bind may have replaced with the list manager's copy.
     */
    @Override
    void hideDownloadProgress() {
        super.hideDownloadProgress();
        setAnimationVisible(false);
        GameInfo.GameStatus status = game.getGameStatus();
        if (status == GameInfo.GameStatus.DOWNLOAD_PAUSE) {
            frameDownloadGame.setVisibility(View.VISIBLE);
        }else if (status == GameInfo.GameStatus.UPDATE_PAUSE) {
            frameUpdateGame.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void updateFrames(GameInfo.GameStatus status) {
        super.updateFrames(status);

        // The base updateFrames does not touch these two frames, so they are set here. DOWNLOAD or
        // DOWNLOAD_PAUSE shows the download button, and UPDATE or UPDATE_PAUSE shows the update
        // button.
        frameDownloadGame.setVisibility((status.equals(GameInfo.GameStatus.DOWNLOAD)
                || status.equals(GameInfo.GameStatus.DOWNLOAD_PAUSE))
                ? View.VISIBLE : View.GONE);
        frameUpdateGame.setVisibility((status.equals(GameInfo.GameStatus.UPDATE)||status.equals(GameInfo.GameStatus.UPDATE_PAUSE)) ? View.VISIBLE : View.GONE);
        // The base call has just created a new clickListener, so the background has to be given
        // that new instance.
        animationBg.setOnClickListener(clickListener);
        setAnimationVisible(false);
    }

    @Override
    void updateDownloadingState() {
        super.updateDownloadingState();
        // Statuses other than the four checked below leave the animation as it was.
        GameInfo.GameStatus status = game.getGameStatus();
        if (status == GameInfo.GameStatus.DOWNLOADING
                || status == GameInfo.GameStatus.UPDATING) {
            setAnimationVisible(true);
        } else if (status == GameInfo.GameStatus.WAITTINGDOWNLOAD
                || status == GameInfo.GameStatus.WAITTINGUPDATE) {
            setAnimationVisible(false);
        }
    }
}

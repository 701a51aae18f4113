/*
 * Game list row holder that adds a Lottie animation with its own clickable background on top of
 * the base GameListViewHolder behaviour. Each state hook of the base class is overridden to call
 * super first and then decide whether the animation runs. Only showWaitingState turns it on, and
 * only for DOWNLOADING or UPDATING. Every other overridden hook stops it, and so does the
 * constructor.
 */
package cn.valnetia.gamemaster.ui.adapter.gamelist;

import android.view.View;

import cn.valnetia.gamemaster.R;
import cn.valnetia.gamemaster.bean.DisplayGame;

import com.airbnb.lottie.LottieAnimationView;

/** 游戏列表项 */
class AnimatedGameViewHolder extends GameListViewHolder {

    /** 下载/更新中的动画背景 */
    private final View animationBg;
    /** 下载/更新中的动画 */
    private final LottieAnimationView animationView;

    /**
     * Starts with the animation hidden and stopped. The background gets the click listener here
     * only if clickListener is already non-null, and applyStatus attaches it again on every status
     * change.
     */
    AnimatedGameViewHolder(View view) {
        super(view);
        animationBg = view.findViewById(R.id.frame_download_game_animation_bg);
        animationView = (LottieAnimationView) view.findViewById(R.id.download_game_animation);
        setAnimating(false);
        if (clickListener != null) {
            animationBg.setOnClickListener(clickListener);
        }
    }

    @Override
    public void applyStatus(DisplayGame.GameStatus status) {
        super.applyStatus(status);
        // Paused states count here as well, so a paused download or update keeps its frame; for
        // example DOWNLOAD_PAUSE shows downloadGameFrame and hides updateGameFrame.
        downloadGameFrame.setVisibility(
                (status.equals(DisplayGame.GameStatus.DOWNLOAD)
                || status.equals(DisplayGame.GameStatus.DOWNLOAD_PAUSE))
                ? View.VISIBLE
                : View.GONE);
        updateGameFrame.setVisibility(
                (status.equals(DisplayGame.GameStatus.UPDATE)
                 || status.equals(DisplayGame.GameStatus.UPDATE_PAUSE))
                ? View.VISIBLE
                : View.GONE);
        // Re-attached on each status change so the background uses the current clickListener,
        // which may have been null when the constructor ran.
        animationBg.setOnClickListener(clickListener);
        setAnimating(false);
    }

    @Override
    void hideProgressFrames() {
        super.hideProgressFrames();
        setAnimating(false);
        // After the base class hides the frames, the paused one is shown again, so a row in
        // DOWNLOAD_PAUSE or UPDATE_PAUSE keeps its frame.
        DisplayGame.GameStatus status = game.getGameStatus();
        if (status == DisplayGame.GameStatus.DOWNLOAD_PAUSE) {
            downloadGameFrame.setVisibility(View.VISIBLE);
        } else if (status == DisplayGame.GameStatus.UPDATE_PAUSE) {
            updateGameFrame.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Shows or hides the background together with starting or cancelling the animation. The null
     * check covers layouts without these views, and the state checks avoid restarting an animation
     * that is already running.
     */
    private void setAnimating(boolean animating) {
        if (animationBg != null && animationView != null) {
            if (animating) {
                if (View.GONE == animationBg.getVisibility()) {
                    animationBg.setVisibility(View.VISIBLE);
                }
                if (! animationView.isAnimating()) {
                    animationView.playAnimation();
                }
            } else {
                if (animationBg.getVisibility() == View.VISIBLE) {
                    animationBg.setVisibility(View.GONE);
                }
                if (animationView.isAnimating()) {
                    animationView.cancelAnimation();
                }
            }
        }
    }

    @Override
    void hideDownloadProgress() {
        super.hideDownloadProgress();
        setAnimating(false);
    }

    @Override
    void showWaitingState() {
        super.showWaitingState();
        DisplayGame.GameStatus status = game.getGameStatus();
        // Only active transfers animate and queued states stop it; any other status leaves the
        // animation as it was.
        if (status == DisplayGame.GameStatus.DOWNLOADING
                || status == DisplayGame.GameStatus.UPDATING) {
            setAnimating(true);
        } else if (status == DisplayGame.GameStatus.WAITTINGDOWNLOAD
                || status == DisplayGame.GameStatus.WAITTINGUPDATE) {
            setAnimating(false);
        }
    }

    @Override
    void showCanceling() {
        super.showCanceling();
        setAnimating(false);
    }

    @Override
    void showInstallProgress() {
        super.showInstallProgress();
        setAnimating(false);
    }

    @Override
    void onErrorCode(int errorCode, String errorMsg) {
    }

    @Override
    void onMessage(String msg) {
    }
}

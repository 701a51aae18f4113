/*
 * Wraps the JZ video player's media system so that playback calls tolerate a player or handler
 * that is not there. pause, seekTo and start read the handler once, return silently if it is null,
 * and otherwise post their work to it. Each posted task reads mediaPlayer again, because the
 * player may have been released or replaced by the time the task runs.
 */
package cn.valnetia.gamemaster.ui.view;

import android.media.MediaPlayer;
import android.os.Handler;

import cn.jzvd.JZMediaSystem;
import cn.jzvd.Jzvd;

import dalvolin.logging.SdkLog;

public class DalvoLinMediaSystem extends JZMediaSystem {

    public DalvoLinMediaSystem(Jzvd jzvd) {
        super(jzvd);
    }

    @Override
    public boolean isPlaying() {
        // With no player created yet, or after it was cleared, this reports not playing rather
        // than delegating.
        if (mediaPlayer == null)
            return false;
        return super.isPlaying();
    }

    @Override
    public void pause() {
        Handler handler = mMediaHandler;
        if (handler == null)
            return;
        handler.post(() -> {
            MediaPlayer player = mediaPlayer;
            if (player != null)
                player.pause();
        });
    }

    @Override
    public void seekTo(long time) {
        Handler handler = mMediaHandler;
        if (handler == null)
            return;
        handler.post(() -> {
            // MediaPlayer throws IllegalStateException when seeking in a state that does not allow
            // it; the exception is logged here instead of escaping on the handler's thread.
            try {
                MediaPlayer player = mediaPlayer;
                if (player != null)
                    player.seekTo((int) time);
            } catch (IllegalStateException e) {
                SdkLog.logException(e, "");
            }
        });
    }

    @Override
    public void start() {
        Handler handler = mMediaHandler;
        if (handler == null)
            return;
        handler.post(() -> {
            MediaPlayer player = mediaPlayer;
            if (player != null)
                player.start();
        });
    }
}

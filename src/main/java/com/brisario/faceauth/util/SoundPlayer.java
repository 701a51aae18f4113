/*
 * Plays one looping voice prompt at a time. playNotice maps a type to a raw clip, and playClip
 * releases any previous MediaPlayer, requests audio focus for the music stream and starts the new
 * clip looping. The clip keeps repeating until release abandons focus and frees the player. The
 * holder-class singleton means every caller shares this one player.
 */
package com.brisario.faceauth.util;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;

import com.brisario.faceauth.R;

/** 语音播报工具，只能同时播放一份音效 */
public class SoundPlayer {

    private MediaPlayer mediaPlayer = null;

    private AudioManager audioManager = null;

    /**
     * Focus changes are ignored, so playback is not paused when another app takes focus.
     */
    private final AudioManager.OnAudioFocusChangeListener focusListener =
        new AudioManager.OnAudioFocusChangeListener() {
            @Override
            public void onAudioFocusChange(int focusChange) {
            }
        };

    private SoundPlayer() {}

    public static SoundPlayer getInstance() {
        return SingletonHolder.INSTANCE;
    }

    private static class SingletonHolder {
        private static final SoundPlayer INSTANCE = new SoundPlayer();
    }

    private void playClip(Context context, int rawID) {
        // Stopping and releasing the old player first keeps only one clip sounding.
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
        }
        /*
         * 获取系统音频管理
         */
        audioManager = (AudioManager)context
            .getApplicationContext()
            .getSystemService(Context.AUDIO_SERVICE);
        /*
         * 请求音频焦点，暂停其它的音频播放
         */
        audioManager.requestAudioFocus(focusListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
        /*
         * 循环播放音频
         */
        mediaPlayer = MediaPlayer.create(context, rawID);

        mediaPlayer.setLooping(true);
        mediaPlayer.start();
    }

    public void playNotice(Context context, int type) {
        switch (type) {
            case 0:
                playClip(context, R.raw.common_notice_blink);
                break;
            case 1:
                playClip(context, R.raw.common_notice_mouth);
                break;
            // Types other than 0 and 1 play nothing and leave any current clip running.
            default:
                break;
        }
    }

    public void release() {
        if (audioManager != null) {
            audioManager.abandonAudioFocus(focusListener);
        }
        if (mediaPlayer == null) {
            return;
        }
        mediaPlayer.setOnPreparedListener(null);
        mediaPlayer.stop();
        mediaPlayer.reset();
        mediaPlayer.release();
        mediaPlayer = null;
    }
}

package com.brisario.thirdpart.videoprocess.util;

/**
 * Progress of one video job, from 0 to 1.
 */
public interface VideoProgressListener {
    void onProgress(float progressRatio);
}

/*
 * splitVideo copies the compressed samples of the selected tracks from the extractor straight into
 * the muxer, shifting timestamps so that the cut starts at zero. The call owns the extractor and
 * the muxer and releases both in its finally block.
 */
package com.brisario.thirdpart.videoprocess;

import android.annotation.SuppressLint;
import android.content.Context;
import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMuxer;

import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;

import com.brisario.thirdpart.videoprocess.util.VideoProgressListener;

import java.nio.ByteBuffer;

/**
 * Cuts video files without re-encoding.
 */
public class VideoProcessor {
    /**
     * Every sample is read whole into one buffer of this size (1 MiB).
     */
    private static final int BUFFER_SIZE = 1024 * 1024;

    /**
     * Writes the part of the mp4 between startMs and endMs (from the key frame at or before
     * startMs) to a new mp4, with all its video and audio tracks.
     */
    @WorkerThread
    @SuppressLint("WrongConstant")
    public static void splitVideo(Context context, String sourcePath, String outputPath, int startMs, int endMs,
                                  @Nullable VideoProgressListener listener) throws Exception {
        // The long literal keeps the multiply out of int range: 3,000,000 ms is 3,000,000,000 µs.
        long startUs = startMs * 1000L;
        long endUs = endMs * 1000L;
        MediaExtractor extractor = new MediaExtractor();
        MediaMuxer muxer = null;
        try {
            extractor.setDataSource(sourcePath);
            muxer = new MediaMuxer(outputPath, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
            int trackCount = extractor.getTrackCount();
            int[] muxerTracks = new int[trackCount];
            for (int i = 0; i < trackCount; i++) {
                MediaFormat format = extractor.getTrackFormat(i);
                String mime = format.getString(MediaFormat.KEY_MIME);
                // Other tracks are neither selected nor added, so their zero slots in muxerTracks
                // are never read.
                if (mime == null || !(mime.startsWith("video/") || mime.startsWith("audio/"))) {
                    continue;
                }
                extractor.selectTrack(i);
                muxerTracks[i] = muxer.addTrack(format);
            }
            // Starting at the previous sync sample lets the output begin on a key frame, so it can
            // hold time before startMs.
            extractor.seekTo(startUs, MediaExtractor.SEEK_TO_PREVIOUS_SYNC);
            long firstUs = -1;
            ByteBuffer buffer = ByteBuffer.allocate(BUFFER_SIZE);
            MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
            muxer.start();
            while (true) {
                int size = extractor.readSampleData(buffer, 0);
                long timeUs = extractor.getSampleTime();
                // A negative size means the end of the stream; the loop also stops at the first
                // sample past endUs in any track.
                if (size < 0 || timeUs > endUs) {
                    break;
                }
                if (firstUs < 0) {
                    firstUs = timeUs;
                }
                info.offset = 0;
                info.size = size;
                // Example: a start of 10,000 ms with a key frame at 8,500 ms gives firstUs
                // 8,500,000, so a sample at 9,000,000 is written at 500,000.
                info.presentationTimeUs = timeUs - firstUs;
                // The extractor's sync flag has the same value as the key-frame buffer flag, so
                // key frames stay marked.
                info.flags = extractor.getSampleFlags();
                muxer.writeSampleData(muxerTracks[extractor.getSampleTrackIndex()], buffer, info);
                // Samples before startUs clamp to 0; an empty or reversed range skips the
                // division.
                if (listener != null && endUs > startUs) {
                    listener.onProgress(Math.min(1f, Math.max(0f, (timeUs - startUs) / (float) (endUs - startUs))));
                }
                extractor.advance();
            }
            if (listener != null) {
                listener.onProgress(1f);
            }
            muxer.stop();
        } finally {
            extractor.release();
            if (muxer != null) {
                muxer.release();
            }
        }
    }
}

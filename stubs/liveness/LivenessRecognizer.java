// Stand-in for the face liveness recogniser (an outside SDK whose native models track a face in the camera's
// preview frames and check the action it asks of the user): not on this phone, so it finds no face in any frame,
// no check passes, and a check ends with ERROR_TIME_OUT when its time runs out.
package liveness;

import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class LivenessRecognizer {

    /** The action asked of the user: blink. */
    public static final int ACTION_BLINK = 0;
    /** A frame's finding: no face in it. */
    public static final int TIP_NO_FACE = 1;
    /** The check's end: its time ran out without a live face. */
    public static final int ERROR_TIME_OUT = 2;

    /** Told on the main thread. */
    public interface Listener {

        /** The models are loaded; the action asked of the user. */
        void onReady(int action);

        /** What the last frame showed (a TIP_ code). */
        void onTip(int tip);

        /** A live face did the action: the verification token. */
        void onLive(@NonNull byte[] token);

        /** The check ended without a live face (an ERROR_ code). */
        void onError(int error);
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    @Nullable
    private volatile Listener listener;

    /** Starts a check that ends after timeLimitMs at the latest. */
    public void start(@NonNull Listener listener, long timeLimitMs) {
        this.listener = listener;
        handler.post(() -> listener.onReady(ACTION_BLINK));
        handler.postDelayed(() -> {
            this.listener = null;
            listener.onError(ERROR_TIME_OUT);
        }, timeLimitMs);
    }

    /** One preview frame (NV21) of the running check. */
    public void onPreviewFrame(@NonNull byte[] nv21, int width, int height) {
        Listener current = listener;
        if (current != null) {
            handler.post(() -> current.onTip(TIP_NO_FACE));
        }
    }

    public void stop() {
        listener = null;
        handler.removeCallbacksAndMessages(null);
    }
}

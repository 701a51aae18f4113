/*
 * Plays a frame-by-frame animation, described by an XML resource of item tags, on an ImageView.
 * start() parses the XML into Frame objects that hold raw image bytes and durations. startPlayback
 * then calls showFrame, which decodes and shows one frame, recycles the previous frame's bitmap,
 * posts a timer for the frame's duration and decodes the next frame. The timer and the decode
 * share each Frame's preloaded flag, so the animation moves on only after both have finished.
 * After the last frame the listener fires and playback wraps to frame zero, until stop() sets the
 * flags that end the chain.
 */
package cn.valnetia.gamemaster.ui.uiutils;

import android.content.Context;
import android.content.res.XmlResourceParser;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.widget.ImageView;

import com.dalvolin.common.CommonUtils;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class FrameAnimationDrawable {

    /**
     * Checked at the top of each showFrame call, so setting it ends the chain at the next frame
     * change.
     */
    private boolean stopped = false;
    /**
     * Set when playback begins; together with stopped it keeps startPlayback from starting a
     * second chain.
     */
    private boolean running;

    private enum LoadState {
        NOT_LOAD,
        LOADING,
        LOADED,
    }

    public static class Frame {
        byte[] data;
        Drawable drawable;
        int duration;

        // Set by whichever of the frame timer and the preload thread finishes first;
        // the one that finishes second advances to this frame.
        boolean preloaded = false;

    }

    private final int resId;

    @NonNull
    private final ImageView imageView;

    private ArrayList<Frame> frames;

    /**
     * A failed parse also ends in LOADED, with frames set to null.
     */
    private LoadState loadState;

    /**
     * Index of the frame on screen; the timer and preload runnables read it to find the next
     * frame.
     */
    private int currentIndex;

    public interface FrameListener {
        void onFinish();
    }

    private FrameListener listener;

    public void setListener(FrameListener listener) {
        this.listener = listener;
    }

    public FrameAnimationDrawable(int resId, @NonNull ImageView imageView) {
        this.resId = resId;
        this.imageView = imageView;
        loadState = LoadState.NOT_LOAD;
        this.stopped = false;
        this.running = false;
    }

    /**
     * LOADED replays the cached frames, NOT_LOAD parses them first, and LOADING does nothing.
     */
    public void start() {
        stopped = false;
        if (LoadState.LOADED == loadState) {
            startPlayback(frames, imageView);
        } else if (LoadState.NOT_LOAD == loadState) {
            loadFrames(resId, imageView);
        }
    }

    private void loadFrames(int resourceId, ImageView imageView) {
        Context context = imageView.getContext();

        Thread loadThread = new Thread(new Runnable() {

            @Override
            public void run() {
                loadState = LoadState.LOADING;
                frames = new ArrayList<>();
                XmlResourceParser xmlPullParser = context.getResources().getXml(resourceId);
                try {
                    int eventType = xmlPullParser.getEventType();
                    while (eventType != XmlPullParser.END_DOCUMENT) {
                        if (eventType == XmlPullParser.START_DOCUMENT) {
                        } else if (eventType == XmlPullParser.START_TAG) {
                            if (xmlPullParser.getName().equals("item")) {
                                byte[] bytes = null;
                                // Milliseconds used when the item has no duration attribute or it
                                // cannot be read as an int.
                                int duration = 1000;
                                for (int i = 0; i < xmlPullParser.getAttributeCount(); i++) {
                                    if (xmlPullParser.getAttributeName(i).equals("drawable")) {
                                        // The leading character of the attribute text is dropped
                                        // and the rest is parsed as a decimal resource id; the raw
                                        // bytes are kept and decoded only when the frame is about
                                        // to be shown.
                                        int id = Integer.parseInt(xmlPullParser.getAttributeValue(i).substring(1));
                                        bytes = readBytes(context.getResources().openRawResource(id));
                                    } else if (xmlPullParser.getAttributeName(i).equals("duration")) {
                                        duration = xmlPullParser.getAttributeIntValue(i, 1000);
                                    }
                                }
                                Frame frame = new Frame();
                                frame.data = bytes;
                                frame.duration = duration;
                                frames.add(frame);
                            }
                        }
                        eventType = xmlPullParser.next();
                    }
                    loadState = LoadState.LOADED;
                    startPlayback(frames, imageView);
                    return;
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (XmlPullParserException e) {
                    e.printStackTrace();
                } finally {
                    xmlPullParser.close();
                }
                // After an exception, frames is null and the state is LOADED, so later start()
                // calls reach startPlayback with null and show nothing.
                frames = null;
                loadState = LoadState.LOADED;
            }
        });
        // run() rather than Thread.start() runs the loader on the calling thread, so parsing and
        // the first showFrame call finish before start() returns.
        loadThread.run();
    }

    /**
     * Copies the stream in 1 KB chunks and closes both streams in every case; returns null for a
     * null stream or an IOException.
     */
    private byte[] readBytes(InputStream inputStream) {
        if (inputStream != null) {
            ByteArrayOutputStream byteArrayOutputStream = null;
            try {
                byte[] buffer = new byte[1024];
                byteArrayOutputStream = new ByteArrayOutputStream();
                int len;
                while ((len = inputStream.read(buffer)) != -1) {
                    byteArrayOutputStream.write(buffer, 0, len);
                }
                return byteArrayOutputStream.toByteArray();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                CommonUtils.closeQuietly((Closeable) inputStream);
                CommonUtils.closeQuietly(byteArrayOutputStream);
            }
        }

        return null;
    }

    private void startPlayback(final List<Frame> frames, final ImageView view) {
        if (frames != null && !frames.isEmpty()) {
            // A second start() while frames are already cycling must not start a parallel timer
            // chain.
            if (isRunning()) {
                return;
            }
            this.running = true;
            showFrame(frames, view, 0);
        }
    }

    private void showFrame(final List<Frame> frames,final ImageView view, int index) {
        if (stopped) {
            view.clearAnimation();
            return;
        }

        this.currentIndex = index;

        final Frame frame = frames.get(currentIndex);

        final int preIndex = currentIndex - 1;

        // Frame zero starts a pass: bitmaps left from the previous pass are recycled and flags
        // reset, and frame zero is decoded here because no preload covers it.
        if (currentIndex == 0) {
            for (int i = 1; i < frames.size(); i++) {
                Frame stale = frames.get(i);
                if (stale.drawable != null) {
                    ((BitmapDrawable) stale.drawable).getBitmap().recycle();
                    stale.drawable = null;
                }
                stale.preloaded = false;
            }
            byte[] byteArray = frame.data;
            Bitmap bitmap = BitmapFactory.decodeByteArray(byteArray, 0, byteArray.length);
            frame.drawable = new BitmapDrawable(view.getContext().getResources(), bitmap);
        } else {
            // The frame before this one was shown last, so its bitmap is recycled and its flag
            // cleared for the next pass.
            Frame pref = frames.get(preIndex);
            Bitmap bitmap = ((BitmapDrawable) pref.drawable).getBitmap();
            bitmap.recycle();
            pref.drawable = null;
            pref.preloaded = false;
        }

        view.setImageDrawable(frame.drawable);

        // Handler() binds to the calling thread's Looper, so showFrame must run on a Looper
        // thread, and the delayed runnable runs there.
        final Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Advances only if the view still shows this frame's drawable; otherwise the chain
                // ends here.
                if (view.getDrawable() == frame.drawable) {
                    if (currentIndex + 1 < frames.size()) {
                        final Frame next = frames.get(currentIndex + 1);
                        if (next.preloaded) {
                            showFrame(frames, view, currentIndex + 1);
                        } else {
                            next.preloaded = true;
                        }
                    } else {
                        if (listener != null) {
                            listener.onFinish();
                        }
                        // With three frames, the timer of frame 2 sets -1 and calls showFrame with
                        // index 0, starting the next pass.
                        currentIndex = -1;
                        showFrame(frames, view, currentIndex + 1);
                    }
                }
            }
        }, frame.duration);

        if (currentIndex + 1 < frames.size()) {
            // Decodes the next frame in advance; the timer and this decode each check preloaded,
            // and whichever finishes second shows the next frame.
            Thread loadThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    final Frame next = frames.get(currentIndex + 1);
                    byte[] byteArray = next.data;
                    Bitmap bitmap = BitmapFactory.decodeByteArray(byteArray, 0, byteArray.length);
                    next.drawable = new BitmapDrawable(view.getContext().getResources(), bitmap);
                    if (next.preloaded) {
                        showFrame(frames, view, currentIndex + 1);
                    } else {
                        next.preloaded = true;
                    }
                }
            });
            // Run synchronously, so the decode normally finishes first and sets preloaded; the
            // timer then advances when it fires.
            loadThread.run();
        }
    }

    public boolean isRunning() {
        // Reports false after stop() even though running was set when playback began.
        return !this.stopped && this.running;
    }

    public void stop() {
        // Posted timers are not removed; each one reaches showFrame, sees stopped and returns.
        this.stopped = true;
        this.running = false;
    }
}

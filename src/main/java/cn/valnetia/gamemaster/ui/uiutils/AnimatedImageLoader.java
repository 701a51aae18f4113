/*
 * Plays a frame-by-frame animation in an ImageView from an XML resource of item elements, keeping
 * each frame as compressed bytes and decoding only the frame on screen and the next one into
 * Bitmaps. start() loads once through loadFrames, which parses the XML, reads each referenced
 * resource into a Frame and calls startAnimation. showFrame then displays a frame, posts
 * onFrameFinished after that frame's duration and decodes the next frame meanwhile. The next
 * frame's decoded flag is a meeting point: whichever of the decode step or the timer reaches it
 * second moves on to that frame. After the last frame the disposable fires and play loops from
 * frame 0 until stop() or release() sets stopped, which the next showFrame acts on.
 */
package cn.valnetia.gamemaster.ui.uiutils;

import android.content.Context;
import android.content.res.XmlResourceParser;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import androidx.annotation.NonNull;

import cn.valnetia.gamemaster.MainThreadHandler;

import com.dalvolin.common.CommonUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import dalvolin.logging.SdkLog;

/**
 * 动画加载器。
 * <h1>作用</h1>
 * 本类完成的功能是加载并播放由GIF各帧组成的动画。
 * <h1>原理</h1>
 * Android的XML资源文件里有一种“动画列表”类型，是一个xml文件。它与本类搭配，用以支持GIF播放。
 * <p>
 * 方法是：将需要播放的GIF文件的每一帧提取出来，分别做成.png图片。每一张png图片放到drawable目录里。然后做一个动画列表xml资源。
 * <p>
 * 步骤：<br>
 * 1）实例化AnimatedImageLoader。<br>
 * 2）调用设置Frame回调接口。<br>
 * 3）调用start()就开始播放了。
 * <p>
 * 特色：<br>
 * 1）为避免内存溢出，不使用Drawable对象，因Drawable消耗内存过多。而是将数据加载为byte[]数组，在每次展示Frame时，进行解压并生成Bitmap以便展示。
 */


public class AnimatedImageLoader {
    /**
     * Filled by loadFrames; null before loading, after a parse failure and after release.
     */
    private ArrayList<Frame> frames;
    /**
     * Shared by showFrame and onFrameFinished to find the next frame, so both must run on the main
     * thread.
     */
    private int currentIndex;
    private final int resId;
    private ImageView imageView;
    /**
     * Called once per finished round, just before play loops back to frame 0.
     */
    private FrameDisposable disposable;
    /**
     * Lets start() parse the XML only when NOT_LOAD; LOADED replays the kept frames, LOADING does
     * nothing. A stopped showFrame puts it back to NOT_LOAD, so the next start reloads.
     */
    private LoadState loadState;
    private boolean stopped;
    private boolean started;

    /**
     * 静态类，用以保存GIF的帧数据
     */
    public static class Frame {
        /**
         * Holds a Bitmap only while this frame is on screen or next in line; recycled and nulled
         * otherwise.
         */
        Drawable drawable;
        byte[] data;
        /**
         * Milliseconds, passed straight to postDelayed.
         */
        int duration;
        /**
         * Set by whichever side arrives first (next-frame decode or the previous frame's timer);
         * the second side sees it true and advances.
         */
        boolean decoded = false;
    }

    /**
     * 回调接口，当动画播放完一轮时调用
     */
    public interface FrameDisposable {
        /**
         * 一轮播放完毕时调用此方法
         */
        void dispose();
    }

    private enum LoadState {
        NOT_LOAD,
        LOADING,
        LOADED
    }

    /**
     * Only records the resource and view; nothing is parsed until start().
     */
    public AnimatedImageLoader(int resId, @NonNull ImageView imageView) {
        this.resId = resId;

        this.imageView = imageView;
        loadState = LoadState.NOT_LOAD;
        stopped = false;
        started = false;
    }

    private void startAnimation(List<Frame> frames, ImageView imageView) {
        // The isPlaying check keeps a second start() from running a second timer chain on the same
        // frames.
        if (frames == null || frames.isEmpty() || isPlaying()) {
            return;
        }
        started = true;
        showFrame(frames, imageView, 0);
    }

    private void showFrame(List<Frame> frames, ImageView imageView,
                           final int index) {
        // 动画被打停
        if (stopped) {
            loadState = LoadState.NOT_LOAD;
            if (this.imageView != null) {
                this.imageView.clearAnimation();
                this.imageView.setImageDrawable(null);
            }
            if (this.frames != null) {
                this.frames.clear();
            }
            return;
        }

        // 未被打停，正常显示
        currentIndex = index;
        Frame frame = frames.get(index);
        // On every pass through frame 0, all other frames are released, so a loop starts with only
        // one Bitmap alive.
        if (currentIndex == 0) { // 从首帧开始（包括循环回到首帧），当前帧需要先解码
            for (int i = 1; i < frames.size(); i++) {
                Frame stale = frames.get(i);
                if (stale.drawable != null) {
                    Bitmap staleBitmap = ((BitmapDrawable) stale.drawable).getBitmap();
                    if (staleBitmap != null) {
                        staleBitmap.recycle();
                    }
                    stale.drawable = null;
                }
                stale.decoded = false;
            }
            // Frame 0 is decoded here synchronously because no earlier step decoded it ahead of
            // time.
            frame.drawable = decodeDrawable(frame.data, imageView);
        } else { // index>=1，释放上一帧的Bitmap
            // Recycling the previous frame's Bitmap keeps at most the current and next frames in
            // memory.
            Frame oldFrame = frames.get(currentIndex - 1);
            Bitmap oldBitmap = ((BitmapDrawable) oldFrame.drawable).getBitmap();
            if (oldBitmap != null) {
                oldBitmap.recycle();
            }
            oldFrame.drawable = null;
            oldFrame.decoded = false;
        }
        // show当前帧的drawable
        imageView.setImageDrawable(frame.drawable);
        // 将播完当前帧后要做的定时操作，做出等效为由Android提供的(当第一帧播放完毕后，设置第二帧……)
        MainThreadHandler.getInstance().postDelayed(() -> onFrameFinished(imageView, frame, frames), frame.duration);
        // 当前帧播放过程中，立刻解码下一帧
        if (currentIndex + 1 < frames.size()) { // 只要不到最后，就解码
            Frame frame1 = frames.get(currentIndex + 1);
            Bitmap bitmap = null;
            try {
                byte[] b = frame1.data;
                // On OutOfMemoryError the bitmap stays null and the frame gets a BitmapDrawable
                // with no bitmap, so play continues over an empty frame.
                bitmap = BitmapFactory.decodeByteArray(b, 0, b.length);
            } catch (OutOfMemoryError ignored) {
            }
            frame1.drawable = new BitmapDrawable(imageView.getContext()
                    .getResources(), bitmap);
            // With a one-frame list this block is skipped; the timer then takes the last-frame
            // path and re-decodes frame 0 each round.
            if (frame1.decoded) {
                showFrame(frames, imageView, currentIndex + 1);
            } else {
                frame1.decoded = true;
            }
        }
    }

    /**
     * 把Frame中存储的数据，解压成drawable。drawable是动态显示所需要的对象。
     *
     * @param buffer    Frame数据。
     * @param imageView 显示此drawable的目标。drawable要求提供以便获取context。
     * @return 解压后的drawable.
     */
    private Drawable decodeDrawable(byte[] buffer, @NonNull ImageView imageView) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        InputStream inputStream = new ByteArrayInputStream(buffer);
        options.inSampleSize = 1;
        // The Bitmap is taken out of the SoftReference right away and then held by the returned
        // drawable.
        SoftReference<Bitmap> srb = new SoftReference<Bitmap>(BitmapFactory
                .decodeStream(inputStream, null, options));
        Bitmap bitmap = srb.get();
        try {
            inputStream.close();
        } catch (IOException ignored) {
        }
        return new BitmapDrawable(imageView.getContext().getResources(), bitmap);
    }

    // 某一帧播完后的回调
    private void onFrameFinished(ImageView imageView, Frame frame, List frames) {
        // 只要当前显示的仍然是该帧的drawable，则可以连续播放
        if (imageView.getDrawable() == frame.drawable) {
            // 还没到最后一帧：下一帧已就绪则立即显示，否则做标记，由解码处接着显示
            if (currentIndex + 1 < frames.size()) {
                Frame frame1 = (Frame) frames.get(currentIndex + 1);
                if (frame1.decoded) {
                    showFrame(frames, imageView, currentIndex + 1);
                } else {
                    frame1.decoded = true;
                }
                return; // 考虑到不影响重复播放，防止在后面调用了showFrame(frames, 0)后，本函数继续向下执行。
            }
            // 到了最后一帧，它播完后要显示第一帧。
            if (this.disposable != null) {
                this.disposable.dispose();
            }

            // showFrame sets currentIndex to 0 right away; this just marks the round as finished
            // in between.
            currentIndex = -1;
            showFrame(frames, imageView, 0); // 从首帧开始循环
        }
    }

    /**
     * 加载数据并开始播放。这个方法有可能会耗时。
     *
     * @param arrayId   XML资源文件中，存放<animation-list>的地方。
     * @param imageView 要播放的Image View
     */
    private void loadFrames(int arrayId, ImageView imageView) {
        Context context = imageView.getContext();
        loadState = LoadState.LOADING;
        frames = new ArrayList<>();
        // Parsed from the compiled XML, so attribute values come as resolved text.
        XmlResourceParser resParser = context.getResources().getXml(arrayId);
        try {
            int eventType = resParser.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                /* 认<item>元素 */
                if (eventType == XmlPullParser.START_TAG
                        && resParser.getName().equals("item")) {
                    byte[] buffer = null;
                    // Used when an item has no duration attribute or it cannot be read as an int.
                    int duration = 1000;
                    for (int i = 0; i < resParser.getAttributeCount(); i++) {
                        if (resParser.getAttributeName(i).equals("drawable")) {
                            String att = resParser.getAttributeValue(i);
                            // The drawable reference arrives as '@' followed by a decimal id;
                            // dropping the first char gives the id, e.g. "@123" gives 123.
                            int fileId = Integer.parseInt(att.substring(1));
                            InputStream is = context.getResources().openRawResource(fileId);
                            // Keeps the still-compressed image bytes; they are decoded only when
                            // the frame is about to show.
                            buffer = readStream(is);
                        } else if (resParser.getAttributeName(i).equals("duration")) {
                            duration = resParser.getAttributeIntValue(i, 1000);
                        }
                    }
                    Frame frame = new Frame();
                    frame.data = buffer;
                    frame.duration = duration;
                    frames.add(frame);
                }
                eventType = resParser.next();
            }
            loadState = LoadState.LOADED;
            // Runs on the caller's thread, so the first frame is decoded and shown before start()
            // returns.
            startAnimation(frames, imageView);
            return;
        } catch (NumberFormatException | IOException | XmlPullParserException e) {
            SdkLog.logException(e, "");
            // With frames null and state LOADED, later start() calls reach startAnimation, which
            // returns at once; the XML is not parsed again.
            frames = null;
        } finally {
            resParser.close();
        }
        loadState = LoadState.LOADED;
    }

    /**
     * Returns the whole stream as bytes, or null on a null stream or a read error; both streams
     * are closed in every case.
     */
    private byte[] readStream(InputStream inStream) {
        if (inStream == null) {
            return null;
        }
        ByteArrayOutputStream outStream = null;
        try {
            byte[] buffer = new byte[1024];
            int len;
            outStream = new ByteArrayOutputStream();
            while ((len = inStream.read(buffer)) != -1) {
                outStream.write(buffer, 0, len);
            }
            return outStream.toByteArray();
        } catch (IOException e) {
            SdkLog.logException(e, "");
        } finally {
            CommonUtils.closeQuietly(inStream);
            CommonUtils.closeQuietly(outStream);
        }
        return null;
    }

    /**
     * Stronger than stop(): the view is blanked and both it and the frame list are dropped at
     * once, not on the next frame step.
     */
    public void release() {
        stopped = true;
        started = false;
        if (imageView == null) {
            return;
        }
        imageView.setImageDrawable(null);
        imageView = null;
        if (frames != null) {
            frames.clear();
            frames = null;
        }
    }

    /**
     * 是否正在播放中。开始播放时为true，运行stop()时为false。
     */
    public boolean isPlaying() {
        return !stopped && started;
    }

    /**
     * 设置回调对象
     *
     * @param disposable 每轮播放完毕的回调对象
     */
    public void setDisposable(FrameDisposable disposable) {
        this.disposable = disposable;
    }

    /**
     * 开始播放。如果尚未加载，则先加载再播放。
     */
    public void start() {
        // Clearing stopped first lets a replay work after stop(); a start during LOADING does
        // nothing.
        stopped = false;
        if (LoadState.LOADED == loadState) {
            startAnimation(frames, imageView);
        } else if (LoadState.NOT_LOAD == loadState) {
            loadFrames(resId, imageView);
        }
    }

    /**
     * 停止播放。
     */
    public void stop() {
        // The view keeps its current image until the pending timer runs showFrame, which clears
        // it.
        stopped = true;
        started = false;
    }

}

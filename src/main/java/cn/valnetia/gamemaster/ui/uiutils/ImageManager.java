/*
 * Caches one downloaded image per Type in a single file under the SDK cache directory. The file
 * holds the 16-byte MD5 of the source URL, one flag byte (0 = PNG bitmap, 1 = raw GIF bytes), then
 * the image data. load() reads the file. It returns a bitmap only when the MD5 header matches the
 * requested URL. Otherwise it starts ImageLoadTask, which downloads, decodes and rewrites the
 * file, so a later call for the same URL finds the image. Because each Type has one file, caching
 * a new URL overwrites the previous one, and the header check rejects the stale data.
 * ImageDownloadTask saves raw bytes with the GIF flag instead.
 */
package cn.valnetia.gamemaster.ui.uiutils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import cn.valnetia.gamemaster.ad.AdImageLoader;

import com.dalvolin.common.CommonUtils;
import com.dalvolin.common.net.HttpClient;
import com.dalvolin.common.thread.ThreadPool;
import com.dalvolin.sdk.DalvolinSdk;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.Locale;

import pl.droidsonroids.gif.GifDrawable;

/**
 * 管理图片
 */
public class ImageManager {

    /**
     * Each constant names the cache file for its kind of image.
     */
    public enum Type {
        /**
         * 分享邀请图标
         */
        SHARE_INVITE_ICON,

        /**
         * 分享 H5 游戏图标
         */
        SHARE_H5_GAME_ICON;

        private final static String[] typeNames;

        static {
            // Builds lowercase names indexed by ordinal. For example, SHARE_H5_GAME_ICON becomes
            // "share_h5_game_icon", and getTypeName reads it back by ordinal.
            Type[] values = Type.values();
            typeNames = new String[values.length];
            Locale locale = Locale.US;
            for (int i = values.length - 1; i >= 0; --i) {
                Type value = values[i];
                if (value.ordinal() != i) {
                    throw new RuntimeException("Invalid ImageManager.Type Defines: " + value);
                }
                typeNames[i] = value.name().toLowerCase(locale);
            }
        }

        public final String getTypeName() {
            return typeNames[ordinal()];
        }
    }

    /**
     * 返回指定的图片
     *
     * @param url  图片 URL
     * @param type 图片类型
     * @return 返回 Drawable, 如果无法获取本地缓存, 将返回 null
     */
    @Nullable
    public static BitmapDrawable load(@Nullable String url, Type type) {
        // A null or empty URL, or a null type, returns null without touching the cache or the
        // network.
        if (TextUtils.isEmpty(url) || type == null) {
            return null;
        }
        File cacheFile = getCacheFile(type);
        Drawable cached = loadCachedDrawable(cacheFile, url);
        // Only a bitmap is returned to the caller. If the cache holds a GIF, the result is
        // non-null but not a BitmapDrawable, so the method returns null and starts no download.
        if (cached instanceof BitmapDrawable) {
            return (BitmapDrawable) cached;
        }
        if (cached == null) {
            // 没有取到缓存，下载
            ImageLoadTask task = new ImageLoadTask(cacheFile, url,null);
            // The download runs in the background and this call still returns null. The task
            // passes no listener, so nobody is notified on completion.
            task.executeOnExecutor(ThreadPool.getExecutor(), new Void[0]);
        }
        return null;
    }

    /**
     * 获取缓存文件
     */
    @NonNull
    private static File getCacheFile(Type type) {
        // The name depends only on the type, so every URL of one type shares one file.
        return DalvolinSdk.getCacheFile(type.getTypeName());
    }

    @Nullable
    public static Drawable loadCachedDrawable(File cacheFile, String url) {
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        if (!cacheFile.exists() || !cacheFile.isFile()) {
            return null;
        }
        boolean isGifFlag = false;
        BufferedInputStream input = null;
        try {
            FileInputStream fis = new FileInputStream(cacheFile);
            input = new BufferedInputStream(fis);
            byte[] expected = md5(url);
            byte[] md5Check = new byte[expected.length];
            // A short read here means the file is truncated or empty, and it is treated as no
            // cache.
            if (input.read(md5Check) != md5Check.length) {
                // 文件尺寸有问题
                return null;
            }
            if (!Arrays.equals(expected, md5Check)) {
                // MD5不匹配，缓存的不是该 URL 的图片
                return null;
            }
            byte[] flag = new byte[1];
            if (input.read(flag) != 1) {
                return null;
            }
            // The GifDrawable keeps reading from this stream, so the stream must stay open.
            // isGifFlag stops the finally block from closing it.
            if (flag[0] == 1) {
                // GIF 的输入流交给 GifDrawable，不在这里关闭
                GifDrawable gifDrawable = new GifDrawable(input);
                // This is set only after the constructor succeeds. If decoding the GIF throws, the
                // stream is still closed.
                isGifFlag = true;
                return gifDrawable;
            } else {
                BitmapFactory.Options options = new BitmapFactory.Options();
                // On Lollipop and older, RGB_565 uses 2 bytes per pixel instead of 4 and drops
                // alpha.
                if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP) {
                    options.inPreferredConfig = Bitmap.Config.RGB_565;
                }
                Bitmap bitmap = BitmapFactory.decodeStream(input, null, options);
                return (bitmap != null) ? new BitmapDrawable(bitmap) : null;
            }
        } catch (IOException | NoSuchAlgorithmException | IllegalArgumentException err) {
            err.printStackTrace();
        } finally {
            if (!isGifFlag) {
                CommonUtils.close((Closeable) input);
            }
        }
        return null;
    }

    /**
     * 将 Bitmap 作为图片缓存数据保存到文件里去
     * <P>文件头部写入字符串 key 的 MD5 摘要值（16字节）；
     * <P>紧随其后的一个字节是“是否GIF”的标志量，0=位图，1=GIF格式
     *
     * @param file   保存的文件路径
     * @param key    缓存的键值，其 MD5 摘要写入文件头
     * @param bitmap 位图
     * @throws IOException
     * @throws NoSuchAlgorithmException
     */
    private static void saveBitmapCache(File file, String key, Bitmap bitmap) throws IOException, NoSuchAlgorithmException {
        // Nothing is written when decoding produced no bitmap, so the old file stays in place.
        if ((file == null) || (bitmap == null) || (TextUtils.isEmpty(key))) {
            return;
        }
        byte[] expectedMd5 = md5(key);
        // The 512 KB buffer holds a whole PNG of moderate size before it reaches the file.
        BufferedOutputStream bos =
                new BufferedOutputStream(new FileOutputStream(file), 512 * 1024);
        try {
            bos.write(expectedMd5);
            bos.write(0); // Gif标志写为0（位图）
            // PNG is lossless, so the quality value of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, bos);
        } finally {
            CommonUtils.close(bos);
        }
    }

    /**
     * 将字节数组作为图片缓存数据保存到文件里去
     * <P>文件头部写入字符串 key 的 MD5 摘要值（16字节）；
     * <P>紧随其后的一个字节是“是否GIF”的标志量，本函数总是写为1（GIF）
     *
     * @param file  保存的文件路径
     * @param key   缓存的键值，其 MD5 摘要写入文件头
     * @param bytes 图片数据
     * @throws IOException
     * @throws NoSuchAlgorithmException
     */
    private static void saveBytesCache(File file, String key, byte[] bytes) throws IOException, NoSuchAlgorithmException {
        // An empty download arrives here as null, so nothing is written.
        if ((file == null) || (bytes == null) || (TextUtils.isEmpty(key))) {
            return;
        }
        byte[] expectedMd5 = md5(key);
        BufferedOutputStream bos =
                new BufferedOutputStream(new FileOutputStream(file), 512 * 1024);
        try {
            bos.write(expectedMd5);
            // The flag is always 1, whatever format the bytes are in, so loadCachedDrawable will
            // hand them to GifDrawable.
            bos.write(1); // Gif标志写为1
            bos.write(bytes);
        } finally {
            CommonUtils.close(bos);
        }
    }

    /**
     * 判断所传入的图片URL，格式是否为GIF
     *
     * @param url GIF URL
     * @return true-是GIF格式，false-不是
     */
    public static boolean isGif(String url) {
        // This is a suffix test only. "a.GIF" is true, but "a.gif?x=1" is false.
        return (!TextUtils.isEmpty(url)) && (url.toLowerCase(Locale.US).endsWith("gif"));
    }

    /**
     * The same helper is used for writing and reading headers, so both sides encode the key with
     * the same default charset and get the same 16 bytes.
     */
    private static byte[] md5(@NonNull String str) throws NoSuchAlgorithmException {
        MessageDigest md = MessageDigest.getInstance("MD5");
        byte[] keyBytes = str.getBytes();
        return md.digest(keyBytes);
    }

    /**
     * 任务：从服务器下载图片并保存到本地
     */
    public static class ImageLoadTask extends AsyncTask {

        @NonNull
        private final String url;
        private final File file;

        @Nullable
        private final WeakReference<AdImageLoader.AdLoadListener> listener;

        /**
         * The listener is held weakly, so a pending download does not keep it alive. A collected
         * listener is skipped silently.
         */
        public ImageLoadTask(File file, @NonNull String url, @Nullable WeakReference<AdImageLoader.AdLoadListener> listener) {
            this.file = file;
            this.url = url;
            this.listener = listener;
        }

        @Override
        protected Object doInBackground(Object[] params) {
            // The raw AsyncTask hands over Object[]. load() passes an empty Void[], so the cast
            // holds.
            return download((Void[]) params);
        }

        protected HttpClient.HttpResponse download(Void... voids) {
            HttpClient.HttpResponse result = null;
            try {
                // An IOException leaves the result null, which onImageDownloaded reports as a
                // failure.
                result = (new HttpClient(15000, 15000)).get(new URL(url), null);
            } catch (IOException err) {
                err.printStackTrace();
            }
            return result;
        }

        @Override
        protected void onPostExecute(Object o) {
            // AsyncTask runs this on the main thread, so decoding and writing the cache file
            // happen there.
            onImageDownloaded((HttpClient.HttpResponse) o);
        }

        protected void onImageDownloaded(HttpClient.HttpResponse result) {
            try {
                if (result != null && result.data != null && result.data.length > 0) {
                    // The download is decoded to a bitmap and re-encoded as PNG, so even GIF data
                    // is cached as a still bitmap.
                    Bitmap bitmap = BitmapFactory.decodeByteArray(result.data, 0, result.data.length);
                    saveBitmapCache(file, url, bitmap);
                    // A decode failure (null bitmap) writes nothing and reports failure.
                    notifyListener(bitmap != null);
                } else {
                    notifyListener(false);
                }
            } catch (IOException | NoSuchAlgorithmException err) {
                notifyListener(false);
                err.printStackTrace();
            }
        }

        /**
         * This does nothing when no listener reference was passed or the listener has been
         * collected.
         */
        private void notifyListener(boolean success) {
            if (listener == null) {
                return;
            }
            AdImageLoader.AdLoadListener adLoadListener = listener.get();
            if (adLoadListener != null) {
                if (success) {
                    adLoadListener.onLoadSuccess();
                } else {
                    adLoadListener.onLoadFailed();
                }
            }
        }
    }

    /**
     * 任务：从服务器下载图片并保存到本地
     */
    public static class ImageDownloadTask extends AsyncTask<Void, Void, byte[]> {

        @NonNull
        private final String url;
        private final File file;

        public ImageDownloadTask(File file, @NonNull String url) {
            this.file = file;
            this.url = url;
        }

        @Override
        protected byte[] doInBackground(Void... voids) {
            return downloadBytes(voids);
        }

        protected byte[] downloadBytes(Void... voids) {
            byte[] result = null;
            try {
                result = (new HttpClient(15000, 15000)).get(new URL(url), null).data;
                // An empty body is turned into null so that saveBytesCache skips writing.
                if (result == null || result.length <= 0) {
                    result = null;
                }
            } catch (IOException err) {
                err.printStackTrace();
            }
            return result;
        }

        @Override
        protected void onPostExecute(byte[] ret) {
            // This runs on the main thread. Save errors are only logged and nobody is notified.
            onBytesDownloaded(ret);
        }

        protected void onBytesDownloaded(byte[] data) {
            try {
                saveBytesCache(file, url, data);
            } catch (IOException | NoSuchAlgorithmException err) {
                err.printStackTrace();
            }
        }
    }
}

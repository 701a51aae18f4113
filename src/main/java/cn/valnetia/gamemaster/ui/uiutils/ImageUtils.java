/*
 * Keeps one downloaded image per ImageType in an app data file and reads it back as a Drawable.
 * Each cache file holds the MD5 of the source URL, one flag byte (0 for a PNG bitmap, 1 for raw
 * GIF bytes), then the image data. readCachedDrawable accepts a file only when its stored MD5
 * matches the requested URL. loadImage serves cached bitmaps and otherwise starts a LoadImageTask,
 * which downloads in the background, decodes on the main thread, writes the file on another thread
 * and reports back through a weakly held ad callback. saveImageToGallery stores a bitmap in
 * MediaStore, asking for storage permission first when needed.
 */
package cn.valnetia.gamemaster.ui.uiutils;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.provider.MediaStore;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import cn.valnetia.gamemaster.MainThreadHandler;
import cn.valnetia.gamemaster.R;
import cn.valnetia.gamemaster.ad.AdCallbackManager;
import cn.valnetia.gamemaster.ad.AdConfigInfo;
import cn.valnetia.gamemaster.ad.AdManager2;
import cn.valnetia.gamemaster.dialog.PermissionDialogs;
import cn.valnetia.gamemaster.permission.PermissionsManager;

import com.dalvolin.common.CommonUtils;
import com.dalvolin.common.DalvolinLog;
import com.dalvolin.common.io.AppDirectories;
import com.dalvolin.common.net.HttpClient;
import com.dalvolin.common.thread.ThreadHelper;
import com.dalvolin.common.utils.DalvolinEnvUtils;

import pl.droidsonroids.gif.GifDrawable;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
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
import java.util.concurrent.Executor;

public class ImageUtils {

    /**
     * Compared against the end of the lower-cased URL, so any URL text ending in "gif" counts,
     * with or without a dot.
     */
    private static final String GIF_EXTENSION = "gif";
    /**
     * Flag byte written right after the MD5 in a cache file; readCachedDrawable treats 1 as GIF
     * and any other value as a bitmap.
     */
    private static final int FLAG_STATIC = 0;
    private static final int FLAG_GIF = 1;

    /**
     * Each constant names one cache slot, and its lower-case name is the name passed on for the
     * cache file.
     */
    public enum ImageType {
        /** 用于分享邀请码的图标 */
        SHARE_INVITE_ICON,
        /** 用于H5游戏的分享图标 */
        SHARE_H5_GAME_ICON;

        /**
         * Looks up the name computed once in the static block, e.g. SHARE_H5_GAME_ICON gives
         * "share_h5_game_icon".
         */
        public final String getTypeName() {
            return TYPE_NAMES[ordinal()];
        }

        private static final String[] TYPE_NAMES;

        static {
            // Runs after the constants exist and fills TYPE_NAMES by ordinal; the check throws at
            // class load if a constant's ordinal differs from its position in values().
            final ImageType[] values = ImageType.values();
            TYPE_NAMES = new String[values.length];
            // Locale.US keeps the lower-casing, and so the file name, independent of the device
            // locale.
            Locale locale = Locale.US;
            for (int i = values.length - 1; i >= 0; --i) {
                ImageType type = values[i];
                if (type.ordinal() != i) {
                    throw new RuntimeException("Invalid ImageManager.Type Defines: " + type);
                }
                TYPE_NAMES[i] = type.name().toLowerCase(locale);
            }
        }

    }

    private ImageUtils() {
    }

    /**
     * Package-level entry to the MD5 used as the cache key; the digest is 16 bytes, which sets the
     * size of the cache file header.
     */
    static byte[] md5(String data) throws NoSuchAlgorithmException {
        return computeMd5(data);
    }

    private static byte[] computeMd5(@NonNull String data) throws NoSuchAlgorithmException {
        // Throws NoSuchAlgorithmException only if the platform lacks MD5; each caller logs it like
        // an I/O failure.
        MessageDigest m = MessageDigest.getInstance("MD5");
        return m.digest(data.getBytes());
    }

    /**
     * One file per ImageType, so each type holds a single image: caching another URL for the same
     * type overwrites it, and the MD5 check then rejects lookups for the old URL.
     */
    @NonNull
    private static File getCacheFile(ImageType type) {
        return AppDirectories.getDataFile(type.getTypeName());
    }

    /**
     * 加载{@link Drawable}对象
     */
    @Nullable
    public static BitmapDrawable loadImage(@Nullable String url, ImageType type) {
        // A first call for a URL returns null and starts the download, so the caller only gets the
        // image on a later call after the file is written; a null type or empty URL returns null
        // with no work.
        if (!TextUtils.isEmpty(url) && type != null) {
            Drawable drawable = readCachedDrawable(getCacheFile(type), url);
            if (drawable instanceof BitmapDrawable) {
                return (BitmapDrawable) drawable;
            } else {
                // 缓存中没有可用的图片时才去下载
                if (drawable == null) {
                    // A cached GIF for this URL is non-null but not a BitmapDrawable, so it
                    // returns null without downloading again; only a miss starts a task, and with
                    // a null listener nobody is told when it ends.
                    LoadImageTask task = new LoadImageTask(getCacheFile(type), url, null);
                    Executor executor = ThreadHelper.getExecutor("image-manager");
                    task.executeOnExecutor(executor);
                }
                return null;
            }
        }
        return null;
    }

    /**
     * Case-insensitive suffix test on the URL text only: "a.GIF" gives true, an empty or null URL
     * false.
     */
    public static boolean isGifFile(String url) {
        return !TextUtils.isEmpty(url) && url.toLowerCase(Locale.US).endsWith(GIF_EXTENSION);
    }

    /**
     * Result callback for saveImageToGallery; after a permission prompt it fires later, through
     * StoragePermissionCallback.
     */
    public interface ImageCallback {

        void onSuccess();

        void onFailure();
    }

    /**
     * Downloads a GIF and stores its raw bytes under flag 1 so readCachedDrawable returns a
     * GifDrawable; it reports no result to anyone.
     */
    public static class DownloadGifTask extends AsyncTask<Void, Void, byte[]> {
        private final File file;
        @NonNull private final String url;

        public DownloadGifTask(File file, @NonNull String url) {
            this.file = file;
            this.url = url;
        }

        @Override
        protected byte[] doInBackground(Void... voids) {
            try {
                // An empty body yields null, as does any IOException.
                HttpClient httpClient = new HttpClient(15000, 15000);
                HttpClient.HttpResponse response = httpClient.get(new URL(url), null);
                if (response.data != null && response.data.length > 0) {
                    return response.data;
                }
            } catch (IOException e) {
                DalvolinLog.error("", "", e);
            }
            return null;
        }

        @Override
        protected void onPostExecute(final byte[] gifData) {
            // onPostExecute runs on the main thread, so the write moves to the "save-gif" thread;
            // a null result still goes there and writeGifFile drops it.
            ThreadHelper.execute("save-gif", () -> saveGifData(gifData));
        }

        private void saveGifData(byte[] gifData) {
            writeGifFile(file, url, gifData);
        }

        private static void writeGifFile(File file, String key, byte[] gifData) {
            // A missing file, data or key returns quietly, leaving any older cache file as it was.
            if (file == null || gifData == null || TextUtils.isEmpty(key)) {
                return;
            }
            BufferedOutputStream bos = null;
            try {
                byte[] md5 = md5(key);
                // Opening the stream truncates the file, so the old entry is gone even if a later
                // write fails.
                bos = new BufferedOutputStream(new FileOutputStream(file), 512 * 1024);
                bos.write(md5); // 写入MD5
                // write(int) stores only the low byte, so the flag takes exactly one byte between
                // the 16-byte MD5 and the data.
                bos.write(FLAG_GIF); // 写入GIF标志
                bos.write(gifData); // 写入图片数据
            } catch (IOException | NoSuchAlgorithmException e) {
                DalvolinLog.error("", "", e);
            } finally {
                CommonUtils.closeQuietly(bos);
            }
        }
    }

    /**
     * Downloads an image, checks it decodes as a bitmap, caches it as PNG and reports success or
     * failure to an optional weakly held ad callback, with banner listeners also given the URL.
     */
    public static class LoadImageTask extends AsyncTask<Void, Void, HttpClient.HttpResponse> {

        private final File file;

        /**
         * Held weakly so a pending download does not keep the callback alive; once it is collected
         * no result is delivered.
         */
        @Nullable private final WeakReference<AdCallbackManager.AdCallback> listener;

        @NonNull
        private final String url;

        /**
         * Stays null with the three-argument constructor, which sends results to the generic
         * onLoaded/onFailed.
         */
        private AdConfigInfo.AdType adType;

        public LoadImageTask(File file, @NonNull String url,
                             @Nullable WeakReference<AdCallbackManager.AdCallback> listener) {
            this.file = file;
            this.url = url;
            this.listener = listener;
        }

        public LoadImageTask(File file, @NonNull String url,
                             @Nullable WeakReference<AdCallbackManager.AdCallback> listener, AdConfigInfo.AdType adType) {
            this(file, url, listener);
            this.adType = adType;
        }

        @Override
        protected HttpClient.HttpResponse doInBackground(Void... voids) {
            try {
                HttpClient httpClient = new HttpClient(15000, 15000);
                // A malformed URL is also an IOException, so it too yields null, which
                // onPostExecute reports as failure.
                return httpClient.get(new URL(url), null);
            } catch (IOException e) {
                DalvolinLog.error("", "", e);
                return null;
            }
        }

        @Override
        protected void onPostExecute(HttpClient.HttpResponse result) {
            // On the main thread a null response or a null or empty body fails at once; a
            // decodable bitmap goes to the "save-image" thread, which reports the outcome later.
            if (result != null && result.data != null && result.data.length > 0) {
                byte[] bitmapData = result.data;
                // A body that does not decode gives a null bitmap, which is reported as a
                // failure.
                Bitmap bitmap = BitmapFactory.decodeByteArray(bitmapData, 0, bitmapData.length);
                if (bitmap == null) {
                    dispatchResult(false, adType, url);
                    return;
                }
                ThreadHelper.execute("save-image", () -> cacheBitmap(bitmap));
            } else {
                dispatchResult(false, adType, url);
            }
        }

        private void cacheBitmap(Bitmap bitmap) {
            writeBitmapFile(file, url, bitmap);
        }

        private void writeBitmapFile(File file, String key, Bitmap bitmap) {
            // A missing file, bitmap or key returns without writing or notifying, so no callback
            // fires in that case.
            if (file == null || bitmap == null || TextUtils.isEmpty(key)) {
                return;
            }
            BufferedOutputStream bos = null;
            try {
                byte[] md5 = md5(key);
                bos = new BufferedOutputStream(new FileOutputStream(file), 512 * 1024);
                bos.write(md5);
                bos.write(FLAG_STATIC);
                // Re-encodes to PNG at quality 100 whatever the downloaded format; flag 0 tells
                // readCachedDrawable to decode it with BitmapFactory.
                boolean compressed = bitmap.compress(Bitmap.CompressFormat.PNG, 100, bos);
                bos.flush();
                // A false from compress becomes an IOException so it reaches the same catch that
                // logs and posts a failure.
                if (!compressed) {
                    throw new IOException("compress failed");
                }
                // Results are posted to the main thread because this method runs on the
                // "save-image" worker.
                MainThreadHandler.getInstance().post(() -> {
                    notifyLoaded(key);
                });
            } catch (IOException | NoSuchAlgorithmException e) {
                DalvolinLog.error("", "", e);
                MainThreadHandler.getInstance().post(() -> {
                    notifyFailed(key);
                });
            } finally {
                CommonUtils.closeQuietly(bos);
            }
        }

        private void notifyLoaded(String url) {
            dispatchResult(true, adType, url);
        }

        private void notifyFailed(String url) {
            dispatchResult(false, adType, url);
        }

        /**
         * Generic path: onLoaded or onFailed, only if the callback is still reachable.
         */
        private void notifyListener(boolean success) {
            if (listener == null) {
                return;
            }
            AdCallbackManager.AdCallback listener = this.listener.get();
            if (listener != null) {
                if (success) {
                    listener.onLoaded();
                } else {
                    listener.onFailed();
                }
            }
        }

        /**
         * Banner ads whose callback is a BannerAdListener get onBannerLoaded(url) or onFailed;
         * every other case, including a null adType, goes to notifyListener, and nothing happens
         * when no listener was given.
         */
        private void dispatchResult(boolean success, AdConfigInfo.AdType adType, String url) {
            if (listener == null) {
                return;
            }

            if (adType == AdConfigInfo.AdType.AD_TYPE_BANNER) {
                AdCallbackManager.AdCallback listener = this.listener.get();
                if (listener instanceof AdManager2.BannerAdListener) {
                    // Reads the weak reference again; it can be cleared between the two get calls,
                    // hence the null check.
                    AdManager2.BannerAdListener bannerAdListener = (AdManager2.BannerAdListener) this.listener.get();
                    if (bannerAdListener != null) {
                        if (success) {
                            bannerAdListener.onBannerLoaded(url);
                        } else {
                            bannerAdListener.onFailed();
                        }
                    }
                } else {
                    notifyListener(success);
                }
            } else {
                notifyListener(success);
            }

        }

    }

    /**
     * Without storage permission it shows a dialog and returns; the dialog button requests the
     * permissions, and StoragePermissionCallback calls this method again on grant, so the check
     * runs a second time.
     */
    public static void saveImageToGallery(@NonNull Activity activity, @Nullable Bitmap bitmap, @NonNull ImageCallback callback) {
        if (bitmap == null) {
            callback.onFailure();
            return;
        }
        if (!PermissionsManager.hasStoragePermissions(activity)) {
            String[] permissions = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
            PermissionDialogs.showSimpleDialog(activity, R.string.storage_permission_request_remind_dialog_title, R.string.storage_permission_request_remind_dialog_content,
                    R.string.permission_request_remind_dialog_ok_btn, (dialog, which) -> requestStoragePermission(activity, permissions, bitmap, callback, dialog, which));
            return;
        }
        // Named after the current time in milliseconds plus ".png", with an empty description;
        // insertImage returns null when the insert fails.
        String displayName = System.currentTimeMillis() + ".png";
        if (MediaStore.Images.Media.insertImage(activity.getContentResolver(), bitmap, displayName, "") == null) {
            callback.onFailure();
            return;
        }
        callback.onSuccess();
    }

    private static void requestStoragePermission(Activity activity, String[] permissions, Bitmap bitmap, ImageCallback callback,
                                                 DialogInterface dialog, int which) {
        // StoragePermissionCallback carries the bitmap and callback so the save can be retried
        // after the request.
        PermissionsManager.getInstance().requestPermissionsWithCallback(activity, permissions, new StoragePermissionCallback(activity, bitmap, callback));
    }

    @Nullable
    public static Drawable readCachedDrawable(File file, String key) {
        // Returns null for an empty key, a missing file or a directory, a short header, an MD5 not
        // matching the key, or a bitmap that fails to decode, so a file written for another URL is
        // rejected.
        if (TextUtils.isEmpty(key)) {
            return null;
        }
        if (!file.exists() || !file.isFile()) {
            return null;
        }
        BufferedInputStream bis = null;
        // Set only after a GifDrawable is built, since it keeps reading the stream; if the
        // GifDrawable constructor throws, this stays false and the stream is closed.
        boolean passedByGif = false;
        try {
            bis = new BufferedInputStream(new FileInputStream(file));
            byte[] md5 = computeMd5(key);
            int bufferSize = md5.length;
            byte[] cacheMd5 = new byte[bufferSize];
            // Reads the 16-byte MD5 header; a shorter file gives a short count or -1 and a null
            // result.
            int len = bis.read(cacheMd5);
            if (len != cacheMd5.length) {
                return null;
            }
            if (!Arrays.equals(md5, cacheMd5)) { // md5不一致：缓存的不是该url的图片
                return null;
            }
            byte[] gifFlag = new byte[1];
            // The flag byte follows; a file holding only the MD5 returns null here.
            len = bis.read(gifFlag);
            if (len != gifFlag.length) {
                return null;
            }
            boolean isGif = gifFlag[0] == FLAG_GIF;
            if (isGif) {
                // Built straight from the stream, now positioned after the 17-byte header.
                GifDrawable gifDrawable = new GifDrawable(bis);
                passedByGif = true;
                return gifDrawable;
            }
            BitmapFactory.Options options = new BitmapFactory.Options();
            // When isLowMemoryDevice reports true, RGB_565 uses 2 bytes per pixel instead of 4 for
            // the default ARGB_8888, e.g. a 1000×1000 image needs about 2 MB instead of 4 MB.
            boolean lessThan4GB = DalvolinEnvUtils.isLowMemoryDevice();
            if (lessThan4GB) {
                options.inPreferredConfig = Bitmap.Config.RGB_565;
            }
            Bitmap bitmap = BitmapFactory.decodeStream(bis, null, options);
            if (bitmap != null) {
                return new BitmapDrawable(bitmap);
            }
        } catch (IOException | NoSuchAlgorithmException | IllegalArgumentException e) {
            // IllegalArgumentException ends the same way as I/O and digest errors: logged, then
            // null.
            DalvolinLog.error("", "", e);
        } finally {
            if (!passedByGif) {
                // passedByGif 为true时，GifDrawable需要IO流，所以不能在这里close
                CommonUtils.closeQuietly(bis);
            }
        }
        return null;
    }
}

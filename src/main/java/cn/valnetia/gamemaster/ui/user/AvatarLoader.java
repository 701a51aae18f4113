/*
 * Downloads an image from a URL on the "get-avatar" executor, decodes it to a bitmap and hands a
 * circle-cropped copy to an AvatarCallback on the main thread. A loading dialog is shown when the
 * task is created and released after the callback returns, so it covers the whole download. The
 * circleAvatar and fromCache flags are passed back to the callback unchanged.
 */
package cn.valnetia.gamemaster.ui.user;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.text.TextUtils;

import cn.valnetia.gamemaster.dialog.LoadingDialog;
import cn.valnetia.gamemaster.ui.uiutils.UiUtils;

import com.brisario.viewcommon.utils.BitmapUtils;
import com.dalvolin.common.DalvolinLog;
import com.dalvolin.common.thread.ThreadHelper;

import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;

/* 异步获取头像
 ------------------------------------------------------------------------------
 */
public class AvatarLoader extends AsyncTask<String, Void, Bitmap> {

    private final AvatarCallback callback;
    /**
     * Weak, so the callback may receive a null activity if it was collected during the download.
     */
    private final WeakReference<Activity> activityRef;
    private final boolean circleAvatar;
    private final boolean fromCache;

    protected AvatarLoader(Activity activity, AvatarCallback callback, boolean circleAvatar,
                           boolean fromCache) {
        this.callback = callback;
        this.activityRef = new WeakReference<>(activity);
        this.circleAvatar = circleAvatar;
        this.fromCache = fromCache;
        // The loading dialog opens only for a live activity, but LoadingDialog.release still runs
        // at the end.
        if (!UiUtils.isActivityGone(activity)) {
            LoadingDialog.showLoading(activity);
        }
    }

    /*  在（默认）后台下载
     参数url：是头像图片的URL。
     */
    public static void loadAvatar(Activity activity, AvatarCallback callback, String url,
                                           boolean circleAvatar, boolean fromCache) {
        // Runs on a named executor from ThreadHelper rather than AsyncTask's default serial one.
        new AvatarLoader(activity, callback, circleAvatar, fromCache).executeOnExecutor(ThreadHelper.getExecutor("get-avatar"),
                url);
    }

    @Override
    protected Bitmap doInBackground(String... strings) {
        // A missing or empty URL yields null, and the callback is still called with a null image.
        if (strings == null) {
            return null;
        }
        String imageUrl = strings[0];
        if (TextUtils.isEmpty(imageUrl)) {
            return null;
        }
        InputStream in = null;
        try {
            URL url = new URL(imageUrl);
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            in = conn.getInputStream();
            // BitmapFactory.decodeStream returns null when the data cannot be decoded, and that
            // null reaches the callback.
            return BitmapFactory.decodeStream(in);
        } catch (IOException e) {
            DalvolinLog.error("", "", e);
            return null;
        } finally {
            // The stream is closed on both the success and the error paths.
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    DalvolinLog.error("", "", e);
                }
            }
        }
    }

    @Override
    protected void onPostExecute(Bitmap avatar) {
        super.onPostExecute(avatar);
        // Only a non-null bitmap is circle-cropped; a failed download passes null through.
        Bitmap image = (avatar != null) ? BitmapUtils.circleCrop(avatar) : null;
        if (callback != null) {
            callback.onAvatarLoaded(image, activityRef.get(), circleAvatar, fromCache);
        }
        // Runs after the callback, so the loading dialog stays up while the callback works.
        LoadingDialog.release();
    }
}

/*
 * run fetches the URL with OkHttp, streams the body into the temporary file, then renames it onto
 * the final APK path and asks to install only if that rename succeeds. An unsuccessful response or
 * an empty body ends the run without writing anything; any exception logs the URL and deletes the
 * temporary file.
 */
package com.pelnefen.game.base.download;

import android.content.Context;
import android.util.Log;

import com.pelnefen.game.base.config.FileConfig;
import com.pelnefen.game.base.util.BaseAppUtil;
import com.pelnefen.game.base.util.IOUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Downloads a game's APK on its own thread to its place under the download folder (written to a
 * temporary file first, in blocks of the given size in KB), then asks to install it.
 */
public class DownloadTask extends Thread {

    private final Context context;
    private final String url;
    private final int bufferKb;

    public DownloadTask(Context context, String url, int bufferKb) {
        // Keeps the application context so the thread holds no Activity while it downloads.
        this.context = context.getApplicationContext();
        this.url = url;
        this.bufferKb = bufferKb;
    }

    @Override
    public void run() {
        File temp = new File(FileConfig.getApkFileTempPath(context, url));
        File apk = new File(FileConfig.getApkFilePath(context, url));
        InputStream in = null;
        FileOutputStream out = null;
        try (Response response = new OkHttpClient().newCall(new Request.Builder().url(url).build()).execute()) {
            if (!response.isSuccessful() || response.body() == null) {
                return;
            }
            in = response.body().byteStream();
            out = new FileOutputStream(temp);
            // bufferKb 16, for example, gives a buffer of 16 * 1024 = 16384 bytes per read.
            byte[] buffer = new byte[bufferKb * 1024];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            // Closed before the rename so that every byte is written to the temporary file before
            // it becomes the APK.
            out.close();
            if (temp.renameTo(apk)) {
                BaseAppUtil.installApk(context, apk);
            }
        } catch (Exception e) {
            Log.e("DownloadTask", "APK download failed: " + url, e);
            temp.delete();
        } finally {
            IOUtil.closeAll(in, out);
        }
    }
}

/*
 * Shows a one-item chooser. Picking that item opens the system content picker for images through
 * the activity's result registry, copies the chosen image into the cache directory and passes the
 * copy's path to the listener. Cancelling, or a failed copy, ends without a callback.
 */
package com.brisario.thirdpart.pictureselector.dialog;

import android.app.AlertDialog;
import android.net.Uri;

import androidx.activity.ComponentActivity;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 选择一张图片（从相册）：选中的图片复制到应用的缓存目录，把文件路径交给 {@link OnSelectedListener}。
 */
public class PictureSelectDialog {

    private static final String PICK_KEY = "picture_select_dialog";

    private final ComponentActivity activity;

    private final OnSelectedListener listener;

    public PictureSelectDialog(@NonNull ComponentActivity activity, @NonNull OnSelectedListener listener) {
        this.activity = activity;
        this.listener = listener;
    }

    public void show() {
        new AlertDialog.Builder(activity)
                .setItems(new CharSequence[]{activity.getString(cn.valnetia.gamemaster.R.string.picture_select_album)},
                        (dialog, which) -> pickFromAlbum())
                .show();
    }

    private void pickFromAlbum() {
        // A one-slot array lets the callback reach the launcher it belongs to.
        final ActivityResultLauncher<String>[] launcher = new ActivityResultLauncher[1];
        // Registered under a fixed key rather than tied to a lifecycle, so the callback
        // unregisters it at once, which frees the key for the next pick.
        launcher[0] = activity.getActivityResultRegistry().register(PICK_KEY, new ActivityResultContracts.GetContent(), uri -> {
            launcher[0].unregister();
            // uri is null when the user backs out of the picker.
            if (uri != null) {
                String path = copyToCache(uri);
                if (path != null) {
                    listener.onSelected(path);
                }
            }
        });
        launcher[0].launch("image/*");
    }

    private String copyToCache(Uri uri) {
        // Named by the current time with a .jpg suffix, whatever the image type.
        File file = new File(activity.getCacheDir(), "picture_select_" + System.currentTimeMillis() + ".jpg");
        try (InputStream in = activity.getContentResolver().openInputStream(uri);
             OutputStream out = new FileOutputStream(file)) {
            if (in == null) {
                return null;
            }
            byte[] buffer = new byte[8192];
            int length;
            while ((length = in.read(buffer)) > 0) {
                out.write(buffer, 0, length);
            }
            return file.getPath();
        } catch (IOException e) {
            // Read or write errors give null, so no path reaches the listener.
            return null;
        }
    }

    public interface OnSelectedListener {
        void onSelected(@NonNull String path);
    }
}

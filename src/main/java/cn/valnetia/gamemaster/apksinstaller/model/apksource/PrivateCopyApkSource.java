/*
 * Hands every call to a PlainApkSource built over a private copy of the item in the app's cache.
 * The copy is made on the first call of any ApkSource method. close closes that delegate and then
 * deletes the copy, so the file lives exactly as long as this source.
 */
package cn.valnetia.gamemaster.apksinstaller.model.apksource;

import android.content.Context;

import cn.valnetia.gamemaster.apksinstaller.model.filedescriptor.FileDescriptorItem;
import cn.valnetia.gamemaster.apksinstaller.model.filedescriptor.FileItem;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Copies the package file into the app's cache first (for sources that may go away or cannot be
 * read twice) and then reads it like PlainApkSource; the copy is deleted on close.
 */
public class PrivateCopyApkSource implements ApkSource {

    private final Context context;
    private final FileDescriptorItem item;
    private File copy;
    private ApkSource delegate;

    public PrivateCopyApkSource(Context context, FileDescriptorItem item) {
        // Keeps the application context, so a page passed in is not retained.
        this.context = context.getApplicationContext();
        this.item = item;
    }

    private ApkSource delegate() throws Exception {
        if (delegate == null) {
            // The nanoTime part keeps copies of files with the same name apart, and ending with
            // the item's name keeps the .apk suffix that PlainApkSource checks, e.g.
            // "install_<time>_game.apks".
            copy = new File(context.getCacheDir(), "install_" + System.nanoTime() + "_" + item.name());
            // If the copy fails, the exception leaves the calling method with delegate still null;
            // copy is already set, so close still deletes the partial file.
            try (InputStream in = item.open(); OutputStream out = new FileOutputStream(copy)) {
                byte[] buffer = new byte[64 * 1024];
                int read;
                while ((read = in.read(buffer)) != -1) {
                    out.write(buffer, 0, read);
                }
            }
            delegate = new PlainApkSource(context, new FileItem(copy));
        }
        return delegate;
    }

    @Override
    public boolean nextApk() throws Exception {
        return delegate().nextApk();
    }

    @Override
    public InputStream openApkInputStream() throws Exception {
        return delegate().openApkInputStream();
    }

    @Override
    public long getApkLength() throws Exception {
        return delegate().getApkLength();
    }

    @Override
    public String getApkName() throws Exception {
        return delegate().getApkName();
    }

    @Override
    public void close() throws Exception {
        if (delegate != null) {
            // The delegate is closed first, so its zip stream releases the file before it is
            // deleted.
            delegate.close();
        }
        // copy stays null when no method was ever called, and then there is nothing to delete.
        if (copy != null) {
            copy.delete();
        }
    }
}

/*
 * Reads one package file as an ApkSource. A file named *.apk is served once as itself. Any other
 * file is streamed as a zip, and each non-directory entry ending in .apk becomes one APK. The zip
 * entries come from one ZipInputStream that is opened on the first nextApk and closed by close.
 * Each APK's stream must therefore be read before the next nextApk moves on.
 */
package cn.valnetia.gamemaster.apksinstaller.model.apksource;

import android.content.Context;

import cn.valnetia.gamemaster.apksinstaller.model.filedescriptor.FileDescriptorItem;

import java.io.FilterInputStream;
import java.io.InputStream;
import java.util.Locale;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * One package file: an .apk is the only APK; any other file (.apks, .xapk) is a zip whose .apk
 * entries are the APKs.
 */
public class PlainApkSource implements ApkSource {

    private final FileDescriptorItem item;
    private final boolean singleApk;
    private boolean singleApkServed;
    private ZipInputStream zipStream;
    private ZipEntry currentEntry;

    public PlainApkSource(Context context, FileDescriptorItem item) {
        this.item = item;
        boolean single;
        try {
            // The check ignores case, so "Game.APK" counts as a single APK. When reading the name
            // fails, the file is also treated as a single APK.
            single = item.name().toLowerCase(Locale.ROOT).endsWith(".apk");
        } catch (Exception e) {
            single = true;
        }
        this.singleApk = single;
    }

    @Override
    public boolean nextApk() throws Exception {
        if (singleApk) {
            // The single APK is served on the first call only; every later call returns false.
            if (singleApkServed) {
                return false;
            }
            singleApkServed = true;
            return true;
        }
        if (zipStream == null) {
            // Opened lazily on the first call and reused for every later entry.
            zipStream = new ZipInputStream(item.open());
        }
        ZipEntry entry;
        // getNextEntry skips whatever is left of the previous entry, so unread bytes of one APK
        // are lost once the next one is requested.
        while ((entry = zipStream.getNextEntry()) != null) {
            if (!entry.isDirectory() && entry.getName().toLowerCase(Locale.ROOT).endsWith(".apk")) {
                currentEntry = entry;
                return true;
            }
        }
        // Clearing the entry after the last one means the name and length accessors have nothing
        // to describe.
        currentEntry = null;
        return false;
    }

    @Override
    public InputStream openApkInputStream() throws Exception {
        if (singleApk) {
            return item.open();
        }
        // The entry is read from the shared zip stream, which must stay open for the next entry.
        return new FilterInputStream(zipStream) {
            @Override
            public void close() {
            }
        };
    }

    @Override
    public long getApkLength() throws Exception {
        // ZipEntry.getSize is -1 when the zip does not record the size before the data, which
        // matches the interface's -1 for unknown.
        return singleApk ? item.length() : currentEntry.getSize();
    }

    @Override
    public String getApkName() throws Exception {
        if (singleApk) {
            return item.name();
        }
        String name = currentEntry.getName();
        // Drops the folders from the entry name, so "splits/config.apk" becomes "config.apk"; a
        // name without '/' is kept whole because lastIndexOf returns -1.
        return name.substring(name.lastIndexOf('/') + 1);
    }

    @Override
    public void close() throws Exception {
        if (zipStream != null) {
            zipStream.close();
        }
    }
}

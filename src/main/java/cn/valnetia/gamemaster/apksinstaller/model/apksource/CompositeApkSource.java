/*
 * Serves a fixed list of items as the APKs of one install, in list order, by advancing an index.
 */
package cn.valnetia.gamemaster.apksinstaller.model.apksource;

import cn.valnetia.gamemaster.apksinstaller.model.filedescriptor.FileDescriptorItem;

import java.io.InputStream;
import java.util.List;

/**
 * Several APK files installed together (a base APK and its splits), one item per APK.
 */
public class CompositeApkSource implements ApkSource {

    private final List<FileDescriptorItem> items;
    /**
     * At -1 before the first nextApk, the accessors would throw IndexOutOfBoundsException from
     * List.get.
     */
    private int index = -1;

    public CompositeApkSource(List<FileDescriptorItem> items) {
        this.items = items;
    }

    @Override
    public boolean nextApk() {
        index++;
        // An empty list returns false on the first call. Past the end, the index keeps growing and
        // every call returns false.
        return index < items.size();
    }

    @Override
    public InputStream openApkInputStream() throws Exception {
        return items.get(index).open();
    }

    @Override
    public long getApkLength() throws Exception {
        return items.get(index).length();
    }

    @Override
    public String getApkName() throws Exception {
        return items.get(index).name();
    }
}

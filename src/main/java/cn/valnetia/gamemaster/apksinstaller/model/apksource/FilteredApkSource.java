/*
 * Wraps another ApkSource and skips APKs by name inside nextApk. Every other call, including
 * close, goes straight to the wrapped source, which therefore describes the same current APK.
 */
package cn.valnetia.gamemaster.apksinstaller.model.apksource;

import java.io.InputStream;
import java.util.Set;

/**
 * Passes on only the APKs whose names are in the filter, or, inverted, only those that are not.
 */
public class FilteredApkSource implements ApkSource {

    private final ApkSource source;
    private final Set<String> filter;
    private final boolean inverted;

    public FilteredApkSource(ApkSource source, Set<String> filter, boolean inverted) {
        this.source = source;
        this.filter = filter;
        this.inverted = inverted;
    }

    @Override
    public boolean nextApk() throws Exception {
        while (source.nextApk()) {
            // Keeps an APK when being in the filter differs from inverted. With filter
            // {"base.apk"} and inverted true, base.apk is skipped and "split.apk" is kept.
            if (filter.contains(source.getApkName()) != inverted) {
                return true;
            }
        }
        // Reached only when the wrapped source is exhausted.
        return false;
    }

    @Override
    public InputStream openApkInputStream() throws Exception {
        return source.openApkInputStream();
    }

    @Override
    public long getApkLength() throws Exception {
        return source.getApkLength();
    }

    @Override
    public String getApkName() throws Exception {
        return source.getApkName();
    }

    @Override
    public void close() throws Exception {
        source.close();
    }
}

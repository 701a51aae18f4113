/*
 * Collects exactly one input source (a single file, a single Uri, a list of files or a list of
 * Uris) plus optional flags, and turns them into an ApkSource on build(). The four source setters
 * share the sourceSet guard, so a second source call throws IllegalStateException, while the
 * filter and private-copy flags can be set in any order before build(). build() wraps a single
 * item in PrivateCopyApkSource or PlainApkSource depending on usePrivateCopy, wraps a list in
 * CompositeApkSource, and finally wraps the result in FilteredApkSource when a filter was given.
 */
package app.installer;

import android.content.Context;
import android.net.Uri;

import cn.valnetia.gamemaster.apksinstaller.model.apksource.ApkSource;
import cn.valnetia.gamemaster.apksinstaller.model.apksource.CompositeApkSource;
import cn.valnetia.gamemaster.apksinstaller.model.apksource.FilteredApkSource;
import cn.valnetia.gamemaster.apksinstaller.model.apksource.PlainApkSource;
import cn.valnetia.gamemaster.apksinstaller.model.apksource.PrivateCopyApkSource;
import cn.valnetia.gamemaster.apksinstaller.model.filedescriptor.FileDescriptorItem;
import cn.valnetia.gamemaster.apksinstaller.model.filedescriptor.FileItem;
import cn.valnetia.gamemaster.apksinstaller.model.filedescriptor.UriItem;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * 用于构建[ApkSource]实例。
 */
public class ApkSourceBuilder {
    private Uri uri;
    private File file;
    private List<Uri> uris;
    private List<File> files;
    private boolean sourceSet;
    private Set<String> filter;
    private Context context;
    private boolean filterInverted;
    private boolean usePrivateCopy;


    public ApkSourceBuilder(Context context) {
        this.context = context;
    }

    /**
     * Marks the source as taken on the first call, so each source setter calls this before
     * assigning; the flag is set even if the value passed is null, in which case build() finds no
     * source and throws "No source set".
     */
    private void checkSourceNotSet() {
        if (sourceSet) {
            throw new IllegalStateException("Source can be only be set once");
        }
        sourceSet = true;
    }

    /**
     * Checks sources in the order files, file, uri, uris; because only one setter can succeed, at
     * most one branch matches. An empty list still yields a CompositeApkSource with zero items
     * rather than an error.
     */
    public ApkSource build() {
        ApkSource result;
        if (files != null) {
            List<FileDescriptorItem> fileItems = new ArrayList<>(files.size());
            for (File file : files) {
                fileItems.add(new FileItem(file));
            }
            result = new CompositeApkSource(fileItems);
        } else if (file != null) {
            // The private-copy choice applies only to a single file or Uri; both list branches
            // ignore usePrivateCopy.
            if (usePrivateCopy) {
                result = new PrivateCopyApkSource(context, new FileItem(file));
            } else {
                result = new PlainApkSource(context, new FileItem(file));
            }
        } else if (uri != null) {
            if (usePrivateCopy) {
                result = new PrivateCopyApkSource(context, new UriItem(context, uri));
            } else {
                result = new PlainApkSource(context, new UriItem(context, uri));
            }
        } else if (uris != null) {
            List<FileDescriptorItem> fileItems = new ArrayList<>(uris.size());
            for (Uri uri : uris) {
                fileItems.add(new UriItem(context, uri));
            }
            result = new CompositeApkSource(fileItems);
        } else {
            throw new IllegalStateException("No source set");
        }

        // Filtering is applied last so it wraps whichever source type was built; filterInverted is
        // passed through unchanged.
        if (filter != null) {
            return new FilteredApkSource(result, filter, filterInverted);
        } else {
            return result;
        }
    }

    /**
     * Not guarded by checkSourceNotSet, so it may be called repeatedly and the last call wins;
     * passing null disables filtering.
     */
    public ApkSourceBuilder setFilter(Set<String> filter, boolean invert) {
        this.filter = filter;
        this.filterInverted = invert;
        return this;
    }

    public ApkSourceBuilder setUris(List<Uri> uris) {
        checkSourceNotSet();
        this.uris = uris;
        return this;
    }

    public ApkSourceBuilder setFiles(List<File> files) {
        checkSourceNotSet();
        this.files = files;
        return this;
    }

    public ApkSourceBuilder setUri(Uri uri) {
        checkSourceNotSet();
        this.uri = uri;
        return this;
    }

    public ApkSourceBuilder setFile(File file) {
        checkSourceNotSet();
        this.file = file;
        return this;
    }

    /**
     * Can be called before or after the source setter, since build() reads the flag only when it
     * runs.
     */
    public ApkSourceBuilder setUsePrivateCopy(boolean usePrivateCopy) {
        this.usePrivateCopy = usePrivateCopy;
        return this;
    }
}

/*
 * Resumes a directory copy after stale target files have been removed. The ResourceCopier passes
 * it as the callback to its deletion step, and call ignores its argument and forwards the captured
 * copier, context, new-directory flag, source list and target directory to
 * ResourceCopier.startParallelCopy.
 */
package cn.valnetia.gamemaster.utils;

import android.content.Context;

import androidx.documentfile.provider.DocumentFile;

import com.dalvolin.common.Callback;

class CopyFilesCallback implements Callback<Void> {
    final ResourceCopier resourceCopier;
    final Context context;
    final boolean isNewTargetDir;
    final DocumentFile[] files;
    final DocumentFile targetDir;
    CopyFilesCallback(ResourceCopier copier, Context context, boolean isNewTargetDir, DocumentFile[] files, DocumentFile targetDir) {
        this.resourceCopier = copier;
        this.context = context;
        this.isNewTargetDir = isNewTargetDir;
        this.files = files;
        this.targetDir = targetDir;
    }

    @Override
    public void call(Void data) {
        ResourceCopier.startParallelCopy(resourceCopier, context, isNewTargetDir, files, targetDir);
    }
}

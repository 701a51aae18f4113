/*
 * Holds the ApkSource that one install session reads; RootlessInstaller closes that source when
 * its install attempt ends.
 */
package cn.valnetia.gamemaster.apksinstaller.installer2.model;

import androidx.annotation.NonNull;

import cn.valnetia.gamemaster.apksinstaller.model.apksource.ApkSource;

/**
 * What one install session installs.
 */
public class InstallParams {

    @NonNull
    private final ApkSource apkSource;

    public InstallParams(@NonNull ApkSource apkSource) {
        this.apkSource = apkSource;
    }

    @NonNull
    public ApkSource getApkSource() {
        return apkSource;
    }
}

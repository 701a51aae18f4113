/*
 * Holds details read from a package file; every field is public final and set once by the
 * constructor, and only versionName and icon may be null.
 */
package cn.valnetia.gamemaster.data;

import android.graphics.drawable.Drawable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * 从 APK 文件（未安装）读出的应用信息
 */
public class ApkInfo {

    @NonNull
    public final String appName;
    @NonNull
    public final String packageName;
    @Nullable
    public final String versionName;
    public final int versionCode;
    @Nullable
    public final Drawable icon;

    /**
     * Values are stored as given; nothing is checked or copied.
     */
    public ApkInfo(@NonNull String appName, @NonNull String packageName, @Nullable String versionName,
                   int versionCode, @Nullable Drawable icon) {
        this.appName = appName;
        this.packageName = packageName;
        this.versionName = versionName;
        this.versionCode = versionCode;
        this.icon = icon;
    }
}

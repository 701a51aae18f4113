/*
 * Abstract base that keeps one AccelDataHost and leaves creating the loader and download task, and
 * supplying the latest and cached bodies, to subclasses.
 */
package com.dalvolin.common.data;

import android.content.Context;

import androidx.annotation.NonNull;

/**
 * 数据源，它将数据（通过网络）获取的方式进行了抽象
 */
public abstract class DataSource {

    /**
     * Public and final, so callers and subclasses share the host fixed at construction.
     */
    public final AccelDataHost config;

    public DataSource(@NonNull AccelDataHost config) {
        this.config = config;
    }

    /**
     * 创建DataLoader，从网络或本地读出数据
     */
    public abstract DataLoader createLoader(Context context);

    /**
     * 创建DownloadTask，从网络获取数据
     */
    public abstract DownloadTask createTask();

    /**
     * 得到最后一次传输，被控下发的数据
     */
    public abstract byte[] getBody();

    /**
     * 得到dataLoader读出本地数据
     */
    public abstract byte[] getCachedBody();

}

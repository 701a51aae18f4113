/*
 * Abstract base for loaders that keep the HomePageDialogType they were built with, expose it to
 * package code and declare an abstract fetch.
 */
package cn.valnetia.gamemaster.data;

import androidx.annotation.NonNull;

/**
 * 其它配置
 */
public abstract class BaseConfigLoader {

    @NonNull
    private final HomePageDialogType dataSource;

    protected BaseConfigLoader(@NonNull HomePageDialogType dialogType) {
        this.dataSource = dialogType;
    }

    public abstract void fetch();

    @NonNull
    HomePageDialogType getDataSource() {
        return this.dataSource;
    }
}

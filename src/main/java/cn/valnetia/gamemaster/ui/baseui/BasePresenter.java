/*
 * Holds the attached view only through a weak reference, which each attachView call replaces.
 */
package cn.valnetia.gamemaster.ui.baseui;

import androidx.annotation.Nullable;

import java.lang.ref.WeakReference;

/**
 * Presenter 基类。Presenter 多为单例，只弱引用当前页面，页面销毁后 getView 返回 null
 */
public abstract class BasePresenter<V extends BaseView> {

    @Nullable
    private WeakReference<V> viewRef;

    public void attachView(V view) {
        viewRef = new WeakReference<>(view);
    }

    @Nullable
    public V getView() {
        // Null before the first attachView and once the view has been collected.
        return viewRef == null ? null : viewRef.get();
    }
}

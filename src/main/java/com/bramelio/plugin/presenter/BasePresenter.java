/*
 * Base Activity for the plugin pages. onCreate registers the instance in a static map keyed by
 * class, shows a loading view, then calls bindModel, initData and bindView in that order, so the
 * model and loading exist before data and views are set up. The finish methods close activities
 * from that map. onDestroy dismisses the loading view, marks the plugin as not started and lets
 * the subclass release its views.
 */
package com.bramelio.plugin.presenter;

import android.app.Activity;
import android.os.Bundle;

import com.bramelio.plugin.conf.PluginConfig;
import com.bramelio.plugin.log.LogUtils;
import com.bramelio.plugin.manager.cache.MessageCache;
import com.bramelio.plugin.presenter.impl.Presenter;
import com.bramelio.plugin.utils.ActivityChecker;
import com.bramelio.plugin.view.DefaultLoadingDialog;
import com.bramelio.plugin.view.BramelioLoading;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Activity封装器，初始化时会将自身添加到presenters栈中，再执行相关方法。
 *
 */
public abstract class BasePresenter extends Activity implements Presenter {
    /**
     * Keyed by concrete class, so a second instance of the same class replaces the first, and only
     * the newer one can be finished through this map.
     */
    private static HashMap map = new HashMap(3);
    public BramelioLoading loading = null;

    /**
     * Finishes every registered activity and then empties the map; on an empty map it does
     * nothing.
     */
    public void finishAllPresenter() {
        Iterator i = map.entrySet().iterator();
        while (i.hasNext()) {
            Map.Entry entry = (Map.Entry) i.next();
            LogUtils.d("销毁" + ((BasePresenter) entry.getValue()).getLocalClassName());
            ((BasePresenter) entry.getValue()).finish();
        }
        map.clear();
    }

    public void finishPresenterByClassName(Class presenterAlias) {
        if (map.containsKey(presenterAlias)) {
            LogUtils.d("销毁" + ((BasePresenter) map.get(presenterAlias)).getLocalClassName());
            ((BasePresenter) map.get(presenterAlias)).finish();
            map.remove(presenterAlias);
        } else {
            LogUtils.d("未包含该Presenter" + presenterAlias);
        }
    }

    /**
     * Prefers a merchant-supplied loading view from MessageCache and falls back to
     * DefaultLoadingDialog. It must run before bindModel, because subclasses hand loading to their
     * model there.
     */
    protected void initLoading() {
        loading = (MessageCache.getInstance().getMhtLoading() == null ? new DefaultLoadingDialog(
                this) : MessageCache.getInstance().getMhtLoading());
        loading.setLoadingMsg("安全环境扫描");
        loading.show();
    }

    protected abstract void bindModel();

    public abstract void bindView();

    public abstract void initData();

    public abstract void releaseViewResource();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Registered before the init hooks run, so a hook that calls finishAllPresenter also
        // finishes this activity.
        map.put(this.getClass(), this);
        MessageCache.getInstance().setPluginActivity(this);
        LogUtils.d(this.getClass() + "被创建");
        initLoading();
        bindModel();
        initData();
        bindView();
        //清除别场转场动画
        overridePendingTransition(0, 0);
        if (PluginConfig.checkEnabled) {
            ActivityChecker.getInstance(this).check(this);
        }
    }

    @Override
    protected void onDestroy() {

        if (loading != null) {
            loading.dismiss();
        }
        // Every destroyed presenter clears the plugin-started flag, not only the last one left.
        MessageCache.getInstance().setPluginStarted(false);
        releaseViewResource();
        super.onDestroy();
    }
}

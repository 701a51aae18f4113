/*
 * Keeps one static panel instance, built by create(), and routes refresh requests to it. Each
 * refresh is posted to the main thread and checks panelView only when it runs, so a refresh before
 * create() or after clear() does nothing. reset() clears the pick and edit helpers and Result
 * synchronously, then posts a panel refresh so the panel redraws from the cleared state.
 */
package cn.valnetia.gamemaster.gametools.plugin.jccStrategy.recommender.resultui;

import android.annotation.SuppressLint;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import cn.valnetia.gamemaster.gametools.plugin.jccStrategy.JccHeroEditHelper;
import cn.valnetia.gamemaster.gametools.plugin.jccStrategy.JccHeroPickHelper;
import cn.valnetia.gamemaster.gametools.plugin.jccStrategy.floatview.FloatJccCompositionPanelView;
import cn.valnetia.gamemaster.gametools.plugin.jccStrategy.recommender.resultprocessor.Result;

import com.dalvolin.common.thread.MainThread2;
import com.dalvolin.common.utils.AppContextProvider;

@SuppressLint("StaticFieldLeak")
public class ResultUIFactory {

    /**
     * Written by create() and nulled by clear(); the refresh methods read it only inside
     * main-thread tasks.
     */
    @Nullable
    public static FloatJccCompositionPanelView panelView;

    /***
     * 重置面板实例，防止刷新面板UI时用旧的实例刷新
     */
    public static void clear() {
        panelView = null;
    }

    /***
     * 构建结果UI
     */
    @NonNull
    public static IResultUI create() {
        // Each call replaces the previous instance, so later refreshes reach only the newest
        // panel.
        panelView = new FloatJccCompositionPanelView(AppContextProvider.getContext());
        return panelView;
    }

    /***
     * 刷新组合推荐面板
     */
    public static void refreshCompositionPanel() {
        MainThread2.getHandler().post(() -> {
            // Checked when the task runs, so a clear() between post and run drops this refresh.
            if (panelView != null) {
                panelView.refreshRecommend();
            }
        });
    }

    /***
     * 从出装界面刷新推荐列表
     */
    public static void refreshCompositionPanelFromEdit() {
        MainThread2.getHandler().post(() -> {
            if (panelView != null) {
                panelView.refreshRecommendByEditHero();
            }
        });
    }

    public static void refreshLoadingInEditPage() {
        MainThread2.getHandler().post(() -> {
            if (panelView != null) {
                panelView.refreshLoadingInEditPage();
            }
        });
    }

    public static void reset() {
        JccHeroPickHelper.reset();
        JccHeroEditHelper.reset();
        Result.reset();
        // Posted after the three synchronous resets, so the panel redraws only once they have all
        // finished.
        refreshCompositionPanel();
    }



}

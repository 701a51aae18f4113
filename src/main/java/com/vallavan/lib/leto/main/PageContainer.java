package com.vallavan.lib.leto.main;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

import com.pelnefen.game.base.util.FileUtil;
import com.vallavan.lib.leto.config.AppConfig;
import com.vallavan.lib.leto.interfaces.ILetoContainer;
import com.vallavan.lib.leto.page.Page;

import java.io.File;

/**
 * The pages of a mini program (one that is not a single-page game): the home page from the
 * program's folder, events for the pages by their ids, and their pause and resume.
 */
public class PageContainer {

    private final Context context;
    private final AppConfig appConfig;
    private final FrameLayout view;
    private Page currentPage;

    public PageContainer(Context context, AppConfig appConfig) {
        this.context = context;
        this.appConfig = appConfig;
        view = new FrameLayout(context);
    }

    public View getView() {
        return view;
    }

    /** Opens the home page (a path in the program's folder) as the only page. */
    public void launchHomePage(String rootPath, ILetoContainer container) {
        view.removeAllViews();
        currentPage = new Page(context, appConfig, container);
        view.addView(currentPage, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT));
        currentPage.loadUrl(FileUtil.toUriString(new File(appConfig.getMiniAppSourcePath(context), rootPath)));
    }

    public void reLaunchHomePage(String rootPath, ILetoContainer container) {
        launchHomePage(rootPath, container);
    }

    public Page getCurrentPage() {
        return currentPage;
    }

    public int getCurrentPageId() {
        return currentPage == null ? 0 : currentPage.getViewId();
    }

    /** Hands an event to the pages with the given ids (the current page is the only one). */
    public void subscribeHandler(String event, String data, int[] pageIds) {
        if (currentPage == null) {
            return;
        }
        for (int id : pageIds) {
            if (id == currentPage.getViewId()) {
                currentPage.subscribeHandler(event, data, null);
            }
        }
    }

    /** Page events (navigation, tab bar) that a program of one page does not take. */
    public boolean handlePageEvent(String event, String data, ILetoContainer container) {
        return false;
    }

    public void pause() {
        if (currentPage != null) {
            currentPage.pausePage();
        }
    }

    public void resume() {
        if (currentPage != null) {
            currentPage.resumePage();
        }
    }
}

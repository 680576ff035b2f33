package com.tencent.mtt.miniqb.render;

import com.tencent.mtt.miniqb.base.MiniQbApp;
import com.tencent.mtt.miniqb.base.PageData;
import com.tencent.mtt.miniqb.base.TabManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Starts the mid page's pages rendering once its window has drawn (or its slide-in has ended):
 * until then a new page's web view is paused. Closing the page stops it.
 */
public class RenderScheduler {

    private static final RenderScheduler INSTANCE = new RenderScheduler();

    private boolean rendering;

    public static RenderScheduler getInstance() {
        return INSTANCE;
    }

    public void scheduleRender() {
        if (!rendering) {
            rendering = true;
            for (PageData page : pages()) {
                page.getWebView().onResume();
            }
        }
    }

    public void cancelRender() {
        rendering = false;
    }

    public boolean isRendering() {
        return rendering;
    }

    private static List<PageData> pages() {
        TabManager tabManager = MiniQbApp.getInstance().getTabManager();
        List<PageData> pages = new ArrayList<>(tabManager.getPages());
        if (tabManager.getSecondaryPage() != null) {
            pages.add(tabManager.getSecondaryPage());
        }
        return pages;
    }
}

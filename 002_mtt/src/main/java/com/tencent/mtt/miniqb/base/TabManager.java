package com.tencent.mtt.miniqb.base;

import android.content.Context;
import android.text.TextUtils;

import com.tencent.mtt.miniqb.base.ui.AppContext;
import com.tencent.mtt.miniqb.base.ui.MidPageView;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The pages of the mid page: the web pages, of which one is current, and the secondary page, the
 * home page shown in the home view. The web-id set holds the ids of the pages that show home.
 */
public class TabManager {

    private final List<PageData> pages = new ArrayList<>();
    private final Set<Integer> webIdSet = new HashSet<>();
    private PageData currentPage;
    private PageData secondaryPage;
    private final int positionId = -1;

    public PageData getCurrentPage() {
        return currentPage;
    }

    /** The page before the current one, null when the current page is the first. */
    public PageData getPreviousPage() {
        int index = pages.indexOf(currentPage);
        return index > 0 ? pages.get(index - 1) : null;
    }

    public PageData getSecondaryPage() {
        return secondaryPage;
    }

    public List<PageData> getPages() {
        return pages;
    }

    public Set<Integer> getWebIdSet() {
        return webIdSet;
    }

    /** Where the host opened the mid page from, -1 when it did not say. */
    public int getPositionId() {
        return positionId;
    }

    /**
     * Loads url in the current page, making the page and the home page on first use. Without a
     * url the home page shows.
     */
    public void loadUrl(String url, Context context) {
        MidPageView midPage = AppContext.getInstance().getMidPage();
        if (currentPage == null) {
            currentPage = new PageData(context);
            pages.add(currentPage);
        }
        if (secondaryPage == null) {
            secondaryPage = new PageData(context);
            if (midPage != null) {
                midPage.homePageView.bind(secondaryPage);
            }
            secondaryPage.loadUrl(MiniQbApp.HOME_URL);
        }
        if (!TextUtils.isEmpty(url)) {
            currentPage.loadUrl(url);
        } else if (midPage != null) {
            midPage.showHomePage();
        }
    }

    /** Drops every page; destroy also destroys their web views. */
    public void clear(boolean destroy) {
        List<PageData> all = new ArrayList<>(pages);
        if (secondaryPage != null) {
            all.add(secondaryPage);
        }
        pages.clear();
        webIdSet.clear();
        currentPage = null;
        secondaryPage = null;
        if (destroy) {
            for (PageData page : all) {
                page.destroy();
            }
        }
    }
}

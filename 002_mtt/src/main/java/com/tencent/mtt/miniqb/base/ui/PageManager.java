package com.tencent.mtt.miniqb.base.ui;

import com.tencent.mtt.miniqb.base.BubbleDisplayChecker;
import com.tencent.mtt.miniqb.base.MiniQbApp;
import com.tencent.mtt.miniqb.base.PageData;
import com.tencent.mtt.miniqb.base.ui.addressbar.SuggestionManager;
import com.tencent.mtt.miniqb.base.ui.bubble.BubbleHelper;
import com.tencent.smtt.sdk.CookieManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Carries the pages' loads to the mid page and to the listeners. A load that starts cancels a
 * pending close; a page that closes itself ends the mid page.
 */
public class PageManager {

    /** Told of the pages' navigation. */
    public interface Listener {
        /** The pages have ended: the last page closed itself. */
        void onEnd();

        /** A load started, so the pages go on. */
        void cancelRefresh();

        void onNavigated(String url);
    }

    private static final PageManager INSTANCE = new PageManager();

    private final List<Listener> listeners = new ArrayList<>();

    public static PageManager getInstance() {
        return INSTANCE;
    }

    public void addListener(Listener listener) {
        listeners.add(listener);
    }

    public void removeListener(Listener listener) {
        listeners.remove(listener);
    }

    /** The newest mid page that listens, or null. */
    MidPageView getMidPage() {
        for (int i = listeners.size() - 1; i >= 0; i--) {
            if (listeners.get(i) instanceof MidPageView) {
                return (MidPageView) listeners.get(i);
            }
        }
        return null;
    }

    /** Drops the pages; destroy also destroys their web views. */
    public void clearAll(boolean destroy) {
        MiniQbApp.getInstance().getTabManager().clear(destroy);
    }

    /** Writes the pages' cookies to storage. */
    public void flush() {
        CookieManager.getInstance().flush();
    }

    public void onPageStarted(PageData page, String url) {
        for (Listener listener : new ArrayList<>(listeners)) {
            listener.cancelRefresh();
            listener.onNavigated(url);
        }
        MidPageView midPage = getMidPage();
        if (midPage != null && isCurrent(page)) {
            midPage.switchPage(url, null, true);
            midPage.updateAddressBar(page);
            midPage.startToolbarAnimation();
        }
    }

    /** The loaded page's address bar shows its title; a tall page of a listed domain shows the bubble. */
    public void onPageFinished(PageData page, String url) {
        MidPageView midPage = getMidPage();
        if (midPage == null || !isCurrent(page)) {
            return;
        }
        midPage.updateAddressBar(page);
        midPage.stopToolbarAnimation();
        SuggestionManager.getInstance().add(url, page.getTitle());
        float density = page.getContentView().getResources().getDisplayMetrics().density;
        int height = (int) (page.getWebView().getContentHeight() * density);
        if (BubbleDisplayChecker.getInstance().shouldShowBubble(url, height)) {
            midPage.sendMessageWhat(12, BubbleHelper.MESSAGE_NORMAL);
        }
    }

    /** The current page closed itself (window.close): the pages end. */
    public void onPageClosed(PageData page) {
        if (isCurrent(page)) {
            for (Listener listener : new ArrayList<>(listeners)) {
                listener.onEnd();
            }
        }
    }

    private static boolean isCurrent(PageData page) {
        return page == MiniQbApp.getInstance().getTabManager().getCurrentPage();
    }
}

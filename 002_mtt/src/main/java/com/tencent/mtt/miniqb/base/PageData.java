package com.tencent.mtt.miniqb.base;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.tencent.mtt.engine.X5CoreWebView;
import com.tencent.mtt.miniqb.base.ui.AppContext;
import com.tencent.mtt.miniqb.base.ui.MidPageView;
import com.tencent.mtt.miniqb.base.ui.PageManager;
import com.tencent.mtt.miniqb.base.ui.addressbar.PageState;
import com.tencent.mtt.miniqb.base.ui.menu.BrowserMenu;
import com.tencent.mtt.miniqb.basemodule.utils.LogUtils;
import com.tencent.mtt.miniqb.render.RenderScheduler;
import com.tencent.smtt.export.external.interfaces.IX5WebSettings;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

/**
 * One page of the mid page: the engine's web view, its load state and title. Its loads are
 * reported to the page manager. A new page takes the day or night mode and the image setting
 * that the user chose last, and waits paused until the render scheduler starts rendering.
 */
public class PageData {

    /** The stored state of no-image mode: whether pages load images. */
    public static final String KEY_SHOW_IMAGE = "MINIQB_STATE_SHOW_IMAGE";

    private static int nextId = 1;

    private final int id = nextId++;
    private final WebView webView;
    private final X5CoreWebView.Base engineView;
    private final PageState pageState = new PageState();
    private String title;

    public PageData(Context context) {
        webView = new WebView(context);
        engineView = X5CoreWebView.wrap(webView);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                pageState.type = PageState.TYPE_LOADING;
                title = null;
                PageManager.getInstance().onPageStarted(PageData.this, url);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                pageState.type = PageState.TYPE_LOADED;
                PageManager.getInstance().onPageFinished(PageData.this, url);
            }
        });
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String pageTitle) {
                title = pageTitle;
            }

            @Override
            public void onCloseWindow(WebView window) {
                PageManager.getInstance().onPageClosed(PageData.this);
            }
        });
        getWebSettings().setLoadsImagesAutomatically(PrefsManager.getInstance().getBoolean(KEY_SHOW_IMAGE, true));
        refresh();
        if (!RenderScheduler.getInstance().isRendering()) {
            webView.onPause();
        }
    }

    public int getId() {
        return id;
    }

    public void loadUrl(String url) {
        webView.loadUrl(url);
    }

    public String getUrl() {
        return webView.getUrl();
    }

    public String getOriginalUrl() {
        return webView.getOriginalUrl();
    }

    /** The title the page sent, or what the engine has until it sends one. */
    public String getTitle() {
        return title != null ? title : webView.getTitle();
    }

    public PageState getPageState() {
        return pageState;
    }

    public void reload() {
        webView.reload();
    }

    public boolean canGoBack() {
        return webView.canGoBack();
    }

    public void goBack() {
        webView.goBack();
    }

    public boolean canGoForward() {
        return webView.canGoForward();
    }

    public void goForward() {
        webView.goForward();
    }

    /** The place of the shown entry in the page's history, 0 for the first. */
    public int getIndex() {
        return webView.copyBackForwardList().getCurrentIndex();
    }

    public View getContentView() {
        return webView;
    }

    public X5CoreWebView.Base getWebView() {
        return engineView;
    }

    public IX5WebSettings getWebSettings() {
        return engineView.getSettings();
    }

    /** The engine draws night mode as a dark layer over the view (X5CoreWebView). */
    public boolean isDayMode() {
        return webView.getForeground() == null;
    }

    /** Draws the page in the menu's day or night mode. */
    public void refresh() {
        engineView.setDayOrNight(BrowserMenu.getInstance().getDayOrNight());
    }

    /** The page's scroll thumb. */
    public void setIcon(Drawable icon) {
        webView.getView().setVerticalScrollbarThumbDrawable(icon);
    }

    /** The page comes to the front of the mid page and renders. */
    public void moveToFront() {
        webView.onResume();
    }

    /** The page goes behind the other one; it stays loaded and running. */
    public void moveToBack() {
        webView.clearFocus();
    }

    public void requestBlur() {
        webView.clearFocus();
    }

    /** A message that the host attached to this page, shown in the mid page's bubble. */
    public void setBubble(String text, String tag) {
        LogUtils.log("PageData", "bubble " + tag + " on page " + id);
        MidPageView midPage = AppContext.getInstance().getMidPage();
        if (midPage != null) {
            midPage.showBubbleText(text);
        }
    }

    public void destroy() {
        webView.destroy();
    }
}

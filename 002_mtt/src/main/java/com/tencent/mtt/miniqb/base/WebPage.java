package com.tencent.mtt.miniqb.base;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.View;

import com.tencent.mtt.engine.X5CoreWebView;
import com.tencent.smtt.export.external.interfaces.IX5WebViewBase;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebHistoryItem;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

/**
 * An embedded web page over the SDK's web view. It tells its client of the page's loads,
 * progress and title, and lets the client take the links the page opens.
 */
public class WebPage {

    private final WebView webView;
    private final X5CoreWebView.Base engineView;
    private WebPageClient client;

    /**
     * attrs go to the web view. flags and the last argument are options of the X5 core's page,
     * which the SDK's view over the platform one does not take.
     */
    public WebPage(Context context, AttributeSet attrs, int flags, boolean coreOption) {
        webView = new WebView(context, attrs);
        engineView = X5CoreWebView.wrap(webView);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return WebPage.this.shouldOverrideUrlLoading(engineView, url);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                if (client != null) {
                    client.onPageStarted(engineView, url, favicon, WebPage.this);
                }
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                if (client != null) {
                    client.onPageFinished(engineView, url, WebPage.this);
                }
            }
        });
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int progress) {
                if (client != null) {
                    client.onProgressChanged(engineView, progress, WebPage.this);
                }
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                if (client != null) {
                    client.onReceivedTitle(engineView, title, WebPage.this);
                }
            }
        });
    }

    /** client is told that the page is ready; null stops the reports. */
    public void setClient(WebPageClient client) {
        this.client = client;
        if (client != null) {
            client.onWebViewReady(this);
        }
    }

    /** The view to add to a layout. */
    public View getView() {
        return webView;
    }

    public WebView getWebView() {
        return webView;
    }

    public void loadUrl(String url) {
        webView.loadUrl(url);
    }

    public boolean canGoBack() {
        return webView.canGoBack();
    }

    public void goBack() {
        webView.goBack();
    }

    /** Tells the client the title of the page that going back showed. */
    public void afterGoBack() {
        WebHistoryItem item = webView.copyBackForwardList().getCurrentItem();
        if (client != null && item != null) {
            client.onReceivedTitle(engineView, item.getTitle(), this);
        }
    }

    public void destroy() {
        webView.destroy();
    }

    /** true takes url away from the page. By default the client decides. */
    public boolean shouldOverrideUrlLoading(IX5WebViewBase view, String url) {
        return client != null && client.shouldHandleUrl(view, url, this);
    }
}

package com.tencent.mtt.miniqb.base;

import android.graphics.Bitmap;
import android.os.Bundle;

import com.tencent.smtt.export.external.interfaces.IX5WebHistoryItem;
import com.tencent.smtt.export.external.interfaces.IX5WebViewBase;

/**
 * Told of a WebPage's events: its readiness, loads, progress and title, the links it may hand
 * over, its history, and the calls its page makes to the host. Each call names the page.
 */
public interface WebPageClient {

    void onWebViewReady(WebPage page);

    void onHistoryItemAdded(IX5WebHistoryItem historyItem, WebPage page);

    void onHistoryItemChanged(IX5WebHistoryItem historyItem, WebPage page);

    void onHistoryItemAction(IX5WebHistoryItem historyItem, int downloadType, WebPage page);

    /** true when the client handles url itself and the page does not load it. */
    boolean shouldHandleUrl(IX5WebViewBase view, String url, WebPage page);

    Object invokeExtension(String method, Bundle bundle, Object first, Object second, Object third, Object fourth, WebPage page);

    Object invokeMethod(String method, Bundle bundle, WebPage page);

    void onPageStarted(IX5WebViewBase view, String url, Bitmap favicon, WebPage page);

    void onProgressChanged(IX5WebViewBase view, int progress, WebPage page);

    void onPageFinished(IX5WebViewBase view, String url, WebPage page);

    void onReceivedTitle(IX5WebViewBase view, String title, WebPage page);
}

/*
 * Shows a feedback web page inside the file reader: a vertical layout with a title bar on top and
 * a WebPage filling the rest. The constructor builds the title bar first, then creates the web
 * page and registers this view as its client, so page title callbacks update the bar. openFeedback
 * loads the configured feedback address, handleBack lets the page consume Back presses, and
 * destroy tears the web page down. After destroy, openFeedback and handleBack do nothing because
 * they check for a null web page.
 */
package com.tencent.mtt.filereader;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;

import com.tencent.mtt.miniqb.base.PageSettings;
import com.tencent.mtt.miniqb.base.WebPage;
import com.tencent.mtt.miniqb.base.WebPageClient;
import com.tencent.mtt.miniqb.basemodule.resource.ResourceUtils;
import com.tencent.mtt.miniqb.basemodule.utils.DeviceUtils;
import com.tencent.mtt.miniqb.basemodule.utils.Logger;
import com.tencent.mtt.miniqb.uifw2.base.ui.widget.QBLinearLayout;
import com.tencent.mtt.miniqb.uifw2.base.ui.widget.ThemeConstants;
import com.tencent.mtt.miniqb.utils.UiUtils;
import com.tencent.smtt.export.external.interfaces.IX5WebHistoryItem;
import com.tencent.smtt.export.external.interfaces.IX5WebViewBase;

public class FeedbackView extends QBLinearLayout implements WebPageClient
{
	protected final static int TITLEBAR_HEIGHT = ResourceUtils.getDimension("common_function_window_titlebar_height");
	protected final static int BUTTON_WIDTH = ResourceUtils.getDimension("func_btn_click_width_title_wechat");
	
	protected Context context = null;
	
	protected FileReaderView reader;
	WeChatTitleBar feedbackBar;

	/**
	 * reader must be non-null, since buildViews reads its title height and the back button calls
	 * its hidePageView.
	 */
	public FeedbackView(Context context,FileReaderView reader){
		super(context);
		this.context = context;
		this.reader = reader;

		// buildViews runs before the web page is added, so the title bar sits above the page in
		// this vertical layout.
		buildViews();
        // webViewFlags is set by a field initialiser, and those run before the constructor body,
        // so the flag value is already in place here.
        webView = new WebPage(this.context, null, webViewFlags, true) {
            @Override
            public boolean shouldOverrideUrlLoading(IX5WebViewBase view, String url) {
            	Logger.d("filereader", "shouldOverrideUrlLoading: " + url);
            	// A matching URL is loaded again with an extra parameter appended, and true drops
            	// the original navigation. The appended text starts with '&', so it assumes the
            	// URL already has a query string.
            	if(url.contains("ui.login.example")) {
        			FeedbackView.this.webView.loadUrl(url + "&pt_no_onekey=1");
                    return true;
        		} 
                return false;
            }

        };
        webView.setClient(this);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT);
        this.addView(webView.getView(), params);
		// Fixes text zoom at 100 percent so the page ignores the system font scale.
		webView.getWebView().getSettings().setTextZoom(100);
	}
	
	@SuppressWarnings("deprecation")
	public void buildViews(){
		// contentWidth is static, so every instance overwrites the same value; for example, a 1080
		// px screen with 144 px buttons gives 792.
		contentWidth = DeviceUtils.getScreenWidth(context) - BUTTON_WIDTH*2;
		this.setOrientation(VERTICAL);
		setBackgroundNormalIds(ThemeConstants.NONE, "theme_func_content_bkg_normal");

		// add title bar
		feedbackBar = new WeChatTitleBar(getContext(), reader.getTitleHeight());
		// buildLayout must run before setTitle, setBackListener and setMoreVisible, because
		// WeChatTitleBar creates its child views there.
		feedbackBar.buildLayout(reader.getTitleHeight());
		feedbackBar.setTitle("反馈");
		feedbackBar.setBackListener(new OnClickListener(){
			@Override
			public void onClick(View v){
				reader.hidePageView();
			}
		});
		// This comes after buildLayout because WeChatTitleBar.applyTheme makes the more button
		// visible, which would undo an earlier call.
		feedbackBar.setMoreVisible(false);

		this.addView(feedbackBar);
	}
	
	/**
	 * Empty or null titles are ignored, so the initial title stays until the page reports a real
	 * one.
	 */
	public void setTitle(String title){
		if(!TextUtils.isEmpty(title) && feedbackBar != null)
			feedbackBar.setTitle(title);
	}

	protected final int sidePadding = UiUtils.dpToPx(16);
	protected int screenHeight = DeviceUtils.getScreenHeight();
	protected static int contentWidth = 0;

	public void openFeedback(){
		if(webView != null){
			webView.loadUrl(PageSettings.getInstance(context).getFeedbackUrl());
		}
	}
	
	/**
	 * Returns true only when the page had history to step back through. On false the caller must
	 * handle Back itself, for example by closing the page view.
	 */
	public boolean handleBack(){
		boolean back = false;
		if (webView != null && webView.canGoBack()){
			webView.goBack();
			webView.afterGoBack();
			back = true;
		}
		
		return back;
	}
	
	public void destroy(){
		if(webView != null){
			// The client is detached before destroy so no callbacks reach this view during
			// teardown. Nulling the field turns later calls into no-ops.
			webView.setClient(null);
			webView.destroy();
			webView = null;
		}
		context = null;
	}

	boolean loaded = false;
	Paint paint = new Paint();
	int lineColor = ResourceUtils.getColor("theme_reader_popup_item_line_normal");

    private WebPage webView = null;
    private int webViewFlags = 74565;
    
	@Override
	public void onWebViewReady(WebPage page)
	{
	}

	@Override
	public void onHistoryItemAdded(IX5WebHistoryItem historyItem, WebPage page)
	{
		
	}

	@Override
	public void onHistoryItemChanged(IX5WebHistoryItem historyItem, WebPage page)
	{
		
	}

	@Override
	public boolean shouldHandleUrl(IX5WebViewBase view, String url, WebPage page)
	{
		return false;
	}

	@Override
	public Object invokeExtension(String method, Bundle bundle, Object first, Object second, Object third, Object fourth, WebPage page)
	{
		return null;
	}

	@Override
	public void onProgressChanged(IX5WebViewBase view, int progress, WebPage page)
	{
		
	}

	@Override
	public void onPageFinished(IX5WebViewBase view, String url, WebPage page)
	{
		
	}


	@Override
	public Object invokeMethod(String method, Bundle bundle, WebPage page) {
		return null;
	}

	@Override
	public void onPageStarted(IX5WebViewBase view, String url, Bitmap favicon, WebPage page){
		
	}
	/**
	 * Page titles reach the title bar through setTitle, which applies its empty-title check.
	 */
	@Override
	public void onReceivedTitle(IX5WebViewBase view, String title, WebPage page) {
		setTitle(title);
	}

	@Override
	public void onHistoryItemAction(IX5WebHistoryItem historyItem, int downloadType, WebPage page) {
		
	}
}

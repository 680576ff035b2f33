package com.tencent.mtt.filereader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.webkit.WebView;

import com.tencent.mtt.miniqb.base.MiniQbApp;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class FeedbackViewTest {

    private static final String ADDRESS = "http://127.0.0.1:8000/mobilefb/feedback?from=file";

    private Activity activity;
    private int hidden;

    /** The reader's part: its title bar height, and taking the page away. */
    private final FeedbackView.Host reader = new FeedbackView.Host() {
        @Override
        public int getTitleHeight() {
            return 48;
        }

        @Override
        public void hidePageView() {
            hidden++;
        }
    };

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        MiniQbApp.appContext = activity.getApplicationContext();
        activity.getSharedPreferences("tbs_page_settings", Context.MODE_PRIVATE).edit().putString("key_feedback_url", ADDRESS).commit();
    }

    @Test
    public void thePageLoadsTheSettingsAddressShowsItsTitleAndBackUsesHistoryFirst() {
        FeedbackView view = new FeedbackView(activity, reader);
        activity.setContentView(view);
        view.openFeedback();
        WebView page = (WebView) ((com.tencent.smtt.sdk.WebView) view.getChildAt(1)).getView();
        ShadowWebView shadow = shadowOf(page);
        assertEquals(ADDRESS, shadow.getLastLoadedUrl());
        assertEquals("反馈", view.feedbackBar.titleView.getText().toString());
        shadow.getWebChromeClient().onReceivedTitle(page, "意见反馈");
        assertEquals("意见反馈", view.feedbackBar.titleView.getText().toString());

        // a sign-in link is loaded again with its one-key flag, in place of the page's own load
        assertTrue(shadow.getWebViewClient().shouldOverrideUrlLoading(page, "http://ui.login.example/login?s=1"));
        assertEquals("http://ui.login.example/login?s=1&pt_no_onekey=1", shadow.getLastLoadedUrl());

        // the renderer's part: the page and a link followed from it are in the history
        shadow.pushEntryToHistory(ADDRESS);
        shadow.pushEntryToHistory("http://127.0.0.1:8000/mobilefb/reply");
        assertTrue(view.handleBack());
        assertFalse(view.handleBack());
        assertEquals(0, hidden);

        view.feedbackBar.backButton2.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, hidden);
    }
}

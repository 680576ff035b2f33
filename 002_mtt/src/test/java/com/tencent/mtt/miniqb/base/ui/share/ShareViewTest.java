/*
 * Drives ShareView through the library's mid page. open() builds a MidPageView for URL and plays
 * the renderer's part on the platform web view under the engine's wrapper, so the page has a
 * history entry and a title. press() then adds a share button for a target id to the top window,
 * clicks it, and returns the activity the click started. Each test checks the intent built for one
 * target. shares counts calls to the static share callback, which setUp installs and tearDown
 * clears.
 */
package com.tencent.mtt.miniqb.base.ui.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.tencent.mtt.miniqb.base.MiniQbApp;
import com.tencent.mtt.miniqb.base.ui.MidPageView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowWebView;

import java.nio.file.Files;
import java.nio.file.Paths;

/** The share button as the host places it over the mid page as the host opens it, the test as renderer. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ShareViewTest {

    private static final String URL = "http://127.0.0.1:8000/a.html";

    private Activity activity;
    private MidPageView page;
    /**
     * Incremented by the static share callback set in setUp.
     */
    private int shares;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        MiniQbApp.appContext = activity.getApplicationContext();
        MiniQbApp.getInstance().reset();
        MiniQbApp.shareCallback = () -> shares++;
    }

    @After
    public void tearDown() {
        MiniQbApp.shareCallback = null;
        // page stays null in a test that never calls open(), and only a dialog still showing is
        // closed.
        if (page != null && page.isDialogShowing()) {
            page.onClose();
        }
    }

    /** The host opens the page; the renderer loads it, titled 标题. */
    private void open() {
        page = new MidPageView(activity, URL);
        page.initUI(false, URL, 0, false);
        page.loadUrl(URL);
        // Runs the main looper's pending work so the current page and its web view exist before
        // they are looked up.
        shadowOf(Looper.getMainLooper()).idle();
        // The current page's content view is the engine's web view wrapper, and getView() yields
        // the platform WebView that Robolectric shadows.
        WebView view = (WebView) ((com.tencent.smtt.sdk.WebView)
                MiniQbApp.getInstance().getTabManager().getCurrentPage().getContentView()).getView();
        ShadowWebView renderer = shadowOf(view);
        // The shadow loads nothing, so the test itself adds the history entry and sends the start,
        // title and finish a renderer would, in that order.
        renderer.pushEntryToHistory(URL);
        renderer.getWebViewClient().onPageStarted(view, URL, null);
        renderer.getWebChromeClient().onReceivedTitle(view, "标题");
        renderer.getWebViewClient().onPageFinished(view, URL);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The host's button for id on the top window, pressed: the activity it started, or null. */
    private Intent press(int id) {
        // With a page open, the newest dialog's window is on top; otherwise the activity's window
        // is.
        ViewGroup top = (ViewGroup) (page != null ? ShadowDialog.getLatestDialog().getWindow().getDecorView()
                : activity.getWindow().getDecorView());
        ShareView button = new ShareView(top.getContext(), id, "分享", null, 100, 100, false);
        top.addView(button);
        button.performClick();
        // Returns null when the click started no activity, which the last test relies on.
        return shadowOf(activity.getApplication()).getNextStartedActivity();
    }

    @Test
    public void aPackageTargetGetsThePageAtItsActivity() {
        open();
        Intent sent = press(104);
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertEquals("com.tencent.mobileqq", sent.getPackage());
        assertEquals(new ComponentName("com.tencent.mobileqq", "com.tencent.mobileqq.activity.JumpActivity"),
                sent.getComponent());
        assertEquals(URL, sent.getStringExtra("url"));
        assertEquals("标题", sent.getStringExtra("title"));
        // EXTRA_TEXT is the button's title, a full-width colon, then the URL.
        assertEquals("分享：" + URL, sent.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void theImageTargetGetsAJpegOfThePageInTheAppsFilesWithItsTitleAndUrl() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        open();
        long start = System.currentTimeMillis();
        Intent sent = press(102);
        // The click must return within a second, and the failure message names a click that
        // blocks.
        assertTrue("the click waits", System.currentTimeMillis() - start < 1000);
        assertEquals(new ComponentName("com.tencent.mm", "com.tencent.mm.ui.tools.ShareToTimeLineUI"), sent.getComponent());
        assertEquals("image/*", sent.getType());
        assertEquals("标题: 标题 \n\r" + URL, sent.getStringExtra("Kdescription"));
        Uri image = sent.getParcelableExtra(Intent.EXTRA_STREAM);
        // The JPEG is written under the app's external files directory, which needs the storage
        // state set to mounted first.
        assertTrue(image.getPath().startsWith(activity.getExternalFilesDir(null).getPath()));
        byte[] jpeg = Files.readAllBytes(Paths.get(image.getPath()));
        Bitmap decoded = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
        assertNotNull(decoded);
        assertEquals(150, decoded.getHeight());
    }

    @Test
    public void withoutAPageNothingIsSentAndWithOneAGenericSendGoesOut() {
        // Without a page, the click starts nothing but still reaches the share callback once.
        assertNull(press(0));
        assertEquals(1, shares);
        open();
        Intent sent = press(0);
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertEquals("text/plain", sent.getType());
        // Id 0 gives an implicit send, with neither a package nor a component set.
        assertNull(sent.getPackage());
        assertNull(sent.getComponent());
        assertEquals(URL, sent.getStringExtra("url"));
        assertEquals("标题", sent.getStringExtra("title"));
    }
}

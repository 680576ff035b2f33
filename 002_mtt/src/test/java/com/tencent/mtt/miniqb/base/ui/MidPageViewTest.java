/*
 * Runs the mid page as its host would, with WebView shadowed by Renderer so page loads happen only
 * when a test calls render. Each loadUrl, goBack or goForward queues the web view in PENDING.
 * render idles the main looper, then replays each queued URL as a started, titled and finished
 * page, repeating until no web view has pending loads. Dialog helpers find the newest showing
 * dialog and search its views by text, content description or class. The download tests serve the
 * browser package from a loopback server and point the settings at it. tearDown cancels downloads
 * and waits for running ones so they do not reach into the next test.
 */
package com.tencent.mtt.miniqb.base.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;
import com.tencent.mtt.miniqb.base.MiniQbApp;
import com.tencent.mtt.miniqb.base.PageData;
import com.tencent.mtt.miniqb.base.PrefsManager;
import com.tencent.mtt.miniqb.base.TabManager;
import com.tencent.mtt.miniqb.base.ui.bubble.BubbleHelper;
import com.tencent.mtt.miniqb.base.ui.menu.BrowserMenu;
import com.tencent.mtt.miniqb.base.ui.quit.QuitConfirmDialog;
import com.tencent.mtt.miniqb.download.business.DownloadManager;
import com.tencent.mtt.miniqb.download.engine.task.model.impl.file.DownloadTask;
import com.tencent.mtt.miniqb.utils.MidPageSettings;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

/** The mid page as the web engine's host opens it, with the test as the renderer. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = MidPageViewTest.Renderer.class)
public class MidPageViewTest {

    private static final String A = "http://127.0.0.1:8000/a.html";
    private static final String B = "http://127.0.0.1:8000/b.html";

    /** The renderer: does each load, history move and reload that a web view asks for. */
    @Implements(WebView.class)
    public static class Renderer extends ShadowWebView {
        /**
         * Shared by all web views; a renderer is added once per request, so it may appear twice,
         * and its second render finds nothing left to do.
         */
        static final List<Renderer> PENDING = new ArrayList<>();
        /**
         * The content height that every shadowed web view reports, 0 unless a test raises it.
         */
        static int height;
        final List<String> loads = new ArrayList<>();
        /**
         * Kept parallel to loads: true for a new load, false for a history move, which must not
         * add a history entry.
         */
        final List<Boolean> fresh = new ArrayList<>();

        @Implementation
        @Override
        protected void loadUrl(String url, Map<String, String> headers) {
            // The superclass records the URL, which the first test reads back with
            // getLastLoadedUrl.
            super.loadUrl(url, headers);
            ask(url, true);
        }

        @Implementation
        @Override
        protected void goBack() {
            super.goBack();
            // After the superclass moves through history, getUrl is the entry now current, and
            // that is the page replayed.
            ask(getUrl(), false);
        }

        @Implementation
        @Override
        protected void goForward() {
            super.goForward();
            ask(getUrl(), false);
        }

        @Implementation
        protected int getContentHeight() {
            return height;
        }

        private void ask(String url, boolean newEntry) {
            loads.add(url);
            fresh.add(newEntry);
            PENDING.add(this);
        }

        void render() {
            while (!loads.isEmpty()) {
                String url = loads.remove(0);
                if (fresh.remove(0)) {
                    // Adds the entry to the shadow's history so later goBack and goForward calls
                    // have somewhere to go.
                    pushEntryToHistory(url);
                }
                WebView view = (WebView) realView;
                getWebViewClient().onPageStarted(view, url, null);
                // The title is the URL's last path segment, "a.html" for A, and it replaces the
                // address in the bar.
                getWebChromeClient().onReceivedTitle(view, Uri.parse(url).getLastPathSegment());
                getWebViewClient().onPageFinished(view, url);
            }
        }
    }

    private Activity activity;
    private MidPageView page;
    private HttpServer server;
    /**
     * Keeps a download response open until tearDown counts it down.
     */
    private final CountDownLatch release = new CountDownLatch(1);

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        MiniQbApp.appContext = activity.getApplicationContext();
        MiniQbApp.getInstance().reset();
        Renderer.PENDING.clear();
        // A height of 0 keeps the bubble away unless a test sets a taller page.
        Renderer.height = 0;
        // The downloads of earlier tests are none of this page's.
        DownloadManager.getInstance().getTasks().clear();
    }

    @After
    public void tearDown() throws InterruptedException {
        // Cancelled before anything else is closed.
        DownloadManager.getInstance().cancelPending();
        BrowserMenu.getInstance().dismiss();
        if (page != null && page.isDialogShowing()) {
            page.onClose();
        }
        if (server != null) {
            String base = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
            // Released before the server stops so the blocked handler can return; then each task
            // from this server is polled for up to 500 × 10 ms = 5 s while it is still RUNNING.
            release.countDown();
            server.stop(0);
            for (DownloadTask task : DownloadManager.getInstance().getTasks()) {
                for (int i = 0; i < 500 && task.url.startsWith(base) && task.status == DownloadTask.RUNNING; i++) {
                    Thread.sleep(10);
                }
            }
        }
    }

    private void open(String url) {
        page = new MidPageView(activity, url);
        page.initUI(false, url, 0, false);
        page.loadUrl(url);
        render();
    }

    private static void render() {
        // Idling first lets posted work issue its loads; each render can start new loads, so the
        // loop runs until PENDING is empty.
        idle();
        while (!Renderer.PENDING.isEmpty()) {
            Renderer.PENDING.remove(0).render();
            idle();
        }
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static TabManager tabs() {
        return MiniQbApp.getInstance().getTabManager();
    }

    private static PageData current() {
        return tabs().getCurrentPage();
    }

    private static View find(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())
                || text.equals(String.valueOf(view.getContentDescription()))) {
            // A match that is not shown returns null at once, and its children are not searched.
            return view.isShown() ? view : null;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The view that the newest shown dialog shows with text (or description), or null. */
    private static View shown(String text) {
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        // Searches only the newest dialog that is still showing, not the ones under it.
        for (int i = dialogs.size() - 1; i >= 0; i--) {
            if (dialogs.get(i).isShowing()) {
                return find(dialogs.get(i).getWindow().getDecorView(), text);
            }
        }
        return null;
    }

    /** Clicks what the newest shown dialog shows as text, then lets the loads run. */
    private static void click(String text) {
        View found = shown(text);
        assertNotNull("no " + text, found);
        // The text may sit in a label inside a clickable container, so the click goes to the
        // nearest clickable ancestor.
        while (!found.isClickable()) {
            found = (View) found.getParent();
        }
        found.performClick();
        render();
    }

    private void type(String text) {
        page.getSearchInput().performClick();
        page.getSearchInput().getText().append(text);
        // Submits the text as the keyboard's Go key would.
        page.getSearchInput().onEditorAction(EditorInfo.IME_ACTION_GO);
        render();
    }

    private Dialog latestDialog() {
        return ShadowDialog.getLatestDialog();
    }

    private void setPref(String file, String key, String value) {
        activity.getSharedPreferences(file, Context.MODE_PRIVATE).edit().putString(key, value).commit();
    }

    @Test
    public void aPageOpensWithItsAddressInTheBarItsLoadAndTheToolbar() {
        page = new MidPageView(activity, A);
        page.initUI(false, A, 0, false);
        page.loadUrl(A);
        // Idling without render leaves the load requested but unfinished, so the bar still shows
        // the address.
        idle();
        assertTrue(page.isDialogShowing());
        assertEquals(A, page.getSearchInput().getText().toString());
        assertTrue(page.getSearchInput().isShown());
        assertTrue(page.getToolbar().isShown());
        // The page's content view wraps a system WebView, and that view is the one the Renderer
        // shadows.
        WebView view = (WebView) ((com.tencent.smtt.sdk.WebView) current().getContentView()).getView();
        assertEquals(A, shadowOf(view).getLastLoadedUrl());
        render();
        assertTrue(page.isWebPageShowing());
        assertTrue(view.isShown());
        assertEquals("a.html", page.getSearchInput().getText().toString());
    }

    @Test
    public void aPageOpenedWithoutAnAddressShowsTheHomePage() {
        open(null);
        assertTrue(page.isHomePageShowing());
        assertFalse(page.isWebPageShowing());
        assertEquals(MiniQbApp.HOME_URL, tabs().getSecondaryPage().getUrl());
    }

    @Test
    public void theAddressBarLoadsATypedAddressOrSearchesForOtherText() {
        setPref("tbs_config", "value_search_url", "http://127.0.0.1:8000/s?q=");
        open(A);
        // An address typed without a scheme loads as http, giving B.
        type("127.0.0.1:8000/b.html");
        assertEquals(B, current().getUrl());
        type("天气 预报");
        // Text that is not an address is URL-encoded after the search prefix: UTF-8
        // percent-escapes, with the space as +.
        assertEquals("http://127.0.0.1:8000/s?q=%E5%A4%A9%E6%B0%94+%E9%A2%84%E6%8A%A5", current().getUrl());
    }

    @Test
    public void toolbarAndBackMoveThroughThePagesAsTheCodeDirects() {
        open(A);
        type(B);
        // The home page counts as a history step after B: back returns to B, and forward and the
        // back key move between the two.
        click("主页");
        assertTrue(page.isHomePageShowing());
        assertFalse(page.isWebPageShowing());
        click("后退");
        assertEquals(B, current().getUrl());
        assertTrue(page.isWebPageShowing());
        assertFalse(page.isHomePageShowing());
        click("前进");
        assertTrue(page.isHomePageShowing());
        page.getDialog().onBackPressed();
        render();
        assertEquals(B, current().getUrl());
        // At the second page back closes, unless the settings let the host's position go back.
        page.getDialog().onBackPressed();
        assertTrue(latestDialog() instanceof QuitConfirmDialog);
    }

    @Test
    public void backAtTheFirstPageAsksAndLeavingClosesWithTheBroadcast() {
        open(A);
        page.getDialog().onBackPressed();
        assertTrue(latestDialog() instanceof QuitConfirmDialog);
        click("退出");
        // 500 ms of looper time lets delayed closing work run before the dialog is checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertFalse(page.isDialogShowing());
        // The first broadcast is the close action, limited to this app's package, and the
        // requested orientation goes back to unspecified.
        Intent sent = shadowOf(activity.getApplication()).getBroadcastIntents().get(0);
        assertEquals(MiniQbApp.CLOSE_ACTION, sent.getAction());
        assertEquals(activity.getPackageName(), sent.getPackage());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED, activity.getRequestedOrientation());
    }

    @Test
    public void theMenuSwitchesModesThatTheSettingsKeepAndTheFloatingButtonEndsFullScreen() {
        open(A);
        click("菜单");
        click("夜间模式");
        assertFalse(BrowserMenu.getInstance().getDayOrNight());
        assertFalse(current().isDayMode());
        click("菜单");
        click("无图模式");
        // No-image mode switches off automatic image loading, shows a toast and stores false under
        // KEY_SHOW_IMAGE.
        assertFalse(current().getWebSettings().getLoadsImagesAutomatically());
        assertEquals("无图模式已开启", ShadowToast.getTextOfLatestToast());
        assertFalse(PrefsManager.getInstance().getBoolean(PageData.KEY_SHOW_IMAGE, true));
        click("菜单");
        click("全屏");
        assertTrue(page.isFullScreen());
        assertFalse(page.getToolbar().isShown());
        assertTrue(PrefsManager.getInstance().getBoolean(BrowserMenu.KEY_FULL_SCREEN, false));

        View root = page.getDialog().getWindow().getDecorView();
        // In full screen a floating MidPagePopupView appears away from the left edge; tapping its
        // centre, in window coordinates, through the decor view ends full screen and clears the
        // stored setting.
        View button = find(root, MidPagePopupView.class);
        assertTrue(button.getX() > 0);
        int[] at = new int[2];
        button.getLocationInWindow(at);
        tap(root, at[0] + button.getWidth() / 2f, at[1] + button.getHeight() / 2f);
        assertFalse(page.isFullScreen());
        assertTrue(page.getToolbar().isShown());
        assertFalse(PrefsManager.getInstance().getBoolean(BrowserMenu.KEY_FULL_SCREEN, true));
    }

    private static View find(View view, Class<?> type) {
        if (type.isInstance(view)) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }


    private static void tap(View root, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // Down and up at the same point and time, so the views see a tap.
        root.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        root.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, y, 0));
        idle();
    }

    @Test
    public void theBubbleShowsOnceOnATallPageOfAListedDomainAndTellsTheHostsMessage() {
        setPref("tbs_config", "list_205", "127.0.0.1");
        // A listed host and a 3000 px tall page make the first load show the bubble.
        Renderer.height = 3000;
        open(B);
        assertTrue(page.isBubbleShown());
        assertNotNull(find(page.getDialog().getWindow().getDecorView(), BubbleHelper.MESSAGE_NORMAL));
        type(A);
        // The next page hides the bubble, and the host's message then shows as text in the dialog.
        assertFalse(page.isBubbleShown());
        page.showMessage("tag", "来自主机的消息", 0);
        idle();
        assertNotNull(find(page.getDialog().getWindow().getDecorView(), "来自主机的消息"));
    }

    @Test
    public void openingTheBrowserDownloadsItOrHandsOverAndLeavingADownloadAsksFirst() throws Exception {
        serve(exchange -> {
            // The header promises 2000 bytes but only 1000 are sent before the handler blocks, so
            // the download stays running.
            exchange.sendResponseHeaders(200, 2000);
            exchange.getResponseBody().write(new byte[1000]);
            exchange.getResponseBody().flush();
            release.await();
        });
        open(A);
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse(A)).setPackage(MiniQbApp.QB_PACKAGE);
        // Without the browser installed, this call starts the download instead of the intent, and
        // the back key then asks about pausing it.
        MidPageView.openQBBrowser(activity, null, null, view, null);
        idle();
        assertNotNull(shown("正在下载最新版QQ浏览器"));
        assertTrue(DownloadManager.getInstance().isDownloading());
        page.getDialog().onBackPressed();
        assertNotNull(shown("退出将暂停未完成的下载任务，\n升级QQ浏览器实现后台下载？"));

        PackageInfo info = new PackageInfo();
        info.packageName = MiniQbApp.QB_PACKAGE;
        shadowOf(activity.getPackageManager()).installPackage(info);
        MidPageView.openQBBrowser(activity, null, null, view, null);
        // Once the package is installed, the same call starts the given intent instead.
        assertEquals(view, shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void aFinishedDownloadOfTheBrowserShowsTheInstallDialog() throws Exception {
        serve(exchange -> {
            // All 1000 promised bytes are sent before closing, so the download can finish.
            exchange.sendResponseHeaders(200, 1000);
            exchange.getResponseBody().write(new byte[1000]);
            exchange.close();
        });
        activity.getSharedPreferences("tbs_page_settings", Context.MODE_PRIVATE).edit().putBoolean("key_install_block", true).commit();
        open(A);
        MidPageView.openQBBrowser(activity, null, null, null, null);
        // Polls for up to 200 × 10 ms = 2 s while the download runs, then gives posted work 100 ms
        // of looper time.
        for (int i = 0; i < 200 && DownloadManager.getInstance().isDownloading(); i++) {
            Thread.sleep(10);
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // A recorded show time above 0 means the install dialog appeared.
        assertTrue(MidPageSettings.getLastInstBlockDialogShowTime(activity) > 0);
    }

    private void serve(Handler handler) throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/qb.apk", exchange -> {
            try {
                handler.handle(exchange);
            } catch (InterruptedException e) {
                // Restores the interrupt flag, since the handler cannot throw
                // InterruptedException.
                Thread.currentThread().interrupt();
            }
        });
        server.start();
        // value_BMSY1112 is set to this server's package URL, and value_BMSY1113 to a file name
        // that System.nanoTime() makes new on each call.
        setPref("tbs_config", "value_BMSY1112", "http://127.0.0.1:" + server.getAddress().getPort() + "/qb.apk");
        setPref("tbs_config", "value_BMSY1113", "qb-" + System.nanoTime() + ".apk");
    }

    interface Handler {
        /**
         * Lets handlers call release.await directly, which throws InterruptedException.
         */
        void handle(com.sun.net.httpserver.HttpExchange exchange) throws java.io.IOException, InterruptedException;
    }

    @Test
    public void theInstallDialogWaitsADayOnWifiAndThreeDaysOnOtherNetworks() {
        open(A);
        long hour = 60 * 60 * 1000L;
        ConnectivityManager manager = activity.getSystemService(ConnectivityManager.class);
        // Each case is {network type, hours since the dialog last showed, 1 if it should show
        // now}: Wi-Fi waits past 24 h, mobile past 72 h.
        int[][] cases = {{ConnectivityManager.TYPE_WIFI, 23, 0}, {ConnectivityManager.TYPE_WIFI, 25, 1},
                {ConnectivityManager.TYPE_MOBILE, 71, 0}, {ConnectivityManager.TYPE_MOBILE, 73, 1}};
        for (int[] c : cases) {
            shadowOf(manager).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                    c[0], 0, true, NetworkInfo.State.CONNECTED));
            long last = System.currentTimeMillis() - c[1] * hour;
            MidPageSettings.setLastInstBlockDialogShowTime(activity, last);
            page.showInstallBlockDialog(activity);
            // The dialog counts as shown when its stored time was rewritten.
            assertEquals("type " + c[0] + " after " + c[1] + " h", c[2] == 1, MidPageSettings.getLastInstBlockDialogShowTime(activity) != last);
        }
        shadowOf(manager).setActiveNetworkInfo(null);
        // With no active network, a stored time of 1 stays as it was, so the dialog was not shown.
        MidPageSettings.setLastInstBlockDialogShowTime(activity, 1);
        page.showInstallBlockDialog(activity);
        assertEquals(1, MidPageSettings.getLastInstBlockDialogShowTime(activity));
        // A stored time of -1 still shows the dialog, even with no active network.
        MidPageSettings.setLastInstBlockDialogShowTime(activity, -1);
        page.showInstallBlockDialog(activity);
        assertNotNull(shown("上网提速60％！"));
    }
}

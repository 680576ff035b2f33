/*
 * Robolectric tests of MainActivity's start-up, its JavaScript bridge, its APK install and its
 * back handling. They run with Start.RecordingWebView as the web view shadow, so every script the
 * activity evaluates is added to SCRIPTS, which the tests read as js. Most tests call start, which
 * waits until a web view appears under root_view and then idles the main looper 2.5 s. Bridge
 * calls go through the object registered as "Android" on the web view, and the main looper is
 * idled after each call so that posted work and scripts have run before the assertions. The
 * install tests serve or refuse an APK over a local HTTP server and follow the download dialog's
 * status text.
 */
package com.cyrerio.kino;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInstaller;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboWebSettings;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = Start.RecordingWebView.class)
public class MainActivityTest {

    /**
     * No server answers here: tests that play it first register media info for this data source
     * with ShadowMediaPlayer, and the missing.mp4 and app.apk paths on the same port are used
     * where a failure is wanted.
     */
    private static final String VIDEO = "http://127.0.0.1:9/movie.mp4";
    /**
     * A static list shared by all tests, so setUp clears it before each one.
     */
    private final List<String> js = Start.RecordingWebView.SCRIPTS;

    @Before
    public void setUp() {
        js.clear();
    }

    @After
    public void tearDown() {
        // One test sets a Chrome user agent; resetting it keeps the other tests on the X5 path.
        RoboWebSettings.setDefaultUserAgentOverride(null);
    }

    /** Starts the activity and waits until its web view shows, the X5 install being asynchronous. */
    private MainActivity start() throws InterruptedException {
        // setup() runs create, start and resume before the wait begins.
        return awaitPage(Robolectric.buildActivity(MainActivity.class).setup().get());
    }

    private static MainActivity awaitPage(MainActivity activity) throws InterruptedException {
        // Up to 500 rounds of 10 ms, about 5 s, for the asynchronous core install to add a web
        // view. The real sleeps let background threads advance, and idle(0) runs what they posted
        // to the main looper.
        for (int i = 0; i < 500 && webView(activity) == null; i++) {
            Thread.sleep(10);
            idle(0);
        }
        // 2.5 s of looper time covers the 2 s delay before the loading screen is hidden; tests
        // that need the screen still visible poll without this wait.
        idle(2500);
        return activity;
    }

    private static void idle(long ms) {
        // Advances the paused main looper's clock by ms and runs every task due by then; 0 runs
        // only the tasks already due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private static WebView webView(MainActivity activity) {
        // Null until a web view has been added under root_view, which is the condition awaitPage
        // polls.
        return find(activity.findViewById(R.id.root_view), WebView.class);
    }

    private static <T> T find(View view, Class<T> type) {
        // A depth-first search in pre-order: the view itself is tested before its children, the
        // first match wins, and a null view yields null.
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        // A plain View has no children, so the instanceof test ends the loop at once for leaves.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            T found = find(((ViewGroup) view).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static MainActivity.WebAppInterface bridge(MainActivity activity) {
        ShadowWebView shadow = Shadow.extract(webView(activity));
        // Reads the object that the activity added under the name "Android", the one the page's
        // scripts call.
        return (MainActivity.WebAppInterface) shadow.getJavascriptInterface("Android");
    }

    @Test
    public void withoutChromeTheX5PathTriesTheCoreThenShowsThePage() throws Exception {
        // Built without start, so the loading screen can be checked before the core install
        // completes.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The core file is already in the files directory right after setup, before any waiting.
        assertTrue(new File(activity.getFilesDir(), "tbs_core.tbs").isFile());
        View loading = activity.findViewById(R.id.loading_screen);
        assertNotNull(loading.findViewWithTag("launchLoadingTextView"));
        assertEquals(View.VISIBLE, loading.getVisibility());
        awaitPage(activity);
        assertEquals(View.GONE, loading.getVisibility());
        // Once the page is ready, the loading text shows the first-run message.
        assertEquals("首次进入，准备完成。", ((TextView) loading.findViewWithTag("launchLoadingTextView")).getText().toString());
        assertNotNull(find(activity.findViewById(R.id.root_view), com.tencent.smtt.sdk.WebView.class));
        // The X5 path loads the bundled index.html asset.
        assertEquals("file:///android_asset/index.html", ((ShadowWebView) Shadow.extract(webView(activity))).getLastLoadedUrl());
    }

    @Test
    public void anInstallErrorStillShowsThePage() throws Exception {
        // A folder where the core file belongs: the installer reports an error.
        assertTrue(new File(RuntimeEnvironment.getApplication().getFilesDir(), "tbs_core.tbs").mkdirs());
        // start still returns, because the page is shown after the install error.
        MainActivity activity = start();
        assertEquals(View.GONE, activity.findViewById(R.id.loading_screen).getVisibility());
        assertNotNull(find(activity.findViewById(R.id.root_view), com.tencent.smtt.sdk.WebView.class));
    }

    @Test
    public void aVideoStartedBeforeTheLoadingScreenGoesKeepsPlaying() throws Exception {
        // Gives the shadow player a 60,000 ms video at this address with no preparation delay, so
        // preparing succeeds.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(VIDEO), new ShadowMediaPlayer.MediaInfo(60000, 0));
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The same poll as awaitPage, but without its 2.5 s idle, so the video starts while the
        // loading screen is still visible.
        for (int i = 0; i < 500 && webView(activity) == null; i++) {
            Thread.sleep(10);
            idle(0);
        }
        // The page shows 2 s before the loading screen goes.
        bridge(activity).playVideo(VIDEO, "movie", 0, 0, 640, 360);
        // Lets the loading screen go; the video must not be stopped by that.
        idle(2500);
        bridge(activity).pauseVideo(1);
        idle(0);
        // The last script is the pause report from pauseVideo, which shows that the video was
        // still under the bridge's control after the loading screen went.
        assertEquals("javascript:setAndroidCtx('onPause','false')", js.get(js.size() - 1));
    }

    @Test
    public void withChrome60OrNewerThePlatformWebViewLoadsThePage() throws Exception {
        // Chrome 120 is at or above 60, the version named in the test, so the activity builds the
        // platform WebView instead of the X5 one.
        RoboWebSettings.setDefaultUserAgentOverride("Mozilla/5.0 (Linux) AppleWebKit/537.36 Chrome/120.0.0.0 Mobile Safari/537.36");
        MainActivity activity = start();
        assertEquals(null, find(activity.findViewById(R.id.root_view), com.tencent.smtt.sdk.WebView.class));
        ShadowWebView page = Shadow.extract(webView(activity));
        assertEquals("file:///android_asset/index.html", page.getLastLoadedUrl());
        View loading = activity.findViewById(R.id.loading_screen);
        assertEquals(View.VISIBLE, loading.getVisibility());
        // With the platform web view the loading screen stays until the page reports it has
        // finished, so the test makes that call itself; the 2 s idle that follows hides the
        // screen.
        page.getWebViewClient().onPageFinished(webView(activity), page.getLastLoadedUrl());
        idle(2000);
        assertEquals(View.GONE, loading.getVisibility());
    }

    @Test
    public void theBridgePlaysPausesSeeksAndClosesTheVideo() throws Exception {
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(VIDEO), new ShadowMediaPlayer.MediaInfo(60000, 0));
        MainActivity activity = start();
        MainActivity.WebAppInterface page = bridge(activity);
        page.playVideo(VIDEO, "movie", 0, 0, 640, 360);
        // One second of looper time lets the shadow player prepare and start, which produces the
        // first two scripts in order.
        idle(1000);
        assertEquals("javascript:setAndroidCtx('AndroidPlayer','true')", js.get(0));
        assertEquals("javascript:setAndroidCtx('onPlay','true')", js.get(1));
        View playerView = webView(activity).getRootView().findViewWithTag("playerViewTag");
        page.pauseVideo(1);
        idle(0);
        assertEquals("javascript:setAndroidCtx('onPause','false')", js.get(2));
        // Pausing hides the container tagged playerViewTag, and toggleVideo below makes it visible
        // again.
        assertEquals(View.GONE, playerView.getVisibility());
        page.toggleVideo();
        page.seekVideo(10000);
        idle(0);
        page.currentTime();
        idle(0);
        assertEquals(View.VISIBLE, playerView.getVisibility());
        // Drops every non-digit, so the last script must carry only the time's digits, in
        // milliseconds.
        String time = js.get(js.size() - 1).replaceAll("\\D", "");
        assertTrue(time, Integer.parseInt(time) >= 11000 && Integer.parseInt(time) < 11100);
        page.playerDestroy();
        idle(0);
        assertEquals("javascript:setAndroidCtx('AndroidPlayer','')", js.get(js.size() - 1));
        // After playerDestroy the container is gone from the window, not just hidden.
        assertEquals(null, activity.getWindow().getDecorView().findViewWithTag("playerViewTag"));
    }

    @Test
    public void aVideoTheDeviceCannotPlayReportsAnErrorAndAPrevueHasNoFunctionBar() throws Exception {
        MainActivity activity = start();
        // missing.mp4 has no registered media info, so the shadow player fails and the page gets
        // onError with STATE_ERROR.
        bridge(activity).playVideo("http://127.0.0.1:9/missing.mp4", "prevue", 0, 0, 640, 360);
        idle(0);
        assertEquals("javascript:setAndroidCtx('onError','STATE_ERROR')", js.get(0));
        View player = activity.getWindow().getDecorView().findViewWithTag("playerView");
        assertEquals(null, find(player, com.android.iplayer.widget.controls.ControlFunctionBarView.class));
    }

    @Test
    public void fullScreenCoversTheWindowAndComesBack() throws Exception {
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(VIDEO), new ShadowMediaPlayer.MediaInfo(60000, 0));
        MainActivity activity = start();
        MainActivity.WebAppInterface page = bridge(activity);
        page.playVideo(VIDEO, "movie", 0, 0, 640, 360);
        // fullScreen is called before any idling, straight after playVideo.
        page.fullScreen();
        idle(0);
        View player = activity.getWindow().getDecorView().findViewWithTag("playerView");
        // In full screen, the player view is moved into the window's content frame.
        assertEquals(android.R.id.content, ((View) player.getParent()).getId());
        page.exitFullScreen();
        idle(0);
        // exitFullScreen puts it back into the container tagged playerViewTag.
        assertEquals("playerViewTag", ((View) player.getParent()).getTag());
    }

    @Test
    public void getVersionCallsBackWithTheManifestVersion() throws Exception {
        MainActivity activity = start();
        bridge(activity).getVersion();
        idle(0);
        // Only the first two arguments, version name 1.0 and version code 1, are checked; the rest
        // of the script can vary.
        assertTrue(js.get(0), js.get(0).startsWith("javascript:getVersionCallBack('1.0', '1',"));
    }

    @Test
    public void installApkDownloadsInstallsAndStartsTheInstallersConfirmation() throws Exception {
        // Port 0 lets the system pick a free port, which is read back for the URL.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/app.apk", exchange -> {
            byte[] apk = new byte[50000];
            // The declared length matches the body, so the download can report a total.
            exchange.sendResponseHeaders(200, apk.length);
            exchange.getResponseBody().write(apk);
            exchange.close();
        });
        server.start();
        try {
            MainActivity activity = start();
            // An empty address only shows the toast checked below and opens no dialog.
            bridge(activity).installAPK("");
            assertEquals("بۇ ئەڭ يېڭى نەشىرىكەن", ShadowToast.getTextOfLatestToast());
            bridge(activity).installAPK("http://127.0.0.1:" + server.getAddress().getPort() + "/app.apk");
            CustomDownloadDialog dialog = (CustomDownloadDialog) ShadowDialog.getLatestDialog();
            assertTrue(dialog.isShowing());
            // Robolectric's installer finishes a session as soon as it is committed.
            for (int i = 0; i < 100 && !text(dialog).equals(activity.getString(R.string.download_installed)); i++) {
                Thread.sleep(20);
                idle(0);
            }
            assertEquals(activity.getString(R.string.download_installed), text(dialog));
            // The install created exactly one package installer session.
            assertEquals(1, activity.getPackageManager().getPackageInstaller().getAllSessions().size());

            // A device's installer first answers the session's status intent with its confirmation screen.
            List<Intent> sent = shadowOf(activity.getApplication()).getBroadcastIntents();
            // The action of the intent that the status broadcast carries; the activity is expected
            // to start whatever intent arrives in EXTRA_INTENT.
            Intent confirm = new Intent("android.content.pm.action.CONFIRM_INSTALL");
            // Resends the last broadcast sent during the install, taken to be the session's status
            // intent, now with STATUS_PENDING_USER_ACTION.
            activity.sendBroadcast(new Intent(sent.get(sent.size() - 1))
                    .putExtra(PackageInstaller.EXTRA_STATUS, PackageInstaller.STATUS_PENDING_USER_ACTION)
                    .putExtra(Intent.EXTRA_INTENT, confirm));
            idle(0);
            assertEquals(confirm.getAction(), shadowOf(activity.getApplication()).getNextStartedActivity().getAction());
        } finally {
            // stop(0) frees the port at once, even when an assertion has failed.
            server.stop(0);
        }
    }

    @Test
    public void aFailedDownloadShowsTheError() throws Exception {
        MainActivity activity = start();
        // Nothing listens on port 9, so the download fails to connect.
        bridge(activity).installAPK("http://127.0.0.1:9/app.apk");
        CustomDownloadDialog dialog = (CustomDownloadDialog) ShadowDialog.getLatestDialog();
        for (int i = 0; i < 100 && !text(dialog).startsWith("下载失败"); i++) {
            Thread.sleep(20);
            idle(0);
        }
        // The failure text carries the exception's class name after its prefix.
        assertTrue(text(dialog), text(dialog).startsWith("下载失败：java.net.ConnectException"));
    }

    private static String text(CustomDownloadDialog dialog) {
        // The dialog's content frame holds the column built in onCreate; its last child is the
        // status text.
        ViewGroup layout = (ViewGroup) dialog.findViewById(android.R.id.content);
        ViewGroup column = (ViewGroup) layout.getChildAt(0);
        return ((TextView) column.getChildAt(column.getChildCount() - 1)).getText().toString();
    }

    @Test
    public void backCallsThePageAndFivePressesWithin3SecondsFinish() throws Exception {
        MainActivity activity = start();
        // Each of four presses sends handleBackButton to the page, so js.get(3) is the script of
        // the fourth press.
        for (int i = 0; i < 4; i++) {
            back(activity);
        }
        assertEquals("javascript:handleBackButton()", js.get(3));
        assertFalse(activity.isFinishing());
        // Waits past 3 s so the earlier presses no longer count toward the five.
        Thread.sleep(3100);
        for (int i = 0; i < 4; i++) {
            back(activity);
        }
        assertFalse(activity.isFinishing());
        // The fifth press within 3 s finishes the activity.
        back(activity);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void exitAppFinishes() throws Exception {
        MainActivity activity = start();
        bridge(activity).exitApp();
        // The finish happens during the bridge call, with no idling needed.
        assertTrue(activity.isFinishing());
    }

    private static void back(MainActivity activity) {
        // A down then an up event, as one full press.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }
}

/*
 * Tests the full-screen image pager against a loopback HTTP server, so network loads, the disk
 * cache, animation and bitmap freeing all run for real with native graphics. The server answers
 * from served and returns 404 for any path it lacks. It records each request in heard, where the
 * viewer's listener also writes its calls. Paths starting with /slow wait on the slow latch, so a
 * test can hold one load open while it pages. Background work is waited for by polling with await,
 * which sleeps in real time and also advances the main looper so results posted back to the UI
 * thread get applied.
 */
package com.tencent.mtt.miniqb.base.ui.ImageScan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Base64;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import com.sun.net.httpserver.HttpServer;
import com.tencent.mtt.miniqb.base.MiniQbApp;
import com.tencent.mtt.miniqb.utils.MidPageSettings;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.security.MessageDigest;
import java.time.Duration;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImageScanContentViewTest {

    /** Two 4x4 frames, red then blue, 100 ms each, looping. */
    private static final byte[] GIF = Base64.decode("R0lGODlhBAAEAPAAAP8AAAAAACH5BAAKAAAAIf8LTkVUU0NBUEUyLjADAQAAACwAAAAA"
            + "BAAEAAACBISPCQUAIfkEAAoAAAAsAAAAAAQABACAAAD/AAAAAgSEjwkFADs=", Base64.DEFAULT);
    /**
     * One day in milliseconds, for backdating file times and the last recycle time.
     */
    private static final long DAY = 24 * 60 * 60 * 1000L;

    private Activity activity;
    private HttpServer server;
    /**
     * Concurrent because server threads read it while a test may still be adding bodies.
     */
    private final Map<String, byte[]> served = new ConcurrentHashMap<>();
    private final List<String> heard = new ArrayList<>();
    /**
     * Released in tearDown too, so a handler still blocked on it can return before the server
     * stops.
     */
    private final CountDownLatch slow = new CountDownLatch(1);
    private ImageScanContentView viewer;
    private long down;

    @Before
    public void setUp() throws Exception {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        MiniQbApp.appContext = activity.getApplicationContext();
        // Port 0 takes any free port; url() reads the real one back.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            heard.add("GET " + path);
            if (path.startsWith("/slow")) {
                try {
                    slow.await();
                } catch (InterruptedException ignored) {
                }
            }
            byte[] body = served.get(path);
            // A missing body gets 404 with length -1, meaning no body; otherwise 200 with the
            // exact length.
            exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
            if (body != null) {
                exchange.getResponseBody().write(body);
            }
            exchange.close();
        });
        server.start();
    }

    @After
    public void tearDown() {
        slow.countDown();
        server.stop(0);
    }

    private String url(String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    private static byte[] png(int width, int height, int color) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    /** Shows the viewer over the activity as the host does; its listener's calls go to heard. */
    private void open(Map<String, Bitmap> bitmaps, Map<String, Boolean> animated, Map<String, byte[]> raw) {
        // Reopening releases the previous viewer and detaches it first, so one test can open the
        // viewer twice.
        if (viewer != null) {
            viewer.release();
            ((ViewGroup) viewer.getParent()).removeView(viewer);
        }
        viewer = new ImageScanContentView(activity, bitmaps, animated, raw, 0, new ImageScanContentView.ScanListener() {
            public void onTapEmpty() {
                heard.add("tap " + viewer.getCurrentUrl());
            }

            public boolean onItemLongPress() {
                heard.add("long press " + viewer.getCurrentUrl());
                return true;
            }

            public void onPageSelected(int index) {
                heard.add("page " + index);
            }

            public void onContentChanged() {
                heard.add("content changed");
            }
        });
        // -1 is MATCH_PARENT in both directions, so the viewer fills the content area.
        activity.addContentView(viewer, new ViewGroup.LayoutParams(-1, -1));
        idle(10);
    }

    private void open(String... urls) {
        Map<String, Bitmap> bitmaps = new LinkedHashMap<>();
        for (String url : urls) {
            // A null bitmap leaves that image to be loaded from its URL.
            bitmaps.put(url, null);
        }
        open(bitmaps, null, null);
    }

    /** What the page at position shows: a ZoomImageView, an AnimateView or an ImagePlaceholderView. */
    private View page(int position) {
        ViewGroup pager = (ViewGroup) viewer.getChildAt(0);
        for (int i = 0; i < pager.getChildCount(); i++) {
            View frame = pager.getChildAt(i);
            // Pager children are not kept in page order; a page's frame is the one whose left edge
            // is position × pager width. The method returns null while that page has no frame.
            if (frame.getLeft() == position * pager.getWidth()) {
                return ((ViewGroup) frame).getChildAt(0);
            }
        }
        return null;
    }

    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private static void await(BooleanSupplier done) throws InterruptedException {
        // At most 300 rounds of 10 ms sleep plus 10 ms of looper time, about 3 s, before the final
        // assertion fails.
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            idle(10);
        }
        assertTrue(done.getAsBoolean());
    }

    private void touch(int action, float x, float y, long time) {
        // Later events of a gesture reuse the time of its ACTION_DOWN, as MotionEvent expects.
        down = action == MotionEvent.ACTION_DOWN ? time : down;
        viewer.dispatchTouchEvent(MotionEvent.obtain(down, time, action, x, y, 0));
    }

    private void press(float x, float y, long hold) {
        long t = SystemClock.uptimeMillis();
        touch(MotionEvent.ACTION_DOWN, x, y, t);
        // Looper time passes while the finger is down, so a hold longer than the long-press
        // timeout lets that timeout fire.
        idle(hold);
        touch(MotionEvent.ACTION_UP, x, y, t + hold);
    }

    private void swipeLeft() {
        long t = SystemClock.uptimeMillis();
        // Ten steps of 20 px every 10 ms move the finger from x 260 to 60, 200 px to the left, and
        // the last step lifts it; the closing 500 ms lets the page settle.
        touch(MotionEvent.ACTION_DOWN, 260, 200, t);
        for (int i = 1; i <= 10; i++) {
            idle(10);
            touch(i < 10 ? MotionEvent.ACTION_MOVE : MotionEvent.ACTION_UP, 260 - 20 * i, 200, t + 10 * i);
        }
        idle(500);
    }

    @Test
    public void threeImagesOpenOnTheFirstFittedToTheScreenAndASwipeTurnsThePage() throws Exception {
        served.put("/a.png", png(800, 600, Color.RED));
        served.put("/b.png", png(600, 900, Color.GREEN));
        served.put("/c.png", png(1200, 400, Color.BLUE));
        open(url("/a.png"), url("/b.png"), url("/c.png"));
        await(() -> page(0) instanceof ZoomImageView && page(1) instanceof ZoomImageView);
        ZoomImageView first = (ZoomImageView) page(0);
        RectF shown = new RectF(first.getDrawable().getBounds());
        first.getImageMatrix().mapRect(shown);
        // 800×600 scaled by 320/800 = 0.4 becomes 320×240, centred in a 470 px tall viewer with
        // (470 − 240) / 2 = 115 px above it.
        assertEquals(new RectF(0, 115, 320, 355), shown);
        // page 2 is heard only once the second image, b.png, is current.
        assertFalse(heard.contains("page 2"));

        swipeLeft();
        assertTrue(heard.contains("page 2"));
        assertEquals(url("/b.png"), viewer.getCurrentUrl());
        await(() -> page(2) instanceof ZoomImageView);
    }

    @Test
    public void anImageLoadedOnceComesFromTheDiskCacheUnderItsDigestWithTheServerStopped() throws Exception {
        served.put("/a.png", png(100, 100, Color.RED));
        open(url("/a.png"));
        await(() -> page(0) instanceof ZoomImageView);
        // The cache name is the URL's MD5 in lower-case hex, zero-padded to 32 digits by %032x,
        // with a .jpg suffix under images in the cache directory.
        byte[] digest = MessageDigest.getInstance("MD5").digest(url("/a.png").getBytes());
        File cached = new File(activity.getCacheDir(), "images/" + String.format("%032x", new BigInteger(1, digest)) + ".jpg");
        assertTrue(cached.exists());

        // With the server stopped, the second open can only get the image from that file.
        server.stop(0);
        open(url("/a.png"));
        await(() -> page(0) instanceof ZoomImageView);
    }

    @Test
    public void theCacheLosesItsOldFilesOnlyOnceThreeDaysHavePassedSinceItWasLastCleared() throws Exception {
        File old = new File(activity.getCacheDir(), "images/old.jpg");
        old.getParentFile().mkdirs();
        new FileOutputStream(old).close();
        old.setLastModified(System.currentTimeMillis() - 4 * DAY);
        // Only two days since the last cleanup, so the four-day-old file must survive this open.
        MidPageSettings.setImageScanLastRecycleTime(activity, System.currentTimeMillis() - 2 * DAY);
        served.put("/a.png", png(100, 100, Color.RED));
        served.put("/b.png", png(100, 100, Color.GREEN));
        open(url("/a.png"));
        await(() -> page(0) instanceof ZoomImageView);
        assertTrue(old.exists());

        long start = System.currentTimeMillis();
        // Three days and one minute ago passes the three-day mark, so this open deletes the old
        // file and sets the recycle time to now.
        MidPageSettings.setImageScanLastRecycleTime(activity, start - 3 * DAY - 60000);
        open(url("/b.png"));
        await(() -> page(0) instanceof ZoomImageView);
        assertFalse(old.exists());
        assertTrue(MidPageSettings.getImageScanLastRecycleTime(activity) >= start);
    }

    @Test
    public void anAnimatedGifPlays() throws Exception {
        served.put("/a.gif", GIF);
        Map<String, Bitmap> bitmaps = new LinkedHashMap<>();
        bitmaps.put(url("/a.gif"), null);
        // The map marks the URL as animated; with no raw bytes, the GIF is downloaded.
        open(bitmaps, Map.of(url("/a.gif"), true), null);
        await(() -> page(0) instanceof AnimateView);
        // Pixel (1,1) taken from the first frame; the wait ends when a later frame changes it.
        int before = viewer.getCurrentBitmap().getPixel(1, 1);
        await(() -> viewer.getCurrentBitmap().getPixel(1, 1) != before);
    }

    @Test
    public void anAnimatedImageWhoseDownloadFailsKeepsItsPlaceholder() throws Exception {
        Map<String, Bitmap> bitmaps = new LinkedHashMap<>();
        // /slow.gif is never put in served, so once released the server answers 404.
        bitmaps.put(url("/slow.gif"), null);
        open(bitmaps, Map.of(url("/slow.gif"), true), null);
        // Waiting for the request to be heard makes sure the download is blocked in the server
        // before the latch opens.
        await(() -> page(0) instanceof ImagePlaceholderView && heard.contains("GET /slow.gif"));
        slow.countDown();
        // 200 ms of real time and of looper time let the failed download finish and post its
        // result.
        Thread.sleep(200);
        idle(200);
        assertTrue(page(0) instanceof ImagePlaceholderView);
    }

    @Test
    public void aFailedImageShowsThePlaceholderAndLoadsWhenItsPageIsShownOnceServed() throws Exception {
        served.put("/a.png", png(100, 100, Color.RED));
        // /b.png is not served yet, so page 1 fails into the placeholder; it is served later, and
        // showing the page again loads it.
        open(url("/a.png"), url("/b.png"));
        await(() -> page(1) instanceof ImagePlaceholderView && heard.contains("GET /b.png"));
        Thread.sleep(200);
        idle(200);
        served.put("/b.png", png(100, 100, Color.GREEN));
        swipeLeft();
        await(() -> page(1) instanceof ZoomImageView);
    }

    @Test
    public void decodedImagesFarFromTheShownPageAreFreedAndLoadAgainWhenItComesBack() throws Exception {
        String[] urls = new String[6];
        for (int i = 0; i < 6; i++) {
            // Image 3 sits under /slow, so its load waits while three swipes reach page 3. Once it
            // is released and loaded, page 0, three pages back, must have had its bitmap recycled.
            String path = (i == 3 ? "/slow" : "/") + i + ".png";
            served.put(path, png(100, 100, Color.RED));
            urls[i] = url(path);
        }
        open(urls);
        await(() -> page(0) instanceof ZoomImageView);
        Bitmap first = ((BitmapDrawable) ((ZoomImageView) page(0)).getDrawable()).getBitmap();
        swipeLeft();
        swipeLeft();
        swipeLeft();
        slow.countDown();
        await(() -> page(3) instanceof ZoomImageView);
        assertTrue(first.isRecycled());
        ((com.tencent.mtt.miniqb.uifw2.base.ui.viewpager.QBViewPager) viewer.getChildAt(0)).setCurrentItem(0);
        await(() -> page(0) instanceof ZoomImageView
                && !((BitmapDrawable) ((ZoomImageView) page(0)).getDrawable()).getBitmap().isRecycled());
    }

    @Test
    public void pagingOnThroughAGalleryFreesTheDecodedImagesLeftFarBehind() throws Exception {
        String[] urls = new String[12];
        for (int i = 0; i < 12; i++) {
            served.put("/" + i + ".png", png(100, 100, Color.RED));
            urls[i] = url("/" + i + ".png");
        }
        open(urls);
        List<Bitmap> shown = new ArrayList<>();
        for (int i = 0; i < 10; i++) {
            int at = i;
            // Each round waits for the next page to load too, then records this page's bitmap
            // before swiping on; after nine swipes, page 9 is current.
            await(() -> page(at + 1) instanceof ZoomImageView);
            shown.add(((BitmapDrawable) ((ZoomImageView) page(at)).getDrawable()).getBitmap());
            if (i < 9) {
                swipeLeft();
            }
        }
        // With page 9 current, pages 0 to 6 are freed while page 7, two behind, keeps its bitmap.
        await(() -> shown.subList(0, 7).stream().allMatch(Bitmap::isRecycled));
        assertFalse(shown.get(7).isRecycled());
    }

    @Test
    public void tapsAndLongPressesReachTheListenerWithTheCurrentUrlAndReleaseFreesTheBitmaps() throws Exception {
        Map<String, Bitmap> bitmaps = new LinkedHashMap<>();
        // Bitmaps given directly for local paths, so nothing is fetched from the server.
        bitmaps.put("/sdcard/a.png", Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888));
        bitmaps.put("/sdcard/b.png", Bitmap.createBitmap(300, 400, Bitmap.Config.ARGB_8888));
        List<Bitmap> given = new ArrayList<>(bitmaps.values());
        open(bitmaps, null, null);
        // The 400×300 image scales to 320×240 and fills y 115 to 355; y 235 falls on it, and y 20
        // lies in the empty area above.
        press(160, 235, 50);
        press(160, 20, 50);
        press(160, 235, ViewConfiguration.getLongPressTimeout() + 100);
        // Page events are dropped, so the comparison checks only the content, tap and long-press
        // calls, in order.
        heard.removeIf(said -> said.startsWith("page"));
        assertEquals(List.of("content changed", "tap /sdcard/a.png", "long press /sdcard/a.png"), heard);

        // Releasing recycles even the bitmaps the caller passed in and removes every pager child.
        viewer.release();
        idle(10);
        assertTrue(given.get(0).isRecycled() && given.get(1).isRecycled());
        assertEquals(0, ((ViewGroup) viewer.getChildAt(0)).getChildCount());
    }
}

/*
 * Serves a fake package and a package info document from a local HTTP server and drives the
 * reader's pages for files it offers to pass on. serve() starts the server on a free port and
 * stores the package address and a fresh file name in the "tbs_config" preferences before each
 * test opens a reader. The package handler waits on the watching latch, which await() releases,
 * then sends its body in three slow chunks so progress messages appear. await() pumps the main
 * looper one task at a time, collecting progress texts, until a condition holds; tests then check
 * the hand-over intent, install sessions, error text and the zip page's info line.
 */
package com.tencent.mtt.filereader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;
import com.tencent.mtt.miniqb.base.MiniQbApp;
import com.tencent.mtt.miniqb.download.business.DownloadManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/** The pages for files the engine cannot show, the browser package's download, install and info. */
public class ReaderDownloadTest extends ReaderHost {

    HttpServer server;
    String base;
    /**
     * Progress texts seen by await, in order and possibly repeated.
     */
    final List<String> progress = new ArrayList<>();
    /** Holds the package's download until the test watches the dialog, so that no progress goes unseen. */
    final CountDownLatch watching = new CountDownLatch(1);

    @Before
    public void serve() throws Exception {
        // Port 0 lets the system pick a free port; base is built from the port actually bound.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/qb.apk", exchange -> {
            try {
                // Waits at most five seconds, so a test that never calls await still gets its
                // download after the timeout.
                watching.await(5, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
            // Declares 120000 bytes up front and sends them as three 40000-byte writes with a 30
            // ms pause after each, so the client sees partial progress, for example 40000 of
            // 120000 as 33%.
            exchange.sendResponseHeaders(200, 3 * 40_000);
            try (OutputStream out = exchange.getResponseBody()) {
                for (int i = 0; i < 3; i++) {
                    out.write(new byte[40_000]);
                    out.flush();
                    pause();
                }
            }
        });
        server.createContext("/info", exchange -> {
            // The zip test expects the page's date and version line to be derived from the file
            // name in downurl.
            byte[] body = "{\"downurl\":\"http://127.0.0.1/qqbrowser_10.9.0.1234_GA_20201215_1234.apk\"}".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
        config("value_" + DownloadManager.QB_URL_ID, base + "/qb.apk");
        // nanoTime makes the file name unique per test, so no file left by an earlier download
        // shares it.
        config("value_" + DownloadManager.QB_NAME_ID, "qb" + System.nanoTime() + ".apk");
    }

    @After
    public void stop() {
        server.stop(0);
    }

    static void pause() {
        try {
            Thread.sleep(30);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }

    void config(String key, String value) {
        // commit() writes synchronously, so the value is stored before the reader that reads it
        // opens.
        activity.getSharedPreferences("tbs_config", Context.MODE_PRIVATE).edit().putString(key, value).commit();
    }

    void setting(String key, String value) {
        activity.getSharedPreferences("tbs_page_settings", Context.MODE_PRIVATE).edit().putString(key, value).commit();
    }

    /**
     * Runs the main looper until done, a message at a time, noting each progress text of the newest dialog, so that
     * no text is missed when a slow machine queues several progress messages at once.
     */
    void await(BooleanSupplier done) throws InterruptedException {
        // Releases the package handler; until then the response body is held back.
        watching.countDown();
        // Up to 500 rounds of a 10 ms sleep plus the queued tasks, roughly five seconds, before
        // the final assertion fails.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            while (!shadowOf(Looper.getMainLooper()).isIdle()) {
                shadowOf(Looper.getMainLooper()).runOneTask();
                for (String text : texts()) {
                    // Keeps only progress texts from 1% to 99%; the pattern excludes 0%, 100% and
                    // anything without a digit.
                    if (text.matches("正在下载 [1-9]\\d?%")) {
                        progress.add(text);
                    }
                }
            }
        }
        assertTrue(done.getAsBoolean());
    }

    /** The texts shown in the newest dialog. */
    static List<String> texts() {
        List<String> all = new ArrayList<>();
        // Reads whichever dialog Robolectric recorded last, so a dialog must have been shown
        // before this is called.
        collect(ShadowDialog.getLatestDialog().getWindow().getDecorView(), all);
        return all;
    }

    static void collect(android.view.View view, List<String> all) {
        if (view instanceof android.widget.TextView) {
            all.add(((android.widget.TextView) view).getText().toString());
        }
        // Depth first, a view's own text before its children's.
        for (int i = 0; view instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) view).getChildCount(); i++) {
            collect(((android.view.ViewGroup) view).getChildAt(i), all);
        }
    }

    /**
     * Last started intent aimed at the browser package, kept across calls so the assertions can
     * read its extras.
     */
    Intent handed;

    /** The reader's hand-over of the file to the browser package, once started. */
    boolean handedOver() {
        // Drains the queue of started activities, so each intent is looked at once; the last
        // matching one is kept.
        for (Intent started; (started = shadowOf(activity.getApplication()).getNextStartedActivity()) != null; ) {
            if (MiniQbApp.QB_PACKAGE.equals(started.getPackage())) {
                handed = started;
            }
        }
        return handed != null;
    }

    int installs() {
        // Counts package installer sessions; the tests expect one after a completed download and
        // none otherwise.
        return activity.getPackageManager().getPackageInstaller().getAllSessions().size();
    }

    @Test
    public void withoutTheBrowserTheButtonDownloadsWithProgressInstallsAndHandsTheFileOver() throws Exception {
        String path = file("report.docx", "PK");
        open(path);
        click("下载QQ浏览器");
        await(this::handedOver);
        // The list itself is the failure message, so a failing run shows which texts were seen.
        assertTrue(progress.toString(), !progress.isEmpty());
        assertEquals(1, installs());
        assertEquals("com.tencent.QQBrowser.action.sdk.document", handed.getAction());
        assertEquals(path, handed.getStringExtra("key_reader_sdk_path"));
        // The feature id travels in a nested bundle, not as a top-level extra.
        assertEquals(4014, handed.getBundleExtra("key_reader_sdk_extrals").getInt("REQ_FEATURE_ID"));
    }

    @Test
    public void withTheBrowserTheButtonHandsTheFileOverAtOnce() throws Exception {
        PackageInfo browser = new PackageInfo();
        browser.packageName = MiniQbApp.QB_PACKAGE;
        // With the browser package registered as installed, the button hands over at once and no
        // install session appears.
        shadowOf(activity.getPackageManager()).installPackage(browser);
        open(file("report.docx", "PK"));
        click("用QQ浏览器打开");
        assertTrue(handedOver());
        assertEquals(0, installs());
    }

    @Test
    public void theUpgradePageFromTheMenuDownloadsAndThenHandsTheFileOverAndCloses() throws Exception {
        // The menuData flag is what makes the upgrade entry clicked below available.
        FileReaderView reader = open(file("notes.txt", "text"), "menuData", "{\"itemShowFlag\":2097152}");
        click("更多");
        click("升级");
        assertNotNull(view("· 查看全部手机文件，便捷分类"));
        click("下载QQ浏览器");
        await(this::handedOver);
        assertEquals(1, installs());
        // After the hand-over the reader itself has closed.
        assertTrue(!reader.isShowing());
    }

    @Test
    public void aFailedDownloadShowsItsErrorAndHandsNothingOver() throws Exception {
        // Overrides the address set in serve() with a path that has no handler, so the server
        // answers 404 and the dialog shows that status.
        config("value_" + DownloadManager.QB_URL_ID, base + "/missing.apk");
        open(file("report.docx", "PK"));
        click("下载QQ浏览器");
        await(() -> texts().contains("下载失败：HTTP 404"));
        assertTrue(!handedOver());
        assertEquals(0, installs());
    }

    @Test
    public void aZipShowsTheBrowsersDateAndVersionFromThePackageInfo() throws Exception {
        // Points the zip page's info request at the local endpoint.
        setting("key_qb_apk_info_url", base + "/info");
        FileReaderView reader = open(file("pack.zip", "PK"));
        assertNotNull(view("pack.zip"));
        await(() -> view("更新时间:2020/12/15|应用版本:10.9.0") != null);
        // Reopening the zip menu still shows the fetched line, so the info is kept after the first
        // fetch.
        reader.showZipMenu();
        idle();
        assertNotNull(view("更新时间:2020/12/15|应用版本:10.9.0"));
    }

    @Test
    public void withoutThePackageInfoTheZipPageKeepsItsPlaceholders() throws Exception {
        setting("key_qb_apk_info_url", base + "/missing");
        open(file("pack.zip", "PK"));
        // Gives the info request time to fail; the placeholders must remain afterwards.
        Thread.sleep(300);
        idle();
        assertNotNull(view("更新时间:获取中     |应用版本:获取中"));
    }
}

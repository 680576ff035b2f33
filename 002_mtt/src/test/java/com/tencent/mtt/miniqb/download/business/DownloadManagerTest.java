/*
 * Tests DownloadManager against an HTTP server on a free local port. /qb.apk streams 200000 zero
 * bytes in four paced chunks, and any other path gets the server's 404. The anonymous listeners
 * record events in heard, each progress percent in progress, and the newest task's progress text
 * at that moment in shown. await() polls with real sleeps and idles the main looper between them,
 * so callbacks posted there run while the transfer goes on.
 */
package com.tencent.mtt.miniqb.download.business;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInstaller;
import android.os.Bundle;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;
import com.tencent.mtt.miniqb.base.MiniQbApp;
import com.tencent.mtt.miniqb.basemodule.ui.dialog.MiniAlertDialog;
import com.tencent.mtt.miniqb.download.business.core.DownloadListener;
import com.tencent.mtt.miniqb.download.business.core.DownloadTaskListener;
import com.tencent.mtt.miniqb.download.engine.task.model.impl.file.DownloadTask;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class DownloadManagerTest {

    private Activity activity;
    private HttpServer server;
    private String base;
    /**
     * Event names in arrival order; the first test compares the whole list.
     */
    private final List<String> heard = new ArrayList<>();
    private final List<Integer> progress = new ArrayList<>();
    private final List<String> shown = new ArrayList<>();

    private final DownloadListener downloads = new DownloadListener() {
        public void onDownloadStart(boolean fore) { heard.add("start"); }
        public void onDownloadProgress(boolean fore, int percent) {
            progress.add(percent);
            // Keeps the newest task's progress text at each percent, so a mid-download text is
            // there for the check.
            shown.add(lastTask().progressLine.getText().toString());
        }
        public void onDownloadPause(boolean fore, int percent) { heard.add("pause"); }
        public void onDownloadResume(boolean fore, int percent) { heard.add("resume"); }
        // Records the foreground flag and the extra's "k" value, which the second test sets to
        // "v".
        public void onDownloadFailed(boolean fore, Bundle extra) { heard.add("failed " + fore + " " + extra.getString("k")); }
        public void onDownloadSucess(boolean fore, String path, Bundle extra) { heard.add("success " + fore + " " + path); }
    };

    private final DownloadTaskListener installs = new DownloadTaskListener() {
        // List.add returns true, so each install callback records its event and reports true.
        public boolean onInstalling() { return heard.add("installing"); }
        public boolean onInstallFinished() { return heard.add("installed"); }
        public boolean onUninstallFinished() { return false; }
    };

    @Before
    public void setUp() throws Exception {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        MiniQbApp.appContext = activity.getApplicationContext();
        // Port 0 lets the system pick a free port, which is read back into base.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/qb.apk", exchange -> {
            exchange.sendResponseHeaders(200, 4 * 50_000);
            try (OutputStream out = exchange.getResponseBody()) {
                for (int i = 0; i < 4; i++) {
                    out.write(new byte[50_000]);
                    out.flush();
                    // Four 50000-byte chunks with a 40 ms pause after each spread the body over
                    // about 160 ms, so several progress reports arrive before 100.
                    sleep(40);
                }
            }
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
        DownloadManager.getInstance().addListener(downloads);
    }

    @After
    public void tearDown() {
        server.stop(0);
        DownloadManager.getInstance().removeListener(downloads);
        // installs is removed as well, because the first test hands it to showDownloadDialog.
        DownloadManager.getInstance().removeListener(installs);
    }

    private static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            // The handler lambda cannot throw InterruptedException, so it is rethrown unchecked.
            throw new RuntimeException(e);
        }
    }

    private static void await(BooleanSupplier done) throws InterruptedException {
        // At most 500 rounds of 10 ms, about five seconds of real time, pass before the final
        // assertion fails.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    private static DownloadTask lastTask() {
        // The newest task is last in the list, and an empty list throws.
        List<DownloadTask> tasks = DownloadManager.getInstance().getTasks();
        return tasks.get(tasks.size() - 1);
    }

    @Test
    public void theDialogsDownloadShowsProgressThenInstallsAndTheFinishedInstallReachesTheListener() throws Exception {
        // The URL and file name are stored under "value_" plus the manager's ids in "tbs_config",
        // where the dialog's download is expected to read them.
        activity.getSharedPreferences("tbs_config", Context.MODE_PRIVATE).edit()
                .putString("value_" + DownloadManager.QB_URL_ID, base + "/qb.apk")
                .putString("value_" + DownloadManager.QB_NAME_ID, "qb.apk").commit();
        MiniAlertDialog dialog = DownloadManager.getInstance().showDownloadDialog(activity, "上网提速60％！", "升级最新版QQ浏览器", "极速安装",
                null, false, false, "AATQB60", "AATQB61", null, new Bundle(), null, installs, false, null);
        dialog.primaryButton.performClick();
        PackageInstaller installer = activity.getPackageManager().getPackageInstaller();
        // Robolectric's installer finishes a session as soon as it is committed.
        await(() -> heard.contains("installed"));
        assertEquals(1, installer.getAllSessions().size());

        assertTrue(progress.size() > 2 && progress.get(progress.size() - 1) == 100);
        // At least one text must show the label and a percent from 1 to 99; on failure, every text
        // seen is printed.
        assertTrue(shown.toString(), shown.stream().anyMatch(text -> text.matches("正在下载 [1-9]\\d?%")));
        assertFalse(dialog.isShowing());
        String path = DownloadManager.getInstance().getQbFile().getPath();
        // The expected order is start, then success in the foreground with the saved file's path,
        // then installing and installed.
        assertEquals(List.of("start", "success true " + path, "installing", "installed"), heard);
        assertTrue(DownloadManager.getInstance().hasDownloaded());
    }

    @Test
    public void aFailingAddressShowsTheErrorInTheDialogAndReachesTheListener() throws Exception {
        Bundle extra = new Bundle();
        extra.putString("k", "v");
        // The server has no context for /missing.apk, so it answers 404.
        DownloadManager.getInstance().startDownload(activity, base + "/missing.apk", "missing.apk", null, downloads, extra);
        await(() -> heard.contains("failed true v"));

        DownloadTask task = lastTask();
        assertFalse(task.isCompleted());
        assertEquals("下载失败：HTTP 404", task.progressLine.getText().toString());
        assertTrue(task.dialog.isShowing());
        // A failed download opens no install session.
        assertTrue(activity.getPackageManager().getPackageInstaller().getAllSessions().isEmpty());
        assertFalse(DownloadManager.getInstance().isDownloading());
    }
}

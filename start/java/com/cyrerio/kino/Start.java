/*
 * main() runs this class as a JUnit test so that the test's one method can drive the activity
 * command by command. After the launch and after each command, settle() runs the main looper and
 * lets render() finish the loads that RecordingWebView queued for the app's own web view or a mid
 * page's. settle() then prints only what is new since the previous command: scripts, toasts,
 * dialogs, started activities, broadcasts, install sessions, clipboard text and the activity
 * finishing. Commands act on topWindow(), the newest shown window. An unknown command word falls
 * to bridge(), which calls the page's "Android" object by reflection.
 */
package com.cyrerio.kino;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageInstaller;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Point;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import com.tencent.mtt.engine.X5CoreWebView;
import com.tencent.mtt.miniqb.base.MiniQbApp;
import com.tencent.mtt.miniqb.base.PageData;
import com.tencent.mtt.miniqb.base.TabManager;
import com.tencent.mtt.miniqb.base.ui.MidPageView;
import com.tencent.mtt.filereader.FileReaderView;
import com.tencent.mtt.miniqb.base.ui.ImageScan.ImageScanContentView;
import com.tencent.mtt.miniqb.base.ui.popup.PopupMenuDialog;
import com.tencent.mtt.miniqb.base.ui.share.ShareView;
import com.tencent.mtt.miniqb.basemodule.ui.dialog.MiniAlertDialog;
import com.tencent.mtt.miniqb.utils.MidPageSettings;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.fakes.RoboWebSettings;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.shadows.util.DataSource;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The start: Android hosts MainActivity on a device; here Robolectric is the host. This launcher
 * builds and shows MainActivity, then reads the user's and the host's commands from standard input,
 * one a line, and prints what came of each (see README.md). It is not named like a test, so
 * surefire leaves it alone.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35, shadows = Start.RecordingWebView.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    public static void main(String[] args) {
        // JUnitCore passes no arguments to a test, so they travel in a system property joined with
        // newlines, and run() splits them back.
        System.setProperty("start.args", String.join("\n", args));
        // The Robolectric runner sets up the Android environment and the shadows named in @Config
        // before run() starts.
        Result result = new JUnitCore().run(Start.class);
        for (Failure failure : result.getFailures()) {
            System.out.println(failure.getTrace());
        }
        // The status is 0 only when the run passed. A command's exception is caught and printed,
        // but one from the launch or from settle() fails the run.
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    /**
     * The platform WebView as Robolectric has it, keeping every script that the app evaluates, and
     * each load, move in history and reload that the renderer has yet to do (see render()).
     */
    @Implements(WebView.class)
    public static class RecordingWebView extends ShadowWebView {
        /**
         * Shared by all web views and never cleared; settle() prints from its own count onward.
         */
        public static final List<String> SCRIPTS = new ArrayList<>();
        /**
         * Shadows with loads still to render, each listed once, in the order they first asked.
         */
        static final List<RecordingWebView> PENDING = new ArrayList<>();
        /**
         * loads and newEntries are parallel lists: entry i tells whether load i adds a history
         * entry.
         */
        final List<String> loads = new ArrayList<>();
        final List<Boolean> newEntries = new ArrayList<>();
        /**
         * Set by render() and returned by getContentHeight(); it is 0 before any page and for an
         * empty one.
         */
        int contentHeight;

        WebView view() {
            return (WebView) realView;
        }

        @Implementation
        @Override
        protected void evaluateJavascript(String script, ValueCallback<String> callback) {
            // The script is recorded first, then passed on to the base shadow unchanged.
            SCRIPTS.add(script);
            super.evaluateJavascript(script, callback);
        }

        @Implementation
        @Override
        protected void loadUrl(String url, Map<String, String> headers) {
            super.loadUrl(url, headers);
            // Only a fresh load adds a history entry; goBack, goForward and reload queue the
            // current URL without one.
            request(url, true);
        }

        @Implementation
        @Override
        protected void goBack() {
            super.goBack();
            // The URL read after the move is the one that render() replays.
            request(getUrl(), false);
        }

        @Implementation
        @Override
        protected void goForward() {
            super.goForward();
            request(getUrl(), false);
        }

        @Implementation
        @Override
        protected void reload() {
            super.reload();
            request(getUrl(), false);
        }

        @Implementation
        protected int getContentHeight() {
            return contentHeight;
        }

        private void request(String url, boolean newEntry) {
            loads.add(url);
            newEntries.add(newEntry);
            // A view is queued once however many loads it asks for, and render() drains all of its
            // loads when it takes it.
            if (!PENDING.contains(this)) {
                PENDING.add(this);
            }
        }
    }

    private Activity activity;
    /**
     * Set by open-file; find, feedback, page navigation and file-manager act on it.
     */
    private FileReaderView reader;
    /**
     * Counts of entries settle() has already printed, one for each list that only grows.
     */
    private int scripts;
    private int toasts;
    private int dialogs;
    private int broadcasts;
    private int sessions;
    private boolean finished;
    private String clipboard = "";

    @Test
    public void run() throws Exception {
        List<String> args = Arrays.asList(System.getProperty("start.args", "").split("\n"));
        // --chrome N replaces the default user agent with a mobile browser string whose version
        // field is N; the flag without a value after it throws.
        int chrome = args.indexOf("--chrome");
        if (chrome >= 0) {
            RoboWebSettings.setDefaultUserAgentOverride("Mozilla/5.0 (Linux; Android 15) AppleWebKit/537.36"
                    + " (KHTML, like Gecko) Chrome/" + args.get(chrome + 1) + ".0.0.0 Mobile Safari/537.36");
        }
        // setup() takes the activity through create, start, resume and becoming visible.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        System.out.println("started " + activity.getClass().getName());
        // The first settle prints what the launch did before any command is read.
        settle();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        String line;
        while ((line = in.readLine()) != null) {
            line = line.trim();
            // Blank lines and lines starting with # are skipped with no echo and no settle.
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            // Each command is echoed before its output, so the transcript pairs the two.
            System.out.println("> " + line);
            // A failing command prints its exception and the loop goes on; settle() still runs
            // after it.
            try {
                command(line);
            } catch (Exception e) {
                System.out.println("error: " + e);
            }
            settle();
        }
    }

    private void command(String line) throws Exception {
        // Words are split on runs of spaces. rest is the line after the command word, keeping
        // inner spacing for text arguments.
        String[] words = line.split(" +");
        String rest = line.substring(words[0].length()).trim();
        switch (words[0]) {
            case "back":
                View top = topWindow();
                // Both halves of the key press go to the top window, which may be a dialog or
                // popup rather than the activity.
                top.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
                top.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
                break;
            case "wait":
                // Waits in 50 ms slices, sleeping in real time and advancing the looper clock by
                // the same slice, so background threads and scheduled work both move. For example,
                // wait 120 gives slices of 50, 50 and 20.
                for (long left = Long.parseLong(words[1]); left > 0; left -= 50) {
                    Thread.sleep(Math.min(left, 50));
                    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Math.min(left, 50)));
                }
                break;
            case "click":
                click(rest);
                break;
            case "type":
                View focused = topWindow().findFocus();
                // Text goes to the focused view if it is an EditText, else to the first EditText
                // in the top window. With neither, a NullPointerException is printed as an error.
                EditText field = focused instanceof EditText ? (EditText) focused : first(topWindow(), EditText.class);
                field.getText().append(rest);
                break;
            case "dump":
                dump(topWindow());
                break;
            case "screenshot":
                screenshot(rest);
                break;
            case "media":
                // media URL MS makes the media player shadow report MS as that data source's
                // duration.
                ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(words[1]),
                        new ShadowMediaPlayer.MediaInfo(Integer.parseInt(words[2]), 0));
                break;
            case "touch":
                // touch X Y [MS]: without the third word the hold is 0.
                touch(Float.parseFloat(words[1]), Float.parseFloat(words[2]), words.length > 3 ? Long.parseLong(words[3]) : 0);
                break;
            case "swipe":
                // swipe left draws from 80% to 20% of the width, and any other word swipes from
                // 20% to 80%.
                swipe(words[1].equals("left") ? 0.8f : 0.2f, words[1].equals("left") ? 0.2f : 0.8f);
                break;
            case "view-images":
                viewImages(Arrays.copyOfRange(words, 1, words.length));
                break;
            case "days-pass":
                daysPass(Long.parseLong(words[1]));
                break;
            case "alert":
                alert(Arrays.copyOfRange(words, 1, words.length));
                break;
            case "popup-menu":
                popupMenu(Integer.parseInt(words[1]), Integer.parseInt(words[2]), Arrays.copyOfRange(words, 3, words.length));
                break;
            case "open-page":
                // open-page without a URL passes null, which opens the mid page at home.
                openPage(words.length > 1 ? words[1] : null);
                break;
            case "share-button":
                // share-button ID TITLE: the title is everything after the id, with its spaces
                // kept.
                shareButton(Integer.parseInt(words[1]), rest.substring(words[1].length()).trim());
                break;
            case "pref":
                // pref FILE KEY VALUE takes single words, and a missing word throws.
                pref(words[1], words[2], words[3]);
                break;
            case "installed":
                PackageInfo info = new PackageInfo();
                info.packageName = words[1];
                shadowOf(app().getPackageManager()).installPackage(info);
                // The words after the package name are MIME types that the installed app is
                // registered to view and receive.
                handles(words);
                break;
            case "open-file":
                openFile(words);
                break;
            case "find":
                // These commands need a reader from an earlier open-file; before one exists they
                // throw a NullPointerException.
                if (reader.isFindSupported(activity)) {
                    reader.showFindDialog();
                } else {
                    System.out.println("find: not supported");
                }
                break;
            case "feedback":
                reader.showPageView();
                break;
            case "page-load":
                pageLoad(words[1], rest.substring(words[1].length()).trim());
                break;
            case "navigate":
                reader.navigateToFile(words[1]);
                break;
            case "file-manager":
                reader.startQBForFileManager();
                break;
            default:
                // Any other word is taken as a method name on the page's bridge object.
                bridge(words);
        }
    }

    /** The web engine's part before it opens a library screen: the library's context. */
    private void hostLibrary() {
        MiniQbApp.appContext = activity.getApplicationContext();
    }

    /**
     * The web engine's part when a page asks for the mid page: the engine's own web view is known
     * to the library, then the page opens at url (at home without one).
     */
    private void openPage(String url) {
        hostLibrary();
        // The engine's web view is the first view of its type in the activity's layout, if there
        // is one.
        com.tencent.smtt.sdk.WebView own = first(activity.getWindow().getDecorView(), com.tencent.smtt.sdk.WebView.class);
        // It is registered only while that list is empty, so opening several pages wraps it once.
        if (own != null && MiniQbApp.getInstance().getWebViewManager().getAllWebViewIgnoreMiniQB().isEmpty()) {
            MiniQbApp.getInstance().getWebViewManager().add(X5CoreWebView.wrap(own));
        }
        MidPageView page = new MidPageView(activity, url);
        page.initUI(false, url, 0, false);
        page.loadUrl(url);
    }

    /** The host places the share button for id, titled title, on the top window, and hears each share. */
    private void shareButton(int id, String title) {
        hostLibrary();
        // Replaces any earlier callback, so a share prints the title of the latest button placed.
        MiniQbApp.shareCallback = () -> System.out.println("share: " + title);
        ViewGroup top = (ViewGroup) topWindow();
        top.addView(new ShareView(top.getContext(), id, title, null, ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, false));
    }

    /**
     * The renderer's part: each load that the app's own web view or a mid page's asked for is done here. A new
     * page gets its history entry; the client hears the start, the title (served pages and the app's assets:
     * their title tag) and the end, and the page's height is its tallest "height: Npx", else 20 px a line.
     */
    private void render() throws Exception {
        // Loops until no shadow is queued, because a page callback may queue new loads while this
        // runs.
        while (!RecordingWebView.PENDING.isEmpty()) {
            RecordingWebView shadow = RecordingWebView.PENDING.remove(0);
            WebView view = shadow.view();
            // Loads run only for the activity's first WebView, or for one whose parent wrapper is
            // a tab's or the secondary page's content. Any other view keeps its loads but leaves
            // PENDING until its next request queues it again.
            while (!shadow.loads.isEmpty() && (view == first(activity.getWindow().getDecorView(), WebView.class)
                    || view.getParent() instanceof com.tencent.smtt.sdk.WebView
                    && isMidPage((com.tencent.smtt.sdk.WebView) view.getParent()))) {
                String url = shadow.loads.remove(0);
                // newEntries is consumed in step with loads, so the two lists stay paired.
                if (shadow.newEntries.remove(0)) {
                    shadow.pushEntryToHistory(url);
                }
                shadow.getWebViewClient().onPageStarted(view, url, null);
                // Lets the page-started handling run before the title and finish arrive.
                shadowOf(Looper.getMainLooper()).idle();
                String html = served(url);
                // (?is) makes the match case-insensitive and lets the title span several lines.
                Matcher title = Pattern.compile("(?is)<title>(.*?)</title>").matcher(html);
                if (title.find() && shadow.getWebChromeClient() != null) {
                    shadow.getWebChromeClient().onReceivedTitle(view, title.group(1).trim());
                }
                // The height is 20 px per line, raised to the largest "height: Npx". For example,
                // a 10-line page gives 200, or 900 if it contains height: 900px.
                int height = 20 * html.split("\n").length;
                for (Matcher px = Pattern.compile("height:\\s*(\\d+)px").matcher(html); px.find(); ) {
                    height = Math.max(height, Integer.parseInt(px.group(1)));
                }
                // A page that was not served, or is empty, reports 0.
                shadow.contentHeight = html.isEmpty() ? 0 : height;
                shadow.getWebViewClient().onPageFinished(view, url);
                // find(0) restarts the search from the beginning, because the earlier find() has
                // already used up the first match.
                System.out.println("page: " + url + (html.isEmpty() ? "" : " (" + (title.find(0) ? title.group(1).trim() + ", " : "")
                        + shadow.contentHeight + " px high)"));
                shadowOf(Looper.getMainLooper()).idle();
            }
        }
    }

    /** The host opens a file in the library's reader with the launch parameters key=value. */
    private void openFile(String[] words) {
        hostLibrary();
        Map<String, String> params = new HashMap<>();
        // The words from index 2 on are key=value, split at the first '='; a word without '='
        // throws.
        for (int i = 2; i < words.length; i++) {
            params.put(words[i].substring(0, words[i].indexOf('=')), words[i].substring(words[i].indexOf('=') + 1));
        }
        reader = new FileReaderView(activity, words[1], params);
        reader.show();
    }

    /** installed PACKAGE TYPE...: the app opens and takes files of each MIME type. */
    private static void handles(String[] words) throws Exception {
        // The installed app gets one activity, PACKAGE.Main, which accepts each type for both VIEW
        // and SEND.
        ComponentName activity = new ComponentName(words[1], words[1] + ".Main");
        shadowOf(app().getPackageManager()).addActivityIfNotPresent(activity);
        for (int i = 2; i < words.length; i++) {
            for (String action : new String[] {Intent.ACTION_VIEW, Intent.ACTION_SEND}) {
                IntentFilter filter = new IntentFilter(action);
                // Implicit intents resolve only to activities whose filter has the DEFAULT
                // category.
                filter.addCategory(Intent.CATEGORY_DEFAULT);
                filter.addDataType(words[i]);
                shadowOf(app().getPackageManager()).addIntentFilterForActivity(activity, filter);
            }
        }
    }

    private static boolean isMidPage(com.tencent.smtt.sdk.WebView view) {
        TabManager tabs = MiniQbApp.getInstance().getTabManager();
        // Matches by identity against each tab's content view, then against the secondary page's.
        for (PageData page : tabs.getPages()) {
            if (page.getContentView() == view) {
                return true;
            }
        }
        return tabs.getSecondaryPage() != null && tabs.getSecondaryPage().getContentView() == view;
    }

    /** The page at url in the app's assets or where a server on this machine serves it, else "". */
    private static String served(String url) throws Exception {
        Uri uri = Uri.parse(url);
        // Asset URLs are read from the app's assets without any network call.
        if (url.startsWith("file:///android_asset/")) {
            try (InputStream in = app().getAssets().open(url.substring("file:///android_asset/".length()))) {
                return new String(in.readAllBytes(), StandardCharsets.UTF_8);
            }
        }
        if (!"http".equals(uri.getScheme()) || !"127.0.0.1".equals(uri.getHost()) && !"localhost".equals(uri.getHost())) {
            return "";
        }
        try (InputStream in = new URL(url).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            System.out.println("page: " + url + " not served: " + e);
            return "";
        }
    }

    /** A device setting: the value (true/false as a flag) under key in the app's preferences file. */
    private void pref(String file, String key, String value) {
        hostLibrary();
        SharedPreferences.Editor editor = app().getSharedPreferences(file, 0).edit();
        (value.equals("true") || value.equals("false") ? editor.putBoolean(key, Boolean.parseBoolean(value)) : editor.putString(key, value)).commit();
    }

    private void alert(String[] words) {
        hostLibrary();
        // alert TITLE MESSAGE [B1 [B2 [B3]]]: button words that are missing become null.
        MiniAlertDialog dialog = new MiniAlertDialog(activity, words[0], word(words, 2), 3, word(words, 3), 3,
                word(words, 4), 3, MiniAlertDialog.HeaderStyle.WHITE_WITHOUT_HEADER, true, (byte) 101, -1);
        dialog.addMessage(words[1], true);
        // Prints the id of the button that was clicked.
        dialog.setButtonClickListener(v -> System.out.println("alert button " + v.getId() + " clicked"));
        dialog.show();
    }

    private static String word(String[] words, int index) {
        return index < words.length ? words[index] : null;
    }

    private void popupMenu(int x, int y, String[] items) {
        hostLibrary();
        PopupMenuDialog menu = new PopupMenuDialog(activity, false, false, 0);
        for (int i = 0; i < items.length; i++) {
            String item = items[i];
            // Each row's id is its index, and a click prints the label and closes the menu itself.
            menu.addIconItem(i, activity.getDrawable(android.R.drawable.ic_menu_info_details), item,
                    v -> {
                        System.out.println("menu item " + item + " clicked");
                        menu.dismiss();
                    }, -1, false);
        }
        // A cancel, such as back, is printed apart from item clicks.
        menu.setOnCancelListener(d -> System.out.println("menu cancelled"));
        menu.setAnchorPoint(new Point(x, y));
        menu.show();
    }

    /** A tap at x, y on the screen, given to the top window; held for hold ms (a long press). */
    private static void touch(float x, float y, long hold) {
        View root = topWindow();
        int[] at = new int[2];
        // Screen coordinates become window coordinates by subtracting the window's position on
        // screen.
        root.getLocationOnScreen(at);
        long now = SystemClock.uptimeMillis();
        root.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x - at[0], y - at[1], 0));
        // The clock advances by the hold between down and up, so a long enough hold is seen as a
        // long press; the up's time is down plus hold.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(hold));
        root.dispatchTouchEvent(MotionEvent.obtain(now, now + hold, MotionEvent.ACTION_UP, x - at[0], y - at[1], 0));
    }

    /** A finger drawn across the middle of the top window from x0 to x1 (fractions of its width). */
    private static void swipe(float x0, float x1) {
        View root = topWindow();
        // The swipe runs at half the window's height.
        float y = root.getHeight() / 2f;
        long down = SystemClock.uptimeMillis();
        root.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x0 * root.getWidth(), y, 0));
        for (int i = 1; i <= 10; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            // Ten steps of 10 ms, linear from x0 to x1. For example, 0.8 to 0.2 on a 1000 px
            // window gives 740 at step 1 and 200 at step 10, which is the up.
            float x = (x0 + (x1 - x0) * i / 10) * root.getWidth();
            root.dispatchTouchEvent(MotionEvent.obtain(down, down + 10 * i, i < 10 ? MotionEvent.ACTION_MOVE : MotionEvent.ACTION_UP, x, y, 0));
        }
        // A further 500 ms lets work scheduled after the up, such as a settling scroll, run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    /**
     * The web engine's part when the user opens the images of a page: the viewer over the app, full
     * screen, released when it closes. A local file's image is one the engine holds: a still one
     * decoded, an animated one (.gif) as its bytes. The listener's calls are printed (a page when it
     * changes: the pager names the current page again at each layout).
     */
    private void viewImages(String[] urls) throws Exception {
        hostLibrary();
        // Kept in the order the URLs were given.
        Map<String, Bitmap> bitmaps = new LinkedHashMap<>();
        Map<String, Boolean> animated = new HashMap<>();
        Map<String, byte[]> raw = new HashMap<>();
        for (String url : urls) {
            boolean gif = url.toLowerCase().endsWith(".gif");
            // A URL without :// is a local file path, read now. A .gif is marked animated whether
            // it is local or remote.
            boolean local = !url.contains("://");
            byte[] data = local ? Files.readAllBytes(Paths.get(url)) : null;
            // Only local still images are decoded; remote images and gifs get a null bitmap.
            bitmaps.put(url, local && !gif ? BitmapFactory.decodeByteArray(data, 0, data.length) : null);
            if (gif) {
                animated.put(url, true);
            }
            if (local && gif) {
                raw.put(url, data);
            }
        }
        // A copy of the bitmaps handed over, used after release to count how many the viewer
        // recycled.
        List<Bitmap> given = new ArrayList<>(bitmaps.values());
        // One-element arrays let the anonymous listener reach the viewer and change the last page,
        // since captured locals cannot be reassigned.
        ImageScanContentView[] viewer = new ImageScanContentView[1];
        int[] page = new int[1];
        viewer[0] = new ImageScanContentView(activity, bitmaps, animated.isEmpty() ? null : animated, raw, 0,
                new ImageScanContentView.ScanListener() {
                    public void onTapEmpty() {
                        System.out.println("viewer: tap beside the image, " + viewer[0].getCurrentUrl());
                    }

                    public boolean onItemLongPress() {
                        System.out.println("viewer: long press, " + viewer[0].getCurrentUrl());
                        return true;
                    }

                    public void onPageSelected(int index) {
                        if (index != page[0]) {
                            page[0] = index;
                            // The index counts from 1, so index n names urls[n - 1]; repeats of
                            // the current page are dropped.
                            System.out.println("viewer: page " + index + " of " + urls.length + ", " + urls[index - 1]);
                        }
                    }

                    public void onContentChanged() {
                        System.out.println("viewer: content changed");
                    }
                });
        // The full-screen dialog becomes the newest window, so touch, swipe and back reach the
        // viewer.
        Dialog window = new Dialog(activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        window.setContentView(viewer[0]);
        window.setOnDismissListener(d -> {
            viewer[0].release();
            // Only non-null bitmaps are counted, and the first child's child count tells how many
            // pages the release left.
            long recycled = given.stream().filter(b -> b != null && b.isRecycled()).count();
            System.out.println("viewer released: " + recycled + " of " + given.stream().filter(b -> b != null).count()
                    + " given bitmaps recycled, " + ((ViewGroup) viewer[0].getChildAt(0)).getChildCount() + " pages left");
        });
        window.show();
    }

    /** Time passes on the device: the image viewer's cached files and its last clearing are days older. */
    private void daysPass(long days) {
        // Days are converted to milliseconds as a long; for example, 2 days is 172800000.
        long age = days * 24 * 60 * 60 * 1000;
        // listFiles gives null when the directory is missing, which is treated as no files.
        File[] files = new File(app().getCacheDir(), "images").listFiles();
        for (File file : files == null ? new File[0] : files) {
            file.setLastModified(file.lastModified() - age);
        }
        // The last clearing time moves back by the same age, so the files and the clearing both
        // look that much older.
        MidPageSettings.setImageScanLastRecycleTime(app(), MidPageSettings.getImageScanLastRecycleTime(app()) - age);
    }

    /** The renderer's part: the web view in the top window loaded url (into its history), titled title. */
    private static void pageLoad(String url, String title) {
        WebView page = first(topWindow(), WebView.class);
        ShadowWebView shadow = Shadow.extract(page);
        // Unlike render(), this adds the entry and sends the finish without a start, and sends the
        // title after the finish, only when one is given.
        shadow.pushEntryToHistory(url);
        shadow.getWebViewClient().onPageFinished(page, url);
        if (!title.isEmpty()) {
            shadow.getWebChromeClient().onReceivedTitle(page, title);
        }
    }

    /** Calls the method of the object that the activity registered as "Android" on its web view. */
    private void bridge(String[] words) throws Exception {
        WebView webView = first(activity.getWindow().getDecorView(), WebView.class);
        // The bridge is the object added under "Android" to the activity's first WebView.
        Object android = webView == null ? null : ((ShadowWebView) Shadow.extract(webView)).getJavascriptInterface("Android");
        if (android == null) {
            throw new IllegalStateException("no web view with the Android bridge yet");
        }
        for (Method method : android.getClass().getMethods()) {
            // The first public method with that name is called; overloads are not told apart by
            // argument count.
            if (method.getName().equals(words[0])) {
                Class<?>[] types = method.getParameterTypes();
                Object[] values = new Object[types.length];
                for (int i = 0; i < types.length; i++) {
                    // Missing words and "" become empty strings. int parameters are parsed, so an
                    // empty word for an int throws, and every other parameter gets the word as a
                    // string.
                    String word = i + 1 < words.length ? words[i + 1] : "";
                    word = word.equals("\"\"") ? "" : word;
                    values[i] = types[i] == int.class ? (Object) Integer.parseInt(word) : word;
                }
                method.invoke(android, values);
                return;
            }
        }
        throw new IllegalArgumentException("unknown command " + words[0]);
    }

    private void click(String text) {
        View view = find(topWindow(), text);
        if (view == null) {
            throw new IllegalArgumentException("no shown view with text " + text);
        }
        // Walks up from the matched view. An ancestor that is an AdapterView's item gets an item
        // click, otherwise the first clickable ancestor is clicked; with neither, the matched view
        // itself is clicked.
        for (View v = view; v != null; v = v.getParent() instanceof View ? (View) v.getParent() : null) {
            if (v.getParent() instanceof AdapterView) {
                AdapterView<?> list = (AdapterView<?>) v.getParent();
                int position = list.getPositionForView(v);
                list.performItemClick(v, position, list.getItemIdAtPosition(position));
                return;
            }
            if (v.isClickable()) {
                v.performClick();
                return;
            }
        }
        view.performClick();
    }

    private static View find(View view, String text) {
        // Hidden subtrees are skipped, so only text that is shown can be clicked.
        if (!view.isShown()) {
            return null;
        }
        // Matches the full text or the content description exactly, and the first match in
        // depth-first order wins.
        if (view instanceof TextView && text.equals(String.valueOf(((TextView) view).getText()))
                || text.equals(String.valueOf(view.getContentDescription()))) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static <T extends View> T first(View view, Class<T> type) {
        // Searches depth-first from the start view itself, returning null if nothing matches.
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = first(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static void dump(View view) {
        if (!view.isShown()) {
            return;
        }
        // Prints one line per view: its text if not empty, else its content description, else a
        // web view's last loaded URL.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  text: " + ((TextView) view).getText());
        } else if (view.getContentDescription() != null) {
            System.out.println("  view: " + view.getContentDescription());
        } else if (view instanceof WebView) {
            System.out.println("  web: " + ((ShadowWebView) Shadow.extract(view)).getLastLoadedUrl());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                dump(((ViewGroup) view).getChildAt(i));
            }
        }
    }

    /** Draws every shown window where it stands on the screen, the newest on top. */
    private void screenshot(String file) throws Exception {
        View screen = activity.getWindow().getDecorView();
        // The canvas takes the activity window's size, so any part of a window beyond it is
        // clipped.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        WindowManagerGlobal windows = WindowManagerGlobal.getInstance();
        // Roots are drawn in the window manager's order, so later windows land over earlier ones.
        for (String name : windows.getViewRootNames()) {
            View root = windows.getRootView(name);
            if (root != null && root.isShown()) {
                int[] at = new int[2];
                root.getLocationOnScreen(at);
                canvas.save();
                canvas.translate(at[0], at[1]);
                root.draw(canvas);
                canvas.restore();
            }
        }
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("saved " + file + " (" + bitmap.getWidth() + "x" + bitmap.getHeight() + ")");
    }

    /** The root view of the newest window that is shown: a popup, a dialog or the activity. */
    private static View topWindow() {
        WindowManagerGlobal windows = WindowManagerGlobal.getInstance();
        String[] names = windows.getViewRootNames();
        // Searches from the last-added root and skips hidden ones.
        for (int i = names.length - 1; i >= 0; i--) {
            View root = windows.getRootView(names[i]);
            if (root != null && root.isShown()) {
                return root;
            }
        }
        throw new IllegalStateException("no window is shown");
    }

    private static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Runs what is due on the main looper, then prints what the app did since the last command. */
    private void settle() throws Exception {
        // Idling first makes sure the work posted by the command, including load requests, has
        // happened before render().
        shadowOf(Looper.getMainLooper()).idle();
        render();
        List<String> js = RecordingWebView.SCRIPTS;
        // Each counter keeps its position between calls, so each settle prints only the new
        // entries.
        for (; scripts < js.size(); scripts++) {
            System.out.println("js: " + js.get(scripts));
        }
        // Only the latest toast is printed, even when several appeared since the last settle.
        if (toasts < ShadowToast.shownToastCount()) {
            toasts = ShadowToast.shownToastCount();
            System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
        }
        List<Dialog> shownDialogs = ShadowDialog.getShownDialogs();
        for (; dialogs < shownDialogs.size(); dialogs++) {
            System.out.println("dialog: " + shownDialogs.get(dialogs).getClass().getName());
        }
        // Started activities are taken off the queue, so each is printed once.
        for (Intent intent; (intent = shadowOf(app()).getNextStartedActivity()) != null; ) {
            System.out.println("started: " + describe(intent));
        }
        List<Intent> sent = shadowOf(app()).getBroadcastIntents();
        for (; broadcasts < sent.size(); broadcasts++) {
            System.out.println("broadcast: " + describe(sent.get(broadcasts)));
        }
        List<PackageInstaller.SessionInfo> installs = app().getPackageManager().getPackageInstaller().getAllSessions();
        for (; sessions < installs.size(); sessions++) {
            System.out.println("package install started: session " + installs.get(sessions).getSessionId());
        }
        ClipData clip = ((ClipboardManager) app().getSystemService(Context.CLIPBOARD_SERVICE)).getPrimaryClip();
        // A clip is printed only when its first item's text differs from the text printed before.
        if (clip != null && !clip.getItemAt(0).getText().toString().equals(clipboard)) {
            clipboard = clip.getItemAt(0).getText().toString();
            System.out.println("clipboard: " + clipboard);
        }
        // Printed once, the first time the activity reports that it is finishing.
        if (!finished && activity.isFinishing()) {
            finished = true;
            System.out.println("activity finished");
        }
    }

    static String describe(Intent intent) {
        // Builds the intent's own string plus each extra as key=value, in the bundle's key order.
        StringBuilder text = new StringBuilder(intent.toString());
        Bundle extras = intent.getExtras();
        if (extras != null) {
            for (String key : extras.keySet()) {
                text.append(' ').append(key).append('=').append(extras.get(key));
            }
        }
        return text.toString();
    }
}

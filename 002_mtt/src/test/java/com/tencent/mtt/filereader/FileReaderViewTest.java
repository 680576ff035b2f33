/*
 * Robolectric tests that open files in FileReaderView through ReaderHost's helpers, click the
 * shown texts, and check the views, toasts, clipboard, stored choices and launched intents. Each
 * test builds its files in a temporary folder. Some also register apps for a MIME type or install
 * a package, so that the chooser or the browser path appears. A few tests reach the reader's
 * controller by reflection to record the calls it makes to the engine.
 */
package com.tencent.mtt.filereader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.tencent.mtt.miniqb.base.MiniQbApp;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** The reader's main path: a file opens, shows, shares and closes. */
public class FileReaderViewTest extends ReaderHost {

    @Test
    public void aTextFileShowsItsNameAndTextAndTheBackButtonCloses() throws Exception {
        FileReaderView reader = open(file("notes.txt", "first line\nsecond line"));
        assertNotNull(view("notes.txt"));
        assertNotNull(view("first line\nsecond line"));
        click("返回");
        assertFalse(reader.isShowing());
    }

    @Test
    public void backOverTheDocumentClosesAndOverAPageTakesThePageAway() throws Exception {
        // menuData with this item flag makes the file-details entry appear in the "更多" menu that
        // the test opens next.
        FileReaderView reader = open(file("notes.txt", "text"), "menuData", "{\"itemShowFlag\":1048576}");
        click("更多");
        click("文件详情");
        assertNotNull(view("名称：notes.txt"));
        // The first back removes only the details page, and the reader stays open; the second back
        // closes it.
        reader.onBackPressed();
        idle();
        assertNull(view("名称：notes.txt"));
        assertTrue(reader.isShowing());
        reader.onBackPressed();
        idle();
        assertFalse(reader.isShowing());
    }

    @Test
    public void theMenuShowsHostAndBuiltInItemsAndHandsThemOn() throws Exception {
        handles("com.example.notes", "text/plain");
        String path = file("notes.txt", "text");
        // The host menu names the component that receives the click, an item with id 7, and a
        // context object that comes back as a JSON string.
        open(path, "menuData", "{\"pkgName\":\"com.example.host\",\"className\":\"com.example.host.Menu\","
                + "\"thirdCtx\":{\"k\":1},\"menuItems\":[{\"id\":7,\"iconResId\":0,\"text\":\"收藏\"}]}");
        click("更多");
        assertNotNull(view("分享"));
        click("收藏");
        Intent host = started();
        assertEquals("ReaderSdkMenuClicked", host.getAction());
        assertEquals(new ComponentName("com.example.host", "com.example.host.Menu"), host.getComponent());
        assertEquals(7, host.getIntExtra("menuId", 0));
        assertEquals(path, host.getStringExtra("filePath"));
        assertEquals("{\"k\":1}", host.getStringExtra("thirdCtx"));
        click("更多");
        click("分享");
        Intent share = started();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("text/plain", share.getType());
        assertEquals(path, share.getParcelableExtra(Intent.EXTRA_STREAM).toString().substring(7));
        click("更多");
        click("用其他应用打开");
        // Ticking "记住我的选择" before picking the app stores it for the "txt" extension, so the next
        // "用其他应用打开" sets that package directly and shows no chooser.
        click("记住我的选择");
        click("com.example.notes.Main");
        Intent chosen = started();
        assertEquals(Intent.ACTION_VIEW, chosen.getAction());
        assertEquals("com.example.notes", chosen.getComponent().getPackageName());
        assertEquals("com.example.notes", DefaultAppStore.getInstance().getPackage("txt"));
        click("更多");
        click("用其他应用打开");
        assertEquals("com.example.notes", started().getPackage());
    }

    @Test
    public void aLongPressSelectsTheWordAndCopyPutsItOnTheClipboard() throws Exception {
        open(file("notes.txt", "alpha beta gamma"));
        TextView text = (TextView) view("alpha beta gamma");
        idle();
        // Offset 8 falls inside "beta", and the y position lies 2 pixels above the first line's
        // baseline, so the press lands on that word.
        int offset = "alpha be".length();
        float x = text.getTotalPaddingLeft() + text.getLayout().getPrimaryHorizontal(offset);
        float y = text.getTotalPaddingTop() + text.getLayout().getLineBaseline(0) - 2;
        long now = SystemClock.uptimeMillis();
        text.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        // Holding the finger down for one second of looper time makes the press a long press.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        text.dispatchTouchEvent(MotionEvent.obtain(now, now + 1000, MotionEvent.ACTION_UP, x, y, 0));
        click("复制");
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("beta", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("已复制到剪贴板", ShadowToast.getTextOfLatestToast());
        // After copying, the selection menu is gone.
        assertNull(view("复制"));
    }

    @Test
    public void aDocxShowsTheUnsupportedPageWhoseOtherAppLinkOpensTheChooser() throws Exception {
        handles("com.example.office", "application/vnd.openxmlformats-officedocument.wordprocessingml.document");
        open(file("report.docx", "PK"));
        assertNotNull(view("暂不支持DOCX格式，"));
        click("用其他应用打开");
        click("com.example.office.Main");
        Intent chosen = started();
        assertEquals("com.example.office", chosen.getComponent().getPackageName());
        assertEquals("application/vnd.openxmlformats-officedocument.wordprocessingml.document", chosen.getType());
    }

    @Test
    public void theInstallPagesOpenButtonWithTheBrowserThereOpensTheFileAgainInTheReader() throws Exception {
        PackageInfo browser = new PackageInfo();
        // Installing a package under the browser's name makes the reader act as if the browser is
        // on the device.
        browser.packageName = MiniQbApp.QB_PACKAGE;
        shadowOf(activity.getPackageManager()).installPackage(browser);
        FileReaderView reader = open(file("notes.txt", "text"), "menuData", "{\"itemShowFlag\":524288}");
        TextView before = (TextView) view("text");
        click("更多");
        click("安装");
        click("用QQ浏览器打开");
        assertNull(view("升级QQ浏览器，享受更多文件特权"));
        assertNotNull(view("notes.txt"));
        // A different text view for the same content shows that the file was opened again, and no
        // activity was started for it.
        assertNotSame(before, view("text"));
        assertTrue(reader.isShowing());
        assertNull(started());
    }

    @Test
    public void aPresentationForThePptReaderGoesToTheBrowserOnceAndTheReaderStays() throws Exception {
        PackageInfo browser = new PackageInfo();
        browser.packageName = MiniQbApp.QB_PACKAGE;
        shadowOf(activity.getPackageManager()).installPackage(browser);
        // This stored setting turns on the PPT reader path.
        activity.getSharedPreferences("tbs_page_settings", Context.MODE_PRIVATE).edit().putBoolean("key_reader_ppt_reader", true).commit();
        FileReaderView reader = open(file("slides.pptx", "PK"));
        click("用QQ浏览器打开");
        assertEquals(4012, started().getBundleExtra("key_reader_sdk_extrals").getInt("REQ_FEATURE_ID"));
        // Only one launch was made, and it carried feature id 4012.
        assertNull(started());
        assertTrue(reader.isShowing());
    }

    @Test
    public void theFileManagerCallCarriesTheRecentFilesNewestFirstAndClosesTheReader() throws Exception {
        String first = file("one.txt", "one");
        String second = file("two.txt", "two");
        // The first file is opened and closed before the second one, so the recent list holds the
        // second file followed by the first.
        back(open(first));
        FileReaderView reader = open(second);
        reader.startQBForFileManager();
        Intent manager = started();
        assertEquals("com.tencent.FileManager", manager.getPackage());
        assertEquals(new JSONArray().put(second).put(first).toString(), manager.getStringExtra("resent_doc_list_paths"));
        assertEquals(2, new JSONArray(manager.getStringExtra("resent_doc_list_times")).length());
        assertFalse(reader.isShowing());
    }

    @Test
    public void anEmptyPasswordKeepsThePromptAndAGivenOneGoesToTheEngine() throws Exception {
        FileReaderView reader = open(file("secret.txt", "text"));
        List<Bundle> actions = new ArrayList<>();
        // The controller is swapped by reflection for a bridge that records the bundles of action
        // 5062; callback 5061 then brings up the password prompt.
        Field controller = FileReaderView.class.getDeclaredField("controller");
        controller.setAccessible(true);
        controller.set(reader, new ReaderBridge(activity, reader) {
            @Override
            public void doAction(Integer actionType, Object args, Object result) {
                if (actionType == 5062) {
                    actions.add((Bundle) args);
                }
            }
        });
        reader.onCallBackAction(5061, null, null);
        idle();
        click("确定");
        // With the field empty, "确定" leaves the prompt open and sends nothing.
        assertNotNull(view("确定"));
        assertTrue(actions.isEmpty());
        first(EditText.class).setText("1234");
        click("确定");
        assertNull(view("确定"));
        assertEquals("1234", actions.get(0).getString("pwd"));
    }

    @Test
    public void anImageFileShowsTheImage() throws Exception {
        File png = folder.newFile("red.png");
        // A 60 by 40 red PNG; the test checks the shown bitmap's width and its middle pixel at
        // (30, 20).
        Bitmap red = Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888);
        red.eraseColor(Color.RED);
        try (FileOutputStream out = new FileOutputStream(png)) {
            red.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        open(png.getPath());
        assertNotNull(view("red.png"));
        Bitmap shown = ((BitmapDrawable) first(ImageView.class).getDrawable()).getBitmap();
        assertEquals(60, shown.getWidth());
        assertEquals(Color.RED, shown.getPixel(30, 20));
    }

    static void back(FileReaderView reader) {
        // idle runs the main looper's queued work so that the close takes effect before the next
        // step.
        reader.onBackPressed();
        idle();
    }

    @Test
    public void navigateToFileShowsTheOtherFile() throws Exception {
        FileReaderView reader = open(file("one.txt", "one"));
        reader.navigateToFile(file("two.txt", "two"));
        idle();
        assertNotNull(view("two.txt"));
        assertNotNull(view("two"));
        // The other file's name and text replace the first file's, and none of the old text is
        // left.
        assertNull(view("one"));
    }

    @Test
    public void afterNavigatingTheSelectionMenuStandsOnTheReadersWindow() throws Exception {
        FileReaderView reader = open(file("one.txt", "alpha beta"));
        longPress("alpha beta");
        click("复制");
        reader.navigateToFile(file("two.txt", "gamma delta"));
        idle();
        longPress("gamma delta");
        WindowManager.LayoutParams menu = (WindowManager.LayoutParams) view("复制").getRootView().getLayoutParams();
        // The selection menu's window token must be the reader's own window token, even after the
        // reader has moved to another file.
        assertEquals(reader.getWindow().getDecorView().getWindowToken(), menu.token);
    }

    static void longPress(String shown) {
        TextView text = (TextView) view(shown);
        float y = text.getTotalPaddingTop() + text.getLayout().getLineBaseline(0) - 2;
        long now = SystemClock.uptimeMillis();
        // The press lands 2 pixels into the text on its first line.
        text.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, text.getTotalPaddingLeft() + 2, y, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        text.dispatchTouchEvent(MotionEvent.obtain(now, now + 1000, MotionEvent.ACTION_UP, text.getTotalPaddingLeft() + 2, y, 0));
        idle();
    }

    @Test
    public void aRememberedAppThatIsGoneIsForgottenAndTheChooserShows() throws Exception {
        DefaultAppStore.getInstance().save("txt", "com.example.gone");
        handles("com.example.notes", "text/plain");
        // With activity checking on, Robolectric's startActivity throws when no activity resolves
        // the intent, which happens for the remembered package that is not installed.
        shadowOf(activity.getApplication()).checkActivities(true);
        open(file("notes.txt", "text"));
        click("更多");
        click("用其他应用打开");
        // The unusable choice is cleared for "txt", and the chooser lists the installed notes app
        // instead.
        assertNull(DefaultAppStore.getInstance().getPackage("txt"));
        assertNotNull(view("com.example.notes.Main"));
    }
}

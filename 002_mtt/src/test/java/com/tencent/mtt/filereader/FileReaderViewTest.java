package com.tencent.mtt.filereader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.TextView;

import com.tencent.mtt.miniqb.base.MiniQbApp;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

/** The reader as the host opens it: new FileReaderView(activity, path, params).show(). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FileReaderViewTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    Activity activity;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        MiniQbApp.appContext = activity.getApplicationContext();
    }

    String file(String name, String text) throws Exception {
        File f = folder.newFile(name);
        Files.write(f.toPath(), text.getBytes(StandardCharsets.UTF_8));
        return f.getPath();
    }

    FileReaderView open(String path, String... params) {
        Map<String, String> map = new HashMap<>();
        for (int i = 0; i < params.length; i += 2) {
            map.put(params[i], params[i + 1]);
        }
        FileReaderView reader = new FileReaderView(activity, path, map);
        reader.show();
        idle();
        return reader;
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The first shown view with this text or description, in the newest window that has one. */
    static View view(String text) {
        String[] names = WindowManagerGlobal.getInstance().getViewRootNames();
        for (int i = names.length - 1; i >= 0; i--) {
            View found = find(WindowManagerGlobal.getInstance().getRootView(names[i]), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    static View find(View view, String text) {
        if (view == null || !view.isShown()) {
            return null;
        }
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())
                || text.equals(String.valueOf(view.getContentDescription()))) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    static void click(String text) {
        View view = view(text);
        assertNotNull("no view " + text, view);
        while (!view.isClickable()) {
            view = (View) view.getParent();
        }
        view.performClick();
        idle();
    }

    Intent started() {
        return shadowOf(activity.getApplication()).getNextStartedActivity();
    }

    static void handles(String pkg, String type) throws Exception {
        ComponentName app = new ComponentName(pkg, pkg + ".Main");
        shadowOf(MiniQbApp.appContext.getPackageManager()).addActivityIfNotPresent(app);
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataType(type);
        shadowOf(MiniQbApp.appContext.getPackageManager()).addIntentFilterForActivity(app, filter);
    }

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
        FileReaderView reader = open(file("notes.txt", "text"), "menuData", "{\"itemShowFlag\":1048576}");
        click("更多");
        click("文件详情");
        assertNotNull(view("名称：notes.txt"));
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
        int offset = "alpha be".length();
        float x = text.getTotalPaddingLeft() + text.getLayout().getPrimaryHorizontal(offset);
        float y = text.getTotalPaddingTop() + text.getLayout().getLineBaseline(0) - 2;
        long now = SystemClock.uptimeMillis();
        text.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        text.dispatchTouchEvent(MotionEvent.obtain(now, now + 1000, MotionEvent.ACTION_UP, x, y, 0));
        click("复制");
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("beta", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("已复制到剪贴板", ShadowToast.getTextOfLatestToast());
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
    public void navigateToFileShowsTheOtherFile() throws Exception {
        FileReaderView reader = open(file("one.txt", "one"));
        reader.navigateToFile(file("two.txt", "two"));
        idle();
        assertNotNull(view("two.txt"));
        assertNotNull(view("two"));
        assertNull(view("one"));
    }

    @Test
    public void aRememberedAppThatIsGoneIsForgottenAndTheChooserShows() throws Exception {
        DefaultAppStore.getInstance().save("txt", "com.example.gone");
        handles("com.example.notes", "text/plain");
        shadowOf(activity.getApplication()).checkActivities(true);
        open(file("notes.txt", "text"));
        click("更多");
        click("用其他应用打开");
        assertNull(DefaultAppStore.getInstance().getPackage("txt"));
        assertNotNull(view("com.example.notes.Main"));
    }
}

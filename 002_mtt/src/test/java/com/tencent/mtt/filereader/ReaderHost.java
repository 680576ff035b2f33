/*
 * Base for the reader tests: each test gets a fresh Robolectric activity whose application context
 * goes into MiniQbApp.appContext, writes files into a temporary folder, and opens readers with key
 * and value parameters. Views are found by walking every window root from the last listed to the
 * first and returning the first shown view whose text or content description matches; click() then
 * climbs to the nearest clickable ancestor. After each action idle() runs the queued main-looper
 * work so assertions see its effects. After each test every reader's download listener is removed
 * from the DownloadManager instance.
 */
package com.tencent.mtt.filereader;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.TextView;

import com.tencent.mtt.miniqb.base.MiniQbApp;
import com.tencent.mtt.miniqb.download.business.DownloadManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Opens the reader as the host does (new FileReaderView(activity, path, params).show()) and acts on its windows. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public abstract class ReaderHost {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    Activity activity;
    /**
     * Every reader opened through open(), kept so forgetReaders can detach each one's listener.
     */
    final List<FileReaderView> readers = new ArrayList<>();

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        MiniQbApp.appContext = activity.getApplicationContext();
    }

    /** The install listeners of the readers outlive a test in the download business: they go. */
    @After
    public void forgetReaders() {
        for (FileReaderView reader : readers) {
            DownloadManager.getInstance().removeListener(reader.getDownloadManagerListener());
        }
    }

    String file(String name, String text) throws Exception {
        File f = folder.newFile(name);
        Files.write(f.toPath(), text.getBytes(StandardCharsets.UTF_8));
        return f.getPath();
    }

    FileReaderView open(String path, String... params) {
        Map<String, String> map = new HashMap<>();
        // Arguments come in key, value pairs; an odd count makes params[i + 1] run past the end
        // and throw.
        for (int i = 0; i < params.length; i += 2) {
            map.put(params[i], params[i + 1]);
        }
        FileReaderView reader = new FileReaderView(activity, path, map);
        readers.add(reader);
        reader.show();
        // Runs the layout and posted work of show() so the reader's views can be found right away.
        idle();
        return reader;
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The first shown view with this text or description, in the newest window that has one. */
    static View view(String text) {
        String[] names = WindowManagerGlobal.getInstance().getViewRootNames();
        // Scans from the last root name to the first and returns the first match, which the
        // callers treat as the newest window.
        for (int i = names.length - 1; i >= 0; i--) {
            View found = find(WindowManagerGlobal.getInstance().getRootView(names[i]), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    static View find(View view, String text) {
        // A view that is not shown hides its whole subtree, so text in a dismissed or gone view is
        // not found.
        if (view == null || !view.isShown()) {
            return null;
        }
        // && binds tighter than ||, so a view matches as a TextView with equal text, or as any
        // view whose content description equals the text; a null description becomes the string
        // "null".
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

    /** The first view of this type in the newest window that has one. */
    static <T extends View> T first(Class<T> type) {
        String[] names = WindowManagerGlobal.getInstance().getViewRootNames();
        for (int i = names.length - 1; i >= 0; i--) {
            T found = first(WindowManagerGlobal.getInstance().getRootView(names[i]), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    static <T extends View> T first(View view, Class<T> type) {
        if (view == null || !view.isShown()) {
            return null;
        }
        // The view is tested before its children, so a matching container is returned ahead of its
        // descendants.
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            T found = first(((ViewGroup) view).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    static void click(String text) {
        View view = view(text);
        assertNotNull("no view " + text, view);
        // Labels often sit inside a clickable row, so the click goes to the nearest clickable
        // ancestor of the found view.
        while (!view.isClickable()) {
            view = (View) view.getParent();
        }
        view.performClick();
        // Runs the click's posted work so a dialog or page it opens can be found next.
        idle();
    }

    Intent started() {
        return shadowOf(activity.getApplication()).getNextStartedActivity();
    }

    static void handles(String pkg, String type) throws Exception {
        // Registers a component named pkg + ".Main" that answers ACTION_VIEW with the default
        // category for the given MIME type, so the app chooser can list it.
        ComponentName app = new ComponentName(pkg, pkg + ".Main");
        shadowOf(MiniQbApp.appContext.getPackageManager()).addActivityIfNotPresent(app);
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataType(type);
        shadowOf(MiniQbApp.appContext.getPackageManager()).addIntentFilterForActivity(app, filter);
    }
}

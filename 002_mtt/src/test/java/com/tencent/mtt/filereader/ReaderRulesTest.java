/*
 * Checks the reader's static helpers for names, extensions, MIME types and paths given as plain
 * paths or JSON strings, and its token reader. Through the menu it then checks that opening with
 * another app carries the resolved type, and that the menu's items follow menuData's show flag,
 * updateFeatureItems and the stored flag in "tbs_page_settings".
 */
package com.tencent.mtt.filereader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** The rules the reader's work rests on: file names, types and paths given as text or JSON, and the menu's items. */
public class ReaderRulesTest extends ReaderHost {

    @Test
    public void extensionsAndMimeTypesComeFromThePathOrTheJsonFallback() throws Exception {
        assertEquals("PDF", FileReaderView.getFileExt("/sd/r.PDF"));
        // A trailing dot gives an empty extension rather than null.
        assertEquals("", FileReaderView.getFileExt("/sd/a."));
        // The path "readme" has no extension (its dot is in the folder name), so the JSON "ext" is
        // used; when the path has one, as in the next line, the path's wins.
        assertEquals("txt", FileReaderView.getFileExt("{\"path\":\"/sd/v.1/readme\",\"ext\":\"txt\"}"));
        assertEquals("doc", FileReaderView.getFileExt("{\"path\":\"/sd/a.doc\",\"ext\":\"txt\"}"));
        assertEquals("application/pdf", FileReaderView.resolveMimeType("pdf", "*/*"));
        // An empty extension falls back to the given default type.
        assertEquals("*/*", FileReaderView.resolveMimeType("", "*/*"));
        assertTrue(FileReaderView.isPlainTextFile("LOG"));
        // Matching ignores case, so "7Z" counts as an archive while "apk" does not.
        assertTrue(FileReaderView.isArchiveExt("/sd/b.7Z"));
        assertFalse(FileReaderView.isArchiveExt("/sd/b.apk"));
        // the reader's own table first, then the platform's map
        handles("com.example.viewer", "image/png");
        open(file("photo.png", "PNG"));
        click("更多");
        click("用其他应用打开");
        // The chooser lists the registered component by its class name.
        click("com.example.viewer.Main");
        Intent opened = shadowOfStarted();
        assertEquals("image/png", opened.getType());
    }

    Intent shadowOfStarted() {
        return org.robolectric.Shadows.shadowOf(activity.getApplication()).getNextStartedActivity();
    }

    @Test
    public void pathsNamesAndTokensAreReadFromJsonOrPlainText() {
        assertEquals("/sd/a.doc", FileReaderView.getFilePathFromJson("/sd/a.doc"));
        assertEquals("/sd/a.doc", FileReaderView.getFilePathFromJson("{\"path\":\"/sd/a.doc\"}"));
        // JSON without a path comes back unchanged, while an empty string gives null.
        assertEquals("{\"token\":\"t\"}", FileReaderView.getFilePathFromJson("{\"token\":\"t\"}"));
        assertNull(FileReaderView.getFilePathFromJson(""));
        assertEquals("x.doc", FileReaderView.getFileName("{\"path\":\"/sd/x.doc\",\"ext\":\"doc\"}"));
        // An empty path inside the JSON gives null, not "".
        assertNull(FileReaderView.getFileName("{\"path\":\"\",\"ext\":\"doc\"}"));
        assertEquals("b.txt", FileReaderView.getFileName("/sd/b.txt"));
        // Built with null params and never shown, only to call getFileToken.
        FileReaderView reader = new FileReaderView(activity, "/sd/b.txt", null);
        assertEquals("t1", reader.getFileToken("{\"token\":\"t1\",\"path\":\"/sd/b.txt\"}"));
        assertNull(reader.getFileToken("{\"token\":\"\"}"));
        // An empty token and text that is not JSON both give null.
        assertNull(reader.getFileToken("not json"));
    }

    @Test
    public void theMenusBuiltInItemsFollowTheShowFlagTheStoredFlagAndTheHostsIsShow() throws Exception {
        String path = file("notes.txt", "text");
        FileReaderView reader = open(path, "menuData", "{\"itemShowFlag\":1572864,\"menuItems\":[{\"id\":7,\"iconResId\":0,\"text\":\"收藏\"}]}");
        click("更多");
        assertNotNull(view("文件详情"));
        assertNotNull(view("安装"));
        assertNull(view("分享"));
        // Dismissing the menu lets the next click open a fresh one built from the current state.
        ShadowDialog.getLatestDialog().dismiss();
        // An isShow of false hides item 7 from this reader's later menus.
        reader.updateFeatureItems("[{\"id\":7,\"isShow\":false}]");
        click("更多");
        assertNull(view("收藏"));
        ShadowDialog.getLatestDialog().dismiss();
        // The stored flag, written before the second reader opens, overrides menuData's flag: the
        // download entry appears and the details entry goes.
        activity.getSharedPreferences("tbs_page_settings", Context.MODE_PRIVATE).edit().putInt("key_pre_menu_show_flag", 16).commit();
        open(path, "menuData", "{\"itemShowFlag\":1572864}");
        click("更多");
        assertNotNull(view("下载"));
        assertNull(view("文件详情"));
    }
}

/*
 * Drives the screens the reader opens over a document through its public methods and visible
 * controls. The find test types into the find bar, reads its "index/total" text and steps with its
 * last two buttons, then closes it by cancel and by back. The feedback test loads a stored address
 * into a WebView, feeds it a title and history, and checks that back leaves the page before the
 * document. The music test registers a fake duration for an mp3, advances the looper clock and
 * checks that closing the reader ends the player.
 */
package com.tencent.mtt.filereader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.webkit.WebView;

import org.junit.Test;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** The screens the reader shows over its document: the find bar, the feedback page, the music player. */
public class ReaderScreensTest extends ReaderHost {

    FindBar bar() {
        // getInstance() is read each time, so this works only while a find dialog is open.
        return FindDialog.getInstance().panel;
    }

    /** The bar's "index/total" text, "" when none shows. */
    String count() {
        return count(bar());
    }

    static String count(android.view.View view) {
        // Concatenates every matching text in the subtree, so one counter gives "1/3" and none
        // gives "".
        if (view instanceof android.widget.TextView && ((android.widget.TextView) view).getText().toString().matches("\\d+/\\d+")) {
            return ((android.widget.TextView) view).getText().toString();
        }
        String found = "";
        for (int i = 0; view instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) view).getChildCount(); i++) {
            found += count(((android.view.ViewGroup) view).getChildAt(i));
        }
        return found;
    }

    @Test
    public void findCountsTheMatchesStepsThroughThemAndWrapsThenCloses() throws Exception {
        // "apple" occurs three times when case is ignored (apple, Apple, apple), which is why the
        // count below is 1/3.
        FileReaderView reader = open(file("find.txt", "an apple, Apple pie\nno fruit\napple tree"));
        assertTrue(reader.isFindSupported(activity));
        reader.showFindDialog();
        idle();
        // Appending to the field's text goes through the same text change path as typing.
        bar().getInputEdit().getText().append("apple");
        idle();
        assertEquals("1/3", count());
        FindBar bar = bar();
        click(bar, 1);
        assertEquals("2/3", count());
        click(bar, 0);
        assertEquals("1/3", count());
        click(bar, 1);
        click(bar, 1);
        assertEquals("3/3", count());
        click(bar, 1);
        assertEquals("1/3", count());
        // "applez" matches nothing, so the counter drops to 0/0.
        bar.getInputEdit().getText().append("z");
        idle();
        assertEquals("0/0", count());
        click("取消");
        // Cancelling clears the static instance, so the dialog is fully gone.
        assertNull(FindDialog.getInstance());
        reader.showFindDialog();
        idle();
        FindDialog.getInstance().onBackPressed();
        idle();
        assertNull(FindDialog.getInstance());
        assertTrue(reader.isShowing());
    }

    /** The bar's step buttons: 0 previous, 1 next (its last two children). */
    static void click(FindBar bar, int which) {
        // With which 0 this is the second-to-last child, previous; with 1 the last child, next.
        bar.getChildAt(bar.getChildCount() - 2 + which).performClick();
        idle();
    }

    @Test
    public void feedbackShowsItsPageAndBackGoesThroughItsHistoryToTheDocument() throws Exception {
        String address = "http://127.0.0.1:8000/mobilefb/feedback?from=file";
        // The feedback page's address is taken from this stored setting.
        activity.getSharedPreferences("tbs_page_settings", Context.MODE_PRIVATE).edit().putString("key_feedback_url", address).commit();
        FileReaderView reader = open(file("notes.txt", "text"));
        reader.showPageView();
        idle();
        assertNotNull(view("反馈"));
        // The document's text is hidden while the page is shown.
        assertNull(view("text"));
        WebView page = first(WebView.class);
        ShadowWebView shadow = Shadow.extract(page);
        assertEquals(address, shadow.getLastLoadedUrl());
        // Simulates the page reporting its title; the title bar then shows it.
        shadow.getWebChromeClient().onReceivedTitle(page, "意见反馈");
        assertNotNull(view("意见反馈"));
        // Two history entries let the first back step within the page; the second back, with no
        // history left, returns to the document.
        shadow.pushEntryToHistory(address);
        shadow.pushEntryToHistory("http://127.0.0.1:8000/mobilefb/reply");
        reader.onBackPressed();
        idle();
        assertNotNull(first(WebView.class));
        reader.onBackPressed();
        idle();
        assertNull(first(WebView.class));
        assertNotNull(view("text"));
        reader.showPageView();
        idle();
        click("返回");
        assertNotNull(view("text"));
        assertTrue(reader.isShowing());
    }

    @Test
    public void anMp3PlaysInTheMusicPlayerAndClosingStopsIt() throws Exception {
        String path = file("song.mp3", "ID3");
        // Registers a duration of 180000 ms for this path, so the player reports 03:00 without
        // decoding anything.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(180_000, 0));
        List<ShadowMediaPlayer> players = new ArrayList<>();
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        FileReaderView reader = open(path);
        assertNotNull(view("song.mp3"));
        assertNotNull(view("03:00"));
        // Advances the main looper clock by two seconds, so the elapsed label reaches 00:02.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertNotNull(view("00:02"));
        reader.onBackPressed();
        idle();
        assertFalse(reader.isShowing());
        // Closing the reader must have released the first player created, leaving it in the END
        // state.
        assertEquals(ShadowMediaPlayer.State.END, players.get(0).getState());
    }
}

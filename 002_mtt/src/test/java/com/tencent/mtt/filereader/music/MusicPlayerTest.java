/*
 * Drives the music player under Robolectric, with the test standing in for the device's media
 * player. ShadowMediaPlayer.addMediaInfo decides which paths the player can load and how long they
 * last. The create listener keeps the newest MediaPlayer in media so its position and state can be
 * checked. Helpers find views by resource name and read their text or the play button's image.
 * Main-looper time is advanced by hand, so timed updates run only when a test calls idle.
 */
package com.tencent.mtt.filereader.music;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.media.MediaPlayer;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import com.tencent.mtt.miniqb.base.MiniQbApp;
import com.tencent.mtt.miniqb.basemodule.resource.ResourceUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class MusicPlayerTest {

    /**
     * Only a key for the shadow's media info; no file is read, and a test registers the song's
     * duration before opening it.
     */
    private static final String SONG = "/sdcard/Music/song.mp3";

    private Activity activity;
    private View root;
    private MediaPlayer media;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        MiniQbApp.appContext = activity.getApplicationContext();
        // Reassigned for every player created, so after a reload media is the newest one.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> media = player);
    }

    /** Opens the player as the reader does and shows its view. */
    private MusicPlayer open(String path) {
        MusicPlayer player = new MusicPlayer(activity, path, activity);
        root = player.getView();
        activity.setContentView(root);
        // Zero-length idling runs the posted work without moving the clock, so preparation and the
        // first display are done before the test asserts.
        idle(Duration.ZERO);
        return player;
    }

    private void idle(Duration time) {
        shadowOf(Looper.getMainLooper()).idleFor(time);
    }

    private String text(String id) {
        return ((TextView) root.findViewById(ResourceUtils.getIdentifier(id, "id"))).getText().toString();
    }

    private ImageButton button(String id) {
        // Each button id names a container; the ImageButton is its first child.
        return (ImageButton) ((ViewGroup) root.findViewById(ResourceUtils.getIdentifier(id, "id"))).getChildAt(0);
    }

    private boolean shows(String image) {
        // getCurrent resolves a state-dependent drawable to the one now drawn, so the check sees
        // the image the state selects.
        return shadowOf(button("music_player_play_btn").getDrawable().getCurrent()).getCreatedFromResId() == ResourceUtils.getDrawableId(image);
    }

    @Test
    public void playsTheSongAndTogglesSeeksAndStops() {
        // A duration of 180000 ms formats as 03:00; the preparation delay of 0 lets preparation
        // finish without any clock advance.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(SONG), new ShadowMediaPlayer.MediaInfo(180000, 0));
        MusicPlayer player = open(SONG);
        assertEquals("song.mp3", text("music_player_title"));
        assertEquals("03:00", text("music_player_totaltime"));
        // Showing the stop image right after opening means playback started on its own.
        assertTrue(shows("music_player_stop"));

        idle(Duration.ofSeconds(3));
        assertEquals("00:03", text("music_player_pasttime"));

        // The click pauses playback: the image turns to play, and three more seconds leave the
        // time at 00:03.
        button("music_player_play_btn").performClick();
        assertTrue(shows("music_player_play"));
        idle(Duration.ofSeconds(3));
        assertEquals("00:03", text("music_player_pasttime"));

        // a drag released at the middle of the bar seeks to half the song
        ViewGroup bar = root.findViewById(ResourceUtils.getIdentifier("music_progress_bar_container", "id"));
        View progress = bar.getChildAt(0);
        // Down and up at the same x, half the bar's width, with no move in between; half of 180000
        // ms is 90000 ms, shown as 01:30.
        float x = progress.getWidth() / 2f;
        long now = SystemClock.uptimeMillis();
        progress.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, 5, 0));
        progress.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, 5, 0));
        idle(Duration.ZERO);
        assertEquals("01:30", text("music_player_pasttime"));
        assertEquals(90000, media.getCurrentPosition());

        player.stop();
        // END is the shadow's state after release.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(media).getState());
    }

    @Test
    public void aSongTheDeviceCannotPlayShowsTheErrorAndReloads() {
        // No media info is registered for this path, so the shadow cannot load it and the player
        // shows its failure texts.
        open("/sdcard/Music/missing.mp3");
        assertEquals("音乐加载失败", text("music_player_title"));
        assertEquals("点击重新加载", text("music_singer_name"));
        assertEquals("--:--", text("music_player_totaltime"));

        // Registered before the click so the reload succeeds; 61000 ms formats as 01:01.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("/sdcard/Music/missing.mp3"), new ShadowMediaPlayer.MediaInfo(61000, 0));
        root.findViewById(ResourceUtils.getIdentifier("music_singer_name", "id")).performClick();
        idle(Duration.ZERO);
        assertEquals("01:01", text("music_player_totaltime"));
        assertTrue(media.isPlaying());
    }

    @Test
    public void timesShowMinutesAndSeconds() {
        // Remainders are dropped rather than rounded (999 ms gives 00:00, 59999 gives 00:59),
        // minutes are not wrapped into hours (4501000 ms gives 75:01), and a negative time must
        // not print a minus sign.
        assertEquals("00:00", MusicPlayer.formatTime(999));
        assertEquals("00:59", MusicPlayer.formatTime(59999));
        assertEquals("03:00", MusicPlayer.formatTime(180000));
        assertEquals("75:01", MusicPlayer.formatTime(4501000));
        assertFalse(MusicPlayer.formatTime(-1).startsWith("-"));
    }
}

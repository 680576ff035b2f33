package com.tencent.mtt.filereader.music;

import android.content.Context;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;

import com.tencent.mtt.miniqb.basemodule.utils.DeviceUtils;
import com.tencent.mtt.miniqb.basemodule.utils.LogUtils;

import java.io.File;
import java.util.Locale;

/**
 * The reader's music player: plays one audio file through MediaPlayer and shows it on a
 * MusicPlayerView, whose user actions come back here. The file plays once it is prepared; while
 * it plays the elapsed time and the progress move each second. Previous and next play the file
 * again from its start. A file that cannot be played shows the view's load error, whose reload
 * prompt prepares it again.
 */
public class MusicPlayer implements MusicPlayerView.PlayerCallback {

    private static final int TICK_MS = 1000;

    private final MusicPlayerView view;
    private final String path;
    /** Gets the keys the player's view is given: the reader. */
    private final KeyEvent.Callback keyHandler;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            showPosition();
            handler.postDelayed(this, TICK_MS);
        }
    };
    private MediaPlayer player;
    private boolean prepared;

    public MusicPlayer(Context context, String path, KeyEvent.Callback keyHandler) {
        this.path = path;
        this.keyHandler = keyHandler;
        view = new MusicPlayerView(context);
        // The reader's window is transparent: the player gets the white page of the reader's text.
        view.getRootView().setBackgroundColor(Color.WHITE);
        view.setCallback(this);
        if (DeviceUtils.isLandscape(context)) {
            view.switchToLandscape();
        } else {
            view.switchToPortrait();
        }
        view.setSongName(new File(path).getName());
        view.setTitle(null);
        view.setSingerName(null, null);
        load();
    }

    public View getView() {
        return view.getRootView();
    }

    /** Stops playing and frees the media player. */
    public void stop() {
        handler.removeCallbacks(tick);
        if (player != null) {
            player.release();
            player = null;
        }
        prepared = false;
        view.setPlaying(false);
    }

    /** Stops and frees the player; the view reports no more actions. */
    public void release() {
        stop();
        view.setCallback(null);
    }

    /** "mm:ss" of a time in milliseconds; minutes go past 59 ("75:00"). */
    static String formatTime(int ms) {
        int seconds = Math.max(ms, 0) / 1000;
        return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
    }

    /** Prepares the file and plays it when ready; a file the device cannot play shows the error. */
    private void load() {
        stop();
        view.showLoadingState();
        player = new MediaPlayer();
        player.setOnPreparedListener(mp -> {
            prepared = true;
            view.showPlayingState();
            view.setTotalTime(formatTime(mp.getDuration()));
            showPosition();
            play(true);
        });
        player.setOnCompletionListener(mp -> {
            handler.removeCallbacks(tick);
            view.setPlaying(false);
            view.setPastTime(formatTime(mp.getDuration()));
            view.setProgress(100);
        });
        player.setOnSeekCompleteListener(mp -> showPosition());
        player.setOnErrorListener((mp, what, extra) -> {
            LogUtils.d("MusicPlayer", "error " + what + "/" + extra + ": " + path);
            stop();
            view.showError(1);
            return true;
        });
        try {
            player.setDataSource(path);
            player.prepareAsync();
        } catch (Exception e) {
            LogUtils.d("MusicPlayer", "cannot play " + path + ": " + e);
            stop();
            view.showError(1);
        }
    }

    private void play(boolean play) {
        if (play) {
            player.start();
            handler.removeCallbacks(tick);
            handler.postDelayed(tick, TICK_MS);
        } else {
            player.pause();
            handler.removeCallbacks(tick);
        }
        view.setPlaying(play);
    }

    private void showPosition() {
        int duration = player.getDuration();
        int position = player.getCurrentPosition();
        view.setPastTime(formatTime(position));
        view.setProgress(duration > 0 ? (int) (position * 100L / duration) : 0);
    }

    @Override
    public void playPrevious() {
        restart();
    }

    @Override
    public void playNext() {
        restart();
    }

    private void restart() {
        if (prepared) {
            player.seekTo(0);
            play(true);
        }
    }

    @Override
    public void togglePlay() {
        if (prepared) {
            play(!player.isPlaying());
        }
    }

    /** progress is a percentage of the song's duration. */
    @Override
    public void seekTo(int progress) {
        if (prepared) {
            player.seekTo((int) ((long) player.getDuration() * progress / 100));
        }
    }

    /** The player needs no plugin: nothing to reload. */
    @Override
    public void reloadPlugin() {
    }

    @Override
    public void reloadMusic() {
        load();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent keyEvent) {
        return keyHandler != null && keyHandler.onKeyDown(keyCode, keyEvent);
    }
}

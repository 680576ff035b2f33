/*
 * Builds and drives a music player screen: a root LinearLayout holds a cover-image row and an
 * inflated info panel with the title, artist line, times, previous/play/next buttons, a seek bar
 * and a download bar. The owner installs a PlayerCallback and then moves the view between states
 * with showLoadingState or showProgressTip, updateDownloadProgress and onDownloadFinished, which
 * leads to either the playing state or showError. Button taps, seek-bar release and key presses on
 * the root are forwarded to the callback. The errorType field is shared between showError and the
 * artist-line click listener, which is how a tap picks between reloading the plugin and reloading
 * the music.
 */
package com.tencent.mtt.filereader.music;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tbscommonbasemodule.tencent.common.utils.FormatUtils;
import com.tencent.mtt.miniqb.basemodule.utils.LogUtils;
import com.tbscommonbasemodule.tencent.common.utils.bitmap.BitmapUtils;
import com.tencent.mtt.miniqb.basemodule.utils.DeviceUtils;
import com.tencent.mtt.miniqb.basemodule.resource.ResourceUtils;
import com.tencent.mtt.miniqb.uifw2.base.ui.widget.ThemeConstants;
import com.tencent.mtt.miniqb.uifw2.base.ui.widget.ThemedButton;
import com.tencent.mtt.miniqb.utils.UiUtils;

public class MusicPlayerView implements View.OnClickListener, ReaderProgressBar.IProgressChangeListener
{
  private Context             context;

  /**
   * When true, setCover lays a translucent colour layer over the cover bitmap and getCoverAlpha
   * returns 153 instead of 255 for drawables built by loadDrawable.
   */
  private boolean           hasOverlay = false;

  private LinearLayout      rootLayout;

  private LinearLayout      controlsLayout;

  private FrameLayout       progressBarContainer;
  private FrameLayout       downloadBarContainer;
  private ReaderProgressBar progressBar;
  private ReaderProgressBar downloadProgressBar;

  private LinearLayout      infoLayout;

  private ImageView         coverView;

  private ThemedButton      preButton;
  private ThemedButton      nextButton;
  private ThemedButton      playButton;

  private TextView          titleView;
  private TextView          singerView;
  private TextView          pastTimeView;
  private TextView          totalTimeView;

  private PlayerCallback    callback;

  private String            songName;
  /**
   * Total download size used as the denominator in updateDownloadProgress; it starts at 1.0 so the
   * division there never uses an unset total, and showDownloadTotal replaces it.
   */
  public float totalSize;
  public int                downloadedSize;
  public int                downloadProgress;
  /**
   * 0 means no error; showError stores 1, 2 or 3, and the artist-line click listener reads it to
   * decide which reload to request.
   */
  private int               errorType;

  public MusicPlayerView(Context context)
  {
    totalSize = 1.0f;
    downloadedSize = 0;
    downloadProgress = 0;
    errorType = 0;
    this.context = context;
    initViews();
  }

  /**
   * Every widget is created here in the constructor, so all the state and layout methods below can
   * assume non-null views; the ids looked up in the inflated layout must exist or the casts and
   * calls that follow will fail.
   */
  private void initViews()
  {
    // Key presses reaching the root layout are handed to the callback, and its boolean becomes the
    // handled result; with no callback the key is reported as not handled.
    rootLayout = new LinearLayout(context)
    {
      @Override
      public boolean onKeyDown(int keyCode, KeyEvent event)
      {
        LogUtils.d("MusicPlayerView", "keyCode:" + keyCode);
        if (callback != null) { return callback.onKeyDown(keyCode, event); }
        return false;
      }
    };
    rootLayout.setOrientation(LinearLayout.VERTICAL);
    LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
        LinearLayout.LayoutParams.MATCH_PARENT);
    rootLayout.setLayoutParams(lp);

    coverView = createCoverView();

    controlsLayout = new LinearLayout(context);

    LinearLayout.LayoutParams controlsLp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
        LinearLayout.LayoutParams.WRAP_CONTENT);
    controlsLayout.addView(coverView, controlsLp);
    controlsLp = (LinearLayout.LayoutParams) coverView.getLayoutParams();
    coverView.setLayoutParams(controlsLp);

    // The info panel comes from the layout resource looked up by name, and every findViewById
    // below depends on the ids in that layout.
    infoLayout = (LinearLayout) ResourceUtils.getLayoutInflater().inflate(ResourceUtils.getIdentifier("music_player_view", "layout"), null);

    LinearLayout.LayoutParams rLp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
    LinearLayout.LayoutParams lLp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
    // The cover row is added first and the info panel second, so in a vertical root the cover sits
    // above the info panel, and in a horizontal root it sits to the left.
    rootLayout.addView(controlsLayout, lLp);
    rootLayout.addView(infoLayout, rLp);

    singerView = (TextView) infoLayout.findViewById(ResourceUtils.getIdentifier("music_singer_name", "id"));
    singerView.setSingleLine();
    singerView.setEllipsize(TextUtils.TruncateAt.END);
    titleView = (TextView) infoLayout.findViewById(ResourceUtils.getIdentifier("music_player_title", "id"));
    titleView.setSingleLine();
    titleView.setEllipsize(TextUtils.TruncateAt.END);

    pastTimeView = (TextView) infoLayout.findViewById(ResourceUtils.getIdentifier("music_player_pasttime", "id"));
    totalTimeView = (TextView) infoLayout.findViewById(ResourceUtils.getIdentifier("music_player_totaltime", "id"));
    // The artist line doubles as a reload link: it only acts when showError has made it clickable,
    // and a tap reloads the plugin for error type 2 or the music for type 1; for any other type
    // the tap does nothing.
    singerView.setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View v)
      {
        if (callback != null)
        {
          if (errorType == 2)
          {
            callback.reloadPlugin();
            return;
          }
          if (errorType == 1)
            callback.reloadMusic();
        }
      }
    });

    FrameLayout preButtonLayout = (FrameLayout) infoLayout.findViewById(ResourceUtils.getIdentifier("music_player_pre_btn", "id"));
    preButton = new ThemedButton(context);
    // The tag string is what onClick compares to route the tap, so it must match the literal
    // there.
    preButton.setTag("mPreBtn");
    preButton.setImageNormalPressIds("music_player_pre", ThemeConstants.NONE, "music_player_pre_pressed", ThemeConstants.NONE);
    preButton.setOnClickListener(this);
    // Previous and next start invisible and are never made visible elsewhere in this class, unlike
    // the play button.
    preButton.setVisibility(View.INVISIBLE);
    preButtonLayout.addView(preButton, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
        FrameLayout.LayoutParams.MATCH_PARENT));

    FrameLayout nextButtonLayout = (FrameLayout) infoLayout.findViewById(ResourceUtils.getIdentifier("music_player_next_btn", "id"));
    nextButton = new ThemedButton(context);
    nextButton.setTag("mNextBtn");
    nextButton.setImageNormalPressIds("music_player_next", ThemeConstants.NONE, "music_player_next_pressed", ThemeConstants.NONE);
    nextButton.setOnClickListener(this);
    nextButton.setVisibility(View.INVISIBLE);
    nextButtonLayout.addView(nextButton, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
        FrameLayout.LayoutParams.MATCH_PARENT));

    FrameLayout playButtonLayout = (FrameLayout) infoLayout.findViewById(ResourceUtils.getIdentifier("music_player_play_btn", "id"));
    playButton = new ThemedButton(context);
    playButton.setTag("mPlayBtn");
    playButton.setImageNormalPressIds("music_player_play", ThemeConstants.NONE, "music_player_play_pressed", ThemeConstants.NONE);
    playButton.setOnClickListener(this);
    playButtonLayout.addView(playButton, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
        FrameLayout.LayoutParams.MATCH_PARENT));

    this.progressBarContainer = ((FrameLayout) this.infoLayout.findViewById(ResourceUtils.getIdentifier("music_progress_bar_container", "id")));
    this.progressBar = new ReaderProgressBar(this.context);
    this.progressBar.setListener(this);
    // The two -1 arguments are MATCH_PARENT width and height, so the bar fills its container.
    this.progressBarContainer.addView(this.progressBar, -1, -1);

    this.downloadBarContainer = ((FrameLayout) this.infoLayout.findViewById(ResourceUtils.getIdentifier("music_download_progress_bar_container", "id")));
    this.downloadProgressBar = new ReaderProgressBar(this.context);
    // The download bar gets no listener, so dragging it is never reported to the callback.
    this.downloadBarContainer.addView(this.downloadProgressBar, -1, -1);

    initProgressBar();
    initDownloadBar();
  }

  private void initProgressBar()
  {
    Drawable drawable = ResourceUtils.getDrawable("music_play_seek_thumb");
    this.progressBar.setDrawables(drawable, new ColorDrawable(ResourceUtils.getColor("music_player_loadingbar_progress_color")), new ColorDrawable(ResourceUtils.getColor("music_player_loadingbar_bg_color")), ResourceUtils.getDimensionPixelSize("dp_16"));
    this.progressBar.setBarHeight(UiUtils.dpToPx(3.0F));
  }

  private void initDownloadBar()
  {
    // A null thumb drawable is passed, so the download bar draws only the filled track and the
    // background.
    this.downloadProgressBar.setDrawables(null, new ColorDrawable(ResourceUtils.getColor("music_player_loadingbar_cache_color")), new ColorDrawable(ResourceUtils.getColor("music_player_loadingbar_bg_color")), ResourceUtils.getDimensionPixelSize("dp_16"));
    this.downloadProgressBar.setBarHeight(UiUtils.dpToPx(3.0F));
  }

  private ImageView createCoverView()
  {
    ImageView result = new ImageView(this.context);
    result.setScaleType(ImageView.ScaleType.FIT_CENTER);
    // If the default image cannot be loaded, or is not a bitmap, the ImageView is left empty
    // instead of failing.
    Drawable coverDrawable = loadDrawable("music_player_image");
    if (coverDrawable != null)
    {
      result.setImageDrawable(coverDrawable);
    }
    return result;
  }

  /**
   * Puts the cover and the info panel side by side; it reads the LayoutParams that addView
   * assigned in initViews, so it must run after construction.
   */
  public void switchToLandscape()
  {
    // Orientation 0 is horizontal in LinearLayout, so the cover row and the info panel now lie in
    // one row.
    if (this.rootLayout.getOrientation() != 0)
      this.rootLayout.setOrientation(0);
    LinearLayout.LayoutParams coverViewParam = (LinearLayout.LayoutParams) this.coverView.getLayoutParams();
    coverViewParam.height = UiUtils.dpToPx(175.0F);
    coverViewParam.width = UiUtils.dpToPx(175.0F);
    coverViewParam.gravity = 17;
    this.coverView.setLayoutParams(coverViewParam);

    this.controlsLayout.setOrientation(0);
    LinearLayout.LayoutParams controlsLp = (LinearLayout.LayoutParams) this.controlsLayout.getLayoutParams();
    // -2 and -1 are WRAP_CONTENT and MATCH_PARENT: the cover row takes only its own width and the
    // full height, and weight 0 leaves the spare width to the info panel.
    controlsLp.width = -2;
    controlsLp.height = -1;
    controlsLp.weight = 0.0F;
    this.controlsLayout.setGravity(16);
    this.controlsLayout.setLayoutParams(controlsLp);
    this.controlsLayout.setPadding(UiUtils.dpToPx(40.0F), 0, UiUtils.dpToPx(40.0F), 0);

    LinearLayout.LayoutParams lParams = (LinearLayout.LayoutParams) this.infoLayout.getLayoutParams();
    lParams.width = -2;
    lParams.height = UiUtils.dpToPx(200.0F);
    lParams.gravity = 16;
    // Weight 1 lets the info panel take all the width the cover row leaves, with its height fixed
    // at 200dp.
    lParams.weight = 1.0F;
    this.infoLayout.setLayoutParams(lParams);
    this.infoLayout.setPadding(0, 0, UiUtils.dpToPx(40.0F), 0);
  }

  /**
   * Stacks the cover above the info panel and sizes the cover from the screen so that both fit in
   * the upper half.
   */
  public void switchToPortrait()
  {
    if (this.rootLayout.getOrientation() != 1)
      this.rootLayout.setOrientation(1);
    int size = DeviceUtils.getScreenWidth(this.context);
    // Example: a 1080x1920 px screen at density 3 gives containerHeight = 960 - 144 = 816, so size
    // becomes min(1080, 816) = 816 and the cover is 652 px square.
    int containerHeight = DeviceUtils.getScreenHeight(this.context) / 2 - UiUtils.dpToPx(48.0F);
    if (size > containerHeight)
    {
      size = containerHeight;
    }
    LinearLayout.LayoutParams coverViewParam = (LinearLayout.LayoutParams) this.coverView.getLayoutParams();
    coverViewParam.height = ((int)(size * 0.8F));
    coverViewParam.width = ((int)(size * 0.8F));
    coverViewParam.gravity = 80;
    this.coverView.setLayoutParams(coverViewParam);

    this.controlsLayout.setOrientation(0);
    LinearLayout.LayoutParams controlsLp = (LinearLayout.LayoutParams) this.controlsLayout.getLayoutParams();
    controlsLp.width = -1;
    // A height of 0 with weight 1, set on both children, splits the root's height evenly between
    // the cover row and the info panel.
    controlsLp.height = 0;
    controlsLp.weight = 1.0F;
    this.controlsLayout.setLayoutParams(controlsLp);
    this.controlsLayout.setGravity(1);
    this.controlsLayout.setPadding(0, 0, 0, 0);
    // On short screens the whole cover row is hidden; with the threshold of 140dp, a density of 3
    // hides it once containerHeight is below 420 px.
    if (containerHeight < UiUtils.dpToPx(140.0F))
    {
      this.controlsLayout.setVisibility(View.GONE);
    }
    else
    {
      this.controlsLayout.setVisibility(View.VISIBLE);
    }
    LinearLayout.LayoutParams lParams = (LinearLayout.LayoutParams) this.infoLayout.getLayoutParams();
    lParams.width = -1;
    lParams.height = 0;
    lParams.weight = 1.0F;
    lParams.gravity = 0;
    this.infoLayout.setLayoutParams(lParams);
    this.infoLayout.setPadding(0, 0, 0, UiUtils.dpToPx(48.0F));
  }

  public void setCallback(PlayerCallback callback)
  {
    this.callback = callback;
  }

  public void setSongName(String name)
  {
    songName = name;
  }

  public ViewGroup getRootView()
  {
    return rootLayout;
  }

  /**
   * The title falls back from the given text to the stored song name and then to an "unknown song"
   * string; an empty title counts as missing, but an empty songName does not.
   */
  public void setTitle(String title)
  {
    if ((title != null) && (title.length() > 0))
    {
      titleView.setText(title);
    }
    else if (songName != null)
    {
      titleView.setText(songName);
    }
    else
    {
      titleView.setText(ResourceUtils.getString("readersdk_music_play_unknown_song"));
    }
  }

  /**
   * Example: a null singer with album "Live" shows the unknown-artist string followed by " Live";
   * a null album adds nothing.
   */
  public void setSingerName(String singerName, String ablumName)
  {
    String text = singerName==null ? ResourceUtils.getString("readersdk_music_play_unknown_artist") : singerName;
    if (ablumName != null)
      text = text + " " + ablumName;
    singerView.setText(text);
  }

  /**
   * A null cover restores the default image, but only when that image loads; otherwise the
   * previous cover stays on screen.
   */
  public void setCover(Bitmap cover)
  {
    if (cover != null)
    {
      if (hasOverlay)
      {
        Drawable[] drawableArray = new Drawable[2];
        drawableArray[0] = new BitmapDrawable(cover);
        // The second layer is a plain colour drawn over the whole bitmap, applied only when
        // hasOverlay is set.
        drawableArray[1] = new ColorDrawable(-1728053248);

        LayerDrawable layerDrawable = new LayerDrawable(drawableArray);
        coverView.setImageDrawable(layerDrawable);
      }
      else
      {
        coverView.setImageBitmap(cover);
      }
    }
    else
    {
      Drawable drawable = loadDrawable("music_player_image");
      if (drawable != null)
      {
        this.coverView.setImageDrawable(drawable);
      }
    }
  }

  public void setPastTime(String time)
  {
    pastTimeView.setText(time);
  }

  public void setTotalTime(String time)
  {
    totalTimeView.setText(time);
  }

  /**
   * Shows the download bar in place of the seek bar, disables all three buttons and blanks both
   * times; the artist line is made non-clickable so that a reload link left by showError stops
   * working.
   */
  public void showLoadingState()
  {
    this.titleView.setVisibility(View.VISIBLE);
    this.singerView.setVisibility(View.VISIBLE);
    this.singerView.setClickable(false);
    this.singerView.setTextColor(ResourceUtils.getColor("music_player_author_color"));
    setDownloadProgress(0);
    this.downloadBarContainer.setVisibility(View.VISIBLE);
    this.progressBarContainer.setVisibility(View.GONE);
    this.preButton.setEnabled(false);
    this.playButton.setEnabled(false);
    this.nextButton.setEnabled(false);
    this.pastTimeView.setText("--:--");
    this.totalTimeView.setText("--:--");
  }

  /**
   * Types 1 and 2 turn the artist line into a clickable reload link, while type 3 hides it and
   * re-enables the buttons; any other type leaves the title text unchanged but still shows the
   * reload link.
   */
  public void showError(int type)
  {
    this.titleView.setVisibility(View.VISIBLE);
    // This value must be stored before the artist line becomes clickable, since the click listener
    // reads it to choose the reload.
    this.errorType = type;
    if (type == 2)
    {
      this.titleView.setText(ResourceUtils.getString("music_play_plugin_load_error"));
    }
    else if (type == 1)
    {
      this.titleView.setText(ResourceUtils.getString("music_play_music_load_error"));
    }
    else if (type == 3)
    {
      this.titleView.setText(ResourceUtils.getString("music_play_cpu_support_error"));
    }

    if (type != 3)
    {
      this.singerView.setVisibility(View.VISIBLE);
      this.singerView.setTextColor(ResourceUtils.getColor("theme_common_color_c11"));
      this.singerView.setClickable(true);
      this.singerView.setText(ResourceUtils.getString("music_play_reload"));
    }
    else
    {
      this.singerView.setVisibility(View.GONE);
      this.preButton.setEnabled(true);
      this.playButton.setEnabled(true);
      this.nextButton.setEnabled(true);
    }
    this.pastTimeView.setText("--:--");
    this.totalTimeView.setText("--:--");
  }

  /**
   * Reverses showLoadingState and showError: it swaps the download bar for the seek bar,
   * re-enables the buttons and clears the reload link.
   */
  public void showPlayingState()
  {
    this.titleView.setVisibility(View.VISIBLE);
    this.singerView.setVisibility(View.VISIBLE);
    this.singerView.setTextColor(ResourceUtils.getColor("music_player_author_color"));
    this.singerView.setClickable(false);
    this.downloadBarContainer.setVisibility(View.GONE);
    this.progressBarContainer.setVisibility(View.VISIBLE);
    this.preButton.setEnabled(true);
    this.playButton.setEnabled(true);
    this.nextButton.setEnabled(true);
  }

  /**
   * Progress is a percentage, since the maximum passed is 100; the listener is detached during the
   * update so that no callback the bar raises from setProgress reaches this view, and it is
   * restored afterwards.
   */
  public void setProgress(int progress)
  {
    LogUtils.d("MusicPlayerView", "" + progress);
    progressBar.setEnabled(true);
    progressBar.setListener(null);
    progressBar.setProgress(progress, 100);
    progressBar.setListener(this);
  }

  private void setDownloadProgress(int progress) {
    downloadProgressBar.setProgress(progress, 100);
  }

  @Override
  public void onProgressChanged(ReaderProgressBar seekBar, int progress)
  {
  }

  @Override
  public void onStartTrackingTouch(ReaderProgressBar seekBar)
  {
  }

  /**
   * Only the release of a drag issues a seek, passing the bar's final progress, so intermediate
   * positions while dragging are not sent.
   */
  @Override
  public void onStopTrackingTouch(ReaderProgressBar bar)
  {
    LogUtils.d("MusicPlayerView", "seekid:" + bar.getId() + ", progess" + bar.getProgress());
    if (this.callback != null)
      this.callback.seekTo(bar.getProgress());
  }

  @Override
  public void onClick(View v)
  {
    if (callback != null)
    {
      // Routing uses the tags set in initViews; the callback check comes first, so with no
      // callback nothing is read or logged.
      String tag = (String)v.getTag();
      LogUtils.d("MusicPlayerView", tag);
      if (tag.equals("mPreBtn"))
        callback.playPrevious();
      else if (tag.equals("mNextBtn"))
        callback.playNext();
      else if (tag.equals("mPlayBtn")) {
        callback.togglePlay();
      }
    }
  }

  public void setPlaying(boolean playing)
  {
    // true shows the stop image set and false shows the play image set.
    if (!playing)
      playButton.setImageNormalPressIds("music_player_play", ThemeConstants.NONE, "music_player_play_pressed", ThemeConstants.NONE);
    else
      playButton.setImageNormalPressIds("music_player_stop", ThemeConstants.NONE, "music_player_stop_pressed", ThemeConstants.NONE);
  }

  /**
   * 153 out of 255 is 60% opacity, applied when the overlay mode is on.
   */
  private int getCoverAlpha()
  {
    return hasOverlay ? 153 : 255;
  }

  /**
   * Returns null when decoding runs out of memory or when the resource is not a BitmapDrawable;
   * otherwise it wraps the bitmap in a new drawable that carries the cover alpha.
   */
  private Drawable loadDrawable(String resId)
  {
    Drawable drawable = null;
    Drawable loadedDrawable;
    try {
      loadedDrawable = ResourceUtils.getDrawable(resId);
    }
    catch (OutOfMemoryError e)
    {
      // not enough memory to decode the image: show no drawable
      return drawable;
    }
    if ((loadedDrawable != null) && ((loadedDrawable instanceof BitmapDrawable)))
    {
      Bitmap bitmap = ((BitmapDrawable)loadedDrawable).getBitmap();
      BitmapDrawable bitmapDrawable = BitmapUtils.createBitmapDrawable(this.context.getResources(), bitmap);
      // The alpha is applied to the new wrapper drawable created just above.
      bitmapDrawable.setAlpha(getCoverAlpha());
      drawable = bitmapDrawable;
    }
    return drawable;
  }



  /**
   * Reuses the loading state and then replaces the title with a progress tip and the artist line
   * with a placeholder until sizes arrive.
   */
  public void showProgressTip()
  {
    showLoadingState();
    this.titleView.setText(ResourceUtils.getText("reader_plugin_progress_tip"));
    this.singerView.setText("--/--");
  }

  /**
   * Reformats the "downloaded/total" text using the last downloadedSize, so calling it before any
   * update shows the size as 0.
   */
  public void showDownloadTotal(int total)
  {
    this.totalSize = total;
    String downloadStr = FormatUtils.formatSize(this.downloadedSize);
    String totalStr = FormatUtils.formatFloatSize(this.totalSize);
    this.singerView.setText(downloadStr + "/" + totalStr);
    LogUtils.d("MusicPlayerView", "showDownloadProgress: " + total);
  }

  public void updateDownloadProgress(int progress)
  {
    LogUtils.d("MusicPlayerView", "updateDownloadProgress: progress = " + progress);
    // Example: with totalSize 5000000 and progress 40, downloadedSize = 40 * 5000000 / 100 =
    // 2000000; the cast truncates any fraction.
    this.downloadedSize = ((int)(progress * this.totalSize / 100.0D));
    String downloadStr = FormatUtils.formatSize(this.downloadedSize);
    String totalStr = FormatUtils.formatFloatSize(this.totalSize);
    this.singerView.setText(downloadStr + "/" + totalStr);
    this.downloadProgress = progress;
    LogUtils.d("updateDownloadProgress", "wonderplay music download progress:" + progress);
    // The download bar is driven by the same 0 to 100 percentage that produced the size text.
    setDownloadProgress(this.downloadProgress);
  }

  /**
   * 0 switches to the playing state, 3013 maps to error type 3 and any other code maps to type 2,
   * the one whose tap reloads the plugin.
   */
  public void onDownloadFinished(int errorNo)
  {
    LogUtils.d("MusicPlayerView", "finishDownload,type:" + errorNo);
    if (errorNo == 0)
      showPlayingState();
    else if (errorNo == 3013)
      showError(3);
    else
      showError(2);
  }

  /**
   * Receives user actions from the player view. onKeyDown's return value becomes the root view's
   * onKeyDown result.
   */
  public static abstract interface PlayerCallback
  {
    public abstract void playPrevious();

    public abstract void playNext();

    public abstract void togglePlay();

    public abstract void seekTo(int progress);

    public abstract void reloadPlugin();

    public abstract void reloadMusic();

    /**
     * Called for key presses on the root layout; returning true reports the key as handled.
     */
    public abstract boolean onKeyDown(int keyCode, KeyEvent keyEvent);
  }
}

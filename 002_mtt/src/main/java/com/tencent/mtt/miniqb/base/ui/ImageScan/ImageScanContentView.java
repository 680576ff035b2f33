/*
 * Shows a swipeable full-screen gallery of images keyed by URL, where each page is a zoomable
 * still, an animation view, or a placeholder until its data arrives. Page order is the iteration
 * order of the caller's URL map. The pager adapter builds the page views. Still images with no
 * supplied bitmap are fetched on background tasks from raw bytes, the web core cache, a hashed
 * file in the app cache or the network, while preloadAll downloads animated images. Results return
 * through a weak-referenced Handler that swaps placeholders for real views and trims decoded
 * bitmaps far from the current page, and release() sets a flag after which background results are
 * dropped.
 */
package com.tencent.mtt.miniqb.base.ui.ImageScan;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.tencent.mtt.miniqb.basemodule.utils.FileUtils;
import com.tencent.mtt.miniqb.base.MidPageWebViewWrapper;
import com.tencent.mtt.miniqb.base.MiniQbApp;
import com.tencent.mtt.miniqb.basemodule.utils.DeviceUtils;
import com.tencent.mtt.miniqb.utils.MidPageSettings;
import com.tencent.mtt.miniqb.uifw2.base.ui.viewpager.QBViewPager;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Acts as the tap and long-press target of every page view it creates, forwarding these events to
 * the ScanListener.
 */
public class ImageScanContentView extends FrameLayout implements View.OnClickListener, View.OnLongClickListener,
    ImageTapListener {
  private final String logTag = "ImageScanContentView";
  private Context context = null;
  // 图片的url信息 order是按照添加顺序的
  private Map<String, Bitmap> bitmaps = null;
  private QBViewPager viewPager = null;

  // 实际显示的解码的bitmap资源 这里只保持三个图
  private Map<String, Bitmap> decodedCache = new HashMap<String, Bitmap>();

  /**
   * Per-URL flag marking animated images; a URL with no entry counts as still.
   */
  private Map<String, Boolean> animatedFlags = null;
  /**
   * Encoded image bytes per URL from the caller; the first source tried for both still decoding
   * and animation, read under the lock on this view.
   */
  private Map<String, byte[]> rawData = null;
  /**
   * Last bitmap resolved for the current page; refreshed on each page change, and null while its
   * load is pending.
   */
  private Bitmap currentBitmap = null;
  private int currentIndex = 0;
  private ScanListener listener = null;
  /**
   * Page view holders indexed by page, with one more slot than there are images; a slot is filled
   * by instantiateItem and nulled by destroyItem or release(), so readers check it for null.
   */
  private ImageHolder[] holders = null;
  /**
   * Set from the primary page in setPrimaryItem; the handler applies animated-image results only
   * while it is true.
   */
  private boolean currentAnimated = false; // 当前是否为动态图
  /**
   * Written under the lock on this view by release(); background tasks read it to drop their work
   * and results.
   */
  private boolean released = false;
  /**
   * Stays null when the app cache dir is unavailable; each downloaded image is stored here under
   * the MD5 hex of its URL plus .jpg.
   */
  private String cacheDir = null; // 数据缓存目录

  /**
   * Views of one page: instantiateItem sets exactly one field, and a later swap replaces the
   * placeholder with a zoom or animation view and nulls it.
   */
  static class ImageHolder {
    public com.tencent.mtt.miniqb.base.ui.ImageScan.ImagePlaceholderView placeholderView;
    public ZoomImageView zoomView;
    public AnimateView animateView;
  }

  /**
   * Host callbacks: onPageSelected gets a 1-based page number, onContentChanged fires on a page
   * change or a tap on the current image, and onItemLongPress's result is returned from the
   * long-click handler.
   */
  public interface ScanListener {
    public void onTapEmpty();

    public boolean onItemLongPress();

    public void onPageSelected(int index);

    public void onContentChanged();
  }

  /**
   * Gets each touch event before the view's children; returning true keeps the event from them.
   */
  public interface TouchInterceptor {
    public boolean interceptTouch(MotionEvent event);

    public void attachTo(ViewGroup viewGroup);
  }

  private TouchInterceptor touchInterceptor = null;

  /**
   * Order matters: bitmapAt on the start page begins its fetch before any view exists, preloadAll
   * starts the animated downloads, and initUI then builds the pager.
   */
  public ImageScanContentView(Context context, Map<String, Bitmap> bitmaps,
      Map<String, Boolean> animatedFlags, Map<String, byte[]> rawDataMap, int beginIndex,
      ScanListener listener) {
    super(context);
    this.context = context;
    this.bitmaps = bitmaps;

    // The images subdirectory is created on demand; if getCacheDir returns null, cacheDir stays
    // null.
    File cacheDirPath = FileUtils.getCacheDir(this.context, null);
    cacheDir = null;
    if (cacheDirPath != null) {
      cacheDir = cacheDirPath.getAbsolutePath() + File.separator + "images";
      File f = new File(cacheDir);
      if (!f.exists()) {
        f.mkdirs();
      }
    }

    this.animatedFlags = animatedFlags;
    this.rawData = rawDataMap;
    this.listener = listener;
    this.holders = new ImageHolder[bitmaps.size() + 1];

    currentIndex = beginIndex;
    bitmapAt(currentIndex);
    preloadAll();
    initUI(currentIndex);
  }

  /**
   * Follows urlAt, so it yields the last URL when currentIndex is past the end and null when there
   * are no images.
   */
  public String getCurrentUrl() {
    return urlAt(currentIndex);
  }

  /**
   * Falls back from the cached bitmap to bitmapAt, which may only start an async load and return
   * null, and then to the animation view's bitmap; any exception, such as a missing holder slot,
   * yields null.
   */
  public Bitmap getCurrentBitmap() {
    Bitmap ret = null;
    try {
      if (currentBitmap != null) {
        ret = currentBitmap;
      } else {
        currentBitmap = bitmapAt(currentIndex);
        if (currentBitmap != null) {
          ret = currentBitmap;
        } else if (holders[currentIndex] != null && holders[currentIndex].animateView != null) {
          ret = holders[currentIndex].animateView.getBitmap();
        }
      }
    } catch (Throwable t) {
    }
    return ret;
  }

  /**
   * Tries the web core cache, then the hashed file; null when neither has the image. The caller
   * must close the stream.
   */
  public InputStream getCurrentInputStream() {
    String url = urlAt(currentIndex);

    InputStream src = url == null ? null : openLocalStream(url);
    return src;
  }

  /**
   * Only the caller-supplied bitmaps are recycled and cleared, and the adapter is notified, since
   * getCount is now zero.
   */
  public void release() {
    synchronized (this) {
      // Set before the map is cleared, so background loops that check it stop posting results.
      released = true;
    }
    if (holders != null) {
      for (int i = 0; i < holders.length; ++i) {
        if (holders[i] != null && holders[i].animateView != null) {
          holders[i].animateView.release();
        }
        holders[i] = null;
      }
    }
    if (bitmaps != null) {
      for (String url : bitmaps.keySet()) {
        Bitmap b = bitmaps.get(url);
        if (b != null) {
          b.recycle();
        }
      }
      bitmaps.clear();
      if (viewPager != null && viewPager.getAdapter() != null) {
        viewPager.getAdapter().notifyDataSetChanged();
      }
    }
  }

  /**
   * Attaches at once, so the interceptor must be non-null.
   */
  public void setTouchInterceptor(TouchInterceptor interceptor) {
    this.touchInterceptor = interceptor;
    this.touchInterceptor.attachTo(this);
  }

  /**
   * Walks the key iteration order to the index-th key. An index past the end, or a negative one,
   * returns the last key, because the loop runs out with url holding it: with keys a, b, c, index
   * 1 gives b and index 7 gives c. An empty or null map gives null.
   */
  private String urlAt(int index) {
    String url = null;
    if (bitmaps != null) {
      int counter = 0;
      Iterator<String> it = bitmaps.keySet().iterator();
      while (it.hasNext()) {
        url = (String) it.next();
        if (counter++ == index)
          break;
      }
    }
    return url;
  }

  /**
   * Compares keys by reference, so it finds only the very key instance, such as one from urlAt. An
   * equal but distinct String passes containsKey yet never breaks the loop and returns the size,
   * which callers reject with their index < size check; a missing URL gives -1.
   */
  private int indexOfUrl(String url) {
    int ret = -1;
    if (bitmaps.containsKey(url)) {
      ret = 0;
      for (String keyUrl : bitmaps.keySet()) {
        if (keyUrl == url)
          break;
        ++ret;
      }
    }
    return ret;
  }

  private boolean isAnimatedAt(int index) {
    boolean animated = false;
    String url = urlAt(index);
    if (url != null && animatedFlags != null && animatedFlags.containsKey(url)) {
      animated = animatedFlags.get(url);
    }
    return animated;
  }

  /**
   * Looks in the supplied bitmaps, then the decoded cache, and only when both are empty asks for
   * an async fetch; then it returns null and the bitmap arrives later through the handler. An
   * index at or past the count returns null without a fetch.
   */
  private Bitmap bitmapAt(int index) {
    Bitmap bmp = null;
    if (bitmaps != null && index < bitmaps.size()) {
      String url = urlAt(index);
      bmp = bitmaps.get(url);
      if (bmp == null) {
        bmp = decodedCache.get(url);
        if (bmp == null) {
          loadIfMissing(url);
        }
      }

      android.util.Log.d(logTag, "getImageFromIndex " + index + " url=" + url);
    }
    return bmp;
  }

  /**
   * Called from setPrimaryItem each time the pager sets its primary page.
   */
  private void showPage(int index) {
    if (listener != null)
      listener.onPageSelected(index + 1);

    if (currentIndex != index) {
      if (listener != null)
        listener.onContentChanged();
    }

    // The old page is paused before currentIndex moves, since that index still names the page
    // being left; the catch absorbs index and holder failures.
    try {
      if (holders[currentIndex] != null && holders[currentIndex].animateView != null) {
        holders[currentIndex].animateView.setPaused(true);
      }
      if (holders[index] != null && holders[index].animateView != null) {
        holders[index].animateView.setPaused(false);
      }
    } catch (Throwable t) {
    }
    currentIndex = index;
    currentBitmap = bitmapAt(currentIndex);
  }

  /**
   * Requests still images for the page and its direct neighbours, clamped to the list: with 5
   * images, focus 0 covers pages 0 and 1 and focus 4 covers 3 and 4. Animated pages are skipped,
   * as preloadAll handles them.
   */
  private void preloadAround(int focusIndex) {
    int begin = Math.max(0, focusIndex - 1);
    int end = Math.min(bitmaps.size(), focusIndex + 2);
    for (int i = begin; i < end; ++i) {
      if (!isAnimatedAt(i)) {
        bitmapAt(i);
      }
    }

  }

  /**
   * Runs on the background task: makes sure an animated image is present locally and, on success,
   * posts message 1 with its URL so the handler can build or refresh its animation view.
   */
  private void queueAnimatedLoad(int index) {
    String url;
    // Locked with release(), so the key walk never meets its clear().
    synchronized (this) {
      if (released)
        return;
      url = urlAt(index);
    }
    // A URL with no flag is skipped; animatedFlags must be non-null, which preloadAll checks
    // before scheduling.
    if (animatedFlags.containsKey(url) && animatedFlags.get(url) == true) {
      // downloadImage runs before the released check, so a fetch under way at release still ends; the
      // message is posted only when the fetch succeeded and the view is still live.
      if (downloadImage(url) && !released) {
        Message msg = handler.obtainMessage(1, url);
        handler.sendMessage(msg);

      }
    }
  }

  /**
   * Schedules one background task that walks the pages outward from the page current when it
   * starts: with 5 images and focus 2 the order is 2, 3, 4, 1, 0. Nothing runs when animatedFlags
   * is null.
   */
  private void preloadAll() {
    if (animatedFlags != null) {
      com.tbscommonbasemodule.tencent.common.task.BackgroundTaskExecutor.execute(
          new com.tbscommonbasemodule.tencent.common.task.BackgroundTaskExecutor.Task() {

        @Override
        public void run() {
          // Read once, so page changes during the walk do not reorder it.
          int focusIndex = currentIndex;
          queueAnimatedLoad(focusIndex);

          for (int i = focusIndex + 1; i < bitmaps.size(); ++i) {
            if (released)
              break;
            queueAnimatedLoad(i);
          }
          for (int i = focusIndex - 1; i >= 0; --i) {
            if (released)
              break;
            queueAnimatedLoad(i);
          }

        }
      });
    }
  }

  /**
   * When the interceptor returns true, the pager and other children never get the event.
   */
  @Override
  public boolean dispatchTouchEvent(MotionEvent ev) {
    boolean done = false;
    if (touchInterceptor != null) {
      done = touchInterceptor.interceptTouch(ev);
    }
    if (!done)
      done = super.dispatchTouchEvent(ev);

    return done;
  }

  /**
   * Fills the parent, wires this view's own click and long-click handlers, and selects the start
   * page before adding the pager.
   */
  private void initUI(int item) {
    LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    params.gravity = Gravity.CENTER;
    setLayoutParams(params);
    setBackgroundColor(Color.TRANSPARENT);
    setOnLongClickListener(this);
    setOnClickListener(this);

    viewPager = new ScanViewPager(context);
    viewPager.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,
        LayoutParams.MATCH_PARENT));
    viewPager.setAdapter(new ImagePagerAdapter());
    // Every callback is empty; page changes are tracked through the adapter's setPrimaryItem
    // instead.
    viewPager.setOnPageChangeListener(new QBViewPager.PageChangeListener() {

      @Override
      public void onPageChanged(int oldPosition, int newPosition) {

      }

      @Override
      public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

      }

      @Override
      public void onPageScrollStateChanged(int state) {

      }
    });
    Log.d(logTag, "initUI:" + item);
    viewPager.setCurrentItem(item);
    addView(viewPager);
    if (touchInterceptor != null) {
      touchInterceptor.attachTo(this);
    }
  }

  /**
   * Starts a fetch only for a still image with no supplied bitmap and no decoded or in-flight
   * entry.
   */
  private void loadIfMissing(String url) {
    // A URL without an animated flag (or without animatedFlags) is a still image.
    if (!TextUtils.isEmpty(url) && bitmaps.containsKey(url) && bitmaps.get(url) == null
        && decodedCache.get(url) == null && (animatedFlags == null || !Boolean.TRUE.equals(animatedFlags.get(url)))) {
      fetchBitmapAsync(url);
    }
  }

  /**
   * A null entry in decodedCache marks the URL as in flight, so repeated calls from bitmapAt and
   * preloadAround start one task; the handler later stores the bitmap or removes the marker.
   */
  private void fetchBitmapAsync(final String url) {
    if (!TextUtils.isEmpty(url) && !decodedCache.containsKey(url)) {
      // Put before the task starts, on the calling thread, so a second call sees the marker at
      // once.
      decodedCache.put(url, null);
      com.tbscommonbasemodule.tencent.common.task.BackgroundTaskExecutor.execute(
          new com.tbscommonbasemodule.tencent.common.task.BackgroundTaskExecutor.Task() {

        @Override
        public void run() {
          Bitmap bmp = loadBitmap(url);
          // Results that arrive after release are dropped instead of posted; a failure is posted
          // too, so that the page's next request loads it again.
          if (!released) {
            BitmapResult bitmapResult = new BitmapResult(bmp, url);
            Message msg = handler.obtainMessage(2, bitmapResult);
            handler.sendMessage(msg);

          }
        }
      });

    }
  }

  /**
   * Returns true without a request when a local copy exists; otherwise sends a GET with a
   * 20-second read timeout and returns saveToLocal's result, or false on any exception.
   */
  private boolean downloadImage(String url) {
    boolean result = true;
    if (!hasLocalImage(url)) {
      HttpURLConnection conn = null;
      try {
        URL uri = new URL(url);
        conn = (HttpURLConnection) uri.openConnection();
        conn.setReadTimeout(20000);
        conn.setRequestMethod("GET");
        conn.connect();
        Log.d(logTag, "get connect:" + System.currentTimeMillis());
        InputStream is = conn.getInputStream();
        result = saveToLocal(url, is, conn.getContentLength());
        is.close();

        Log.i(logTag, "get image :" + url);
      } catch (Exception e) {
        result = false;
        e.printStackTrace();
      } finally {
        // Also closes the connection's stream when the read or save failed.
        if (conn != null) {
          conn.disconnect();
        }
      }
    }
    return result;
  }

  /**
   * Two lowercase hex digits per byte: the mask maps a negative byte to 0-255, so -1 gives ff, and
   * a single digit is padded, so 10 gives 0a.
   */
  public static String toHex(byte[] buffer) {
    StringBuilder sb = new StringBuilder();
    for (int i = 0; i < buffer.length; i++) {
      String s = Integer.toHexString(buffer[i] & 0xFF);
      if (s.length() == 1) {
        sb.append('0');
      }
      sb.append(s);
    }
    return sb.toString();
  }

  /**
   * Names cache files: 32 hex characters of the MD5 of the string's bytes in the platform default
   * charset, or the decimal hashCode when MD5 is unavailable.
   */
  public static String md5(String s) {
    try {
      MessageDigest digest = MessageDigest.getInstance("MD5");
      digest.update(s.getBytes());
      byte messageDigest[] = digest.digest();
      // Create Hex String
      return toHex(messageDigest);
    } catch (NoSuchAlgorithmException e) {
      return String.valueOf(s.hashCode());
    }
  }

  /**
   * Copies the stream into the URL's cache file in 8 KB chunks and returns true only when the copy
   * and flush finish; the caller closes the input stream.
   */
  @SuppressLint("NewApi")
  private boolean saveToLocal(String url, InputStream input, int length) {
    boolean ret = false;
    File cachedir = new File(cacheDir);

    long freeSpace = cachedir.getFreeSpace();
    long totalSize = cachedir.getTotalSpace();
    Log.d(logTag, "local path freeSpace:" + freeSpace + " totalSize:" + totalSize);
    // 259200000 ms is 3 × 86,400,000 ms. A content length of -1, which HttpURLConnection reports
    // when it is unknown, never meets the first test.
    long lastClearTime = MidPageSettings.getImageScanLastRecycleTime(context);

    // prune when space is short or the last prune was more than three days ago
    if (freeSpace < length || freeSpace < (totalSize / 5)
        || System.currentTimeMillis() - lastClearTime > 259200000L) {

      pruneLocalCache();
      MidPageSettings.setImageScanLastRecycleTime(context, System.currentTimeMillis());
    }
    FileOutputStream fos = null;
    try {
      byte[] buffer = new byte[1024 * 8];
      // hasLocalImage, openLocalStream and decodeFromLocal rebuild this same name, so all must
      // keep the md5 plus .jpg form.
      String fileName = md5(url) + ".jpg";
      File file = new File(cacheDir, fileName);
      fos = new FileOutputStream(file);
      int len = 0;
      while ((len = input.read(buffer)) > -1) {
        fos.write(buffer, 0, len);
      }
      fos.flush();

      Log.d(logTag, "save image:" + url + " in local:" + file.getAbsolutePath());
      Log.d(logTag, "load image length:" + length);
      ret = true;
    } catch (Exception e) {
      e.printStackTrace();
    } finally {
      if (fos != null) {
        try {
          fos.close();
        } catch (Exception e2) {
          e2.printStackTrace();
        }
      }
    }
    return ret;
  }

  /**
   * Checks the caller bytes, then the web core cache, then the hashed file; the cache stream is
   * opened only to probe and is closed at once.
   */
  private boolean hasLocalImage(String url) {
    boolean ret = false;

    synchronized (this) {
      if (rawData != null && rawData.containsKey(url)) {
        ret = true;
      }
    }

    if (!ret) {
      InputStream src = openWebCacheStream(url);

      if (src != null) {
        ret = true;
        try {
          src.close();
        } catch (Exception e) {
          e.printStackTrace();
        }
      } else {
        String fileName = md5(url) + ".jpg";
        File file = new File(cacheDir, fileName);
        Log.d(logTag, "hasLocalImage url:" + url + " file exists:" + Boolean.toString(file.exists()));
        ret = file.exists();
      }
    }
    return ret;
  }

  /**
   * Uses the same order as decodeFromLocal, web core cache before file; the raw bytes are not
   * consulted here.
   */
  private InputStream openLocalStream(String url) {
    InputStream src = null;
    String fileName = md5(url) + ".jpg";

    src = openWebCacheStream(url);
    if (src == null) {
      File file = new File(cacheDir, fileName);
      if (file.exists()) {
        try {
          src = new FileInputStream(file);
        } catch (Exception e) {
          e.printStackTrace();
          src = null;
        }
      }
    }
    return src;
  }

  private byte[] getCachedBytes(String url) {
    synchronized (this) {
      byte[] data = null;
      if (rawData != null && rawData.containsKey(url)) {
        data = rawData.get(url);
      }
      return data;
    }
  }

  /**
   * Decodes the caller's bytes in two passes, bounds first and then pixels, with a power-of-two
   * sample size that brings the pixel count to at most the screen's; null when the URL has no
   * bytes.
   */
  private Bitmap decodeFromMemory(String url) {
    Bitmap ret = null;

    byte[] data = null;
    synchronized (this) {
      if (rawData != null && rawData.containsKey(url)) {
        data = rawData.get(url);
      } else {
        return ret;
      }
    }

    try {
      if (data != null) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(data, 0, data.length, options);
        // With a 1080x1920 screen maxPixel is 2,073,600; a 4000x3000 image (12,000,000) tries
        // sample 2, giving 2000x1500 = 3,000,000, still over, and ends at sample 4, giving
        // 1000x750, decoded as RGB_565 at two bytes per pixel instead of four.
        int maxPixel = (int) (DeviceUtils.getScreenWidth(context) * DeviceUtils.getScreenHeight(context));
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
        if (options.outWidth * options.outHeight > maxPixel) {
          options.inSampleSize = 2;
          int w = options.outWidth / 2;
          int h = options.outHeight / 2;
          while (w * h > maxPixel) {
            w /= 2;
            h /= 2;
            options.inSampleSize *= 2;
          }
          options.inPreferredConfig = Bitmap.Config.RGB_565;
        }
        options.inJustDecodeBounds = false;
        Log.d(logTag, "inSampleSize:" + options.inSampleSize);
        ret = BitmapFactory.decodeByteArray(data, 0, data.length, options);
      }
    } catch (OutOfMemoryError exp) {
      // Message 3 makes the handler prune decoded bitmaps far from the current page; this call
      // still returns null.
      Message msg = handler.obtainMessage(3);

      handler.sendMessage(msg);
      ret = null;
    } catch (Throwable t) {

    }
    return ret;
  }

  /**
   * Calls the static WebCoreProxy.getInputStream(url) by reflection through the app's web view
   * wrapper; null when there is no wrapper, otherwise whatever that call returns.
   */
  private InputStream openWebCacheStream(String url) {
    InputStream ret = null;
    MidPageWebViewWrapper wrapper = MiniQbApp.getInstance().getWebViewWrapper();
    if (wrapper != null) {
      ret = (InputStream) wrapper
          .invokeStaticMethod(
              "com.tencent.tbs.tbsshell.WebCoreProxy",
              "getInputStream",
              new Class[] { String.class },
              url);
    }
    return ret;

  }

  /**
   * Same two-pass sampling as decodeFromMemory, reading from the web core cache when it has the
   * URL and from the hashed file otherwise.
   */
  private Bitmap decodeFromLocal(String url) {
    Bitmap ret = null;
    String fileName = md5(url) + ".jpg";
    File file = new File(cacheDir, fileName);

    // Opened twice because each decode pass consumes its own stream; cacheStream serves the second
    // pass.
    InputStream src = openWebCacheStream(url);
    InputStream cacheStream = openWebCacheStream(url);
    BufferedInputStream stream = null;
    BufferedInputStream stream2 = null;
    // Proceeds when either source exists; with no web cache stream, both passes read the file.
    if (file.exists() || src != null) {
      try {
        BitmapFactory.Options options = new BitmapFactory.Options();
        if (src == null) {
          src = new FileInputStream(file);
        } else {
          Log.d(logTag, "load url from web cache");
        }
        stream = new BufferedInputStream(src);
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeStream(stream, null, options);
        Log.d(logTag, "image:" + url + " size(" + options.outWidth + ", " + options.outHeight + ")");
        int maxPixel = (int) (DeviceUtils.getScreenWidth(context) * DeviceUtils.getScreenHeight(context));
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
        if (options.outWidth * options.outHeight > maxPixel) {
          options.inSampleSize = 2;
          int w = options.outWidth / 2;
          int h = options.outHeight / 2;
          while (w * h > maxPixel) {
            w /= 2;
            h /= 2;
            options.inSampleSize *= 2;
          }
          options.inPreferredConfig = Bitmap.Config.RGB_565;
          Log.d(logTag, "inSampleSize:" + options.inSampleSize);
        }
        options.inJustDecodeBounds = false;

        // the first stream was consumed by the bounds pass, decode from a fresh one
        if (cacheStream == null) {
          cacheStream = new FileInputStream(file);
        }
        stream2 = new BufferedInputStream(cacheStream);

        ret = BitmapFactory.decodeStream(stream2, null, options);
      } catch (OutOfMemoryError exp) {
        Message msg = handler.obtainMessage(3);
        handler.sendMessage(msg);
        ret = null;
      } catch (Throwable t) {
        t.printStackTrace();
      } finally {
        // Closing stream also closes src, and cacheStream is the stream under stream2.
        if (stream != null) {
          try {
            stream.close();
          } catch (Exception ex) {
            ex.printStackTrace();
          }
        }
        if (cacheStream != null) {
          try {
            cacheStream.close();
          } catch (Exception ex) {
            ex.printStackTrace();
          }
        }
      }
    }
    return ret;
  }

  /**
   * Runs on a background task. Tries the caller bytes, then the local copy, then downloads into
   * the cache file and decodes that file; null when every source fails.
   */
  private Bitmap loadBitmap(String url) {
    Bitmap bmp = decodeFromMemory(url);
    if (bmp != null) {
      Log.i(logTag, "get image from memory source:" + url);
    } else {
      bmp = decodeFromLocal(url);
      if (bmp != null) {
        Log.i(logTag, "get image from cache:" + url);
      } else {
        HttpURLConnection conn = null;
        try {
          URL uri = new URL(url);
          conn = (HttpURLConnection) uri.openConnection();
          conn.setReadTimeout(20000);
          conn.setRequestMethod("GET");
          conn.connect();
          int length = conn.getContentLength();
          InputStream is = conn.getInputStream();
          boolean loaded = saveToLocal(url, is, length);
          is.close();

          if (loaded) {
            bmp = decodeFromLocal(url);
          }
          Log.i(logTag, "get image from net:" + url);
        } catch (Throwable t) {
          bmp = null;
          t.printStackTrace();
        } finally {
          if (conn != null) {
            conn.disconnect();
          }
        }
      }
    }

    return bmp;
  }

  /**
   * Adds nothing to QBViewPager.
   */
  class ScanViewPager extends QBViewPager {

    public ScanViewPager(Context context) {
      super(context);
    }
  }

  /**
   * Page count follows bitmaps, so it falls to zero after release(); each page is a LinearLayout
   * frame whose child views are recorded in holders.
   */
  private class ImagePagerAdapter extends com.tencent.mtt.miniqb.uifw2.base.ui.viewpager.QBPagerAdapter {

    @Override
    public int getCount() {
      return bitmaps.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
      Log.d(logTag, "isViewFromObject:" + object);
      // The object is the frame returned by instantiateItem.
      return view == object;
    }

    /**
     * currentAnimated is set before showPage; the handler reads it to decide whether an animated
     * result is applied.
     */
    @Override
    public void setPrimaryItem(View container, int position, Object object) {
      if (isAnimatedAt(position)) {
        currentAnimated = true;
      } else {
        currentAnimated = false;
      }
      showPage(position);
    }

    /**
     * Removes the frame through each child's parent, which is that same frame, releases any
     * animation, and empties the holder slot.
     */
    @Override
    public void destroyItem(View container, int position, Object object) {
      Log.d(logTag, "destroyItem:" + position);
      ImageHolder holder = holders[position];
      if (holder == null) {
        // release() has dropped the holders already; the page's frame still leaves the pager.
        ((QBViewPager) container).removeView((View) object);
        return;
      }
      if (holder.animateView != null) {
        holder.animateView.release();
        ((QBViewPager) container).removeView((View) holder.animateView.getParent());
      }
      if (holder.placeholderView != null) {
        ((QBViewPager) container).removeView((View) holder.placeholderView.getParent());
      }
      if (holder.zoomView != null) {
        ((QBViewPager) container).removeView((View) holder.zoomView.getParent());
      }
      holders[position] = null;

    }

    /**
     * Builds one of three page forms: an animation view when bytes or a local stream exist, a
     * zoomable still when a bitmap is ready, or a placeholder that a handler message later
     * replaces.
     */
    @Override
    public Object instantiateItem(android.view.View container, int position) {
      Log.d(logTag, "instantiateItem:" + position);
      ImageHolder holder = new ImageHolder();
      LinearLayout frame = new LinearLayout(context);
      frame.setContentDescription("parentview");
      container.setContentDescription("rootview");
      ((QBViewPager) container).addView(frame);
      String url = urlAt(position);
      // For an animated page this serves only as the preview, since loadIfMissing never fetches
      // animated images.
      Bitmap bmp = bitmapAt(position);
      if (isAnimatedAt(position)) {
        Log.d(logTag, "instantiateItem load animate image");
        // Caller bytes win; the local stream is opened only when there are none.
        byte[] rawData = getCachedBytes(url);
        InputStream input = rawData == null ? openLocalStream(url) : null;
        if (input == null && rawData == null) {
          com.tencent.mtt.miniqb.base.ui.ImageScan.ImagePlaceholderView placeHolder =
              new com.tencent.mtt.miniqb.base.ui.ImageScan.ImagePlaceholderView(context);
          placeHolder.setTapListener(ImageScanContentView.this);
          frame.addView(placeHolder, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
              LayoutParams.MATCH_PARENT));
          holder.placeholderView = placeHolder;
        } else {
          AnimateView animateView = new AnimateView(context);
          // Starts paused; showPage unpauses it when it becomes the current page.
          animateView.setPaused(true);
          animateView.setOnLongClickListener(ImageScanContentView.this);
          if (rawData != null) {
            animateView.setImageData(rawData);
          }
          if (input != null) {
            animateView.setImageStream(input);
          }

          animateView.setPreviewBitmap(bmp);
          animateView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,
              LayoutParams.MATCH_PARENT, Gravity.CENTER));
          frame.addView(animateView, 0);
          animateView.setTapListener(ImageScanContentView.this);
          holder.animateView = animateView;
        }
      } else {
        Log.d(logTag, "instantiateItem load zoom image");

        if (bmp != null) {
          ZoomImageView zoomImageView = new ZoomImageView(context);
          zoomImageView.setOnLongClickListener(ImageScanContentView.this);
          zoomImageView.setImageBitmap(bmp);
          LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
              LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
          layoutParams.gravity = Gravity.CENTER;
          frame.addView(zoomImageView, layoutParams);
          zoomImageView.setTapListener(ImageScanContentView.this);
          holder.zoomView = zoomImageView;
        } else {
          com.tencent.mtt.miniqb.base.ui.ImageScan.ImagePlaceholderView placeHolder =
              new com.tencent.mtt.miniqb.base.ui.ImageScan.ImagePlaceholderView(context);
          placeHolder.setTapListener(ImageScanContentView.this);
          frame.addView(placeHolder, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
              LayoutParams.MATCH_PARENT));
          holder.placeholderView = placeHolder;
        }
      }
      holders[position] = holder;
      preloadAround(position);
      return frame;
    }

  }

  /**
   * A tap that carries no view, forwarded as onTapEmpty.
   */
  @Override
  public void onTap() {
    if (listener != null) {
      listener.onTapEmpty();
    }
  }

  /**
   * Serves this view and each page view; returns false when there is no listener, so the long
   * click is not consumed.
   */
  @Override
  public boolean onLongClick(View v) {
    Log.d(logTag, "onLongPress");
    return listener != null ? listener.onItemLongPress() : false;
  }

  /**
   * Handled only for the current page's animation or zoom view, which reports onContentChanged;
   * taps from any other view return false.
   */
  @Override
  public boolean onTap(View view) {
    boolean handled = false;
    if (holders != null && holders[currentIndex] != null) {
      ImageHolder holder = holders[currentIndex];
      if (holder.animateView == view || holder.zoomView == view) {
        if (listener != null) {
          listener.onContentChanged();
        }
        handled = true;
      }
    }
    return handled;
  }

  /**
   * Only logs.
   */
  @Override
  public void onClick(View v) {
    Log.d(logTag, "onclick");
  }

  /**
   * Carries a background decode result to the handler; a null bitmap marks a failed load.
   */
  private class BitmapResult {
    public Bitmap bitmap;
    public String url;

    public BitmapResult(Bitmap bmp, String url) {
      bitmap = bmp;
      this.url = url;
    }
  }

  /**
   * Updates an existing zoom view, or swaps the placeholder for a new zoom view in the same frame;
   * a page with an animation view is left as is. The holder slot must be non-null, which every
   * caller checks first.
   */
  private void updatePageView(int index) {
    ImageHolder holder = holders[index];
    if (holder.zoomView != null) {
      holder.zoomView.setImageBitmap(bitmapAt(index));
    } else if (holder.placeholderView != null) {
      ZoomImageView zoomView = new ZoomImageView(context);
      zoomView.setOnLongClickListener(this);
      zoomView.setImageBitmap(bitmapAt(index));
      zoomView.setTapListener(ImageScanContentView.this);
      LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
      layoutParams.gravity = Gravity.CENTER;

      ViewGroup parent = (ViewGroup) holder.placeholderView.getParent();
      parent.removeView(holder.placeholderView);
      parent.addView(zoomView, layoutParams);
      holder.placeholderView = null;
      holder.zoomView = zoomView;
    }
  }

  /**
   * Once decodedCache holds at least three entries, counting in-flight null markers, recycles
   * decoded bitmaps more than two pages from the current one: at page 5, pages 3 to 7 keep theirs.
   * Caller-supplied bitmaps are never touched.
   */
  private void pruneBitmaps() {
    if (decodedCache == null || decodedCache.size() < (3)) {
      return;
    }
    Log.d(logTag, "pruneBitmap");
    for (int i = 0; i < bitmaps.size(); ++i) {
      if (Math.abs(currentIndex - i) > (2)) {
        String oldUrl = urlAt(i);
        if (decodedCache.get(oldUrl) != null) {
          decodedCache.get(oldUrl).recycle();
          // Removed, not kept as a null in-flight marker, so the page loads again when it comes back.
          decodedCache.remove(oldUrl);
        }
      }
    }
  }

  /**
   * Deletes cache files older than 3, then 2, then 1 day, stopping after the first pass that
   * deletes anything; if none did, it deletes files older than one hour. The count includes failed
   * deletes, and subdirectories are kept.
   */
  private void pruneLocalCache() {
    File cachedir = new File(cacheDir);
    if (cachedir.exists()) {
      Log.d(logTag, "pruneLocalCache");
      File[] files = cachedir.listFiles();
      int count = 0;
      // delete files older than 3, 2, then 1 days until something was removed
      for (int i = (3); i > 0 && count < 1; --i) {
        // i × 86,400,000 ms stays within int range, at most 259,200,000.
        long expire = System.currentTimeMillis() - i * 24 * 60 * 60 * 1000;
        for (File f : files) {
          if (!f.isDirectory() && f.lastModified() < expire) {
            f.delete();
            ++count;
          }
        }
      }
      if (count <= 0) {
        long expire = System.currentTimeMillis() - 60 * 60 * 1000;
        for (File f : files) {
          if (!f.isDirectory() && f.lastModified() < expire) {
            f.delete();
            ++count;
          }
        }
        Log.d(logTag, "pruneLocalCache end");
      }
    }
  }

  /**
   * True for an animated page, a page without views, or a placeholder page; otherwise the zoom
   * view decides.
   */
  public boolean isCurrentZoomAtEdge() {
    boolean ret = true;
    if (!isAnimatedAt(currentIndex) && holders[currentIndex] != null
        && holders[currentIndex].placeholderView == null) {
      ZoomImageView zoomView = holders[currentIndex].zoomView;
      if (zoomView != null) {
        ret = zoomView.isAtEdge();
      }
    }
    return ret;
  }

  /**
   * Holds the view weakly, so queued messages do not keep it alive, and messages after it is
   * collected are ignored. It is bound to the looper of the thread that constructed the view,
   * where these view updates run.
   */
  private static class ScanHandler extends Handler {
    private final WeakReference<ImageScanContentView> owner;

    public ScanHandler(ImageScanContentView view) {
      owner = new WeakReference<ImageScanContentView>(view);
    }

    // 1: animated image ready, 2: bitmap decoded, 3: out of memory
    @Override
    public void handleMessage(android.os.Message msg) {
      ImageScanContentView view = owner.get();
      if (view == null)
        return;
      switch (msg.what) {
      case 1:
        // Applied only while the last primary page was animated; the flag is cleared below once a
        // page with views is handled, so later animated results are skipped until setPrimaryItem
        // runs again.
        if (view.currentAnimated) {
          String url = (String) msg.obj;

          // The reference lookup matches because the URL object is the key that urlAt returned.
          int index = view.indexOfUrl(url);
          if (index >= 0 && index < view.bitmaps.size()
              && view.holders[index] != null) {
            if (view.animatedFlags.get(url)) {
              byte[] rawData = view.getCachedBytes(url);
              // An existing animation view just gets the new source; a placeholder is swapped for
              // a paused animation view in the same frame.
              if (view.holders[index].animateView != null) {

                if (rawData != null) {
                  view.holders[index].animateView
                      .setImageData(rawData);
                } else {
                  view.holders[index].animateView
                      .setImageStream(view.openLocalStream(url));
                }
              } else if (view.holders[index].placeholderView != null) {
                Log.d(view.logTag, "load animateView");
                AnimateView animateView = new AnimateView(view.context);
                animateView.setPaused(true);
                animateView
                    .setOnLongClickListener(view);
                if (rawData != null) {
                  animateView.setImageData(rawData);
                } else {
                  animateView
                      .setImageStream(view.openLocalStream(url));
                }

                animateView
                    .setLayoutParams(new LayoutParams(
                        LayoutParams.MATCH_PARENT,
                        LayoutParams.MATCH_PARENT,
                        Gravity.CENTER));
                animateView.setTapListener(view);
                ViewGroup parent = (ViewGroup) view.holders[index].placeholderView
                    .getParent();
                parent.removeView(view.holders[index].placeholderView);
                parent.addView(animateView, 0);
                view.holders[index].placeholderView = null;
                view.holders[index].animateView = animateView;

                view.invalidate();

              }

            } else {
              Log.d(view.logTag, "download set source error");
            }
            view.invalidate();
            view.currentAnimated = false;
            view.pruneBitmaps();
          }
        }
        break;
      case 3:
        // After an out-of-memory decode, frees distant decoded bitmaps, and if the current page
        // still shows a placeholder but a bitmap is now at hand, shows it.
        view.pruneBitmaps();
        ImageHolder holder = view.holders[view.currentIndex];
        if (holder != null && holder.placeholderView != null
            && view.bitmapAt(view.currentIndex) != null) {
          view.updatePageView(view.currentIndex);

        }
        break;
      case 2:
        BitmapResult result = (BitmapResult) msg.obj;
        if (result != null && !TextUtils.isEmpty(result.url)) {
          if (result.bitmap == null) {
            view.decodedCache.remove(result.url);
            break;
          }
          // Stored before the page update so that updatePageView's bitmapAt finds it.
          view.decodedCache.put(result.url, result.bitmap);
          int index = view.indexOfUrl(result.url);

          if (index >= 0 && index < view.bitmaps.size() && view.holders[index] != null) {
            // Animated pages keep their animation view; the bitmap just stays cached.
            if (!view.isAnimatedAt(index)) {
              view.updatePageView(index);
            }
            view.invalidate();
          }
          // Pruned even when the decoded page has no views yet, as the pager's neighbours do.
          view.pruneBitmaps();
        }
      default:
        break;
      }
    };
  }

  /**
   * Set with the other field initializers before the constructor body runs, so tasks started there
   * can post to it.
   */
  private Handler handler = new ScanHandler(this);
}

/*
 * Hosts a local index.html from assets in a full-screen web view and lets its script drive a
 * native video player through a JavaScript bridge named "Android". onCreate reads the system
 * WebView's Chrome major version. At 60 or above the page loads in the platform WebView. Otherwise
 * the bundled X5 core file is copied out of assets and installed through TBSSdkManage, and the
 * page then loads in an X5 web view. The isUseX5 flag set in loadWebview decides which view every
 * later call talks to. Bridge calls run on the main thread, creating, moving, pausing, seeking or
 * releasing a VideoPlayer laid over the page and reporting back through the page's setAndroidCtx
 * function.
 */
package com.cyrerio.kino;

import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.android.iplayer.base.AbstractMediaPlayer;
import com.android.iplayer.controller.VideoController;
import com.android.iplayer.interfaces.IControllerView;
import com.android.iplayer.listener.OnPlayerEventListener;
import com.android.iplayer.media.core.ExoPlayerFactory;
import com.android.iplayer.model.PlayerState;
import com.android.iplayer.widget.VideoPlayer;
import com.android.iplayer.widget.controls.ControlFunctionBarView;
import com.android.iplayer.widget.controls.ControlGestureView;
import com.android.iplayer.widget.controls.ControlLoadingView;
import com.tencent.x5library.TBSSdkManage;
import com.tencent.x5library.http.callback.TbsInstallListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.NetworkInterface;
import java.util.Collections;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * In the startup paths shown, only one of webView and x5WebView gets built per run, and every
 * helper below picks between them with isUseX5.
 */
public class MainActivity extends AppCompatActivity {

    private WebView webView;
    private com.tencent.smtt.sdk.WebView x5WebView;
    private VideoPlayer player;
    /**
     * Holds the arguments of the latest playVideo call as JSON; a fresh object replaces it on
     * every playVideo.
     */
    private JSONObject playInfo;
    /**
     * Set at the start of onCreate and used as the Context for views, density lookups and the
     * player, so the bridge and progress code depend on onCreate having run first.
     */
    private static MainActivity instance;

    /**
     * Created only by showLoadingProgress on the X5 install path and null otherwise;
     * completeLoadingProgress checks for that null.
     */
    private LoadingProgressUpdater loadingProgressUpdater;
    private VideoController playerController;
    /**
     * Stays null until loadWebview runs, which on the X5 path can be after the core install;
     * onBackPressed uses Boolean.TRUE.equals so a back press during the install does not unbox
     * null.
     */
    private Boolean isUseX5;

    private static final int PERMISSION_REQUEST_CODE = 1001;

    /**
     * Kept so installAPK can show the same dialog again when the page asks for the same APK URL.
     */
    private CustomDownloadDialog dialog;
    private DownloadManager dm;
    private long downloadId;

    /**
     * Collects a labelled timestamp for each stage of the X5 path: copy, init, download, install
     * and page start. onCreate, copyX5Core, initTbs, its listener and loadWebview append to it.
     */
    private String installX5time = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;
        setContentView(R.layout.activity_main);

        // 检查系统 WebView 的 Chrome 版本是否不低于 60
        boolean isChromeSupported = false;
        try {
            // A throwaway WebView is built only to read the system engine's user-agent string.
            WebView webView = new WebView(this);
            String userAgent = webView.getSettings().getUserAgentString();

            if (userAgent != null) {
                int startIndex = userAgent.indexOf("Chrome/");
                if (startIndex != -1) {
                    // Example: for "... Chrome/87.0.4280.101 Mobile Safari/537.36", skipping the 7
                    // characters of "Chrome/" leaves "87.0.4280.101 Mobile ...". Cutting at the
                    // first space gives "87.0.4280.101", and the first dot-separated part is "87",
                    // so 87 >= 60 selects the platform WebView.
                    String versionInfo = userAgent.substring(startIndex + 7, userAgent.length());
                    // If no space follows the version, indexOf returns -1 and substring throws; a
                    // non-numeric part makes parseInt throw. Both land in the catch with
                    // isChromeSupported still false, which picks the X5 path.
                    String majorVersion = versionInfo.substring(0, versionInfo.indexOf(" ")).split("\\.")[0];

                    isChromeSupported = Integer.parseInt(majorVersion) >= 60;
                }
            }
        } catch (Exception e) {
            e.printStackTrace(); // 处理异常情况
        }

        if (isChromeSupported) {
            // 使用原来的 WebView 加载逻辑
            loadWebview(false);
        } else {
            // 使用 X5 内核
            installX5time += "；安装低端机webview内核开始时间：" + System.currentTimeMillis();
            // copyX5Core always ends in loadWebview(true), either directly or from the install
            // listener once TBS reports finish or error.
            copyX5Core();
        }
    }

    /**
     * Works with exitTime to count back presses inside one 3-second window, which starts at the
     * first press of a burst.
     */
    private int buttonPressCount = 0;
    private long exitTime = 0;

    /**
     * Every press is forwarded to the page's handleBackButton. The activity's own back handling
     * runs only on the fifth press within 3 s of the burst's first press. Example: presses at 0,
     * 1, 2, 2.5 and 2.9 s give counts 1 to 5, and the last one exits. A press at 3.1 s instead
     * restarts the count at 1, because exitTime is not moved by presses 2 to 4. Since exitTime
     * starts at 0, the very first press always opens a new window.
     */
    @Override
    public void onBackPressed() {
        // 根据是否使用 X5 内核调用相应的 WebView 对象；内核安装完成前还没有网页
        if (Boolean.TRUE.equals(isUseX5)) {
            x5WebView.evaluateJavascript("javascript:handleBackButton()", null);
        } else if (webView != null) {
            webView.evaluateJavascript("javascript:handleBackButton()", null);
        }
        if ((System.currentTimeMillis() - exitTime) > 3000) {
            // 如果两次按钮之间的时间间隔超过 3 秒，重置计数器和退出时间
            buttonPressCount = 1;
            exitTime = System.currentTimeMillis();
        } else {
            // 否则，增加计数器
            buttonPressCount++;

            // 如果按钮点击次数达到 5 次，则退出
            if (buttonPressCount == 5) {
                super.onBackPressed();
            }
        }
    }

    /**
     * Builds the requested web view only once, because of the null checks, and adds it over
     * root_view. A repeated call, for example from a second TBS callback, only resets isUseX5. The
     * choice made here decides which view all bridge replies go to.
     */
    public void loadWebview(boolean isX5) {
        // 根据是否使用 X5 内核，初始化 WebView 对象
        FrameLayout loadingScreen = findViewById(R.id.loading_screen);

        if (isX5) {
            installX5time += "；低端机网页启动开始开始时间：" + System.currentTimeMillis();
            Log.d("INIT_X5", "低端机网页开始加载");
            isUseX5 = true;
            // This guard stops a second call from adding a second X5 view and a second bridge.
            if (x5WebView == null) {
                x5WebView = new com.tencent.smtt.sdk.WebView(this);

                com.tencent.smtt.sdk.WebSettings webSettings = x5WebView.getSettings();

                webSettings.setJavaScriptEnabled(true);
                webSettings.setDomStorageEnabled(true);
                webSettings.setRenderPriority(com.tencent.smtt.sdk.WebSettings.RenderPriority.HIGH);
                webSettings.setCacheMode(com.tencent.smtt.sdk.WebSettings.LOAD_DEFAULT);
                webSettings.setMediaPlaybackRequiresUserGesture(false);
                webSettings.setMixedContentMode(android.webkit.WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
                webSettings.setDefaultTextEncodingName("utf-8");
                webSettings.setAllowFileAccess(true);
                webSettings.setAllowFileAccessFromFileURLs(true);
                webSettings.setAllowUniversalAccessFromFileURLs(true);
                // The bridge is registered before loadUrl so that the first page load already sees
                // window.Android.
                x5WebView.addJavascriptInterface(new WebAppInterface(MainActivity.this), "Android");
                x5WebView.loadUrl("file:///android_asset/index.html"); // 加载本地 index.html 文件

                FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
                FrameLayout rootView = findViewById(R.id.root_view);
                rootView.addView(x5WebView, layoutParams);

                // This fixed 2-second timer hides the loading screen and freezes the progress
                // counter whether or not the page has finished. On the X5 path it is the only
                // place that calls completeLoadingProgress.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // 隐藏 Loading 界面
                        loadingScreen.setVisibility(View.GONE);
                        installX5time += "；低端机网页启动结束时间：" + System.currentTimeMillis();
                        // This does nothing unless showLoadingProgress ran, which happens only
                        // when the X5 core had to be installed.
                        completeLoadingProgress();
                    }
                }, 2000);

                x5WebView.setWebChromeClient(new com.tencent.smtt.sdk.WebChromeClient() {
                    @Override
                    public boolean onJsAlert(com.tencent.smtt.sdk.WebView view, String url, String message, final com.tencent.smtt.export.external.interfaces.JsResult result) {
                        new AlertDialog.Builder(view.getContext())
                                .setMessage(message)
                                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        result.confirm();
                                    }
                                })
                                .setCancelable(false)
                                .create()
                                .show();
                        return true;
                    }
                });
                x5WebView.setWebViewClient(new com.tencent.smtt.sdk.WebViewClient() {

                    @Override
                    public void onPageFinished(com.tencent.smtt.sdk.WebView view, String url) {
                        // Hides the loading screen 200 ms after the page finishes, which can be
                        // earlier than the 2-second timer above.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // 隐藏 Loading 界面
                                loadingScreen.setVisibility(View.GONE);
                            }
                        }, 200);
                        super.onPageFinished(view, url);
                    }

                    @Override
                    public void onReceivedSslError(com.tencent.smtt.sdk.WebView view, final com.tencent.smtt.export.external.interfaces.SslErrorHandler handler, final com.tencent.smtt.export.external.interfaces.SslError error) {
                        // Any SSL error cancels the request, so that resource or page fails to
                        // load instead of continuing.
                        handler.cancel();
                    }

                    @Override
                    public void onReceivedError(com.tencent.smtt.sdk.WebView webView, int errorCode, String description, String failingUrl) {
                        super.onReceivedError(webView, errorCode, description, failingUrl);
                    }

                    @Override
                    public boolean shouldOverrideUrlLoading(com.tencent.smtt.sdk.WebView view, String url) {
                        // Every navigation is loaded in this same view and reported as handled, so
                        // links never leave the app for an external browser.
                        view.loadUrl(url);
                        return true;
                    }
                });
            }

        } else {
            isUseX5 = false;
            if (webView == null) {
                // Platform path: the same settings as the X5 branch, applied to
                // android.webkit.WebView.
                webView = new WebView(this);

                android.webkit.WebSettings webSettings = webView.getSettings();

                webSettings.setJavaScriptEnabled(true);
                webSettings.setDomStorageEnabled(true);
                webSettings.setRenderPriority(android.webkit.WebSettings.RenderPriority.HIGH);
                webSettings.setCacheMode(android.webkit.WebSettings.LOAD_DEFAULT);
                webSettings.setMediaPlaybackRequiresUserGesture(false);
                webSettings.setAllowFileAccess(true);
                webSettings.setAllowFileAccessFromFileURLs(true);
                webSettings.setDefaultTextEncodingName("utf-8");
                webSettings.setAllowUniversalAccessFromFileURLs(true);
                webView.addJavascriptInterface(new WebAppInterface(MainActivity.this), "Android");
                // setMixedContentMode exists only from API 21 (Lollipop), hence the version check.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    webSettings.setMixedContentMode(android.webkit.WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
                }
                // A hardware layer keeps the web view's drawing on the GPU.
                webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);

                // 设置 WebChromeClient 以支持 alert()
                webView.setWebChromeClient(new android.webkit.WebChromeClient() {
                    @Override
                    public boolean onJsAlert(WebView view, String url, final String message, final android.webkit.JsResult result) {
                        new AlertDialog.Builder(view.getContext())
                                .setMessage(message)
                                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        result.confirm();
                                    }
                                })
                                .setCancelable(false)
                                .create()
                                .show();
                        return true;
                    }

                    @Override
                    public Bitmap getDefaultVideoPoster() {
                        // A 1x1 bitmap, transparent because a new ARGB_8888 bitmap starts zeroed,
                        // replaces the engine's default grey poster on <video> elements.
                        return Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
                    }
                });
                webView.loadUrl("file:///android_asset/index.html"); // 加载本地 index.html 文件

                // 设置自适应全屏
                FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
                FrameLayout rootView = findViewById(R.id.root_view);
                rootView.addView(webView, layoutParams);

                webView.setWebViewClient(new android.webkit.WebViewClient() {

                    @Override
                    public void onPageFinished(WebView view, String url) {
                        // 页面加载完成后执行的操作
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // 隐藏 Loading 界面
                                loadingScreen.setVisibility(View.GONE);
                                Log.d("webview", "webview加载结束");
                            }
                        }, 2000);
                        super.onPageFinished(view, url);
                    }

                    @Override
                    public void onReceivedSslError(WebView view, final android.webkit.SslErrorHandler handler, final android.net.http.SslError error) {
                        handler.cancel();
                    }

                    @Override
                    public void onReceivedError(android.webkit.WebView webView, int errorCode, String description, String failingUrl) {
                        super.onReceivedError(webView, errorCode, description, failingUrl);
                    }

                    @Override
                    public boolean shouldOverrideUrlLoading(android.webkit.WebView webView, String url) {
                        webView.loadUrl(url);
                        return true;
                    }
                });
            }
        }
    }

    private void showLoadingProgress() {
        // The updater adds this new frame, with its progress label, to loading_screen and starts
        // counting at once.
        FrameLayout loadingFrameLayout = new FrameLayout(instance);
        loadingProgressUpdater = new LoadingProgressUpdater(loadingFrameLayout);
    }

    /**
     * Removes the root_view child tagged "launchVideoFrameLayout" and stops the counter with a
     * final message. The activity-level player is not touched.
     */
    private void completeLoadingProgress() {
        // player 是网页的视频播放器，不是启动画面的，这里不释放
        if (loadingProgressUpdater != null) {
            FrameLayout rootView = findViewById(R.id.root_view);
            View launchVideoFrameLayout = rootView.findViewWithTag("launchVideoFrameLayout");
            rootView.removeView(launchVideoFrameLayout);
            loadingProgressUpdater.onLoadingComplete();
        }

    }

    /**
     * Shows a made-up percentage on the loading screen during the first X5 install. It follows
     * elapsed time against 12 s until 80%, then creeps forward with growing gaps so that it never
     * reaches 100 on its own. All work runs on a Handler on the creating thread.
     */
    public class LoadingProgressUpdater {
        private final TextView progressTextView;
        private final Handler handler = new Handler();
        private final long totalTime = 12000; // 12 seconds in milliseconds
        private final long startTime;
        private final long interval = 120; // 0.12 seconds in milliseconds
        private int progress = 0;
        private long lastUpdateTime = 0;
        /**
         * Starts at 100 ms and grows by a factor of 1.2 after each step past 80%, so the crawl
         * slows as it goes.
         */
        private long updateInterval = 100;

        public LoadingProgressUpdater(FrameLayout pageHolderFrameLayout) {
            TextView progressTextView = new TextView(instance);
            progressTextView.setTag("launchLoadingTextView");
            progressTextView.setText("首次进入，正在准备精彩内容，请等待...");
            progressTextView.setTextColor(Color.WHITE); // 设置文字颜色为白色
            progressTextView.setTextSize(14); // 设置文字大小
            // #80000000 is black at about half alpha, so the page behind shows through the label's
            // background.
            progressTextView.setBackgroundColor(Color.parseColor("#80000000")); // 设置背景颜色为半透明黑色，只有字体的背景

            // 设置 TextView 的 LayoutParams
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
            layoutParams.gravity = Gravity.RIGHT; // 设置居右
            layoutParams.topMargin = 50; // 设置顶部外边距
            layoutParams.rightMargin = 50; // 设置右侧外边距
            progressTextView.setPadding(20, 10, 20, 10);
            progressTextView.setTypeface(Typeface.MONOSPACE); // 设置等宽字体
            progressTextView.setLayoutParams(layoutParams);
            pageHolderFrameLayout.addView(progressTextView); // 将 TextView 添加到 pageHolderFrameLayout 中

            // 将 pageHolderFrameLayout 添加到 loading_screen 中
            FrameLayout loadingScreen = findViewById(R.id.loading_screen);
            loadingScreen.addView(pageHolderFrameLayout);
            this.progressTextView = progressTextView;

            // Start updating the loading progress
            startTime = System.currentTimeMillis();
            // The first tick is posted right away. The runnable then reposts itself every 50 ms
            // until progress reaches 99 or onLoadingComplete removes it.
            handler.post(updateProgressRunnable);
        }

        private final Runnable updateProgressRunnable = new Runnable() {
            @Override
            public void run() {
                long elapsedTime = System.currentTimeMillis() - startTime;
                // Example: 6000 ms elapsed out of 12000 gives round(0.5 * 100) = 50. The linear
                // phase hands over at 80, about 9.6 s in.
                int elapsedPercentage = (int) Math.round(((double) elapsedTime / totalTime) * 100 );

                // 在80%到99%之间执行渐变
                if (progress >= 80 && progress < 99) {
                    long currentTime = System.currentTimeMillis();
                    if (currentTime - lastUpdateTime >= updateInterval) {
                        progress++;
                        lastUpdateTime = currentTime;
                        // 每次增加 progress 后，将 updateInterval 扩大到 1.2 倍
                        updateInterval *= 1.2;
                    }
                } else if (progress < 80) {
                    progress = elapsedPercentage;
                }

                // Once progress reaches 99 the text is not updated and no tick is reposted, so the
                // label stays at "98%" until onLoadingComplete replaces it.
                if (progress < 99) {
                    progressTextView.setText(progress + "%");
                    progressTextView.setTextSize(18);
                    handler.postDelayed(this, 50); // 每 50 毫秒更新一次
                }
            }
        };

        public void onLoadingComplete() {
            // The pending tick is removed first so it cannot overwrite the completion text 50 ms
            // later.
            handler.removeCallbacks(updateProgressRunnable);
            progressTextView.setText("首次进入，准备完成。");
        }
    }

    /**
     * Calls the page's global setAndroidCtx(name, value) with both arguments as single-quoted JS
     * strings. Backslashes are doubled before quotes are escaped, so the backslash added before a
     * quote is not doubled again. Example: a'b\c becomes a\'b\\c. loadWebview must already have
     * run so that isUseX5 is set and the matching view exists.
     */
    private void setAndroidCtx(String funName, String value) {

        String escapedFunName = funName.replace("\\", "\\\\").replace("'", "\\'");
        String escapedValue = value.replace("\\", "\\\\").replace("'", "\\'");

        if (isUseX5) {
            x5WebView.evaluateJavascript("javascript:setAndroidCtx('" + escapedFunName + "','" + escapedValue + "')", null);
        } else {
            webView.evaluateJavascript("javascript:setAndroidCtx('" + escapedFunName + "','" + escapedValue + "')", null);
        }
    }

    public class WebAppInterface {
        Context mContext;
        private Handler handler = new Handler(Looper.getMainLooper());

        WebAppInterface(Context c) {
            mContext = c;
        }

        @JavascriptInterface
        public void exitApp() {
            // 调用退出应用的方法
            finish();
        }

        @JavascriptInterface
        public void playVideo(String videoPath, String videoType, int x, int y, int width, int height) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    FrameLayout viewToRemove;
                    // A previous player is released and its wrapper removed first, so only one
                    // "playerViewTag" wrapper exists at a time.
                    if (player != null) {
                        player.onRelease(); // 释放资源
                        player = null; // 将 player 引用设置为 null
                        if (isUseX5) {
                            viewToRemove = x5WebView.findViewWithTag("playerViewTag");
                            if (viewToRemove != null) {
                                x5WebView.removeView(viewToRemove);
                            }
                        } else {
                            viewToRemove = webView.findViewWithTag("playerViewTag");
                            if (viewToRemove != null) {
                                webView.removeView(viewToRemove);
                            }
                        }
                    }
                    playInfo = new JSONObject();
                    try {
                        playInfo.put("url", videoPath);
                        playInfo.put("video_type", videoType);
                        playInfo.put("x", x);
                        playInfo.put("y", y);
                        playInfo.put("width", width);
                        playInfo.put("height", height);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    // dp2pxRounded multiplies by display density and rounds. Example: at density
                    // 2.0, width 320 dp becomes 640 px and x 100 dp becomes 200 px.
                    int widthPx = DensityUtil.dp2pxRounded(instance, width);
                    int heightPx = DensityUtil.dp2pxRounded(instance, height);

                    int xPx = DensityUtil.dp2pxRounded(instance, x);
                    int yPx = DensityUtil.dp2pxRounded(instance, y);

                    player = new VideoPlayer(instance);
                    playerController = player.initController();

                    playerController.showLocker(true);

                    player.setController(playerController);

                    ControlLoadingView controlLoadingView = new ControlLoadingView(instance);
                    ControlGestureView playerGestureView = new ControlGestureView(instance);

                    ControlFunctionBarView controlFunctionBarView = new ControlFunctionBarView(instance);
                    // This tag is the key that pauseVideo and seekVideo pass to
                    // findControlWidgetByTag to reach the function bar.
                    controlFunctionBarView.setTarget("functionBarView");
                    // For "prevue" the function bar is never added, so later tag lookups find
                    // nothing and the showControl calls are skipped.
                    if (videoType.equals("prevue")) {
                        // 预告片不显示功能栏
                        playerController.addControllerWidget(controlLoadingView, playerGestureView);
                    } else {
                        playerController.addControllerWidget(controlLoadingView, playerGestureView, controlFunctionBarView);
                    }

                    // Player states are reported to the page through setAndroidCtx: error as
                    // "onError" with the state name, start or play as "onPlay", pause as "onPause"
                    // with "false", and completion as "onEnded".
                    player.setOnPlayerActionListener(new OnPlayerEventListener() {

                        @Override
                        public void onPlayerState(PlayerState playerState, String stateName) {
                            if (playerState == PlayerState.STATE_ERROR) {
                                setAndroidCtx("onError", stateName);
                            }
                            if (playerState == PlayerState.STATE_START || playerState == PlayerState.STATE_ON_PLAY) {
                                setAndroidCtx("onPlay", "true");
                            }
                            if (playerState == PlayerState.STATE_PAUSE) {
                                setAndroidCtx("onPause", "false");
                            }
                            if (playerState == PlayerState.STATE_COMPLETION) {
                                setAndroidCtx("onEnded", "true");
                            }
                        }

                        @Override
                        public AbstractMediaPlayer createMediaPlayer() {
                            // Only URLs containing ".m3u8" get an ExoPlayer-based media player;
                            // for every other path null is handed back to the player library.
                            if (videoPath.contains(".m3u8")) {
                                return ExoPlayerFactory.create().createPlayer(instance);
                            } else {
                                return null;
                            }
                        }

                    });
                    player.setDataSource(videoPath);
                    player.shutFullScreenOrientation();
                    player.setLandscapeWindowTranslucent(true);

                    player.setMobileNetwork(true);
                    player.setSoundMute(false);
                    player.setLoop(false);
                    player.play();
                    // The player gets its pixel size here, after play() has already been called.
                    FrameLayout.LayoutParams bodyParams = new FrameLayout.LayoutParams(widthPx, heightPx);
                    player.setLayoutParams(bodyParams);
                    player.setTag("playerView");

                    FrameLayout playerFrameLayout = new FrameLayout(instance);

                    playerFrameLayout.addView(player);
                    // Padding on the wrapper, not a margin on the player, shifts the player by
                    // (xPx, yPx) inside the wrapper. The "playerViewTag" tag is how later bridge
                    // calls find this wrapper.
                    playerFrameLayout.setPadding(xPx, yPx, 0, 0);
                    playerFrameLayout.setTag("playerViewTag");

                    if (isUseX5) {
                        x5WebView.addView(playerFrameLayout);
                    } else {
                        webView.addView(playerFrameLayout);
                    }
                    // Tells the page a native player is now active; playerDestroy clears this with
                    // an empty value.
                    setAndroidCtx("AndroidPlayer", "true");
                }
            });
        }

        @JavascriptInterface
        public void playerDestroy() {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (player != null) {
                        player.onRelease(); // 释放资源
                        player = null; // 将 player 引用设置为 null
                    }
                    FrameLayout viewToRemove;
                    if (isUseX5) {
                        viewToRemove = x5WebView.findViewWithTag("playerViewTag");
                        if (viewToRemove != null) {
                            x5WebView.removeView(viewToRemove);
                        }
                    } else {
                        viewToRemove = webView.findViewWithTag("playerViewTag");
                        if (viewToRemove != null) {
                            webView.removeView(viewToRemove);
                        }
                    }
                    setAndroidCtx("AndroidPlayer", "");
                }
            });
        }

        @JavascriptInterface
        public void switchVideo(String videoPath) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (player != null) {
                        player.onReset();
                        player.setDataSource(videoPath);
                        player.startPlay();
                    }
                }
            });
        }

        @JavascriptInterface
        public void pauseVideo(int type) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (player != null) {
                        IControllerView controlWidget = playerController.findControlWidgetByTag("functionBarView");
                        if(controlWidget instanceof ControlFunctionBarView) {
                            ControlFunctionBarView functionBarView =  (ControlFunctionBarView) controlWidget;
                            functionBarView.showControl(true);
                        }
                        player.pause();
                        if(type == 1) {
                            FrameLayout playerView;
                            if (isUseX5) {
                                playerView = x5WebView.findViewWithTag("playerViewTag");
                            } else {
                                playerView = webView.findViewWithTag("playerViewTag");
                            }
                            // If the wrapper has already been removed, the pause still holds and
                            // only the hiding is skipped.
                            if (playerView == null) {
                                return;
                            }
                            playerView.setVisibility(View.GONE);
                        }

                    }
                }
            });
        }

        @JavascriptInterface
        public void toggleVideo() {
            handler.post(new Runnable() {

                @Override
                public void run() {
                    if (player != null) {
                        if (player.isPlaying()) {
                            player.pause();
                        } else {
                            player.play();
                            FrameLayout playerView;
                            if (isUseX5) {
                                playerView = x5WebView.findViewWithTag("playerViewTag");
                            } else {
                                playerView = webView.findViewWithTag("playerViewTag");
                            }
                            if (playerView == null) {
                                return;
                            }
                            playerView.setVisibility(View.VISIBLE);
                        }
                    }
                }
            });
        }

        @JavascriptInterface
        public void fullScreen() {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (player != null) {
                        player.startFullScreen();
                    }
                }
            });
        }

        @JavascriptInterface
        public void exitFullScreen() {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (player != null) {
                        player.quitFullScreen();
                    }
                }
            });
        }

        @JavascriptInterface
        public void seekVideo(int time) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (player != null) {
                        long currentPosition = player.getCurrentPosition();
                        long maxDuration = player.getDuration();
                        long seekTime;
                        if (time < 0) {
                            seekTime = Math.max(currentPosition + time, 0);
                        } else {
                            seekTime = Math.min(currentPosition + time, maxDuration);
                        }
                        IControllerView controlWidget = playerController.findControlWidgetByTag("functionBarView");
                        if(controlWidget instanceof ControlFunctionBarView) {
                            ControlFunctionBarView functionBarView =  (ControlFunctionBarView) controlWidget;
                            functionBarView.showControl(true);
                        }
                        player.seekTo(seekTime);
                    }
                }
            });
        }

        @JavascriptInterface
        public void currentTime() {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (player != null) {
                        long currentTime = player.getCurrentPosition();
                        setAndroidCtx("onTimeupdate", String.valueOf(currentTime));
                    } else {
                        setAndroidCtx("onTimeupdate", "null");
                    }
                }
            });
        }

        @JavascriptInterface
        public void installAPK(String file) {
            MainActivity.this.runOnUiThread(() -> {
                Log.i("TAG", "installAPK: "+file);
                // 显示下载对话框
                if(TextUtils.isEmpty(file)){
                    Toast.makeText(mContext,"بۇ ئەڭ يېڭى نەشىرىكەن",Toast.LENGTH_SHORT).show();
                } else {
                    // This check compares against the URL the current dialog was built with, so
                    // asking twice for one APK reuses it.
                    if (dialog == null || !file.equals(dialog.apkUrl)){
                        dialog = new CustomDownloadDialog(MainActivity.this, file);
                        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
                        params.width = WindowManager.LayoutParams.WRAP_CONTENT;
                        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
                        params.gravity = Gravity.CENTER;
                        Window window = dialog.getWindow();
                        window.setAttributes(params);
                        dialog.show();
                    }else {
                        dialog.show();
                    }

                }
            });
        }

        @JavascriptInterface
        public void getVersion() {
            MainActivity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        PackageInfo packageInfo = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0);
                        String versionName = packageInfo.versionName;
                        int versionCode = packageInfo.versionCode;
                        String macAddress = MacAddressUtil.getMacAddr();
                        String productName = Build.MANUFACTURER;
                        // Display.getRotation gives 0 to 3, the Surface.ROTATION_0/90/180/270
                        // values, and this number is what the page receives.
                        int screenOrientation = ScreenUtils.getScreenOrientation(instance);
                        if(isUseX5) {
                            x5WebView.evaluateJavascript("javascript:getVersionCallBack('" + versionName + "', '" + versionCode + "','"+macAddress+"','"+screenOrientation+"','"+productName+"')", null);
                        }else {
                            webView.evaluateJavascript("javascript:getVersionCallBack('" + versionName + "', '" + versionCode + "','"+macAddress+"','"+screenOrientation+"','"+productName+"')", null);
                        }
                    } catch (PackageManager.NameNotFoundException e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }


    /**
     * Two dp-to-pixel conversions. dp2px scales by densityDpi/160 and truncates, while
     * dp2pxRounded uses density and rounds. Example: at 1.5 density, 33 dp gives 49 from dp2px but
     * 50 from dp2pxRounded. The bridge uses the rounded one.
     */
    public static class DensityUtil {
        public static int dp2px(Context context, float dpValue) {
            float scale = context.getResources().getDisplayMetrics().densityDpi / 160f;
            return (int) (dpValue * scale);
        }
        public static int dp2pxRounded(Context context, float dpValue) {
            // 获取设备的像素密度
            float density = context.getApplicationContext().getResources().getDisplayMetrics().density;
            // 乘以像素密度后取整
            return Math.round(dpValue * density);
        }
    }

    /**
     * Each helper reads the default display of the context's WindowManager at call time; nothing
     * is cached.
     */
    public static class ScreenUtils {
        // 获取设备屏幕宽度
        public static int getScreenWidth(Context context) {
            WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            Display display = windowManager.getDefaultDisplay();
            DisplayMetrics displayMetrics = new DisplayMetrics();
            display.getMetrics(displayMetrics);
            return displayMetrics.widthPixels;
        }

        // 获取设备屏幕高度
        public static int getScreenHeight(Context context) {
            WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            Display display = windowManager.getDefaultDisplay();
            DisplayMetrics displayMetrics = new DisplayMetrics();
            display.getMetrics(displayMetrics);
            return displayMetrics.heightPixels;
        }

        // 获取屏幕旋转方向
        public static int getScreenOrientation(Context context) {
            WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            Display display = windowManager.getDefaultDisplay();
            return display.getRotation();
        }
    }

    /**
     * Returns the hardware address of the first interface that has one, as uppercase hex pairs
     * joined by colons. Example: bytes 0x0A, 0xFF give "0A:FF", since %02X prints a negative byte
     * as its unsigned two digits. It returns "" when no interface qualifies or enumeration throws.
     */
    public static class MacAddressUtil {
        public static String getMacAddr() {
            try {
                List<NetworkInterface> all = Collections.list(NetworkInterface.getNetworkInterfaces());
                for (NetworkInterface nif : all) {
                    byte[] macBytes = nif.getHardwareAddress();
                    // Interfaces without a hardware address, such as loopback, are skipped.
                    if (macBytes == null) continue;
                    StringBuilder mac = new StringBuilder();
                    for (byte b : macBytes) {
                        mac.append(String.format("%02X:", b)); // Format each byte as a hex string
                    }
                    // The loop adds a ':' after every byte, so the last one is dropped. An empty
                    // byte array leaves "" and the search moves on to the next interface.
                    if (mac.length() > 0) {
                        mac.deleteCharAt(mac.length() - 1); // Remove the last ':' separator
                    }
                    String macAddress = mac.toString();
                    if ("".equals(macAddress)) {
                        System.out.println(macAddress);
                    } else {
                        return macAddress;
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            return "";
        }

        public static void main(String[] args) {
            String macAddress = getMacAddr();
        }
    }

    /**
     * The core lives at files/tbs_core.tbs and is copied from assets only when missing, so later
     * launches skip the copy. If it is still missing after the copy attempt, the X5 web view is
     * loaded without TBS init.
     */
    private void copyX5Core() {
        String tbsPath = getFilesDir().getPath() + File.separator + "tbs_core.tbs";
        File tbsFile = new File(tbsPath);
        if (!tbsFile.exists()) {
            installX5time += "；复制低端机webview内核开始时间：" + System.currentTimeMillis();
            copyAssetsToFile();
            if (!tbsFile.exists()) {
                Log.d("INIT_X5", "内核文件不存在，可能未copy成功，please try again!");
                loadWebview(true);
                return;
            }
        }
        // Reached both right after a fresh copy and when the file already existed, so the "copy
        // end" stamp is written either way.
        installX5time += "；复制低端机webview内核结束时间：" + System.currentTimeMillis();
        initTbs(tbsPath);
    }

    /**
     * Builds a TBSSdkManage for the local core file. If TBS does not report it installed, it shows
     * the progress counter and starts the install, and the listener loads the page later. If it is
     * already installed, the page loads at once without a counter.
     */
    private void initTbs(String tbsPath) {
        File tbsFile = new File(tbsPath);
        if (!tbsFile.exists()) {
            Log.d("INIT_X5", "低端机webview内核不存在");
            return;
        }
        installX5time += "；初始化低端机webview内核开始时间：" + System.currentTimeMillis();
        TBSSdkManage tbsSdkManage = new TBSSdkManage.Builder(getApplicationContext())
                .localPath(tbsPath)
                .build();
        // Each listener callback that loads the page goes through runOnUiThread, so view work
        // happens on the main thread whichever thread delivers it.
        tbsSdkManage.setTbsListener(new TbsInstallListener() {
            @Override
            public void onDownloadFinish(int errorCode) {
                installX5time += "；下载低端机webview内核结束时间：" + System.currentTimeMillis();
                Log.d("INIT_X5", "X5下载完成");
            }

            @Override
            public void onInstallFinish(int errorCode) {
                installX5time += "；安装低端机webview内核结束时间：" + System.currentTimeMillis();
                Log.d("INIT_X5", "X5安装完成");
                // Install success and install error both end in loadWebview(true). Its null check
                // makes a repeated call harmless.
                runOnUiThread(() -> loadWebview(true));
            }

            @Override
            public void onProgress(int progress, int totalSize) {
                Log.d("INIT_X5", "X5安装进度" + progress + '%' + totalSize);

            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                Log.d("INIT_X5", "X5安装失败");
                runOnUiThread(() -> loadWebview(true));
            }
        });
        // Only this branch creates loadingProgressUpdater, which is what lets
        // completeLoadingProgress act later.
        if (!tbsSdkManage.isInstallSuccess()) {
            showLoadingProgress();
            Log.d("INIT_X5", "initTbs: Tbs is not install, start install");
            tbsSdkManage.install();
        } else {
            Log.d("INIT_X5", "initTbs: Tbs isInstallSuccess");
            runOnUiThread(() -> loadWebview(true));
        }
    }

    private void copyAssetsToFile() {
        // Same path that copyX5Core checks with exists().
        String outputPath = getFilesDir().getPath() + File.separator + "tbs_core.tbs";
        // try-with-resources closes both streams on success and on failure, before the catch block
        // deletes the file.
        try (InputStream inputStream = getAssets().open("tbs_core.tbs");
             FileOutputStream outputStream = new FileOutputStream(outputPath)) {
            byte[] buffer = new byte[16384];
            int bytesRead;
            // Copies in 16 KB chunks until read returns -1, writing only the bytesRead filled
            // bytes of each chunk.
            while ((bytesRead = inputStream.read(buffer)) != -1) {
                outputStream.write(buffer, 0, bytesRead);
            }
        } catch (IOException e) {
            // 不留下复制了一半的内核文件，下次启动重新复制
            new File(outputPath).delete();
            Log.d("TAG", "copyAssetsToFile: 失败");
        }
    }
}

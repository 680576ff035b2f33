/*
 * Builds and runs a browser window hosted in a full-window Dialog. The constructor locks the
 * activity orientation, registers this object with the download and page managers, and starts
 * network monitoring. initUI then builds the view tree and shows the MiniDialog. The tree holds
 * the address bar, the suggestion view, a content frame with install tips and a page container
 * holding a home PageView and a web PageView, and the toolbar. Later calls switch between the home
 * and web views, toggle full-screen, night and image modes, and show bubbles, mostly through
 * MiniQbApp's tab manager. Closing runs closeWithAnimation, then an optional exit slide, then
 * doClose, onClose and dialogDismiss, which unregister listeners, dismiss the dialog and restore
 * the orientation.
 */
package com.tencent.mtt.miniqb.base.ui;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.tbscommonbasemodule.tencent.common.http.Apn;
import com.tencent.mtt.miniqb.basemodule.utils.LogUtils;
import com.tencent.mtt.miniqb.basemodule.utils.ScreenUtils;
import com.tbscommonbasemodule.tencent.common.utils.UrlUtils;
import com.tbscommonbasemodule.tencent.framework.net.monitor.NetworkCallback;
import com.tbscommonbasemodule.tencent.framework.net.monitor.NetworkMonitor;
import com.tbscommonbasemodule.tencent.framework.task.listener.TaskEvent;
import com.tbscommonbasemodule.tencent.framework.task.listener.TaskListener;
import com.tencent.mtt.miniqb.base.BasePageContainer;
import com.tencent.mtt.miniqb.base.BitmapRenderer;
import com.tencent.mtt.miniqb.base.ConfigManager;
import com.tencent.mtt.miniqb.base.MiniQbApp;
import com.tencent.mtt.miniqb.base.PageData;
import com.tencent.mtt.miniqb.base.PageSettings;
import com.tencent.mtt.miniqb.base.PrefsManager;
import com.tencent.mtt.miniqb.base.TabManager;
import com.tencent.mtt.miniqb.base.ui.addressbar.AddressBar;
import com.tencent.mtt.miniqb.base.ui.addressbar.OverlayManager;
import com.tencent.mtt.miniqb.base.ui.addressbar.PageState;
import com.tencent.mtt.miniqb.base.ui.addressbar.SearchInput;
import com.tencent.mtt.miniqb.base.ui.addressbar.SuggestionItem;
import com.tencent.mtt.miniqb.base.ui.addressbar.SuggestionManager;
import com.tencent.mtt.miniqb.base.ui.bubble.BubbleHelper;
import com.tencent.mtt.miniqb.base.ui.bubble.BubbleMessage;
import com.tencent.mtt.miniqb.base.ui.bubble.BubbleText;
import com.tencent.mtt.miniqb.base.ui.bubble.MessageBubble;
import com.tencent.mtt.miniqb.base.ui.favor.store.FavorManager;
import com.tencent.mtt.miniqb.base.ui.menu.BrowserMenu;
import com.tencent.mtt.miniqb.base.ui.popup.PopupManager;
import com.tencent.mtt.miniqb.base.ui.quit.QuitConfirmDialog;
import com.tencent.mtt.miniqb.base.ui.toolbar.Toolbar;
import com.tencent.mtt.miniqb.basemodule.resource.ResourceUtils;
import com.tencent.mtt.miniqb.basemodule.stat.MiniQbLoginManager;
import com.tencent.mtt.miniqb.basemodule.stat.StatManager;
import com.tencent.mtt.miniqb.basemodule.ui.ToastUtils;
import com.tencent.mtt.miniqb.basemodule.ui.dialog.loading.LoadingDialogManager;
import com.tencent.mtt.miniqb.basemodule.utils.DeviceUtils;
import com.tencent.mtt.miniqb.basemodule.utils.PackageUtils;
import com.tencent.mtt.miniqb.collect.StatCollector;
import com.tencent.mtt.miniqb.download.business.DownloadManager;
import com.tencent.mtt.miniqb.download.business.DownloadPrompt;
import com.tencent.mtt.miniqb.download.business.DownloadStrings;
import com.tencent.mtt.miniqb.download.business.core.DownloadListener;
import com.tencent.mtt.miniqb.download.business.install.InstallClient;
import com.tencent.mtt.miniqb.download.business.core.DownloadTaskListener;
import com.tencent.mtt.miniqb.download.business.install.InstallManager;
import com.tencent.mtt.miniqb.download.engine.service.QbScheduler;
import com.tencent.mtt.miniqb.download.engine.task.model.impl.file.DownloadTask;
import com.tencent.mtt.miniqb.download.engine.task.util.open.FileOpener;
import com.tencent.mtt.miniqb.render.RenderScheduler;
import com.tencent.mtt.miniqb.report.ExitReporter;
import com.tencent.mtt.miniqb.utils.MidPageSettings;
import com.tencent.mtt.miniqb.utils.UiUtils;
import com.tencent.mtt.suggest.SuggestionView;
import com.tencent.smtt.export.external.interfaces.IX5WebSettings;
import com.tencent.smtt.export.external.interfaces.IX5WebViewBase;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Set;

public class MidPageView implements SearchManager.OnDismissListener, View.OnClickListener,
	View.OnFocusChangeListener, TaskListener, PageManager.Listener {

	/**
	 * Static, so it is shared by every instance. The constructor copies it from the current page,
	 * and dialogDismiss compares it with the menu's mode and pushes it back to the current web
	 * view when they differ.
	 */
	private static boolean s_dayMode = true;
	/**
	 * State sets for state-list drawables. A negated attribute, as in disabledStates, matches only
	 * when that state is false. The arrays are public and mutable.
	 */
	public static int[] pressedEnabledStates = new int[]{
			android.R.attr.state_pressed, android.R.attr.state_enabled};
	public static int[] disabledStates = new int[]{-android.R.attr.state_enabled};
	public static int[] enabledStates = new int[]{android.R.attr.state_enabled};
	public static int[] selectedEnabledStates = new int[]{
			android.R.attr.state_selected, android.R.attr.state_enabled};
	/**
	 * Resolved through ResourceUtils once per instance, when the object is constructed.
	 */
	private final int colorBlack = ResourceUtils.getColor("theme_common_color_black");
	private final int colorWhite = ResourceUtils.getColor("theme_common_color_white");
	private final int colorTransparent = ResourceUtils.getColor("theme_common_color_transparent");
	/**
	 * Both views go into pageContainer at index 0. homePageView is added second, so it ends at
	 * child 0 and webPageView at child 1, which is why enterHomePage selects index 0.
	 */
	public PageView webPageView;
	public PageView homePageView;

	/**
	 * Null until setupWindow runs, and set back to null at the end of dialogDismiss.
	 * isDialogShowing and getDialog depend on this.
	 */
	private MiniDialog dialog = null;
	/**
	 * Cleared by destroy. After that, ensureBubble fails and showFullScreenButton cannot create
	 * the button.
	 */
	private Context context = null;
	private FrameLayout contentFrame;
	private LinearLayout contentLayout;
	/**
	 * Created lazily by showFullScreenButton and placed in contentFrame. The layout and size
	 * listeners in initUI keep repositioning and resizing it.
	 */
	private MidPagePopupView fullScreenButton = null;
	private LinearLayout toolbarLayout = null;
	private QBFrameLayout rootLayout = null;
	private AddressBar addressBar = null;
	private SuggestionView suggestionView = null;
	private Toolbar toolbar = null;
	private PageContainer pageContainer;
	private QuitConfirmDialog quitConfirmDialog = null;
	/**
	 * Only windowType 0 can start in full-screen. After that it changes only through
	 * toggleFullScreen.
	 */
	private boolean fullScreenMode = false;
	private boolean pendingFlag = false;
	private String statId = null;
	/**
	 * When true, the next switchPage to a home URL skips enterHomePage and the home stat once,
	 * then resets the flag. enterHomePage also resets it.
	 */
	private boolean skipStat = false;
	private SuggestionManager suggestionProvider = null;

	/**
	 * 0 shows the address bar and allows full-screen mode. Any other value hides the address bar
	 * and toolbar and shows the suggestion view instead. 1 also selects the overlay layout in
	 * setupWindow and suppresses the splash.
	 */
	private int windowType = 0;

	// 用来标记原始的方向
	private int originalOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;

	private NetworkCallback networkReceiver = null;
	private NetworkMonitor networkMonitor = null;

	private InstallTipsView installTipsView;
	private MessageBubble messageBubble = null;
	/**
	 * True only after ensureBubble succeeded with a non-null context. isBubbleReady checks it
	 * without creating a bubble.
	 */
	private boolean bubbleReady = false;

	/**
	 * Runs on the main looper, so messages sent from any thread are handled on the UI thread.
	 */
	Handler uiHandler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				// Sent by onEnd with a delay of 1000 ms, and removed by cancelRefresh and onClose.
				// It closes the app only when no download is running at delivery time.
				case 10:
					if(!DownloadManager.getInstance().isDownloading()) {
						MiniQbApp.getInstance().close(false);
					}
					break;
				// Sent 1200 ms after the night full-screen toast in onBackPressed, which gives the
				// toast time to appear before the forced close.
				case 11:
					Log.e("destoryMini", "handle close full screen message: ");
					MiniQbApp.getInstance().close(true, "fromNativeCall", false);
					break;
				// Sent by sendMessageWhat with a String. A non-String obj would fail the cast.
				case 12:
					if (msg.obj != null) {
						String text = (String) msg.obj;
						showBubbleMessage(text);
					}
					break;
				// Sent by showMessage, with the bubble mode in arg1.
				case 13:
					if (msg.obj != null && msg.obj instanceof BubbleMessage) {
						BubbleMessage message = (BubbleMessage) msg.obj;
						handleMessageBubble(message, msg.arg1);
					}
					break;
				case 14:
					if (msg.obj != null) {
						String tips = (String) msg.obj;
						showBubbleNotice(tips);
					}
					break;
				default:
					break;
			}
		}
	};
	/**
	 * Posted by scheduleDismissCheck. It does nothing once the dialog is gone, so late download
	 * events cannot touch the tips.
	 */
	Runnable refreshTask = new Runnable() {
		@Override
		public void run() {
			if (isDialogShowing()) {
				updateInstallTips();
			}
		}
	};
	/**
	 * Counts onTaskUpdate calls so that only every fifth update triggers a refresh.
	 */
	int eventCount = 0;
	/**
	 * Non-null exactly while an exit slide is running. The listeners and cancelAnimation reset it,
	 * and isAnimating reads it.
	 */
	private ValueAnimator slideAnimator = null;

	/**
	 * originalOrientation saves the requested orientation before the lock, so dialogDismiss can
	 * restore it.
	 */
	public MidPageView(Context context, String url) {
		this.context = context;
		skipStat = false;
		if (context instanceof Activity) {
			originalOrientation = ((Activity) context).getRequestedOrientation();
			OrientationHelper.getInstance().lockOrientation((Activity) context, ActivityInfo.SCREEN_ORIENTATION_BEHIND, 2);
		}

		TabManager tablManager = MiniQbApp.getInstance().getTabManager();
		if (tablManager != null && tablManager.getCurrentPage() != null) {
			s_dayMode = tablManager.getCurrentPage().isDayMode();
		}

		this.suggestionProvider = SuggestionManager.getInstance();
		// Paused downloads and the scheduler are resumed only when hasInstance reports an existing
		// manager. In either branch this object is added as a listener.
		if (DownloadManager.hasInstance()) {
			LogUtils.log("ZHTAG", "has Instance.");
			DownloadManager.getInstance().addListener(this);

			if(PageSettings.getInstance().isAutoResumeEnabled()) {
				DownloadManager.getInstance().resumeAll();
			}

			QbScheduler.getInstance(this.context).resume();
		} else {
			LogUtils.log("ZHTAG", "has not Instance.");
			DownloadManager.getInstance().addListener(this);
		}

		PageManager.getInstance().addListener(this);
		initNetworkListener();
	}

	/**
	 * Reloads the secondary page each time a connectivity broadcast arrives while the network is
	 * connected. Any exception from the reload path is swallowed. The callback is registered only
	 * when there is a context, and onClose stops the monitor.
	 */
	private void initNetworkListener() {
		networkReceiver = new NetworkCallback() {
			@Override
			public void onNetworkChanged(Intent intent) {
				if (intent != null
						&& ConnectivityManager.CONNECTIVITY_ACTION.equalsIgnoreCase(intent
								.getAction())) {
					LogUtils.log("MFLOG-connection", "net changed is connected: " + Apn.isNetworkConnected());
					try {
						if (Apn.isNetworkConnected()) {
							TabManager tablManager = MiniQbApp.getInstance().getTabManager();
							if (tablManager != null) {
								PageData page = tablManager.getSecondaryPage();
								if (page != null) {
									LogUtils.log("MFLOG-connection", "net changed url : "
											+ page.getUrl());
									page.reload();
								}
							}
						}
					} catch (Exception e) {
					}

				}
			}
		};
		if (context != null) {
			networkMonitor = NetworkMonitor.getInstance();
			networkMonitor.register(networkReceiver);
			networkMonitor.start(context);
		}
	}

	/**
	 * Implemented in initUI to resize the full-screen button whenever the root layout's size
	 * changes.
	 */
	protected interface SizeChangeListener {

		public void onSizeChanged(QBFrameLayout view);
	}

	/**
	 * Requires initUI to have created rootLayout first, because the background layout is added to
	 * it. With fullScreen and windowType 1, the children are stacked in a FrameLayout, so the bars
	 * draw over the content added first, and the dialog uses a full-screen theme. Otherwise a
	 * vertical LinearLayout places the content frame, with weight 1, between the address bar and
	 * suggestion view above and the toolbar below.
	 */
	private void setupWindow(final boolean fullScreen, final String url, int windowType,
			boolean showSplash) {

		contentFrame = new FrameLayout(context);
		LinearLayout.LayoutParams contentParams = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 1);
		AppContext.getInstance().attachFrame(contentFrame);

		addressBar = new AddressBar(context, fullScreenMode, url);
		suggestionView = new SuggestionView(context, url, "", fullScreen);
		toolbar = new Toolbar(context);
		if (fullScreen && windowType == 1) {
			FrameLayout backroundLayout = new FrameLayout(context);
			FrameLayout.LayoutParams backgroundParams = new FrameLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			backroundLayout.setLayoutParams(backgroundParams);
			backroundLayout.addView(contentFrame, contentParams);
			backroundLayout.addView(addressBar);
			backroundLayout.addView(suggestionView);
			backroundLayout.addView(toolbar);
			rootLayout.addView(backroundLayout);
			dialog =
					new MiniDialog(context, android.R.style.Theme_Light_NoTitleBar_Fullscreen);
		} else {
			LinearLayout backroundLayout = new LinearLayout(context);
			FrameLayout.LayoutParams backgroundParams = new FrameLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			backroundLayout.setLayoutParams(backgroundParams);
			backroundLayout.setOrientation(LinearLayout.VERTICAL);
			backroundLayout.addView(addressBar);
			backroundLayout.addView(suggestionView);
			backroundLayout.addView(contentFrame, contentParams);
			backroundLayout.addView(toolbar);
			rootLayout.addView(backroundLayout);

			dialog =
					new MiniDialog(context, ResourceUtils.getIdentifier("x5_dialogTheme", "style"));
		}
		// Must come before setContentView below, because Android rejects window feature requests
		// once content has been added.
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

		if (DeviceUtils.getSdkVersion() >= Build.VERSION_CODES.GINGERBREAD_MR1)
			dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,
					WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);

		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(colorTransparent));
		dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

		// The splash is a white ImageView with the logo rendered at screen size. If rendering
		// throws, only the white background shows. It is added after the page layout, so it covers
		// it, and it removes itself once its fade ends.
		if (showSplash) {
			if (windowType != 1) {
				final FrameLayout splashFrame = new FrameLayout(context);

				ImageView splashView = new ImageView(context);
				splashView.setBackgroundColor(colorWhite);

				long split = System.currentTimeMillis();
				try {
					Bitmap logoBmp = BitmapRenderer.render(
							DeviceUtils.getScreenWidth(context),
							DeviceUtils.getScreenHeight(context),
							ResourceUtils.getDrawableId("miniqb_logo"),
							true
					).bitmap;
					splashView.setImageBitmap(logoBmp);
				} catch (Throwable throwable) {
					throwable.printStackTrace();
				}
				split = System.currentTimeMillis() - split;
				LogUtils.log("MidPageView", "init splash bitmap cost: " + split + " ms");

				splashFrame.addView(splashView);

				// The fade waits 1000 ms and then takes 250 ms, so the splash is gone about 1.25 s
				// after it starts.
				AlphaAnimation animation = new AlphaAnimation(1.0f, 0.0f);
				animation.setStartOffset(1000);
				animation.setDuration(250);
				animation.setAnimationListener(new Animation.AnimationListener() {

					@Override
					public void onAnimationStart(Animation animation) {
					}

					@Override
					public void onAnimationRepeat(Animation animation) {
					}

					@Override
					public void onAnimationEnd(Animation animation) {
						rootLayout.removeView(splashFrame);
					}
				});
				splashFrame.startAnimation(animation);
				rootLayout.addView(splashFrame);
			}
		}
		// The window attributes are applied after show(), forcing the dialog to MATCH_PARENT in
		// both directions with a dim amount of 0.75.
		dialog.getWindow().setContentView(rootLayout);
		dialog.show();
		AppContext.getInstance().attachRootView(rootLayout);
		WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
		lp.dimAmount = 0.75f;
		lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
		lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
		dialog.getWindow().setAttributes(lp);
	}

	/**
	 * The order matters: rootLayout and its listeners are created first, setupWindow adds the bars
	 * and shows the dialog, then the content layout, install tips and page views are placed inside
	 * contentFrame. When fullScreen is true and windowType is not 0, fullScreenMode stays false,
	 * but the bars are still hidden below.
	 */
	@SuppressLint("NewApi")
	public void initUI(final boolean fullScreen, final String url, final int windowType,
			final boolean animate) {
		this.windowType = windowType;
		if (windowType == 0) {
			fullScreenMode = fullScreen;
		} else {
			fullScreenMode = false;
		}
		final boolean shouldShowSplash = PageSettings.getInstance().shouldShowSplash();
		Log.e("MFLOG-qblog", "MidPageView:initUI shouldShowSplash: " + shouldShowSplash);
		FrameLayout.LayoutParams rootParams = new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

		rootLayout = new QBFrameLayout(context) {
			@Override
			protected void dispatchDraw(Canvas canvas) {

				// A NullPointerException thrown while drawing children is printed and swallowed,
				// so the render scheduling below still runs on each draw.
				try {
					super.dispatchDraw(canvas);
				} catch (NullPointerException e) {
					e.printStackTrace();
				}

				// 滑入动画时，在动画结束后再开启渲染
				if (!animate || shouldShowSplash) {
					RenderScheduler.getInstance().scheduleRender();
				}
			}
		};
		// On API 14 and later, the root layout is padded for system bars.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			rootLayout.setFitsSystemWindows(true);
		}
		rootLayout.setLayoutParams(rootParams);

		// Repositions the full-screen button after every layout pass, as long as the button
		// exists.
		rootLayout.getViewTreeObserver().addOnGlobalLayoutListener(
				new ViewTreeObserver.OnGlobalLayoutListener() {

					@Override
					public void onGlobalLayout() {
						if (fullScreenButton != null && rootLayout != null) {
							fullScreenButton.applyPosition();
						}
					}
				});

		rootLayout.setSizeListener(new SizeChangeListener() {

			@Override
			public void onSizeChanged(QBFrameLayout view) {
				if (fullScreenButton != null && rootLayout != null) {
					fullScreenButton.resize(rootLayout.getWidth(), rootLayout.getHeight());
				}

			}
		});
		setupWindow(fullScreen, url, windowType, shouldShowSplash);

		contentLayout = new LinearLayout(context);
		FrameLayout.LayoutParams linearParams = new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		contentLayout.setLayoutParams(linearParams);
		contentLayout.setOrientation(LinearLayout.VERTICAL);
		contentFrame.addView(contentLayout);

		// The button is shown only for windowType 0 or 2-and-up. windowType 1 gets the hidden bars
		// but no button.
		if (fullScreen) {
			showFullScreenMode();
			if (windowType != 1) {
				showFullScreenButton();
			}
		} else {
			showNormalMode();
			hideFullScreenButton();
		}

		if (windowType != 0) {
			addressBar.setVisibility(View.GONE);
		} else {
			suggestionView.setVisibility(View.GONE);
		}
		// Added before the page container, so the tips sit above it. When tips are disabled,
		// addInstallQBTips adds nothing.
		addInstallQBTips(contentLayout);
		updateInstallTips();
		pageContainer = new PageContainer(context);
		pageContainer.setBackgroundColor(colorWhite);
		// A height of 0 with weight 1 gives the container all vertical space the tips leave.
		LinearLayout.LayoutParams pageParams = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, 0, 1);
		pageContainer.setLayoutParams(pageParams);
		contentLayout.addView(pageContainer);

		FrameLayout.LayoutParams pageViewParams = new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		webPageView = new PageView(context);
		homePageView = new PageView(context);
		pageContainer.addView(webPageView, 0, pageViewParams);
		pageContainer.addView(homePageView, 0, pageViewParams);
		// Starts on the web view. enterHomePage and exitHomePage later swap the two visibilities.
		homePageView.setVisibility(View.INVISIBLE);

		if ((windowType != 0) || fullScreen) {
			toolbar.setVisibility(View.GONE);
		}

		resetSearchBar();

		// This condition is the inverse of the one in dispatchDraw, so rendering is scheduled
		// either on every draw or once the slide ends, never both.
		if (animate && !shouldShowSplash) {
			slideInPage();
		}
	}

	/**
	 * Does nothing when the container is null or tips are disabled, leaving installTipsView null,
	 * which updateInstallTips and hideInstallTips allow for. On click, a bundle is built with
	 * positionId (-1 when there is no tab manager) and feature and function ids, and one of two
	 * startInstall overloads is called depending on InstallManager.isInstalled().
	 */
	private void addInstallQBTips(LinearLayout contentLayout) {
		if (contentLayout == null || !PageSettings.getInstance().isInstallTipsEnabled()) {
			LogUtils.log("MidPageView", "prepareInstallQBTips: push tips not enabled, return");
			return;
		}

		installTipsView = new InstallTipsView(context);
		String wording =
				ResourceUtils.getString("miniqb_installqb_tips_wording");
		installTipsView.setWording(wording);

		View.OnClickListener listener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Bundle bundle = new Bundle();
				String posStr =
						MiniQbApp.getInstance().getTabManager() != null ? Integer.toString(MiniQbApp
								.getInstance().getTabManager().getPositionId()) : Integer
								.toString(-1);
				bundle.putString("param_key_positionid", posStr);

				bundle.putString("param_key_featureid", "MiniQB");
				bundle.putString("param_key_functionid", "0104");
				if (InstallManager.getInstance().isInstalled()) {
					InstallManager.getInstance().startInstall(context,
							"AATQB65",
							"AATQB66",
							dialog,
							bundle);
					StatManager.getInstance().report("AATQB64");
				} else {
					InstallManager.getInstance().startInstall(
							context,
							"AATQB65",
							"AATQB66",
							null,
							null,
							dialog,
							bundle);
				}

			}
		};

		installTipsView.setTipsClickListener(listener);
		contentLayout.addView(installTipsView);
	}

	/**
	 * Only on API 11 and later. The root starts shifted right by the screen width, waits 200 ms,
	 * then slides to 0 over 200 ms, and scheduleRender runs on completion.
	 */
	@SuppressLint("NewApi")
	public void slideInPage() {
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
			int screenWidth = ScreenUtils.getScreenWidth(AppContext.getInstance().getActivity());
			rootLayout.setTranslationX(screenWidth);
			rootLayout.animate().setDuration(200).setStartDelay(200).translationX(0)
				.setListener(new Animator.AnimatorListener() {

					@Override
					public void onAnimationStart(Animator animation) {
					}

					@Override
					public void onAnimationRepeat(Animator animation) {
					}

					@Override
					public void onAnimationEnd(Animator animation) {
						RenderScheduler.getInstance().scheduleRender();
					}

					@Override
					public void onAnimationCancel(Animator animation) {
					}
				}).start();

			// 延时复位平移
			rootLayout.postDelayed(new Runnable() {
				@Override
				public void run() {
					if (rootLayout != null) {
						rootLayout.setTranslationX(0);
					}
				}
			}, 500);
		}
	}

	/**
	 * Forwards onSizeChanged to a single listener after the framework has applied the new size.
	 */
	protected static class QBFrameLayout extends FrameLayout {

		private SizeChangeListener sizeListener = null;

		public QBFrameLayout(Context context) {
			super(context);
		}

		public QBFrameLayout(Context context, AttributeSet attrs) {
			super(context, attrs);

		}

		public QBFrameLayout(Context context, AttributeSet attrs, int defStyle) {
			super(context, attrs, defStyle);
		}

		@Override
		protected void onSizeChanged(int w, int h, int oldw, int oldh) {

			super.onSizeChanged(w, h, oldw, oldh);
			if (sizeListener != null) {
				sizeListener.onSizeChanged(this);
			}
		}

		public void setSizeListener(SizeChangeListener listener) {
			this.sizeListener = listener;

		}

	}

	/**
	 * After this, ensureBubble and isBubbleReady return false because context is null. addressBar
	 * is released and nulled. toolbar is released, but the field keeps it.
	 */
	public void destroy() {
		context = null;
		if (addressBar != null) {
			addressBar.release();
			addressBar = null;
		}

		if (toolbar != null) {
			toolbar.release();
		}

		if (messageBubble != null) {
			messageBubble = null;
		}
		bubbleReady = false;
	}

	private void resetSearchBar() {

		addressBar.reset();

	}

	/**
	 * Posts rather than running directly, so updateInstallTips always runs on the main looper
	 * whatever thread reports download progress.
	 */
	public void scheduleDismissCheck() {
		uiHandler.post(refreshTask);
	}

	/**
	 * Posted on the current page's content view. It refreshes the tips and, when the settings ask
	 * for it, shows the install dialog and clears MiniQbApp.needsRefresh.
	 */
	public void refreshAfterDownload() {
		MiniQbApp.getInstance().getTabManager().getCurrentPage().getContentView()
				.post(new Runnable() {
					@Override
					public void run() {
						updateInstallTips();
						PageSettings pageSettings = PageSettings.getInstance();
						if (pageSettings.shouldShowInstallBlock()) {
							showInstallBlockDialog(context);
							MiniQbApp.getInstance().needsRefresh = false;
						}
					}
				});
	}

	/**
	 * Shown only when tips are enabled and isInstalled() is true. Each showing reports a stat. In
	 * every other case the tips are hidden.
	 */
	public void updateInstallTips() {
		if (installTipsView != null) {
			PageSettings pageSettings = PageSettings.getInstance();
			if (pageSettings.isInstallTipsEnabled()) {
				if (InstallManager.getInstance().isInstalled()) {
					installTipsView.show();
					StatManager.getInstance().report("AATQB63");
				} else {
					installTipsView.hide();
				}
			} else {
				installTipsView.hide();
			}
		}
	}

	public void hideInstallTips() {
		if (installTipsView != null) {
			installTipsView.hide();
		}
	}

	/**
	 * Only windowType 1 shows the suggestion view. Other types leave it as initUI set it.
	 */
	public void showSuggestView() {
		if (windowType == 1) {
			suggestionView.show(true);
		}
	}

	public boolean isDialogShowing() {
		if (dialog != null && dialog.isShowing()) {
			return true;
		} else {
			return false;
		}
	}

	public SearchInput getSearchInput() {
		return addressBar.getInput();
	}

	/**
	 * Ignores the secondary page, both home URLs and any URL whose host, or whose original URL's
	 * host, is the portal host. For example, a loading page sets the address text to its URL only
	 * while the input is empty, so text being typed is kept. Once the page is loaded, the toolbar
	 * is reset, the text is cleared, and the title is shown.
	 */
	public void updateAddressBar(PageData page) {
		TabManager tm = MiniQbApp.getInstance().getTabManager();
		if (page != null && (tm == null || page != tm.getSecondaryPage())) {
			String url = page.getUrl();
			String originalUrl = page.getOriginalUrl();
			boolean isPortalPage = "portal.example".equals(UrlUtils.getHost(url))
					|| "portal.example".equals(UrlUtils.getHost(originalUrl));
			if (!TextUtils.isEmpty(url) && !MiniQbApp.HOME_URL.equals(url)
					&& !MiniQbApp.HOME_URL_ALT.equals(url) && !isPortalPage) {
				PageState state = page.getPageState();
				if (state.type == PageState.TYPE_LOADING && TextUtils.isEmpty(addressBar.getInputText())) {
					addressBar.setInputText(page.getUrl());
				}
				if (state.type == PageState.TYPE_LOADED) {
					resetToolbar(true);
					addressBar.setInputText(page.getTitle());
				}
			}
		}
	}

	/**
	 * Also blurs the current page, so focus leaves the page whenever the toolbar resets. The
	 * address text is cleared only when clearText is true.
	 */
	public void resetToolbar(boolean clearText) {
		if (toolbar != null) {
			toolbar.reset();
		}
		TabManager tm = MiniQbApp.getInstance().getTabManager();
		if (tm != null && tm.getCurrentPage() != null) {
			tm.getCurrentPage().requestBlur();
		}

		if (addressBar != null && clearText) {
			addressBar.clear();
		}
	}

	/**
	 * Goes through ensureBubble, so a bubble may be created just to be hidden.
	 */
	public void hideBubble() {
		if (ensureBubble()) {
			messageBubble.hide();
		}
	}

	/**
	 * Unlike ensureBubble, this never creates a bubble.
	 */
	private boolean isBubbleReady() {
		return (context != null && messageBubble != null && bubbleReady);
	}

	public void showBubbleText(String text) {
		if (ensureBubble()) {
			messageBubble.showText(text);
		}

	}

	public void setBubbleMessage(String text) {
		if (ensureBubble()) {
			BubbleText bubbleText = messageBubble.getText();
			if (bubbleText != null) {
				bubbleText.setText(text);
			}
		}
	}

	public boolean isBubbleShown() {
		if (isBubbleReady()) {
			return messageBubble.isShown();
		} else {
			return false;
		}
	}

	/**
	 * Creates the bubble on first use and returns true while a context exists. With a null context
	 * it marks the bubble not ready and returns false, so every bubble call after destroy does
	 * nothing.
	 */
	public boolean ensureBubble() {
		if (context == null) {
			bubbleReady = false;
		} else {
			if (messageBubble == null) {
				messageBubble = new MessageBubble(context);
			}
			bubbleReady = true;
			return true;
		}
		return false;
	}

	/**
	 * Pending what-10 messages are removed first, so a delayed close cannot fire during teardown.
	 * The listeners are removed, pages are cleared and flushed, and the network monitor is stopped
	 * with any exception printed. The dialog is dismissed only if it is still showing, and
	 * rendering is cancelled last.
	 */
	public void onClose() {
		LogUtils.log("miniqb", "close:");
		uiHandler.removeMessages(10);
		DownloadManager.getInstance().removeListener(this);
		PageManager manager = PageManager.getInstance();
		if (manager != null) {
			manager.removeListener(this);
			manager.clearAll(true);
			manager.flush();
		}
		if (networkMonitor != null) {
			try {
				networkMonitor.stop(context);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		if (dialog != null && dialog.isShowing()) {
			LogUtils.log("DevTestMiniQB", "close call dialogDismiss");
			dialogDismiss();
		}
		RenderScheduler.getInstance().cancelRender();
	}

	/**
	 * Everything after the dismiss runs even when the dialog was already gone, so calling this
	 * directly still restores state. It pushes s_dayMode back to the current web view when it
	 * differs from the menu mode. It turns automatic image loading back on for the web views the
	 * manager lists, restores the orientation, resets MiniQbApp, and drops the dialog.
	 */
	protected void dialogDismiss() {
		LogUtils.log("miniqb", "dialogDismiss:into");

		if (dialog != null && dialog.isShowing()) {
			LogUtils.log("DevTestMiniQB", "real close MiniQB dlg");
			dialog.dismiss();
		}

		boolean isDay = isDayMode();

		PageData page = null;
		if (MiniQbApp.getInstance().getTabManager() != null) {
			page = MiniQbApp.getInstance().getTabManager().getCurrentPage();
		}

		if (s_dayMode != isDay) {
			if (page != null && page.getWebView() != null) {
				page.getWebView().setDayOrNight(s_dayMode);
			}
		}

		if (MiniQbApp.getInstance().getWebViewManager() != null) {
			List<WeakReference<IX5WebViewBase>> webViews =
					(MiniQbApp.getInstance().getWebViewManager().getAllWebViewIgnoreMiniQB());
			if (webViews != null) {
				for (final WeakReference<IX5WebViewBase> webViewRef : webViews) {
					if (webViewRef != null && webViewRef.get() != null) {
						final IX5WebSettings settings = webViewRef.get().getSettings();
						if (settings != null) {
							settings.setLoadsImagesAutomatically(true);
						}
					}
				}
			}
		}

		// The orientation requested before the constructor locked it is restored.
		if (context instanceof Activity) {
			OrientationHelper.getInstance().lockOrientation((Activity) context,
					originalOrientation, 2);
		}
		MiniQbApp.getInstance().reset();

		dialog = null;
	}

	/**
	 * Returns null before initUI and after dialogDismiss.
	 */
	public MidPageView.MiniDialog getDialog() {
		return dialog;
	}

	@Override
	public void onClick(View v) {
	}

	/**
	 * Does nothing with a null context. When the package looked up by getPackageInfo exists and
	 * isQbPreferred is false, backIntent is started, or MiniQbApp is opened if backIntent is null.
	 * Otherwise an install is started with the given stat ids, a fixed message, backIntent and
	 * extra.
	 */
	public static void openQBBrowser(Context context, String installStatId, String downloadStatId,
			Intent backIntent, Bundle extra) {

		if (context != null) {
			if (PackageUtils.getPackageInfo("com.tencent.mtt", context.getApplicationContext(), 0) != null
					&& !ConfigManager.getInstance().isQbPreferred()) {
				if (backIntent != null) {
					context.startActivity(backIntent);
				} else {
					MiniQbApp.getInstance().open(context);
				}
			} else {
				InstallManager.getInstance().startInstall(
						context,
						installStatId,
						downloadStatId,
						"正在下载最新版QQ浏览器",
						null,
						backIntent,
						extra);
			}
		}
	}

	/**
	 * A current page with a non-blank URL is reloaded. A null or blank URL is treated as HOME_URL.
	 * For example, on a blank page, url becomes HOME_URL, the secondary page is reloaded and the
	 * home view is shown. On a page already at HOME_URL, both pages are reloaded.
	 */
	public void showHomePage() {
		PageData page = null;
		if (MiniQbApp.getInstance().getTabManager() != null) {
			page = MiniQbApp.getInstance().getTabManager().getCurrentPage();
		}
		if (page != null) {
			String url = page.getUrl();
			if (url != null && !url.equalsIgnoreCase(MiniQbApp.BLANK_URL)) {
				page.reload();
			} else {
				url = MiniQbApp.HOME_URL;
			}
			if (!TextUtils.isEmpty(url) && url.equalsIgnoreCase(MiniQbApp.HOME_URL)) {
				MiniQbApp.getInstance().getTabManager().getSecondaryPage().reload();
				if (homePageView != null) {
					homePageView.setVisibility(View.VISIBLE);
					webPageView.setVisibility(View.INVISIBLE);
				}
			}
		}
	}

	/**
	 * The menu and bubble are dismissed before the app closes.
	 */
	public void onPageExit() {
		if (toolbar != null) {
			toolbar.dismissMenu();
		}
		hideBubble();
		MiniQbApp.getInstance().close(true);
	}

	/**
	 * A new dialog is built on each call. The field keeps the latest one for onBackPressed and
	 * hideQuitConfirm.
	 */
	public void showQuitDialog() {
		quitConfirmDialog = new QuitConfirmDialog(context);
		quitConfirmDialog.show();
	}

	/**
	 * isDayMode holds the old mode, and every change applies its opposite. For example, going from
	 * day (true) to night, a secondary page still in day mode gets its solar flag set,
	 * setDayOrNight(false) and a black background. Each page still in the old mode is refreshed
	 * and given a fast-scroller icon. That icon is chosen from the page's isDayMode after the
	 * refresh and its solar flag, and the same icon is also set on the secondary page.
	 */
	public void toggleNightMode() {
		boolean isDayMode = true;
		if (BrowserMenu.getInstance() != null) {
			isDayMode = BrowserMenu.getInstance().getDayOrNight();
		}
		BrowserMenu.getInstance().switchNightMode(!isDayMode);
		PageData page = null;
		if (MiniQbApp.getInstance().getTabManager() != null
				&& MiniQbApp.getInstance().getTabManager().getSecondaryPage() != null) {
			page = MiniQbApp.getInstance().getTabManager().getSecondaryPage();
		}

		addressBar.invalidate();

		if (installTipsView != null) {
			installTipsView.invalidate();
		}

		toolbar.invalidate();
		if (isBubbleReady()) {
			messageBubble.applyNightMode();
		}

		if (page != null && page.isDayMode() == isDayMode) {
			page.getWebView().setPageSolarEnableFlag(true);
			page.getWebView().setDayOrNight(!isDayMode);
			page.getContentView().setBackgroundColor(!isDayMode ? colorWhite : colorBlack);
			page.getContentView().postInvalidate();
		}
		List<PageData> pages = null;

		if (MiniQbApp.getInstance().getTabManager() != null) {
			pages = MiniQbApp.getInstance().getTabManager().getPages();
		}
		if (pages != null && pages.size() > 0) {
			for (PageData pg : pages) {
				if (!(pg == null || pg.getWebView() == null)
						&& pg.isDayMode() == isDayMode) {
					pg.refresh();
					Drawable drawable = null;
					if (pg != null) {
						if ((!pg.isDayMode()) && pg.getWebView().getPageSolarEnableFlag()) {
							drawable = ResourceUtils.getDrawable("x5_fast_scroller_nightmode");
						} else {
							drawable = ResourceUtils.getDrawable("x5_fast_scroller");
						}
						if (pg != null && drawable != null) {
							pg.setIcon(drawable);
						}
					}

					if (page != null && drawable != null) {
						page.setIcon(drawable);
					}
				}
			}
		}
	}

	public void toggleImageMode() {

		// Each web view has its own setting flipped, so mixed states stay mixed. imagesWereShown ends
		// as the value read last (from the secondary page if there is one) and decides the toast
		// and the stored preference: true means images were on and are now off.
		boolean imagesWereShown = true;
		// All work, including the web views outside the tab list, happens only when a tab manager
		// exists.
		TabManager tm = MiniQbApp.getInstance().getTabManager();
		if (tm != null) {
			List<PageData> pages = tm.getPages();
			if (pages != null) {
				int count = pages.size();
				for (int i = 0; i < count; i++) {
					PageData pg = pages.get(i);
					if (pg != null) {
						IX5WebSettings settings = pg.getWebSettings();
						if (settings != null) {
							imagesWereShown = settings.getLoadsImagesAutomatically();
							settings.setLoadsImagesAutomatically(!imagesWereShown);
						}
					}
				}
			}

			if (MiniQbApp.getInstance().getWebViewManager() != null) {
				List<WeakReference<IX5WebViewBase>> webViews =
						(MiniQbApp.getInstance().getWebViewManager().getAllWebViewIgnoreMiniQB());
				if (webViews != null) {
					for (WeakReference<IX5WebViewBase> webViewRef : webViews) {
						if (webViewRef != null && webViewRef.get() != null) {
							IX5WebSettings settings = webViewRef.get().getSettings();
							if (settings != null) {
								imagesWereShown = settings.getLoadsImagesAutomatically();
								settings.setLoadsImagesAutomatically(!imagesWereShown);
							}
						}
					}
				}
			}

			PageData page = tm.getSecondaryPage();
			if (page != null) {
				IX5WebSettings settings = page.getWebSettings();
				if (settings != null) {
					imagesWereShown = settings.getLoadsImagesAutomatically();
					settings.setLoadsImagesAutomatically(!imagesWereShown);
				}
			}

			if (imagesWereShown) {
				ToastUtils.show("无图模式已开启", Toast.LENGTH_SHORT);
			} else {
				ToastUtils.show("无图模式已关闭", Toast.LENGTH_SHORT);
			}

			PrefsManager.getInstance().put("MINIQB_STATE_SHOW_IMAGE", !imagesWereShown);
		}
	}

	/**
	 * Each branch flips the bars first, then the flag, then the button.
	 */
	public void toggleFullScreen() {
		if (!fullScreenMode) {
			showFullScreenMode();
			fullScreenMode = true;
			showFullScreenButton();
		} else {
			showNormalMode();
			fullScreenMode = false;
			hideFullScreenButton();
		}
	}

	public boolean isFullScreen() {
		return fullScreenMode;
	}

	/**
	 * Each view is touched only when its visibility actually differs, which avoids redundant
	 * layout requests. The button is shown only if it has already been created.
	 */
	public void showFullScreenMode() {
		if (toolbar != null && toolbar.getVisibility() != View.GONE) {
			toolbar.setVisibility(View.GONE);
		}
		if (addressBar != null && addressBar.getVisibility() != View.GONE) {
			addressBar.setVisibility(View.GONE);
		}
		if (toolbarLayout != null && toolbarLayout.getVisibility() != View.GONE) {
			toolbarLayout.setVisibility(View.GONE);
		}
		if (fullScreenButton != null && fullScreenButton.getVisibility() != View.VISIBLE) {
			fullScreenButton.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * This uses GONE for the button, while hideFullScreenButton uses INVISIBLE.
	 */
	public void showNormalMode() {
		if (addressBar != null && addressBar.getVisibility() != View.VISIBLE) {
			addressBar.setVisibility(View.VISIBLE);
		}
		if (toolbar != null && toolbar.getVisibility() != View.VISIBLE) {
			toolbar.setVisibility(View.VISIBLE);
		}
		if (toolbarLayout != null && toolbarLayout.getVisibility() != View.VISIBLE) {
			toolbarLayout.setVisibility(View.VISIBLE);
		}
		if (fullScreenButton != null && fullScreenButton.getVisibility() != View.GONE) {
			fullScreenButton.setVisibility(View.GONE);
		}
	}

	/**
	 * On first call, creates a 38 dp square button sized to the current root and adds it to
	 * contentFrame, or returns early with a null context. Below API 16 the button is shown through
	 * alpha, and otherwise through visibility. bringToFront keeps it above views added later
	 * through addView.
	 */
	@SuppressLint("NewApi")
	public void showFullScreenButton() {
		if (fullScreenButton == null) {
			if (context == null) {
				return;
			}

			fullScreenButton = new MidPagePopupView(context, this);

			fullScreenButton.setBackgroundDrawable(
					ResourceUtils.getDrawable("x5_midpage_fullscreen_btn_normal"));

			FrameLayout.LayoutParams buttonParams =
					new FrameLayout.LayoutParams(UiUtils.dpToPx(38F), UiUtils.dpToPx(38F));
			fullScreenButton.setLayoutParams(buttonParams);

			if (rootLayout != null) {
				fullScreenButton.resize(rootLayout.getWidth(), rootLayout.getHeight());
			}

			fullScreenButton.setFocusable(true);

			if (contentFrame != null) {
				contentFrame.addView(fullScreenButton);
			}
		}

		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
			fullScreenButton.setAlpha(1);
		} else if (fullScreenButton.getVisibility() != View.VISIBLE) {
			fullScreenButton.setVisibility(View.VISIBLE);
		}
		if (fullScreenButton != null && fullScreenButton.getParent() != null) {
			fullScreenButton.bringToFront();
		}
	}

	/**
	 * Below API 16 only alpha is set to 0. Otherwise the button becomes INVISIBLE, so it keeps its
	 * place in layout.
	 */
	private void hideFullScreenButton() {

		if (fullScreenButton != null) {
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
				fullScreenButton.setAlpha(0);
			} else {
				if (fullScreenButton != null
						&& fullScreenButton.getVisibility() == View.VISIBLE) {
					fullScreenButton.setVisibility(View.INVISIBLE);
				}
			}
		}
	}

	/**
	 * The toolbar and bubble are reset even for an empty URL, which otherwise only logs. The URL
	 * is lower-cased with Locale.ENGLISH before the home comparisons. A home URL enters the home
	 * view and reports stats unless skipStat consumes them. Any other URL except the landing page
	 * exits home. A special URL with msgBubble set shows the normal or premium bubble text, and
	 * every non-empty URL is recorded.
	 */
	public void switchPage(String targetUrl, String featureId, boolean msgBubble) {

		resetToolbar(false);

		hideBubble();

		if (TextUtils.isEmpty(targetUrl)) {
			LogUtils.log("MidPageView", "switchPage, url==null, return");
		} else {
			Log.d("tbs-MidPageView", "switchPage: " + targetUrl);
			String lowerUrl = targetUrl.toLowerCase(Locale.ENGLISH);
			if (lowerUrl.equals(MiniQbApp.HOME_URL) || lowerUrl.equals(MiniQbApp.HOME_URL_ALT)) {

				if (!skipStat) {
					enterHomePage(true);
				}

				if (!TextUtils.isEmpty(featureId)) {
					StatManager.getInstance().report(featureId);
				}

				if (!skipStat) {
					StatManager.getInstance().report("AWTQB31");
				} else {
					skipStat = false;
				}

			} else {

				Log.d("tbs-MidPageView", "switchpage exithomepage");
				if (!lowerUrl.equalsIgnoreCase("http://landing.example/page.html"))
					exitHomePage(true);

			}

			if (msgBubble && BubbleHelper.isSpecialUrl(lowerUrl)) {
				Log.d("tbs-MidPageView", "switchpage showmessagebuble");
				String message = BubbleHelper.MESSAGE_NORMAL;

				if (ConfigManager.getInstance().isQbPreferred()) {
					message = BubbleHelper.MESSAGE_PREMIUM;
				}

				if (ensureBubble()) {
					messageBubble.showText(message);
				}
			}

			StatCollector.getInstance().record(lowerUrl, StatCollector.TYPE_PAGE);
		}
	}

	/**
	 * The home view replaces the web view and takes focus. The secondary page moves to the front
	 * and the address bar shows an empty address with the search icon. When needUpdateWebIdSet is
	 * true, the current page moves back and its id joins the shared set. The container then
	 * selects index 0, which holds homePageView.
	 */
	public void enterHomePage(boolean needUpdateWebIdSet) {
		LogUtils.log("tbs-MidPageView", "enterHomePage()");

		if (webPageView != null && webPageView.getVisibility() != View.INVISIBLE) {
			webPageView.setVisibility(View.INVISIBLE);
		}

		if (homePageView != null && homePageView.getVisibility() != View.VISIBLE) {
			homePageView.setVisibility(View.VISIBLE);
		}

		if (homePageView != null) {
			homePageView.requestFocus();
		}
		TabManager tm = MiniQbApp.getInstance().getTabManager();
		if (tm != null) {
			PageData secondaryPage = tm.getSecondaryPage();
			if (secondaryPage != null) {
				secondaryPage.moveToFront();
				addressBar.setAddress("", ResourceUtils.getDrawable("x5_midpage_search_icon"));
				secondaryPage.getContentView().postInvalidate();
			}

			if (needUpdateWebIdSet) {
				PageData currentPage = tm.getCurrentPage();

				if (currentPage != null) {
					currentPage.moveToBack();
					int webId = currentPage.getId();
					LogUtils.log("tbs-MidPageView", "enterHomePage() webId = " + webId);
					// The set from the tab manager is changed in place. Entering home adds the
					// current page id, and exitHomePage removes it.
					Set<Integer> webIdSet = tm.getWebIdSet();
					webIdSet.add(webId);
				}
			}

			LogUtils.log("tbs-MidPageView", "enterHomePage() mWebIdWithHomeSet = "
				+ tm.getWebIdSet());
		}

		if (toolbar != null) {
			toolbar.reset();
		}
		pageContainer.setCurrentIndex(0);
		skipStat = false;
	}

	/**
	 * The reverse of enterHomePage: the current page is bound to webPageView and brought to the
	 * front, the address bar shows its title with the URL icon, and its id leaves the set when
	 * needUpdateWebIdSet is true. The secondary page moves back. If there is no current page, only
	 * the view visibility and focus change.
	 */
	public void exitHomePage(boolean needUpdateWebIdSet) {
		LogUtils.log("tbs-MidPageView", "exitHomePage() needUpdateWebIdSet = " + needUpdateWebIdSet);

		if (homePageView != null && homePageView.getVisibility() != View.INVISIBLE) {
			homePageView.setVisibility(View.INVISIBLE);
		}

		if (webPageView != null && webPageView.getVisibility() != View.VISIBLE) {
			webPageView.setVisibility(View.VISIBLE);
		}

		if (webPageView != null) {
			webPageView.requestFocus();
		}

		TabManager tm = MiniQbApp.getInstance().getTabManager();

		if (tm != null) {
			PageData currentPage = tm.getCurrentPage();
			if (currentPage != null) {
				webPageView.bind(currentPage);

				currentPage.moveToFront();
				addressBar.setAddress(MiniQbApp.getInstance().getTabManager().getCurrentPage()
						.getTitle(), ResourceUtils.getDrawable("x5_midpage_url_icon"));

				currentPage.getContentView().postInvalidate();

				if (needUpdateWebIdSet) {
					int webId = currentPage.getId();
					LogUtils.log("tbs-MidPageView", "exitHomePage() webId = " + webId);

					Set<Integer> webIdSet = tm.getWebIdSet();
					webIdSet.remove(webId);
				}
			}

			PageData secondaryPage = tm.getSecondaryPage();

			if (secondaryPage != null) {
				secondaryPage.moveToBack();
			}

			LogUtils.log("tbs-MidPageView", "exitHomePage() mWebIdWithHomeSet = " + tm.getWebIdSet());
		}
	}

	public Toolbar getToolbar() {
		return toolbar;
	}

	public void resetToolbarState() {
		toolbar.resetState();
	}

	public void setAddressBar(String title, Drawable favicon) {
		addressBar.setAddress(title, favicon);
	}

	public void setSearchText(String url) {
		addressBar.setText(url, null);
	}

	/**
	 * Keeps the address bar and the suggestion view showing the same title.
	 */
	public void setPageTitle(String title) {
		addressBar.setAddress(title, null);
		suggestionView.setTitle(title);
	}

	public ArrayList<SuggestionItem> getSuggestions(String text, int type) {
		return suggestionProvider.getSuggestions(text, type);
	}

	/**
	 * Builds a horizontal pill with two texts: a download-added label, and a clickable link that
	 * opens DownloadPrompt and reapplies the current full-screen or normal mode. The drawable set
	 * after the white color replaces it as the background. Text size is converted from 14 dp to
	 * pixels and applied as pixels, so it ignores the user's font scale. Both text colors follow
	 * the menu's day or night state.
	 */
	public static View createToastView(final Context context) {
		LinearLayout toast = new LinearLayout(context);
		ViewGroup.LayoutParams toastParams = new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

		toast.setLayoutParams(toastParams);
		toast.setGravity(Gravity.CENTER);
		toast.setOrientation(LinearLayout.HORIZONTAL);
		toast.setBackgroundColor(ResourceUtils
				.getColor("theme_common_color_white"));
		toast.setBackgroundDrawable(ResourceUtils
				.getDrawable("theme_notification_toast_bkg_normal"));
		int sidePadding = UiUtils.dpToPx(12.0F);
		int verticalPadding = UiUtils.dpToPx(9.0F);
		toast.setPadding(sidePadding, verticalPadding, sidePadding, verticalPadding);
		int textSize = UiUtils.dpToPx(14.0F);

		LinearLayout.LayoutParams partsParams = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		TextView l = new TextView(context);
		l.setLayoutParams(partsParams);
		l.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
		if (BrowserMenu.getInstance() != null && BrowserMenu.getInstance().getDayOrNight()) {
			l.setTextColor(ResourceUtils.getColor("x5_midpage_theme_common_color_a5"));
		} else {
			l.setTextColor(ResourceUtils.getColor("x5_midpage_theme_night_color_a5"));
		}

		l.setText("已加入下载任务，");
		l.setClickable(false);
		l.setFocusable(false);
		toast.addView(l);

		TextView r = new TextView(context);
		r.setLayoutParams(partsParams);
		r.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
		if (BrowserMenu.getInstance() != null && BrowserMenu.getInstance().getDayOrNight()) {
			r.setTextColor(-11756806);
		} else {
			r.setTextColor(-13017978);
		}
		r.setText("点击查看");
		r.setClickable(true);
		r.setFocusable(true);
		r.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				StatManager.getInstance().report("AWTQB20");
				DownloadPrompt prompt = new DownloadPrompt(context);
				prompt.show();

				MidPageView midpage = AppContext.getInstance().getMidPage();
				if (midpage != null) {
					if (midpage.isFullScreen()) {
						midpage.showFullScreenMode();
					} else {
						midpage.showNormalMode();
					}
				}

			}
		});
		toast.addView(r);
		return toast;
	}

	/**
	 * Shown only when a tab manager exists, which supplies the position id in the bundle. The stat
	 * is reported right after the dialog call.
	 */
	public void showDownloadPrompt() {
		String finalMessage = "退出将暂停未完成的下载任务，\n升级QQ浏览器实现后台下载？";
		TabManager tabm = MiniQbApp.getInstance().getTabManager();
		if (tabm != null) {
			Bundle extra = new Bundle();
			extra.putString("param_key_positionid", Integer.toString(tabm.getPositionId()));
			extra.putString("param_key_featureid", "MiniQB");
			extra.putString("param_key_functionid", "0206");

			DownloadManager.getInstance().showDownloadDialog(
					context,
					finalMessage,
					null,
					"升级",
					null,
					true,
					true,
					DownloadStrings.NEGATIVE_TEXT,
					DownloadStrings.POSITIVE_TEXT,
					DownloadStrings.CHECKBOX_TEXT,
					extra,
					MiniQbApp.downloadConfig.getDownloadUrl(),
					null, false, null);
			StatManager.getInstance().report(DownloadStrings.STAT_ID);
		}

	}

	/**
	 * Pending downloads are cancelled first. If an exit slide is already running, it is cancelled
	 * and the close happens at once, so a second request does not wait. Without an activity or
	 * animation, any running slide is cancelled before closing.
	 */
	public void closeWithAnimation(final String reason, boolean needAnim) {
		DownloadManager.getInstance().cancelPending();
		Activity activity = AppContext.getInstance().getActivity();
		if (needAnim && activity != null) {
			if (isAnimating()) {
				LogUtils.log("miniqb", "force close mid page!!");
				// 正在动画
				cancelAnimation();
				doClose(reason);
			} else {
				startExitAnimation(new AnimationEndCallback() {

					@Override
					public void onEnd() {
						doClose(reason);
					}
				});
			}
		} else {
			cancelAnimation();
			LogUtils.log("miniqb", "close midpage without animation !!");
			doClose(reason);
		}
	}

	/**
	 * The steps are wrapped so that an exception in one stops the rest of the block, but the app
	 * close, broadcast and exit report below still run. The shared mini dialog is dismissed only
	 * when it belongs to the same application context as this view.
	 */
	private void doClose(String reason) {
		Log.e("closeMiniqb", "time0: " + System.currentTimeMillis());
		try {
			LogUtils.log("DevTestMiniQB", "doCloseMiddlePage begins");
			LoadingDialogManager.getInstance().cancel(context);
			if (AppContext.getInstance().getMiniDialog() != null && context != null
					&& AppContext.getInstance().getMiniDialog().getContext() != null
					&& (context.getApplicationContext() == AppContext.getInstance().getMiniDialog().getContext()
					.getApplicationContext())) {
				AppContext.getInstance().getMiniDialog().dismiss();
			}
			QbScheduler.release();
			onClose();
			FavorManager.getInstance().clear();
			MiniQbLoginManager.getInstance().logout();
			PrefsManager.getInstance().save();

			LogUtils.log("DevTestMiniQB", "doCloseMiddlePage ends");
		} catch (Exception e) {
			e.printStackTrace();
		}
		LogUtils.log("closeMiniqb", "time: " + System.currentTimeMillis());

		MiniQbApp.getInstance().close("closeMiniQb", reason);

		Context actContext = AppContext.getInstance().getActivity();
		if (actContext != null) {
			String actName = actContext.getPackageName();
			// The broadcast is limited to the activity's own package and only reaches receivers
			// holding CLOSE_PERMISSION.
			Intent intent = new Intent(MiniQbApp.CLOSE_ACTION);
			LogUtils.log("MINIQBbroadcast", "send broadcast " + actName);
			intent.setPackage(actName);
			actContext.sendBroadcast(intent, MiniQbApp.CLOSE_PERMISSION);
		}
		ExitReporter.report(29999, null);
	}

	/**
	 * Defaults to day mode when there is no menu instance.
	 */
	public boolean isDayMode() {
		boolean isDayMode = true;
		if (BrowserMenu.getInstance() != null) {
			isDayMode = BrowserMenu.getInstance().getDayOrNight();
		}

		return isDayMode;
	}

	/**
	 * Returns true when there is no current page or web view. The tab manager itself must exist.
	 */
	public boolean isShowImage() {
		PageData page = MiniQbApp.getInstance().getTabManager().getCurrentPage();
		if (page != null && page.getWebView() != null) {
			return page.getWebSettings().getLoadsImagesAutomatically();
		}
		return true;
	}

	/**
	 * Shown at once when no time has been stored (-1). Otherwise it shows only while connected,
	 * after 24 h on Wi-Fi (86,400,000 ms) or 72 h on other networks (259,200,000 ms, which still
	 * fits in an int). Offline it never shows again after the first time. The show time is stored
	 * only when the dialog is shown.
	 */
	public void showInstallBlockDialog(Context context) {
		long now = System.currentTimeMillis();
		Long last = MidPageSettings.getLastInstBlockDialogShowTime(context);
		Log.d("showBlock", "showInstallBlockDialog lasttime: " + last);
		boolean showDialog = false;
		if (last == -1) {
			showDialog = true;
		} else {
			if (Apn.isNetworkConnected()) {
				if (Apn.isWifiMode()) {
					if ((now - MidPageSettings.getLastInstBlockDialogShowTime(context)) >= (24 * 60 * 60 * 1000)) {
						showDialog = true;
						Log.d("showBlock", "showInstallBlockDialog  1");
					}
				} else {
					if ((now - MidPageSettings.getLastInstBlockDialogShowTime(context)) >= (72 * 60 * 60 * 1000)) {
						showDialog = true;
					}
				}
			}
		}

		Log.d("showBlock", "showInstallBlockDialog  isAllowShow: " + showDialog);
		if (showDialog) {
			Bundle bundle = new Bundle();
			String posStr =
					MiniQbApp.getInstance().getTabManager() != null ? Integer.toString(MiniQbApp
							.getInstance().getTabManager().getPositionId()) : Integer
							.toString(-1);
			bundle.putString("param_key_positionid", posStr);
			bundle.putString("param_key_featureid", "MiniQB");
			bundle.putString("param_key_functionid", "0105");
			DownloadManager.getInstance().showDownloadDialog(this.context,
					"上网提速60％！",
					"升级最新版QQ浏览器，零流量安装。",
					"极速安装",
					ResourceUtils.getDrawable("x5_midpage_update_dlg_banner"),
					false, false,
					"AATQB60",
					"AATQB61",
					null, bundle, this.getDialog(),
					null, false, null);

			MidPageSettings.setLastInstBlockDialogShowTime(context, now);
			StatManager.getInstance().report("AATQB59");
		}
	}

	/**
	 * True only when a current page exists and the web view is visible.
	 */
	public boolean isWebPageShowing() {
		TabManager tm = MiniQbApp.getInstance().getTabManager();
		PageData page = null;
		if (tm != null) {
			page = tm.getCurrentPage();
		}

		if (webPageView != null
				&& page != null && webPageView.getVisibility() == View.VISIBLE) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Same test as isWebPageShowing, applied to the secondary page and homePageView.
	 */
	public boolean isHomePageShowing() {
		TabManager tm = MiniQbApp.getInstance().getTabManager();
		PageData page = null;
		if (tm != null) {
			page = tm.getSecondaryPage();
		}

		if (homePageView != null
				&& page != null && homePageView.getVisibility() == View.VISIBLE) {
			return true;
		} else {
			return false;
		}
	}

	public void loadUrl(String url) {
		TabManager tm = MiniQbApp.getInstance().getTabManager();
		if (tm != null) {
			tm.loadUrl(url, context);
		}
	}

	/**
	 * Focus is cleared only when there is a current page to blur as well.
	 */
	public void clearSearchFocus() {
		PageData page = null;
		TabManager tm = MiniQbApp.getInstance().getTabManager();
		if (tm != null) {
			page = tm.getCurrentPage();
		}
		if (page != null) {
			addressBar.clearFocus();
			page.requestBlur();
		}
	}

	public String getCurrentUrl() {
		TabManager tm = MiniQbApp.getInstance().getTabManager();
		PageData curpage = null;
		if (tm != null) {
			curpage = tm.getCurrentPage();
		}

		if (curpage != null) {
			return curpage.getUrl();
		} else {
			return null;
		}
	}

	public String getCurrentTitle() {
		TabManager tm = MiniQbApp.getInstance().getTabManager();
		PageData curpage = null;
		if (tm != null) {
			curpage = tm.getCurrentPage();
		}

		if (curpage != null) {
			return curpage.getTitle();
		} else {
			return null;
		}
	}

	public String getSecondaryUrl() {
		TabManager tm = MiniQbApp.getInstance().getTabManager();
		PageData secpage = null;
		if (tm != null) {
			secpage = tm.getSecondaryPage();
		}

		if (secpage != null) {
			return secpage.getUrl();
		} else {
			return null;
		}
	}

	@Override
	public void onTaskAdded(TaskEvent event) {
	}

	@Override
	public void onTaskRemoved(TaskEvent event) {
	}

	/**
	 * For example, updates 1 to 4 only increment the counter, and the fifth resets it to 0 and
	 * schedules a tips refresh.
	 */
	@Override
	public void onTaskUpdate(TaskEvent event) {
		eventCount++;
		if (eventCount >= 5) {
			eventCount = 0;
			scheduleDismissCheck();
		}
	}

	/**
	 * The tips are refreshed on every completion. A completed DownloadTask is opened from its
	 * directory plus file name.
	 */
	@Override
	public void onTaskComplete(TaskEvent event) {
		scheduleDismissCheck();
		if (event instanceof DownloadTask) {
			DownloadTask task = (DownloadTask) event;
			if (task != null && task.isCompleted()) {
				FileOpener.openFile(new File(task.getDirectory() + File.separator + task.getFileName()), context);
			}
		}
	}

	/**
	 * Closes the app 1000 ms later unless cancelRefresh or onClose removes the message first. For
	 * example, onEnd followed by cancelRefresh 500 ms later means no close.
	 */
	@Override
	public void onEnd() {
		uiHandler.sendEmptyMessageDelayed(10, 1000);
	}

	@Override
	public void cancelRefresh() {
		uiHandler.removeMessages(10);
	}

	@Override
	public void onNavigated(String url) {
	}

	@Override
	public void onDismiss() {
	}

	@Override
	public void onTaskPaused(TaskEvent event) {
	}

	@Override
	public void onTaskResumed(TaskEvent event) {
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {

	}

	/**
	 * Also written by onBackPressed when a page can go back.
	 */
	public void setStatId(String statId) {
		this.statId = statId;
	}

	/**
	 * @return the windowType
	 */
	public int getWindowType() {
		return windowType;
	}

	/**
	 * update the fast scroller icon of the current page for the current night mode
	 */
	public void updateNightIcon() {
		// Only the current page is refreshed, and only when its mode differs from the menu's. The
		// icon choice follows the same rule as toggleNightMode.
		boolean isDayMode = true;
		if (BrowserMenu.getInstance() != null) {
			isDayMode = BrowserMenu.getInstance().getDayOrNight();
		}
		PageData page = null;
		if (MiniQbApp.getInstance().getTabManager() != null
				&& MiniQbApp.getInstance().getTabManager().getCurrentPage() != null) {
			page = MiniQbApp.getInstance().getTabManager().getCurrentPage();
		}
		if (!(page == null || page.getWebView() == null) && page.isDayMode() != isDayMode) {
			page.refresh();
			Drawable drawable = null;
			if (page != null) {
				if ((!page.isDayMode()) && page.getWebView().getPageSolarEnableFlag()) {
					drawable = ResourceUtils.getDrawable("x5_fast_scroller_nightmode");
				} else {
					drawable = ResourceUtils.getDrawable("x5_fast_scroller");
				}
				if (page != null && drawable != null) {
					page.setIcon(drawable);
				}
			}
		}
	}

	public BasePageContainer getPageContainer() {
		return pageContainer;
	}

	public boolean isAnimating() {
		return slideAnimator != null;
	}

	/**
	 * Below API 11 no animator can be running, so the field is simply cleared.
	 */
	@SuppressLint("NewApi")
	public void cancelAnimation() {
		if (slideAnimator != null) {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				slideAnimator.cancel();
			}
			slideAnimator = null;
		}
	}

	/**
	 * Returns false only for a null callback. Below API 11 the callback runs at once and the
	 * method still returns true. A running slide is cancelled first, and its callback is skipped.
	 * The root moves right by progress times its width, so at 0.5 a 1080 px wide root is offset
	 * 540 px.
	 */
	@SuppressLint("NewApi")
	public boolean startExitAnimation(final AnimationEndCallback callback) {
		boolean started;
		if (callback == null) {
			started = false;
		} else {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				if (slideAnimator != null) {
					slideAnimator.cancel();
				}
				slideAnimator = ValueAnimator.ofFloat(0.0f, 1.0f);
				slideAnimator.setDuration(200);
				slideAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

					@Override
					public void onAnimationUpdate(ValueAnimator animation) {
						float progress = (Float) animation.getAnimatedValue();
						if (rootLayout != null) {
							rootLayout.setTranslationX(progress * rootLayout.getWidth());
						}
					}
				});
				slideAnimator.addListener(new Animator.AnimatorListener() {

					@Override
					public void onAnimationStart(Animator animation) {
					}

					@Override
					public void onAnimationCancel(Animator animation) {
						slideAnimator = null;
					}

					@Override
					public void onAnimationRepeat(Animator animation) {
					}

					@Override
					public void onAnimationEnd(Animator animation) {
						// a cancelled animation has already cleared slideAnimator
						if (slideAnimator != null && callback != null) {
							callback.onEnd();
						}
						slideAnimator = null;
					}
				});
				slideAnimator.start();
			} else {
				if (callback != null) {
					callback.onEnd();
				}
				slideAnimator = null;
			}
			started = true;
		}
		return started;
	}

	public void hideQuitConfirm() {
		if (quitConfirmDialog != null && quitConfirmDialog.isShowing()) {
			quitConfirmDialog.hide(true);
		}
	}

	public void stopToolbarAnimation() {
		if (toolbar != null) {
			toolbar.stopAnimation();
		}
	}

	public void startToolbarAnimation() {
		if (toolbar != null) {
			toolbar.startAnimation();
		}
	}

	/**
	 * The layout is updated only for direct children of contentFrame, but overlays are raised
	 * either way.
	 */
	public void updateView(View view, ViewGroup.LayoutParams params) {
		if (contentFrame != null) {
			if (view.getParent() == contentFrame) {
				contentFrame.updateViewLayout(view, params);
			}
			bringOverlayToFront();
		}
	}

	/**
	 * Both raises depend on the bubble being ready, so the button is not raised while there is no
	 * bubble.
	 */
	public void bringOverlayToFront() {
		if (isBubbleReady()) {
			if (messageBubble.getParent() != null && messageBubble.isShown()) {
				messageBubble.bringToFront();
			}
			if (fullScreenButton != null && fullScreenButton.getParent() != null) {
				fullScreenButton.bringToFront();
			}
		}
	}

	/**
	 * Intended for what 12 or 14, whose handlers cast obj to String.
	 */
	public void sendMessageWhat(int what, String message) {
		Message msg = new Message();
		msg.what = what;
		msg.obj = message;
		uiHandler.sendMessage(msg);
	}

	private void showBubbleMessage(String message) {
		if (ensureBubble()) {
			messageBubble.sendMessage(MessageBubble.MSG_MESSAGE, message);
		}
	}

	private void showBubbleNotice(String tips) {
		if (ensureBubble()) {
			messageBubble.sendMessage(MessageBubble.MSG_NOTICE, tips);
		}
	}

	/**
	 * Handled as what 13 on the UI thread, which calls handleMessageBubble with the same mode.
	 */
	public void showMessage(String tag, String message, int bubbleMode) {
		BubbleMessage tagMessage = new BubbleMessage(message, tag);
		Message msg = new Message();
		msg.what = 13;
		msg.arg1 = bubbleMode;
		msg.obj = tagMessage;
		uiHandler.sendMessage(msg);
	}

	/**
	 * Only mode 0 with non-empty text does anything: it sets the bubble on the current page. Other
	 * modes are ignored.
	 */
	public void handleMessageBubble(BubbleMessage message, int bubbleMode) {
		if (message != null && !TextUtils.isEmpty(message.getText())) {
			if (bubbleMode == 0) {
				if (MiniQbApp.getInstance().getTabManager() != null) {
					PageData page = MiniQbApp.getInstance().getTabManager().getCurrentPage();
					if (page != null) {
						page.setBubble(message.getText(),
								message.getExtra());
					}
				}
			}
		}
	}

	public void addView(View view, ViewGroup.LayoutParams params) {
		if (contentFrame != null) {
			contentFrame.addView(view, params);
		}
	}

	public interface AnimationEndCallback {
		void onEnd();
	}

	/**
	 * Dialog that hosts the page. It registers downloadListener and installListener on creation
	 * and removes them in dismiss; a finished install closes the app.
	 */
	public class MiniDialog extends Dialog implements InstallClient {

		/**
		 * Used for the install unbind in dismiss and for the settings lookup in onBackPressed. The
		 * listeners are removed only when it is non-null.
		 */
		Context dialogContext = null;

		DownloadListener downloadListener = null;

		DownloadTaskListener installListener = null;

		/**
		 * Tracked so dismiss calls super.dismiss only while the dialog is attached or showing.
		 */
		boolean attached = false;

		/**
		 * From API 19 the translucent status flag is cleared. Each construction registers its own
		 * pair of listeners with InstallManager, and only dismiss removes them.
		 */
		public MiniDialog(Context context, int theme) {
			super(context, theme);
			dialogContext = context;
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
				Window window = getWindow();
				window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			}
			downloadListener = new DownloadListener() {

				@Override
				public void onDownloadStart(boolean success) {
				}

				@Override
				public void onDownloadProgress(boolean fore, int state) {
				}

				@Override
				public void onDownloadPause(boolean fore, int state) {
				}

				@Override
				public void onDownloadResume(boolean fore, int state) {
				}

				@Override
				public void onDownloadFailed(boolean fore, Bundle extra) {
				}

				// Only foreground downloads trigger the refresh and the possible install dialog.
				@Override
				public void onDownloadSucess(boolean fore, String path, Bundle extra) {
					if (fore) {
						refreshAfterDownload();
					}
				}

			};

			installListener = new DownloadTaskListener() {
				@Override
				public boolean onInstalling() {
					return false;
				}

				@Override
				public boolean onInstallFinished() {
					MiniQbApp.getInstance().close(false);
					return false;
				}

				@Override
				public boolean onUninstallFinished() {
					return false;
				}
			};
			InstallManager.getInstance().addListener(downloadListener);
			InstallManager.getInstance().addListener(installListener);
		}

		@Override
		public void onAttachedToWindow() {
			super.onAttachedToWindow();
			attached = true;
		}

		@Override
		public void onDetachedFromWindow() {
			super.onDetachedFromWindow();
			attached = false;
		}

		public boolean isAttached() {
			return attached;
		}

		/**
		 * The overlays are checked in priority order: menu, popup, quit dialog, search overlay.
		 * The first one showing is closed and the key press ends there. If none is showing, back
		 * navigation applies to the current page, and nothing happens when there is none.
		 */
		@Override
		public void onBackPressed() {
			LogUtils.log("destoryMini", "onBackPressed");
			if (BrowserMenu.isShowing()) {
				if (toolbar != null) {
					toolbar.dismissMenu();
				}
			} else if (PopupManager.getInstance().isShowing()) {
				PopupManager.getInstance().hide(false);
			} else if (quitConfirmDialog != null && quitConfirmDialog.isShowing()) {
				quitConfirmDialog.hide(true);
			} else if (OverlayManager.getInstance().isShowing()) {
				addressBar.clearFocus();
				OverlayManager.getInstance().hide();
				clearSearchFocus();
			} else {
				PageData webPage = null;
				if (MiniQbApp.getInstance().getTabManager() != null) {
					webPage = MiniQbApp.getInstance().getTabManager().getCurrentPage();
				}

				if (webPage != null) {
					LogUtils.log("destoryMini", "onBackPressed canback?: " + webPage.canGoBack());
					int positionId = -1;
					if (MiniQbApp.getInstance().getTabManager() != null) {
						positionId = MiniQbApp.getInstance().getTabManager().getPositionId();
					}
					if (webPage.canGoBack()) {
						statId = "AATQB43";
						LogUtils.log("destoryMini", "onBackPressed index: " + webPage.getIndex()
								+ ", url:" + webPage.getUrl());
						// When getIndex() is 1, the night long-click position gets a toast and a
						// delayed full-screen close. Other positions go back only if the feature
						// is enabled for the position id as a string (5 becomes "5"), and
						// otherwise close.
						if (webPage.getIndex() == 1) {
							if (positionId == MiniQbApp.PositionId.POSITION_ID_OPEN_MINIQB_LONGCLICK_NIGHTMODE.ordinal()) {
								LogUtils.log("destoryMini", "onBackPressed nightmode");
								ToastUtils.show("正在退出夜间全屏阅读", Toast.LENGTH_SHORT);
								uiHandler.sendEmptyMessageDelayed(11, 1200);
							} else {
								boolean featureEnabled = PageSettings.getInstance(dialogContext).isFeatureEnabled(Integer.toString(positionId));
								LogUtils.log("destoryMini", "onBackPressed normalmode: " + positionId + ", config:" + featureEnabled + ",windowType: " + windowType);
								if (featureEnabled) {
									webPage.goBack();
								} else {
									MiniQbApp.getInstance().close(true);
								}
							}
						} else {
							webPage.goBack();
						}
					} else {
						LogUtils.log("destoryMini", "onBackPressed 6: " + webPage.getUrl());
						// When the page cannot go back, the night long-click position gets the
						// same delayed close, and others close immediately.
						if (positionId == MiniQbApp.PositionId.POSITION_ID_OPEN_MINIQB_LONGCLICK_NIGHTMODE.ordinal()) {
							LogUtils.log("destoryMini", "onBackPressed 7");
							ToastUtils.show("正在退出夜间全屏阅读", Toast.LENGTH_SHORT);
							uiHandler.sendEmptyMessageDelayed(11, 1200);
						} else {
							MiniQbApp.getInstance().close(true);
						}
					}
				}
			}
		}

		/**
		 * Unbinding and listener removal come before super.dismiss, so install events stop
		 * reaching this dialog. Failures are printed rather than thrown, and the window callback
		 * is cleared 500 ms later.
		 */
		@Override
		public void dismiss() {

			try {
				if (dialogContext != null) {
					InstallManager.getInstance().unbind(dialogContext, this);
					InstallManager.getInstance().removeListener(downloadListener);
					InstallManager.getInstance().removeListener(installListener);
					downloadListener = null;
					installListener = null;
				}
				try {
					if (isAttached() || isShowing()) {
						LogUtils.log("DevTestMiniQB", "MyDialg dismiss");
						super.dismiss();
					}
				} catch (Throwable throwable) {
					throwable.printStackTrace();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			uiHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					clearWindowCallback();
				}
			}, 500);
		}

		// dialog销毁后清除Window回调
		void clearWindowCallback() {
			Window window = getWindow();
			// Cleared only while the callback is still this dialog, so a callback installed by
			// someone else is kept.
			if (window != null && window.getCallback() == this) {
				window.setCallback(null);
			}
		}
	}
}

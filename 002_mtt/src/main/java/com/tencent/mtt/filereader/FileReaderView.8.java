package com.tencent.mtt.filereader;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.Toast;
import com.tbscommonbasemodule.tencent.common.utils.LoginUtils;
import com.tencent.mtt.filereader.music.MusicPlayer;
import com.tencent.mtt.miniqb.base.MiniQbApp;
import com.tencent.mtt.miniqb.base.PageSettings;
import com.tencent.mtt.miniqb.base.ui.menu.MenuView;
import com.tencent.mtt.miniqb.basemodule.resource.ResourceUtils;
import com.tencent.mtt.miniqb.basemodule.stat.StatManager;
import com.tencent.mtt.miniqb.basemodule.ui.ToastUtils;
import com.tencent.mtt.miniqb.basemodule.ui.dialog.DialogBuilder;
import com.tencent.mtt.miniqb.basemodule.ui.dialog.MiniAlertDialog;
import com.tencent.mtt.miniqb.basemodule.util.FileUtils;
import com.tencent.mtt.miniqb.basemodule.util.Logger;
import com.tencent.mtt.miniqb.basemodule.util.StorageUtils;
import com.tencent.mtt.miniqb.uifw2.base.ui.widget.QBTextView;
import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

public class FileReaderView extends Dialog implements
		ReaderBridge.ReaderCallback {

	FileRecordManager fileInfo;
	private ReaderBridge controller;
	private int defaultFlag;
	TitleBarPanel adController;
	ToolBarView toolBar;
	FrameLayout contentLayout2;
	Context context;
	MenuView m_filterManager;

	private MusicPlayer musicPlayer = null;
	private ReaderContainer readerContainer = null;
	private FeatureMenu featureConfig = null;

	// bit 0x01 and bit 0x02 are checked by hasFlagBit1() and hasFlagBit2()
	int pendingFlag = 0;

	private String titleOverride = "";
	private Map<String, String> launchParams = null;
	ComponentName componentName = null;
	/**
	 * Field initializers run in declaration order, so this takes whatever defaultFlag holds at
	 * construction; resetState() restores the same value.
	 */
	int currentScrollY = defaultFlag;
	boolean dismissed = false;
	private BannerView bannerView = null;
	private View currentPageView = null;
	LoadingView loadingView2 = null;
	FeedbackView bottomBar = null;
	boolean canShowFlag = true;

	private boolean isLocked = false;
	private boolean isScrolling = false;

	boolean closedFlag = false;

	QBTextView tv = null;

	ReaderDelegate delegate;

	int mOffsetTop;

	int mOffsetBottom;

	PasswordDialog.Callback stateCallback;

	PasswordDialog stateHolder;

	private String filePath;

	private String filePath2;

	/**
	 * The constructor's second argument goes to secondary, not tertiary.
	 */
	public static class ActionArgs {
		public String primary;
		public String tertiary;
		public String secondary;

		public ActionArgs(String primary, String second, String tertiary) {
			this.primary = primary;
			this.tertiary = tertiary;
			this.secondary = second;
		}
	}

	/**
	 * Returns null for an empty path or a missing file; the latter also shows a toast.
	 */
	private Intent buildViewIntent(String path, String ext) {
		Intent i = null;

		if (TextUtils.isEmpty(path)) {
			return null;
		}

		String realPath = getFilePathFromJson(path);
		File f = new File(realPath);
		if (!f.exists()) {
			ToastUtils.show("no file", Toast.LENGTH_SHORT);
		} else {
			i = new Intent(Intent.ACTION_VIEW);
			i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			// APK files keep history; everything else is launched with NO_HISTORY.
			if (!realPath.endsWith(".apk")) {
				i.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
			}
			try {
				// The MIME type is looked up from the raw path; epub falls back to a fixed type
				// when none is found.
				String mimeType = getMimeTypeForFile(path);
				if (null == mimeType && ext.equals("epub"))
					mimeType = "application/epub+zip";
				prepareIntent(getContext(), i, f, mimeType);

			} catch (Exception e) {
				e.printStackTrace();
			}

		}
		return i;
	}

	/**
	 * Returns null if no base directory is available or creation fails; only the base itself is
	 * created with mkdir().
	 */
	public static String getTbsTempDir(Context context) {

		String external = null;

		try {
			File f = null;
			if (StorageUtils.canUseExternalDir(context)) {
				f = context.getExternalFilesDir("tbs");
			} else {
				f = FileUtils.getDefaultDir(context);
			}
			if (f != null) {
				if (!f.exists()) {
					f.mkdir();
				}
				f = FileUtils.createDir(f, "TbsReaderTemp");
				external = f.getAbsolutePath();
			}
		} catch (Exception e) {
		}

		return external;
	}

	@Override
	public void onBackPressed() {
		Logger.d("FileReaderView", "midpage::onBackPressed");

		// The open menu is closed first and consumes the back press.
		if (PageSettings.getInstance(context).isMenuEnabled() && m_filterManager != null && m_filterManager.getVisibility() == View.VISIBLE) {
			dismissTipView();
			return;
		}

		// Without a current reader view, back does nothing, and the dialog is not dismissed.
		if (readerContainer == null || readerContainer.getCurrentView() == null)
			return;
		// The PPT playback state takes priority over the find dialog and the view-specific
		// handling.
		if (closedFlag) {
			finishPptPlayback();

		} else if (FindDialog.getInstance() != null
				&& FindDialog.getInstance().isShowing()) {
			FindDialog.getInstance().dismiss();
		} else if (readerContainer.getCurrentView().getId() == 102) {
			hideLoadingView();

		} else if (readerContainer.getCurrentView().getId() == 103) {
			// handleBack() returning false means the bar did not consume the press.
			if (bottomBar.handleBack() == false)
				hidePageView();
		} else if (readerContainer.getCurrentView().getId() == 106) {
			hideOverlay();
		} else if (readerContainer.getCurrentView().getId() == 101) {
			showReaderContent();
		} else {
			if (currentPageView != null) {
				hideOverlay();
			}
		}

	}

	public void startQBForFileManager() {

		Logger.d("FileReaderView", "startQBForFileManager");

		try {
			Intent intent = new Intent(Intent.ACTION_VIEW);

			intent.setPackage("com.tencent.FileManager");
			intent.setData(Uri.parse("mttbrowser://url=qb://filesystem"));

			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

			// Both records default to "" when absent; the reader closes only if startActivity did
			// not throw.
			String path = OpenerRegistry.getInstance().getString("ReadRecord_PATHS", "");
			String time = OpenerRegistry.getInstance().getString("ReadRecord_TIMES", "");

			Logger.d("FileReaderView", "resent_doc_list path: "+path);

			Logger.d("FileReaderView", "resent_doc_list time: "+time);

			intent.putExtra("resent_doc_list_paths", path);
			intent.putExtra("resent_doc_list_times", time);

			getContext().startActivity(intent);
			closeReader();

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	public void startQBForThisDocument(boolean collect, int featureId, boolean autoClose, Bundle outline) {
		Logger.d("FileReaderView", "startQBForThisDocument: " + filePath);

		try {
			HashMap<String, String> h = new HashMap<String, String>();

			h.put("ChannelID", context.getApplicationContext().getApplicationInfo().processName);
			h.put("PosID", Integer.toString(MiniQbApp.posId));

			if(collect)
				h.put("EditMode","true");

			Bundle extras = null ;
			// This local shadows the field; the field still holds the raw value, from which both
			// the path and the extension are derived.
			String filePath = getFilePathFromJson(this.filePath) ;
			String ext = getFileExt(this.filePath);

			// With bit 0x01 set, no reader bundle is built, so launch params, feature id and
			// outline are not forwarded.
			if (!hasFlagBit1()) {
				extras = buildReaderBundle(context, launchParams);
			}

			{
				if (extras != null && featureId != -1) {
					extras.putInt("REQ_FEATURE_ID", featureId);
				}
			}

			// pass outline data
			if(outline != null && extras != null)
				extras.putParcelableArrayList("outlinedata", outline.getParcelableArrayList("outlinedata"));

			// report behavior
			if(PageSettings.getInstance(context).isReportEnabled()&&isArchiveExt(this.filePath))
				reportStatEvent("miniqb_file_zip","start_QB",getFilePathFromJson(filePath2));

			openDocInQBWithReport(context, filePath, 0, ext, h, extras);
			if(autoClose)
				closeReader();

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	public Intent buildSdkDocumentIntent(boolean collect, int featureId,
			Bundle outline) {
		Intent intent = null;
		try {
			HashMap<String, String> h = new HashMap<String, String>();
			h.put("ChannelID", context.getApplicationContext().getApplicationInfo().processName);
			h.put("PosID", Integer.toString(MiniQbApp.posId));

			if (collect)
				h.put("EditMode", "true");

			Bundle extras = null;
			String filePath = getFilePathFromJson(this.filePath);
			String ext = getFileExt(this.filePath);

			if (!hasFlagBit1()) {
				extras = buildReaderBundle(context, launchParams);
			}

			{
				if (extras != null && featureId != -1) {
					extras.putInt("REQ_FEATURE_ID", featureId);
				}
			}
			// pass outline data
			if (outline != null && extras != null)
				extras.putParcelableArrayList("outlinedata", outline
						.getParcelableArrayList("outlinedata"));

			intent = new Intent("com.tencent.QQBrowser.action.sdk.document");
			if (h != null) {
				Set<String> keys = h.keySet();
				if (keys != null) {
					for (String key : keys) {
						String v = h.get(key);
						// Empty values are skipped, so an empty process name leaves ChannelID out
						// of the intent.
						if (!TextUtils.isEmpty(v))
							intent.putExtra(key, v);
					}
				}
			}

			File f = new File(filePath);
			// A substring match, so any package name containing "com.tencent.mm" gets id 1.
			if (context.getApplicationContext().getApplicationInfo().packageName.contains("com.tencent.mm")) {
				intent.putExtra("key_reader_sdk_id", 1);
			} else {
				intent.putExtra("key_reader_sdk_id", 3);
			}
			intent.putExtra("key_reader_sdk_type", 0);
			intent.putExtra("key_reader_sdk_path", filePath);
			intent.putExtra("key_reader_sdk_format", ext);

			// The MIME type is built from the extension, e.g. "pdf" gives "mtt/pdf".
			prepareIntent(context, intent, f, "mtt/" + ext);
			String loginType = LoginUtils
					.getLoginType(context.getApplicationContext());
			intent.putExtra("loginType", loginType);
			if (extras == null) {
				extras = new Bundle();
			}
			// Unlike startQBForThisDocument, this always sends REQ_FEATURE_ID, even -1, and
			// creates the bundle if none was built.
			extras.putInt("REQ_FEATURE_ID", featureId);

			intent.putExtra("key_reader_sdk_extrals", extras);
			intent.setPackage("com.tencent.mtt");

		} catch (Exception e) {
			e.printStackTrace();
			intent = null;
		}

		return intent;
	}

	static Intent buildSdkIntent(Context c, String fp) {

		HashMap<String, String> h = new HashMap<String, String>();

		h.put("ChannelID", c.getApplicationContext().getApplicationInfo().processName);
		h.put("PosID", Integer.toString(MiniQbApp.posId));

		String path = getFilePathFromJson(fp);
		String ext = getFileExt(fp);

		Intent intent = new Intent("com.tencent.QQBrowser.action.sdk.document");

		try {
			if (h != null) {
				Set<String> keys = h.keySet();
				if (keys != null) {
					for (String key : keys) {
						String v = h.get(key);
						if (!TextUtils.isEmpty(v))
							intent.putExtra(key, v);
					}
				}
			}

			File f = new File(path);
			if (c.getApplicationContext().getApplicationInfo().packageName.contains("com.tencent.mm")) {
				intent.putExtra("key_reader_sdk_id", 1);
			} else {
				intent.putExtra("key_reader_sdk_id", 3);
			}

			intent.putExtra("key_reader_sdk_type", 0);

			intent.putExtra("key_reader_sdk_path", path);

			intent.putExtra("key_reader_sdk_format", ext);

			prepareIntent(c, intent, f, "mtt/" + ext);
			String loginType = LoginUtils.getLoginType(c
					.getApplicationContext());
			intent.putExtra("loginType", loginType);

			intent.setPackage("com.tencent.mtt");
		} catch (Exception e2) {
			e2.printStackTrace();
		}

		// Unlike buildSdkDocumentIntent, a failure while filling extras still returns the partly
		// filled intent.
		return intent;

	}

	public static boolean openDocInQB(Context c_t, String fp) {

		boolean ret = true;
		HashMap<String, String> h = new HashMap<String, String>();

		h.put("ChannelID", c_t.getApplicationContext().getApplicationInfo().processName);
		h.put("PosID", Integer.toString(MiniQbApp.posId));

		ret = openDocInQBWithReport(c_t, getFilePathFromJson(fp), 0, getFileExt(fp), h, null);

		return ret;
	}


	public static boolean openDocInQBWithReport(Context context, String filePath, int pathType,
			String ext, HashMap<String,String> h, Bundle extras) {
		Logger.d("FileReaderView", "openDocInQBWithReport: " + filePath);

		boolean suc = false;

		try {
			Intent intent = new Intent("com.tencent.QQBrowser.action.sdk.document");
			if (h != null) {
				Set<String> keys = h.keySet();
				if (keys != null) {
					for (String key : keys) {
						String v = h.get(key);
						if (!TextUtils.isEmpty(v))
							intent.putExtra(key, v);
					}
				}
			}

			File f = new File(filePath);
			if (context.getApplicationContext().getApplicationInfo().packageName.contains("com.tencent.mm")) {
				intent.putExtra("key_reader_sdk_id", 1);
			} else {
				intent.putExtra("key_reader_sdk_id", 3);
			}

			intent.putExtra("key_reader_sdk_type", pathType);

			// 0 sends a local path and 1 a URL; any other value sends neither, only the type.
			if(pathType == 0)
				intent.putExtra("key_reader_sdk_path", filePath);
			else if(pathType == 1) // the path is a url
				intent.putExtra("key_reader_sdk_url", filePath);
			intent.putExtra("key_reader_sdk_format", ext);

			prepareIntent(context, intent, f, "mtt/" + ext);
			String loginType = LoginUtils
					.getLoginType(context.getApplicationContext());
			intent.putExtra("loginType", loginType);

			// add extras
			if(extras != null)
				intent.putExtra("key_reader_sdk_extrals", extras);

			intent.setPackage("com.tencent.mtt");

			context.startActivity(intent);
			Logger.d("FileReaderView", "openDocInQBWithReport: end");

			// True only once startActivity has returned; a missing target package throws and
			// leaves this false.
			suc = true;
		} catch (Exception e) {
			Logger.d("FileReaderView", "openDocInQBWithReport: e=" + e.getMessage());
			Logger.d("FileReaderView", "openDocInQBWithReport: e1=" + e.getStackTrace());
			e.printStackTrace();
		}

		return suc;
	}

	private static Bundle buildReaderBundle(Context context, Map<String, String> params) {

		// Without params no bundle is built, and callers send no extras.
		if (params == null)
			return null;
		Bundle extras = null;
		try {
			extras = new Bundle();
			String style = params.get("style");
			if (style == null)
				style = "0";
			extras.putString("style", style);
			try {
				String color = params.get("topBarBgColor");
				// Color.parseColor throws on a null or unrecognised string; the key is then just
				// omitted.
				extras.putInt("topBarBgColor", Color.parseColor(color));
			} catch (Exception e) {
			}
			try {
				if (params.containsKey("topbar_title")) {
					extras.putString("reader_topbar_title",
							params.get("topbar_title"));
				}
			} catch (Exception e) {
			}
			// A malformed menuData string, or one without menuItems, throws into the outer catch,
			// and the whole bundle becomes null, so style and color are dropped as well.
			if (params != null && params.containsKey("menuData")) {
				String menuData = params.get("menuData");
				JSONObject j = new JSONObject(menuData);
				JSONArray jsonArray = j.getJSONArray("menuItems");
				if (jsonArray != null) {
					ArrayList<Bitmap> resArray = new ArrayList<Bitmap>();
					for (int i = 0; i < jsonArray.length(); i++) {
						try {
							JSONObject item = (JSONObject) jsonArray.get(i);
							int iconResId = item.getInt("iconResId");
							Bitmap bm = BitmapFactory.decodeResource(
									context.getResources(), iconResId);
							// Icons are stored by position, and the item's iconResId is then
							// overwritten with that index, so the receiver looks the bitmap up in
							// resArray instead of by resource id.
							resArray.add(i, bm);
							// the icon is now referenced by its index in resArray
							item.put("iconResId", i);
						} catch (Exception e) {
							Log.d("filedev", "menu item " + i + "parse failed!");
							continue;
						}
					}

					extras.putParcelableArrayList("resArray", resArray);
				}

				extras.putString("menuData", j.toString());
			}
		} catch (Exception e) {
			e.printStackTrace();
			extras = null;
		}

		return extras;
	}

	public void navigateToFile(String tr_filePath) {
		Logger.d("FileReaderView", "navigateToFile:" + filePath + " ==>>"
				+ tr_filePath);

		// The same path is a no-op; otherwise the old reader is torn down before the field takes
		// the new path.
		if (!filePath.equals(tr_filePath)) {
			resetState();
			filePath = tr_filePath;

			String fname = getFileName(filePath);
			// A title override wins over the file name; "文件" is the last fallback when both are
			// empty.
			if (!TextUtils.isEmpty(titleOverride)) {
				fname = titleOverride;
			}
			if (TextUtils.isEmpty(fname)) {
				fname = "文件";
			}
			adController.setTitle(fname);
			initToolbar();
			openFileInReader(context, tr_filePath);
			setBarVisible(false, false);
		}

	}

	void resetState() {

		bottomBar = null;
		loadingView2 = null;
		bannerView = null;

		if (toolBar != null) {
			contentLayout2.removeView(toolBar);
		}

		toolBar = null;

		if (controller != null) {
			// The reader is released before its view is removed from the layout.
			controller.release();
			contentLayout2.removeView(controller);

		}

		// Clear any music player
		if (musicPlayer != null) {

			// Playback is stopped before its view is detached and the player dropped.
			musicPlayer.stop();
			View musicView = musicPlayer.getView();
			contentLayout2.removeView(musicView);
			musicPlayer = null;
		}

		controller = null;
		currentScrollY = defaultFlag;
		dismissed = false;
		currentPageView = null;
		loadingView2 = null;
		bottomBar = null;
		canShowFlag = true;

		isLocked = false;
		isScrolling = false;
		closedFlag = false;

	}

	public Context getHostContext() {
		return context;
	}

	// asks for the document password and validates it through the reader
	protected void setupCommandHandler() {

		 stateCallback = new PasswordDialog.Callback() {
			@Override
			public void onCancel() {
				Logger.d("MINIQBfile", "commandHandlerCancel:" + 1);

				// Cancelling the password prompt closes the whole reader dialog, not just the
				// prompt.
				if (FileReaderView.this.stateHolder != null) {
					FileReaderView.this.dismiss();
					FileReaderView.this.stateHolder = null;
				}
			}

			@Override
			public void onConfirm() {
				Logger.d("MINIQBfile", "commandHandler:" + 1);

				if (FileReaderView.this.stateHolder != null) {
					String pass = FileReaderView.this.stateHolder.getPassword();
					// An empty password returns without clearing stateHolder, so the prompt can
					// still be confirmed or cancelled.
					if (pass == null || TextUtils.isEmpty(pass)) {
						return;
					}
					Bundle b = new Bundle();
					b.putString("pwd", pass);
					Bundle result = new Bundle();
					FileReaderView.this.controller.onCallBackAction(
							Integer.valueOf(5062), b, result);

					// stateHolder is cleared before the result is checked, so a retry from
					// showRetryDialog() builds a fresh PasswordDialog instead of reshowing this
					// one.
					FileReaderView.this.stateHolder = null;
					// With no "validpass" key in the result, nothing more is done; only an
					// explicit false asks for a retry.
					if (!result.containsKey("validpass")) {
						Logger.d("MINIQBfile", "commandHandler:check");

						return;
					} else {
						if (!result.getBoolean("validpass", false)) {// 重新验证密码

							Logger.d("MINIQBfile", "commandHandler:check err");
							showRetryDialog(
									ResourceUtils.getString(("reader_encrpyted_error_txt")),
									ResourceUtils.getString(("reader_encrpyted_failed_retry")));
						}
					}

				}
			}
		};


		if (context != null) {

			if (stateHolder == null) {
				stateHolder = new PasswordDialog(context, stateCallback);

			}

			stateHolder.show();
		}

		return;

	}

	void showRetryDialog(String title, String btn) {

		DialogBuilder builder = new DialogBuilder();

		// 添加对话框按钮
		builder.addButton(btn, 1);
		// 创建对话框
		final MiniAlertDialog dialog = builder.create(getContext());

		dialog.setOnButtonClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 100 reopens the password prompt; 101 only closes this dialog.
				if (v.getId() == 100) {
					dialog.dismiss();
					setupCommandHandler();
				} else if (v.getId() == 101) {
					dialog.dismiss();

				}
			}
		});

		dialog.setMessage(title, true);

		dialog.show();
	}

	static void prepareIntent(Context c, Intent i, File f, String mimeType) {

		MiniQbApp.setIntentData(c, i, f, mimeType);

	}

	public void updateFeatureItems(String config) {

		try {
			JSONArray a_tmp = new JSONArray(config);

			// A parse error stops at that entry; entries already applied stay applied.
			for (int i = 0; i < a_tmp.length(); i++) {
				JSONObject o2 = (JSONObject) a_tmp.get(i);
				setFeatureShown(o2.getInt("id"), o2.getBoolean("isShow"));

			}
		}

		catch (Exception e) {

		}

	}

	/**
	 * Only the first item with a matching id is updated; unknown ids are ignored.
	 */
	void setFeatureShown(int fId, boolean isShow) throws Exception {

		if (featureConfig.getFeatureItems() != null) {
			JSONArray featureItems = featureConfig.getFeatureItems();
			for (int i = 0; i < featureItems.length(); i++) {
				JSONObject o = (JSONObject) featureItems.get(i);
				if (fId == o.getInt("id")) {
					o.put("isShow", isShow);
					break;
				}
			}
		}
	}

	public void reportBehaviorIfEnabled(String user) {

		if (hasFlagBit1()) {
			reportUserBehavior(user);
		}

	}

	boolean hasFlagBit1() {
		return (pendingFlag & 0x01) == 0x01;
	}

	boolean hasFlagBit2() {
		return (pendingFlag & 0x02) == 0x02;
	}

	/**
	 * Nothing is reported while there is no toolbar to supply the source id.
	 */
	public void reportUserBehavior(String item) {

		if (toolBar != null) {

			String tmp = UserBehaviorUtils.getChannelSuffix(toolBar.getSourceId());

			StatManager.getInstance().reportUserBehavior(item
					+ tmp);
			Logger.d("miniqb", "userBehaviorNew:" + item + tmp);
		}
	}

	/**
	 * Without a toolbar the item is returned unchanged.
	 */
	String appendUserBehavior(String item) {
		String tmp = "";
		if (toolBar != null) {

			tmp = UserBehaviorUtils.getChannelSuffix(toolBar.getSourceId());
			Logger.d("miniqb", "userBehaviorNew,getNewUserBehavior:" + item
					+ tmp);

		}

		return item + tmp;
	}

	/**
	 * Looks up sourceId + item; an empty or absent entry falls back to def.
	 */
	String getChannelId(String item, String def) {

		String tmp = def;
		String channel = "";
		if (toolBar != null) {
			Logger.d("miniqb", "getChannleId,key:" + toolBar.getSourceId() + item);

			channel = ChannelIdTable.get(toolBar.getSourceId() + item);

		}

		if (!TextUtils.isEmpty(channel)) {
			tmp = channel;

		}

		Logger.d("miniqb", "getChannleId,channelId:" + tmp);

		return tmp;
	}
}

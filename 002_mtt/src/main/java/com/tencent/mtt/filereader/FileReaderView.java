package com.tencent.mtt.filereader;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import com.tbscommonbasemodule.tencent.common.task.BackgroundTaskExecutor;
import com.tencent.mtt.filereader.music.MusicPlayer;
import com.tencent.mtt.miniqb.base.FileUriHelper;
import com.tencent.mtt.miniqb.base.QbSettings;
import com.tencent.mtt.miniqb.base.ui.menu.MenuDialog;
import com.tencent.mtt.miniqb.base.ui.menu.MenuPanel;
import com.tencent.mtt.miniqb.base.ui.menu.MenuWindow;
import com.tencent.mtt.miniqb.basemodule.log.LogUtils;
import com.tencent.mtt.miniqb.basemodule.resource.ResourceHelper;
import com.tencent.mtt.miniqb.basemodule.stat.StatManager;
import com.tencent.mtt.miniqb.basemodule.ui.ToastHelper;
import com.tencent.mtt.miniqb.basemodule.ui.dialog.ConfirmDialog;
import com.tencent.mtt.miniqb.download.business.core.DownloadController;
import com.tencent.mtt.miniqb.download.business.core.DownloadStatusListener;
import com.tencent.mtt.miniqb.download.business.core.InstallStatusListener;
import com.tencent.mtt.miniqb.uifw2.base.ui.widget.BottomSheetView;
import com.tencent.mtt.miniqb.uifw2.base.ui.widget.LoadingView;
import com.tencent.mtt.miniqb.uifw2.base.ui.widget.QBLinearLayout;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Dialog that shows one file, given as a path plus launch parameters, and receives reader
 * callbacks through ReaderBridge.ReaderCallback.
 */
public class FileReaderView extends Dialog implements ReaderBridge.ReaderCallback {

    class QBDownloadListenerImp implements DownloadStatusListener {
        String startStatKey;
        String successStatKey;

        public void onDownloadStart(boolean z1) {
            if (!TextUtils.isEmpty(startStatKey)) {
                StatManager.getInstance().report(startStatKey);
            }
        }

        public void onDownloadProgress(boolean z1, int i1) {}

        public void onDownloadPause(boolean z1, int i1) {}

        public void onDownloadResume(boolean z1, int i1) {}

        public void onDownloadSucess(boolean z1, String s, Bundle bundle) {
            if (!TextUtils.isEmpty(successStatKey)) {
                StatManager.getInstance().report(successStatKey);
            }
        }

        public void onDownloadFailed(boolean z1, Bundle bundle) {}
    }

    public static class ItemInfo {
        public String name;
        public String extra;
        public String value;

        public ItemInfo(String name, String value, String extra) {
            this.name = name;
            this.extra = extra;
            this.value = value;
        }
    }

    private static final String[] SUPPORTED_EXTENSIONS = { "ini", "log", "bat", "php", "js", "lrc" };
    private static final String tbsDirPath = Environment.getExternalStorageDirectory() + File.separator + "tencent" + File.separator + "tbs";
    static boolean sFlagSet = false;
    private final String fileOpPrefix = "miniqb_fileoperation";
    private final String noSample1Id = "miniqb_fileoperation_nosample1";
    private final String noSample2Id = "miniqb_fileoperation_nosample2";
    Bundle savedState = null;
    private MenuPanel currentMenu = null;
    ConfirmDialog confirmDialog = null;
    BottomSheetView bottomSheetView = null;
    private boolean isLoadingFinished = false;
    private boolean canShowLoading = false;
    private long lastClickTime = 0L;
    private long lastPageTime = 0L;
    CommonNotifyRunnable fileInfo = new CommonNotifyRunnable();
    private final int themeId = 706;
    private int touchStartX = 0;
    private int touchStartY = 0;
    private float scaleFactor = 1.0F;
    private int mLastX = 0;
    private int mLastY = 0;
    private long clickTimestamp = 0L;
    private View mUgView = null;
    private boolean isSelectMode = false;
    int mOffsetTop = ResourceHelper.getDimensionPixelSize("reader_content_select_view_padding");
    int mOffsetBottom = ResourceHelper.getDimensionPixelSize("reader_content_select_view_margin");
    private boolean hasUgView = false;
    private View mProgressView = null;
    private boolean isDragging = false;
    private View dragView = null;

    private int activePointerId = -1;

    private long dragStartTime = 0L;
    ReaderPanel.Callback panelCallback = null;
    ReaderPanel readerPanel = null;
    private String filePath;
    private String filePath2;
    Context context;
    Context appContext;
    ToolBarView toolBar;
    TitleBarPanel adController;
    private ReaderBridge controller;
    MenuDialog menuDialog;
    LinearLayout contentLayout;
    FrameLayout contentLayout2;
    private MenuWindow popupMenu;
    ReaderMenu longClickMenu;
    private Map<String, String> launchParams = null;
    JSONObject thirdContext = null;
    ComponentName componentName = null;
    boolean sendAsBroadcast = false;
    private String exitBroadcastAction = "filereader_exit_broadcast_data";
    private String messagePermission = "com.tencent.mm.permission.MM_MESSAGE";
    private String miniqbCallbackAction = "com.tencent.mm.ui.ACTION_MINIQB_CALLBACK";
    private int initialScrollY;
    /**
     * Field initializers run in declaration order and initialScrollY has no initializer, so this
     * always starts at 0.
     */
    int currentScrollY = initialScrollY;
    boolean dismissed = false;
    private BottomSheet bottomSheet = null;
    private View currentPageView = null;
    ReaderLoadingView loadingView2 = null;
    BottomBar bottomBar = null;
    boolean canShowFlag = true;
    private ReaderContainer contentContainer = null;
    private PopupMenu featureConfig = null;
    private boolean isLocked = false;
    private boolean pendingRefresh = false;
    private String reqFeatureIdKey = "REQ_FEATURE_ID";
    private FindBar controller2 = null;
    private boolean isFullScreen = false;
    private boolean hasCustomFlag = false;
    int pageCount = 0;
    Bitmap backgroundBitmap = null;
    Map<String, String> extraParams = null;
    int pendingFlag = 0;
    private String titleOverride = "";
    boolean closedFlag = false;
    Boolean cachedFlag = null;
    private FileInfoHelper fileInfoHelper;
    private MusicPlayer musicPlayer = null;
    private int openType = -1;
    private DownloadState downloadState = new DownloadState(true);
    private QBDownloadListenerImp downloadListener = null;
    QBLinearLayout rootLayout = null;
    LoadingView loadingView = null;
    Handler mainHandler = new Handler(Looper.getMainLooper());
    private boolean closing = false;
    private boolean isBarAnimating = false;
    /**
     * Refreshes the open menu when the new browser is supported, then acts on openType. 0
     * dispatches on the window flags, 2 finishes with 4020, and 1 restarts the reader. With
     * openType -1 only the refresh and logging happen. It returns true in every case.
     */
    private InstallStatusListener installListener = new InstallStatusListener() {
        @Override
        public boolean onInstallFinished() {
            int resultCode = -1;
            if (QbSettings.getInstance(context).isNewQbSupported())
                if (currentMenu != null)
                    currentMenu.refreshItems();
            LogUtils.d("FileReaderView", "onInstallFinished mOpenType: " + openType);
            Log.i("FileReaderView", "onInstallFinished mOpenType: " + openType);
            if (openType != -1) {
                if (openType == 0) {
                    if (getWindowFlags() == 8) {
                        finishInstall(false, 4012, false, null);
                        resultCode = 4012;
                    }
                    if (getWindowFlags() == 16384) {
                        finishInstall(false, 4012, false, null);
                    } else if (getWindowFlags() == 4096) {
                        finishInstall(false, 4013, false, null);
                    } else if (getWindowFlags() == 8192) {
                        finishInstall(false, 4013, false, null);
                    } else if (getWindowFlags() == 2048) {
                        finishInstall(false, 4020, false, null);
                    } else if (getWindowFlags() == 512) {
                        finishInstall(false, 4014, false, null);
                    } else if (getWindowFlags() == 1024) {
                        controller.doAction(Integer.valueOf(5036), null, null);
                        // The toolbar refresh is posted to mainHandler so it runs on the main
                        // looper whichever thread delivered the install callback.
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (toolBar != null)
                                    toolBar.refresh();
                            }
                        });
                    } else {
                        boolean bool;
                        // Archives on installs that support the new browser pass false as the
                        // third finishInstall argument; every other file passes true. The stat key
                        // differs too, and both report the path taken from filePath2.
                        if ((QbSettings.getInstance(context).isNewQbSupported()) && (isArchiveExt(filePath))) {
                            reportStatEvent("miniqb_file_zip", "QBInstall_ok", getFilePathFromJson(filePath2));
                            bool = false;
                        } else {
                            if (isArchiveExt(filePath))
                                reportStatEvent("miniqb_file_zip", "QBInstall_ok_old", getFilePathFromJson(filePath2));
                            bool = true;
                        }
                        finishInstall(false, resultCode, bool, null);
                    }
                } else if (openType == 2) {
                    finishInstall(true, 4020, true, null);
                } else if (openType == 1) {
                    restartReader();
                }
                return true;
            }
            return true;
        }

        public boolean onInstalling() {
            return false;
        }

        public boolean onUninstallFinished() {
            return false;
        }
    };
    /**
     * Placeholder text shown until fetchQbApkVersion replaces it; if the fetch fails the
     * placeholders stay.
     */
    private String menuHint = ("更新时间:" + "获取中" + "     |" + "应用版本:" + "获取中");
    private String appVersion = "获取中";
    private String pendingHint = "获取中";

    /**
     * The order matters here. featureConfig must exist before parseMenuData, which calls
     * setMenuItems and setShowFlag on it. Archive files swap in ExtendedMenu first, so their items
     * land on the extended menu. initView runs only after the menu data and style are applied.
     */
    public FileReaderView(Context paramContext, String paramString, Map<String, String> paramMap) {
        super(paramContext, android.R.style.Theme_Light);
        filePath = paramString;
        filePath2 = paramString;
        launchParams = paramMap;
        LogUtils.d("FileReaderView", "FileReaderView() context: " + paramContext);
        if ((paramMap != null) && (paramMap.containsKey("param_flag"))) {
            String str = (String) paramMap.get("param_flag");
            try {
                // A non-numeric param_flag is swallowed and pendingFlag keeps 0.
                pendingFlag = Integer.parseInt(str);
            } catch (Exception e1) {
            }
            LogUtils.d("FileReaderView", "FileReaderView(),mThirdFlag=" + pendingFlag);
        }
        if ((paramMap != null) && (paramMap.containsKey("topbar_title")))
            titleOverride = ((String) paramMap.get("topbar_title"));

        setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface arg0) {
                LogUtils.d("FileReaderView", "onShow arg0:" + arg0);
            }
        });
        if (paramContext != null) {
            appContext = paramContext.getApplicationContext();
        }
        ReportHelper.getInstance().setFileType(getFileExt(paramString));

        featureConfig = new PopupMenu(paramContext);
        if (isArchiveExt(filePath)) {
            featureConfig = new ExtendedMenu(paramContext);
        }
        parseMenuData(paramMap);
        applyStyle(paramMap);
        initView(paramContext, paramMap);
        fetchQbApkVersion();
        LogUtils.d("miniqb", "isOpenfromWxFloatWindow:" + isFloatWindowOpen() + ",mThirdFlag=" + pendingFlag);
        if (isFloatWindowOpen()) {
            reportBcode("BCYU0005_");
        }
    }

    // Fetches the latest browser package info in the background and shows its date and version in the menu.
    private void fetchQbApkVersion() {
        // Runs on a background task because it does network I/O. The connect and read timeouts are
        // 10 s each.
        BackgroundTaskExecutor.execute(new BackgroundTaskExecutor.Task() {
            @Override
            public void run() {
                HttpURLConnection localHttpURLConnection1 = null;
                try {
                    URL localURL = new URL("https://appchannel.example/package?app=browser");
                    HttpURLConnection localHttpURLConnection2 = (HttpURLConnection) localURL.openConnection();
                    localHttpURLConnection1 = localHttpURLConnection2;

                    localHttpURLConnection2.setConnectTimeout(10000);
                    localHttpURLConnection2.setReadTimeout(10000);
                    localHttpURLConnection2.setRequestMethod("GET");
                    localHttpURLConnection2.setRequestProperty("Content-Type", "text/html");
                    InputStream localObject2;
                    try {
                        // For an error status getInputStream throws and the error body is read
                        // instead. A body that isn't the expected JSON ends in the catch below.
                        localObject2 = localHttpURLConnection2.getInputStream();
                    } catch (Exception localException2) {
                        localObject2 = localHttpURLConnection2.getErrorStream();
                    }
                    localHttpURLConnection2.connect();
                    BufferedReader localBufferedReader = new BufferedReader(new InputStreamReader((InputStream) localObject2));
                    StringBuffer localStringBuffer = new StringBuffer();
                    String str2;
                    while ((str2 = localBufferedReader.readLine()) != null) {
                        localStringBuffer.append(str2);
                        localStringBuffer.append("\n");
                    }
                    String str1 = localStringBuffer.toString();
                    JSONObject localJSONObject = new JSONObject(str1);
                    String[] temp = localJSONObject.getString("downurl").split("qqbrowser_");
                    String st1 = temp[1];
                    String[] arrayOfString2 = st1.split("_");
                    String st2 = arrayOfString2[0];
                    String version = st2.substring(0, st2.lastIndexOf("."));

                    // The date is the text after "GA_" up to the next '_', which must be at least
                    // 8 characters. For example "YYYYMMDD" becomes "YYYY/MM/DD".
                    String date = localJSONObject.getString("downurl").split("GA_")[1];

                    String[] arrayOfString1 = date.split("_");

                    String str5 = arrayOfString1[0];
                    date = str5.substring(0, 4) + "/" + str5.substring(4, 6) + "/" + str5.substring(6, 8);

                    appVersion = version;
                    pendingHint = date;
                    // menuHint is kept so menus created later show it; a menu already open is
                    // updated directly.
                    menuHint = ("更新时间:" + date + "|" + "应用版本:" + version);
                    if (currentMenu != null) {
                        currentMenu.setUpdateInfo(menuHint);
                    }
                } catch (Exception localException3) {
                    Log.d("FileReaderView", "qbApkVersionIsNew error", localException3);
                } finally {
                    // Disconnects whether parsing succeeded or failed.
                    if (localHttpURLConnection1 != null)
                        localHttpURLConnection1.disconnect();
                }
            }
        });
    }

    /**
     * Reads optional host menu configuration from the "menuData" launch parameter, then applies
     * the stored pre-menu show flag. If menuData is not valid JSON, the outer catch returns before
     * that flag is applied.
     */
    private void parseMenuData(Map<String, String> paramMap) {
        try {
            if (paramMap != null && paramMap.containsKey("menuData")) {
                int i = -1;
                String menuDataStr = paramMap.get("menuData");
                JSONObject menuData = new JSONObject(menuDataStr);
                JSONArray menuItems = null;
                String pkgName = null;
                String className = null;
                // pkgName, className and menuItems share one try. When className is missing,
                // menuItems stays null and no component is set, even if menuItems was present.
                try {
                    pkgName = menuData.getString("pkgName");
                    className = menuData.getString("className");
                    menuItems = menuData.getJSONArray("menuItems");
                } catch (Exception e) {
                    // Ignored
                }
                try {
                    if (!menuData.isNull("broadcast")) {
                        sendAsBroadcast = menuData.getBoolean("broadcast");
                    }
                } catch (Exception e) {
                }
                // thirdCtx and itemShowFlag share a try, so a malformed thirdCtx also leaves
                // itemShowFlag at -1.
                try {
                    if (!menuData.isNull("thirdCtx")) {
                        thirdContext = menuData.getJSONObject("thirdCtx");
                    }
                    if (!menuData.isNull("itemShowFlag")) {
                        i = menuData.getInt("itemShowFlag");
                    }
                } catch (Exception e) {
                    // Ignored
                }
                // A target component is set only when both names are present. Otherwise menu
                // intents carry no explicit component.
                if (pkgName != null && className != null) {
                    componentName = new ComponentName(pkgName, className);
                }
                featureConfig.setMenuItems(menuItems, i);
            }
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        // A stored flag is applied only when positive, and it is applied after the menu items.
        int i = QbSettings.getInstance().getPreMenuShowFlag();
        LogUtils.d("FileReaderView", "FileReaderView():preMenuShowFlag: " + i);
        if (i > 0) {
            featureConfig.setShowFlag(i);
        }
    }

    @Override
    protected void onStart() {
        LogUtils.d("FileReaderView", "onStart");
    }

    @Override
    protected void onStop() {
        LogUtils.d("FileReaderView", "onStop");
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        LogUtils.d("FileReaderView", "onWindowFocusChanged hasFocus:" + hasFocus);

        // Focus gain and loss are forwarded as selection changes.
        onSelectChanged(hasFocus);
    }

    @Override
    public void onAttachedToWindow() {
        LogUtils.d("FileReaderView", "onAttachedToWindow");
        super.onAttachedToWindow();
    }

    @Override
    public void onDetachedFromWindow() {
        LogUtils.d("FileReaderView", "onDetachedFromWindow");
        super.onDetachedFromWindow();
    }

    /**
     * Every click first dismisses the menu. bool is true only when the view's tag is the view
     * itself, and it gates the DNAB stat reports.
     */
    View.OnClickListener getMenuClickListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                featureConfig.dismiss();
                boolean bool = false;
                if (arg0.getTag() == arg0)
                    bool = true;
                LogUtils.d("FileReaderView", "createMenuListener:id=" + arg0.getId());
                switch (arg0.getId()) {
                    case 1048576: {
                        FileReaderView.this.showPreviewView();
                        break;
                    }
                    case 524288: {
                        FileReaderView.this.showInstallView();
                        break;
                    }
                    case 16777216: {
                        if (bool)
                            reportDnab("DNAB25_");
                        shareFileDefault();
                        break;
                    }
                    case 2097152: {
                        showUpgradePrompt();
                        break;
                    }
                    case 131072: {
                        openDefault();
                        break;
                    }
                    case 64: {
                        Bundle localBundle2 = new Bundle();
                        localBundle2.putInt("action_type", 1);
                        onCallBackAction(Integer.valueOf(5049), localBundle2, null);
                        break;
                    }
                    case 32: {
                        Bundle localBundle1 = new Bundle();
                        localBundle1.putInt("action_type", 0);
                        onCallBackAction(Integer.valueOf(5049), localBundle1, null);
                        break;
                    }
                    case 16: {
                        DownloadController.getInstance().startQbDownload();
                        break;
                    }
                    case 262144: {
                        finishPptPlayback();
                        break;
                    }
                    // Any id not handled above belongs to the host. It is sent as a
                    // "ReaderSdkMenuClicked" intent carrying the id, the file path and thirdCtx.
                    // It goes out as a broadcast or an activity start, depending on the
                    // "broadcast" menu setting. A failed delivery is only logged.
                    default: {
                        // The stat reported depends on which float-window item the menu currently
                        // holds. If neither item is present, nothing is reported.
                        if (featureConfig.hasItem("浮窗", true)) {
                            if (bool)
                                reportDnab("DNAB26_");
                            reportBcode("BCYU0002_");
                        } else if (featureConfig.hasItem("取消浮窗", true)) {
                            if (bool)
                                reportDnab("DNAB26_");
                            reportBcode("BCYU0006_");
                        }
                        try {
                            Intent localIntent = new Intent("ReaderSdkMenuClicked");
                            localIntent.setComponent(componentName);
                            localIntent.putExtra("menuId", arg0.getId());
                            localIntent.putExtra("filePath", getFilePathFromJson(filePath2));
                            if (thirdContext != null) {
                                localIntent.putExtra("thirdCtx", thirdContext.toString());
                                LogUtils.d("FileReaderView", "thirdCtx: " + thirdContext.toString());
                            }
                            if (sendAsBroadcast)
                                context.sendBroadcast(localIntent);
                            else
                                context.startActivity(localIntent);
                        } catch (Exception e1) {
                            LogUtils.d("FileReaderView", "menu: " + arg0.getId() + "handled with error!!!");
                        }
                    }
                }
            }
        };
    }

    /**
     * Creates the controller on first use. Any exception, or a result without "findSupport",
     * yields false.
     */
    public boolean isFindSupported(Context context) {
        try {
            Bundle result = new Bundle();
            if (controller == null) {
                controller = new ReaderBridge(context, this);
            }
            controller.doAction(Integer.valueOf(311), null, result);
            if (result.containsKey("findSupport") && result.getBoolean("findSupport")) {
                return true;
            }
        } catch (Exception e1) {
        }
        return false;
    }

    /**
     * Sends the same intent as the menu's default branch. Failures are dropped without logging.
     */
    public void sendMenuClick(int menuId) {
        try {
            Intent localIntent = new Intent("ReaderSdkMenuClicked");
            localIntent.setComponent(componentName);
            localIntent.putExtra("menuId", menuId);
            localIntent.putExtra("filePath", getFilePathFromJson(filePath2));
            if (thirdContext != null) {
                localIntent.putExtra("thirdCtx", thirdContext.toString());
            }
            if (sendAsBroadcast)
                context.sendBroadcast(localIntent);
            else
                context.startActivity(localIntent);
        } catch (Exception e1) {
        }
    }

    private void shareFileDefault() {
        shareFile((String) null, (String) null);
    }

    /**
     * Shares the current file with ACTION_SEND. When the host's package name contains the
     * messaging package, null package and class names get that app's share activity as defaults.
     * The enterprise package is targeted by package only, so the system picks the activity. Any
     * exception is only logged.
     */
    public void shareFile(String packageName, String className) {
        Intent localIntent = new Intent();
        try {
            String ext = getFileExt(filePath);
            String mimeType = getMimeType(ext, "*/*");
            if ("*/*".equals(mimeType)) {
                mimeType = guessMimeType(ext);
            }
            LogUtils.d("MINIQBfile", "sendFile:type=" + mimeType + ",path=" + filePath);
            if (context.getApplicationContext().getApplicationInfo().packageName.contains("com.tencent.mm")) {
                if (className == null) {
                    className = "com.tencent.mm.ui.tools.ShareImgUI";
                }
                if (packageName == null) {
                    packageName = "com.tencent.mm";
                }
                if ("com.tencent.wework".equals(packageName)) {
                    localIntent.setPackage(packageName);
                } else {
                    localIntent.setClassName(packageName, className);
                }
                StatManager.getInstance().report("AHNG882");
            } else {
                StatManager.getInstance().report("AHNG883");
            }
            localIntent.setAction("android.intent.action.SEND");
            localIntent.setType(mimeType);
            // FLAG_ACTIVITY_NEW_TASK
            localIntent.addFlags(268435456);
            String path = getFilePathFromJson(filePath);
            File file = new File(path);
            // A missing file shows a toast and returns before any activity is started.
            if (!file.exists()) {
                ToastHelper.show("no file", 0);
                return;
            }
            localIntent.putExtra("android.intent.extra.STREAM", FileUriHelper.getUriForFile(context, file, localIntent));
            context.startActivity(localIntent);
        } catch (Exception e1) {
            e1.printStackTrace();
            LogUtils.d("MINIQBfile", "sendFile:" + e1.getMessage());
        }
        LogUtils.d("MINIQBfile", "sendFile end");
    }

}

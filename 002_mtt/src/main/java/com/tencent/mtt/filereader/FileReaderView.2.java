package com.tencent.mtt.filereader;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.MimeTypeMap;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Toast;
import com.tencent.mtt.filereader.music.MusicPlayer;
import com.tencent.mtt.miniqb.base.MiniQBHelper;
import com.tencent.mtt.miniqb.base.MiniQBSettings;
import com.tencent.mtt.miniqb.base.ui.menu.MenuBundleFactory;
import com.tencent.mtt.miniqb.basemodule.stat.StatManager;
import com.tencent.mtt.miniqb.basemodule.ui.dialog.QBAlertDialog;
import com.tencent.mtt.miniqb.basemodule.ui.dialog.ShareChooserCallback;
import com.tencent.mtt.miniqb.basemodule.ui.dialog.ShareChooserDialog;
import com.tencent.mtt.miniqb.basemodule.utils.LogUtils;
import com.tencent.mtt.miniqb.basemodule.utils.ScreenUtils;
import com.tencent.mtt.miniqb.download.business.core.DownloadListener;
import com.tencent.mtt.miniqb.download.business.core.DownloadManager;
import com.tencent.mtt.miniqb.monitor.DrawMonitor;
import com.tencent.mtt.miniqb.uifw2.base.ui.widget.QBBottomSheet;
import com.tencent.mtt.miniqb.uifw2.base.ui.widget.QBTextView;
import com.tencent.mtt.miniqb.uifw2.base.ui.widget.ReaderAnimListener;
import com.tencent.mtt.miniqb.utils.UiUtils;
import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Dialog hosting the file reader: title bar, toolbar and content area, plus the "send to" and
 * "open with" hand-off to other apps.
 */
public class FileReaderView extends Dialog implements ReaderBridge.ReaderCallback {
    LinearLayout contentLayout;
    FrameLayout contentLayout2;
    TitleBarPanel adController;
    ToolBarView toolBar;
    private ReaderBridge controller;
    Context context;
    private String filePath;
    private String filePath2;
    Context appContext;
    private MusicPlayer musicPlayer = null;
    private boolean closing = false;
    private ReaderContainer contentContainer = null;
    private PopupMenu featureConfig = null;
    int pageCount = 0;
    Map<String, String> extraParams = null;
    private int defaultFlag;
    int pendingFlag = 0;
    private String titleOverride = "";
    boolean closedFlag = false;
    Boolean cachedFlag = null;
    private QBDownloadListenerImp downloadListener = null;
    QBTextView.Callback stateCallback;
    QBTextView loadingView = null;
    QBAlertDialog confirmDialog;
    QBBottomSheet bottomSheet;

    public static class ActionArgs {
        public String primary;
        public String secondary;
        public String tertiary;

        public ActionArgs(String str, String str2, String str3) {
            this.primary = str;
            this.tertiary = str3;
            this.secondary = str2;
        }
    }

    private static String mimeForExtension(String str) {
        return "chm".equals(str) ? "text/plain" : "epub".equals(str) ? "application/epub" : "*/*";
    }

    /**
     * Platform MIME type for the extension, or str2 when the extension is empty or unknown. For
     * example "pdf" gives "application/pdf" and "" gives str2.
     */
    static String resolveMimeType(String str, String str2) {
        String mimeTypeFromExtension;
        return (TextUtils.isEmpty(str) || (mimeTypeFromExtension = MimeTypeMap.getSingleton().getMimeTypeFromExtension(str)) == null || TextUtils.isEmpty(mimeTypeFromExtension)) ? str2 : mimeTypeFromExtension;
    }

    /**
     * Null when filePath is empty or the path from getFilePathFromJson does not exist. The
     * extension is taken from the raw filePath, not the resolved one.
     */
    private Intent createShareIntent() {
        if (!TextUtils.isEmpty(this.filePath)) {
            String filePathFromJson = getFilePathFromJson(this.filePath);
            File file = new File(filePathFromJson);
            if (file.exists()) {
                Intent intent = new Intent();
                String fileExt = getFileExt(this.filePath);
                String resolveMimeType = resolveMimeType(fileExt, "*/*");
                if ("*/*".equals(resolveMimeType)) {
                    resolveMimeType = mimeForExtension(fileExt);
                }
                intent.setAction("android.intent.action.SEND");
                intent.setType(resolveMimeType);
                intent.putExtra("android.intent.extra.STREAM", MiniQBHelper.getUriForFile(this.context, file, intent));
                // FLAG_ACTIVITY_NEW_TASK lets the intent start from a non-Activity context;
                // 67108864 is FLAG_ACTIVITY_CLEAR_TOP.
                intent.addFlags(268435456);
                intent.addFlags(67108864);
                return intent;
            }
            return null;
        }
        return null;
    }

    /**
     * Returns list unchanged when either argument is null. Excluded names are joined and tested
     * with contains(), so matching is by substring, not exact package name.
     */
    List<ResolveInfo> filterResolveInfos(List<ResolveInfo> list, List<String> list2) {
        if (list2 == null || list == null) {
            return list;
        }
        ArrayList arrayList = new ArrayList();
        String str = "";
        for (int i = 0; i < list2.size(); i++) {
            str = str + list2.get(i);
        }
        for (int i2 = 0; i2 < list.size(); i2++) {
            if (!str.contains(list.get(i2).activityInfo.packageName)) {
                arrayList.add(list.get(i2));
            }
        }
        return arrayList;
    }

    /**
     * -1 selects neither the send branch (5) nor the menu branch (6).
     */
    private void openDefault() {
        openThirdParty(null, -1);
    }

    /**
     * Mode i: 5 builds an ACTION_SEND intent; any other value builds a view intent through
     * buildOpenIntent. 6 may divert to the menu extension. list names packages to hide from the
     * chooser.
     */
    public void openThirdParty(final List<String> list, int i) {
        LogUtils.log("fileReaderKey", "key=" + DownloadManager.getInstance().getStatKey("BMSY1108"));
        StatManager.getInstance().report(DownloadManager.getInstance().getStatKey("BMSY1107"));
        StatManager.getInstance().report(DownloadManager.getInstance().getStatKey("BMSY1108"));
        final String fileExt = getFileExt(this.filePath);
        LogUtils.log("MINIQBfile", "openThirdParty");
        Intent createShareIntent;
        if (i == 5) {
            createShareIntent = createShareIntent();
            // Lets file:// URIs be handed to other apps without a FileUriExposedException
            try {
                StrictMode.class.getMethod("disableDeathOnFileUriExposure", new Class[0]).invoke(null, new Object[0]);
            } catch (Exception unused) {
            }
        } else {
            createShareIntent = buildOpenIntent(this.filePath, fileExt);
        }
        // A null intent, such as a missing file in mode 5, ends the call silently with none of the
        // later reports.
        if (createShareIntent != null) {
            if (i == 6) {
                int topMargin = getTopMargin();
                reportAction("openbyother_v2_ugversion", "" + topMargin);
                // Mode 6 goes to the menu extension and returns only when the top margin is at
                // least 716. Below that it falls through to the default-app and chooser path like
                // any other mode.
                if (topMargin >= 716) {
                    reportAction("topright_click_openbyother_v2_style", "" + 10145);
                    Bundle bundle = new Bundle();
                    Bundle bundle2 = new Bundle();
                    bundle2.putString("filepath", this.filePath2);
                    bundle2.putString("fileext", getFileExt(this.filePath2));
                    bundle.putBundle("extra", bundle2);
                    bundle.putParcelable("intent", createShareIntent);
                    bundle.putParcelable("intent_qb", createQbIntent(this.context, getFilePathFromJson(this.filePath2)));
                    MiniQBHelper.getInstance().openMenuExtension(this.context, "" + 10145, bundle);
                    return;
                }
            }
            // A remembered default app for this extension is launched before any chooser. It
            // always gets a fresh view intent, even in send mode 5.
            String defaultPackage = DefaultAppStore.getInstance().getPackage(fileExt);
            LogUtils.log("FileReaderView", "extension: " + fileExt + "=== packageName: " + defaultPackage);
            if (defaultPackage != null) {
                try {
                    Intent buildOpenIntent = buildOpenIntent(this.filePath, fileExt);
                    buildOpenIntent.setPackage(defaultPackage);
                    buildOpenIntent.addFlags(268435456);
                    this.context.startActivity(buildOpenIntent);
                    return;
                } catch (Exception unused2) {
                    // Any exception, including a null intent from buildOpenIntent, forgets the
                    // stored default, and the chooser is shown instead.
                    DefaultAppStore.getInstance().remove(fileExt);
                }
            }
            if (this.context.getApplicationContext().getApplicationInfo().packageName.contains("com.tencent.mm")) {
                createShareIntent.putExtra("key_reader_sdk_id", 1);
            } else {
                createShareIntent.putExtra("key_reader_sdk_id", 3);
            }
            // Read back in onSend to choose which action name is reported.
            createShareIntent.putExtra("openThirdParty_type", i);
            // 65536 is MATCH_DEFAULT_ONLY, so only activities that accept implicit intents are
            // listed.
            List<ResolveInfo> filterResolveInfos = filterResolveInfos(this.context.getPackageManager().queryIntentActivities(createShareIntent, 65536), list);
            // An empty list after filtering stops here with a short toast, and no chooser or
            // list-shown reports follow.
            if (filterResolveInfos != null && filterResolveInfos.size() == 0) {
                Toast.makeText(this.context, "暂无可用应用", 0).show();
                return;
            }
            // downloadStarted and pendingDownload belong to this one chooser instance.
            new ShareChooserDialog(this.context, new ShareChooserCallback() {
                boolean downloadStarted = false;
                DownloadListener pendingDownload = null;

                @Override
                public void onClose() {
                    // Closing the chooser closes the whole reader, not just the dialog.
                    FileReaderView.this.closeReader();
                    StatManager.getInstance().report(FileTypeStat.getInstance().statKey("BMLLD44_", FileReaderView.getFileExt(FileReaderView.this.filePath)));
                }

                @Override
                public void onStartDownload(String s, DownloadListener qBDownloadTask) {
                    LogUtils.log("FileReaderView", "startDownload:");
                    FileReaderView.this.reportDownloadClick(true);
                    this.downloadStarted = true;
                    // Kept so onCancel can detach this listener later.
                    this.pendingDownload = qBDownloadTask;
                    LogUtils.log("fileReaderKey", "key=" + DownloadManager.getInstance().getStatKey("BMSY1109"));
                    StatManager.getInstance().report(DownloadManager.getInstance().getStatKey("BMSY1109"));
                    Bundle bundle = MenuBundleFactory.create(MiniQBHelper.sAppContext, "MiniQB", MiniQBHelper.getConfigValue("0520"), "11266");
                    final DownloadManager downloadManager = DownloadManager.getInstance();
                    final String downloadUrl = DownloadManager.getInstance().getStatKey("BMSY1112");
                    final String downloadName = DownloadManager.getInstance().getStatKey("BMSY1113");
                    downloadManager.startDownload(FileReaderView.this.context, downloadUrl, downloadName, null, qBDownloadTask, bundle);
                    StatManager.getInstance().report(FileTypeStat.getInstance().statKey("BMLLD11_", FileReaderView.getFileExt(FileReaderView.this.filePath)));
                }

                @Override
                public void onCancel() {
                    // Nothing to detach unless onStartDownload ran first.
                    if (this.pendingDownload != null) {
                        DownloadManager.getInstance().removeListener(this.pendingDownload);
                    }
                }

                @Override
                public void onSend(Intent intent, ResolveInfo resolveInfo, boolean z) {
                    try {
                        FileTypeStat.getInstance().recordOpen(FileReaderView.getFileExt(FileReaderView.this.filePath));
                        ActivityInfo activityInfo = resolveInfo.activityInfo;
                        // Targets the exact component when the activity name is known; otherwise
                        // only the package is fixed.
                        if (activityInfo.name != null) {
                            intent.setClassName(activityInfo.packageName, activityInfo.name);
                        } else {
                            intent.setPackage(activityInfo.packageName);
                        }
                        intent.addFlags(268435456);
                        FileReaderView.this.context.startActivity(intent);
                        Bundle extras = intent.getExtras();
                        if (extras != null) {
                            int i2 = extras.getInt("openThirdParty_type", -1);
                            String str = "";
                            if (i2 == 5) {
                                str = "onSendingIntent_sendToOthers";
                            } else if (i2 == 6) {
                                str = "onSendingIntent_openByOthers";
                            }
                            if (!TextUtils.isEmpty(str)) {
                                FileReaderView.this.reportAction(str, activityInfo.packageName);
                            }
                        }
                        // The chosen app becomes this extension's default only when z is false,
                        // and only after startActivity did not throw.
                        if (!z) {
                            DefaultAppStore.getInstance().save(fileExt, activityInfo.packageName);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        LogUtils.log("FileReaderView", e);
                        LogUtils.log("FileReaderView", "onSendingIntent:" + e.getMessage());
                    }
                }

                @Override
                public boolean isDownloading() {
                    return this.downloadStarted;
                }

                @Override
                public void onStat() {
                    StatManager.getInstance().report(DownloadManager.getInstance().getStatKey("BMSY1110"));
                    StatManager.getInstance().report(FileTypeStat.getInstance().statKey("BMLLD43_", FileReaderView.getFileExt(FileReaderView.this.filePath)));
                }

                @Override
                public void onShow() {
                }

                @Override
                public void onHide() {
                }

                @Override
                public boolean isSingleChoice() {
                    return true;
                }

                @Override
                public boolean needsDownload() {
                    return false;
                }

                @Override
                public File getSaveDir() {
                    return null;
                }
            }, createShareIntent, list, i).show();
            setRequestState(-1);
            reportAction("old_openbyother_listshow", "" + i);
            // The archive report uses filePath2 and is sent only when reporting is enabled.
            if (isArchiveExt(this.filePath) && MiniQBSettings.getInstance(this.context).isReportEnabled()) {
                reportStatEvent("miniqb_file_zip", "show_open_other_list", getFilePathFromJson(this.filePath2));
            }
            if (DownloadManager.getInstance().isAvailable()) {
                LogUtils.log("fileReaderKey", "key=" + DownloadManager.getInstance().getStatKey("AHNG718"));
                StatManager.getInstance().report(DownloadManager.getInstance().getStatKey("AHNG718"));
            } else {
                LogUtils.log("fileReaderKey", "key=" + DownloadManager.getInstance().getStatKey("AHNG706"));
                StatManager.getInstance().report(DownloadManager.getInstance().getStatKey("AHNG706"));
            }
        }
    }

    void finishPptPlayback() {
        LogUtils.log("FileReaderView", "finishPlayPPT");
        setToolbarShown(false);
        this.controller.onCallBackAction(5035, null, null);
        setBarVisible(false, false);
    }

    /**
     * Publishes style and top bar colour through the static ThemeConfig. A null map changes
     * nothing. A bad "style" keeps the previous pageCount while the rest still runs.
     */
    private void applyStyle(Map<String, String> map) {
        if (map != null) {
            try {
                if (map != null) {
                    if (map.containsKey("style")) {
                        String str = map.get("style");
                        if (!TextUtils.isEmpty(str)) {
                            this.pageCount = Integer.parseInt(str);
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            ThemeConfig.style = this.pageCount;
            if (this.pageCount == ThemeConfig.Style.MINIQB_FILEREADER_DEFAULT_STYLE.ordinal()) {
                // -1 as an ARGB int is opaque white.
                ThemeConfig.topBarColor = -1;
            } else {
                if (this.pageCount == ThemeConfig.Style.MINIQB_FILEREADER_WECHAT_STYLE.ordinal()) {
                    ThemeConfig.topBarColor = isWeChatStyle() ? -1 : -13223363;
                }
            }
            // topBarBgColor overrides the colour derived from style. Strings Color.parseColor
            // rejects, such as "red1", keep that colour.
            try {
                if (map != null) {
                    if (map.containsKey("topBarBgColor")) {
                        String str2 = map.get("topBarBgColor");
                        if (!TextUtils.isEmpty(str2)) {
                            ThemeConfig.topBarColor = Color.parseColor(str2);
                        }
                    }
                }
            } catch (Exception e2) {
                e2.printStackTrace();
            }
            this.extraParams = new HashMap();
            // Stored as a decimal ARGB int, so white is "-1", not "#FFFFFF".
            this.extraParams.put("topBarBgColor", Integer.toString(ThemeConfig.topBarColor));
            if (this.featureConfig != null) {
                this.featureConfig.setColor(ThemeConfig.topBarColor);
            }
        }
    }

    /**
     * filePath, titleOverride and appContext must be set before this runs.
     * requestWindowFeature(1), FEATURE_NO_TITLE, has to come before setContentView or the platform
     * throws.
     */
    private void initView(Context context, Map<String, String> map) {
        requestWindowFeature(1);
        this.context = context;
        this.contentLayout = new LinearLayout(getContext());
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(-1, -1);
        this.contentLayout.setOrientation(1);
        this.contentLayout.setLayoutParams(layoutParams);
        // 48dp title bar height in px, such as 144 at density 3. It is reused as the music
        // player's top margin.
        this.defaultFlag = UiUtils.dpToPx(48.0f);
        this.contentLayout2 = new FrameLayout(getContext()) {
            @Override
            protected void dispatchDraw(Canvas canvas) {
                super.dispatchDraw(canvas);
                DrawMonitor.getInstance().onDrawFinished();
            }

            @Override
            protected void onConfigurationChanged(Configuration configuration) {
                LogUtils.log("FileReaderView", "onConfigurationChanged");
                // 1 is portrait and 2 is landscape. Returning to portrait while closedFlag is set
                // ends PPT playback.
                if (configuration.orientation == 1) {
                    if (FileReaderView.this.closedFlag) {
                        FileReaderView.this.finishPptPlayback();
                    }
                } else if (configuration.orientation == 2) {
                }
                int width = ScreenUtils.getScreenWidth(FileReaderView.this.context);
                int height = ScreenUtils.getScreenHeight(FileReaderView.this.context);
                // The height given to resize excludes the navigation bar when one is present.
                if (ScreenUtils.hasNavigationBar(FileReaderView.this.getWindow())) {
                    height -= ScreenUtils.getNavigationBarHeight();
                }
                LogUtils.log("FileReaderView", "w: " + width + " h: " + height);
                if (FileReaderView.this.controller != null) {
                    FileReaderView.this.controller.resize(width, height);
                }
                // Open popups are dismissed on every configuration change, before super is called.
                if (FindDialog.getInstance() != null && FindDialog.getInstance().isShowing()) {
                    FindDialog.getInstance().dismiss();
                }
                if (FileReaderView.this.featureConfig != null && FileReaderView.this.featureConfig.isShown()) {
                    FileReaderView.this.featureConfig.dismiss();
                }
                super.onConfigurationChanged(configuration);
            }
        };
        LinearLayout.LayoutParams layoutParams2 = new LinearLayout.LayoutParams(-1, -1);
        this.contentLayout2.setLayoutParams(layoutParams2);
        this.contentLayout.addView(this.contentLayout2);
        this.adController = new WeChatTitleBar(getContext(), this.defaultFlag);
        this.adController.setThemeFlag(isWeChatStyle());
        if (map != null && map.containsKey("hide_title_bar_right_button") && "true".equalsIgnoreCase(map.get("hide_title_bar_right_button"))) {
            this.adController.hideMoreButton();
        }
        if (this.appContext.getApplicationInfo().packageName.contains("com.tencent.wework")) {
            this.adController.setTextColor(-5650983);
        }
        this.adController.buildLayout(this.defaultFlag);
        this.adController.setBackListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                LogUtils.log("fileReaderKey", "key=" + DownloadManager.getInstance().getStatKey("AHNG75"));
                StatManager.getInstance().report(DownloadManager.getInstance().getStatKey("AHNG75"));
                FileReaderView.this.showReaderContent();
            }
        });
        String fileName = getFileName(this.filePath);
        if (!TextUtils.isEmpty(this.titleOverride)) {
            fileName = this.titleOverride;
        }
        String str = TextUtils.isEmpty(fileName) ? "文件" : fileName;
        this.adController.setTitle(str);
        this.adController.setRightListener(true, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    LogUtils.log("fileReaderKey", "key=" + DownloadManager.getInstance().getStatKey("AHNG703"));
                    StatManager.getInstance().report(DownloadManager.getInstance().getStatKey("AHNG703"));
                    View.OnClickListener menuClickListener = FileReaderView.this.getMenuClickListener();
                    // Menu type must be set before bindClick: 101 while closedFlag is set, 100
                    // otherwise.
                    FileReaderView.this.featureConfig.setMenuType(FileReaderView.this.closedFlag ? 101 : 100);
                    FileReaderView.this.featureConfig.bindClick(menuClickListener, FileReaderView.this.isWeChatStyle());
                    // Positioned here only when openTopRightMenu returns false. x = panel width −
                    // getMenuHeight() − 8dp, for example 1080 − 400 − 24 = 656 at density 3, with
                    // y just below the title bar.
                    if (!FileReaderView.this.openTopRightMenu()) {
                        int panelHeight = FileReaderView.this.adController.getPanelHeight();
                        FileReaderView.this.featureConfig.setPosition((FileReaderView.this.adController.getPanelWidth() - FileReaderView.this.featureConfig.getMenuHeight()) - UiUtils.dpToPx(8.0f), panelHeight);
                    }
                    if (FileReaderView.this.featureConfig instanceof ExtendedMenu) {
                        FileReaderView.this.reportUgView("DNAB24_");
                    }
                    if (FileReaderView.this.isWeChatStyle()) {
                        FileReaderView.this.reportUgClick("BCYU0001_");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        this.adController.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.d("FileReaderView", "mTopBar onclick");
            }
        });
        // Returning true consumes the long press, so nothing further handles it.
        this.adController.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                Log.d("FileReaderView", "mTopBar onLongClick");
                return true;
            }
        });
        this.contentLayout2.addView(this.adController);
        this.contentContainer = new ReaderContainer(context);
        this.contentContainer.setTouchEnabled(false);
        // onAnimEnd tells content apart by id: 101 is this layout, and 100, or no current view,
        // closes the reader.
        this.contentLayout.setId(101);
        this.contentContainer.addView(this.contentLayout);
        this.contentContainer.initLayout();
        LinearLayout.LayoutParams layoutParams3 = new LinearLayout.LayoutParams(-1, -1);
        this.contentContainer.setLayoutParams(layoutParams3);
        this.contentContainer.setAnimListener(new ReaderAnimListener() {
            @Override
            public void onAnimStart(int i) {
            }

            @Override
            public void onAnimUpdate(float f, int i) {
            }

            @Override
            public void onAnimCancel() {
            }

            @Override
            public void onAnimEnd(int i, boolean z) {
                // A missing current view counts as 100 and closes the reader.
                int id = FileReaderView.this.contentContainer.getCurrentView() != null ? FileReaderView.this.contentContainer.getCurrentView().getId() : 100;
                LogUtils.log("FileReaderView", "onAnimationEnd： " + i + " id: " + id);
                if (id == 100) {
                    FileReaderView.this.closeReader();
                    LogUtils.log("fileReaderKey", "key=" + DownloadManager.getInstance().getStatKey("AHNG705"));
                    StatManager.getInstance().report(DownloadManager.getInstance().getStatKey("AHNG705"));
                    return;
                }
                switch (i) {
                }
            }
        });
        // Draw the status bar in the title bar's colour
        if (Build.VERSION.SDK_INT >= 21 && Build.VERSION.SDK_INT < 23) {
            // Integer.MIN_VALUE is FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS and 67108864 is
            // FLAG_TRANSLUCENT_STATUS. setStatusBarColor only takes effect with the first set and
            // the second cleared.
            getWindow().addFlags(Integer.MIN_VALUE);
            getWindow().clearFlags(67108864);
            this.contentContainer.setFitsSystemWindows(true);
            this.contentContainer.setClipToPadding(true);
            getWindow().setStatusBarColor(this.adController.getBackgroundColor());
        }
        if (Build.VERSION.SDK_INT >= 23) {
            getWindow().addFlags(Integer.MIN_VALUE);
            getWindow().clearFlags(67108864);
            // 9216 is SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN (1024) plus SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
            // (8192). The light flag exists only from API 23, hence the separate branch.
            getWindow().getDecorView().setSystemUiVisibility(9216);
            this.contentContainer.setFitsSystemWindows(true);
            this.contentContainer.setClipToPadding(true);
            getWindow().setStatusBarColor(this.adController.getBackgroundColor());
        }
        initToolbar();
        // Exactly one content path runs. Only the reader path records the file in
        // FileRecordManager.
        if (!isSupportedFile(context, this.filePath)) {
            showUnsupportedMenu();
        } else if (isMp3File(context, this.filePath)) {
            FrameLayout.LayoutParams layoutParams4 = new FrameLayout.LayoutParams(-1, -1);
            layoutParams4.topMargin = this.defaultFlag;
            // The player is created once and reused if initView runs again.
            if (this.musicPlayer == null) {
                this.musicPlayer = new MusicPlayer(this.context, getFilePathFromJson(this.filePath), this);
            }
            this.contentLayout2.addView(this.musicPlayer.getView(), layoutParams4);
        } else {
            FileRecordManager.get().record(this.filePath);
            openFileInReader(context, this.filePath);
        }
        super.setContentView(this.contentContainer);
        Window window = getWindow();
        // 2 is FLAG_DIM_BEHIND and 8 is FLAG_NOT_FOCUSABLE. Clearing them gives no dimming and
        // lets the window take focus and keys.
        window.clearFlags(2);
        window.clearFlags(8);
        WindowManager.LayoutParams attributes = window.getAttributes();
        // 51 is Gravity.TOP | Gravity.LEFT. With the full-size layout below, the window covers the
        // screen from the top-left corner.
        attributes.gravity = 51;
        attributes.y = 0;
        window.setAttributes(attributes);
        window.setBackgroundDrawable(new ColorDrawable(0));
        window.setLayout(-1, -1);
        super.setCanceledOnTouchOutside(true);
        setBarVisible(false, false);
        // 1024 is FLAG_FULLSCREEN. The toolbar is shown at start only when the window is
        // fullscreen.
        if (this.toolBar != null && (getWindowFlags() & 1024) != 0) {
            this.toolBar.setPanelVisible(true, false);
        }
        reportUgView("QWER20_");
    }
}

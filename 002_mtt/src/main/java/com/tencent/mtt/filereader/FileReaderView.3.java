package com.tencent.mtt.filereader;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import com.tencent.mtt.miniqb.base.MiniQbApp;
import com.tencent.mtt.miniqb.base.PageSettings;
import com.tencent.mtt.miniqb.base.ui.menu.FileExtractFailedMenu;
import com.tencent.mtt.miniqb.base.ui.menu.FileReaderMenu;
import com.tencent.mtt.miniqb.base.ui.menu.MenuDialog;
import com.tencent.mtt.miniqb.base.ui.menu.NewInstallMenu;
import com.tencent.mtt.miniqb.base.ui.menu.ScanTipView;
import com.tencent.mtt.miniqb.base.ui.menu.ZipDetailMenu;
import com.tencent.mtt.miniqb.basemodule.resource.ResourceUtils;
import com.tencent.mtt.miniqb.basemodule.stat.FileOpenReporter;
import com.tencent.mtt.miniqb.basemodule.stat.StatManager;
import com.tencent.mtt.miniqb.basemodule.utils.DeviceUtils;
import com.tencent.mtt.miniqb.basemodule.utils.Logger;
import com.tencent.mtt.miniqb.uifw2.base.ui.widget.BottomSheet;
import com.tencent.mtt.miniqb.uifw2.base.ui.widget.QBTextView;
import com.tencent.mtt.miniqb.utils.MiniQbInfoUtils;
import com.tencent.mtt.miniqb.utils.UiUtils;
import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

public class FileReaderView extends Dialog implements ReaderBridge.ReaderCallback {

    private ReaderBridge controller;
    private int defaultFlag;
    TitleBarPanel adController;
    private FileInfoHelper fileInfoHelper;
    FrameLayout contentLayout2;
    Context context;
    ScanTipView imageScanView;
    private boolean closing = false;
    private boolean isBarAnimating = false;
    private ReaderContainer contentContainer = null;
    private PopupMenu featureConfig = null;
    private boolean isFullScreen = false;
    private boolean isCompactScreen = false;

    Bitmap backgroundBitmap = null;

    int pendingFlag = 0;
    ComponentName componentName = null;
    /**
     * Field initialisers run in order and defaultFlag still holds 0 here, so this always starts at
     * 0.
     */
    int currentScrollY = defaultFlag;
    private BannerView bannerView = null;
    private View currentPageView = null;
    LoadingView loadingView2 = null;
    FeedbackView bottomBar = null;
    boolean closedFlag = false;
    Boolean cachedFlag = null;
    QBTextView loadingView = null;
    private String menuHint = "更新时间:获取中     |应用版本:获取中";
    private String updateTimeText = "获取中";
    private String versionText = "获取中";
    Bundle savedState;
    BottomSheet bottomSheet;
    FileRecordManager fileInfo;
    private String filePath;
    private String filePath2;

    public static class ActionArgs {
        public String primary;
        public String tertiary;
        public String secondary;

        /**
         * The arguments are primary, secondary, tertiary, which is not the order the fields are
         * declared in.
         */
        public ActionArgs(String primary, String secondary, String tertiary) {
            this.primary = primary;
            this.tertiary = tertiary;
            this.secondary = secondary;
        }
    }

    /**
     * Same payload as reportStatEvent, but always sent under the top-right-menu event name.
     */
    public void reportAction(String action, String p1) {
        HashMap<String, String> map = new HashMap<>();
        map.put("action", action);
        map.put("p1", p1);
        map.put("miniqbvn", MiniQbInfoUtils.getWholeMiniQbVersionName());
        Log.d("FileReaderView", "upload action is " + action + " p1 is " + p1 + " miniqbvn is " + MiniQbInfoUtils.getWholeMiniQbVersionName());
        StatManager.getInstance().uploadEvent("miniqb_wechat_filetoprightmenu_ug", map);
    }

    public void reportStatEvent(String statName, String action, String p1) {
        HashMap<String, String> map = new HashMap<>();
        map.put("action", action);
        map.put("p1", p1);
        map.put("miniqbvn", MiniQbInfoUtils.getWholeMiniQbVersionName());
        Log.d("FileReaderView", "upload action is " + action + " p1 is " + p1 + " miniqbvn is " + MiniQbInfoUtils.getWholeMiniQbVersionName());
        StatManager.getInstance().uploadEvent(statName, map);
    }

    /**
     * Returns -1 when there is no ug info, -10 when the info lacks the version marker, and
     * otherwise the parsed number.
     */
    private int getTopMargin() {
        String ug = MiniQbApp.getInstance().getUgInfo();
        int iTmpVersion = -1;
        if (!TextUtils.isEmpty(ug)) {
            iTmpVersion = -10;
            String[] tmpArr = ug.split("tbsug_version=");
            if (tmpArr != null && tmpArr.length > 1) {
                iTmpVersion = Integer.parseInt(tmpArr[1]);
            }
        }
        return iTmpVersion;
    }

    /**
     * Returns true only once the scroll menu has been shown. Every false path, including thrown
     * errors, leaves fileInfoHelper as it was.
     */
    public boolean openTopRightMenu() {
        try {

            // This is reported before the settings switch is checked, so clicks are counted even
            // when the menu is disabled.
            reportAction("topright_click", "");
            if (!PageSettings.getInstance(context).isFileReaderMenuScrollStyleV202008Enable()) {
                Log.d("FileReaderView", "isFileReaderMenuScrollStyleV202008Enable is false");
                return false;
            } else {
                reportAction("topright_click_switch", "");
            }
            int iTmpVersion = 0;
            String ug = MiniQbApp.getInstance().getUgInfo();
            if (!TextUtils.isEmpty(ug)) {
                String[] tmpArr = ug.split("tbsug_version=");
                if (tmpArr != null && tmpArr.length > 1) {
                    // Everything after the first "tbsug_version=" marker must parse as a whole
                    // int, for example "...tbsug_version=702" gives 702. A non-numeric tail throws
                    // NumberFormatException, which the Throwable catch below turns into a
                    // "topright_click_fail" report and a false return.
                    iTmpVersion = Integer.parseInt(tmpArr[1]);
                }
                Log.d("FileReaderView", "rightTopByDialog ugVersion is " + iTmpVersion);
                // The scroll menu needs a ug version of at least 702. Lower versions are reported
                // with the version number and the menu is not shown.
                if (iTmpVersion >= 702) {
                    reportAction("topright_click_ugversion", "");
                } else {
                    reportAction("topright_click_fail", "ugversion_" + iTmpVersion);
                    return false;
                }
            } else {
                return false;
            }
            Bundle bundle = new Bundle();
            Bundle extra = new Bundle();
            extra.putString("filepath", filePath2);
            extra.putString("fileext", getFileExt(filePath2));
            bundle.putBundle("extra", extra);

            fileInfoHelper = new FileInfoHelper(context, bundle, this, featureConfig);
            fileInfoHelper.show();
            reportAction("menu_show",  PageSettings.getInstance(context).getScrollMenuType() + "");
        } catch (Throwable e) {
            reportAction("topright_click_Throwable", Log.getStackTraceString(e) + "");
            reportAction("topright_click_fail", "Throwable");
            Log.d("FileReaderView", "rightTopByDialog return false");
            return false;
        }
        return true;
    }

    /**
     * Only valid after openTopRightMenu has created fileInfoHelper.
     */
    public void dismissScrollMenu() {
        fileInfoHelper.dismiss();
    }



    /**
     * Hands the file path, its extension and an open intent built for the given uid to the named
     * package.
     */
    public void openWithApp(int uid, String packageName) {
        Bundle bundle = new Bundle();
        Bundle extra = new Bundle();
        extra.putString("filepath", filePath2);
        extra.putString("fileext", getFileExt(filePath2));
        bundle.putBundle("extra", extra);
        Intent i = createOpenIntent(false, uid, null);
        bundle.putParcelable("intent", i);
        MiniQbApp.getInstance().openWithPackage(context, packageName, bundle);
    }



    public static boolean isMp3File(Context context, String path) {
        boolean isMp3 = false;
        if (PageSettings.getInstance(context).isMp3Enabled()) {
            // Counts as mp3 only while the mp3 setting is on. The extension is compared
            // case-insensitively, and an empty extension is never mp3.
            String ext = getFileExt(path);
            if(!TextUtils.isEmpty(ext)) {
                isMp3 = ext.toLowerCase().equals("mp3");
            }
        }
        return isMp3;
    }

    /**
     * Both the platform and the extension must be supported. Each unsupported extension is also
     * counted under its own stat key.
     */
    public static boolean isSupportedFile(Context context, String fullPath) {
        boolean res = true;
        boolean isSupportCurrentPlatform = ReaderWizard.isSupportCurrentPlatform(context);
        boolean isSupportExt = ReaderWizard.isSupportExt(getFileExt(fullPath)) || isMp3File(context, fullPath);
        Logger.d("FileReaderView", "isSupportCurrentPlatform: " + isSupportCurrentPlatform);
        Logger.d("FileReaderView", "isSupportExt: " + isSupportExt + ", filePath: " + fullPath + ", getFileExt: " + getFileExt(fullPath));
        if (!isSupportExt) {
            StatManager.getInstance().countKey("AHNG711_" + getFileExt(fullPath));
        }
        if(!isSupportCurrentPlatform || !isSupportExt) {
            res = false;
        }
        return res;
    }

    /**
     * Checks only the static extension list, in any letter case. An empty or null extension gives
     * false.
     */
    public static boolean isSupportedExtension(Context context, String fullPath) {
        boolean res = false;
        String ext = getFileExt(fullPath);
        if (ext != null && !TextUtils.isEmpty(ext)) {
            for (String supportedExt : ReaderConstants.SUPPORTED_EXTS) {
                if (supportedExt.equalsIgnoreCase(ext)) {
                    return true;
                }
            }
        }
        return res;
    }

    private void openFileInReader(Context c, String path) {
        Logger.d("FileReaderView", "handleOpenFile: " + path);
        int tmpheight =0;
        Bundle data = new Bundle();
        data.putString("filePath", getFilePathFromJson(filePath));
        data.putBoolean("menu_show", false);
        data.putString("fileExt", getFileExt(path));
        data.putString("tempPath", getTempPath(c));

        if (isFullScreen) {
            try {
                // Full-screen content height is screen height minus defaultFlag minus the status
                // bar, for example 2340 - 150 - 80 = 2110. If measuring throws,
                // "set_content_view_height" is left out of the bundle.
                int screenHeight = ((WindowManager) c.getApplicationContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getHeight();
                tmpheight = screenHeight - defaultFlag - DeviceUtils.getStatusBarHeight();
                Logger.d("FileReaderView", "screenHeight:" + screenHeight + " contentHeight: " + tmpheight + "statusBarHeight: " + DeviceUtils.getStatusBarHeight());
                data.putInt("set_content_view_height", tmpheight);
            } catch (Throwable e) {
            }
        }else if(isCompactScreen){
            try {
                tmpheight = ((WindowManager) c.getApplicationContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getHeight();
                Logger.d("FileReaderView", "screenHeight:" + tmpheight + " contentHeight: " + tmpheight + "statusBarHeight: " + DeviceUtils.getStatusBarHeight());
                data.putInt("set_content_view_height", tmpheight);
            } catch (Throwable e) {
            }
        }else {
            try {
                tmpheight = ((WindowManager) c.getApplicationContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getHeight();
                Logger.d("FileReaderView", "screenHeight:" + tmpheight + " contentHeight: " + tmpheight + "statusBarHeight: " + DeviceUtils.getStatusBarHeight());
                data.putInt("set_content_view_height", tmpheight);
            } catch (Throwable e) {
            }
        }
        savedState = data;
        // The reader bridge is created once and reused on later opens. applyBackground below
        // dereferences it, so it must exist first.
        if (controller == null) {
            controller = new ReaderBridge(c, this);
        }

        applyBackground();

        String fileExt = getFileExt(filePath);
        // The bridge is added to the layout even when it cannot open this extension. In that case
        // openFile is skipped and no banner is passed.
        if(controller.canOpenFile(fileExt, false)) {
            View topView = getBannerView();
            controller.openFile(data, topView);
        }
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(-1, -1);
        // Full-screen mode shifts the reader down by the same defaultFlag that was subtracted from
        // its height above.
        if(isFullScreen){
            lp.topMargin = defaultFlag;
        }
        contentLayout2.addView(controller, lp);
        reportDownloadClick(false);
    }

    void applyBackground() {
        String tmpStr = getFileExt(filePath);
        // Text files get a white reader background. Other types keep the bridge default.
        if (tmpStr.equalsIgnoreCase("txt") || isPlainTextFile(tmpStr)) {
            controller.setBackgroundColor(Color.WHITE);
        }
    }



    void reportDownloadClick(boolean isSuccess) {
        ArrayList<String> args = new ArrayList<>();
        String filePath3 = getFilePathFromJson(filePath);
        // The report fields are positional: path, format, size, page name, result. Size stays "-1"
        // when the file is missing or cannot be read.
        String fileFormat = getFileExt(filePath);
        String filesize = "-1";
        try {
            File file = new File(filePath3);
            if (file.exists()) {
                filesize = file.length() + "";
            }
        } catch (Exception e) {

        }
        args.add(filePath3);
        args.add(fileFormat);
        args.add(filesize);
        String curPageName = MiniQbApp.getInstance().getCurPageName();
        args.add(curPageName);
        // "1" marks a download click and "0" marks a plain open.
        String result = isSuccess ? "1" : "0";
        args.add(result);
        Logger.d("FileReaderView", "clickDownload:" + isSuccess);
        FileOpenReporter reporter = new FileOpenReporter();
        reporter.report(filePath3, args);
    }

    private View getBannerView() {
        // Returns null when banners are switched off or the banner was closed. Otherwise one
        // BannerView is built and reused.
        if (PageSettings.getInstance(context).isBannerEnabled() && !BannerState.getInstance().isClosed()) {
            if (bannerView == null) {
                bannerView = new BannerView(context, this);
            }
            return bannerView;
        }
        return null;
    }

    public void setBackgroundBitmap(Bitmap bitmap) {
        try {
            View backgroundView = new View(context);
            backgroundView.setId(100);
            if (bitmap != null) {
                backgroundBitmap = bitmap;
                backgroundView.setBackgroundDrawable(new BitmapDrawable(backgroundBitmap));
            } else {
                backgroundView.setBackgroundColor(Color.TRANSPARENT);
            }
            // Index 0 puts the background behind every child already in the container. Id 100 tags
            // this view.
            contentContainer.addView(backgroundView, 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void hideLoadingView() {
        if (loadingView2 != null) {
            contentContainer.setOverlayActive(false);
            contentContainer.removeView(loadingView2);
        }
    }

    public void showPageView() {
        StatManager.getInstance().countKey("AHNG82");

        if (bottomBar == null) {
            // Created lazily with id 103 and kept until hidePageView.
            bottomBar = new FeedbackView(context, this);
            bottomBar.setId(103);
        }
        bottomBar.openFeedback();
        contentContainer.addView(bottomBar);
        contentContainer.setBarsVisible(false);
    }

    public void hidePageView() {
        if (bottomBar != null) {
            contentContainer.setOverlayActive(false);
            contentContainer.removeView(bottomBar);
            // The bar is destroyed and dropped, so the next showPageView builds a fresh one.
            bottomBar.destroy();
            bottomBar = null;
        }
    }

    public void hideOverlay() {
        if (currentPageView != null) {
            // Id 104 marks a PageView, which has to be closed before it is removed.
            if (currentPageView.getId() == 104) {
                ((PageView) currentPageView).close();
            }
            contentContainer.setOverlayActive(false);
            contentContainer.removeView(currentPageView);
            currentPageView = null;
        }
    }

    public static boolean canOpenArchive(Context c, String ext) {
        return PageSettings.getInstance(c).isArchiveEnabled() && isArchiveExt(ext);
    }

    /**
     * Callers pass a full path, so the extension is taken first. Only zip, rar, tar and 7z count,
     * in any letter case.
     */
    public static boolean isArchiveExt(String ext) {
        ext = getFileExt(ext);
        return "zip".equalsIgnoreCase(ext) || "rar".equalsIgnoreCase(ext)
                || "tar".equalsIgnoreCase(ext) || "7z".equalsIgnoreCase(ext);
    }

    private MenuDialog popupMenu;
    private FileReaderMenu currentMenu;

    public void dismissTipView() {
        contentLayout2.removeView(imageScanView);
        imageScanView = null;
    }

    public void showUnsupportedMenu() {
        boolean isZipFile = isArchiveExt(filePath);
        // Archives use an install bundle that also carries source "11825". If no bundle can be
        // built, no menu is shown at all.
        Bundle install = FileReaderMenu.buildInstallBundle(MiniQbApp.appContext, "MiniQB", MiniQbApp.getChannel("0508"));
        if (isZipFile) {
            install = FileReaderMenu.buildInstallBundleWithSource(MiniQbApp.appContext, "MiniQB", MiniQbApp.getChannel("0508"), "11825");
        }
        if (install != null) {
            FileReaderMenu menu;

            String ext = getFileExt(filePath);
            StatManager.getInstance().countKey("AHNG71_" + ext);
            StatManager.getInstance().countKey("AHNG72");
            // With no extension the text falls back to "此" rather than an empty format name.
            String extFormat = TextUtils.isEmpty(ext) ? "此" : ext.toUpperCase();
            String mainTxt = "暂不支持" + extFormat + "格式，";
            String subTxt = "";
            if (isZipFile) {
                subTxt = getFileName(filePath);
            }

            String[] paraArray = {mainTxt, "升级腾讯文件，立即查看。"};
            paraArray[1] = "升级QQ浏览器，立即查看。";
            // For archives the first line becomes the file size. The wording depends on whether
            // the zip menu switch is on.
            if (isZipFile) {
                if (PageSettings.getInstance(context).isZipMenuEnabled()) {
                    paraArray[0] = String.format("%s", UiUtils.formatFileSize(getFilePathFromJson(filePath)));
                    paraArray[1] = "建议安装QQ浏览器，一键顺利解压";
                } else {
                    paraArray[0] = String.format(ResourceUtils.getString("reader_unsupport_file_size_txt"), UiUtils.formatFileSize(getFilePathFromJson(filePath)));
                    paraArray[1] = ResourceUtils.getString("reader_unsupport_zip_txt");
                }
            }
            if (isZipFile) {
                featureConfig.setStyle(3801088);
                adController.setMenuVisible(Boolean.valueOf(false));
            }
            Drawable banner = ResourceUtils.getDrawable("filereader_unsupport_downloadqb_banner");
            if (isZipFile) {
                banner = ResourceUtils.getDrawable("filereader_unsupport_zip_banner");
            }
            // Archives get an extract-failed menu or an install menu depending on the zip switch.
            // That menu is kept in currentMenu. Other files get a plain menu and currentMenu is
            // cleared.
            if (isZipFile) {
                if (PageSettings.getInstance(context).isZipMenuEnabled()) {
                    reportStatEvent("miniqb_file_zip", "switch", "true");
                    menu = new FileExtractFailedMenu(context, getFilePathFromJson(filePath2));
                    menu.setVersionText(menuHint);
                } else {
                    reportStatEvent("miniqb_file_zip", "switch", "false");
                    menu = new NewInstallMenu(context);
                }
                currentMenu = menu;
            } else {
                menu = new FileReaderMenu(context);
                currentMenu = null;
            }
            menu.setOnDownloadClickListener(new FileReaderMenu.OnDownloadClickListener() {
                @Override
                public void onDownloadClick() {
                    if (isArchiveExt(filePath) && PageSettings.getInstance(context).isZipMenuEnabled()) {
                        reportStatEvent("miniqb_file_zip", "start_download", getFilePathFromJson(filePath2));
                    }
                    reportDownloadClick(true);
                }
            });
            int MTitleMTextMargin = UiUtils.dpToPx(32.0f);
            int MIconMTextMainTop = UiUtils.dpToPx(28.0f);
            String clickKey;
            String installKey;
            String exposeKey;
            String showKey;
            if (isZipFile) {
                clickKey = makeStatKey("DNAB19_");
                showKey = makeStatKey("DNAB20_");
                exposeKey = makeStatKey("DNAB21_");
                installKey = makeStatKey("DNAB22_");
                // The archive layout scales with usable screen height. For example, 2000 px gives
                // an icon top of 500 and a title margin of 200.
                float f = DeviceUtils.getScreenHeight(context);
                if (DeviceUtils.hasStatusBar(getWindow())) {
                    f -= (float) DeviceUtils.getStatusBarHeight();
                }
                MIconMTextMainTop = (int) (f * 0.25f);
                MTitleMTextMargin = (int) (0.1f * f);
            } else {
                clickKey = "AHNG1012";
                installKey = "AHNG74";
                exposeKey = "BMSY1116";
                showKey = "BMSY1116";
            }
            menu.setStatKeys(showKey, exposeKey);
            menu.setContent("升级文件服务", subTxt, paraArray, banner, MTitleMTextMargin, UiUtils.dpToPx(16.0f),
                    UiUtils.dpToPx(4.0f), MIconMTextMainTop, UiUtils.dpToPx(76.0f), -1,
                    UiUtils.dpToPx(264.0f), false, false, null, null);
            menu.setInstallListener(installListener);
            setRequestState(0);
            menu.setInstallInfo(install, "AHNG73", installKey, "AHNG84", null, clickKey);
            menu.buildContent();
            menu.refresh();
            if (isZipFile && PageSettings.getInstance(context).isZipMenuEnabled()) {
                menu.setOnOtherAppClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        reportStatKey("DNAB23_");
                        openDefault();
                    }
                });
            } else {
                menu.setOnOtherAppClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        reportStatKey("DNAB23_");
                        openDefault();
                    }
                });
            }
            contentLayout2.addView(menu);
        }
    }

    public void showZipMenu() {
        featureConfig.setStyle(3801088);
        adController.setMenuVisible(Boolean.valueOf(false));
        FileReaderMenu menu = new ZipDetailMenu(context, getFilePathFromJson(filePath2));
        menu.setUpdateInfo(updateTimeText, versionText);
        currentMenu = menu;
        menu.setOnDownloadClickListener(new FileReaderMenu.OnDownloadClickListener() {
            @Override
            public void onDownloadClick() {
                reportDownloadClick(true);
            }
        });
        // Same usable-height rule as the archive branch of showUnsupportedMenu: 25% for the icon
        // top and 10% for the title margin.
        float f = DeviceUtils.getScreenHeight(context);
        if (DeviceUtils.hasStatusBar(getWindow())) {
            f -= (float) DeviceUtils.getStatusBarHeight();
        }
        UiUtils.dpToPx(32.0f);
        UiUtils.dpToPx(28.0f);
        menu.setStatKeys("BMSY1116", "BMSY1116");
        String ext = getFileExt(filePath);
        String subTxt = getFileName(filePath);
        String[] paraArray = {"暂不支持" + ext + "格式，", "升级腾讯文件，立即查看。"};
        paraArray[1] = "升级QQ浏览器，立即查看。";
        paraArray[0] = String.format("%s", UiUtils.formatFileSize(getFilePathFromJson(filePath)));
        paraArray[1] = "建议安装QQ浏览器，一键顺利解压";
        featureConfig.setStyle(3801088);
        adController.setMenuVisible(Boolean.valueOf(false));
        menu.setContent("升级文件服务", subTxt, paraArray,
                ResourceUtils.getDrawable("filereader_qb_toolbar_midpage"), (int) (0.1f * f),
                UiUtils.dpToPx(16.0f), UiUtils.dpToPx(4.0f), (int) (f * 0.25f),
                UiUtils.dpToPx(76.0f), -1, UiUtils.dpToPx(264.0f), false, false,
                null, null);
        menu.setInstallListener(installListener);
        setRequestState(0);
        menu.setInstallInfo(FileReaderMenu.buildInstallBundle(MiniQbApp.appContext, "MiniQB",
                MiniQbApp.getChannel("0508")), "AHNG73", "AHNG74", "AHNG84", null, "AHNG1012");
        menu.buildContent();
        menu.refresh();
        menu.setOnOtherAppClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {}
        });
        // keeps clicks from reaching the views below the menu
        menu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {}
        });
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(-1, -1);
        // The menu starts below adController. If adController has not been laid out yet,
        // getHeight() is 0 and the menu covers it.
        lp.topMargin = adController.getHeight();
        contentLayout2.addView(menu, lp);
    }


    /**
     * Resolves filePath2 rather than filePath.
     */
    public String getFilePath() {
        return getFilePathFromJson(filePath2);
    }

    public void dismissPopupMenu() {
        popupMenu.dismiss();
    }
}

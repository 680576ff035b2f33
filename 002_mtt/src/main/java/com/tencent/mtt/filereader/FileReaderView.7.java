package com.tencent.mtt.filereader;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.webkit.ValueCallback;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.tbscommonbasemodule.tencent.common.http.Apn;
import com.tencent.mtt.external.reader.utils.ClipboardMangerAdapter;
import com.tencent.mtt.miniqb.base.MiniQbApp;
import com.tencent.mtt.miniqb.base.PageSettings;
import com.tencent.mtt.miniqb.base.ui.menu.FileImageScanView;
import com.tencent.mtt.miniqb.basemodule.log.Logger;
import com.tencent.mtt.miniqb.basemodule.resource.ResourceUtils;
import com.tencent.mtt.miniqb.basemodule.ui.dialog.QBAlertDialog;
import com.tencent.mtt.miniqb.uifw2.base.ui.widget.QBTextView;
import com.tencent.mtt.miniqb.uifw2.base.ui.widget.QBWidget;
import com.tencent.mtt.miniqb.utils.MidPageSettings;
import com.tencent.mtt.miniqb.utils.UiUtils;

public class FileReaderView extends Dialog implements ReaderBridge.ReaderCallback {

    private static final String TAG = "FileReaderView";

    Context context;
    private ReaderBridge controller;
    FileImageScanView imageScanView;
    FrameLayout contentLayout2;
    /**
     * Bound to the main looper, so fileInfo and other posted runnables touch views on the UI
     * thread whichever thread queues them.
     */
    Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Shared by every instance in the process, not reset per dialog.
     */
    static boolean sFlagSet;
    private int defaultFlag;
    LongClickMenu longClickMenu;
    Bundle savedState;
    TitleBarPanel adController;
    ToolBarView toolBar;
    QBAlertDialog confirmDialog;
    QBWidget qbWidget;

    CommonNotifyRunnable fileInfo;
    int mOffsetTop;
    int mOffsetBottom;
    private boolean hasUgView;
    private View mProgressView;
    private boolean isDragging;

    private String filePath;
    private String filePath2;

    private boolean isBarAnimating = false;
    private String REQ_FEATURE_ID = "REQ_FEATURE_ID";
    private SearchController controller2 = null;
    private boolean isPrepared = false;
    private boolean isResumed = false;
    /**
     * Field initializers run in declaration order and defaultFlag has none, so this always starts
     * at 0.
     */
    int currentScrollY = defaultFlag;
    boolean dismissed = false;
    private BannerView bannerView = null;
    private boolean isLocked = false;
    boolean closedFlag = false;
    QBTextView textView = null;
    private long lastPageTime;
    private int activePointerId;
    private long dragStartTime;

    static {
        FileReaderView.sFlagSet = false;
    }

    /**
     * Returns false when args is not a Bundle, when getTopMargin() is below 706, or when the tap
     * lies outside the content layout. It returns true both when the view is requested and when no
     * slot id matches.
     */
    private boolean showUgInClickAndClick(final Object args, int uiStyle) {
        boolean ret = false;

        if (!(args instanceof Bundle)) {
            reportStatEvent("miniqb_fileoperation", "showUGInClickAndClick_error", "01");
            return ret;
        }
        if (getTopMargin() < 706) {
            reportStatEvent("miniqb_fileoperation", "showUGInClickAndClick_error", "ugversion_low");
            return ret;
        }
        reportStatEvent("miniqb_fileoperation", "showUGInClickAndClick_ok", "ugversion_ok");

        Bundle ugInputBundle = (Bundle) args;
        // Float coordinates are truncated toward zero. A missing key gives 0, which fails the
        // bounds check below.
        int x = (int) ugInputBundle.getFloat("sx", 0);
        int y = (int) ugInputBundle.getFloat("sy", 0);

        // Both bounds are exclusive, so a tap exactly on the left edge (0) or at the width is
        // rejected.
        if (x <= 0 || x >= contentLayout2.getWidth()) {
            Log.d(TAG, "showUGInClickAndClick x error is " + x);
            reportStatEvent("miniqb_fileoperation", "showUGInClickAndClick_error", "02" + "_" + x + "_" + contentLayout2.getWidth());
            return ret;
        }
        // Reported once x passes, before y is checked, so one call can report this ok event and
        // then error 03.
        reportStatEvent("miniqb_fileoperation", "showUGInClickAndClick_ok", "01");

        if (y <= 0 || y >= contentLayout2.getHeight()) {
            Log.d(TAG, "showUGInClickAndClick y error is " + y);
            reportStatEvent("miniqb_fileoperation", "showUGInClickAndClick_error", "03" + "_" + y + "_" + contentLayout2.getHeight());
            return ret;
        }

        Log.d(TAG, "showUGInClickAndClick x is " + x + " y is " + y + " getWidth is " + contentLayout2.getWidth() + " getHeight is " + contentLayout2.getHeight());
        // click position relative to the center of the content layout
        final int click_x_for_ug = x - contentLayout2.getWidth() / 2;
        final int click_y_for_ug = y - contentLayout2.getHeight() / 2;
        Log.d(TAG, "showUGInClickAndClick click_x_for_ug is " + click_x_for_ug + " click_y_for_ug is " + click_y_for_ug);

        // pick the UG slot id from the configured position, the UI style and the file type
        String posID = "";
        // Only positions 1, 2 and 3 map to slots. Positions 2 and 3 also need uiStyle 1 or 3, and
        // only the exact extensions "doc" and "docx" match. Every other combination leaves posID
        // empty.
        int position = PageSettings.getInstance(context).getUgClickPosition();
        Log.d(TAG, "showUGInClickAndClick position is " + position);
        if (position == 1) {
            if ("doc".equals(getFileExt(filePath2))) {
                posID = "10124";
            } else
            if ("docx".equals(getFileExt(filePath2))) {
                posID = "10125";
            }
        } else
        if (position == 2 && uiStyle == 3) {
            if ("doc".equals(getFileExt(filePath2))) {
                posID = "10130";
            } else
            if ("docx".equals(getFileExt(filePath2))) {
                posID = "10131";
            }
        } else
        if (position == 2 && uiStyle == 1) {
            if ("doc".equals(getFileExt(filePath2))) {
                posID = "10132";
            } else
            if ("docx".equals(getFileExt(filePath2))) {
                posID = "10134";
            }
        } else
        if (position == 3 && uiStyle == 3) {
            if ("doc".equals(getFileExt(filePath2))) {
                posID = "10140";
            } else
            if ("docx".equals(getFileExt(filePath2))) {
                posID = "10141";
            }
        } else
        if (position == 3 && uiStyle == 1) {
            if ("doc".equals(getFileExt(filePath2))) {
                posID = "10136";
            } else
            if ("docx".equals(getFileExt(filePath2))) {
                posID = "10138";
            }
        }
        Log.d(TAG, "showUGInClickAndClick posID is " + posID);
        // No matching slot counts as handled: reports 10 and returns true without requesting a
        // view.
        if (TextUtils.isEmpty(posID)) {
            reportStatEvent("miniqb_fileoperation", "showUGInClickAndClick_error", "10");
            ret = true;
            return ret;
        }

        Bundle bundle = new Bundle();
        Bundle extra = new Bundle();
        extra.putString("filepath", filePath2);
        extra.putString("fileext", getFileExt(filePath2));
        extra.putString("filename", getFileName(filePath));
        extra.putInt("click_x", click_x_for_ug);
        extra.putInt("click_y", click_y_for_ug);
        // True only while a previously delivered view is on screen. The first callback sets it and
        // an explicit progress=false clears it.
        extra.putBoolean("ug_progressing", isDragging);
        bundle.putBundle("extra", extra);
        bundle.putParcelable("intent", createOpenIntent(context, getFilePathFromJson(filePath2)));

        final String posIdForUg = posID;
        final int posForUG = position;
        final int uiStyleForUG = uiStyle;
        ValueCallback callback = new ValueCallback() {
            @Override
            public void onReceiveValue(Object value) {
                onUgViewReady((View)value);
            }

            public void onUgViewReady(View value) {
                Log.d(TAG, "showUGInClickAndClick onReceiveValue value is " + value);
                if (null != value) {
                    //value effective
                    isDragging = true;
                    mProgressView = value;
                    FrameLayout.LayoutParams flp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, UiUtils.dpToPx(60.0F));
                    // The 60 dp view is placed just below the title panel. adController must be
                    // non-null when this callback runs.
                    flp.topMargin = adController.getHeight();
                    contentLayout2.addView(value, flp);
                    reportStatEvent("miniqb_fileoperation", "showUGInClickAndClick_callback", "view" + "_" + posIdForUg + "_" + posForUG + "_" + uiStyleForUG);
                }
            }
        };

        ValueCallback callback2 = new ValueCallback() {
            @Override
            public void onReceiveValue(Object value) {
                onUgProgress((Bundle)value);
            }

            public void onUgProgress(Bundle value) {
                Log.d(TAG, "showUGInClickAndClick onReceiveValue bundle is " + value);
                if (null != value) {
                    //bundle effective
                    if (value.containsKey("progress")) {
                        // Only an explicit progress=false removes the view. A missing key or true
                        // leaves it in place.
                        if (!value.getBoolean("progress", false)) {
                            //progress false
                            isDragging = false;
                            if (mProgressView != null) {
                                mProgressView.setVisibility(View.GONE);
                                contentLayout2.removeView(mProgressView);
                            }
                        }
                    }
                }
            }
        };

        reportStatEvent("miniqb_fileoperation", "showUGInClickAndClick_showUgView", posID + "_" + position + "_" + uiStyle);
        int showResult = MiniQbApp.getInstance().showUgView(context, callback, posID, bundle, callback2);
        // Set regardless of showResult.
        hasUgView = true;
        Log.d(TAG, "showUGInClickAndClick ret is " + showResult);
        ret = true;
        return ret;
    }

    private void showUgInZoom() {
        Log.d(TAG, "ShowUGInZoom");
    }

    void showLongClickMenu(final int style) {
        // A cached menu is reused only for the same style. A different style builds a fresh one
        // with its own listener and bridge.
        if (this.longClickMenu != null && style != this.longClickMenu.getStyle()) {
            this.longClickMenu = null;
        }
        if (this.longClickMenu == null) {
            this.longClickMenu = new LongClickMenu(FileReaderView.this.getContext());
            this.longClickMenu.setStyle(style);
            this.longClickMenu.setBridge(this.controller);
            LongClickMenu.OnActionListener listener = new LongClickMenu.OnActionListener() {
                @Override
                public void onAction(int actionId, Object obj1, Object extra) {
                    switch (actionId) {
                        case 3040: {
                            final String ext = FileReaderView.getFileExt(FileReaderView.this.filePath2);
                            final int pos = PageSettings.getInstance(FileReaderView.this.context).getUgLongClickPosition();
                            FileReaderView.this.reportStatEvent("miniqb_fileoperation", "showUGInLongClick_miniqbmenu", "copyclick" + "_" + "position" + "_" + pos + "_" + ext);
                            // A String payload always sends action 33, even when empty. Empty text
                            // skips only the clipboard copy and the toast.
                            if (obj1 instanceof String) {
                                final String copyText = (String)obj1;
                                if (!TextUtils.isEmpty((CharSequence)copyText)) {
                                    ClipboardMangerAdapter.setText(FileReaderView.this.context, copyText);
                                    Toast.makeText(FileReaderView.this.context, (CharSequence)ResourceUtils.getString("reader_copy_to_paste"), 0).show();
                                }
                                FileReaderView.this.controller.doAction(Integer.valueOf(33), null, null);
                                break;
                            }
                            // Without text, action 10005 is sent only when extra is Boolean true.
                            if (extra instanceof Boolean && (boolean)extra) {
                                FileReaderView.this.controller.doAction(Integer.valueOf(10005), null, null);
                                break;
                            }
                            break;
                        }
                        case 3041: {
                            final String ext = FileReaderView.getFileExt(FileReaderView.this.filePath2);
                            final int pos = PageSettings.getInstance(FileReaderView.this.context).getUgLongClickPosition();
                            FileReaderView.this.reportStatEvent("miniqb_fileoperation","showUGInLongClick_miniqbmenu", "editclick" + "_" + "position" + "_" + pos + "_" + ext);
                            // Removing before posting coalesces requests. If several arrive within
                            // 16 ms, fileInfo runs once with the last actionType. fileInfo must be
                            // non-null here.
                            FileReaderView.this.fileInfo.actionType = 2;
                            FileReaderView.this.mainHandler.removeCallbacks((Runnable)FileReaderView.this.fileInfo);
                            FileReaderView.this.mainHandler.postDelayed((Runnable)FileReaderView.this.fileInfo, 16L);
                            FileReaderView.this.controller.doAction(Integer.valueOf(33), null, null);
                            FileReaderView.this.setLongClickMenuVisible(true);
                            break;
                        }
                        case 3042: {
                            FileReaderView.this.controller.doAction(Integer.valueOf(33), null, null);
                            FileReaderView.this.setLongClickMenuVisible(true);
                            Toast.makeText(FileReaderView.this.context, (CharSequence)"search", 0).show();
                            break;
                        }
                        case 3043: {
                            // With image long-click turned off, tapping this item does nothing at
                            // all.
                            if (PageSettings.getInstance(FileReaderView.this.context).isImageLongClickEnabled()) {
                                // Records which menu item was tapped so the bitmap that later
                                // arrives in the 5049 callback with type 307 is either viewed
                                // (3043) or saved (3044).
                                FileReaderView.this.activePointerId = 3043;
                                FileReaderView.this.controller.doAction(Integer.valueOf(334), null, new Bundle());
                                FileReaderView.this.setLongClickMenuVisible(true);
                                break;
                            }
                            break;
                        }
                        case 3044: {
                            if (PageSettings.getInstance(FileReaderView.this.context).isImageLongClickEnabled()) {
                                FileReaderView.this.activePointerId = 3044;
                                FileReaderView.this.controller.doAction(Integer.valueOf(334), null, new Bundle());
                                FileReaderView.this.setLongClickMenuVisible(true);
                                break;
                            }
                            break;
                        }
                        default:
                            break;
                    }
                }
            };
            this.longClickMenu.setOnActionListener(listener);
        }
    }

    public void showSelectView(final Rect rect, final String text) {
        Logger.d("ReaderFeatureWrapper", "showSelectView ...");
        if (this.longClickMenu != null) {
            this.longClickMenu.show(rect, text);
        }
    }

    public void setLongClickMenuVisible(final boolean bShow) {
        if (this.longClickMenu != null) {
            this.longClickMenu.updateVisibility(bShow);
        }
    }

    @Override
    public void onCallBackAction(final Integer actionType, final Object args, final Object result) {
        Logger.d(TAG, "onCallBackAction actionType:" + actionType + " args" + args + " result" + result);
        switch (actionType) {

            case 12:
                initSelectHandles();
                reportUgTime();
                setBottomExtraHeight(defaultFlag);
                createLoadingView();
                final boolean wifionly = MidPageSettings.isWifiSwitchOn(this.context);
                boolean remoteswitch = false;
                try {
                    remoteswitch = PageSettings.getInstance(this.context).isSilentDownloadEnabled();
                }
                catch (Exception e) {
                    e.printStackTrace();
                }
                final boolean netstate = Apn.isNetworkConnected();
                Logger.d(TAG, "onCallBackAction actionType:" + ",remoteSwich=" + remoteswitch + ",wifiSwitch=" + wifionly);
                // Only sets the static flag. Since it is static it stays set for the rest of the
                // process, so later reader instances skip this branch. All five conditions must
                // hold.
                if (netstate && !FileReaderView.sFlagSet && remoteswitch && !SilentDownloadManager.getInstance().isDownloading() && wifionly) {
                    Logger.d(TAG, "startSilentDownload");
                    FileReaderView.sFlagSet = true;
                    break;
                }
                break;
            case 5012:
                // args must be an Integer. Unboxing null or another type throws.
                if ((int) args == 0) {
                    this.controller.showBanner(savedState, getBannerView());
                    break;
                }
                break;
            case 5045:
                if (result instanceof Bundle) {
                    ((Bundle) result).putInt("TitleHeight", defaultFlag);
                    break;
                }
                break;
            case 5047:
                if (result instanceof Bundle) {
                    ((Bundle) result).putInt("VisbleTitleHeigh", defaultFlag);
                    break;
                }
                break;
            case 5050:
                if (args instanceof Boolean) {
                    final boolean islock = (boolean) args;
                    if (this.toolBar != null) {
                        // Locking hides the toolbar with animation and deactivates the banner.
                        // Unlocking reverses both.
                        this.toolBar.setBarVisible(!islock, true);
                    }
                    if (this.bannerView != null) {
                        this.bannerView.setActive(!islock);
                    }
                    break;
                }
                break;
            case 5060:
                Logger.d("MINIQBfile", "NOTIFY_QUERY_ENCRYPT_SUPPORT: ");
                if (result != null && result instanceof Bundle) {
                    ((Bundle) result).putBoolean("encrypt_support", true);
                    break;
                }
                break;
            case 5061:
                Logger.d("MINIQBfile", "NOTIFY_REQUEST_ENCRYPT_INPUT_PWD: ");
                this.showPasswordInput();
                break;
            case 5063: {
                Logger.d("MINIQBfile", "NOTIFY_RESPONSE_ENCRYPT_PASSWORD_VERIFY: ");
                // The alert shows only when args is a Bundle whose validpass is false or absent.
                // Any other args leaves it silent.
                if (args instanceof Bundle && !((Bundle) args).getBoolean("validpass", false)) {
                    Logger.d("MINIQBfile", "NOTIFY_RESPONSE_ENCRYPT_PASSWORD_VERIFY: err");
                    this.showAlert(ResourceUtils.getString("reader_encrpyted_error_txt"), ResourceUtils.getString("reader_encrpyted_failed_retry"));
                    break;
                }
                break;
            }
            case 5071: {
                lastPageTime = System.currentTimeMillis();
                break;
            }
            case 5072: {
                if (result instanceof Bundle) {
                    ((Bundle) result).putBoolean("custom_selectmenu", true);
                }
                this.showUgInLongClick(args);
                break;
            }
            case 5073: {
                if (result instanceof Bundle) {
                    ((Bundle) result).putBoolean("custom_selectmenu", true);
                }
                this.setLongClickMenuVisible(true);
                break;
            }
            case 6000: {
                if (args instanceof Bundle) {
                    // Search progress from here always passes false for finished. The 5042 branch
                    // passes true and only when the search is done.
                    int curIdx = ((Bundle) args).getInt("find_curIdx");
                    int nTotal = ((Bundle) args).getInt("find_total");
                    if (this.controller2 != null) {
                        this.controller2.updateMatches(curIdx, nTotal, false);
                    }
                }
                break;
            }
            case 19:
                if (args instanceof Bundle) {
                    boolean toolbar = ((Bundle) args).getBoolean("more_menu");
                    Logger.d(TAG, "onCallBackAction menu=" + toolbar);
                    break;
                }
                break;
            case 5049:
                if (args instanceof Bundle) {
                    int type = ((Bundle) args).getInt("action_type", -1);
                    Bundle bundle = ((Bundle) args).getBundle("action_args");
                    int left = -1;
                    if (bundle != null) {
                        left = bundle.getInt("left", -1);
                    }
                    if (PageSettings.getInstance(this.context).isImageLongClickEnabled()) {
                        this.hideLongClickImgView();
                    }
                    Logger.d(TAG, "NOTIFY_Common_Info type is " + type + " left is " + left);

                    if (type == 0 || type == 1 || type == 3 || type == 4) {
                        this.fileInfo.actionType = type;
                        this.fileInfo.params = (Bundle) args;
                        // Same coalescing as the edit action: types 0, 1, 3 and 4 share the single
                        // fileInfo runnable, so a newer request overwrites actionType and params
                        // of one still pending.
                        this.mainHandler.removeCallbacks((Runnable) this.fileInfo);
                        this.mainHandler.postDelayed((Runnable) this.fileInfo, 16L);
                        break;
                    }
                    // Checking left != -1 also guarantees that bundle is non-null, because left
                    // only changes from -1 when action_args is present. Any of top, right or
                    // bottom missing from it becomes 0 in the rectangle.
                    if (type == 306 && left != -1) {
                        this.reportStatEvent("miniqb_fileoperation", "longclick_bmp", "");
                        if (PageSettings.getInstance(this.context).isImageLongClickEnabled()) {
                            this.reportStatEvent("miniqb_fileoperation", "longclick_bmp", "switch_ok");
                            final Bundle bundleParams = (Bundle) args;
                            final Rect rect = new Rect(bundle.getInt("left"), bundle.getInt("top"), bundle.getInt("right"), bundle.getInt("bottom"));
                            Logger.d(TAG, "NOTIFY_Common_Info longclick bitmap");
                            this.showLongClickMenu(48);
                            this.setLongClickMenuVisible(false);
                            this.showSelectView(rect, "");
                            this.reportStatEvent("miniqb_fileoperation", "longclick_bmp", "show_menu");
                            this.dragStartTime = System.currentTimeMillis();
                            break;
                        }
                        break;
                    }
                    else {
                        if (type != 307 || result == null || !(result instanceof Bitmap) || !PageSettings.getInstance(this.context).isImageLongClickEnabled()) {
                            break;
                        }
                        // A plain scan view is created for every accepted bitmap. For 3043 it is
                        // then replaced by one built with the bitmap and the layout width before
                        // being added full size.
                        this.imageScanView = new FileImageScanView(this.context, this);
                        if (this.activePointerId == 3044) {
                            this.imageScanView.saveImage((Bitmap) result);
                            Toast.makeText(this.context, (CharSequence) "\u5df2\u4fdd\u5b58\u5230\u7cfb\u7edf\u76f8\u518c", 1).show();
                            this.reportStatEvent("miniqb_fileoperation", "longclick_bmp", "click_save");
                            // Reset to -1 after handling, so a later 307 bitmap does nothing until
                            // a menu item is tapped again.
                            this.activePointerId = -1;
                            break;
                        }
                        if (this.activePointerId == 3043) {
                            this.imageScanView = new FileImageScanView(this.context, this, (Bitmap) result, this.contentLayout2.getWidth());
                            this.contentLayout2.addView(this.imageScanView, new FrameLayout.LayoutParams(-1, -1));
                            this.reportStatEvent("miniqb_fileoperation", "longclick_bmp", "click_scan");
                            this.activePointerId = -1;
                            Logger.d(TAG, "FileImageScanView");
                            break;
                        }
                        break;
                    }
                }
                else {
                    break;
                }
            case 5000:
                Bundle bundleout = null;
                if (result instanceof Bundle) {
                    bundleout = (Bundle) result;
                }
                else {
                    bundleout = new Bundle();
                }
                bundleout.putBoolean("is_bar_animating", this.isBarAnimating);
                break;
            case 5037:
                if (args instanceof Bundle) {
                    boolean bflag = ((Bundle) args).getBoolean("bflag");
                    break;
                }
                break;
            case 5046:
                // Scroll offset must arrive as an Integer. Other types leave the title height and
                // currentScrollY unchanged.
                if (args instanceof Integer) {
                    if (this.adController != null) {
                        this.adController.setVisibleHeight((int) args);
                    }
                    if (this.toolBar != null) {
                    }
                    this.currentScrollY = (int) args;
                    Logger.d(TAG, "mCurrScrollY: " + this.currentScrollY);
                    break;
                }
                break;
            case 5001:
                final String ext = getFileExt(this.filePath);
                // Bars are shown for every file type except txt, compared ignoring case.
                if (this.isInteractionBlocked() && !ext.equalsIgnoreCase("txt")) {
                    this.setBarVisible(true, true);
                    break;
                }
                break;
            case 5002:
                if (this.isInteractionBlocked()) {
                    this.setBarVisible(false, true);
                    break;
                }
                break;
            case 5009:
                final Bundle arg4 = new Bundle();
                arg4.putInt(REQ_FEATURE_ID, 4012);
                final String url2 = (String) args;
                break;
            case 5010:
                final Bundle arg5 = new Bundle();
                arg5.putInt(REQ_FEATURE_ID, 4013);
                final String urlLink2 = (String) args;
                break;
            case 5042:
                Logger.d("FileReaderView", args.toString());
                // args must be a non-null Bundle here. Anything else throws before the finished
                // check.
                int curIdx = ((Bundle) args).getInt("curIdx");
                final boolean isSearchFinished = ((Bundle) args).getBoolean("isSearchFinished");
                final int nMax = ((Bundle) args).getInt("total");
                if (isSearchFinished && this.controller2 != null) {
                    this.controller2.updateMatches(curIdx, nMax, isSearchFinished);
                    break;
                }
                break;
            case 5008:
                // args must be a Bundle or null, otherwise the cast throws.
                this.showReaderMenu(false, 4011, false, (Bundle) args);
                break;
            case 102:
                if (args instanceof Bundle) {
                    // An empty or missing copy string leaves the clipboard untouched and shows no
                    // toast.
                    final String copyText2 = ((Bundle) args).getString("copy", "");
                    if (TextUtils.isEmpty((CharSequence) copyText2)) {
                        break;
                    }
                    ClipboardMangerAdapter.setText(this.context, copyText2);
                    Toast.makeText(this.context, (CharSequence) ResourceUtils.getString("reader_copy_to_paste"), 0).show();
                    break;
                }
                break;
            default:
                break;
        }
    }

    private void hideLongClickImgView() {
        // The image menu opened at the 306 branch stores dragStartTime. Any 5049 notice within the
        // first 1000 ms leaves it open, and so does a busy or hidden menu.
        if (System.currentTimeMillis() - this.dragStartTime > 1000L && this.longClickMenu != null) {
            if (this.longClickMenu.isShowing()) {
                if (!this.longClickMenu.isBusy()) {
                    Logger.d(TAG, "hideLongClickImgView");
                    // Uses the same setLongClickMenuVisible(true) call the menu actions make after
                    // they finish.
                    this.setLongClickMenuVisible(true);
                }
            }
        }
    }

    private boolean isInteractionBlocked() {
        // True when the dialog has not been dismissed, or is closed, or is locked. 5001 and 5002
        // only toggle the bars in that state.
        return !this.dismissed || this.closedFlag || this.isLocked;
    }

    private void setBarVisible(final boolean show, final boolean doAnim) {
        // When hiding, both bars move to the top of their parent's z-order so they stay drawn
        // above the content while animating out. adController must be non-null.
        if (!show) {
            if (this.toolBar != null) {
                this.toolBar.bringToFront();
            }
            this.adController.bringToFront();
        }
        if (this.toolBar != null) {
            this.toolBar.setBarVisible(show, doAnim);
        }
        this.adController.setPanelVisible(show, doAnim);
    }

    public int getTitleHeight() {
        return defaultFlag;
    }

    /**
     * Returns null for an empty extension or when neither source knows it. The local table is
     * consulted first and its first match wins over the platform map.
     */
    private String getMimeTypeForFile(final String filepath2) {
        String resultMIMEType = null;
        final String ext = getFileExt(filepath2);
        if (!TextUtils.isEmpty((CharSequence) ext)) {
            // Table keys carry a leading dot, e.g. "pdf" is looked up as ".pdf".
            final String extWithDot = "." + ext;
            for (int i = 0; i < MimeTable.EXT_TO_MIME.length; ++i) {
                if (extWithDot.equals(MimeTable.EXT_TO_MIME[i][0])) {
                    return MimeTable.EXT_TO_MIME[i][1];
                }
            }
            final MimeTypeMap myMime = MimeTypeMap.getSingleton();
            resultMIMEType = myMime.getMimeTypeFromExtension(extWithDot);
        }
        return resultMIMEType;
    }

    public static class ActionArgs {
        public String primary;
        public String secondary;
        public String tertiary;

        public ActionArgs(final String primary, final String secondary, final String tertiary) {
            this.primary = primary;
            this.tertiary = tertiary;
            this.secondary = secondary;
        }
    }
}

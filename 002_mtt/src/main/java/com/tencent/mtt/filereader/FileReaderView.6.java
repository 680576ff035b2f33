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
import android.webkit.ValueCallback;
import android.widget.FrameLayout;
import com.tencent.mtt.miniqb.base.MiniQbApp;
import com.tencent.mtt.miniqb.base.PageSettings;
import com.tencent.mtt.miniqb.basemodule.log.Logger;
import com.tencent.mtt.miniqb.basemodule.resource.ResourceUtils;
import com.tencent.mtt.miniqb.basemodule.stat.StatManager;
import com.tencent.mtt.miniqb.basemodule.ui.dialog.ReaderDialog;
import com.tencent.mtt.miniqb.uifw2.base.ui.widget.QBTextView;
import com.tencent.mtt.miniqb.utils.UiUtils;
import java.util.HashMap;

public class FileReaderView extends Dialog implements ReaderBridge.ReaderCallback {
    private ReaderBridge controller;
    private int defaultFlag = 0;
    TitleBarPanel adController;
    ToolBarView toolBar;
    FrameLayout contentLayout2;
    Context context;
    /**
     * Field initializers run in textual order, so defaultFlag is already 0 here.
     */
    int currentScrollY = defaultFlag;
    boolean canUseScrollFullScreenMode = false;
    boolean closedFlag = false;
    QBTextView loadingView = null;
    /**
     * Bound to the main looper, so posted runnables touch views on the UI thread.
     */
    Handler mainHandler = new Handler(Looper.getMainLooper());
    ReaderDialog pdfResetDialog;
    private long lastPageTime;
    FileRecordManager fileInfo;
    private int mLastX;
    private int mLastY;
    private long clickTimestamp;
    private View mUgView;
    private boolean isSelectMode;
    int mOffsetTop;
    int mOffsetBottom;
    private boolean hasUgView;
    private View mProgressView;
    private boolean isDragging;
    private View dragView;
    private String sourceFilePath;
    private String file_path_no_param;

    /**
     * The constructor takes (primary, secondary, tertiary) even though the fields are declared in
     * a different order. Callers must follow the constructor.
     */
    public static class ActionArgs {
        public String primary;
        public String tertiary;
        public String secondary;

        public ActionArgs(String primary, String secondary, String tertiary) {
            this.primary = primary;
            this.tertiary = tertiary;
            this.secondary = secondary;
        }
    }

    /**
     * Runs on the main thread. canUseScrollFullScreenMode stays false unless the controller writes
     * "extra_supported" into outBundle.
     */
    void setBottomExtraHeight(final int height) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                Bundle params = new Bundle();
                params.putBoolean("extra_scroll_query_support", true);
                Bundle outBundle = new Bundle();
                // This flag goes into params, not outBundle.
                params.putBoolean("action_doubleTapOrLongPress", true);
                params.putInt("extra_bottom_height", height);
                controller.doAction(58, params, outBundle);
                canUseScrollFullScreenMode = outBundle.getBoolean("extra_supported", false);
                Logger.d("FileReaderView", "mCanUseScrollFullScreenMode:" + canUseScrollFullScreenMode);
                controller.doAction(348, 500, null);
            }
        });
    }

    /**
     * Measured from lastPageTime. If that was never assigned, it is 0 and the cost is the full
     * epoch time in milliseconds.
     */
    void reportUgTime() {//上报耗时
        Logger.d("MINIQBfile", "fileCost:begin");
        HashMap<String, String> statMap = new HashMap<>();
        statMap.put("ug_ext", toolBar.getUgExt());
        statMap.put("ug_type", "4");
        long costTime = System.currentTimeMillis() - lastPageTime;
        Logger.d("MINIQBfile", "debugUg:showUg:fileCost,time:" + costTime);
        statMap.put("ug_cost_time", Long.toString(costTime));
        StatManager.getInstance().statEvent("miniqb_ug_time", statMap);
    }

    void initSelectHandles() {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                Bundle args = new Bundle();
                args.putBoolean("enableedit", false);
                args.putBoolean("ui_support_advance", true);

                String ext = getFileExt(file_path_no_param);
                // Skipped for an empty or null extension and for any extension containing "ppt",
                // which includes "pptx".
                if (!TextUtils.isEmpty(ext) && (!ext.toLowerCase().contains("ppt"))) {
                    controller.doAction(316, args, null);
                }

                Bitmap left = ResourceUtils.getBitmap("readercontent_select_left");
                Bitmap right = ResourceUtils.getBitmap("readercontent_select_right");

                controller.doAction(345, left, 1);
                controller.doAction(346, right, 3);

                controller.doAction(347, 0x4550AA38, null);
                controller.doAction(348, 500, null);
                controller.doAction(349, null, null);
            }
        });
    }

    /**
     * Returns true for version type 1. For types above 1, it returns true only when "sx" truncates
     * to 0; for example, 0.7 gives "low" and true, while 12.4 gives "ok" and false. Type 0,
     * negative types and a null bundle return false.
     */
    private boolean isUGStyleBefore202009Click(Bundle bundle){
        boolean canShow = true;

        int mFileReaderVersionType = PageSettings.getInstance(context).getFileReaderVersionType();
        if(1 != mFileReaderVersionType){
            if(mFileReaderVersionType > 1 && bundle instanceof Bundle) {
                float touchX = bundle.getFloat("sx", 0);
                int touchXInt = (int) touchX;
                if (touchXInt == 0) {
                    reportStatEvent("miniqb_fileoperation", "checkfilepluginversion01","low");
                } else {
                    reportStatEvent("miniqb_fileoperation", "checkfilepluginversion01","ok");
                    canShow = false;
                }
            }else{
                canShow = false;
            }
        }
        Log.d("FileReaderView","canShowUGStyleBefore202009Click is "+canShow);
        return canShow;
    }

    /**
     * Always false, whatever params holds.
     */
    private boolean shouldShowUgNow(Bundle params) {
        return false;
    }

    /**
     * A disabled setting returns false without touching mLastX, mLastY or clickTimestamp. So does
     * type 1, which always returns true. Any other type compares this tap with the previous one
     * and then makes this tap the anchor for the next call. The radius check is inclusive and the
     * time check is strict.
     */
    private boolean ruleToShowUGInClickAndClick(Bundle bundle, int type) {
        boolean isShowUG = false;
        boolean isShowUGClickAndClick_temp = PageSettings.getInstance(context).isShowUGClickAndClickEnable();
        if (!isShowUGClickAndClick_temp) {
            Logger.d("FileReaderView", "isShowUGClickAndClickEnable is false");
        } else {
            if (type == 1) {
                isShowUG = true;
            } else {
                Logger.d("FileReaderView", "type = 3 " + " last_x_type_3_px is " + mLastX + " last_y_type_3_px is " + mLastY);
                int last_x_type_3_dp = UiUtils.pxToDp(mLastX);
                int last_y_type_3_dp = UiUtils.pxToDp(mLastY);
                float now_x_type_3 = bundle.getFloat("x", 0);
                float now_y_type_3 = bundle.getFloat("y", 0);
                float scale = bundle.getFloat("ratio", 1);
                // Raw coordinates are divided by "ratio", which defaults to 1. For example, x=300
                // with ratio=1.5 gives 200 px. A ratio of 0 gives an infinite float, which the int
                // cast clamps to Integer.MAX_VALUE.
                int now_x_type_3_px = (int) (now_x_type_3 / scale);
                int now_y_type_3_px = (int) (now_y_type_3 / scale);
                Logger.d("FileReaderView", "type = 3 " + " now_x_type_3_px is " + now_x_type_3_px + " now_y_type_3_px is " + now_y_type_3_px);
                int now_x_type_3_dp = UiUtils.pxToDp(now_x_type_3_px);
                int now_y_type_3_dp = UiUtils.pxToDp(now_y_type_3_px);
                Logger.d("FileReaderView", "type = 3 " + " now_x_type_3_dp is " + now_x_type_3_dp + " now_y_type_3_dp is " + now_y_type_3_dp);
                Logger.d("FileReaderView", "type = 3 " + " last_x_type_3_dp is " + last_x_type_3_dp + " last_y_type_3_dp is " + last_y_type_3_dp);
                int distance_dp = UiUtils.distance(now_x_type_3_dp, now_y_type_3_dp, last_x_type_3_dp, last_y_type_3_dp);
                Logger.d("FileReaderView", "type = 3 " + " distance_dp is " + distance_dp);
                int radius = PageSettings.getInstance(context).getRadiusInClickAndClickDP();
                Log.d("FileReaderView", "ruleToShowUGInClickAndClick getRadiusInClickAndClickDP is " + radius);
                int time_gap_s = PageSettings.getInstance(context).getTimeGapInClickAndClickSecond();
                Log.d("FileReaderView", "ruleToShowUGInClickAndClick getTimeGapInClickAndClickSecond is " + time_gap_s);
                mLastX = now_x_type_3_px;
                mLastY = now_y_type_3_px;
                // After clickTimestamp has been reset to 0, the elapsed time equals the current
                // epoch milliseconds, so that tap can never fall inside the time gap. For example,
                // with a gap of 2 s and a previous tap 1500 ms ago within the radius, the result
                // is true.
                long timeStamp = clickTimestamp;
                clickTimestamp = System.currentTimeMillis();
                if (distance_dp <= radius) {
                    if ((System.currentTimeMillis() - timeStamp) < (time_gap_s * 1000)) {
                        isShowUG = true;
                    }
                }
            }
        }
        return isShowUG;
    }

    /**
     * Only a true value does anything. It exits select mode only when already selecting and the
     * long-click position is 0, and it always clears hasUgView.
     */
    private void onSelectChanged(boolean selectMode) {
        if (selectMode) {
            if (isSelectMode) {
                if (PageSettings.getInstance(context).getLongClickUgPosition() == 0) {
                    controller.doAction(33, null, null);
                }
            }
            hasUgView = false;
        }
    }

    /**
     * A pdf or txt extension forces position 1. Only an exact, case-sensitive "doc" or "docx" maps
     * to an id; anything else returns posId unchanged. For example, position 2 with "docx" gives
     * "10135", but "DOCX" returns the input.
     */
    private String getPosId(String posId) {
        int mFileReaderVersionType = PageSettings.getInstance(context).getLongClickUgPosition();
        String file_path = file_path_no_param;
        String ext_temp = getFileExt(file_path);
        if (!TextUtils.isEmpty(ext_temp)) {
            if (ext_temp.toLowerCase().contains("pdf") || ext_temp.toLowerCase().contains("txt")) {
                mFileReaderVersionType = 1;
            }
        }
        if (mFileReaderVersionType == 0) {
            if ("doc".equals(getFileExt(file_path_no_param))) {
                posId = "10103";
            } else if ("docx".equals(getFileExt(file_path_no_param))) {
                posId = "10106";
            }
        } else if (mFileReaderVersionType == 1) {
            if ("doc".equals(getFileExt(file_path_no_param))) {
                posId = "10142";
            } else if ("docx".equals(getFileExt(file_path_no_param))) {
                posId = "10143";
            }
        } else if (mFileReaderVersionType == 2) {
            if ("doc".equals(getFileExt(file_path_no_param))) {
                posId = "10133";
            } else if ("docx".equals(getFileExt(file_path_no_param))) {
                posId = "10135";
            }
        } else if (mFileReaderVersionType == 3) {
            if ("doc".equals(getFileExt(file_path_no_param))) {
                posId = "10137";
            } else if ("docx".equals(getFileExt(file_path_no_param))) {
                posId = "10139";
            }
        }
        return posId;
    }

    /**
     * A non-Bundle value, including null, ends the selection. A Bundle carries the selection
     * rectangle, with missing edges read as 0.
     */
    private void showUgInLongClick(Object value) {
        // Any drag view is removed on every call, before either branch runs.
        if (dragView != null) {
            dragView.setVisibility(View.GONE);
            contentLayout2.removeView(dragView);
            dragView = null;
            Log.d("FileReaderView", "showUGInLongClick removeView mZoomUGView");
        }
        if (!(value instanceof Bundle)) {
            isSelectMode = false;
            int mFileReaderVersionType = PageSettings.getInstance(context).getLongClickUgPosition();
            String file_path = file_path_no_param;
            String ext_temp = getFileExt(file_path);
            if (!TextUtils.isEmpty(ext_temp)) {
                if (ext_temp.toLowerCase().contains("pdf") || ext_temp.toLowerCase().contains("txt")) {
                    mFileReaderVersionType = 1;
                }
            }
            Log.d("FileReaderView", "showUGInLongClick remove view position is " + mFileReaderVersionType);
            if (mFileReaderVersionType == 1) {
                setLongClickMenuVisible(true);
            } else if (mFileReaderVersionType > 1) {
                Log.d("FileReaderView", "showUGInLongClick remove view mViewUGLongClick is " + mUgView);
                // The reference is kept after removal. isSelectMode being false is what stops the
                // next selection from trying to move this detached view.
                if (mUgView != null) {
                    mUgView.setVisibility(View.GONE);
                    contentLayout2.removeView(mUgView);
                }
            }
        } else {
            reportStatEvent("miniqb_fileoperation", "showUGInLongClick", "show");
            Bundle params = (Bundle) value;
            int left = params.getInt("left");
            int top = params.getInt("top");
            int right = params.getInt("right");
            int bottom = params.getInt("bottom");
            Rect rect = new Rect(left, top, right, bottom);
            boolean supportedit = params.getBoolean("supportedit", false);
            boolean copyneedrequest = params.getBoolean("getCopyNeedRequest", false);
            // bits 1 and 2: copy menu, bit 8: edit menu
            int flag = 0;
            if (copyneedrequest) {
                flag |= 1;
            } else {
                flag |= 2;
            }
            if (supportedit) {
                flag |= 8;
            }
            // This pdf/txt override is repeated in getPosId and in the non-Bundle branch, so all
            // three must agree.
            int mFileReaderVersionType = PageSettings.getInstance(context).getLongClickUgPosition();
            String posId = "";
            String file_path = file_path_no_param;
            String ext_temp = getFileExt(file_path);

            if (!TextUtils.isEmpty(ext_temp)) {
                if (ext_temp.toLowerCase().contains("pdf") || ext_temp.toLowerCase().contains("txt")) {
                    mFileReaderVersionType = 1;
                }
            }
            Log.d("FileReaderView", "showUGInLongClick position is " + mFileReaderVersionType);
            // removeCallbacks before postDelayed means repeated selections leave only one pending
            // run of fileInfo. This path returns before clickTimestamp is reset.
            if (mFileReaderVersionType == 0) {
                isSelectMode = true;
                fileInfo.action = 2;
                mainHandler.removeCallbacks(fileInfo);
                mainHandler.postDelayed(fileInfo, 16);
                reportStatEvent("miniqb_fileoperation", "showUGInLongClick", "position is 0");
                return;
            }
            // A negative position leaves posId empty, so no view is requested later.
            if (mFileReaderVersionType > 0) {
                posId = getPosId("");
            }
            Log.d("FileReaderView", "showUGInLongClick posID is " + posId);

            String selectText = params.getString("selectContent");
            Log.d("FileReaderView", "showUGInLongClick selectText is " + selectText);
            if (mFileReaderVersionType == 1) {
                // contains("xls") already matches "xlsx".
                if (ext_temp.toLowerCase().contains("xls") || ext_temp.toLowerCase().contains("xlsx")) {
                    isSelectMode = true;
                    fileInfo.action = 2;
                    mainHandler.removeCallbacks(fileInfo);
                    mainHandler.postDelayed(fileInfo, 16);
                    reportStatEvent("miniqb_fileoperation", "showUGInLongClick", "position is " + mFileReaderVersionType + " and file is " + ext_temp);
                    return;
                }

                if ((flag & 1) == 1 || (flag & 2) == 2) {
                    reportStatEvent("miniqb_fileoperation", "showUGInLongClick_miniqbmenu", "copyshow_position_" + mFileReaderVersionType + "_" + ext_temp);
                }
                if ((flag & 8) == 8) {
                    reportStatEvent("miniqb_fileoperation", "showUGInLongClick_miniqbmenu", "editshow_position_" + mFileReaderVersionType + "_" + ext_temp);
                }

                showLongClickMenu(flag);

                setLongClickMenuVisible(false);
                controller.doAction(32, params, null);

                // The same Bundle instance was passed to the controller just above, so the key is
                // read again after that call.
                if (TextUtils.isEmpty(selectText)) {
                    selectText = params.getString("selectContent");
                    Log.d("FileReaderView", "showUGInLongClick 2nd selectText is " + selectText);
                }
                showSelectView(rect, selectText);

                reportStatEvent("miniqb_fileoperation", "showUGInLongClick", "position is " + mFileReaderVersionType);
            } else if (mFileReaderVersionType > 1) {
                if (ext_temp.toLowerCase().contains("xls") || ext_temp.toLowerCase().contains("xlsx")) {
                    isSelectMode = true;
                    fileInfo.action = 2;
                    mainHandler.removeCallbacks(fileInfo);
                    mainHandler.postDelayed(fileInfo, 16);
                    reportStatEvent("miniqb_fileoperation", "showUGInLongClick", "position is " + mFileReaderVersionType + "  and file is " + ext_temp);
                    return;
                }
                // the UG view needs version 706 or later
                if (getTopMargin() < 706) {
                    fileInfo.action = 2;
                    mainHandler.removeCallbacks(fileInfo);
                    mainHandler.postDelayed(fileInfo, 16);
                    reportStatEvent("miniqb_fileoperation", "showUGInLongClick_error", "ugversion_low");
                    return;
                } else {
                    reportStatEvent("miniqb_fileoperation", "showUGInLongClick_ok", "ugversion_ok");
                }
                // Positions above 3 keep a width of 0. The widths of 181dp and 124dp pair with the
                // heights of 117dp and 112dp used in the callback and in the top offset below.
                int viewWidth = 0;
                if (mFileReaderVersionType == 2) {
                    viewWidth = UiUtils.dpToPx(181.0F);
                } else if (mFileReaderVersionType == 3) {
                    viewWidth = UiUtils.dpToPx(124.0F);
                }
                int text_width = right - left;
                int center_x = (text_width) / 2;
                // Centres the view over the selection and then clamps it into the layout. For
                // example, left=900, right=1000, viewWidth=400 and a width of 1080 give
                // 950-200=750, which is clamped to 680. Because min is applied last, a layout
                // narrower than the view gives a negative margin.
                int x_addView = Math.min(Math.max(left + center_x - viewWidth / 2, 0), contentLayout2.getWidth() - viewWidth);

                int y_addView_temp = top - UiUtils.dpToPx(117.0F);
                if(mFileReaderVersionType == 3){
                    y_addView_temp = top - UiUtils.dpToPx(112.0F);
                }

                boolean isOnFirstLine = false;
                // If the view would overlap the title bar, it is placed below the selection
                // instead, and force_arrow_up tells the receiver about the flip.
                if (y_addView_temp < adController.getHeight()) {
                    isOnFirstLine = true;
                    y_addView_temp = bottom + mOffsetTop + mOffsetBottom;
                }

                int y_addView = y_addView_temp;
                // While a selection is active and a view already exists, the view is only moved
                // and no new view is requested. A non-Bundle value sets isSelectMode to false, so
                // the next selection after that goes to the else branch and requests a fresh view.
                if (isSelectMode && mUgView != null) {
                    FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(mUgView.getLayoutParams());
                    int currentLeft = lp.leftMargin;
                    int currentTop = lp.topMargin;
                    if (currentLeft == x_addView && currentTop == y_addView) {
                        Log.d("FileReaderView", "showUGInLongClick when selecting same left and top no change UG View Position");
                    } else {
                        lp.leftMargin = x_addView;
                        lp.topMargin = y_addView;
                        mUgView.setLayoutParams(lp);
                        Log.d("FileReaderView", "showUGInLongClick when selecting change UG View Position");
                    }
                    return;
                } else {
                    Bundle b = new Bundle();
                    Bundle b_extra = new Bundle();
                    b_extra.putString("filepath", file_path_no_param);
                    b_extra.putString("fileext", getFileExt(file_path_no_param));
                    b_extra.putString("filename", getFileName(sourceFilePath));
                    b_extra.putBoolean("force_arrow_up", isOnFirstLine);

                    int click_x = ((right - left) / 2);
                    int click_y = bottom;
                    if (click_x < 0 || click_x > contentLayout2.getWidth()) {
                        Log.d("FileReaderView", "showUGInLongClick x error is " + click_x);
                        return;
                    }

                    if (click_y < 0 || click_y > contentLayout2.getHeight()) {
                        Log.d("FileReaderView", "showUGInLongClick y error is " + click_y);
                        return;
                    }

                    Log.d("FileReaderView", "showUGInLongClick x is " + click_x + " y is " + click_y + " getWidth is " + contentLayout2.getWidth() + " getHeight is " + contentLayout2.getHeight());
                    // Makes the point relative to the centre of contentLayout2. For example,
                    // click_y=900 in a height of 1800 becomes 0. The range checks above run on the
                    // unshifted values, and a point outside the layout aborts before any request.
                    click_x = click_x - (contentLayout2.getWidth() / 2);
                    click_y = click_y - (contentLayout2.getHeight() / 2);
                    Log.d("FileReaderView", "showUGInLongClick click_x_for_ug is " + click_x + " click_y_for_ug is " + click_y);

                    b_extra.putInt("click_x", click_x);
                    b_extra.putInt("click_y", click_y);
                    b_extra.putBoolean("ug_progressing", isDragging);
                    b_extra.putString("selectText", selectText);
                    b.putBundle("extra", b_extra);
                    b.putParcelable("intent", buildFileIntent(context, getFilePathFromJson(file_path_no_param)));
                    // An empty posId, which covers any extension other than doc or docx, skips the
                    // request entirely.
                    if (!TextUtils.isEmpty(posId)) {
                        final int position = mFileReaderVersionType;
                        final int ugViewWidth = viewWidth;
                        final String ugPosId = posId;
                        // A view tagged "progress" is added full width and 60dp tall under the
                        // title bar, and it marks dragging. Any other view is sized by position,
                        // with 0x0 above 3. The margins come from the values captured when the
                        // request was made.
                        ValueCallback callback = new ValueCallback() {

                            @Override
                            public void onReceiveValue(Object o) {
                                handleView((View) o);
                            }

                            public void handleView(View value) {
                                View view = value;
                                Log.d("FileReaderView", "showUGInLongClick onReceiveValue value is " + view);
                                if (view != null) {
                                    if ("progress".equals(view.getTag())) {
                                        isDragging = true;

                                        mProgressView = view;

                                        FrameLayout.LayoutParams slp = new FrameLayout.LayoutParams(
                                                FrameLayout.LayoutParams.MATCH_PARENT,
                                                UiUtils.dpToPx(60.0F));
                                        slp.topMargin = adController.getHeight();

                                        contentLayout2.addView(view, slp);
                                    } else {
                                        int viewHeight = 0;
                                        if (position == 2) {
                                            controller.doAction(33, null, null);
                                            Log.d("FileReaderView", "showUGInLongClick EXITSELECTMODE ");

                                            viewHeight = UiUtils.dpToPx(117.0F);
                                        } else if (position == 3) {
                                            viewHeight = UiUtils.dpToPx(112.0F);
                                        }
                                        mUgView = view;
                                        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ugViewWidth, viewHeight);
                                        lp.leftMargin = x_addView;
                                        lp.topMargin = y_addView;
                                        Log.d("FileReaderView", "showUGInLongClick onReceiveValue x_addView is " + x_addView + " y_addView is " + y_addView + " getWidth is " + ugViewWidth + " getHeight is " + viewHeight);
                                        contentLayout2.addView(view, lp);
                                        reportStatEvent("miniqb_fileoperation", "showUGInLongClick_callback", "view_" + ugPosId + "_" + position);
                                    }
                                }
                            }
                        };

                        // A Bundle whose "progress" is true removes the UG view, and false ends
                        // dragging and removes the progress view. A null Bundle or a missing key
                        // is ignored.
                        ValueCallback callback2 = new ValueCallback() {

                            @Override
                            public void onReceiveValue(Object o) {
                                handleBundle((Bundle) o);
                            }

                            public void handleBundle(Bundle value) {
                                Bundle obj = value;
                                Log.d("FileReaderView", "showUGInLongClick onReceiveValue bundle is " + obj);
                                if (obj != null && obj.containsKey("progress")) {
                                    boolean isProgress = obj.getBoolean("progress", false);
                                    if (isProgress) {
                                        if (mUgView != null) {
                                            mUgView.setVisibility(View.GONE);
                                            contentLayout2.removeView(mUgView);

                                            controller.doAction(33, null, null);
                                            Log.d("FileReaderView", "showUGInLongClick removeView mViewUGLongClick");
                                        }
                                    } else {
                                        isDragging = false;

                                        if (mProgressView != null) {
                                            mProgressView.setVisibility(View.GONE);
                                            contentLayout2.removeView(mProgressView);
                                        }
                                    }
                                }
                            }
                        };
                        Log.d("FileReaderView", "showUGInLongClick ret is " + MiniQbApp.getInstance().showUgView(context, callback, posId, b, callback2));
                        reportStatEvent("miniqb_fileoperation", "showUGInLongClick_showUgView", posId + "_" + mFileReaderVersionType);
                        reportStatEvent("miniqb_fileoperation_nosample1", "showUGInLongClick_showUgView", posId + "_" + mFileReaderVersionType);
                    }
                }
            }

            // This also runs when posId is empty or the position is negative. Resetting
            // clickTimestamp to 0 makes the next click-and-click check fail its time gap.
            isSelectMode = true;
            clickTimestamp = 0;
        }
    }
}

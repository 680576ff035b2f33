package com.tencent.mtt.filereader;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import com.tencent.mtt.miniqb.base.PageSettings;
import com.tencent.mtt.miniqb.base.UgDialogManager;
import com.tencent.mtt.miniqb.basemodule.log.Logger;
import com.tencent.mtt.miniqb.uifw2.base.ui.widget.QBTextView;

public class FileReaderView extends Dialog
        implements ReaderHelperListener.IActionbar {

    Context    context;
    FrameLayout contentLayout2;


    private FindBar controller2 = null;
    private String filePath2;

    ComponentName componentName = null;

    private int defaultFlag;

    /**
     * Fields initialize in order and defaultFlag is never assigned before this, so currentScrollY
     * starts at 0.
     */
    int currentScrollY = defaultFlag;

    boolean closedFlag = false;
    QBTextView qbTextView = null;

    /**
     * Callers set actionType, pendingTitle and params before posting this. An actionType left at
     * -1 matches none of the branches below.
     */
    class CommonNotifyRunnable implements Runnable {
        public int actionType = -1;
        public String pendingTitle = "";
        public Bundle params = null;

        @Override
        public void run() {
            if (context == null)
                return;

            // 删除ZoomUGView
            if (actionType == 3 && dragView != null) {
                dragView.setVisibility(View.GONE);
                contentLayout2.removeView(dragView);
                dragView = null;
                Log.d("FileReaderView",
                        "run removeView mZoomUGView");
            }
            // Unsupported actions are only reported. No dialog or rule check runs for them.
            if (!PageSettings.getInstance().isSupportEditAction(actionType))
            {
                reportStatEvent("miniqb_fileoperation", "no_SupportEditAction", "" + actionType);
                return;
            }

            // 埋点
            if (actionType == 0)
            {
                buildUgKey("DNZX24_");
                buildUgKey("DNZX25_");
                buildUgKey("DNZX26_");
            } else if (actionType == 1)
            {
                buildUgKey("DNZX18_");
                buildUgKey("DNZX19_");
                buildUgKey("DNZX20_");
                // A double click (action 1) also resets clickTimestamp to 0.
                clickTimestamp = 0;
            } else if (actionType == 2)
            {
                buildUgKey("DNZX21_");
                buildUgKey("DNZX22_");
                buildUgKey("DNZX23_");
            }



            String title = pendingTitle;
            if (TextUtils.isEmpty(pendingTitle)) {
                title = com.tencent.mtt.miniqb.download.business.base.ResourceUtil.getString("reader_upgrade_xls_edit_title");
            }
            // The title applies to one run only. The next run falls back to the resource title
            // unless pendingTitle is set again.
            pendingTitle = "";
            Logger.log("MINIQBfile", "notify click:" + actionType);

            boolean showUG = false;
            // 10114 is the fallback position whenever no branch below picks a more specific one.
            String posId = "10114";

            // 老样式
            if (PageSettings.getInstance(context).isOldUgStyle())
            {
                Bundle p = new Bundle();
                Bundle extra = new Bundle();
                extra.putString("filepath", filePath2);
                extra.putString("fileext",getFileExt(filePath2));
                p.putBundle("extra", extra);
                extra.putInt("actionType", actionType);
                String filePath = getFilePathFromJson(filePath2);
                p.putParcelable("intent", buildOpenIntent(context, filePath));

                // UG框的展示策略

                if ("doc".equals(getFileExt(filePath2)) || "docx".equals(getFileExt(filePath2))) {

                    if (actionType == 2)
                    {
                        showUG = true;

                        // Below 706 the generic position 10114 is kept, and the stat records "low"
                        // instead of "ok".
                        if (getTopMargin() < 706)
                        {
                            posId = "10114";
                            reportStatEvent("miniqb_fileoperation", "longclick_ugversion",
                                    "style0_low");
                        } else
                        {
                            posId = getPosId("10114");
                            reportStatEvent("miniqb_fileoperation", "longclick_ugversion",
                                    "style0_ok");
                        }


                    } else if (actionType == 3 &&
                               isUgStyleBefore202009Click(params))
                    {
                        showUG = true;

                        if (getTopMargin() < 706) {
                            posId = "10114";
                            reportStatEvent("miniqb_fileoperation", "click_ugversion", "style01_low");
                        } else {
                            // UGposId需要区分doc和docx
                            if ("doc".equals(getFileExt(filePath2)))
                            {
                                posId = "10124";
                            }
                            else if ("docx".equals(getFileExt(filePath2)))
                            {
                                posId = "10125";
                            }
                            reportStatEvent("miniqb_fileoperation", "click_ugversion", "style01_ok");
                        }

                    }else if(actionType == 1 &&  //双击
                            isUgStyleBefore202009Click(params))
                    {
                        showUG = true;

                        if (getTopMargin() < 706) {
                            posId = "10114";
                            reportStatEvent("miniqb_fileoperation", "doubleclick_ugversion", "style01_low");

                        } else {
                            // UGposId需要区分doc和docx
                            if ("doc".equals(getFileExt(filePath2)))
                            {
                                posId = "10104";
                            }
                            else if ("docx".equals(getFileExt(filePath2)))
                            {
                                posId = "10105";
                            }
                            reportStatEvent("miniqb_fileoperation", "doubleclick_ugversion", "style01_ok");
                        }

                    }
                } else {
                    // 非doc和docx格式都弹框
                    showUG = true;
                    posId = "10114";
                }

                Log.d("FileReaderView", "commonNotifyRunnable run showUgDialog posID is " + posId + " shouldUGDialog is " + showUG);

                // 显示UG框
                if (showUG) {
                    int result = UgDialogManager.getInstance().showUgDialog(context, posId, p);
                    Logger.log("MINIQBfile", "showUgDialog:" + result);
                    reportStatEvent("miniqb_fileoperation", "showugdialog_oldstyle", posId+ "_" + actionType + "_" + getFileExt(filePath2));
                    // Only a non-negative result counts as shown and ends the run. A negative
                    // result falls through to the click rules below as if no dialog had been
                    // tried.
                    if (result >= 0) {
                        reportStatEvent("miniqb_fileoperation", "showugdialogOK_oldstyle", posId + "_" + actionType + "_" + getFileExt(filePath2));
                        return;
                    }
                }


            }

            // This is reached when the old style is off, when no old-style dialog was chosen, or
            // when one failed. It is skipped while in select mode or while a UG view is already
            // showing.
            if (((actionType == 1) || (actionType == 3))) {
                Log.d("FileReaderView", "commonNotifyRunnable run actionType is " + actionType + " mSelecting is " + isSelectMode + " mUGViewClickShowIng is " + hasUgView);
                reportStatEvent("miniqb_fileoperation", "check_rule", actionType + "_" + getFileExt(filePath2));
                if (!isSelectMode && !hasUgView) {

                    if (ruleToShowUgInClickAndClick(params, actionType)) {
                        Log.d("FileReaderView", "commonNotifyRunnable run ruleToShowUGInClickAndClick is true  actionType is " + actionType);
                        reportStatEvent("miniqb_fileoperation", "checkOK_rule", actionType + "_" + getFileExt(filePath2));
                        // Returns only when the UG is actually shown. Otherwise control falls
                        // through, and the actionType 4 check cannot match.
                        if (showUgInClickAndClick(params, actionType)) {
                            return;
                        }
                    }
                }
            }

            // Zoom (action 4) bypasses the select-mode and existing-view guards used for actions 1
            // and 3.
            if (actionType == 4) {
                Log.d("FileReaderView", "commonNotifyRunnable run actionType is " + actionType);
                reportStatEvent("miniqb_fileoperation", "check_rule", actionType + "_" + getFileExt(filePath2));
                if (shouldShowUgNow(params)) {
                    Log.d("FileReaderView", "commonNotifyRunnable run ruleToShowUGInZoom is true");
                    reportStatEvent("miniqb_fileoperation", "checkOK_rule", actionType + "_" + getFileExt(filePath2));
                    showUgInZoom();
                }
            }
        }
    }


    private long clickTimestamp;
    private boolean isSelectMode;
    private boolean hasUgView;
    private View dragView;


    /**
     * Only start and success are reported, and only when their key is non-empty. The other
     * callbacks do nothing.
     */
    class QBDownloadListenerImp implements com.tencent.mtt.miniqb.download.business.base.QBDownloadListener {
        String startStatKey;
        String statSuccessKey;

        @Override
        public void onDownloadResume(boolean isQbContent, int progress) {

        }

        @Override
        public void onDownloadSucess(boolean isQbContent, String result,
                                     Bundle extra) {
            if (!TextUtils.isEmpty(statSuccessKey))
                com.tencent.mtt.miniqb.basemodule.stat.StatManager.getInstance().report(statSuccessKey);
        }

        @Override
        public void onDownloadStart(boolean isQbContent) {
            if (!TextUtils.isEmpty(startStatKey))
                com.tencent.mtt.miniqb.basemodule.stat.StatManager.getInstance().report(startStatKey);
        }

        @Override
        public void onDownloadProgress(boolean isQbContent, int percent) {

        }

        @Override
        public void onDownloadPause(boolean isQbContent, int action) {

        }

        @Override
        public void onDownloadFailed(boolean isQbContent, Bundle extra) {

        }

    }

    /**
     * A plain holder for three strings. The constructor stores them without any checks.
     */
    static public class ActionArgs {
        public String primary;
        public String secondary;
        public String tertiary;
        public ActionArgs(String primary, String secondary, String tertiary) {
            this.primary = primary;
            this.secondary = secondary;
            this.tertiary = tertiary;
        }

    }
}

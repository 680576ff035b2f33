package com.tencent.mtt.filereader;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import com.tencent.mtt.miniqb.base.MiniQbApp;
import com.tencent.mtt.miniqb.base.PageSettings;
import com.tencent.mtt.miniqb.base.ui.menu.MenuBundleBuilder;
import com.tencent.mtt.miniqb.basemodule.log.Logger;
import com.tencent.mtt.miniqb.basemodule.resource.MiniQbResources;
import com.tencent.mtt.miniqb.basemodule.stat.StatManager;
import com.tencent.mtt.miniqb.download.business.qb.QbDownloadManager;

public class FileReaderView extends Dialog implements ReaderBridge.ReaderCallback {
  private ReaderContainer contentContainer = null;
  private PopupMenu featureConfig = null;
  ComponentName componentName = null;
  boolean canShowFlag = true;
  private boolean isScrolling = false;
  boolean closedFlag = false;
  Boolean cachedFlag = null;
  com.tencent.mtt.miniqb.uifw2.base.ui.widget.QBTextView loadingView = null;
  private ReaderBridge controller;
  Context context;
  Bundle savedState;
  ToolBarView toolBar;
  FrameLayout contentLayout2;

  public static class ActionArgs {
    /**
     * The parameter order (action, data, path) maps to primary, secondary and tertiary. The
     * assignment order in the body does not follow it.
     */
    public ActionArgs(String action1, String data1, String path1) {
      primary = action1;
      tertiary = path1;
      secondary = data1;
    }

    public String primary;
    public String secondary;
    public String tertiary;
  }

  private void initToolbar() {

    toolBar = new ToolBarView(getContext());
    PageSettings pagesettings = PageSettings.getInstance(context);
    // The toolbar is created on every call, but it is configured, laid out and attached only when
    // page settings enable it and featureConfig has bit 0x10000000. Otherwise it stays detached.
    // featureConfig must be non-null by this point because it is dereferenced without a check.
    if (pagesettings.isToolbarEnabled() && featureConfig.hasFlag(0x10000000)) {
      int flags = getWindowFlags();
      toolBar.setButtonFlags(flags);
      toolBar.refreshButtons();

      toolBar.setToolBarListener(new ToolBarView.ToolBarListener() {

        @Override
        public void onToolbarShow() {}

        @Override
        public void onToolbarHide() {}

        @Override
        public void onToolbarExpand() {}

        @Override
        public void onToolbarCollapse() {}

        @Override
        public void onToolbarReset() {}

        @Override
        public void onToolbarScroll(int scrollY) {}

        @Override
        public void onToolbarBtnClick(int toolbarBtn) {


          Logger.d("FileReaderView", "onToolbarBtnClick:" + toolbarBtn);

          // Only the nine button ids listed below are handled. Any other id is logged and ignored.
          switch (toolbarBtn) {


            case 4:
            case 8:
            case 512:
            case 1024:
            case 2048:
            case 4096:
            case 8192:
            case 16384:
            case 32768:
            {


              final boolean hasBrowser = MiniQbApp.isQbInstalled();
              final boolean hasDown = QbDownloadManager.getInstance().hasDownloaded();
              Logger.d("FileReaderView",
                      "onToolbarBtnClick: hasInstalledQb=" + hasBrowser + ",hasDownloaded="
                              + hasDown);
              // QQ Browser is installed: handle the button inside the reader
              if (hasBrowser)
              {
                // Button 4 falls through this chain without a match, so on this path it only logs
                // before returning.
                if (toolbarBtn == 32768)
                {
                  dispatchEvent(false, 4021, false, null);
                  reportAction("DNAB02_");

                } else if (toolbarBtn == 8)
                {
                  dispatchEvent(false, 4012, false, null);
                  StatManager.getInstance().report(QbDownloadManager.getInstance().resolveKey("BMSY1143"));
                  StatManager.getInstance().report(QbDownloadManager.getInstance().resolveKey("AHNG809"));
                } else if (toolbarBtn == 4096)
                {
                  dispatchEvent(false, 4013, false, null);
                  StatManager.getInstance().report(QbDownloadManager.getInstance().resolveKey("BMSY1164"));
                  StatManager.getInstance().report(QbDownloadManager.getInstance().resolveKey("AHNG817"));

                } else if (toolbarBtn == 8192)
                {
                  // Buttons 4096 and 8192 dispatch the same event 4013 and differ only in their
                  // stat keys. Buttons 8 and 16384 likewise share event 4012.
                  dispatchEvent(false, 4013, false, null);

                  StatManager.getInstance().report(QbDownloadManager.getInstance().resolveKey("BMSY1171"));
                  StatManager.getInstance().report(QbDownloadManager.getInstance().resolveKey("AHNG856"));
                } else if (toolbarBtn == 2048)
                {
                  // Event 4020 is dispatched for every extension. Only the stat reports depend on
                  // the extension, and an extension outside the five listed reports nothing.
                  dispatchEvent(false, 4020, false, null);
                  if ("xlsx".equalsIgnoreCase(toolBar.getFileExt()))
                  {
                    StatManager.getInstance().report(QbDownloadManager.getInstance().resolveKey("BMSY1129"));
                    StatManager.getInstance().report(QbDownloadManager.getInstance().resolveKey("AHNG841"));

                  } else if ("xls".equalsIgnoreCase(toolBar.getFileExt()))
                  {
                    StatManager.getInstance().report("BZDC102");
                    StatManager.getInstance().report("BZDC109");

                  } else if ("pptx".equalsIgnoreCase(toolBar.getFileExt()))
                  {
                    StatManager.getInstance().report("AHNG896");
                    StatManager.getInstance().report("AHNG899");

                  } else if ("docx".equalsIgnoreCase(toolBar.getFileExt()))
                  {
                    StatManager.getInstance().report("AHNG889");
                    StatManager.getInstance().report("AHNG892");

                  } else if ("doc".equalsIgnoreCase(toolBar.getFileExt()))
                  {
                    StatManager.getInstance().report("BZDC202");
                    StatManager.getInstance().report("BZDC209");
                  }

                } else if (toolbarBtn == 1024)
                {
                  StatManager.getInstance().report(QbDownloadManager.getInstance().resolveKey("BMSY1157"));
                  StatManager.getInstance().report(QbDownloadManager.getInstance().resolveKey("AHNG813"));
                  // onReaderReady runs before the controller handles action 5036, on both the
                  // installed and the not-installed paths of button 1024.
                  onReaderReady();
                  controller
                          .handleAction(Integer.valueOf(5036), null, null);


                } else if (toolbarBtn == 16384)
                {
                  dispatchEvent(false, 4012, false, null);
                  StatManager.getInstance().report(QbDownloadManager.getInstance().resolveKey("BMSY1150"));
                  StatManager.getInstance().report(QbDownloadManager.getInstance().resolveKey("AHNG853"));

                } else if (toolbarBtn == 512)
                {
                  dispatchEvent(false, 4014, false, null);
                  StatManager.getInstance().report(QbDownloadManager.getInstance().resolveKey("BMSY1136"));
                  StatManager.getInstance().report(QbDownloadManager.getInstance().resolveKey("AHNG859"));

                }

                // Returning here keeps the installed path from reaching the install listener, the
                // request state and the install or upgrade step below. Every installed-path action
                // is fully handled in the branch above.
                return;
              }


              // QQ Browser is not installed: collect the data for installing or downloading it
              String actionStr = "";
              String intentTitle = "";
              String uploadStandardURL = "";
              // These keep their initial values unless a branch sets them. Buttons 4 and 32768 set
              // none of the last three. Button 8192 sets no intent data, and the xls, pptx, docx
              // and doc cases set no action string.
              String intentDataString = "";


              if (toolbarBtn == 32768) {
                reportAction("QWER10_");
                intentTitle = getActionValue("QWER13_");
                getActionValue("QWER11_");
                getActionValue("QWER12_");
                actionStr = getActionValue("DNAB03_");
              } else if (toolbarBtn == 1024) {
                onReaderReady();

                StatManager.getInstance().report(QbDownloadManager.getInstance().resolveKey("BMSY1157"));
                if (!hasDown) {
                  StatManager.getInstance().report(QbDownloadManager.getInstance().resolveKey("AHNG2057"));
                } else {
                  StatManager.getInstance().report(QbDownloadManager.getInstance().resolveKey("BMSY1160"));
                }
                intentDataString = "11260";
                intentTitle = QbDownloadManager.getInstance().resolveKey("BMSY1162");
                uploadStandardURL = MiniQbApp.getUrl("0527");
                actionStr = QbDownloadManager.getInstance().resolveKey("BMSY1161");


                QbDownloadManager.getInstance().resolveKey("BMSY1158");
                QbDownloadManager.getInstance().resolveKey("BMSY1159");


              } else if (toolbarBtn == 8) {
                StatManager.getInstance().report(QbDownloadManager.getInstance().resolveKey("BMSY1143"));

                if (!hasDown) {
                  StatManager.getInstance().report(QbDownloadManager.getInstance().resolveKey("AHNG2075"));
                } else {
                  StatManager.getInstance().report(QbDownloadManager.getInstance().resolveKey("BMSY1146"));
                }
                intentDataString = "11259";
                intentTitle = QbDownloadManager.getInstance().resolveKey("BMSY1148");
                uploadStandardURL = MiniQbApp.getUrl("0525");
                actionStr = QbDownloadManager.getInstance().resolveKey("BMSY1147");


                QbDownloadManager.getInstance().resolveKey("BMSY1144");
                QbDownloadManager.getInstance().resolveKey("BMSY1145");

              } else if (toolbarBtn == 4096) {

                StatManager.getInstance().report(QbDownloadManager.getInstance().resolveKey("BMSY1164"));
                if (!hasDown) {
                  StatManager.getInstance().report(QbDownloadManager.getInstance().resolveKey("AHNG2063"));
                } else {
                  StatManager.getInstance().report(QbDownloadManager.getInstance().resolveKey("BMSY1167"));
                }
                intentDataString = "11262";
                intentTitle = QbDownloadManager.getInstance().resolveKey("BMSY1169");
                uploadStandardURL = MiniQbApp.getUrl("0528");
                actionStr = QbDownloadManager.getInstance().resolveKey("BMSY1168");


                QbDownloadManager.getInstance().resolveKey("BMSY1165");
                QbDownloadManager.getInstance().resolveKey("BMSY1166");

              } else if (toolbarBtn == 8192) {

                StatManager.getInstance().report(QbDownloadManager.getInstance().resolveKey("BMSY1171"));

                if (!hasDown) {
                  StatManager.getInstance().report(QbDownloadManager.getInstance().resolveKey("AHNG2091"));
                } else {
                  StatManager.getInstance().report(QbDownloadManager.getInstance().resolveKey("BMSY1174"));
                }
                intentTitle = QbDownloadManager.getInstance().resolveKey("BMSY1176");
                uploadStandardURL = MiniQbApp.getUrl("0529");
                actionStr = QbDownloadManager.getInstance().resolveKey("BMSY1175");


                QbDownloadManager.getInstance().resolveKey("BMSY1172");
                QbDownloadManager.getInstance().resolveKey("BMSY1173");

              } else if (toolbarBtn == 2048) {


                if (toolBar.isAlternateEntry()) {
                  reportAction("QWER2_");

                }
                // Stats for the spreadsheet, presentation and document extensions are matched
                // case-insensitively against the toolbar's file extension.
                if ("xlsx".equalsIgnoreCase(toolBar.getFileExt()))
                {
                  StatManager.getInstance().report(QbDownloadManager.getInstance().resolveKey("BMSY1129"));
                  if (!hasDown)
                  {
                    StatManager.getInstance().report(QbDownloadManager.getInstance().resolveKey("AHNG2069"));

                  } else
                  {
                    StatManager.getInstance().report(QbDownloadManager.getInstance().resolveKey("BMSY1132"));

                  }
                  intentDataString = "11256";
                  intentTitle = QbDownloadManager.getInstance().resolveKey("BMSY1134");
                  uploadStandardURL = MiniQbApp.getUrl("0523");
                  actionStr = QbDownloadManager.getInstance().resolveKey("BMSY1133");

                  QbDownloadManager.getInstance().resolveKey("BMSY1130");
                  QbDownloadManager.getInstance().resolveKey("BMSY1131");

                } else if ("xls".equalsIgnoreCase(toolBar.getFileExt()))
                {
                  StatManager.getInstance().report("BZDC102");

                  if (!hasDown)
                  {
                    StatManager.getInstance().report("BZDC106");

                  } else
                  {
                    StatManager.getInstance().report("BZDC107");

                  }
                  intentDataString = "11382";
                  intentTitle = "BZDC108";
                  uploadStandardURL = MiniQbApp.getUrl("0523");

                  QbDownloadManager.getInstance().resolveKey("BZXLS999");
                } else if ("pptx".equalsIgnoreCase(toolBar.getFileExt()))
                {
                  StatManager.getInstance().report("AHNG896");

                  if (hasDown)
                  {
                    StatManager.getInstance().report(QbDownloadManager.getInstance().resolveKey("AHNG897"));

                  }
                  intentDataString = "11264";
                  intentTitle = QbDownloadManager.getInstance().resolveKey("AHNG898");
                  uploadStandardURL = MiniQbApp.getUrl("0530");

                  QbDownloadManager.getInstance().resolveKey("BZPTX999");

                } else if ("docx".equalsIgnoreCase(toolBar.getFileExt()))
                {
                  StatManager.getInstance().report("AHNG889");

                  if (hasDown)
                  {
                    StatManager.getInstance().report("AHNG890");

                  }
                  intentDataString = "11263";
                  intentTitle = "AHNG891";
                  uploadStandardURL = MiniQbApp.getUrl("0531");

                  QbDownloadManager.getInstance().resolveKey("BZDCX999");
                } else if ("doc".equalsIgnoreCase(toolBar.getFileExt()))
                {
                  StatManager.getInstance().report("BZDC202");
                  if (hasDown)
                  {
                    StatManager.getInstance().report("BZDC207");

                  } else
                  {
                    StatManager.getInstance().report("BZDC206");

                  }
                  intentDataString = "11383";
                  intentTitle = "BZDC208";
                  uploadStandardURL = MiniQbApp.getUrl("0531");

                  QbDownloadManager.getInstance().resolveKey("BZDC999");
                }
                // This runs after the extension branch on purpose. For the alternate entry, its
                // title replaces whichever title the extension branch chose.
                if (toolBar.isAlternateEntry()) {
                  intentTitle = getActionValue("QWER5_");
                  getActionValue("QWER3_");
                  getActionValue("QWER4_");

                }

              } else if (toolbarBtn == 16384) {
                StatManager.getInstance().report(QbDownloadManager.getInstance().resolveKey("BMSY1150"));

                if (!hasDown) {
                  StatManager.getInstance().report(QbDownloadManager.getInstance().resolveKey("AHNG2085"));
                } else {
                  StatManager.getInstance().report(QbDownloadManager.getInstance().resolveKey("BMSY1153"));
                }
                intentDataString = "11257";
                intentTitle = QbDownloadManager.getInstance().resolveKey("BMSY1155");
                uploadStandardURL = MiniQbApp.getUrl("0526");
                actionStr = QbDownloadManager.getInstance().resolveKey("BMSY1154");


                QbDownloadManager.getInstance().resolveKey("BMSY1151");
                QbDownloadManager.getInstance().resolveKey("BMSY1152");

              } else if (toolbarBtn == 512) {
                reportAction("QWER6_");

                StatManager.getInstance().report(QbDownloadManager.getInstance().resolveKey("BMSY1136"));

                if (!hasDown) {

                  StatManager.getInstance().report(QbDownloadManager.getInstance().resolveKey("AHNG2097"));
                } else {
                  StatManager.getInstance().report(QbDownloadManager.getInstance().resolveKey("BMSY1139"));
                }
                intentDataString = "11255";
                intentTitle = getActionValue("QWER9_");
                uploadStandardURL = MiniQbApp.getUrl("0524");
                actionStr = QbDownloadManager.getInstance().resolveKey("BMSY1140");

                getActionValue("QWER7_");
                getActionValue("QWER8_");

              } else if (toolbarBtn == 4) {

                reportAction("QWER14_");
                intentTitle = getActionValue("QWER17_");
                getActionValue("QWER15_");
                getActionValue("QWER16_");
              }

              // The listener is registered and the request state is reset before installQb or
              // showUpgradeMenu runs, so the callbacks of that call reach this view.
              QbDownloadManager.getInstance().setInstallListener(installListener);
              setRequestState(0);

              // The button id is passed as its decimal string. For example, button 1024 with
              // intent data "11260" gives the arguments "1024" and "11260".
              String currentFileName = buildStatParams(String.valueOf(toolbarBtn), intentDataString);

              Bundle bundle = MenuBundleBuilder.build(MiniQbApp.context, "MiniQB", uploadStandardURL, currentFileName);
              reportDownloadClick(true);
              // hasDown is read once at the top of the handler. The stats above and this choice
              // between installing and showing the upgrade menu therefore always agree, even if
              // the download state changes in between.
              if (hasDown) {

                QbDownloadManager.getInstance().installQb(context, actionStr, intentTitle, bundle);
              } else {
                showUpgradeMenu();
              }
              break;
            }
            default:
              break;
          }
        }
      });


      // Full width, height of its content, pinned to the bottom of the frame.
      FrameLayout.LayoutParams vlp =
              new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                      FrameLayout.LayoutParams.WRAP_CONTENT);
      vlp.gravity = Gravity.BOTTOM;
      toolBar.setLayoutParams(vlp);

      // With the feature behind isUgEnabled switched on, the toolbar is never added to
      // contentLayout2 here. It is only attached when that flag is off, and contentLayout2 must
      // then be non-null.
      if (PageSettings.getInstance(context).isUgEnabled()) {

        Logger.d("MINIQBfile", "debugUg:into showUg");
        showUgView();
      } else {
        Logger.d("MINIQBfile", "debugUg:into native");
        contentLayout2.addView(toolBar);
      }

      if ((flags & 0x400) != 0) {
        // INVISIBLE, unlike GONE, still reserves the toolbar's height at the bottom of the layout.
        toolBar.setVisibility(View.INVISIBLE);
      }

      Logger.d("MINIQBfile", "initBar: flag=" + flags);
      // Flags 0x1000 and 0x2000 are only logged here. They do not change visibility.
      if ((flags == 0x1000) || (flags == 0x2000)) {
        Logger.d("MINIQBfile", "initBar: gone");
      }
    }
  }


  /**
   * Returns the progress text for the download. In tips mode, the tips prefix, the toolbar's tips
   * text and the percent are concatenated, so progress 42 ends in "(42%)"; "%%" is the literal
   * percent sign. Without a toolbar, it returns an empty string.
   */
  String getDownloadingText(int progress) {
    if ((toolBar != null) && (!(toolBar.isTipsMode()))) {
      return MiniQbResources.formatString("reader_downloading_qqbrowser", new Object[]{Integer.valueOf(progress)});

    } else if (toolBar != null) {
      return String.format("%s%s(%d%%)", MiniQbResources.getString("reader_downloading_qqbrowser_tips"), toolBar.getTipsText(), Integer.valueOf(progress));
    }

    return "";
  }


  /**
   * Stores the flag in closedFlag. True shows the bar and resets the buttons. False hides it and
   * restores the buttons from the current window flags. The null checks cover calls made while no
   * toolbar has been created.
   */
  void setToolbarShown(boolean flag) {
    closedFlag = flag;
    if (closedFlag) {
      setBarVisible(true, true);
      if (toolBar != null) {
        // Resetting must precede refreshing so that the refreshed buttons reflect the reset state.
        toolBar.resetButtons();
        toolBar.refreshButtons();
      }
    } else {
      setBarVisible(false, true);
      if (toolBar != null) {
        // The window flags are re-read on every hide, so later changes to them are picked up.
        toolBar.setButtonFlags(getWindowFlags());
        toolBar.refreshButtons();
      }
    }
  }

}

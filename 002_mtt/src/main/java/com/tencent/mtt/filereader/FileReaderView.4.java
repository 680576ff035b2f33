package com.tencent.mtt.filereader;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewTreeObserver;
import android.webkit.ValueCallback;
import android.widget.FrameLayout;
import com.tencent.mtt.filereader.music.MusicPlayer;
import com.tencent.mtt.miniqb.base.MiniQbApp;
import com.tencent.mtt.miniqb.base.PageSettings;
import com.tencent.mtt.miniqb.base.ui.menu.UpgradeMenu;
import com.tencent.mtt.miniqb.basemodule.resource.ResourceUtils;
import com.tencent.mtt.miniqb.basemodule.stat.StatManager;
import com.tencent.mtt.miniqb.basemodule.ui.dialog.QBDownloadDialog;
import com.tencent.mtt.miniqb.basemodule.utils.FileUtils;
import com.tencent.mtt.miniqb.basemodule.utils.Logger;
import com.tencent.mtt.miniqb.download.business.DownloadManager;
import com.tencent.mtt.miniqb.download.business.core.DownloadClickHandler;
import com.tencent.mtt.miniqb.download.business.core.DownloadTaskListener;
import com.tencent.mtt.miniqb.download.business.core.DownloadTaskManager;
import com.tencent.mtt.miniqb.trace.TraceLogger;
import com.tencent.mtt.miniqb.uifw2.base.ui.widget.LoadingLayout;
import com.tencent.mtt.miniqb.uifw2.base.ui.widget.QBLinearLayout;
import com.tencent.mtt.miniqb.uifw2.base.ui.widget.QBLoadingTextView;
import com.tencent.mtt.miniqb.utils.DimenUtils;
import java.io.File;
import java.util.HashMap;
import org.json.JSONObject;

public class FileReaderView extends Dialog implements ReaderBridge.ReaderCallback {
   private static final String tbsDirPath;
   private static final String[] SUPPORTED_EXTENSIONS = new String[]{"ini", "log", "bat", "php", "js", "lrc"};
   private ReaderBridge controller;
   TitleBarPanel adController;
   ToolBarView toolBar;
   FrameLayout contentLayout;
   Context context;
   private MusicPlayer musicPlayer = null;
   private boolean closing = false;
   private String featureIdKey = "REQ_FEATURE_ID";
   private ReaderContainer contentContainer = null;
   private PopupMenu featureConfig = null;
   ComponentName componentName = null;
   private String exitBroadcastAction = "filereader_exit_broadcast_data";
   private String messagePermission = "com.tencent.mm.permission.MM_MESSAGE";
   private String miniqbCallbackAction = "com.tencent.mm.ui.ACTION_MINIQB_CALLBACK";
   boolean closedFlag = false;
   private BannerView bannerView = null;
   private View currentPageView = null;
   ReaderLoadingView loadingView2 = null;
   FeedbackView bottomBar = null;
   boolean canShowFlag = true;
   boolean dismissed = false;
   Boolean cachedFlag = null;
   private int openType = -1;
   private QBDownloadListenerImp downloadListener = null;
   QBLoadingTextView loadingView = null;
   Handler mainHandler = new Handler(Looper.getMainLooper());
   Bundle savedState;
   QBDownloadDialog confirmDialog;
   LoadingLayout bottomSheet;
   private boolean isLoadingFinished;
   private boolean canShowLoading;
   private long lastClickTime;
   private long lastPageTime;
   ReaderHelper readerHelper;
   private String filePath;
   private String filePath2;

   /**
    * The constructor takes primary, secondary, tertiary, but showDownloadDialog passes them on as
    * secondary, tertiary, primary.
    */
   public static class ActionArgs {
      public String primary;
      public String secondary;

      public ActionArgs(String primary, String secondary, String tertiary) {
         this.primary = primary;
         this.tertiary = tertiary;
         this.secondary = secondary;
      }

      public String tertiary;
   }

    /**
     * Tries the showUg request first; a non-negative return means it handled the upgrade and
     * nothing else is shown. A negative return, or a disabled upgrade view, falls through to the
     * local upgrade menu.
     */
    public void showUpgradeQBView() {
       if (PageSettings.getInstance(this.context).isUpgradeViewEnabled()) {
          Bundle bundle = new Bundle();
          Bundle extra = new Bundle();
          extra.putString("filepath", this.filePath2);
          extra.putString("fileext", getFileExt(this.filePath2));
          bundle.putBundle("extra", extra);
          bundle.putParcelable("intent", createViewIntent(this.context, getFilePathFromJson(this.filePath2)));
          int ret = MiniQbApp.getInstance().showUg(this.context, "10115", bundle);
          Logger.log("MINIQBfile", "showUpGradeQBView:" + ret);
          if (ret >= 0) {
             return;
          }
       }

       Bundle downloadBundle = UpgradeMenu.createDownloadBundle(MiniQbApp.appContext, "MiniQB",
               MiniQbApp.getConfigValue("0521"), "11258");
       // A null download bundle means no menu is built and no stat is reported.
       if (downloadBundle != null) {
          StatManager.getInstance().reportAction(StatKeyBuilder.getInstance().build("BMLLD10_", getFileExt(this.filePath)));
          String[] features = {"46\u79cd\u6587\u6863\u683c\u5f0f\u5168\u652f\u6301\uff0c\u538b\u7f29\u5305\u8f7b\u677e\u67e5\u770b",
                  "XLSX\u53ef\u7f16\u8f91\uff0c\u5feb\u901f\u4fee\u6539",
                  "\u67e5\u770b\u5168\u90e8\u624b\u673a\u6587\u4ef6\uff0c\u4fbf\u6377\u5206\u7c7b"};
          String[] featuresWithoutXlsx = {"46\u79cd\u6587\u6863\u683c\u5f0f\u5168\u652f\u6301\uff0c\u538b\u7f29\u5305\u8f7b\u677e\u67e5\u770b",
                  "\u67e5\u770b\u5168\u90e8\u624b\u673a\u6587\u4ef6\uff0c\u4fbf\u6377\u5206\u7c7b"};
          // The shorter list, without the second entry, is used when XLSX editing is not
          // supported.
          String[] shownFeatures = !PageSettings.getInstance(this.context).isXlsxEditSupported() ? featuresWithoutXlsx : features;
          Drawable banner = ResourceUtils.getDrawable("filereader_downloadqb_banner");
          UpgradeMenu menu = new UpgradeMenu(this.context);
          menu.setClickListener(new UpgradeMenu.ClickListener() {
             @Override
             public void onClick() {
                FileReaderView.this.reportDownloadClick(true);
             }
          });
          menu.setStatKeys("BMSY1116", StatKeyBuilder.getInstance().build("BMLLD41_", getFileExt(this.filePath)));
          menu.setContent("\u5347\u7ea7\u6587\u4ef6\u670d\u52a1",
                  "\u5347\u7ea7QQ\u6d4f\u89c8\u5668\uff0c \u4eab\u53d7\u66f4\u591a\u6587\u4ef6\u7279\u6743", shownFeatures,
                  banner, DimenUtils.dp2px(32.0F), DimenUtils.dp2px(28.0F),
                  DimenUtils.dp2px(4.0F), DimenUtils.dp2px(32.0F),
                  DimenUtils.dp2px(76.0F), -1, DimenUtils.dp2px(264.0F), false, true,
                  null, null);
          menu.setDownloadListener(this.installListener);
          // Request state is set to 0 before the download info is attached, so the install
          // listener sees this menu's state.
          this.setRequestState(0);
          menu.setDownloadInfo(downloadBundle, DownloadTaskManager.getInstance().getStatKey("BMSY1119"),
                  StatKeyBuilder.getInstance().build("BMLLD42_", getFileExt(this.filePath)),
                  DownloadTaskManager.getInstance().getStatKey("AHNG86"), null, "AHNG1015");
          menu.showMenu();
          StatManager.getInstance().reportAction(DownloadTaskManager.getInstance().getStatKey("BMSY1114"));
       }
    }

    public DownloadTaskListener getDownloadManagerListener() {
       return this.installListener;
    }

    public void setRequestState(int openType) {
       this.openType = openType;
    }

    /**
     * The request state is updated even when a dialog is already showing. A second dialog is never
     * opened over a visible one. args must be non-null because its fields are read here.
     */
    public void showDownloadDialog(Context context, String title, String content, String buttonText, Drawable icon, boolean showNotification, int requestState, ActionArgs args, Bundle extras) {
       this.setRequestState(requestState);
       if (this.confirmDialog == null || !this.confirmDialog.isShowing()) {
          DownloadClickHandler clickHandler = DownloadClickHandler.create();
          clickHandler.setListener(new DownloadClickHandler.Listener() {
             @Override
             public void onClick() {
                FileReaderView.this.reportDownloadClick(true);
             }
          });
          this.confirmDialog = DownloadManager.getInstance().showDownloadDialog(this.getContext(), title, content, buttonText, icon, true, false, args.secondary, args.tertiary, args.primary, extras, null, this.installListener, showNotification, clickHandler);
       }

    }

    public void showPreviewView() {
       StatManager.getInstance().reportAction("AHNG76");
       PreviewView previewView = new PreviewView(this.context, this);
       previewView.setId(104);
       this.currentPageView = previewView;
       this.contentContainer.addView(this.currentPageView);
       this.contentContainer.setTitleBarVisible(false);
    }

    public void showInstallView() {
       StatManager.getInstance().reportAction("AHNG81");
       InstallView installView = new InstallView(this.context, this);
       installView.setId(106);
       this.currentPageView = installView;
       this.contentContainer.addView(this.currentPageView);
       this.contentContainer.setTitleBarVisible(false);
    }

    @Override
    public void show() {
       Logger.log("FileReaderView", "FileReaderView::show");
       TraceLogger.log("FileReaderView", "FileReaderView::show");
       super.show();
    }

   /**
    * The closing flag makes the container close only once, however often this is called.
    */
   public void showReaderContent() {
      if(!this.closing) {
         this.closing = true;
         this.contentContainer.close(false);
      }
   }

   /**
    * Returns null for empty or unparsable input, for a missing or JSON-null "token", and for an
    * empty token.
    */
   public String getFileToken(String json) {
      String token = null;
      Logger.log("FileReaderView", "FileReaderView::getFileToken: " + json);
      if(!TextUtils.isEmpty(json)) {
         JSONObject object;

         try {
            object = new JSONObject(json);
         } catch (Exception e) {
            e.printStackTrace();
            return token;
         }

         if(object != null && !object.isNull("token")) {
            String value = object.optString("token");
            Logger.log("FileReaderView", "FileReaderView::getFileToken 1: " + value);
            if(!TextUtils.isEmpty(value)) {
               token = value;
            }
         }
      }

      return token;
   }

   /**
    * Input may be JSON or a plain path. Empty input gives null. Unparsable text comes back
    * unchanged, e.g. "/sd/a.doc" gives "/sd/a.doc". For JSON, only a "path" field changes the
    * result: {"path":"/sd/a.doc"} gives "/sd/a.doc"; without "path" the JSON text itself is
    * returned.
    */
   public static String getFilePathFromJson(String json) {
      boolean usePath = true;
      if(TextUtils.isEmpty(json)) {
         json = null;
      } else {
         boolean hasExt = false;
         JSONObject object;

         try {
            object = new JSONObject(json);
         } catch (Exception e) {
            e.printStackTrace();
            return json;
         }

         String path;
         if(object != null) {
            if(!object.isNull("ext") && !TextUtils.isEmpty(object.optString("ext"))) {
               hasExt = true;
            }

            if(!object.isNull("path")) {
               path = object.optString("path");
            } else {
               usePath = hasExt;
               path = json;
            }
         } else {
            usePath = hasExt;
            path = json;
         }

         if(usePath) {
            json = path;
         }
      }

      return json;
   }

    /**
     * With a non-empty "ext", the name comes from the "path" field, and an empty path yields null.
     * Without "ext", the name is taken from the whole input string.
     */
    public static String getFileName(String json) {
       String fileName = null;

       if(!TextUtils.isEmpty(json)) {
          boolean hasExt = false;
          JSONObject object;

          try {
             object = new JSONObject(json);
          } catch (Exception e) {
             e.printStackTrace();
             object = null;
          }

          String path;
          if(object != null) {
             if(!object.isNull("ext")) {
                String ext = object.optString("ext");
                Logger.log("MINIQBfile", "getFileName: " + ext);
                if(!TextUtils.isEmpty(ext)) {
                   hasExt = true;
                }
             }

             if(!object.isNull("path")) {
                path = object.optString("path");
                Logger.log("MINIQBfile", "getFileName: " + path);
             } else {
                path = json;
             }
          } else {
             path = json;
          }

          if(hasExt) {
             if(!TextUtils.isEmpty(path)) {
                fileName = FileUtils.getFileName(path);
             } else {
                fileName = null;
             }
          } else {
             fileName = FileUtils.getFileName(json);
          }

          Logger.log("MINIQBfile", "getFileName: " + fileName);
       }

       return fileName;
    }

    /**
     * The "ext" field is only a fallback; a usable suffix after the last dot of the path overrides
     * it. Examples: "/sd/r.PDF" gives "PDF" (case kept), "/sd/a." keeps the fallback, and
     * "/sd/v.1/readme" keeps the fallback because the suffix contains a separator. Empty input
     * gives "".
     */
    public static String getFileExt(String json) {
       String ext = "";

       if(!TextUtils.isEmpty(json)) {
          JSONObject object;

          try {
             object = new JSONObject(json);
          } catch (Exception e) {
             e.printStackTrace();
             object = null;
          }

          String path;
          if(object != null) {
             if(!object.isNull("ext")) {
                ext = object.optString("ext");
             }

             if(!object.isNull("path")) {
                path = object.optString("path");
             } else {
                path = json;
             }
          } else {
             path = json;
          }

          // An empty "path" field falls back to the raw input so lastIndexOf never runs on an
          // empty value.
          if(TextUtils.isEmpty(path)) {
             path = json;
          }

          int dotIndex = path.lastIndexOf('.');
          if(dotIndex > -1 && dotIndex < path.length() - 1) {
             String suffix = path.substring(dotIndex + 1);
             if(suffix.indexOf(File.separatorChar) <= -1) {
                ext = suffix;
             }
          }

          Logger.log("MINIQBfile", "getfileext: " + ext);
       }

       return ext;
    }

    /**
     * Components are released only after super.dismiss(). Each one is null-checked because dismiss
     * may run before they were created.
     */
    @Override
    public void dismiss() {
       super.dismiss();
       this.confirmDialog = null;
       Logger.log("FileReaderView", "FileReaderView::dismiss");
       TraceLogger.log("FileReaderView", "FileReaderView::dismiss");
       if(this.controller != null) {
          this.controller.destroy();
       }

       if(this.musicPlayer != null) {
          this.musicPlayer.release();
          this.musicPlayer = null;
       }

       if(this.adController != null) {
          this.adController.release();
       }

       if(this.toolBar != null) {
          this.toolBar.destroy();
       }

       if(this.featureConfig != null) {
          this.featureConfig.dismissMenu();
       }

       if(this.bottomBar != null) {
          this.bottomBar.destroy();
       }

       if(this.loadingView2 != null) {
          this.loadingView2.destroy();
       }

       if(this.contentContainer != null) {
          this.contentContainer.destroy();
       }

       // The context is read before the field is cleared at the end of this method, since the
       // broadcast needs it.
       Context ctx = this.getContext();
       this.setRequestState(-1);
       this.bottomBar = null;
       this.loadingView2 = null;
       this.contentContainer = null;
       this.bannerView = null;
       Logger.log("FileReaderView", "cx: " + ctx);
       if(ctx != null) {
          try {
             String packageName;
             if(ctx != null) {
                packageName = ctx.getPackageName();
             } else {
                packageName = null;
             }

             Logger.log("FileReaderView", new StringBuilder().append("packagename: ")
                     .append(packageName == null ? "null" : packageName).toString());
             // The callback broadcast goes only to the one fixed host package, and only receivers
             // holding messagePermission get it.
             if(!TextUtils.isEmpty(packageName) && packageName.equals("com.tencent.mm")) {
                Intent intent = new Intent(this.miniqbCallbackAction);
                intent.setPackage(packageName);
                if(ctx != null) {
                   String token = this.getFileToken(this.filePath2);
                   String extraToken;
                   // The extra is never null; a missing token is sent as "".
                   if(TextUtils.isEmpty(token)) {
                      extraToken = "";
                   } else {
                      extraToken = token;
                   }

                   intent.putExtra(this.exitBroadcastAction, extraToken);
                   TraceLogger.log("FileReaderView", "showFileReaderView: sendbroadcast token=" + token);
                   Logger.log("FileReaderView", "send broadcast " + packageName + ", token: " + extraToken);
                }

                ctx.sendBroadcast(intent, this.messagePermission);
             }
          } catch (Exception e) {
             e.printStackTrace();
          }
       }

       // Clearing context makes pending showUg callbacks and the delayed timeout task skip their
       // work.
       this.context = null;
    }

   /**
    * Download listeners are detached before dismiss so they stop receiving task events for a
    * closed reader.
    */
   public void closeReader() {
      Logger.log("FileReaderView", "FileReaderView::close");
      TraceLogger.log("FileReaderView", "FileReaderView::close");
      if(this.downloadListener != null) {
         this.downloadListener.startStatKey = "";
         this.downloadListener.statSuccessKey = "";
         DownloadTaskManager.getInstance().removeListener(this.downloadListener);
      }

      if(this.installListener != null) {
         DownloadTaskManager.getInstance().removeListener(this.installListener);
      }

      this.dismiss();
      this.getWindow().clearFlags(3072);
      Logger.log("FileReaderView", "FileReaderView::close end");
   }

    boolean isSupportedFormat(String ext) {
       return MiniQbApp.isReaderSupported(ext);
    }

    /**
     * Side effect: pushes the current extension to the toolbar. Precedence runs in this order: the
     * general reader check, ppt/pptx (only when the ppt reader is enabled), doc/docx (always),
     * pdf, txt (only when enabled), epub. Everything else returns 0.
     */
    int getWindowFlags() {
       String ext = getFileExt(this.filePath);
       this.toolBar.setFileExt(ext);
       if(this.isSupportedFormat(ext) && PageSettings.getInstance().isFormatReaderEnabled()) {
          return 2048;
       } else if(!ext.equalsIgnoreCase("ppt") && !ext.equalsIgnoreCase("pptx") || !PageSettings.getInstance().isPptReaderEnabled()) {
          if(!ext.equalsIgnoreCase("doc") && !ext.equalsIgnoreCase("docx")) {
             if(ext.equalsIgnoreCase("pdf")) {
                return 16384;
             } else if(ext.equalsIgnoreCase("txt") && PageSettings.getInstance().isTxtReaderEnabled()) {
                return 4096;
             } else {
                return ext.equalsIgnoreCase("epub") ? 8192 : (!isPlainTextFile(ext)?0:0);
             }
          } else {
             return 512;
          }
       } else {
          return 8;
       }
    }

    /**
     * Case-insensitive match against SUPPORTED_EXTENSIONS, e.g. "LOG" matches. Null or empty gives
     * false.
     */
    public static boolean isPlainTextFile(String ext) {
       boolean result = false;
       if(!TextUtils.isEmpty(ext)) {
          ext = ext.toLowerCase();
          String[] extensions = SUPPORTED_EXTENSIONS;
          int count = extensions.length;
          int index = 0;

          while(true) {
             if(index >= count) {
                break;
             }

             if(ext.equals(extensions[index])) {
                result = true;
                break;
             }

             ++index;
          }
       }

       return result;
    }

    public void onReaderRefresh() {
    }

   /**
    * Adds the loading layer only when loading may be shown, the showUg request was accepted, and
    * no result has been handled yet (cachedFlag still null).
    */
   private void createLoadingView() {
      if(this.canShowLoading) {
         Logger.log("MINIQBfile", "debugUg:createLoading:");
         if(this.cachedFlag != null || !this.isLoadingFinished) {
            return;
         }

         Logger.log("MINIQBfile", "debugUg:createLoading:add");
         this.bottomSheet = new LoadingLayout(this.context);
         FrameLayout frameLayout = bottomSheet.getLayout();
          // Skipped when the layout is already a child of controller, so it is never added twice.
          if (frameLayout != null && frameLayout.getParent() != this.controller) {
              FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(-1, -1);
              this.controller.addView(frameLayout, params);
          }
      }

   }

   /**
    * Repeat calls do nothing once bottomSheet is null.
    */
   private void closeLoadingView() {
      Logger.log("MINIQBfile", "debugUg:closeLoading:");
      if(this.bottomSheet != null) {
         if(this.bottomSheet.getLayout() != null) {
            this.controller.removeView(this.bottomSheet.getLayout());
         }
         if(this.bottomSheet!=null){
            this.bottomSheet.destroy();
         }
         this.bottomSheet=null;
      }

   }

   /**
    * Both timestamps are reset here; doUgCallback measures ug_cost_time from lastClickTime.
    */
   private void showUgView() {
      this.lastPageTime = System.currentTimeMillis();
      this.lastClickTime = System.currentTimeMillis();
      this.canShowLoading = PageSettings.getInstance(this.context).canShowLoading();
      // When loading cannot be shown, the toolbar is attached before the request, so no wait for a
      // result happens.
      if(!canShowLoading) {
         contentLayout.addView(toolBar);
      }

      ValueCallback callback = new ValueCallback() {

         @Override
         public void onReceiveValue(Object val) {
            onReceiveValue((View) val);
         }

         public void onReceiveValue(View val) {
            Logger.log("MINIQBfile", "debugUg:onReceiveValue: view=" + val);
            // Results are ignored after dismiss (context cleared) or when showUg returned a
            // negative value.
            if(context != null && isLoadingFinished) {
               doUgCallback(val, false);
            }
         }
      };
      Bundle bundle=new Bundle();
      Bundle extra=new Bundle();
      extra.putString("filepath",this.filePath2);
      extra.putString("fileext",getFileExt(this.filePath2));
      bundle.putBundle("extra",extra);
      Intent intent=createViewIntent(this.context,getFilePathFromJson(this.filePath2));
      bundle.putParcelable("intent",intent);
      int ret=MiniQbApp.getInstance().showUg(this.context,callback,"10101",bundle);
      // Only an accepted request (ret >= 0) enables the callback path and the timeout below.
      if(ret >= 0) {
         this.isLoadingFinished = true;
      }

      Logger.log("MINIQBfile", "debugUg:showUg: ret=" + ret + ",mCanShowLoading=" + this.canShowLoading);
      if(!canShowLoading || !isLoadingFinished) {
         // The getParent check avoids adding the toolbar twice; adding a view that already has a
         // parent throws.
         if(this.toolBar.getParent() == null) {
            this.contentLayout.addView(this.toolBar);
         }
      } else {
         // The fallback fires after 2000 ms, so the toolbar still appears if the callback never
         // arrives.
         this.mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
               Logger.log("MINIQBfile", "debugUg:showUg delayed:");
               if(context != null) {
                  doUgCallback(null, true);
               }

            }
         }, 2000L);
      }

   }

    /**
     * Whichever comes first wins: the callback (with a view) or the 2000 ms timeout (with null).
     * cachedFlag ends true when a view was attached and false when none was.
     */
    private void doUgCallback(View view, boolean fromTimeout) {
       Logger.log("MINIQBfile", "debugUg:doUgCallback: view=" + view);
       // The later of the two callers returns here, so the view and the stat are added only once.
       if(this.cachedFlag != null) {
          return;
       }

       // The loading layer is removed before the toolbar or the returned view is attached.
       this.closeLoadingView();
       this.cachedFlag = new Boolean(false);
       this.cachedFlag = Boolean.valueOf(false);
       if(view != null) {
          this.cachedFlag = Boolean.valueOf(true);
          QBLinearLayout paramView=new QBLinearLayout(this.getContext());
          paramView.setLayoutParams(new FrameLayout.LayoutParams(-1, -1));
          paramView.addView(view);
          this.toolBar.addView(paramView);
          ViewTreeObserver.OnGlobalLayoutListener listener = new ViewTreeObserver.OnGlobalLayoutListener() {
             @Override
             public void onGlobalLayout() {
                // Keeps the bottom extra height matched to the view on every layout pass.
                setBottomExtraHeight(view.getHeight());
             }
          };
          view.getViewTreeObserver().addOnGlobalLayoutListener(listener);
       }

       // The toolbar is attached exactly once across all the paths that add it.
       if(this.toolBar.getParent() == null) {
          this.contentLayout.addView(this.toolBar);
       }

       long cost = 0L;

       try {
          HashMap<String, String> statMap = new HashMap<>();
          String key = "ug_type";
          String value;
           // ug_type "1" marks the timeout path and "2" the callback path.
           if(fromTimeout) {
               value="1";
           }else{
               value = "2";
           }
          statMap.put(key,value);
          statMap.put("ug_ext", this.toolBar.getFileExt());
          // Example: a timeout result reports roughly 2000 ms, since the delay starts right after
          // lastClickTime is set.
          cost = System.currentTimeMillis() - this.lastClickTime;
          statMap.put("ug_cost_time", Long.toString(cost));
          StatManager.getInstance().reportEvent("miniqb_ug_time", statMap);
       } catch (Exception e) {
          e.printStackTrace();
       }

         Logger.log("MINIQBfile", "debugUg:doUgCallback:end,time:" + cost);
    }

    static {
       // Built once at class load from the external storage root.
       tbsDirPath = Environment.getExternalStorageDirectory() + File.separator + "tencent" + File.separator + "tbs";
    }
}

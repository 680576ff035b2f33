/*
 * Builds one share-target button for a share panel and, when tapped, sends the current page's
 * address and title to another app. Unless compact, the view shows an icon over a single-line
 * title, gets a highlighted background while pressed or focused, and listens to its own clicks.
 * onClick turns the view id into a target package and hands off to shareTo, which reads the
 * current page from the tab manager. shareTo then either starts a plain-text ACTION_SEND intent
 * or, for id 102, goes through captureSnapshot, saveSnapshot and shareToTimeline to send a JPEG of
 * the web view with the title and address as a description.
 */
package com.tencent.mtt.miniqb.base.ui.share;

import android.annotation.SuppressLint;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tencent.mtt.miniqb.base.MidPageWebViewWrapper;
import com.tencent.mtt.miniqb.base.MiniQbApp;
import com.tencent.mtt.miniqb.base.PageData;
import com.tencent.mtt.miniqb.basemodule.utils.DeviceUtils;
import com.tencent.mtt.miniqb.basemodule.utils.FileUtils;
import com.tencent.mtt.miniqb.utils.UiUtils;
import com.tencent.smtt.export.external.interfaces.IX5WebViewBase;

import java.io.File;
import java.io.FileOutputStream;

/**
 * 分享面板上显示的一项分享方式图标和文字按钮
 * 包括分享到QQ空间、QQ好友、微信好友或朋友圈、微博等
 */
public class ShareView extends LinearLayout implements View.OnClickListener {
    LinearLayout.LayoutParams layoutParams = null;
    private String title = null;
    private Drawable icon = null;
    private boolean compact = false; // 是否是紧凑型，不包含icon和text
    /**
     * Snapshot size in pixels; the height stays 150 while captureSnapshot recomputes the width
     * from the screen's aspect ratio on each capture.
     */
    private int snapshotWidth = 110;
    private int snapshotHeight = 150;
    Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message message) {
        }
    };
    /**
     * %s is the app's default directory (FileUtils.getDefaultDir) and %d the attempt index, from 0 to 99.
     */
    private String pathFormat = "%s/tencent/tbs/miniqb/snapshot_%d.jpg";
    private int itemWidth;
    private int itemHeight;
    private int viewId;

    /**
     * width and height become this view's layout size. Compact views get no children, no
     * background and no click listener.
     */
    public ShareView(Context context, int viewId, String title, Drawable icon,
                     int width, int height, boolean compact) {
        super(context);
        this.title = title;
        this.icon = icon;
        itemWidth = width;
        itemHeight = height;
        this.viewId = viewId;
        this.compact = compact;
        buildLayout();
    }

    private void buildLayout() {
        layoutParams = new LinearLayout.LayoutParams(itemWidth, itemHeight);
        setId(viewId);
        // Weight 1 lets the items share the parent's spare space by weight.
        layoutParams.weight = 1.0f;
        this.setLayoutParams(layoutParams);
        this.setOrientation(LinearLayout.VERTICAL);

        if (!compact) {
            ImageView imgView = new ImageView(this.getContext());
            int largeIconSize = UiUtils.dpToPx(40f);
            LayoutParams imgLayoutParams = new LayoutParams(largeIconSize, largeIconSize);
            imgLayoutParams.bottomMargin = UiUtils.dpToPx(8f);
            imgLayoutParams.topMargin = UiUtils.dpToPx(8f);
            imgLayoutParams.gravity = Gravity.CENTER_HORIZONTAL;
            imgView.setLayoutParams(imgLayoutParams);
            imgView.setScaleType(ImageView.ScaleType.CENTER);
            if (icon != null) {
                imgView.setImageDrawable(icon);
            }
            this.addView(imgView);

            TextView txtTitle = new TextView(this.getContext());
            LayoutParams textLayoutParams = new LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.FILL_PARENT);
            textLayoutParams.gravity = Gravity.CENTER_HORIZONTAL;
            textLayoutParams.bottomMargin = UiUtils.dpToPx(8f);
            txtTitle.setLayoutParams(textLayoutParams);
            txtTitle.setSingleLine(true);
            // Long titles are cut in the middle so both ends stay visible.
            txtTitle.setEllipsize(TextUtils.TruncateAt.MIDDLE);
            txtTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, UiUtils.dpToPx(12f));
            txtTitle.setTextColor(0xFF242424);
            if (!TextUtils.isEmpty(title)) {
                txtTitle.setText(title);
            }
            this.addView(txtTitle);

            this.setOnClickListener(this);

            StateListDrawable sld = new StateListDrawable();
            ColorDrawable transparent = new ColorDrawable(Color.TRANSPARENT);
            ColorDrawable pressed = new ColorDrawable(0xFFF2F2F2);
            // States are matched top to bottom and the first match wins, so focused or pressed
            // shows grey before the enabled-only and empty catch-all entries give transparent.
            sld.addState(new int[]{android.R.attr.state_enabled, android.R.attr.state_focused}, pressed);  //select
            sld.addState(new int[]{android.R.attr.state_pressed, android.R.attr.state_enabled}, pressed);  //pressed
            sld.addState(new int[]{android.R.attr.state_focused}, pressed);  //focused
            sld.addState(new int[]{android.R.attr.state_pressed}, pressed);  //pressed
            sld.addState(new int[]{android.R.attr.state_enabled}, transparent); //enabled
            sld.addState(new int[]{}, transparent);  //默认
            this.setBackgroundDrawable(sld);
        }
    }

    /**
     * Only this view registers itself as listener, so v is this view and its id is the viewId
     * given at construction. Ids 102 and 103 map to the same package and are told apart later in
     * shareTo; any other id leaves packageName null.
     */
    @Override
    public void onClick(View v) {
        String packageName = null;
        switch (v.getId()) {
            case 101:
                packageName = "com.qzone";
                break;
            case 102:
                packageName = "com.tencent.mm";
                break;
            case 103:
                packageName = "com.tencent.mm";
                break;
            case 104:
                packageName = "com.tencent.mobileqq";
                break;
            case 105:
                packageName = "com.sina.weibo";
                break;
            default:
                break;
        }
        shareTo(getContext(), packageName, v.getId());
    }

    public void shareTo(Context context, String packageName, int viewId) {
        String url = null;
        String title = "";
        String content = "";

        PageData page = null;

        // The callback is notified before the page is checked, so it fires even when nothing ends
        // up being shared.
        if (MiniQbApp.shareCallback != null) {
            MiniQbApp.shareCallback.onShare();
        }

        // A missing tab manager or page returns at once. Any exception here is printed and leaves
        // url null, which skips the share below.
        try {
            page = ((MiniQbApp.getInstance().getTabManager() == null) ? null : MiniQbApp.getInstance().getTabManager().getCurrentPage());
            if (page == null) {
                return;
            }
            url = page.getUrl();
            content = page.getTitle();
            title = content;
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (!TextUtils.isEmpty(url)) {
            // For the internal page, the previous page's title is shared with the fixed share
            // address, and page switches to that previous page so a snapshot would come from its
            // web view.
            if (url.equalsIgnoreCase(MiniQbApp.internalPageUrl)) {
                page = MiniQbApp.getInstance().getTabManager().getPreviousPage();
                if (page == null) {
                    return;
                }
                url = MiniQbApp.internalShareUrl;
                content = page.getTitle();
                title = content;
            }

            // 分享到朋友圈时先截图再分享
            if (packageName != null && packageName.equalsIgnoreCase("com.tencent.mm") && (viewId == 102)) {
                captureSnapshot(context, page.getWebView(), url, title);
            } else {
                try {
                    Intent intent = new Intent(Intent.ACTION_SEND);
                    intent.setType("text/plain");
                    intent.putExtra("sms_body", "分享：" + content);
                    intent.putExtra("url", url);
                    intent.putExtra("title", title);
                    intent.putExtra(Intent.EXTRA_TEXT, "分享：" + url);
                    // NEW_TASK lets startActivity work when context is not an Activity.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

                    // With a package, the intent is limited to that app and, for two packages, to
                    // an explicit component; id 103 goes to ShareImgUI. With no package (an
                    // unknown id), no target is set and the system resolves any text ACTION_SEND
                    // handler.
                    if (!TextUtils.isEmpty(packageName)) {
                        intent.setPackage(packageName);

                        if (packageName.equalsIgnoreCase("com.tencent.mobileqq")) {
                            intent.setComponent(new ComponentName("com.tencent.mobileqq", "com.tencent.mobileqq.activity.JumpActivity"));
                        } else if (packageName.equalsIgnoreCase("com.tencent.mm") && viewId != 102) {
                            intent.setComponent(new ComponentName("com.tencent.mm", "com.tencent.mm.ui.tools.ShareImgUI"));
                        }
                    }

                    if (context != null) {
                        context.startActivity(intent);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Returns without sharing on a null context, empty url or null file, which covers a failed
     * saveSnapshot. The image goes as EXTRA_STREAM using the Uri from MiniQbApp.getUriForFile,
     * with title and url in the Kdescription extra.
     */
    private void shareToTimeline(Context context, String url, String title, File imageFile) {
        if ((context == null) || (TextUtils.isEmpty(url)) || (imageFile == null)) {
            return;
        }

        try {
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setComponent(new ComponentName("com.tencent.mm", "com.tencent.mm.ui.tools.ShareToTimeLineUI"));
            intent.setType("image/*");
            intent.putExtra(Intent.EXTRA_STREAM, MiniQbApp.getUriForFile(context, imageFile, intent));
            intent.putExtra("Kdescription", "标题: " + title + " \n\r" + url);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @SuppressLint("NewApi")
    private File saveSnapshot(Bitmap bitmap) {
        Bitmap.CompressFormat imgType = Bitmap.CompressFormat.JPEG;

        FileOutputStream fileOutputStream = null;
        File file = null;
        File localExternalStorageDir = null;

        try {
            // Saving needs at least 200000 bytes free. getFreeSpace exists only from API 9.
            localExternalStorageDir = FileUtils.getDefaultDir(getContext());
            if (Build.VERSION.SDK_INT >= 9 && localExternalStorageDir.getFreeSpace() < 200000) {
                return null;
            }

            // Tries snapshot_0 to snapshot_99 in order and stops at the first index whose stream
            // opens; file is rebuilt on every pass, so it names that same index.
            int maxTries = 100;
            for (int i = 0; i < maxTries; i++) {
                file = new File(String.format(pathFormat, localExternalStorageDir.getPath(), i));
                file.getParentFile().mkdirs();
                fileOutputStream = FileUtils.openOutputStream(new File(String.format(pathFormat, localExternalStorageDir.getPath(), i)), false);
                if (fileOutputStream != null) {
                    break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }

        // Quality 100 is the highest JPEG setting. A failed compress or close returns null.
        if (fileOutputStream != null) {
            boolean saved = bitmap.compress(imgType, 100, fileOutputStream);
            try {
                fileOutputStream.close();
            } catch (Exception e) {
                e.printStackTrace();
                saved = false;
            }
            if (saved) {
                return file;
            }
        }

        return null;
    }

    private void captureSnapshot(final Context context, final IX5WebViewBase webView, final String url, final String title)
    {
        final MidPageWebViewWrapper webViewWrapper;

        // The lock on this view covers the write of snapshotWidth and the bitmap sized from it;
        // nothing is captured when the wrapper or the web view is null.
        synchronized (ShareView.this) {
            webViewWrapper = MiniQbApp.getInstance().getWebViewWrapper();

            if (webViewWrapper != null && webView != null) {
                // Width follows the screen's aspect ratio at the fixed height, e.g. a 1080x1920
                // screen gives 1080/1920 * 150 = 84.375, truncated to 84.
                snapshotWidth = (int) (((float) DeviceUtils.getScreenWidth(context) / DeviceUtils.getScreenHeight(context)) * snapshotHeight);
                if (snapshotHeight > 0 && snapshotWidth > 0) {
                    final Bitmap bitmap = Bitmap.createBitmap(snapshotWidth, snapshotHeight, Bitmap.Config.RGB_565);
                    // The wrapper fills the RGB_565 bitmap; saving and sharing run only in the
                    // completion Runnable, which uses that same bitmap and the context, url and
                    // title passed in here.
                    webViewWrapper.snapshotVisibleWithBitmap(webView, bitmap, false, false, false, 0.1f, 0.1f, new Runnable() {
                        @Override
                        public void run() {
                            File imgFile = saveSnapshot(bitmap);
                            shareToTimeline(context, url, title, imgFile);
                        }
                    });
                }
            }
        }
    }

}

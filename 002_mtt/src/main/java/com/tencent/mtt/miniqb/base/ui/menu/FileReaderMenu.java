package com.tencent.mtt.miniqb.base.ui.menu;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tencent.mtt.miniqb.base.MiniQbApp;
import com.tencent.mtt.miniqb.basemodule.resource.ResourceUtils;
import com.tencent.mtt.miniqb.basemodule.stat.StatManager;
import com.tencent.mtt.miniqb.download.business.DownloadManager;
import com.tencent.mtt.miniqb.download.business.core.DownloadTaskListener;
import com.tencent.mtt.miniqb.download.business.install.InstallManager;

/**
 * The page the reader shows for a file its engine cannot render: a picture, the file's name and
 * lines of text, the browser package's date and version, a button that hands the file to the
 * browser package (downloading and installing it first when it is missing) and a link that opens
 * the file in another app.
 */
public class FileReaderMenu extends LinearLayout {

    /** Told when the download button is clicked. */
    public interface OnDownloadClickListener {
        void onDownloadClick();
    }

    protected String title;
    protected String subTitle;
    protected String[] paragraphs;
    protected Drawable picture;
    protected int textMargin;
    protected int linesMargin;
    protected int lineSpacing;
    protected int pictureTop;
    protected int buttonTop;
    protected int buttonWidth;
    protected boolean listStyle;
    protected String infoText;
    protected DownloadTaskListener installListener;
    protected Bundle installBundle;
    protected String showKey;
    protected String clickKey;
    protected String downloadKey;
    protected String installKey;
    private OnDownloadClickListener downloadClickListener;
    private View.OnClickListener otherAppListener;
    private TextView infoView;
    private TextView otherApp;
    private Button button;

    public FileReaderMenu(Context context) {
        super(context);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER_HORIZONTAL);
        setBackgroundColor(Color.WHITE);
        setClickable(true);
    }

    public void setOnDownloadClickListener(OnDownloadClickListener listener) {
        downloadClickListener = listener;
    }

    /** The link shows once it has a listener. */
    public void setOnOtherAppClickListener(View.OnClickListener listener) {
        otherAppListener = listener;
        if (otherApp != null) {
            otherApp.setOnClickListener(listener);
            otherApp.setVisibility(listener == null ? GONE : VISIBLE);
        }
    }

    /** The stat keys of the page shown and of its exposure. */
    public void setStatKeys(String showKey, String exposeKey) {
        this.showKey = showKey;
    }

    /**
     * The page's title, the line under the picture, the text lines and the picture; the margin
     * between picture and text, the margin above the lines, the spacing of lines, the picture's
     * top, the button's top, its text colour (-1 the default), its width, whether the page scrolls,
     * whether the lines are a list, and two extras the page does not use.
     */
    public void setContent(String title, String subTitle, String[] paragraphs, Drawable picture, int textMargin,
                           int linesMargin, int lineSpacing, int pictureTop, int buttonTop, int buttonColor,
                           int buttonWidth, boolean scrolls, boolean listStyle, Object extra1, Object extra2) {
        this.title = title;
        this.subTitle = subTitle;
        this.paragraphs = paragraphs;
        this.picture = picture;
        this.textMargin = textMargin;
        this.linesMargin = linesMargin;
        this.lineSpacing = lineSpacing;
        this.pictureTop = pictureTop;
        this.buttonTop = buttonTop;
        this.buttonWidth = buttonWidth;
        this.listStyle = listStyle;
    }

    public void setInstallListener(DownloadTaskListener listener) {
        installListener = listener;
    }

    /** The install bundle and the stat keys of the download, the install, the installed state and the click. */
    public void setInstallInfo(Bundle bundle, String downloadKey, String installKey, String installedKey,
                               String extraKey, String clickKey) {
        installBundle = bundle;
        this.downloadKey = downloadKey;
        this.installKey = installKey;
        this.clickKey = clickKey;
    }

    public void setVersionText(String text) {
        infoText = text;
    }

    /** Shows the browser package's date and version; callable from any thread. */
    public void setUpdateInfo(final String text) {
        infoText = text;
        new Handler(Looper.getMainLooper()).post(() -> {
            if (infoView != null) {
                infoView.setText(text);
                infoView.setVisibility(VISIBLE);
            }
        });
    }

    public void setUpdateInfo(String date, String version) {
        setUpdateInfo(ResourceUtils.formatString("reader_menu_update_info", date, version));
    }

    public void buildContent() {
        removeAllViews();
        ImageView image = new ImageView(getContext());
        image.setImageDrawable(picture);
        addView(image, margins(LayoutParams.WRAP_CONTENT, pictureTop));
        int top = textMargin;
        if (!TextUtils.isEmpty(subTitle)) {
            addView(text(subTitle, 0xFF242424), margins(LayoutParams.WRAP_CONTENT, top));
            top = linesMargin;
        }
        for (String line : paragraphs) {
            addView(text(listStyle ? "· " + line : line, 0xFF5C5C5C), margins(LayoutParams.WRAP_CONTENT, top));
            top = lineSpacing;
        }
        infoView = text(infoText, 0xFF999999);
        infoView.setVisibility(TextUtils.isEmpty(infoText) ? GONE : VISIBLE);
        addView(infoView, margins(LayoutParams.WRAP_CONTENT, lineSpacing));
        button = new Button(getContext());
        button.setOnClickListener(v -> onButton());
        addView(button, margins(buttonWidth, buttonTop));
        otherApp = text(ResourceUtils.getString("reader_menu_open_other"), 0xFF1E88E5);
        otherApp.setPadding(0, textMargin / 2, 0, textMargin / 2);
        setOnOtherAppClickListener(otherAppListener);
        addView(otherApp, margins(LayoutParams.WRAP_CONTENT, 0));
        if (!TextUtils.isEmpty(showKey)) {
            StatManager.getInstance().report(showKey);
        }
    }

    private TextView text(String text, int color) {
        TextView view = new TextView(getContext());
        view.setText(text);
        view.setTextColor(color);
        view.setGravity(Gravity.CENTER);
        view.setTextSize(TypedValue.COMPLEX_UNIT_PX, ResourceUtils.getDimension("textsize_16"));
        return view;
    }

    private static LayoutParams margins(int width, int top) {
        LayoutParams params = new LayoutParams(width, LayoutParams.WRAP_CONTENT);
        params.topMargin = top;
        return params;
    }

    /** The button reads "open in the browser" once the browser package is there, else "download". */
    public void refresh() {
        if (button != null) {
            button.setText(ResourceUtils.getString(MiniQbApp.isQbInstalled() ? "reader_menu_btn_open" : "reader_menu_btn_download"));
        }
    }

    public void refreshItems() {
        post(this::refresh);
    }

    /** With the browser package there, the install listener hands the file over at once; else it is downloaded. */
    private void onButton() {
        if (!TextUtils.isEmpty(clickKey)) {
            StatManager.getInstance().report(clickKey);
        }
        if (downloadClickListener != null) {
            downloadClickListener.onDownloadClick();
        }
        if (MiniQbApp.isQbInstalled()) {
            if (installListener != null) {
                installListener.onInstallFinished();
            }
        } else {
            DownloadManager.getInstance().setInstallListener(installListener);
            InstallManager.getInstance().startInstall(getContext(), installKey, downloadKey, null, null, null, installBundle);
        }
    }
}

package com.tencent.mtt.filereader;

import android.content.Context;
import android.view.Gravity;
import android.widget.Button;
import android.widget.LinearLayout;

import com.tencent.mtt.miniqb.basemodule.resource.ResourceUtils;

/**
 * The reader's bottom bar: one button for the file's kind (its window flag), which hands the file
 * to the browser package. It tells its listener which button was clicked.
 */
public class ToolBarView extends LinearLayout {

    /** The bar's events; only button clicks are sent. */
    public interface ToolBarListener {
        void onToolbarShow();

        void onToolbarHide();

        void onToolbarExpand();

        void onToolbarCollapse();

        void onToolbarReset();

        void onToolbarScroll(int scrollY);

        void onToolbarBtnClick(int toolbarBtn);
    }

    private ToolBarListener listener;
    private int buttonFlags;
    private String fileExt = "";

    public ToolBarView(Context context) {
        super(context);
        setGravity(Gravity.CENTER);
        setBackgroundColor(0xFFF7F7F7);
    }

    public void setToolBarListener(ToolBarListener listener) {
        this.listener = listener;
    }

    public void setButtonFlags(int flags) {
        buttonFlags = flags;
    }

    public void resetButtons() {
        buttonFlags = 0;
    }

    /** One button for the current flags, none for 0. */
    public void refreshButtons() {
        removeAllViews();
        if (buttonFlags != 0) {
            final int id = buttonFlags;
            Button button = new Button(getContext());
            button.setText(ResourceUtils.getString("reader_toolbar_open_qb"));
            button.setOnClickListener(v -> {
                if (listener != null) {
                    listener.onToolbarBtnClick(id);
                }
            });
            addView(button);
        }
    }

    public void refresh() {
        refreshButtons();
    }

    public void setFileExt(String ext) {
        fileExt = ext;
    }

    public String getFileExt() {
        return fileExt;
    }

    public String getUgExt() {
        return fileExt;
    }

    /** The bar is always entered the one way here. */
    public boolean isAlternateEntry() {
        return false;
    }

    /** The host gives no source id to this bar. */
    public String getSourceId() {
        return "";
    }

    public boolean isTipsMode() {
        return false;
    }

    public String getTipsText() {
        return "";
    }

    public void setBarVisible(boolean visible, boolean animated) {
        setVisibility(visible ? VISIBLE : INVISIBLE);
    }

    public void setPanelVisible(boolean visible, boolean animated) {
        setBarVisible(visible, animated);
    }

    public void destroy() {
        listener = null;
        removeAllViews();
    }
}

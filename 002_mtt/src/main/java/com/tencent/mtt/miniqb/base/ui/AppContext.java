package com.tencent.mtt.miniqb.base.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.view.View;
import android.widget.FrameLayout;

/**
 * The state that the library's screens share: day or night mode.
 */
public class AppContext {

    private static final AppContext INSTANCE = new AppContext();

    private boolean dayMode = true;

    public static AppContext getInstance() {
        return INSTANCE;
    }

    public boolean isDayMode() {
        return dayMode;
    }

    private FrameLayout frame;
    private View rootView;
    private Dialog miniDialog;

    public void setDayMode(boolean day) {
        dayMode = day;
    }

    /** The mid page's content frame, where overlays go over the page. */
    public void attachFrame(FrameLayout frame) {
        this.frame = frame;
    }

    public FrameLayout getFrame() {
        return frame;
    }

    /** The root view of the mid page's window; its activity is the host's. */
    public void attachRootView(View rootView) {
        this.rootView = rootView;
    }

    public Activity getActivity() {
        Context context = rootView == null ? null : rootView.getContext();
        while (context instanceof ContextWrapper && !(context instanceof Activity)) {
            context = ((ContextWrapper) context).getBaseContext();
        }
        return (Activity) context;
    }

    /** The open mid page: the one listening to the page manager. */
    public MidPageView getMidPage() {
        return PageManager.getInstance().getMidPage();
    }

    /** The library dialog shown over the mid page, which closes with it. */
    public Dialog getMiniDialog() {
        return miniDialog;
    }

    public void setMiniDialog(Dialog dialog) {
        miniDialog = dialog;
    }
}

/*
 * Hosts one FindBar in a dialog window pinned to the top of the screen, just below the status bar.
 * show builds the container and the bar around the static callback from setCallback, registers the
 * bar as the dismiss listener, reapplies its keyword, positions the window and records itself as
 * the static instance. dismiss resets and forgets the static callback and clears the instance, so
 * setCallback must be called again before the next show. A touch outside the window clears the
 * input focus and makes the window non-focusable. The next touch inside restores focusability.
 * Delayed handler messages retry focusing the input after the window starts.
 */
package com.tencent.mtt.filereader;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import com.tencent.mtt.miniqb.basemodule.utils.DeviceUtils;
import com.tencent.mtt.miniqb.basemodule.utils.Logger;
import com.tencent.mtt.miniqb.basemodule.ui.dialog.base.BaseDialog;

public class FindDialog extends BaseDialog {
    /**
     * Set at the end of show and cleared in dismiss. FindBar's cancel button reaches the dialog
     * through it.
     */
    private static FindDialog instance = null;
    /**
     * While false, any touch reaching the container clears FLAG_NOT_FOCUSABLE again.
     */
    public boolean touchIntercept;
    FindBar panel;
    public FindHandler handler;

    public static FindDialog getInstance() {
        return instance;
    }

    private FrameLayout container;

    /**
     * The bar's height, read in show. It is used as the window height.
     */
    private int windowHeight;

    /**
     * 0 means not yet set. It is replaced by the status bar height on first use.
     */
    private int savedY;

    @Override
    public void onDestroy() {
        Logger.d("ReaderFindDialog", "destory ...");
        // Hides only when the registered dialog is showing. hide goes through dismiss.
        if (instance != null && instance.isShowing()) {
            hide();
        }
    }

    private void reSizeWindow(int width, int height) {
        try {
            Window window = getWindow();
            if (window != null) {
                // The window spans the full screen width and is only as tall as the bar.
                window.setLayout(DeviceUtils.getScreenWidth(getContext()), windowHeight);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    public void setWindowPosition(int gravity, int y) {
        try {
            Window window = getWindow();
            android.view.WindowManager.LayoutParams params = window.getAttributes();
            params.gravity = gravity;
            params.y = y;
            // At y 0 the window covers the status bar area, so the fullscreen flag is set. Any
            // other offset clears it.
            if (y == 0) {
                params.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
            } else {
                params.flags &= ~WindowManager.LayoutParams.FLAG_FULLSCREEN;
            }
            window.setAttributes(params);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (panel != null) {
            panel.focusInput();
        }
        // Three focus attempts at 200, 250 and 400 ms retry focusing the input after the window
        // appears.
        this.handler.sendEmptyMessageDelayed(1, 200);
        this.handler.sendEmptyMessageDelayed(1, 250);
        this.handler.sendEmptyMessageDelayed(1, 400);
    }

    private class FindHandler extends Handler {
        FindDialog dialog;

        @Override
        public void handleMessage(Message msg) {
            int type = msg.what;
            switch (type) {
                // focus the input field
                case 1:
                    if (dialog.panel != null && dialog.panel.getInputEdit() != null) {
                        // An already focused field only has its focus requested again. Otherwise
                        // focusInput also selects the text.
                        if (dialog.panel.getInputEdit().isFocused()) {
                            dialog.panel.getInputEdit().requestFocus();
                        } else {
                            dialog.panel.focusInput();
                        }
                    }
                    break;
                // lay out the window again
                case 2:
                    dialog.relayoutWithSavedY();
                    break;
            }
        }
    }

    public interface FindCallback {
        int searchKeyword(String keyword);

        void next();

        void bindView(FindBar panel);

        void previous();

        void reset();

        void close();
    }

    /**
     * Static, so it must be set before show. dismiss clears it after calling reset.
     */
    private static FindCallback callbackRef = null;

    public static void setCallback(FindCallback callback) {
        callbackRef = callback;
    }

    @Override
    @SuppressWarnings("deprecation")
    public void show() {
        Context context = getContext();

        container = new FrameLayout(context) {
            @Override
            public boolean dispatchTouchEvent(MotionEvent ev) {

                // A touch inside after an outside touch makes the window focusable again, so the
                // input can take keys.
                if (!touchIntercept) {
                    FindDialog.this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
                }
                return super.dispatchTouchEvent(ev);
            }
        };

        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT, Gravity.TOP);
        container.setLayoutParams(layoutParams);
        FindBar panel = new FindBar(context, container, callbackRef);
        // Read before the params are replaced below, so this is the bar's own barHeight.
        windowHeight = panel.getLayoutParams().height;
        panel.setPadding(0, 0, 0, 0);

        FrameLayout.LayoutParams panelParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT, Gravity.TOP | Gravity.LEFT);
        panel.setLayoutParams(panelParams);
        this.panel = panel;
        // Dismissing the dialog makes the bar clear its text and state and close its callback.
        this.setOnDismissListener(panel);
        container.addView(panel);
        setContentView(container);

        // update keyword according to the last text
        panel.reapplyKeyword();
        layoutWindow();
        // Registered before super.show, so the instance is already available when onStart runs.
        instance = this;
        super.show();
    }

    @Override
    public void hide() {
        this.dismiss();
    }

    @Override
    public void dismiss() {
        // reset runs once, before the reference is dropped. A later dismiss finds null and skips
        // it.
        if (callbackRef != null) {
            callbackRef.reset();
            callbackRef = null;
        }
        instance = null;
        super.dismiss();
    }

    public void layoutWindow() {

        // The window sits just below the status bar unless a nonzero savedY is already stored.
        if (savedY == 0) {
            savedY = DeviceUtils.getStatusBarHeight();
        }

        setWindowPosition(Gravity.TOP, savedY);

        reSizeWindow(DeviceUtils.getScreenWidth(getContext()), windowHeight);

        if (panel != null) {
            panel.refresh();
        }
    }

    public void relayoutWithSavedY() {
        setWindowPosition(Gravity.TOP, getSavedY());

        reSizeWindow(DeviceUtils.getScreenWidth(getContext()), windowHeight);

        if (panel != null) {
            panel.refresh();
        }
    }

    private int getSavedY() {
        if (savedY == 0) {
            savedY = DeviceUtils.getStatusBarHeight();
        }
        return savedY;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // FLAG_NOT_FOCUSABLE lets input go to what lies behind the window. Every event is consumed
        // by returning true.
        if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
            touchIntercept = false;

            panel.clearInputFocus();
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        }
        return true;
    }

    protected FindDialog(Context context) {
        super(context);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Created here so that onStart can post focus messages. The back-reference lets the
        // handler reach the bar.
        handler = new FindHandler();
        handler.dialog = this;
    }
}

/*
 * A bubble that adds itself to the mid page the first time it shows, centred near the bottom.
 * Messages go through a handler on the main looper, so sendMessage can be called from any thread.
 * The handler shows the text and makes the bubble clickable only for MSG_MESSAGE. A tap hides the
 * bubble and passes openQBBrowser a view intent for the current page's address, limited to the
 * browser package. Colours follow the day or night mode that applyNightMode reads.
 */
package com.tencent.mtt.miniqb.base.ui.bubble;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.tencent.mtt.miniqb.base.MiniQbApp;
import com.tencent.mtt.miniqb.base.PageData;
import com.tencent.mtt.miniqb.base.ui.AppContext;
import com.tencent.mtt.miniqb.base.ui.MidPageView;
import com.tencent.mtt.miniqb.base.ui.menu.BrowserMenu;
import com.tencent.mtt.miniqb.basemodule.resource.ResourceUtils;
import com.tencent.mtt.miniqb.utils.UiUtils;

/**
 * The bubble over the bottom of the page. A message (200) offers to read the page in the browser
 * package: a tap hands the page to it. A notice (201) only tells.
 */
public class MessageBubble extends LinearLayout {

    public static final int MSG_MESSAGE = 200;
    public static final int MSG_NOTICE = 201;

    private final BubbleText text;
    /**
     * Bound to the main looper, so handleMessage runs on the UI thread whichever thread posts.
     */
    private final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            showText((String) msg.obj);
            // setClickable(false) stops the click listener, so a notice ignores taps.
            setClickable(msg.what == MSG_MESSAGE);
        }
    };

    public MessageBubble(Context context) {
        super(context);
        setGravity(Gravity.CENTER);
        int padding = UiUtils.dpToPx(12.0F);
        setPadding(padding, UiUtils.dpToPx(8.0F), padding, UiUtils.dpToPx(8.0F));
        text = new BubbleText(context);
        addView(text);
        applyNightMode();
        setVisibility(View.GONE);
        // setOnClickListener also makes the view clickable; each handled message then sets
        // clickability again.
        setOnClickListener(v -> openInBrowser());
    }

    /** Shows text over the page. */
    public void showText(String message) {
        text.setText(message);
        MidPageView midPage = AppContext.getInstance().getMidPage();
        // Added only once; later calls reuse the parent. With no mid page the bubble stays
        // unattached, although it is still marked visible.
        if (getParent() == null && midPage != null) {
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                    FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
            params.bottomMargin = UiUtils.dpToPx(16.0F);
            midPage.addView(this, params);
        }
        setVisibility(View.VISIBLE);
        if (midPage != null) {
            midPage.bringOverlayToFront();
        }
    }

    public void hide() {
        setVisibility(View.GONE);
    }

    public BubbleText getText() {
        return text;
    }

    /** Shows text as a message (MSG_MESSAGE) or a notice (MSG_NOTICE), on the main thread. */
    public void sendMessage(int what, String message) {
        // The message text rides in obj, which handleMessage casts back to String.
        handler.obtainMessage(what, message).sendToTarget();
    }

    public void applyNightMode() {
        // Colours are read only when this is called; the constructor is the only caller here, so a
        // later mode change needs another call.
        boolean day = BrowserMenu.getInstance().getDayOrNight();
        setBackgroundColor(ResourceUtils.getColor(day ? "x5_midpage_bubble_bkg" : "x5_midpage_bubble_bkg_night"));
        text.setTextColor(ResourceUtils.getColor(day ? "theme_common_color_white" : "x5_midpage_theme_night_color_a5"));
    }

    /** Hands the current page to the browser package. */
    private void openInBrowser() {
        hide();
        PageData page = MiniQbApp.getInstance().getTabManager().getCurrentPage();
        Intent intent = null;
        // With no current page or no address, the intent stays null and openQBBrowser receives
        // null.
        if (page != null && page.getUrl() != null) {
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse(page.getUrl())).setPackage(MiniQbApp.QB_PACKAGE);
        }
        MidPageView.openQBBrowser(getContext(), null, null, intent, null);
    }
}

/*
 * A horizontal strip with one text line that stays hidden until show() is called. Callers set its
 * wording and its click listener from outside, and show() and hide() only switch its visibility.
 * When it draws, the night shade is painted over its background and text.
 */
package com.tencent.mtt.miniqb.base.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tencent.mtt.miniqb.base.ui.menu.BrowserMenu;
import com.tencent.mtt.miniqb.basemodule.resource.ResourceUtils;
import com.tencent.mtt.miniqb.utils.UiUtils;

/**
 * The strip over the page that offers the browser package; a click on it goes to the listener.
 */
public class InstallTipsView extends LinearLayout {

    private final TextView wordingView;

    public InstallTipsView(Context context) {
        super(context);
        setGravity(Gravity.CENTER_VERTICAL);
        setBackgroundColor(ResourceUtils.getColor("x5_midpage_install_tips_bkg"));
        int padding = UiUtils.dpToPx(12.0F);
        setPadding(padding, UiUtils.dpToPx(8.0F), padding, UiUtils.dpToPx(8.0F));
        wordingView = new TextView(context);
        wordingView.setTextColor(ResourceUtils.getColor("x5_midpage_theme_common_color_a1"));
        addView(wordingView);
        // Starts GONE, so the strip takes no room until show() is called.
        setVisibility(View.GONE);
    }

    public void setWording(String wording) {
        wordingView.setText(wording);
    }

    public void setTipsClickListener(View.OnClickListener listener) {
        // The listener goes on the whole strip, so a tap anywhere on it reaches the listener, not
        // only a tap on the text.
        setOnClickListener(listener);
    }

    public void show() {
        setVisibility(View.VISIBLE);
    }

    public void hide() {
        setVisibility(View.GONE);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        // The shade is drawn after super.dispatchDraw, so it dims the text as well as the
        // background; in day mode nothing is drawn.
        BrowserMenu.drawNightShade(canvas);
    }
}

package com.tencent.mtt.suggest;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tencent.mtt.miniqb.basemodule.resource.ResourceUtils;
import com.tencent.mtt.miniqb.utils.UiUtils;

/**
 * The bar over the page in the windows that have no address bar: the page's title.
 */
public class SuggestionView extends LinearLayout {

    private final TextView titleView;

    /** url shows until the page sends its title; hint shows when neither is known. */
    public SuggestionView(Context context, String url, String hint, boolean fullScreen) {
        super(context);
        setGravity(Gravity.CENTER_VERTICAL);
        setBackgroundColor(ResourceUtils.getColor("x5_midpage_addressbar_bkg"));
        setMinimumHeight(UiUtils.dpToPx(48.0F));
        titleView = new TextView(context);
        titleView.setSingleLine(true);
        titleView.setEllipsize(TextUtils.TruncateAt.END);
        titleView.setTextColor(ResourceUtils.getColor("x5_midpage_theme_common_color_a1"));
        titleView.setText(TextUtils.isEmpty(url) ? hint : url);
        int padding = UiUtils.dpToPx(16.0F);
        titleView.setPadding(padding, 0, padding, 0);
        addView(titleView);
        setVisibility(fullScreen ? View.GONE : View.VISIBLE);
    }

    public void setTitle(String title) {
        titleView.setText(title);
    }

    /** Shows the bar, fading it in when animate is set. */
    public void show(boolean animate) {
        setVisibility(View.VISIBLE);
        if (animate) {
            AlphaAnimation fade = new AlphaAnimation(0.0F, 1.0F);
            fade.setDuration(200);
            startAnimation(fade);
        }
    }
}

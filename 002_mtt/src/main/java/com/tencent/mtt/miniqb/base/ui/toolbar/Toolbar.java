/*
 * Builds a vertical bar with a thin progress strip on top and a row of four equal-width image
 * buttons below it. Each click goes to an app-wide object rather than to a listener the caller
 * supplies. Back goes to the mid page's dialog, forward to the tab manager's current page, home
 * loads HOME_URL through the tab manager, and menu opens the shared BrowserMenu anchored at the
 * button. reset reads the current page again to enable or dim forward and home, so it has to be
 * called whenever the page changes.
 */
package com.tencent.mtt.miniqb.base.ui.toolbar;

import android.content.Context;
import android.graphics.Canvas;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.tencent.mtt.miniqb.base.MiniQbApp;
import com.tencent.mtt.miniqb.base.PageData;
import com.tencent.mtt.miniqb.base.TabManager;
import com.tencent.mtt.miniqb.base.ui.AppContext;
import com.tencent.mtt.miniqb.base.ui.MidPageView;
import com.tencent.mtt.miniqb.base.ui.menu.BrowserMenu;
import com.tencent.mtt.miniqb.basemodule.resource.ResourceUtils;
import com.tencent.mtt.miniqb.utils.UiUtils;

/**
 * The bar under the page: back (as the back key), forward, home and the menu, with a progress
 * line while a page loads.
 */
public class Toolbar extends LinearLayout {

    /**
     * progress is toggled between VISIBLE and INVISIBLE and never set to GONE, so its 2dp height
     * stays reserved and the button row does not shift when loading starts or stops.
     */
    private final ProgressBar progress;
    private final ImageView back;
    private final ImageView forward;
    private final ImageView home;
    private final ImageView menu;

    public Toolbar(Context context) {
        super(context);
        setOrientation(VERTICAL);
        setBackgroundColor(ResourceUtils.getColor("x5_midpage_toolbar_bkg"));
        progress = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
        // Indeterminate mode animates without a progress value, so startAnimation and
        // stopAnimation only need to change visibility.
        progress.setIndeterminate(true);
        progress.setVisibility(View.INVISIBLE);
        addView(progress, new LayoutParams(LayoutParams.MATCH_PARENT, UiUtils.dpToPx(2.0F)));
        LinearLayout row = new LinearLayout(context);
        row.setGravity(Gravity.CENTER_VERTICAL);
        addView(row, new LayoutParams(LayoutParams.MATCH_PARENT, UiUtils.dpToPx(46.0F)));
        // Going through the dialog's onBackPressed makes this button act exactly like the back
        // key. Nothing happens when there is no mid page or no dialog.
        back = addButton(row, "x5_midpage_toolbar_back", "x5_midpage_toolbar_back_text", v -> {
            MidPageView midPage = AppContext.getInstance().getMidPage();
            if (midPage != null && midPage.getDialog() != null) {
                midPage.getDialog().onBackPressed();
            }
        });
        // canGoForward is checked again at click time because the enabled state is only refreshed
        // when reset runs.
        forward = addButton(row, "x5_midpage_toolbar_forward", "x5_midpage_toolbar_forward_text", v -> {
            PageData page = MiniQbApp.getInstance().getTabManager().getCurrentPage();
            if (page != null && page.canGoForward()) {
                page.goForward();
            }
        });
        home = addButton(row, "x5_midpage_toolbar_home", "x5_midpage_toolbar_home_text",
                v -> MiniQbApp.getInstance().getTabManager().loadUrl(MiniQbApp.HOME_URL, getContext()));
        menu = addButton(row, "x5_midpage_toolbar_menu", "x5_midpage_toolbar_menu_text", v -> {
            MidPageView midPage = AppContext.getInstance().getMidPage();
            if (midPage != null) {
                BrowserMenu.getInstance().show(getContext(), midPage, v);
            }
        });
        // Runs once at construction so the buttons match the current page from the start. The tab
        // manager must already exist at that point.
        reset();
    }

    private ImageView addButton(LinearLayout row, String icon, String label, View.OnClickListener listener) {
        ImageView button = new ImageView(getContext());
        // The pressed image is the icon name with "_pressed" appended. A name that is not found
        // yields a null drawable rather than an error.
        button.setImageDrawable(UiUtils.createStateListDrawable(ResourceUtils.getDrawable(icon),
                ResourceUtils.getDrawable(icon + "_pressed"), ResourceUtils.getDrawable(icon)));
        button.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        button.setContentDescription(ResourceUtils.getString(label));
        button.setOnClickListener(listener);
        // Zero width with weight 1 splits the row evenly, so each of the four buttons takes a
        // quarter of its width.
        row.addView(button, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
        return button;
    }

    /** Enables forward where the page can go forward, and home where the page does not show home. */
    public void reset() {
        TabManager tabManager = MiniQbApp.getInstance().getTabManager();
        PageData page = tabManager.getCurrentPage();
        setEnabled(forward, page != null && page.canGoForward());
        // Home is disabled only when the current page's id is in the tab manager's web id set.
        // When there is no page, home stays enabled.
        setEnabled(home, page == null || !tabManager.getWebIdSet().contains(page.getId()));
    }

    private static void setEnabled(View button, boolean enabled) {
        button.setEnabled(enabled);
        // A disabled button is also drawn at 40% opacity, so the dimming shows without a separate
        // disabled image.
        button.setAlpha(enabled ? 1.0F : 0.4F);
    }

    /** Clears the buttons' pressed state and enables them as the page allows. */
    public void resetState() {
        // Clears any pressed highlight that was left set before the enabled states are recomputed.
        back.setPressed(false);
        forward.setPressed(false);
        home.setPressed(false);
        menu.setPressed(false);
        reset();
    }

    public void dismissMenu() {
        BrowserMenu.getInstance().dismiss();
    }

    public void startAnimation() {
        progress.setVisibility(View.VISIBLE);
    }

    public void stopAnimation() {
        progress.setVisibility(View.INVISIBLE);
    }

    /**
     * Releasing only dismisses the shared menu; the views themselves are left untouched.
     */
    public void release() {
        dismissMenu();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        // The shade is drawn after the children so that it covers the buttons and the progress
        // line.
        BrowserMenu.drawNightShade(canvas);
    }
}

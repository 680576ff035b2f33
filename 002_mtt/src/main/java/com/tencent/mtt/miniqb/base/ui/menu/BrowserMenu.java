package com.tencent.mtt.miniqb.base.ui.menu;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Point;
import android.view.View;

import com.tencent.mtt.miniqb.base.PrefsManager;
import com.tencent.mtt.miniqb.base.ui.AppContext;
import com.tencent.mtt.miniqb.base.ui.MidPageView;
import com.tencent.mtt.miniqb.base.ui.popup.PopupMenuDialog;
import com.tencent.mtt.miniqb.basemodule.resource.ResourceUtils;

/**
 * The mid page's menu: night mode, no-image mode, full screen and exit. It keeps the day or night
 * mode and the full-screen state in the settings.
 */
public class BrowserMenu {

    public static final String KEY_DAY_MODE = "MINIQB_STATE_DAY_MODE";
    public static final String KEY_FULL_SCREEN = "MINIQB_STATE_FULL_SCREEN";

    private static final BrowserMenu INSTANCE = new BrowserMenu();

    private PopupMenuDialog dialog;

    public static BrowserMenu getInstance() {
        return INSTANCE;
    }

    public static boolean isShowing() {
        return INSTANCE.dialog != null && INSTANCE.dialog.isShowing();
    }

    /** True in day mode, false in night mode. */
    public boolean getDayOrNight() {
        return PrefsManager.getInstance().getBoolean(KEY_DAY_MODE, true);
    }

    /** Keeps day (true) or night (false) as the mode of the library's screens. */
    public void switchNightMode(boolean day) {
        PrefsManager.getInstance().put(KEY_DAY_MODE, day);
        AppContext.getInstance().setDayMode(day);
    }

    /** Switches page's full screen and keeps its new state. */
    public void toggleFullScreen(MidPageView page) {
        page.toggleFullScreen();
        PrefsManager.getInstance().put(KEY_FULL_SCREEN, page.isFullScreen());
    }

    /** Opens the menu for page from anchor, the menu button. */
    public void show(Context context, MidPageView page, View anchor) {
        dismiss();
        dialog = new PopupMenuDialog(context, false, false, 0);
        boolean day = getDayOrNight();
        addItem(1, day ? "x5_midpage_menu_night" : "x5_midpage_menu_day",
                day ? "x5_midpage_menu_night_text" : "x5_midpage_menu_day_text", page::toggleNightMode);
        boolean images = page.isShowImage();
        addItem(2, images ? "x5_midpage_menu_noimage" : "x5_midpage_menu_image",
                images ? "x5_midpage_menu_noimage_text" : "x5_midpage_menu_image_text", page::toggleImageMode);
        addItem(3, "x5_midpage_menu_fullscreen", "x5_midpage_menu_fullscreen_text", () -> toggleFullScreen(page));
        addItem(4, "x5_midpage_menu_exit", "x5_midpage_menu_exit_text", page::onPageExit);
        int[] at = new int[2];
        anchor.getLocationOnScreen(at);
        dialog.setAnchorPoint(new Point(at[0] + anchor.getWidth() / 2, at[1]));
        dialog.show();
    }

    private void addItem(int id, String icon, String text, Runnable action) {
        dialog.addIconItem(id, ResourceUtils.getDrawable(icon), ResourceUtils.getString(text), v -> {
            dismiss();
            action.run();
        }, -1, false);
    }

    public void dismiss() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        dialog = null;
    }

    /** Dims what canvas holds in night mode. */
    public static void drawNightShade(Canvas canvas) {
        if (!INSTANCE.getDayOrNight()) {
            canvas.drawColor(ResourceUtils.getColor("x5_midpage_night_shade"));
        }
    }
}

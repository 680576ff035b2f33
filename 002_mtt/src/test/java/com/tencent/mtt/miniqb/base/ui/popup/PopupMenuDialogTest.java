/*
 * Shows a two-row popup menu anchored at a point in a bare activity and checks three things: where
 * its window lands, that a row's click runs that row's listener, and that a touch outside closes
 * the menu. show() builds the menu the same way for each test. The listeners add their row's label
 * to clicked.
 */
package com.tencent.mtt.miniqb.base.ui.popup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Point;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.WindowManager;

import com.tencent.mtt.miniqb.base.MiniQbApp;
import com.tencent.mtt.miniqb.uifw2.base.ui.widget.MenuItemView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PopupMenuDialogTest {

    private Activity activity;
    private final List<String> clicked = new ArrayList<>();

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        MiniQbApp.appContext = activity.getApplicationContext();
    }

    private PopupMenuDialog show(int x, int y) {
        PopupMenuDialog menu = new PopupMenuDialog(activity, false, false, 0);
        for (String item : new String[] {"Open", "Share"}) {
            // Each row's id is its label's length, so Open is 4 and Share is 5.
            menu.addIconItem(item.length(), activity.getDrawable(android.R.drawable.ic_menu_info_details), item,
                    v -> clicked.add(item), -1, false);
        }
        menu.setAnchorPoint(new Point(x, y));
        menu.show();
        return menu;
    }

    @Test
    public void rowsShowAtTheAnchorAndAClickReachesTheirListener() {
        PopupMenuDialog menu = show(100, 200);
        WindowManager.LayoutParams at = menu.getWindow().getAttributes();
        assertEquals(100, at.x);
        assertEquals(200, at.y);
        // Id 5 finds the Share row by the id show() gave it.
        MenuItemView share = menu.findViewById(5);
        share.performClick();
        assertEquals(List.of("Share"), clicked);
    }

    @Test
    public void aMenuNearTheEdgesOpensLeftAndUpOfTheAnchor() {
        PopupMenuDialog menu = show(300, 460);
        WindowManager.LayoutParams at = menu.getWindow().getAttributes();
        // Near the right edge the menu's right side sits on the anchor, so x is 300 minus the
        // menu's width.
        assertEquals(300 - menu.getContentView().getMenuWidth(), at.x);
        // at.y < 460 - height + 1 is the same as at.y <= 460 - height, so the menu ends at or
        // above the anchor.
        assertTrue(at.y < 460 - menu.getContentView().getMenuHeight() + 1);
    }

    @Test
    public void aTouchOutsideCancelsTheMenu() {
        PopupMenuDialog menu = show(100, 200);
        long now = SystemClock.uptimeMillis();
        // A down at -10, -10 lies outside the menu's content.
        menu.getWindow().getDecorView().dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, -10, -10, 0));
        assertFalse(menu.isShowing());
    }
}

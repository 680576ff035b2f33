/*
 * Builds MiniAlertDialog in a bare activity and checks button ids, and that a click reaches the
 * one listener with the button's id and closes the dialog. It also checks the back key, which
 * clicks the secondary button, else the primary when that is the only one, and does nothing when
 * there are no buttons. clicked collects ids across every dialog shown within a test.
 */
package com.tencent.mtt.miniqb.basemodule.ui.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.KeyEvent;
import android.view.View;

import com.tencent.mtt.miniqb.base.MiniQbApp;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MiniAlertDialogTest {

    private Activity activity;
    private final List<Integer> clicked = new ArrayList<>();

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        MiniQbApp.appContext = activity.getApplicationContext();
    }

    private MiniAlertDialog show(String primary, String secondary, String tertiary) {
        // A null label leaves that button out, which the back tests use to make two-button and
        // one-button dialogs.
        MiniAlertDialog dialog = new MiniAlertDialog(activity, "Title", primary, 3, secondary, 3, tertiary, 3,
                MiniAlertDialog.HeaderStyle.WHITE_WITHOUT_HEADER, true, (byte) 101, -1);
        dialog.addMessage("Message", true);
        dialog.setButtonClickListener(v -> clicked.add(v.getId()));
        dialog.show();
        return dialog;
    }

    @Test
    public void aButtonClickReachesTheListenerWithItsIdAndCloses() {
        MiniAlertDialog dialog = show("OK", "Cancel", "Later");
        assertEquals("Title", dialog.titleView.getText().toString());
        // Buttons take ids 100, 101 and 102 in primary, secondary, tertiary order.
        assertEquals(100, dialog.primaryButton.getId());
        assertEquals(102, dialog.tertiaryButton.getId());
        dialog.secondaryButton.performClick();
        assertEquals(List.of(101), clicked);
        assertFalse(dialog.isShowing());
    }

    @Test
    public void backClicksTheSecondaryButtonOrTheOnlyOne() {
        MiniAlertDialog dialog = show("OK", "Cancel", null);
        back(dialog);
        assertFalse(dialog.isShowing());
        MiniAlertDialog single = show("OK", null, null);
        back(single);
        // Back clicked 101, the secondary, on the first dialog, and 100, the only button, on the
        // second.
        assertEquals(List.of(101, 100), clicked);
        assertFalse(single.isShowing());
    }

    @Test
    public void withoutButtonsBackKeepsTheDialogAndAnEmptyBodyTakesTheTitle() {
        MiniAlertDialog dialog = new MiniAlertDialog(activity, "Only a title", null, null);
        dialog.show();
        // With no buttons and no message, the title becomes the body's first child and no title
        // view is made.
        assertEquals(null, dialog.titleView);
        assertEquals("Only a title", ((android.widget.TextView) dialog.contentLayout.getChildAt(0)).getText().toString());
        back(dialog);
        assertTrue(dialog.isShowing());
    }

    private static void back(MiniAlertDialog dialog) {
        View decor = dialog.getWindow().getDecorView();
        // The down must be handled, and the up follows because a platform dialog acts on back when
        // the tracked key is released.
        assertTrue(decor.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        decor.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }
}

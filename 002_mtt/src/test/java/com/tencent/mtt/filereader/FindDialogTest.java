/*
 * Drives the find dialog in a Robolectric activity with a fake callback that counts a keyword's
 * occurrences in a fixed sentence and records each step call it receives. show() installs the
 * callback before building and showing the dialog, so the dialog can bind its bar through bindView
 * and searchKeyword can report counts back through updateMatches. The test then reads the bar's
 * counter text while typing, stepping forward and back past both ends, and typing a word with no
 * match.
 */
package com.tencent.mtt.filereader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tencent.mtt.miniqb.base.MiniQbApp;
import com.tencent.mtt.miniqb.basemodule.resource.ResourceUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FindDialogTest {

    /**
     * "apple" occurs three times here, so searching for it reports 3 and the counter starts at
     * 1/3.
     */
    private static final String TEXT = "apple pie, apple juice and an apple tree";

    private Activity activity;
    /**
     * Order of the step and lifecycle calls the dialog makes on the callback, compared as a whole
     * list at the end of the test.
     */
    private final List<String> calls = new ArrayList<>();

    /** Finds in TEXT as the reader's engine does: the bar learns the count through updateMatches. */
    private final FindDialog.FindCallback finder = new FindDialog.FindCallback() {
        // Set by bindView; searchKeyword dereferences it, so the dialog has to bind before it
        // searches.
        FindBar bar;

        @Override
        public int searchKeyword(String keyword) {
            // Splitting with limit -1 keeps trailing empty pieces, so the piece count minus one is
            // the number of occurrences: "apple" cuts TEXT into four pieces, giving 3. The keyword
            // acts as a regex, and the empty keyword is handled first because splitting on it
            // would count every character boundary.
            int count = keyword.isEmpty() ? 0 : TEXT.split(keyword, -1).length - 1;
            // Reports match index 0 with the count; the bar turns this into the "1/3" the test
            // expects.
            bar.updateMatches(0, count, true);
            return count;
        }

        @Override
        public void next() {
            calls.add("next");
        }

        @Override
        public void bindView(FindBar panel) {
            bar = panel;
        }

        @Override
        public void previous() {
            calls.add("previous");
        }

        @Override
        public void reset() {
            calls.add("reset");
        }

        @Override
        public void close() {
            calls.add("close");
        }
    };

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Points the static application context at this test's activity before any dialog is
        // built.
        MiniQbApp.appContext = activity.getApplicationContext();
    }

    private FindDialog show() {
        // Set before the dialog is constructed, since the callback is held statically rather than
        // passed in.
        FindDialog.setCallback(finder);
        FindDialog dialog = new FindDialog(activity);
        dialog.show();
        // Runs the work posted by show(), such as focus and layout, before the test inspects the
        // dialog.
        shadowOf(Looper.getMainLooper()).idle();
        return dialog;
    }

    private void type(FindDialog dialog, String text) {
        dialog.panel.getInputEdit().setText(text);
    }

    private String counter(FindDialog dialog) {
        // The counter is the third child of the input field's parent row, so this depends on the
        // bar's child order.
        return ((TextView) ((ViewGroup) dialog.panel.getInputEdit().getParent()).getChildAt(2)).getText().toString();
    }

    @Test
    public void aTypedWordShowsItsCountAndNextPreviousWrap() {
        FindDialog dialog = show();
        assertSame(dialog, FindDialog.getInstance());
        assertTrue(dialog.isShowing());
        assertTrue(dialog.panel.getInputEdit().isFocused());
        ViewGroup input = (ViewGroup) dialog.panel.getInputEdit().getParent();
        assertTrue(input.getLayoutParams().height > 0);
        // The dialog window's height must equal the title bar height dimension read from
        // resources.
        assertEquals(ResourceUtils.getDimensionPixelSize("common_function_window_titlebar_height"), dialog.getWindow().getAttributes().height);

        type(dialog, "apple");
        assertEquals("1/3", counter(dialog));
        // Child 3 is the next button and child 2 the previous one, as the recorded calls confirm:
        // 1/3 goes to 2/3, back to 1/3, previous from the first wraps to 3/3, and next from the
        // last wraps to 1/3.
        dialog.panel.getChildAt(3).performClick();
        assertEquals("2/3", counter(dialog));
        dialog.panel.getChildAt(2).performClick();
        assertEquals("1/3", counter(dialog));
        dialog.panel.getChildAt(2).performClick();
        assertEquals("3/3", counter(dialog));
        dialog.panel.getChildAt(3).performClick();
        assertEquals("1/3", counter(dialog));
        // The callback only records these steps and never reports an index, so the counter moves
        // come from the bar's own bookkeeping.
        assertEquals(List.of("next", "previous", "previous", "next"), calls);

        type(dialog, "kiwi");
        // "kiwi" has no occurrence, so the count is 0, the counter reads 0/0 and next can no
        // longer be clicked.
        assertEquals("0/0", counter(dialog));
        assertFalse(dialog.panel.getChildAt(3).isClickable());
    }
}

/*
 * Checks when the page bubble is allowed, with the domain list and the height threshold written
 * into shared preferences before the checker reads them. The screen qualifier fixes the screen
 * height at 400 px, so each height in the tests is a multiple of that figure.
 */
package com.tencent.mtt.miniqb.base;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The bubble rule: once, on a listed domain, above the threshold times the screen height. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w320dp-h400dp-mdpi")
public class BubbleDisplayCheckerTest {

    @Before
    public void setUp() {
        MiniQbApp.appContext = RuntimeEnvironment.getApplication();
        // Clears the singleton so a bubble shown in an earlier test does not block this one.
        BubbleDisplayChecker.reset();
    }

    private static void list(String domains) {
        // The domain list is one comma-separated string under list_205 in tbs_config.
        MiniQbApp.appContext.getSharedPreferences("tbs_config", Context.MODE_PRIVATE).edit().putString("list_205", domains).commit();
    }

    @Test
    public void onlyAPageOfAListedDomainTallerThanTheThresholdShowsIt() {
        list("example.com,127.0.0.1");
        BubbleDisplayChecker checker = BubbleDisplayChecker.getInstance();
        assertFalse(checker.shouldShowBubble("http://other.org/a", 5000));
        // With no threshold setting, 600 is not above the limit but 601 is, so the default is 1.5
        // × 400 px; m.example.com matches the listed example.com.
        assertFalse(checker.shouldShowBubble("http://m.example.com/a", 600));
        assertFalse(checker.shouldShowBubble("not a url", 5000));
        assertTrue(checker.shouldShowBubble("http://m.example.com/a", 601));
        // Even a listed domain gets nothing once the bubble has been shown.
        assertFalse(checker.shouldShowBubble("http://127.0.0.1/b", 5000));
    }

    @Test
    public void theThresholdComesFromTheSettingsAndNoListShowsNothing() {
        assertFalse(BubbleDisplayChecker.getInstance().shouldShowBubble("http://example.com/a", 5000));
        // The next getInstance call builds a fresh checker that reads the list and threshold
        // written below.
        BubbleDisplayChecker.reset();
        list("example.com");
        MiniQbApp.appContext.getSharedPreferences("tbs_page_settings", Context.MODE_PRIVATE).edit()
                .putFloat("key_height_threshold", 3.0f).commit();
        // A threshold of 3.0 × 400 px gives 1200, and only a height above it shows the bubble.
        assertFalse(BubbleDisplayChecker.getInstance().shouldShowBubble("http://example.com/a", 1200));
        assertTrue(BubbleDisplayChecker.getInstance().shouldShowBubble("http://example.com/a", 1201));
    }
}

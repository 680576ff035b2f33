/*
 * Checks how AddressBar.toUrl turns typed text into a URL. The search prefix comes from the
 * "tbs_config" preferences, which setUp writes before each test.
 */
package com.tencent.mtt.miniqb.base.ui.addressbar;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.tencent.mtt.miniqb.base.MiniQbApp;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** What the address bar loads for typed text: the address, or the search for the text. */
@RunWith(RobolectricTestRunner.class)
public class AddressBarTest {

    @Before
    public void setUp() {
        MiniQbApp.appContext = RuntimeEnvironment.getApplication();
        // commit() writes synchronously, so the prefix is in place before toUrl runs.
        MiniQbApp.appContext.getSharedPreferences("tbs_config", Context.MODE_PRIVATE).edit()
                .putString("value_search_url", "http://127.0.0.1/s?q=").commit();
    }

    @Test
    public void addressesLoadAndOtherTextIsSearched() {
        assertEquals("http://127.0.0.1:8000/a.html", AddressBar.toUrl("127.0.0.1:8000/a.html"));
        assertEquals("http://example.com", AddressBar.toUrl("example.com"));
        assertEquals("https://example.com/x?y=1", AddressBar.toUrl("https://example.com/x?y=1"));
        assertEquals("about:blank", AddressBar.toUrl("about:blank"));
        assertEquals("http://127.0.0.1/s?q=hello", AddressBar.toUrl("hello"));
        // A space makes the text a search even when it begins with a host, and the space becomes
        // '+'.
        assertEquals("http://127.0.0.1/s?q=example.com+news", AddressBar.toUrl("example.com news"));
        // Non-ASCII text is percent-encoded from its UTF-8 bytes.
        assertEquals("http://127.0.0.1/s?q=%E5%A4%A9%E6%B0%94", AddressBar.toUrl("天气"));
    }
}

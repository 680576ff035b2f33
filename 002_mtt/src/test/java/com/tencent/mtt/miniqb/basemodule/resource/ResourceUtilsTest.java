/*
 * Checks that ResourceUtils finds resources by name in the application's package. It also checks
 * that an unknown or null name gives 0, null or an empty string rather than throwing.
 */
package com.tencent.mtt.miniqb.basemodule.resource;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import com.tencent.mtt.miniqb.base.MiniQbApp;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ResourceUtilsTest {

    @Before
    public void setUp() {
        MiniQbApp.appContext = RuntimeEnvironment.getApplication();
    }

    @Test
    public void theLibrarysResourcesAreFoundByNameInTheAppsPackage() {
        assertEquals("文件阅读", ResourceUtils.getString("reader_logo_text"));
        // Colours come back as packed ARGB ints, and this one is opaque.
        assertEquals(0xFFE0E0E0, ResourceUtils.getColor("theme_dialog_space_line"));
        assertEquals(48, ResourceUtils.getDimensionPixelSize("dialog_button_height"));
        assertNotNull(ResourceUtils.getDrawable("common_dialog_background"));
    }

    @Test
    public void aMissingOrNullNameGivesNoResource() {
        // getIdentifier gives 0, the platform's not-found id, for an unknown name, and the getters
        // below turn that into their empty results.
        assertEquals(0, ResourceUtils.getIdentifier("no_such_name", "layout"));
        assertNull(ResourceUtils.getDrawable("no_such_name"));
        assertNull(ResourceUtils.getDrawable(null));
        assertEquals(0, ResourceUtils.getColor("no_such_name"));
        assertEquals(0, ResourceUtils.getDimension("no_such_name"));
        assertEquals("", ResourceUtils.getString("no_such_name"));
    }
}

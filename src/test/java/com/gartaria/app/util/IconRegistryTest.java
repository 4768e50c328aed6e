/*
 * Robolectric tests of IconRegistry, the lookup from an icon key to a drawable id and the list of
 * icons offered.
 */
package com.gartaria.app.util;

import static org.junit.Assert.assertEquals;

import com.gartaria.app.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class IconRegistryTest {

    @Test
    public void resolveIgnoresCaseAndSpaceAndGivesZeroForUnknown() {
        // The key is matched after trimming and ignoring case. Unknown keys and null both give 0.
        assertEquals(R.drawable.ic_icon_wallpaper_edit, IconRegistry.resolve(" WALLPAPER_EDIT "));
        assertEquals(0, IconRegistry.resolve("nothing"));
        assertEquals(0, IconRegistry.resolve(null));
    }

    @Test
    public void availableIconsIsAnOrderedCopy() {
        List<IconRegistry.IconEntry> icons = IconRegistry.availableIcons();
        assertEquals("info", icons.get(0).key);
        // Clearing the returned list does not change the next call, which still gives 12 entries,
        // so each call returns a new list.
        icons.clear();
        assertEquals(12, IconRegistry.availableIcons().size());
    }
}

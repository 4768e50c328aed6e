/*
 * Unit tests for ToolItem. fromJson is given JSON that mixes camelCase and snake_case keys, JSON
 * with missing fields, and null. createInternal is checked for building local fallback items.
 */
package com.gartaria.app.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.gartaria.app.R;
import com.kongzue.baseokhttp.util.JsonMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ToolItemTest {

    @Test
    public void fromJsonReadsBothCasingsAndResolvesTheIcon() throws Exception {
        // Where both casings are present, the expected value is the snake_case one in each pair:
        // category_id 5 over categoryId 0, target_value v over an empty targetValue, and is_active
        // true over isActive false. The icon key " Music " is trimmed and lowercased to music,
        // which resolves to the music drawable. target_type keeps its original case.
        ToolItem item = ToolItem.fromJson(new JsonMap("{\"id\":7,\"categoryId\":0,\"category_id\":5,"
                + "\"title\":\"T\",\"icon_key\":\" Music \",\"target_type\":\"Music_Search\",\"targetValue\":\"\","
                + "\"target_value\":\"v\",\"sort_order\":3,\"isActive\":false,\"is_active\":true}"));
        assertEquals(7, item.id);
        assertEquals(5, item.categoryId);
        assertEquals(3, item.sortOrder);
        assertEquals("music", item.iconKey);
        assertEquals(R.drawable.ic_icon_music, item.localIconResId);
        assertEquals("Music_Search", item.targetType);
        assertEquals("v", item.targetValue);
        assertTrue(item.isActive);
        assertFalse(item.isFallback);
    }

    @Test
    public void fromJsonDefaultsAndActiveRules() throws Exception {
        // A map holding only an empty iconUrl defaults the target type to browser and marks the
        // item active. The empty URL becomes null and no local icon resolves, so localIconResId is
        // 0. Setting either casing of the active flag to false turns the item off.
        ToolItem bare = ToolItem.fromJson(new JsonMap("{\"iconUrl\":\"\"}"));
        assertEquals(ToolItem.TARGET_BROWSER, bare.targetType);
        assertTrue(bare.isActive);
        assertFalse(ToolItem.fromJson(new JsonMap("{\"is_active\":false}")).isActive);
        assertNull(bare.iconUrl);
        assertEquals(0, bare.localIconResId);

        assertFalse(ToolItem.fromJson(new JsonMap("{\"isActive\":false}")).isActive);
        // Null input still returns an object, but with no target type and inactive, unlike the
        // defaults an empty map gets.
        ToolItem none = ToolItem.fromJson(null);
        assertNull(none.targetType);
        assertFalse(none.isActive);
    }

    @Test
    public void createInternalLowercasesAndFlagsFallback() {
        // createInternal lowercases the target type so it equals the constant, and marks the item
        // both active and a fallback. An empty type falls back to browser.
        ToolItem item = ToolItem.createInternal("t", "d", "COUPLE_AGREEMENT", "x");
        assertEquals(ToolItem.TARGET_COUPLE_AGREEMENT, item.targetType);
        assertTrue(item.isActive);
        assertTrue(item.isFallback);
        assertEquals(ToolItem.TARGET_BROWSER, ToolItem.createInternal("t", "d", "", null).targetType);
    }
}

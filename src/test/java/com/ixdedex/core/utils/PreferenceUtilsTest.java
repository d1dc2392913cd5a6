/*
 * Checks that PreferenceUtils returns each stored value in the type of the default passed to get,
 * for string, int, boolean and long values.
 */
package com.ixdedex.core.utils;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PreferenceUtilsTest {

    @Test
    public void valuesComeBackInTheTypeOfTheDefault() {
        // Before anything is stored, get hands back the given default.
        assertEquals("", PreferenceUtils.get("account", ""));
        assertEquals(1, PreferenceUtils.get("sex", 1));

        PreferenceUtils.put("account", "a1");
        PreferenceUtils.put("sex", 0);
        // The key is an arbitrary string, here with a separator and an account suffix.
        PreferenceUtils.put("key_msg_voice|a1", true);
        // This value exceeds the int range, so it must be stored and read as a long.
        PreferenceUtils.put("key_contact_time", 1234567890123L);
        assertEquals("a1", PreferenceUtils.get("account", ""));
        assertEquals(0, PreferenceUtils.get("sex", 1));
        assertEquals(true, PreferenceUtils.get("key_msg_voice|a1", false));
        assertEquals(1234567890123L, PreferenceUtils.get("key_contact_time", 0L));

        // resetData writes a null account: the key is cleared.
        PreferenceUtils.put("account", null);
        // After the null put, get falls back to the default again.
        assertEquals("", PreferenceUtils.get("account", ""));
    }
}

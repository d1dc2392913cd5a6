/*
 * Checks the mobile-number rule and the integer parsers' fallback to the default given by the
 * caller.
 */
package com.ixdedex.core.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class InputRulesTest {

    @Test
    public void mobileNumbersAreElevenDigitsStartingWithOne() {
        assertTrue(RegexUtils.isMobile("13800138000"));
        // Rejected for the first digit, then for having only ten digits, then for a letter in the
        // last place.
        assertFalse(RegexUtils.isMobile("23800138000"));
        assertFalse(RegexUtils.isMobile("1380013800"));
        assertFalse(RegexUtils.isMobile("1380013800a"));
    }

    @Test
    public void numbersThatDoNotParseGiveTheDefault() {
        assertEquals(12, FormatUtils.parseInteger("12", 0));
        // An empty string and a null both yield the default rather than throwing.
        assertEquals(0, FormatUtils.toInt("", 0));
        assertEquals(0, FormatUtils.parseInt(null, 0));
    }
}

/*
 * Checks how contact names are grouped by first letter: the pinyin initial for Chinese, the
 * upper-case letter for Latin, and # for anything else.
 */
package com.ixdedex.mobiletalk.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class PinyinHelperTest {

    /**
     * The helper is a shared instance, so every call below uses the same object.
     */
    private final PinyinHelper helper = PinyinHelper.getInstance();

    @Test
    public void namesGroupUnderThePinyinOrLatinFirstLetterAndTheRestUnderHash() {
        assertEquals("Z", helper.getFirstLetter("张三"));
        assertEquals("L", helper.getFirstLetter("李四"));
        assertEquals("C", helper.getFirstLetter("陈"));
        // A lower-case Latin name is grouped under its upper-case letter.
        assertEquals("A", helper.getFirstLetter("alice"));
        assertEquals("B", helper.getFirstLetter("Bob"));
        // Digits and symbols, as well as the empty string and null, all fall under #.
        assertEquals("#", helper.getFirstLetter("123"));
        assertEquals("#", helper.getFirstLetter("@home"));
        assertEquals("#", helper.getFirstLetter(""));
        assertEquals("#", helper.getFirstLetter(null));
    }
}

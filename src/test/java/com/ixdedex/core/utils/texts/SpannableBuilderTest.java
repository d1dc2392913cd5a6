/*
 * Checks that SpannableBuilder styles only the segment appended just before each style call.
 */
package com.ixdedex.core.utils.texts;

import static org.junit.Assert.assertEquals;

import android.graphics.Color;
import android.text.SpannableStringBuilder;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SpannableBuilderTest {

    @Test
    public void eachStyleAppliesToTheLastSegment() {
        // Segments: the currency sign spans 0 to 1 at size 20, the digits span 1 to 4 at size 45,
        // and the last character spans 4 to 5 in red.
        SpannableStringBuilder text = SpannableBuilder.create("¥").textSize(20)
                .append("100").textSize(45)
                .append("分").setForegroundColor(Color.RED)
                .build();
        assertEquals("¥100分", text.toString());
        AbsoluteSizeSpan[] sizes = text.getSpans(0, text.length(), AbsoluteSizeSpan.class);
        // The first size span is taken to be the one on the sign, as getSpans returns it first
        // here.
        assertEquals(20, sizes[0].getSize());
        assertEquals(1, text.getSpanEnd(sizes[0]));
        // The second size span starts where the first ends, so the styles do not overlap.
        assertEquals(1, text.getSpanStart(sizes[1]));
        assertEquals(4, text.getSpanEnd(sizes[1]));
        ForegroundColorSpan color = text.getSpans(0, text.length(), ForegroundColorSpan.class)[0];
        // The color starts at 4, after the digits, so it covers only the last segment.
        assertEquals(4, text.getSpanStart(color));
    }
}

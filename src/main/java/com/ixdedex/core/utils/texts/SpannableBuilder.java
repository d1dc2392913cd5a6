/*
 * Builds styled text in a single SpannableStringBuilder. append records where the newest segment
 * starts, and each style call spans from there to the current end, so a style affects only the
 * text appended last.
 */
package com.ixdedex.core.utils.texts;

import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;

/**
 * 拼接带样式的文字：每个样式作用于最后追加的一段
 */
public class SpannableBuilder {
    private final SpannableStringBuilder builder = new SpannableStringBuilder();
    /**
     * Start offset of the latest appended segment; it is 0 after create.
     */
    private int segmentStart;

    private SpannableBuilder(CharSequence text) {
        append(text);
    }

    public static SpannableBuilder create(CharSequence text) {
        return new SpannableBuilder(text);
    }

    public static SpannableBuilder of(CharSequence text) {
        return create(text);
    }

    public SpannableBuilder append(CharSequence text) {
        // The start is taken before appending, so after "ab" and then "cd" the segment runs from 2
        // to 4.
        segmentStart = builder.length();
        builder.append(text);
        return this;
    }

    public SpannableBuilder foregroundColor(int color) {
        return span(new ForegroundColorSpan(color));
    }

    public SpannableBuilder setForegroundColor(int color) {
        return foregroundColor(color);
    }

    /**
     * @param px 字号，像素
     */
    public SpannableBuilder textSize(int px) {
        return span(new AbsoluteSizeSpan(px));
    }

    private SpannableBuilder span(Object what) {
        // Exclusive at both ends, so text appended later at the span's end does not take on the
        // style.
        builder.setSpan(what, segmentStart, builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return this;
    }

    public SpannableStringBuilder build() {
        // Returns the live builder rather than a copy, so later calls on this object change the
        // returned text.
        return builder;
    }
}

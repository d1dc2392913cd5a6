package com.ixdedex.core.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * First chance at creating a view for a layout tag. The app replaces no tag, so every view is
 * left to normal inflation (null).
 */
public class ViewInflater {

    public static View createView(String name, Context context, AttributeSet attrs) {
        return null;
    }
}

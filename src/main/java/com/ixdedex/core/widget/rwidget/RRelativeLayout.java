/*
 * A RelativeLayout subclass that has only the two usual constructors and adds no behaviour of its
 * own.
 */
package com.ixdedex.core.widget.rwidget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * RelativeLayout；背景由布局的 android:background 给出
 */
public class RRelativeLayout extends RelativeLayout {

    public RRelativeLayout(Context context) {
        super(context);
    }

    public RRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}

package com.ixdedex.mobiletalk.ui.activity.dynamic.base;

import android.view.View;

/**
 * Page callbacks of PageScrollLayoutManager: first page shown, page selected, page released.
 */
public interface DynamicViewCallback {

    void onInitComplete(View view);

    void onPageSelected(int position, boolean isBottom, View view);

    void onPageRelease(boolean isNext, int position, View view);
}

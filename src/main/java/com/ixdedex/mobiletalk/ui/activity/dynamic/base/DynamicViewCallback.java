package com.ixdedex.mobiletalk.ui.activity.dynamic.base;

import android.view.View;

/**
 * Callbacks for header clicks and per-item selection or check changes.
 */
public interface DynamicViewCallback {

    void onHeaderClick(View view);

    void onItemSelected(int actionMode, boolean isSelected, View view);

    void onItemChecked(boolean isChecked, int actionMode, View view);
}

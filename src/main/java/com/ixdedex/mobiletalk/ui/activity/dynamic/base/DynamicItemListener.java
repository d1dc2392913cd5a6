/*
 * Callback for item actions: either a view with its model, or an action string.
 */
package com.ixdedex.mobiletalk.ui.activity.dynamic.base;

import android.view.View;

import com.ixdedex.mobiletalk.ui.model.DynamicModel;

public interface DynamicItemListener {

    void onDynamicAction(View view, DynamicModel model);

    void onContentAction(String action);
}

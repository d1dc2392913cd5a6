/*
 * Callbacks for RequestPresenter results, with empty defaults so implementers override only what
 * they need.
 */
package com.ixdedex.mobiletalk.ui.view;

import com.ixdedex.core.mvp.MvpLifecycle;

public interface RequestView extends MvpLifecycle {

    default void onComplete(boolean isSuccess, String error) {
    }

    default void onResult(boolean isSuccess) {

    }
}

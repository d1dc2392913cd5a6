/*
 * Marker view interface for the app's MVP screens that inherits the core MvpLifecycle contract.
 */
package com.ixdedex.mobiletalk.base;

import com.ixdedex.core.mvp.MvpLifecycle;

public interface IBaseView extends MvpLifecycle {
}

package com.ixdedex.core.integration.lifecycle;

import com.ixdedex.core.rx.lifecycle.ActivityLifecycle;

/**
 * A screen whose lifecycle events drive RxUtils bindings.
 */
public interface IActivity extends ActivityLifecycle {
}

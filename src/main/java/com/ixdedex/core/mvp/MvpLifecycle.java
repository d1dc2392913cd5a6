package com.ixdedex.core.mvp;

/**
 * Marks a view a Presenter is bound to: a screen or fragment, whose lifecycle ends the
 * presenter's requests (RxUtils.bindToView).
 */
public interface MvpLifecycle {
}

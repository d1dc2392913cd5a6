package com.ixdedex.core.utils;

import com.ixdedex.core.integration.lifecycle.IFragment;
import com.ixdedex.core.rx.lifecycle.ActivityLifecycle;
import com.trello.rxlifecycle2.LifecycleTransformer;
import com.trello.rxlifecycle2.RxLifecycle;
import com.trello.rxlifecycle2.android.ActivityEvent;
import com.trello.rxlifecycle2.android.FragmentEvent;

/**
 * Ends a stream when a screen or fragment reaches a lifecycle event. The lifecycle is given as
 * Object because callers pass it under several of its types (the screen itself, MvpLifecycle,
 * ActivityLifecycle); it must emit its events (ActivityLifecycle for an ActivityEvent, IFragment
 * for a FragmentEvent).
 */
public class RxUtils {

    public static <T> LifecycleTransformer<T> bindUntilEvent(Object lifecycle, Object event) {
        if (event instanceof FragmentEvent) {
            return RxLifecycle.bindUntilEvent(((IFragment) lifecycle).provideLifecycleSubject(), (FragmentEvent) event);
        }
        return RxLifecycle.bindUntilEvent(((ActivityLifecycle) lifecycle).provideLifecycleSubject(), (ActivityEvent) event);
    }

    public static <T> LifecycleTransformer<T> bindUntilActivityEvent(Object lifecycle, ActivityEvent event) {
        return bindUntilEvent(lifecycle, event);
    }

    public static <T> LifecycleTransformer<T> bindLifecycleUntilEvent(Object lifecycle, ActivityEvent event) {
        return bindUntilEvent(lifecycle, event);
    }

    /**
     * Until the presenter's view (a screen or a fragment) is destroyed.
     */
    public static <T> LifecycleTransformer<T> bindToView(Object view) {
        return view instanceof IFragment ? RxUtils.<T>bindUntilEvent(view, FragmentEvent.DESTROY)
                : RxUtils.<T>bindUntilEvent(view, ActivityEvent.DESTROY);
    }
}

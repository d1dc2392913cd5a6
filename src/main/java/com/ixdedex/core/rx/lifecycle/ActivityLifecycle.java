package com.ixdedex.core.rx.lifecycle;

import android.support.annotation.NonNull;

import com.trello.rxlifecycle2.android.ActivityEvent;

import io.reactivex.subjects.Subject;

/**
 * An activity that emits its lifecycle events, so RxUtils can end streams at one of them.
 */
public interface ActivityLifecycle {
    @NonNull
    Subject<ActivityEvent> provideLifecycleSubject();
}

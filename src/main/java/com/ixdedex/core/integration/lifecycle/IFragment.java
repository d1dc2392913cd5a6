package com.ixdedex.core.integration.lifecycle;

import android.support.annotation.NonNull;

import com.trello.rxlifecycle2.android.FragmentEvent;

import io.reactivex.subjects.Subject;

/**
 * A fragment whose lifecycle events drive RxUtils bindings.
 */
public interface IFragment {
    @NonNull
    Subject<FragmentEvent> provideLifecycleSubject();
}

/*
 * Turns lifecycle callbacks into rx events. Each activity callback pushes the matching
 * ActivityEvent into the screen's lifecycle subject. A FragmentLifecycleCallbacks registered on
 * each FragmentActivity does the same with FragmentEvents for its fragments. Screens and fragments
 * that do not expose a subject are passed over. Saving instance state emits nothing, and neither
 * does the fragment activity-created step, which has no handler here.
 */
package com.ixdedex.core.base.lifecycle;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.content.Context;

import com.ixdedex.core.integration.lifecycle.IFragment;
import com.ixdedex.core.rx.lifecycle.ActivityLifecycle;
import com.trello.rxlifecycle2.android.ActivityEvent;
import com.trello.rxlifecycle2.android.FragmentEvent;

/**
 * Emits each screen's ActivityEvents, and its fragments' FragmentEvents, into their lifecycle
 * subjects, so streams bound through RxUtils end at the event they name.
 */
public class RxLifecycleCallbacks implements Application.ActivityLifecycleCallbacks {
    /**
     * One instance serves the fragment managers of every screen; it holds no fields, so each call
     * depends only on its arguments.
     */
    private final FragmentEvents fragmentEvents = new FragmentEvents();

    /**
     * Only screens that implement ActivityLifecycle from the rx package have a subject; others are
     * skipped.
     */
    private static void emit(Activity activity, ActivityEvent event) {
        if (activity instanceof ActivityLifecycle) {
            ((ActivityLifecycle) activity).provideLifecycleSubject().onNext(event);
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        emit(activity, ActivityEvent.CREATE);
        // Any FragmentActivity gets the fragment callbacks, whether or not it exposes a subject
        // itself; true extends them to nested child fragments.
        if (activity instanceof FragmentActivity) {
            ((FragmentActivity) activity).getSupportFragmentManager()
                    .registerFragmentLifecycleCallbacks(fragmentEvents, true);
        }
    }

    @Override
    public void onActivityStarted(Activity activity) {
        emit(activity, ActivityEvent.START);
    }

    @Override
    public void onActivityResumed(Activity activity) {
        emit(activity, ActivityEvent.RESUME);
    }

    @Override
    public void onActivityPaused(Activity activity) {
        emit(activity, ActivityEvent.PAUSE);
    }

    @Override
    public void onActivityStopped(Activity activity) {
        emit(activity, ActivityEvent.STOP);
    }

    /**
     * Nothing is emitted for saving state, as ActivityEvent has no value for it.
     */
    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        // DESTROY is the last event a screen's subject receives from here.
        emit(activity, ActivityEvent.DESTROY);
    }

    /**
     * Maps each fragment callback one to one onto a FragmentEvent; the activity-created and
     * save-state callbacks are left to the base class, whose methods do nothing.
     */
    private static class FragmentEvents extends FragmentManager.FragmentLifecycleCallbacks {

        /**
         * Only fragments implementing IFragment expose a subject; others are passed over.
         */
        private static void emit(Fragment fragment, FragmentEvent event) {
            if (fragment instanceof IFragment) {
                ((IFragment) fragment).provideLifecycleSubject().onNext(event);
            }
        }

        @Override
        public void onFragmentAttached(@NonNull FragmentManager fm, @NonNull Fragment f, @NonNull Context context) {
            emit(f, FragmentEvent.ATTACH);
        }

        @Override
        public void onFragmentCreated(@NonNull FragmentManager fm, @NonNull Fragment f, @Nullable Bundle savedInstanceState) {
            emit(f, FragmentEvent.CREATE);
        }

        @Override
        public void onFragmentViewCreated(@NonNull FragmentManager fm, @NonNull Fragment f, @NonNull View v, @Nullable Bundle savedInstanceState) {
            // CREATE_VIEW comes after CREATE and pairs with DESTROY_VIEW below, so streams bound
            // to the view end when the view goes while the fragment lives on.
            emit(f, FragmentEvent.CREATE_VIEW);
        }

        @Override
        public void onFragmentStarted(@NonNull FragmentManager fm, @NonNull Fragment f) {
            emit(f, FragmentEvent.START);
        }

        @Override
        public void onFragmentResumed(@NonNull FragmentManager fm, @NonNull Fragment f) {
            emit(f, FragmentEvent.RESUME);
        }

        @Override
        public void onFragmentPaused(@NonNull FragmentManager fm, @NonNull Fragment f) {
            emit(f, FragmentEvent.PAUSE);
        }

        @Override
        public void onFragmentStopped(@NonNull FragmentManager fm, @NonNull Fragment f) {
            emit(f, FragmentEvent.STOP);
        }

        @Override
        public void onFragmentViewDestroyed(@NonNull FragmentManager fm, @NonNull Fragment f) {
            emit(f, FragmentEvent.DESTROY_VIEW);
        }

        @Override
        public void onFragmentDestroyed(@NonNull FragmentManager fm, @NonNull Fragment f) {
            emit(f, FragmentEvent.DESTROY);
        }

        @Override
        public void onFragmentDetached(@NonNull FragmentManager fm, @NonNull Fragment f) {
            // DETACH is the last fragment event, sent after DESTROY.
            emit(f, FragmentEvent.DETACH);
        }
    }
}

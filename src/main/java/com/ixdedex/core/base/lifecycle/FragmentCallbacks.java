/*
 * Mirrors the fragment lifecycle onto a per-fragment delegate. The delegate is created and cached
 * at attach. Every later callback fetches it from the fragment's cache by a fixed key and forwards
 * the matching event, and detach runs its onDetach before removing it. The activity-created
 * callback is forwarded as initFragment. Fragments that are not FragmentContract are ignored
 * throughout, since the lookup returns null for them.
 */
package com.ixdedex.core.base.lifecycle;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.View;

/**
 * Runs a FragmentDelegate for each FragmentContract fragment, kept in the fragment's own cache
 * from attach to detach.
 */
public class FragmentCallbacks extends FragmentManager.FragmentLifecycleCallbacks {
    private static final String DELEGATE_KEY = "FragmentDelegate";

    /**
     * Null for fragments outside FragmentContract and for any callback arriving before attach or
     * after detach, so each forwarder below does nothing then.
     */
    private FragmentLifecycle fetchDelegate(Fragment fragment) {
        if (fragment instanceof FragmentContract) {
            return (FragmentLifecycle) ((FragmentContract) fragment).provideCache().get(DELEGATE_KEY);
        }
        return null;
    }

    @Override
    public void onFragmentAttached(@NonNull FragmentManager fm, @NonNull Fragment f, @NonNull Context context) {
        if (f instanceof FragmentContract) {
            // A fresh delegate is made on each attach, so a fragment detached and attached again
            // starts with a new one rather than the one whose fields onDestroy cleared.
            FragmentLifecycle delegate = new FragmentDelegate(f);
            ((FragmentContract) f).provideCache().put(DELEGATE_KEY, delegate);
            // Stored before onAttach, so the create callback that follows finds it.
            delegate.onAttach(context);
        }
    }

    @Override
    public void onFragmentCreated(@NonNull FragmentManager fm, @NonNull Fragment f, @Nullable Bundle savedInstanceState) {
        FragmentLifecycle delegate = fetchDelegate(f);
        if (delegate != null) {
            delegate.onCreate(savedInstanceState);
        }
    }

    @Override
    public void onFragmentViewCreated(@NonNull FragmentManager fm, @NonNull Fragment f, @NonNull View v, @Nullable Bundle savedInstanceState) {
        FragmentLifecycle delegate = fetchDelegate(f);
        if (delegate != null) {
            delegate.onViewCreated(v, savedInstanceState);
        }
    }

    @Override
    public void onFragmentActivityCreated(@NonNull FragmentManager fm, @NonNull Fragment f, @Nullable Bundle savedInstanceState) {
        FragmentLifecycle delegate = fetchDelegate(f);
        if (delegate != null) {
            // The activity-created callback becomes initFragment, which is where the delegate asks
            // the fragment to load its data.
            delegate.initFragment(savedInstanceState);
        }
    }

    @Override
    public void onFragmentStarted(@NonNull FragmentManager fm, @NonNull Fragment f) {
        FragmentLifecycle delegate = fetchDelegate(f);
        if (delegate != null) {
            delegate.onStart();
        }
    }

    @Override
    public void onFragmentResumed(@NonNull FragmentManager fm, @NonNull Fragment f) {
        FragmentLifecycle delegate = fetchDelegate(f);
        if (delegate != null) {
            delegate.onResume();
        }
    }

    @Override
    public void onFragmentPaused(@NonNull FragmentManager fm, @NonNull Fragment f) {
        FragmentLifecycle delegate = fetchDelegate(f);
        if (delegate != null) {
            delegate.onPause();
        }
    }

    @Override
    public void onFragmentStopped(@NonNull FragmentManager fm, @NonNull Fragment f) {
        FragmentLifecycle delegate = fetchDelegate(f);
        if (delegate != null) {
            delegate.onStop();
        }
    }

    @Override
    public void onFragmentSaveInstanceState(@NonNull FragmentManager fm, @NonNull Fragment f, @NonNull Bundle outState) {
        FragmentLifecycle delegate = fetchDelegate(f);
        if (delegate != null) {
            delegate.onSaveInstanceState(outState);
        }
    }

    @Override
    public void onFragmentViewDestroyed(@NonNull FragmentManager fm, @NonNull Fragment f) {
        FragmentLifecycle delegate = fetchDelegate(f);
        if (delegate != null) {
            // Only the view goes here; the delegate and its cache entry stay, so a later view
            // created for the same fragment is still forwarded.
            delegate.onDestroyView();
        }
    }

    @Override
    public void onFragmentDestroyed(@NonNull FragmentManager fm, @NonNull Fragment f) {
        FragmentLifecycle delegate = fetchDelegate(f);
        if (delegate != null) {
            // The delegate stays cached after onDestroy until detach removes it.
            delegate.onDestroy();
        }
    }

    @Override
    public void onFragmentDetached(@NonNull FragmentManager fm, @NonNull Fragment f) {
        FragmentLifecycle delegate = fetchDelegate(f);
        if (delegate != null) {
            // Removing the entry after onDetach means no later lookup returns this delegate, and
            // the cache no longer holds it.
            delegate.onDetach();
            ((FragmentContract) f).provideCache().remove(DELEGATE_KEY);
        }
    }
}

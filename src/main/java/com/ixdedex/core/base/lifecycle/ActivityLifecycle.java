/*
 * Lists the activity callbacks a delegate such as ActivityDelegate receives, one method per
 * Activity callback of the same name.
 */
package com.ixdedex.core.base.lifecycle;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

/**
 * Activity生命周期相关
 */
public interface ActivityLifecycle {
    void onCreate(@Nullable Bundle savedInstanceState);

    void onStart();

    void onResume();

    void onPause();

    void onSaveInstanceState(@NonNull Bundle outState);

    void onStop();

    void onDestroy();
}

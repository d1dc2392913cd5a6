/*
 * Lists the fragment lifecycle callbacks an implementation receives, named after the Fragment
 * methods they mirror, plus initFragment and isAdded.
 */
package com.ixdedex.core.base.lifecycle;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;

/**
 *Fragment生命周期相关
 */
public interface FragmentLifecycle {
    void onAttach(@NonNull Context context);

    void onCreate(@Nullable Bundle savedInstanceState);

    void onViewCreated(@Nullable View view, @Nullable Bundle savedInstanceState);

    void onStart();

    void onResume();

    void onPause();

    void onSaveInstanceState(@NonNull Bundle outState);

    void onStop();

    void onDestroyView();

    void onDestroy();

    void onDetach();

    void initFragment(@Nullable Bundle savedInstanceState);

    boolean isAdded();
}

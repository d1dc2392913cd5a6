/*
 * Creates and caches one fragment per dynamic-list type in a static SparseArray, so every caller
 * gets the same instance for a type for as long as the process lives. Types 0 to 3 map to the all,
 * MV, video and voice fragments. Any other type leaves the fragment null, and that null is stored.
 * Each later call for that type therefore runs the switch again and also returns null.
 */
package com.ixdedex.mobiletalk.ui.cache;

import android.util.SparseArray;

import com.ixdedex.mobiletalk.base.BaseFragment;
import com.ixdedex.mobiletalk.ui.fragment.DynamicAllFragment;
import com.ixdedex.mobiletalk.ui.fragment.DynamicMvFragment;
import com.ixdedex.mobiletalk.ui.fragment.DynamicVideoFragment;
import com.ixdedex.mobiletalk.ui.fragment.DynamicVoiceFragment;

public class DynamicFragmentFactory {
    private static SparseArray<BaseFragment> fragmentCache = new SparseArray<>(4);

    public static BaseFragment getFragment(int type) {
        BaseFragment fragment = fragmentCache.get(type);
        if (fragment == null) {
            switch (type) {
                case 0:
                    fragment = new DynamicAllFragment();
                    break;

                case 1:
                    fragment = new DynamicMvFragment();
                    break;

                case 2:
                    fragment = new DynamicVideoFragment();
                    break;

                case 3:
                    fragment = new DynamicVoiceFragment();
                    break;
            }
            fragmentCache.append(type, fragment);
        }
        return fragment;
    }
}

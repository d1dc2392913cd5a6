/*
 * Contract for any object that can hand out the shared AppComponent.
 */
package com.ixdedex.core.base;

import android.support.annotation.NonNull;

import com.ixdedex.core.di.component.AppComponent;

public interface AppComponentProvider {
    @NonNull
    AppComponent getAppComponent();
}

/*
 * Holds one Application reference, fixed at construction and readable within its own package.
 */
package com.ixdedex.core.widget.stextview.provider;

import android.app.Application;

/**
 * 交给 {@link com.ixdedex.core.widget.stextview.STextViewInitializer} 的 Application
 */
public class ApplicationHolder {
    final Application application;

    public ApplicationHolder(Application application) {
        this.application = application;
    }
}

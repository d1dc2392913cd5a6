/*
 * Reuses ConcernAdapter unchanged, only passing the context through to its constructor.
 */
package com.ixdedex.mobiletalk.ui.adapter;

import android.content.Context;

public class DefaultAdapter extends ConcernAdapter {

    public DefaultAdapter(Context context) {
        super(context);
    }
}

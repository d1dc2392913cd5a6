package com.ixdedex.mobiletalk.ui.cache;

import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Holder of an item_list_concern row (ConcernAdapter), which binds nothing.
 */
public class ConcernViewHolder extends RecyclerView.ViewHolder {

    public ConcernViewHolder(View itemView) {
        super(itemView);
    }
}

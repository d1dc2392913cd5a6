package com.ixdedex.core.base;

import android.view.View;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

/**
 * Adapter that attaches its own click listener to each row and reports positions that do not count
 * header rows.
 */
public abstract class BaseAdapter<T> extends BaseQuickAdapter<T, BaseViewHolder> {

    public BaseAdapter(int layoutResId) {
        super(layoutResId);
    }

    @Override
    protected void convert(final BaseViewHolder helper, final T item) {
        // Captured at bind time. Example: adapter position 3 with 1 header gives 2.
        final int position = helper.getAdapterPosition() - getHeaderLayoutCount();
        helper.convertView.setOnClickListener(view -> handleItemClick(position, view));
        convert(helper, item, position);
    }

    private void handleItemClick(int position, View view) {
        if (getOnItemClickListener() != null) {
            getOnItemClickListener().onItemClick(this, view, position);
        }
    }

    public abstract void convert(BaseViewHolder helper, T item, int position);
}

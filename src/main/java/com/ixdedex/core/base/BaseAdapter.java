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
        // A click reads the position again, so rows moved since binding act on their own item; a
        // row that is being removed has no position and ignores it.
        helper.convertView.setOnClickListener(view -> {
            int adapterPosition = helper.getAdapterPosition();
            if (adapterPosition >= 0) {
                handleItemClick(adapterPosition - getHeaderLayoutCount(), view);
            }
        });
        convert(helper, item, position);
    }

    private void handleItemClick(int position, View view) {
        if (getOnItemClickListener() != null) {
            getOnItemClickListener().onItemClick(this, view, position);
        }
    }

    public abstract void convert(BaseViewHolder helper, T item, int position);
}

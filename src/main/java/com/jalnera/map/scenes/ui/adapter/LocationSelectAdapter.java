/*
 * Binds each place to a row with its title, address and a check icon that shows only while the
 * entity's select flag is set. The selection is kept in the entities themselves, so
 * setSelectedPosition rewrites the flags and getSelectedItem scans for a set one.
 */
package com.jalnera.map.scenes.ui.adapter;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.ixdedex.map.R;
import com.jalnera.map.scenes.location.AddressGoEntity;

/**
 * The picker's list of places; one row at a time is selected (check mark).
 */
public class LocationSelectAdapter extends BaseQuickAdapter<AddressGoEntity, BaseViewHolder> {

    public LocationSelectAdapter() {
        super(R.layout.item_location_select);
    }

    @Override
    protected void convert(BaseViewHolder helper, AddressGoEntity item) {
        helper.setText(R.id.tv_title, item.getTitle())
                .setText(R.id.tv_address, item.getAddress())
                .setVisible(R.id.iv_check, item.isSelect());
    }

    /**
     * Every flag is set in one pass, so at most one row stays checked. A position outside the
     * list, such as -1, clears them all. The full redraw is needed because any row may have lost
     * its check.
     */
    public void setSelectedPosition(int position) {
        for (int i = 0; i < getData().size(); i++) {
            getData().get(i).setSelect(i == position);
        }
        notifyDataSetChanged();
    }

    public AddressGoEntity getSelectedItem() {
        for (AddressGoEntity item : getData()) {
            if (item.isSelect()) {
                return item;
            }
        }
        return null;
    }
}

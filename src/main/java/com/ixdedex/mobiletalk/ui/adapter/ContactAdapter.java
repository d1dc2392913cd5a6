/*
 * Lists contacts, each shown with its portrait and alias name. Rows have a single view type and no
 * click handling of their own.
 */
package com.ixdedex.mobiletalk.ui.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixdedex.core.database.model.ContactModel;
import com.ixdedex.mobiletalk.R;
import com.ixdedex.mobiletalk.base.BaseAdapter;
import com.ixdedex.mobiletalk.base.BaseViewHolder;

public class ContactAdapter extends BaseAdapter<ContactModel> {

    public ContactAdapter(Context context) {
        super(context);
    }

    @Override
    public BaseViewHolder onCreate(@NonNull ViewGroup parent, int viewType) {
        // Every row uses the same item layout regardless of viewType.
        return new ContactViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_contact, parent, false));
    }

    @Override
    public void onBind(@NonNull BaseViewHolder holder, int position) {
        ContactViewHolder h = (ContactViewHolder) holder;
        ContactModel contact = mList.get(position);
        loadImage(contact.getPortraitUri(), h.avatarView);
        h.nameView.setText(contact.getAliasName());
    }

    public class ContactViewHolder extends BaseViewHolder {

        private ImageView avatarView;
        private TextView nameView;

        /**
         * The constructor is private, but onCreate can still call it because the holder is an
         * inner class of this adapter.
         */
        private ContactViewHolder(View itemView) {
            super(itemView);

            avatarView = (ImageView) itemView.findViewById(R.id.iv_icon);
            nameView = (TextView) itemView.findViewById(R.id.tv_name);
        }
    }
}

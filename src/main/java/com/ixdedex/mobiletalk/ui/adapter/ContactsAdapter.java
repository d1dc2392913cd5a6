/*
 * Shows the contact list with one fixed header row on top. Adapter position 0 is the header, so
 * every data row reads mList at position - 1, and the item count is the list size plus one. The
 * header shows a new-friend tip from SettingInfo and links to the new-friend, applets and group
 * screens; contact rows show an avatar and alias.
 */
package com.ixdedex.mobiletalk.ui.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixdedex.core.database.model.ContactModel;
import com.ixdedex.mobiletalk.R;
import com.ixdedex.mobiletalk.base.BaseAdapter;
import com.ixdedex.mobiletalk.base.BaseViewHolder;
import com.ixdedex.mobiletalk.constants.SettingInfo;
import com.ixdedex.mobiletalk.manager.SessionNavigator;
import com.ixdedex.mobiletalk.ui.activity.AppletsActivity;
import com.ixdedex.mobiletalk.ui.activity.MyGroupActivity;
import com.ixdedex.mobiletalk.ui.activity.NewFriendActivity;

public class ContactsAdapter extends BaseAdapter<ContactModel> {


    /**
     * Only TYPE_HEADER gets its own layout; TYPE_DATA and TYPE_ROBOT both use the contact layout
     * and holder.
     */
    private static int TYPE_HEADER = 0;
    public static int TYPE_DATA = 1;
    private static int TYPE_ROBOT = 2;

    public ContactsAdapter(Context context) {
        super(context);
    }

    @Override
    public BaseViewHolder onCreate(@NonNull ViewGroup parent, int viewType) {

        if (viewType == TYPE_HEADER) {
            View itemView = LayoutInflater.from(mContext).inflate(R.layout.item_contacts_header, parent, false);
            return new HeaderViewHolder(itemView);
        } else {
            View itemView = LayoutInflater.from(mContext).inflate(R.layout.item_contact, parent, false);
            return new ContactViewHolder(itemView);
        }

    }

    @Override
    public void onBind(@NonNull BaseViewHolder holder, int position) {
        if (getItemViewType(position) == TYPE_HEADER) {

            HeaderViewHolder viewHolder = (HeaderViewHolder) holder;
            // The tip follows the stored new-friend flag on each bind; notifyItemChanged(0) in
            // onNewFriendClick triggers this rebind.
            viewHolder.tipsView.setVisibility(SettingInfo.isHasNewFriend() ? View.VISIBLE : View.GONE);

        } else {

            ContactViewHolder viewHolder = (ContactViewHolder) holder;
            // Shifted by one for the header, so adapter position 1 shows mList.get(0).
            ContactModel contactModel = mList.get(position - 1);
            loadImage(contactModel.getPortraitUri(), viewHolder.iconView);
            viewHolder.nameView.setText(contactModel.getAliasName());

        }
    }


    @Override
    public int getItemCount() {
        // One extra row for the header, so an empty list still shows the header.
        return super.getItemCount() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        if (position == 0) {
            return TYPE_HEADER;
        } else if (SettingInfo.isRobot(mList.get(position - 1).getAccount())) {
            return TYPE_ROBOT;
        } else {
            return TYPE_DATA;
        }
    }

    public class HeaderViewHolder extends BaseViewHolder {
        private RelativeLayout newFriendLayout;
        private TextView tipsView;
        private RelativeLayout appletsLayout;
        private RelativeLayout groupChatLayout;

        private HeaderViewHolder(View itemView) {
            super(itemView);
            newFriendLayout = itemView.findViewById(R.id.rlyt_new);
            tipsView = itemView.findViewById(R.id.tv_tips);
            appletsLayout = itemView.findViewById(R.id.rlyt_applets);
            groupChatLayout = itemView.findViewById(R.id.rlyt_groupchat);
            // Listeners are set once in the constructor; onBind only updates the tip.
            newFriendLayout.setOnClickListener(v -> onNewFriendClick(v));
            appletsLayout.setOnClickListener(v -> onAppletsClick(v));
            groupChatLayout.setOnClickListener(v -> onGroupChatClick(v));
        }

        private void onNewFriendClick(View view) {
            SessionNavigator.startActivity(mContext, NewFriendActivity.class);
            // Clears the flag after starting the screen, then rebinds row 0 so the tip hides at
            // once.
            SettingInfo.setHasNewFriend(false);
            notifyItemChanged(0);
        }

        private void onAppletsClick(View view) {
            SessionNavigator.startActivity(mContext, AppletsActivity.class);
        }

        private void onGroupChatClick(View view) {
            SessionNavigator.startActivity(mContext, MyGroupActivity.class);
        }
    }

    public class ContactViewHolder extends BaseViewHolder {
        private ImageView iconView;
        private TextView nameView;

        private ContactViewHolder(View itemView) {
            super(itemView);
            iconView = itemView.findViewById(R.id.iv_icon);
            nameView = itemView.findViewById(R.id.tv_name);
        }
    }
}

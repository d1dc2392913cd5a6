/*
 * Shows a group's members as avatar-and-name rows and, in most modes, appends action rows after
 * them. The mode field picks the layout: modes 1 and 3 show contacts only, while every other mode,
 * including the default 0, adds one trailing add row, plus a remove row when showAddButton is
 * true. getItemCount, onBind and the holder's handleClick all work out the same boundary, the item
 * count minus 1 or 2, to decide whether a position is a contact or an action, so the three must
 * change together. Tapping a contact opens a dialog chosen by handleContactClick, and tapping an
 * action launches SelectContactActivity for the group in groupNum.
 */
package com.ixdedex.mobiletalk.ui.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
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
import com.ixdedex.mobiletalk.constants.AccountInfo;
import com.ixdedex.mobiletalk.ui.activity.SelectContactActivity;
import com.ixdedex.mobiletalk.ui.widget.ContactDialog;
import com.ixdedex.mobiletalk.ui.widget.UserInfoDialog;
import com.ixdedex.mobiletalk.util.AppLogger;

public class ContactSelectAdapter extends BaseAdapter<ContactModel> {

    /*是否显示添加按钮*/
    private boolean showAddButton;
    /**
     * Caps the total row count, action rows included; at the default, the count is driven by the
     * list size alone.
     */
    private int maxCount = Integer.MAX_VALUE;
    /**
     * Defaults to 0, which takes the branch that appends action rows.
     */
    private int mode;
    /**
     * Group identifier passed unchanged to the dialogs and to SelectContactActivity; it stays null
     * until setGroupNum is called.
     */
    private String groupNum;

    public void setShowAddButton(boolean showAddButton) {
        this.showAddButton = showAddButton;
    }

    public ContactSelectAdapter(Context context) {
        super(context);
    }

    @Override
    public BaseViewHolder onCreate(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_info_groupchat, parent, false);
        return new ContactViewHolder(view);
    }

    @Override
    public void onBind(@NonNull BaseViewHolder holder, int position) {
        ContactViewHolder viewHolder = (ContactViewHolder) holder;
        //模式1和3只显示成员，其余模式在末尾追加添加(和删除)按钮
        if (mode != 1 && mode != 3) {
            // Positions before the trailing action rows are contacts. Example: 5 contacts with
            // showAddButton true give 7 rows, so 0–4 are contacts, 5 is add and 6 is remove.
            if (position < getItemCount() - (showAddButton ? 2 : 1)) {
                ContactModel contactModel = mList.get(position);
                loadImage(contactModel.getPortraitUri(), viewHolder.iconView);
                // Restores the background saved when the holder was created, because a recycled
                // holder may last have shown an action row, which clears it.
                viewHolder.iconView.setBackground(viewHolder.iconBackground);
                viewHolder.nameView.setVisibility(View.VISIBLE);
                viewHolder.nameView.setText(contactModel.getAliasName());
                AppLogger.debug(contactModel.getAliasName() + "------" + viewHolder.nameView.getVisibility());
                // The small add badge is hidden for contacts with friendType 0, for the signed-in
                // account itself and for accountType 2; all others show it.
                viewHolder.addView.setVisibility(contactModel.getFriendType() == 0 ||
                        AccountInfo.getInstance().getAccount().equals(contactModel.getAccount()) || contactModel.getAccountType() == 2 ? View.INVISIBLE : View.VISIBLE);

            } else if (position == getItemCount() - (showAddButton ? 2 : 1)) {
                // Add row. With showAddButton false this is the last row, and the remove branch
                // below is never reached.
                viewHolder.iconView.setImageResource(R.mipmap.icon_add);
                viewHolder.nameView.setVisibility(View.INVISIBLE);
                viewHolder.addView.setVisibility(View.INVISIBLE);
                viewHolder.iconView.setBackground(null);
            } else {
                // Remove row, present only when showAddButton is true.
                viewHolder.iconView.setImageResource(R.mipmap.icon_remove);
                viewHolder.iconView.setBackground(null);
                viewHolder.addView.setVisibility(View.INVISIBLE);
                viewHolder.nameView.setVisibility(View.INVISIBLE);
            }
        } else {
            // Modes 1 and 3 have no action rows, so every position maps straight to the list.
            ContactModel contactModel = mList.get(position);
            loadImage(contactModel.getPortraitUri(), viewHolder.iconView);
            viewHolder.nameView.setVisibility(View.VISIBLE);
            viewHolder.nameView.setText(contactModel.getAliasName());
            viewHolder.addView.setVisibility(contactModel.getFriendType() == 0 ||
                    AccountInfo.getInstance().getAccount().equals(contactModel.getAccount()) ||
                    contactModel.getAccountType() == 2 ? View.INVISIBLE : View.VISIBLE);
        }
    }

    @Override
    public int getItemCount() {
        if (mode == 3 || mode == 1) {
            // Shows at most maxCount contacts.
            return mList.size() >= maxCount ? maxCount : mList.size();
        } else {
            if (showAddButton) {
                // Once the list reaches maxCount - 2, the count stays pinned at maxCount, so later
                // contacts are cut off and the action rows take the last two slots. Example:
                // maxCount 6 with 5 contacts gives 6 rows, showing contacts 0–3, add at 4 and
                // remove at 5.
                return mList.size() >= maxCount - 2 ? maxCount : mList.size() + 2;
            } else {
                // Same cap, with a single add row.
                return mList.size() >= maxCount - 1 ? maxCount : mList.size() + 1;
            }
        }

    }

    /**
     * getItemCount, onBind and clicks all read this, so a change affects the rows only after the
     * adapter is refreshed.
     */
    public void setMode(int mode) {
        this.mode = mode;
    }

    public void setMaxCount(int maxCount) {
        this.maxCount = maxCount;
    }

    public void setGroupNum(String groupNum) {
        this.groupNum = groupNum;
    }

    /**
     * Taps on the signed-in account do nothing. Non-friends (friendType 0) get a ContactDialog of
     * type 1 or 2 matching their accountType. Friends with accountType 1 get a UserInfoDialog, and
     * friends with accountType 2 get a ContactDialog of type 4. Any other accountType shows
     * nothing.
     */
    private void handleContactClick(ContactModel item) {
        if (AccountInfo.getInstance().getAccount().equals(item.getAccount())) {
            return;
        }
        if (item.getFriendType() == 0) {
            if (item.getAccountType() == 1) {
                new ContactDialog(mContext, 1, item.getAccount(), groupNum, 0).show();
            } else if (item.getAccountType() == 2) {
                new ContactDialog(mContext, 2, item.getAccount(), groupNum, 0).show();
            }
        } else {
            if (item.getAccountType() == 1) {
                new UserInfoDialog(mContext, item.getAccount()).show();
            } else if (item.getAccountType() == 2) {
                new ContactDialog(mContext, 4, item.getAccount(), groupNum, 0).show();
            }
        }
    }

    public class ContactViewHolder extends BaseViewHolder {

        private ImageView iconView;
        private ImageView addView;
        private TextView nameView;
        private Drawable iconBackground;

        public ContactViewHolder(final View itemView) {
            super(itemView);
            iconView = (ImageView) itemView.findViewById(R.id.iv_icon);
            // Keeps the layout's original background so onBind can put it back on contact rows
            // after action rows have cleared it.
            iconBackground = iconView.getBackground();
            addView = (ImageView) itemView.findViewById(R.id.iv_add);
            nameView = (TextView) itemView.findViewById(R.id.tv_name);
            itemView.setOnClickListener(this::handleClick);
        }

        private void handleClick(View v) {
            // Reads the holder's position at click time, so the decision matches the rows as
            // currently counted.
            int position = getAdapterPosition();
            if (mode == 1 || mode == 3) {
                ContactModel item = mList.get(position);
                handleContactClick(item);
            } else {
                // Same boundary as onBind, so a tap reaches the row type that was drawn.
                if (position < getItemCount() - (showAddButton ? 2 : 1)) {
                    ContactModel item = mList.get(position);
                    handleContactClick(item);
                } else if (position == getItemCount() - (showAddButton ? 2 : 1)) {
                    // Add row: launches the selection screen for this group, with 104 as both
                    // numeric arguments.
                    SelectContactActivity.launchForResult(mContext, groupNum, null, 104
                            , 104);
                    AppLogger.debug("add");
                } else {
                    // Remove row: same launch, with 105 as both numeric arguments.
                    SelectContactActivity.launchForResult(mContext, groupNum, null, 105,
                            105);
                    AppLogger.debug("delete");
                }
            }
        }
    }
}

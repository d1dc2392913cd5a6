/*
 * Lists contacts with a checkbox, colours each occurrence of a search keyword in the alias name,
 * and tracks which contacts are checked. setData builds checkedMap with every contact unchecked. A
 * tap on a row goes through ContactViewHolder.onClick: with maxCount 1 it keeps a single choice,
 * otherwise it counts choices up to maxCount. In both cases the listener then hears the new state.
 * checkedMap and selectedCount are shared by the adapter and its holders. setData must run before
 * any bind or click, because checkedMap is only created there.
 */
package com.ixdedex.mobiletalk.ui.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixdedex.core.database.model.ContactModel;
import com.ixdedex.mobiletalk.R;
import com.ixdedex.mobiletalk.base.BaseAdapter;
import com.ixdedex.mobiletalk.base.BaseViewHolder;
import com.ixdedex.mobiletalk.util.ResourceUtils;
import com.ixdedex.mobiletalk.util.ToastUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ContactAdapter2 extends BaseAdapter<ContactModel> {

    /**
     * Checked state for each contact, keyed by the model object and filled with false by setData;
     * getCheckedMap hands out this same map.
     */
    private Map<ContactModel, Boolean> checkedMap;

    /**
     * A value of 1 puts onClick in single-choice mode. Left at 0, selectedCount >= maxCount always
     * holds, so every attempt to check a contact shows the limit toast.
     */
    private int maxCount; //最大选择人数

    /**
     * Changed only by onClick and reset by setData; setItemChecked leaves it as it is.
     */
    private int selectedCount = 0; //已经选择的数量

    private OnContactCheckListener listener;

    private String keyword;

    public ContactAdapter2(Context context, OnContactCheckListener listener) {
        super(context);
        this.listener = listener;
    }

    /**
     * Only stores the keyword; rows pick it up the next time they are bound.
     */
    public void setKeyword(@Nullable String keyword) {
        this.keyword = keyword;
    }

    @Override
    public BaseViewHolder onCreate(@NonNull ViewGroup parent, int viewType) {
        return new ContactViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_contact,
                parent, false));
    }

    @Override
    public void onBind(@NonNull BaseViewHolder holder, int position) {
        ContactModel model = mList.get(position);
        ContactViewHolder viewHolder = (ContactViewHolder) holder;
        String contactName = model.getAliasName();
        SpannableString spannableString = new SpannableString(contactName);
        if (!TextUtils.isEmpty(keyword)) {
            // Overlapping matches each get a span because the next search starts one character
            // after the last match. For example, "anana" with "ana" colours 0–3 and then 2–5.
            int index = contactName.indexOf(keyword);
            while (index != -1) {
                spannableString.setSpan(new ForegroundColorSpan(ResourceUtils.getColor(R.color.color_1b88ee)),
                        index, (keyword.length() + index), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                index = contactName.indexOf(keyword, index + 1);
            }
        }
        viewHolder.nameView.setText(spannableString);
        // Every pass sets the same value, the model's entry in checkedMap.
        for (int i = 0; i < checkedMap.size(); i++) {
            viewHolder.checkBox.setChecked(checkedMap.get(model));
        }
        loadImage(model.getPortraitUri(), viewHolder.icon);
    }

    @Override
    public void setData(List<ContactModel> data) {
        // Each new data set starts with every contact unchecked; earlier selections are dropped.
        // selectedCount is reset to match.
        checkedMap = new HashMap<>();
        selectedCount = 0;
        for (int i = 0; i < data.size(); i++) {
            checkedMap.put(data.get(i), false);
        }
        // The map is filled before the list goes to the base adapter, so any bind that follows
        // finds an entry for each contact.
        super.setData(data);
    }

    /**
     * Sets a state from code. It skips the maxCount check, leaves selectedCount unchanged and
     * refreshes every row.
     */
    public void setItemChecked(ContactModel contactModel, boolean isSelected) {
        checkedMap.put(contactModel, isSelected);
        listener.onContactChecked(contactModel, isSelected);
        notifyDataSetChanged();
    }

    public void setMaxCount(int count) {
        this.maxCount = count;
    }

    public Map<ContactModel, Boolean> getCheckedMap() {
        return checkedMap;
    }

    public int getSelectedCount() {
        return selectedCount;
    }

    public class ContactViewHolder extends BaseViewHolder {

        private CheckBox checkBox;
        private ImageView icon;
        private TextView nameView;

        private ContactViewHolder(View itemView) {
            super(itemView);
            checkBox = (CheckBox) itemView.findViewById(R.id.cb_select);
            icon = (ImageView) itemView.findViewById(R.id.iv_icon);
            nameView = (TextView) itemView.findViewById(R.id.tv_name);

            checkBox.setVisibility(View.VISIBLE);
            // The whole row toggles the selection. The checkbox's shown state, set from checkedMap
            // when the row was bound, is the current value.
            itemView.setOnClickListener(this::onClick);
        }

        private void onClick(View view) {
            // getAdapterPosition can be -1, or stale, when the holder has no current place in the
            // list, so such taps are ignored.
            int position = getAdapterPosition();
            if (position < 0 || position >= mList.size()) {
                return;
            }
            boolean isSelected = checkBox.isChecked();
            ContactModel model = mList.get(position);
            // Single choice: the tapped model (compared by reference) flips, and every other entry
            // becomes false. For example, with A checked, a tap on B leaves only B checked and
            // selectedCount 1. A second tap on B leaves none checked and selectedCount 0. Other
            // rows may change, so the whole list is refreshed.
            if (maxCount == 1) {
                for (ContactModel checkedModel : checkedMap.keySet()) {
                    if (checkedModel == model) {
                        checkedMap.put(checkedModel, !isSelected);
                    } else {
                        checkedMap.put(checkedModel, false);
                    }
                }
                if (isSelected) {
                    selectedCount = 0;
                } else {
                    selectedCount = 1;
                }
                notifyDataSetChanged();
            } else {
                // Checking is refused once the limit is reached, and unchecking is always allowed.
                // For example, with maxCount 3 and 3 checked, a tap on an unchecked row shows the
                // toast and returns before the listener is called.
                if (!isSelected && (selectedCount >= maxCount)) {
                    ToastUtils.showShortToast("最大人数不超过" + maxCount + "人");
                    return;
                }
                checkedMap.put(model, !isSelected);
                if (isSelected) {
                    selectedCount--;
                } else {
                    selectedCount++;
                }
                notifyItemChanged(position);
            }
            // Called after the map is updated, with the new state.
            listener.onContactChecked(model, !isSelected);
        }
    }

    /**
     * Told of each change made by a tap or by setItemChecked.
     */
    public interface OnContactCheckListener {
        void onContactChecked(ContactModel contactModel, boolean isSelected);
    }
}

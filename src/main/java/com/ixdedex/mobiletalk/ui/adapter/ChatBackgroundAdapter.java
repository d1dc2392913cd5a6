/*
 * Shows a grid of chat background images and tracks which one is selected. A tap on a cell toggles
 * the selection and redraws the whole list, so at most one cell shows the select mark.
 * getSelectedBackground returns the current choice, which may be null before any selection or an
 * empty string after one is cleared.
 */
package com.ixdedex.mobiletalk.ui.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.ixdedex.mobiletalk.R;
import com.ixdedex.mobiletalk.base.BaseAdapter;
import com.ixdedex.mobiletalk.base.BaseViewHolder;
import com.ixdedex.mobiletalk.util.DeviceUtils;
import com.ixdedex.mobiletalk.util.ResourceUtils;

public class ChatBackgroundAdapter extends BaseAdapter<String> {

    private String selectedBackground;

    public ChatBackgroundAdapter(Context context) {
        super(context);
    }

    @Override
    public BaseViewHolder onCreate(@NonNull ViewGroup parent, int viewType) {
        return new BackgroundViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_chatbg, parent, false));
    }

    @Override
    public void onBind(@NonNull BaseViewHolder holder, int position) {
        BackgroundViewHolder h = (BackgroundViewHolder) holder;
        String url = mList.get(position);
        loadImage(url, h.bgView);
        // Compares by URL, so two identical URLs in the list would both show as selected.
        if (url.equals(selectedBackground)) {
            h.selectView.setVisibility(View.VISIBLE);
        } else {
            h.selectView.setVisibility(View.GONE);
        }
    }

    /**
     * Empty or null values are ignored and keep the previous selection, but the list is still
     * redrawn.
     */
    public void setSelectedBackground(String background) {
        if (!TextUtils.isEmpty(background)) {
            selectedBackground = background;
        }
        notifyDataSetChanged();
    }

    public String getSelectedBackground() {
        return selectedBackground;
    }

    public class BackgroundViewHolder extends BaseViewHolder {

        private ImageView bgView;
        private ImageView selectView;
        /**
         * Three square cells share the screen width less 14dp. For example, at 1080 px wide and
         * density 3 this is (1080 - 42) / 3 = 346 px per side.
         */
        private int itemSize = (DeviceUtils.getScreenWidth() - ResourceUtils.dp2px(14)) / 3;

        public BackgroundViewHolder(View v) {
            super(v);

            bgView = (ImageView) v.findViewById(R.id.iv_bg);
            selectView = (ImageView) v.findViewById(R.id.iv_select);

            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(itemSize, itemSize);
            v.setLayoutParams(params);
            v.setOnClickListener((v1) -> onItemClick(v1));
        }

        /**
         * Tapping the selected cell clears the choice to an empty string; tapping another selects
         * it. The full list is redrawn because the old mark may sit in any visible row.
         */
        private void onItemClick(View v) {
            final String url = mList.get(getAdapterPosition());
            if (url.equals(selectedBackground)) {
                selectedBackground = "";
            } else {
                selectedBackground = url;
            }
            notifyDataSetChanged();
        }
    }
}

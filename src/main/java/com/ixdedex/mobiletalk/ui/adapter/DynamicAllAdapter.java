/*
 * Shows a list of strings as item_dynamicall rows, setting each string as the row's name; the time
 * and icon views are looked up but not filled. It extends RecyclerView.Adapter directly, and
 * onCreateViewHolder and onBindViewHolder simply forward to inflateViewHolder and bindItem.
 */
package com.ixdedex.mobiletalk.ui.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixdedex.mobiletalk.R;

import java.util.List;

public class DynamicAllAdapter extends RecyclerView.Adapter {
    private Context mContext;
    /**
     * The caller's list, held by reference; changes to it appear only after the adapter is
     * notified.
     */
    private List<String> mList;

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return inflateViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // The cast holds because every holder comes from inflateViewHolder.
        bindItem((DynamicAllViewHolder) holder, position);
    }

    @Override
    public int getItemCount() {
        // A null list means no rows.
        return mList == null ? 0 : mList.size();
    }

    public DynamicAllAdapter(Context context, List<String> list) {
        super();
        this.mContext = context;
        this.mList = list;
    }

    @NonNull
    public DynamicAllViewHolder inflateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_dynamicall, parent, false);
        return new DynamicAllViewHolder(view);
    }

    public void bindItem(@NonNull DynamicAllViewHolder holder, int position) {
        holder.nameView.setText(mList.get(position));
    }

    public class DynamicAllViewHolder extends RecyclerView.ViewHolder {
        private TextView nameView;
        private TextView timeView;
        private ImageView iconView;

        private DynamicAllViewHolder(View itemView) {
            super(itemView);
            nameView = (TextView) itemView.findViewById(R.id.tv_name);
            timeView = (TextView) itemView.findViewById(R.id.tv_time);
            iconView = (ImageView) itemView.findViewById(R.id.iv_icon);
        }
    }
}

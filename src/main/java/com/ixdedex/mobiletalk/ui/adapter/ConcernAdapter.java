/*
 * RecyclerView adapter that inflates item_list_concern rows into ConcernViewHolder instances and
 * routes binding through bindViewHolder with the holder already cast.
 */
package com.ixdedex.mobiletalk.ui.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ixdedex.mobiletalk.R;
import com.ixdedex.mobiletalk.ui.cache.ConcernViewHolder;

import java.util.List;

public class ConcernAdapter extends RecyclerView.Adapter {


    private Context mContext;
    private List mData;

    public ConcernAdapter(Context mContext) {
        this.mContext = mContext;
    }

    @NonNull
    public ConcernViewHolder createHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_list_concern, parent, false);
        return new ConcernViewHolder(view);
    }

    @Override
    public int getItemCount() {
        // A null list counts as zero rows.
        return mData == null ? 0 : mData.size();
    }


    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder only returns what createHolder builds, which
        // is always a ConcernViewHolder.
        bindViewHolder(((ConcernViewHolder) holder), position);
    }

    public void bindViewHolder(@NonNull ConcernViewHolder holder, int position) {

    }

    @Override
    @NonNull
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The framework's entry point delegates to createHolder, which declares the concrete
        // holder type.
        return createHolder(parent, viewType);
    }
}

/*
 * Lists feed entries, binding only each entry's text into the name view and leaving the message,
 * state and icon views as inflated. Tapping a row opens DynamicDetailActivity, and tapping its
 * avatar opens DynamicHomeActivity. Both intents are started from mContext without extras.
 */
package com.ixdedex.mobiletalk.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixdedex.mobiletalk.R;
import com.ixdedex.mobiletalk.base.BaseAdapter;
import com.ixdedex.mobiletalk.base.BaseViewHolder;
import com.ixdedex.mobiletalk.ui.activity.DynamicDetailActivity;
import com.ixdedex.mobiletalk.ui.activity.DynamicHomeActivity;

/**
 * Declared with the raw BaseAdapter type, so mList elements are plain Objects and onBind has to
 * cast them.
 */
public class DynamicAdapter extends BaseAdapter {

    /**
     * Overrides RecyclerView's hook directly, so holders come from inflateViewHolder, which
     * inflates the same item_dynamic layout as onCreate.
     */
    @NonNull
    @Override
    public BaseViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return inflateViewHolder(parent, viewType);
    }

    @Override
    public BaseViewHolder onCreate(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_dynamic, parent, false);
        return new DynamicViewHolder(view);
    }

    public DynamicAdapter(Context context) {
        super(context);
    }

    @NonNull
    public DynamicViewHolder inflateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_dynamic, parent, false);
        return new DynamicViewHolder(view);
    }

    /**
     * Each list element must be a CharSequence, or the cast throws ClassCastException when the row
     * is bound.
     */
    @Override
    public void onBind(@NonNull BaseViewHolder holder, int position) {
        ((DynamicViewHolder) holder).nameView.setText((CharSequence) mList.get(position));
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty instead of failing.
        return mList == null ? 0 : mList.size();
    }

    public class DynamicViewHolder extends BaseViewHolder {

        private TextView nameView;
        private TextView messageView;
        private TextView stateView;
        private ImageView iconView;

        private DynamicViewHolder(View itemView) {
            super(itemView);
            nameView = (TextView) itemView.findViewById(R.id.tv_name);
            messageView = (TextView) itemView.findViewById(R.id.tv_message);
            stateView = (TextView) itemView.findViewById(R.id.tv_state);
            iconView = (ImageView) itemView.findViewById(R.id.iv_icon);

            // The avatar has its own listener, so taps on it open the personal page and are not
            // also handled by the row listener.
            iconView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //点击头像进入个人动态
                    mContext.startActivity(new Intent(mContext, DynamicHomeActivity.class));
                }
            });
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //点击动态进入动态详情
                    mContext.startActivity(new Intent(mContext, DynamicDetailActivity.class));
                }
            });
        }
    }
}

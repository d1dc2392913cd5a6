/*
 * Fills the ranking list, where each row shows the entry's portrait, nickname, points and
 * position. The first three rows replace the numeric position with first, second and third medal
 * icons, and later rows show the number. Medals follow the row's position in the list, not the
 * rank value stored in the model.
 */
package com.ixdedex.mobiletalk.ui.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixdedex.mobiletalk.R;
import com.ixdedex.mobiletalk.base.BaseAdapter;
import com.ixdedex.mobiletalk.base.BaseViewHolder;
import com.ixdedex.mobiletalk.ui.model.RankModel;

/**
 * app排行榜排名显示
 */
public class RankAdapter extends BaseAdapter<RankModel> {

    public RankAdapter(Context context) {
        super(context);
    }

    @Override
    public BaseViewHolder onCreate(@NonNull ViewGroup parent, int viewType) {
        return new RankViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_rank, parent, false));
    }

    @Override
    public void onBind(@NonNull BaseViewHolder holder, int position) {
        RankViewHolder viewHolder = (RankViewHolder) holder;
        RankModel rankModel = mList.get(position);
        // Every branch sets the visibility of both views, since recycled holders may carry the
        // state of another position.
        if (position == 0) {
            viewHolder.rankView.setVisibility(View.GONE);
            viewHolder.rankIconView.setVisibility(View.VISIBLE);
            viewHolder.rankIconView.setImageResource(R.mipmap.icon_rank_first);
        } else if (position == 1) {
            viewHolder.rankView.setVisibility(View.GONE);
            viewHolder.rankIconView.setVisibility(View.VISIBLE);
            viewHolder.rankIconView.setImageResource(R.mipmap.icon_rank_second);
        } else if (position == 2) {
            viewHolder.rankView.setVisibility(View.GONE);
            viewHolder.rankIconView.setVisibility(View.VISIBLE);
            viewHolder.rankIconView.setImageResource(R.mipmap.icon_rank_third);
        } else {
            viewHolder.rankView.setVisibility(View.VISIBLE);
            // INVISIBLE keeps the icon's space in the layout, whereas the top three rows use GONE
            // for the number.
            viewHolder.rankIconView.setVisibility(View.INVISIBLE);
            viewHolder.rankView.setText(String.valueOf(rankModel.getRank()));
        }
        loadImage(rankModel.getPortraitUri(), viewHolder.headView);
        viewHolder.nameView.setText(rankModel.getNickName());
        // The text finally shown is getRank() plus one, so a stored rank of 4 shows 5; for the top
        // three rows it is set but hidden.
        viewHolder.rankView.setText(String.valueOf(rankModel.getRank() + 1));
        viewHolder.integrationView.setText(String.valueOf(rankModel.getSumIntegral()));
    }

    public class RankViewHolder extends BaseViewHolder {

        private ImageView rankIconView;
        private TextView rankView;
        private ImageView headView;
        private TextView nameView;
        private TextView integrationView;

        public RankViewHolder(View itemView) {
            super(itemView);
            rankIconView = (ImageView) itemView.findViewById(R.id.iv_rank);
            rankView = (TextView) itemView.findViewById(R.id.tv_rank);
            headView = (ImageView) itemView.findViewById(R.id.iv_head);
            nameView = (TextView) itemView.findViewById(R.id.tv_name);
            integrationView = (TextView) itemView.findViewById(R.id.tv_integration);
        }
    }
}

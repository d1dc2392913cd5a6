/*
 * Shows a list of activities, each a map of string fields, as rows in a RecyclerView through the
 * project's BaseAdapter. onCreate inflates one row layout per item. onBind reads the name, type
 * and state keys to set the texts, colours, background and icon, then wires a row click that opens
 * either the sign-up or the vote screen for the activity's id. Type "1" drives both the sign-up
 * label and the sign-up screen; every other type, null included, is treated as a vote.
 */
package com.ixdedex.mobiletalk.ui.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixdedex.mobiletalk.R;
import com.ixdedex.mobiletalk.base.BaseAdapter;
import com.ixdedex.mobiletalk.base.BaseViewHolder;
import com.ixdedex.mobiletalk.ui.activity.ActivitiesSignUpActivity;
import com.ixdedex.mobiletalk.ui.activity.ActivitiesVoteActivity;
import com.ixdedex.mobiletalk.util.ResourceUtils;

import java.util.Map;

public class ActivitiesAdapter extends BaseAdapter<Map<String, String>> {


    public ActivitiesAdapter(Context context) {
        super(context);
    }

    @Override
    public BaseViewHolder onCreate(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(mContext).inflate(R.layout.item_activities_class, parent, false);
        return new ActivitiesViewHolder(itemView);
    }

    @Override
    public void onBind(@NonNull BaseViewHolder holder, int position) {
        ActivitiesViewHolder viewHolder = (ActivitiesViewHolder) holder;
        Map<String, String> map = mList.get(position);
        viewHolder.name.setText(map.get("activityName"));
        String type = map.get("activityType");
        String status = map.get("activityState");
        // State "1" gets white text on the blue shape. State "2" gets one gray label, and any
        // other value, including a missing key, gets the other gray label.
        if ("1".equals(status)) {
            viewHolder.status.setText("进行中");
            viewHolder.status.setTextColor(ResourceUtils.getColor(R.color.color_ffffff));
            viewHolder.status.setBackgroundResource(R.drawable.shape_btn_blue);
        } else {
            viewHolder.status.setText("2".equals(status) ? "已取消" : "已结束");
            viewHolder.status.setTextColor(ResourceUtils.getColor(R.color.color_small_text));
            viewHolder.status.setBackgroundResource(R.drawable.shape_btn_gray);
        }

        if ("1".equals(type)) {
            viewHolder.category.setText("报名");
            Drawable drawable = ResourceUtils.getDrawable(R.mipmap.icon_class_activities_small);
            // setCompoundDrawables draws with the drawable's own bounds, so they are set here to
            // its minimum size; without them the icon has empty bounds and does not show.
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            viewHolder.category.setCompoundDrawables(drawable, null, null, null);
        } else {
            viewHolder.category.setText("投票");
            Drawable drawable = ResourceUtils.getDrawable(R.mipmap.icon_class_vote_small);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            viewHolder.category.setCompoundDrawables(drawable, null, null, null);
        }
        // type and map are captured on each bind, so a recycled holder gets a new listener that
        // opens the item it now shows.
        viewHolder.itemView.setOnClickListener(v -> openActivity(type, map, v));
    }

    private void openActivity(String type, Map<String, String> activity, View view) {
        if ("1".equals(type)) {
            // The same activityId key is passed to either screen; a missing key passes null.
            ActivitiesSignUpActivity.start(mContext, activity.get("activityId"));
        } else {
            ActivitiesVoteActivity.launch(mContext, activity.get("activityId"));
        }
    }

    public class ActivitiesViewHolder extends BaseViewHolder {
        private TextView category;
        private TextView status;
        private TextView name;

        public ActivitiesViewHolder(View itemView) {
            super(itemView);
            category = itemView.findViewById(R.id.tv_category);
            status = itemView.findViewById(R.id.tv_status);
            name = itemView.findViewById(R.id.tv_name);
        }
    }
}

/*
 * Shows who joined one class activity, as sign-ups or as votes depending on the "type" extra.
 * initData() sets the title, fetches the activity by id through ApiService, and only in the
 * success callback sets up the RecyclerView and fills the inner MemberAdapter. Until that callback
 * runs, the list has no layout manager or adapter. MemberAdapter binds each member's nickname,
 * join time and portrait into an item_contact row held by MemberViewHolder.
 */
package com.ixdedex.mobiletalk.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixdedex.mobiletalk.R;
import com.ixdedex.mobiletalk.api.ApiService;
import com.ixdedex.mobiletalk.util.DateUtils;
import com.ixdedex.mobiletalk.util.ResourceUtils;
import com.ixdedex.mobiletalk.base.BaseActivity;
import com.ixdedex.mobiletalk.base.BaseAdapter;
import com.ixdedex.mobiletalk.base.BaseCallback;
import com.ixdedex.mobiletalk.base.BaseViewHolder;
import com.ixdedex.mobiletalk.manager.SessionNavigator;
import com.ixdedex.mobiletalk.manager.NetworkClient;
import com.ixdedex.mobiletalk.ui.model.ClassActivitiesModel;
import com.ixdedex.mobiletalk.ui.widget.TitleView;

import java.util.Date;

/**
 * @describe 班级活动 -> 参加的人
 */

public class ClassActivitiesJoinActivity extends BaseActivity {

    private TitleView titleView;
    private RecyclerView recyclerView;

    private MemberAdapter adapter;

    /**
     * The type is stored as an int extra. Only the value 1 selects the sign-up wording; every
     * other value gets the vote title.
     */
    public static void start(Context context, String activityId, int type) { // type:1表示报名，其他表示投票
        SessionNavigator.startActivityIntent(context, new Intent(context, ClassActivitiesJoinActivity.class)
                .putExtra("activityId", activityId)
                .putExtra("type", type));
    }

    @Override
    protected void initView() {
        titleView = findViewById(R.id.tw_title);
        recyclerView = findViewById(R.id.rv_join);
    }

    @Override
    protected int getViewId() {
        return R.layout.activity_join_activities;
    }

    @Override
    protected void initData() {
        String activityId = getIntent().getStringExtra("activityId");
        // A missing "type" extra defaults to 1, so this screen falls back to the sign-up title.
        int type = getIntent().getIntExtra("type", 1);
        titleView.setTitle(type == 1 ? "报名人数" : "投票人数");
        NetworkClient.getInstance().create(ApiService.class).getActivityById(activityId)
                .enqueue(new BaseCallback() {
                    @Override
                    public void onSuccess(Object o) {
                        showMembers((ClassActivitiesModel) o);
                    }

                    public void showMembers(ClassActivitiesModel model) {
                        recyclerView.setLayoutManager(new LinearLayoutManager(ClassActivitiesJoinActivity.this));
                        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
                            @Override
                            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                                super.getItemOffsets(outRect, view, parent, state);
                                outRect.bottom = ResourceUtils.dp2px(1);
                            }
                        });
                        recyclerView.setAdapter(adapter = new MemberAdapter(ClassActivitiesJoinActivity.this));
                        // Members are read from the nested activity object. A response without an
                        // activity makes getActivity() return null, and this line then throws.
                        adapter.setData(model.getActivity().getMember());
                    }
                });
    }

    /**
     * Inner class, so it can use the activity's context and types. mList and loadImage come from
     * BaseAdapter.
     */
    public class MemberAdapter extends BaseAdapter<ClassActivitiesModel.ActivityBean.MemberBean> {

        public MemberAdapter(Context context) {
            super(context);
        }

        @Override
        public BaseViewHolder onCreate(@NonNull ViewGroup parent, int viewType) {
            return new MemberViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_contact, parent, false));
        }

        @Override
        public void onBind(@NonNull BaseViewHolder viewHolder, int position) {
            MemberViewHolder holder = (MemberViewHolder) viewHolder;
            ClassActivitiesModel.ActivityBean.MemberBean itemData = mList.get(position);
            holder.nameView.setText(itemData.getNickName());
            // createdTime must be a decimal string of epoch milliseconds, because Date(long) takes
            // milliseconds. For example "1500000000000" becomes a date in 2017 that is formatted
            // as yyyy/MM/dd HH:mm. A null or non-numeric value makes parseLong throw.
            holder.msgView.setText(DateUtils.format2(
                    new Date(Long.parseLong(itemData.getCreatedTime())) , "yyyy/MM/dd HH:mm"));
            loadImage(itemData.getPortraitUri(), holder.iconView);
        }

        public class MemberViewHolder extends BaseViewHolder {

            private ImageView iconView;
            private TextView nameView;
            private TextView msgView;

            public MemberViewHolder(View itemView) {
                super(itemView);

                iconView = itemView.findViewById(R.id.iv_icon);
                nameView = itemView.findViewById(R.id.tv_name);
                msgView = itemView.findViewById(R.id.tv_msg);
                // The secondary text view is forced visible on every row because it shows the join
                // time.
                msgView.setVisibility(View.VISIBLE);
            }
        }
    }
}

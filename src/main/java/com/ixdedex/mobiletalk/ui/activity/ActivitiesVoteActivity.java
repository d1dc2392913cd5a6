/*
 * Shows one voting activity fetched by its ID and lets the user pick candidates in a two-column
 * grid, then submit a vote. The ID arrives as an intent extra and is read in initView. initData
 * requests the activity, and on success it rebuilds the adapter, sets the button and flags for the
 * activity state in bindActivity, restores the user's earlier picks and fills the candidate list.
 * After a vote is sent, initData runs again, so the screen reloads from the server. The adapter
 * keeps the picks in a SparseBooleanArray keyed by vote ID, and the activity sets its clickable,
 * showCount and maxVotes flags.
 */
package com.ixdedex.mobiletalk.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixdedex.core.http.image.loader.ImageRequestBuilder;
import com.ixdedex.core.utils.AppUtils;
import com.ixdedex.mobiletalk.IxdedexApp;
import com.ixdedex.mobiletalk.R;
import com.ixdedex.mobiletalk.api.ApiService;
import com.ixdedex.mobiletalk.manager.NetworkClient;
import com.ixdedex.mobiletalk.manager.SessionNavigator;
import com.ixdedex.mobiletalk.ui.model.ClassActivitiesModel;
import com.ixdedex.mobiletalk.util.DateUtils;
import com.ixdedex.mobiletalk.util.ImageUrls;
import com.ixdedex.mobiletalk.util.ResourceUtils;
import com.ixdedex.mobiletalk.util.ToastUtils;
import com.ixdedex.mobiletalk.base.BaseActivity;
import com.ixdedex.mobiletalk.base.BaseAdapter;
import com.ixdedex.mobiletalk.base.BaseCallback;
import com.ixdedex.mobiletalk.base.BaseViewHolder;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * <p>描述：投票页面</p>
 */
public class ActivitiesVoteActivity extends BaseActivity {
    /**
     * Read from the intent in initView and sent with both the load request and the vote request.
     */
    private String activityId;       //活动ID

    private TextView nameText;      //活动名
    private TextView endTimeText;   //活动结束时间
    private TextView detailText;    //活动描述
    private ImageView detailImage;  //活动图片
    private TextView voteNumText;   //投票人数
    private TextView voteButton;    //去投票button
    private RecyclerView voteRecycler;
    private VoteAdapter voteAdapter;

    /**
     * Stays null until the first load succeeds, so submitVote and openJoinList treat a null value
     * as "not loaded" and ignore taps.
     */
    private ClassActivitiesModel activityModel;

    /**
     * The extra key "activityId" must match the one initView reads back.
     */
    public static void launch(Context context, String activityId) {
        Intent intent = new Intent(context, ActivitiesVoteActivity.class)
                .putExtra("activityId", activityId);
        SessionNavigator.startActivityIntent(context, intent);
    }

    @Override
    protected int getViewId() {
        return R.layout.activity_vote_activities;
    }

    @Override
    protected void initView() {
        nameText = (TextView) findViewById(R.id.tv_name);
        endTimeText = (TextView) findViewById(R.id.tv_time_end);
        detailText = (TextView) findViewById(R.id.tv_detail);
        detailImage = (ImageView) findViewById(R.id.iv_detail);
        voteNumText = (TextView) findViewById(R.id.tv_num_vote);
        voteButton = (TextView) findViewById(R.id.tv_vote);
        voteRecycler = (RecyclerView) findViewById(R.id.rv_vote);

        // Read before initData runs, because initData sends this ID with its request.
        activityId = getIntent().getStringExtra("activityId");
        //显示progressDialog
        showLoading("正在加载...");
    }

    @Override
    protected void setListener() {
        voteButton.setOnClickListener(this::submitVote);
        voteNumText.setOnClickListener(this::openJoinList);
    }

    /**
     * Acts only once the activity has loaded, while it is running (state 1) and the user has not
     * voted (isJoin 0). In every other case the tap does nothing. Vote IDs are sent as strings,
     * e.g. selections 7 and 12 become {"7", "12"}.
     */
    private void submitVote(View view) {
        if (activityModel != null && activityModel.getActivity().getActivityState() == 1
                && activityModel.getIsJoin() == 0) {
            // voteAdapter is only created in onModelLoaded, so the activityModel null check above
            // is what makes this call safe to reach.
            List<Integer> selectedIds = voteAdapter.getSelectedIds();
            if (selectedIds.size() == 0) {
                ToastUtils.showWarning("请选择投票人!");
            } else {
                showLoading("投票中...");
                String[] ids = new String[selectedIds.size()];
                for (int i = 0; i < selectedIds.size(); i++) {
                    String id = selectedIds.get(i) + "";
                    ids[i] = id;
                }
                NetworkClient
                    .getInstance()
                    .create(ApiService.class)
                    .voteEvent(activityId, ids)
                    .enqueue(new BaseCallback<Object>() {
                        // Success does not close the loading dialog here; the reload closes it in
                        // onModelLoaded, and the adapter is rebuilt with the server's updated vote
                        // option list.
                        @Override
                        public void onSuccess(Object o) {
                            //刷新ui
                            initData();
                        }

                        @Override
                        public void onFail() {
                            // On failure no reload happens, so the dialog must be closed here or
                            // it would stay on screen.
                            closeLoading();
                            super.onFail();
                        }
                    });
            }
        }
    }

    private void openJoinList(View view) {
        if (activityModel == null) {
            return;
        }
        // The ID comes from the loaded model rather than the intent extra, so the null check above
        // is required; 2 is passed as given.
        ClassActivitiesJoinActivity.start(ActivitiesVoteActivity.this,
                activityModel.getActivity().getActivityId(), 2);
    }

    @Override
    protected void initData() {
        //先从服务器获取数据
        NetworkClient
            .getInstance()
            .create(ApiService.class)
            .getActivityById(activityId)
            .enqueue(new BaseCallback<ClassActivitiesModel>() {
                @Override
                public void onSuccess(ClassActivitiesModel model) {
                    onModelLoaded(model);
                }

                // Every load creates a new adapter, so any picks made before a reload are dropped
                // and replaced by the server's vote option string. The adapter must exist before
                // bindActivity, which sets its flags, and selectVotes runs before setData so the
                // first bind already shows the checks.
                public void onModelLoaded(ClassActivitiesModel model) {
                    closeLoading();
                    activityModel = model;
                    //RecyclerView
                    voteRecycler.setLayoutManager(new GridLayoutManager(ActivitiesVoteActivity.this, 2));
                    // With no item animator, the full notifyDataSetChanged after each toggle
                    // redraws the rows without change animations.
                    voteRecycler.setItemAnimator(null);
                    voteRecycler.setAdapter(voteAdapter = new ActivitiesVoteActivity.VoteAdapter(ActivitiesVoteActivity.this));
                    //控件bind数据
                    bindActivity(model);
                    //选中用户
                    voteAdapter.selectVotes(activityModel.getVoteOption());
                    //待投票人列表
                    voteAdapter.setData(activityModel.getActivity().getVoteMember2());
                }
            });
    }

    /**
     * 显示活动信息及投票按钮
     */
    public void bindActivity(ClassActivitiesModel model) {
        // Per the branch comments: 0 deleted, 1 running, 2 stopped, 3 ended. State 0 returns
        // early, so no other field is bound, and the screen finishes after 1500 ms.
        int activityState = model.getActivity().getActivityState();
        if (activityState == 0) {
            ToastUtils.showWarning("活动已删除!");
            IxdedexApp.getHandler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    //关闭界面
                    finish();
                }
            },1500);
            return;
        }

        //处理按钮显示
        if (activityState == 1) {
            //活动开始
            if (model.getIsJoin() == 0) {
                //可以投票
                voteButton.setText("投票");
                voteButton.setClickable(true);
                voteButton.setBackground(ResourceUtils.getDrawable(R.drawable.shape_btn_blue));
                voteAdapter.setClickable(true);
                // maxVotes is only set on this path. In every other state it stays 0, but
                // clickable stays false, so toggleSelection ignores taps anyway.
                voteAdapter.setMaxVotes(model.getActivity().getVoteNum());
            } else {
                //已经投票了
                voteButton.setVisibility(View.GONE);
                voteAdapter.setShowCount(true);
            }
        } else if (activityState == 2) {
            //活动停止
            voteButton.setText("投票已取消");
            // The button is not made unclickable here, but submitVote's state check means a tap in
            // state 2 sends nothing.
            voteButton.setBackground(ResourceUtils.getDrawable(R.drawable.shape_btn_gray));
        } else if (activityState == 3) {
            //活动结束
            voteButton.setText("投票已结束");
            voteAdapter.setShowCount(true);
            voteButton.setBackground(ResourceUtils.getDrawable(R.drawable.shape_btn_gray));
        }

        nameText.setText(model.getActivity().getActivityName());

        // limitDate is parsed as epoch milliseconds for Date. An empty or null value hides the
        // end-time row instead.
        String limitDate = model.getActivity().getLimitDate();
        if(!TextUtils.isEmpty(limitDate)){
            endTimeText.setText("投票截止时间:" + DateUtils.format2(new Date(Long.parseLong(limitDate)), "yyyy-MM-dd HH:mm"));
        }else{
            //隐藏布局
            endTimeText.setVisibility(View.GONE);
        }
        detailText.setText(model.getActivity().getActivityIntro());
        AppUtils.getAppComponent().getImageLoader().loadImage(this,
                ImageRequestBuilder.builder().url(
                        ImageUrls.buildImageUrl(model.getActivity().getActivityPhoto()))
                        .imageView(detailImage).isCenterCrop(true).build());

        voteNumText.setText("已有" + model.getJoinedNum() + "人投票");
    }

    /**
     * Grid adapter for the candidates. Rows can only be toggled when clickable is true, and the
     * vote count is shown only when showCount is true. Selection lives in selectedMap, not in the
     * row data.
     */
    public class VoteAdapter extends BaseAdapter<ClassActivitiesModel.ActivityBean.VoteMember2Bean> {
        private boolean clickable = false;
        private boolean showCount = false;
        private int maxVotes;
        /**
         * Keys are vote IDs and values are whether each is picked. Unpicking stores false instead
         * of removing the key, so readers must check the value, as getSelectedIds does.
         */
        private SparseBooleanArray selectedMap = new SparseBooleanArray();

        public VoteAdapter(Context context) {
            super(context);
        }

        /**
         * Splits a comma list of vote IDs and marks each one picked, skipping empty pieces. For
         * example, "3,,5" selects 3 and 5.
         */
        public void selectVotes(String votes) {
            String[] split = votes.split(",");
            for (int i = 0; i < split.length; i++) {
                if (!TextUtils.isEmpty(split[i])) {
                    selectedMap.put(Integer.parseInt(split[i]), true);
                }
            }
        }

        @Override
        public BaseViewHolder onCreate(@NonNull ViewGroup parent, int viewType) {
            View layout = LayoutInflater.from(mContext).inflate(R.layout.item_activities_vote, parent, false);
            return new ActivitiesVoteActivity.VoteAdapter.VoteViewHolder(layout);
        }

        @Override
        public void onBind(@NonNull BaseViewHolder holder, int position) {
            final VoteViewHolder voteHolder = ((VoteViewHolder) holder);
            final ClassActivitiesModel.ActivityBean.VoteMember2Bean member = mList.get(position);
            //设置头像
            if(!TextUtils.isEmpty(member.getPortraitUri())){
                loadImage(member.getPortraitUri(), voteHolder.avatarImage);
            }
            voteHolder.nameText.setText(member.getVoteName());
            if (showCount) {
                voteHolder.countText.setVisibility(View.VISIBLE);
                voteHolder.countText.setText(member.getBallot() + "票");
            } else {
                voteHolder.countText.setVisibility(View.INVISIBLE);
            }
            //设置check
            voteHolder.checkBox.setChecked(selectedMap.get(member.getVoteID()));
            //item点击
            voteHolder.itemView.setOnClickListener(v -> toggleSelection(voteHolder, member, v));
        }

        /**
         * Checking a box follows the limit: with maxVotes 1, every earlier pick is cleared first,
         * so the new pick replaces it. Otherwise the tap is ignored once the count reaches
         * maxVotes. For example, with a limit of 3 and IDs 4, 7 and 9 picked, a fourth tap does
         * nothing, while tapping 7 unchecks it.
         */
        private void toggleSelection(VoteViewHolder voteHolder, ClassActivitiesModel.ActivityBean.VoteMember2Bean member, View v) {
            if (!clickable) {
                return;
            }
            boolean checked = voteHolder.checkBox.isChecked();
            if (!checked) {
                //当前选中先不考虑
                if (maxVotes == 1) {
                    //如果只能选1票,把之前选中的取消勾选
                    for (int i = 0; i < selectedMap.size(); i++) {
                        // put on a key that already exists keeps the map's size and order, so
                        // index-based iteration stays valid while values are cleared.
                        if (selectedMap.valueAt(i)) selectedMap.put(selectedMap.keyAt(i), false);
                    }
                } else {
                    if(getSelectedIds().size() == maxVotes) return;
                }
            }
            //反转check
            voteHolder.checkBox.setChecked(!checked);
            selectedMap.put(member.getVoteID(), !checked);
            // A full refresh is needed because in single-choice mode other rows may have just been
            // unchecked.
            notifyDataSetChanged();
        }

        public void setClickable(boolean clickable) {
            this.clickable = clickable;
        }

        public void setShowCount(boolean showCount) {
            this.showCount = showCount;
        }

        public void setMaxVotes(int maxVotes) {
            this.maxVotes = maxVotes;
        }

        /**
         * Returns only IDs whose value is true, in ascending ID order, since SparseBooleanArray
         * keeps its keys sorted.
         */
        public List<Integer> getSelectedIds() {
            List<Integer> selectIds = new ArrayList<>();
            for (int i = 0; i < selectedMap.size(); i++) {
                if (selectedMap.valueAt(i)) selectIds.add(selectedMap.keyAt(i));
            }
            return selectIds;
        }

        public class VoteViewHolder extends BaseViewHolder {
            //投票人名字、头像
            private CheckBox  checkBox;
            private ImageView avatarImage;
            private TextView  nameText;
            private TextView  countText;

            public VoteViewHolder(View itemView) {
                super(itemView);
                checkBox = itemView.findViewById(R.id.cb_select);
                avatarImage = itemView.findViewById(R.id.iv_select);
                nameText = itemView.findViewById(R.id.tv_name);
                countText = itemView.findViewById(R.id.tv_count);
            }
        }
    }
}

/*
 * Shows who has submitted homework for one task group and execution time. start() packs both
 * values into the intent. initView() builds a one-column list with an empty view. initData() reads
 * the values back, requests the statistics and turns each returned map into a MemberInfo row,
 * which SubmitInfoAdapter binds as avatar plus nickname. The success callback relies on
 * submitAdapter having already been created by initView().
 */
package com.ixdedex.mobiletalk.ui.activity.hw;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.chad.library.adapter.base.BaseViewHolder;
import com.ixdedex.core.base.BaseAdapter;
import com.ixdedex.core.utils.RxUtils;
import com.ixdedex.mobiletalk.R;
import com.ixdedex.mobiletalk.api.HomeworkApi;
import com.ixdedex.mobiletalk.manager.NetworkClient;
import com.ixdedex.mobiletalk.util.ImageUrls;
import com.ixdedex.mobiletalk.util.ResourceUtils;
import com.ixdedex.mobiletalk.base.BaseActivity;
import com.ixdedex.mobiletalk.base.BaseModel;
import com.ixdedex.mobiletalk.base.BaseNetworkSubscriber;
import com.trello.rxlifecycle2.android.ActivityEvent;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/**
 * 作业提交信息页面
 */
public class HWSubmitInfoActivity extends BaseActivity {

    /**
     * Created in initView() and given a new list on each successful statistics response.
     */
    private SubmitInfoAdapter submitAdapter;
    private String homeworkGroupId;
    /**
     * Read from the intent, defaulting to 0 when the extra is missing, and sent to the API as a
     * decimal string, so a missing time goes out as "0".
     */
    private long homeworkExecuteTime;

    /**
     * @param homeworkGroupId 任务组id
     * @param executeTime     任务执行时间
     */
    public static void start(Context context, String homeworkGroupId, long executeTime) {
        // These extra keys must match the ones read in initData(); a mismatch would leave the
        // group id null and the time 0.
        Intent intent = new Intent(context, HWSubmitInfoActivity.class);
        intent.putExtra("key_task_group_id", homeworkGroupId);
        intent.putExtra("key_task_execute_time", executeTime);
        context.startActivity(intent);
    }

    @Override
    protected int getViewId() {
        return R.layout.activity_submit_info;
    }

    @Override
    protected void initView() {
        RecyclerView rvSubmit = findViewById(R.id.rv_hw_submit_info);
        rvSubmit.setLayoutManager(new LinearLayoutManager(this));
        // With no item animator, setNewData() swaps the rows without change animations.
        rvSubmit.setItemAnimator(null);
        // A 1dp bottom offset under every row leaves a gap that acts as the divider.
        rvSubmit.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                //底部的分割线
                outRect.bottom = ResourceUtils.dp2px(1);
            }
        });
        submitAdapter = new SubmitInfoAdapter();
        // The adapter shows this view while its list is empty, both before the response arrives
        // and after an empty result.
        submitAdapter.setEmptyView(LayoutInflater.from(this).inflate(R.layout.layout_empty_view, null));
        rvSubmit.setAdapter(submitAdapter);
    }

    @SuppressLint("CheckResult")
    @Override
    protected void initData() {
        homeworkGroupId = getIntent().getStringExtra("key_task_group_id");
        homeworkExecuteTime = getIntent().getLongExtra("key_task_execute_time", 0);

        // Runs the request on the io scheduler, delivers the result on the main thread, and binds
        // it through RxUtils to ActivityEvent.DESTROY.
        NetworkClient.getInstance().create(HomeworkApi.class)
                .getHomeworkStatistics(homeworkGroupId, String.valueOf(homeworkExecuteTime))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(RxUtils.bindUntilEvent(this, ActivityEvent.DESTROY))
                .subscribe(new BaseNetworkSubscriber<BaseModel<List<Map<String, String>>>>() {
                    @Override
                    public void onSuccess(BaseModel<List<Map<String, String>>> model) {
                        // Each map is read by the keys "portraitUri" and "nickName"; a missing key
                        // gives null, which is passed on as is for the name and through
                        // ImageUrls.buildImageUrl for the avatar.
                        List<Map<String, String>> datas = model.data;
                        List<MemberInfo> infos = new ArrayList<>();
                        for (int i = 0; i < datas.size(); i++) {
                            Map<String, String> data = datas.get(i);

                            MemberInfo info = new MemberInfo(ImageUrls.buildImageUrl(data.get("portraitUri")), data.get("nickName"));
                            infos.add(info);
                        }
                        // Replaces any earlier rows rather than appending, so a repeated response
                        // does not duplicate members.
                        submitAdapter.setNewData(infos);
                    }
                });
    }

    /**
     * Row value holding the avatar URL, already built by ImageUrls in initData(), and the nickname
     * to display.
     */
    public static class MemberInfo {

        private String avatarUrl;
        private String nickName;

        public MemberInfo(String avatarUrl, String nickName) {
            this.avatarUrl = avatarUrl;
            this.nickName = nickName;
        }

        public String getAvatarUrl() {
            return avatarUrl;
        }

        public String getNickName() {
            return nickName;
        }
    }

    private static class SubmitInfoAdapter extends BaseAdapter {

        /**
         * initData() fills this adapter only with MemberInfo objects, so the cast holds.
         */
        @Override
        public void convert(BaseViewHolder holder, Object item, int position) {
            bindItem(holder, (MemberInfo) item, position);
        }

        public SubmitInfoAdapter() {
            super(R.layout.item_hw_submit_info);
        }

        public void bindItem(BaseViewHolder holder, MemberInfo memberInfo, int position) {
            ImageView ivAvatar = holder.getView(R.id.iv_avatar);
            RequestOptions options = new RequestOptions();
            // Glide.with(ivAvatar) ties the request to the view, and into() replaces any earlier
            // load on a recycled view; RoundedCorners clips the avatar to a 10dp corner radius.
            Glide.with(ivAvatar).load(memberInfo.getAvatarUrl())
                    .apply(options
                            .transform(new RoundedCorners(ResourceUtils.dp2px(10))))
                    .into(ivAvatar);
            holder.setText(R.id.tv_nickname, memberInfo.getNickName());
        }
    }

}

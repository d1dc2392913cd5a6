/*
 * Shows an overview of one homework task and decides which action buttons appear. initData() reads
 * the task group id, homework id and execute time from the intent and calls loadSynopsis(false).
 * Its response goes to renderSynopsis(), which fills the dated title, description, attachment
 * grid, group, receiver name and times. An IndexHolder event delivered to onHomeworkSubmit()
 * reloads with true, which skips those fields and refreshes only the submit count and the buttons
 * derived from the new homeworkStatus. Attachments arrive as a JSON string that is parsed into
 * ImageInfo items for PhotoGridAdapter, whose tap opens a photo preview.
 */
package com.ixdedex.mobiletalk.ui.activity.hw;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixdedex.core.utils.DateUtils;
import com.ixdedex.core.utils.RxUtils;
import com.ixdedex.core.widget.SquareImageView;
import com.ixdedex.mobiletalk.R;
import com.ixdedex.mobiletalk.api.HomeworkApi;
import com.ixdedex.mobiletalk.manager.NetworkClient;
import com.ixdedex.mobiletalk.util.ImageUrls;
import com.ixdedex.mobiletalk.util.ResourceUtils;
import com.ixdedex.mobiletalk.base.BaseActivity;
import com.ixdedex.mobiletalk.base.BaseAdapter;
import com.ixdedex.mobiletalk.base.BaseModel;
import com.ixdedex.mobiletalk.base.BaseNetworkSubscriber;
import com.ixdedex.mobiletalk.base.BaseViewHolder;
import com.ixdedex.mobiletalk.ui.activity.PhotoPreviewActivity;
import com.ixdedex.mobiletalk.ui.cache.IndexHolder;
import com.ixdedex.mobiletalk.ui.model.HWSynopsisModel;
import com.ixdedex.mobiletalk.ui.widget.TitleView;
import com.trello.rxlifecycle2.android.ActivityEvent;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.simple.eventbus.Subscriber;

/**
 * <p/>
 *     作业总览
 */
public class HWSynopsisActivity extends BaseActivity implements View.OnClickListener {

    private String homeWorkId;
    private long taskExecuteTime;
    /**
     * Set in initData() and reused by every loadSynopsis() call, including reloads triggered by
     * onHomeworkSubmit().
     */
    private String taskGroupId;

    //标题视图
    private TitleView titleView;
    private TextView titleTextView;
    private TextView descriptionView;
    private RecyclerView infoList;         //展示用于图片的视图列表
    private TextView fromView;
    private TextView pickNameView;
    private TextView timeView;
    private TextView submitTimeView;
    private TextView submitStatusView;
    private TextView viewDetailButton;
    private TextView submitButton;

    /**
     * Last status received from the server, overwritten on each render; it selects the case in the
     * button switch of renderSynopsis().
     */
    private int homeworkStatus;


    @Override
    protected int getViewId() {
        return R.layout.activity_hw_synopsis;
    }

    @Override
    protected void initView() {
        infoList = findViewById(R.id.rv_infos);
        // Two columns, so the attachment images sit side by side in pairs.
        infoList.setLayoutManager(new GridLayoutManager(this, 2));
        // A fixed size lets adapter changes skip re-measuring the list itself, and nested
        // scrolling is turned off for the grid.
        infoList.setHasFixedSize(true);
        infoList.setNestedScrollingEnabled(false);

        titleView = findViewById(R.id.title_synopsis);
        titleTextView = findViewById(R.id.tv_hw_title); //作业主题
        descriptionView = findViewById(R.id.tv_hw_description); //任务描述
        fromView = findViewById(R.id.tv_hw_from); //来自哪个小组
        pickNameView = findViewById(R.id.tv_pick_name); //领取作业人名字
        timeView = findViewById(R.id.tv_time); //任务到达时间
        submitStatusView = findViewById(R.id.tv_submit_status); //提交作业人数状态
        viewDetailButton = findViewById(R.id.tv_hw_view_detail); //查看作业详情
        submitButton = findViewById(R.id.tv_hw_submit); //提交作业
        submitTimeView = findViewById(R.id.tv_submit_time);//提交时间
    }

    @Override
    protected void setListener() {
        viewDetailButton.setOnClickListener(this);
        submitButton.setOnClickListener(this);

        titleView.setOnBackListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @SuppressLint("CheckResult")
    @Override
    protected void initData() {
        taskGroupId = getIntent().getStringExtra("key_group_id");
        homeWorkId = getIntent().getStringExtra("key_home_work_id");
        // Missing extras leave the ids null and the time 0, and the request is sent with whatever
        // was read.
        taskExecuteTime = getIntent().getLongExtra("key_task_execute_time", 0l);
        // Placeholder title until the response replaces it with the dated one.
        titleView.setTitle("作业");
        loadSynopsis(false);
    }

    /**
     * isLoad is only passed on to renderSynopsis(): false for the first load, true for a refresh
     * after an IndexHolder event.
     */
    private void loadSynopsis(boolean isLoad) {
        NetworkClient.getInstance().create(HomeworkApi.class)
                .getHomeworkTaskInfo(taskGroupId, homeWorkId, taskExecuteTime)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(RxUtils.bindUntilEvent(this, ActivityEvent.DESTROY))
                .subscribe(new BaseNetworkSubscriber<BaseModel<HWSynopsisModel>>() {
                    @Override
                    public void onSuccess(BaseModel<HWSynopsisModel> homeworkDesModel) {
                        renderSynopsis(homeworkDesModel, isLoad);
                    }
                });
    }

    private void renderSynopsis(BaseModel<HWSynopsisModel> homeworkDesModel, boolean isLoad) {
        HWSynopsisModel des = homeworkDesModel.data;
        if (!isLoad) {
            // The title becomes the task date plus 作业; the pattern pads the day to two digits but
            // not the month.
            titleView.setTitle(DateUtils.formatTime(des.getTaskTime(), "M月dd日") + "作业");
            titleTextView.setText(des.getTaskName());

            String description = des.getTaskInfo();
            // An empty or null description hides the view instead of leaving a blank line.
            if (TextUtils.isEmpty(description)) {
                descriptionView.setVisibility(View.GONE);
            } else {
                descriptionView.setVisibility(View.VISIBLE);
                descriptionView.setText(description);
            }

            //作业附件
            String portraitUrl = des.getPortraitUri();
            // portraitUri holds a JSON array string of objects with width, height and image
            // fields; each object becomes one ImageInfo.
            if (!TextUtils.isEmpty(portraitUrl)) {
                infoList.setVisibility(View.VISIBLE);
                try {
                    // A new adapter is built on each full render and replaces the previous one.
                    PhotoGridAdapter mediumGridAdapter = new PhotoGridAdapter(this);
                    List<ImageInfo> infos = new ArrayList<>();
                    JSONArray portraitUri = new JSONArray(portraitUrl);
                    int length = portraitUri.length();
                    for (int i = 0; i < length; i++) {
                        JSONObject portraitUriString = portraitUri.getJSONObject(i);
                        // optInt yields 0 when width or height is absent, but getString throws
                        // when "image" is missing, which sends control to the catch.
                        ImageInfo imageInfo = new ImageInfo(portraitUriString.optInt("width"), portraitUriString.optInt("height"), portraitUriString.getString("image"));
                        infos.add(imageInfo);
                    }

                    mediumGridAdapter.setData(infos);
                    infoList.setAdapter(mediumGridAdapter);
                } catch (JSONException e) {
                    // On malformed JSON or a missing "image" the grid stays visible and no new
                    // adapter is set.
                    e.printStackTrace();
                }
            } else {
                infoList.setVisibility(View.GONE);
            }

            String groupName = des.getGroupName();
            if (!TextUtils.isEmpty(groupName)) {
                fromView.setVisibility(View.VISIBLE);
                fromView.setText(groupName);
            } else {
                fromView.setVisibility(View.GONE);
            }

            String receiverName = des.getpNickName();
            if (!TextUtils.isEmpty(receiverName)) {
                pickNameView.setVisibility(View.VISIBLE);
                pickNameView.setText(receiverName);
            } else {
                pickNameView.setVisibility(View.GONE);
            }

            long time = des.getTaskTime();
            // A task time of 0 is treated as unset and hides the time view.
            if (0 != time) {
                timeView.setVisibility(View.VISIBLE);
                timeView.setText(DateUtils.formatDate(new Date(time), "MM/dd HH:mm"));
            } else {
                timeView.setVisibility(View.GONE);
            }

            submitTimeView.setText(des.getExecuteTime());
        }

        // Runs on every load, first or refresh; for example, a count of 3 is shown as 已有3人提交作业.
        int submitNumber = des.getSubmitCount();
        submitStatusView.setText(String.format("已有%s人提交作业", submitNumber));
        submitStatusView.setOnClickListener(this);

        homeworkStatus = des.getHomeWorkStatus();
        // Status 0 shows only the submit button. Status 1 adds the detail button and keeps submit
        // only when getCanSubmit() is 1. Statuses 2 and 3 switch the text to the correction string
        // and require both getNeedRevise() and getCanSubmit() to be 1. Status 4 shows only the
        // detail button. Any other value leaves both buttons as the layout or the previous render
        // set them.
        switch (homeworkStatus) {
            case 0:
                submitButton.setText(getString(R.string.hw_submit_confirm));
                viewDetailButton.setVisibility(View.GONE);
                submitButton.setVisibility(View.VISIBLE);
                break;

            case 1:
                viewDetailButton.setVisibility(View.VISIBLE);
                submitButton.setText(getString(R.string.hw_submit_confirm));
                if (des.getCanSubmit() == 1) {
                    submitButton.setVisibility(View.VISIBLE);
                } else {
                    submitButton.setVisibility(View.GONE);
                }
                break;

            case 2:
                viewDetailButton.setVisibility(View.VISIBLE);
                submitButton.setText(getString(R.string.hw_submit_correction));
                if (des.getNeedRevise() == 1 && des.getCanSubmit() == 1) {
                    submitButton.setVisibility(View.VISIBLE);
                } else {
                    submitButton.setVisibility(View.GONE);
                }

                break;

            case 3:
                viewDetailButton.setVisibility(View.VISIBLE);
                submitButton.setText(getString(R.string.hw_submit_correction));
                if (des.getNeedRevise() == 1 && des.getCanSubmit() == 1) {
                    submitButton.setVisibility(View.VISIBLE);
                } else {
                    submitButton.setVisibility(View.GONE);
                }
                break;

            case 4:
                viewDetailButton.setVisibility(View.VISIBLE);
                submitButton.setVisibility(View.GONE);
                break;
        }

    }

    @Override
    public void onClick(View v) {
    }

    /**
     * Runs for each delivered IndexHolder event whatever its index, and reloads with true so only
     * the count and the buttons change.
     */
    @Subscriber
    public void onHomeworkSubmit(IndexHolder holder) {
        loadSynopsis(true);
    }

    /**
     * 图片信息
     */
    private static final class ImageInfo {
        /**
         * Width and height come from the attachment JSON and are 0 when absent.
         */
        protected int width;
        protected int height;
        /**
         * Stored exactly as read from the JSON; ImageUrls.buildImageUrl is applied to it only when
         * the preview opens.
         */
        protected String imageUrl;

        public ImageInfo(int width, int height, String imageUrl) {
            this.width = width;
            this.height = height;
            this.imageUrl = imageUrl;
        }
    }

    /**
     * 作业总览页面的图片
     */
    private static final class PhotoGridAdapter extends BaseAdapter<ImageInfo> {

        public PhotoGridAdapter(Context context) {
            super(context);
        }

        @Override
        public BaseViewHolder onCreate(@NonNull ViewGroup parent, int layoutId) {
            SquareImageView imageView = new SquareImageView(parent.getContext());
            // CENTER_CROP fills the cell and crops whatever overflows it.
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            GridLayoutManager.LayoutParams layoutParams = new GridLayoutManager.LayoutParams(-1, -2);
            layoutParams.topMargin = ResourceUtils.dp2px(3);
            layoutParams.leftMargin = ResourceUtils.dp2px(7);
            imageView.setLayoutParams(layoutParams);
            return new BaseViewHolder(imageView);
        }

        @Override
        public void onBind(@NonNull BaseViewHolder viewHolder, int position) {
            ImageView iv = (ImageView) viewHolder.itemView;
            // Tapping opens PhotoPreviewActivity with the full URL built from the item's stored
            // image value, while loadImage below receives the stored value unchanged.
            iv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    PhotoPreviewActivity.start(mContext, false, ImageUrls.buildImageUrl(mList.get(position).imageUrl));
                }
            });
            loadImage(mList.get(position).imageUrl, iv);
        }
    }
}

/*
 * Shows the details of one class activity loaded by id from the server, and lets the user sign up
 * for it or cancel. start passes the id as the "activityId" extra, and initData reads that extra
 * and fetches the activity. The callback stores the result in activityModel before showActivity
 * fills the views. The sign button and the join-count text both read activityModel, so they act
 * only after that load has returned. Sign-up and cancel then change the stored model and the count
 * texts in place instead of reloading.
 */
package com.ixdedex.mobiletalk.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixdedex.core.http.image.loader.ImageRequestBuilder;
import com.ixdedex.core.utils.AppUtils;
import com.ixdedex.mobiletalk.IxdedexApp;
import com.ixdedex.mobiletalk.R;
import com.ixdedex.mobiletalk.api.ApiService;
import com.ixdedex.mobiletalk.util.DateUtils;
import com.ixdedex.mobiletalk.util.ImageUrls;
import com.ixdedex.mobiletalk.util.ResourceUtils;
import com.ixdedex.mobiletalk.util.ToastUtils;
import com.ixdedex.mobiletalk.base.BaseActivity;
import com.ixdedex.mobiletalk.base.BaseCallback;
import com.ixdedex.mobiletalk.manager.NetworkClient;
import com.ixdedex.mobiletalk.manager.SessionNavigator;
import com.ixdedex.mobiletalk.ui.model.ClassActivitiesModel;

import java.util.Date;

public class ActivitiesSignUpActivity extends BaseActivity {
    private TextView nameView;
    private TextView endTimeView;
    private TextView startTimeView;
    private TextView numView;
    private TextView addressView;
    private TextView detailView;
    private ImageView detailImage;
    private TextView numSignView;
    private TextView signButton;
    /**
     * Id from the launching intent, used for the fetch and for the join and cancel requests.
     */
    private String activityId;
    /**
     * Last loaded activity: null until getActivityById succeeds, then changed in place by the sign
     * and cancel callbacks.
     */
    private ClassActivitiesModel activityModel;

    /**
     * The extra key must match the one initData reads.
     */
    public static void start(Context context, String classActivityId) {
        SessionNavigator.startActivityIntent(context, new Intent(context, ActivitiesSignUpActivity.class).putExtra("activityId", classActivityId));
    }

    @Override
    protected void initView() {
        nameView = findViewById(R.id.tv_name);
        endTimeView = findViewById(R.id.tv_time_end);
        startTimeView = findViewById(R.id.tv_time_on);
        numView = findViewById(R.id.tv_num);
        addressView = findViewById(R.id.tv_address);
        detailView = findViewById(R.id.tv_detail);
        detailImage = findViewById(R.id.iv_detail);
        numSignView = findViewById(R.id.tv_num_sign);
        signButton = findViewById(R.id.tv_sign);
    }


    @Override
    protected void setListener() {
        signButton.setOnClickListener(v -> onSignClick(v));
        numSignView.setOnClickListener(v -> onJoinListClick(v));
    }

    /**
     * Does nothing until the load in initData has set activityModel. Taps do nothing unless the
     * state is 1, even though the button is never made unclickable for other
     * states.
     */
    private void onSignClick(View v) {
        if (activityModel != null && activityModel.getActivity().getActivityState() == 1) {
            // An isJoin of 0 means the user is not signed up yet, so the tap signs up; any other
            // value makes the tap cancel.
            if (activityModel.getIsJoin() == 0) {
                showLoading("报名中...");
                NetworkClient.getInstance().create(ApiService.class).addActivity(activityId).enqueue(new BaseCallback<Object>() {
                    @Override
                    public void onSuccess(Object result) {
                        closeLoading();
                        // The model is changed instead of reloaded: with 4 joined out of 10
                        // groups, a sign-up shows 5/10 and the count text shows 5.
                        activityModel.setIsJoin(1);
                        activityModel.setJoinedNum(activityModel.getJoinedNum() + 1);
                        signButton.setText("取消报名");
                        numView.setText("报名人数: " + activityModel.getJoinedNum() + "/" + activityModel.getGroupNums());
                        numSignView.setText("已有" + activityModel.getJoinedNum() + "人报名");
                    }
                });

            } else {
                showLoading("取消中...");
                NetworkClient.getInstance().create(ApiService.class).cancelActivity(activityId).enqueue(new BaseCallback<Object>() {
                    @Override
                    public void onSuccess(Object result) {
                        closeLoading();
                        // Mirrors the sign-up branch: the count drops by one and the button goes
                        // back to the sign-up text.
                        activityModel.setIsJoin(0);
                        activityModel.setJoinedNum(activityModel.getJoinedNum() - 1);
                        signButton.setText("报名");
                        numView.setText("报名人数: " + activityModel.getJoinedNum() + "/" + activityModel.getGroupNums());
                        numSignView.setText("已有" + activityModel.getJoinedNum() + "人报名");
                    }
                });
            }
        }
    }

    private void onJoinListClick(View v) {
        // A tap before the load returns has no model to read an id from, so it is ignored.
        if (activityModel == null) {
            return;
        }
        ClassActivitiesJoinActivity.start(this, activityModel.getActivity().getActivityId(), 1);
    }

    @Override
    protected void initData() {
        activityId = getIntent().getStringExtra("activityId");
        NetworkClient.getInstance().create(ApiService.class).getActivityById(activityId).enqueue(new BaseCallback<ClassActivitiesModel>() {
            @Override
            public void onSuccess(ClassActivitiesModel result) {
                handleResult(result);
            }

            public void handleResult(ClassActivitiesModel result) {
                // The model is stored before showActivity runs, so the click handlers have it even
                // when state 0 makes showActivity return early.
                activityModel = result;
                showActivity(result);
            }
        });
    }

    /**
     * Sets the button from the activity state, then fills the name, times, counts, address, intro
     * and image from the result.
     */
    public void showActivity(ClassActivitiesModel result) {
        //  0: 已删除 1:报名中 2:活动已取消 3:报名已结束
        if (result.getActivity().getActivityState() == 0) {
            ToastUtils.showWarning("活动已删除!");
            // State 0 shows a warning and closes the screen 1500 ms later through the app handler;
            // the return means no other view is filled.
            IxdedexApp.getHandler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    finish();
                }
            }, 1500);
            return;
        } else if (result.getActivity().getActivityState() == 1) {
            //报名中
            if (result.getIsJoin() == 0) {
                signButton.setText("报名");
            } else {
                signButton.setText("取消报名");
            }
            // Only state 1 makes the button clickable and blue. States 2 and 3 change only the
            // text and set a gray background. A state outside 0 to 3 leaves the button as the
            // layout set it.
            signButton.setClickable(true);
            signButton.setBackground(ResourceUtils.getDrawable(R.drawable.shape_btn_blue));
        } else if (result.getActivity().getActivityState() == 2) {
            //活动已取消
            signButton.setText("活动已取消");
            signButton.setBackground(ResourceUtils.getDrawable(R.drawable.shape_btn_gray));
        } else if (result.getActivity().getActivityState() == 3) {
            //报名已结束
            signButton.setText("报名已结束");
            signButton.setBackground(ResourceUtils.getDrawable(R.drawable.shape_btn_gray));
        }

        nameView.setText(result.getActivity().getActivityName());
        String stopTime = result.getActivity().getLimitDate();
        // Dates arrive as strings of epoch milliseconds. An empty value hides the row, while a
        // value that fails to parse is caught and leaves the row's layout text showing.
        if (!TextUtils.isEmpty(stopTime)) {
            try {
                endTimeView.setText("报名截止:" + DateUtils.format2(new Date(Long.parseLong(stopTime)), "yyyy-MM-dd HH:mm"));
            } catch (Exception e) {

            }
        } else {
            endTimeView.setVisibility(View.GONE);
        }
        // Handled the same way as the deadline above.
        String startTime = result.getActivity().getStartDate();
        if (!TextUtils.isEmpty(startTime)) {
            try {
                startTimeView.setText("活动开始:" + DateUtils.format2(new Date(Long.parseLong(startTime)), "yyyy-MM-dd HH:mm"));
            } catch (Exception e) {

            }
        } else {
            startTimeView.setVisibility(View.GONE);
        }
        //报名人数: xx/xx
        numView.setText("报名人数: " + result.getJoinedNum() + "/" + result.getGroupNums());
        addressView.setText("活动地址: " + result.getActivity().getAddress());
        detailView.setText(result.getActivity().getActivityIntro());
        // The photo field is turned into a full URL by ImageUrls.buildImageUrl and loaded into
        // detailImage through the app component's image loader.
        AppUtils.getAppComponent().imageLoader().loadImage(this,
                ImageRequestBuilder.builder()
                        .url(ImageUrls.buildImageUrl(result.getActivity().getActivityPhoto()))
                        .imageView(detailImage)
                        .option(true)
                        .build());
        numSignView.setText("已有" + result.getJoinedNum() + "人报名");
    }

    @Override
    protected int getViewId() {
        return R.layout.activity_signup_activities;
    }

}

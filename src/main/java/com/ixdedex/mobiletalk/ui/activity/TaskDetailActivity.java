/*
 * Shows one task, fetched by the taskId in the start intent, and lets the user report it as
 * completed or failed. The server returns the task as a string map. Its status decides whether the
 * report buttons or a status icon appears. A report reply opens a result panel with the points
 * total and swaps the buttons for the status icon. The click handlers use taskId, which initData
 * sets.
 */
package com.ixdedex.mobiletalk.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixdedex.mobiletalk.R;
import com.ixdedex.mobiletalk.api.MobileTalkApi;
import com.ixdedex.mobiletalk.util.DateUtils;
import com.ixdedex.mobiletalk.util.AppLogger;
import com.ixdedex.mobiletalk.util.NetworkUtils;
import com.ixdedex.mobiletalk.base.BaseActivity;
import com.ixdedex.mobiletalk.base.BaseCallback;
import com.ixdedex.mobiletalk.manager.SessionNavigator;
import com.ixdedex.mobiletalk.manager.NetworkClient;

import java.util.Date;
import java.util.Map;

public class TaskDetailActivity extends BaseActivity{

    private TextView nameView, contentView, dateView, timeView, completeButton, failButton, integralText;
    private ImageView statusIcon, integralIcon, closeIcon;
    private RelativeLayout successLayout;
    /**
     * Defaults to 0 when the intent carries no taskId.
     */
    private int taskId;

    public static void start(Context context, int taskId) {
        Intent intent = new Intent(context, TaskDetailActivity.class);
        intent.putExtra("taskId", taskId);
        SessionNavigator.startActivityIntent(context, intent);
    }

    @Override
    protected void initView() {
        contentView = findViewById(R.id.tv_content);
        nameView = findViewById(R.id.tv_name);
        timeView = findViewById(R.id.tv_time);
        dateView = findViewById(R.id.tv_date);
        completeButton = findViewById(R.id.tv_complete);
        failButton = findViewById(R.id.tv_fail);
        statusIcon = findViewById(R.id.iv_status);
        integralIcon = findViewById(R.id.iv_integral);
        integralText = findViewById(R.id.tv_integral);
        closeIcon = findViewById(R.id.iv_close);
        successLayout = findViewById(R.id.rlyt_succ);
    }

    @Override
    protected void initData() {
        taskId = getIntent().getIntExtra("taskId", 0);
        NetworkClient.getInstance().create(MobileTalkApi.class).getTaskInfo(taskId).enqueue(new BaseCallback<Map<String, String>>() {
            @Override
            public void onSuccess(Map<String, String> stringStringMap) {
                showTaskDetail(stringStringMap);
            }

            private void showTaskDetail(Map<String, String> stringStringMap) {
                String taskStatus = stringStringMap.get("taskStatus");
                // A missing taskTime falls back to the current time, so the labels show now.
                // Otherwise the string is parsed as epoch milliseconds, and Long.parseLong throws
                // NumberFormatException on a non-numeric value.
                long tagTime = Long.parseLong(stringStringMap.get("taskTime") == null ? System.currentTimeMillis() + "" : stringStringMap.get("taskTime"));

                AppLogger.debug("taskStatus = " + taskStatus);
                nameView.setText(stringStringMap.get("nickName"));
                contentView.setText(stringStringMap.get("taskName"));
                // Both labels come from the same instant, split into a yyyy-MM-dd date and an
                // HH:mm time.
                dateView.setText(DateUtils.format2(new Date(tagTime), "yyyy-MM-dd"));
                timeView.setText(DateUtils.format2(new Date(tagTime), "HH:mm"));
                // Status "3" shows the complete and fail buttons only once the task time has
                // passed; before then neither the buttons nor the icon appear. Any other status
                // shows the icon, using the success image for "2" and the fail image otherwise.
                // Example: status "3" with taskTime an hour ahead leaves both buttons hidden.
                if (taskStatus.equals("3")) {
                    if (System.currentTimeMillis() > tagTime) {
                        completeButton.setVisibility(View.VISIBLE);
                        failButton.setVisibility(View.VISIBLE);
                    }
                } else {
                    statusIcon.setVisibility(View.VISIBLE);
                    if (taskStatus.equals("2")) {
                        statusIcon.setImageResource(R.mipmap.task_succ);
                    } else {
                        statusIcon.setImageResource(R.mipmap.task_fail);
                    }
                }
            }
        });
    }

    @Override
    protected void setListener() {
        completeButton.setOnClickListener(this::onClick);
        failButton.setOnClickListener(this::onClick);
        closeIcon.setOnClickListener(this::onClick);
    }

    /**
     * Complete sends result 2 and fail sends 1; the close icon only hides the result panel.
     */
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_complete:
                submitTaskResult(2);
                break;
            case R.id.tv_fail:
                submitTaskResult(1);
                break;
            case R.id.iv_close:
                successLayout.setVisibility(View.GONE);
                break;
        }
    }

    private void submitTaskResult(int result) {
        // With no connection a tap does nothing: no request is made and no message is shown.
        if (NetworkUtils.isConnected(this)) {
            NetworkClient.getInstance().create(MobileTalkApi.class).updateTaskStatus(result, taskId).enqueue(new BaseCallback<Integer>() {
                @Override
                public void onSuccess(Integer integer) {
                    showResult(integer);
                }

                private void showResult(Integer integer) {
                    // Every styling choice keys off result == 2, so a completed report gets the
                    // success images and colour and a failed one gets the fail set; the returned
                    // integer is shown after the total-points label.
                    integralIcon.setImageResource(result == 2 ? R.mipmap.task_succ_bg : R.mipmap.task_fail_bg);
                    closeIcon.setImageResource(result == 2 ? R.mipmap.icon_integral_close_succ : R.mipmap.icon_integral_close_fail);
                    integralText.setTextColor(Color.parseColor(result == 2 ? "#ff772d" : "#0a6e05"));
                    integralText.setText("总积分:" + integer.intValue());
                    successLayout.setVisibility(View.VISIBLE);
                    statusIcon.setVisibility(View.VISIBLE);
                    statusIcon.setImageResource(result == 2 ? R.mipmap.task_succ : R.mipmap.task_fail);
                    // Hiding both buttons stops a second report from this screen.
                    completeButton.setVisibility(View.GONE);
                    failButton.setVisibility(View.GONE);
                }
            });

        }
    }

    @Override
    protected int getViewId() {
        return R.layout.activity_task_detail;
    }
}

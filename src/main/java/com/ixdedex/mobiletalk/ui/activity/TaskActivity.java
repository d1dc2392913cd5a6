/*
 * Lists the tasks of the account passed in the start intent, either the signed-in user's own list
 * or another user's list fetched by account. Ownership means AccountInfo's account equals
 * mAccount. The same check chooses the endpoint, lets row taps open details and adds the swipe
 * delete menu, so only the owner can open or delete a task. A delete goes to the server first, and
 * the local list and adapter are updated only when it succeeds.
 */
package com.ixdedex.mobiletalk.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.RelativeLayout;

import com.ixdedex.mobiletalk.R;
import com.ixdedex.mobiletalk.api.MobileTalkApi;
import com.ixdedex.mobiletalk.util.ResourceUtils;
import com.ixdedex.mobiletalk.base.BaseActivity;
import com.ixdedex.mobiletalk.base.BaseCallback;
import com.ixdedex.mobiletalk.constants.AccountInfo;
import com.ixdedex.mobiletalk.manager.NetworkClient;
import com.ixdedex.mobiletalk.manager.SessionNavigator;
import com.ixdedex.mobiletalk.ui.adapter.TaskAdapter;
import com.ixdedex.mobiletalk.ui.model.TaskModel;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuRecyclerView;
import com.yanzhenjie.recyclerview.swipe.SwipeItemClickListener;
import com.yanzhenjie.recyclerview.swipe.SwipeMenu;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuBridge;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuCreator;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuItem;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuItemClickListener;

import java.util.List;

public class TaskActivity extends BaseActivity {

    private SwipeMenuRecyclerView taskList;
    /**
     * Stays null until a non-empty list arrives, then holds the list given to the adapter; the
     * click and delete handlers index into it by adapter position.
     */
    private List<TaskModel> taskModels;
    private TaskAdapter taskAdapter;
    private RelativeLayout emptyLayout;
    private String mAccount;

    public static void start(Context context, String account) {
        Intent intent = new Intent(context, TaskActivity.class);
        intent.putExtra("account", account);
        SessionNavigator.startActivityIntent(context, intent);
    }

    @Override
    protected void initView() {
        taskList = findViewById(R.id.rv_task);
        emptyLayout = findViewById(R.id.rlyt_empty);
    }

    @Override
    protected void setListener() {
        taskList.setSwipeItemClickListener(new SwipeItemClickListener() {
            @Override
            public void onItemClick(View itemView, int position) {
                // A tap on a row of someone else's list does nothing.
                if (AccountInfo.getInstance().getAccount().equals(mAccount)) {
                    TaskDetailActivity.start(TaskActivity.this, taskModels.get(position).getTaskId());
                }
            }
        });

        taskList.setSwipeMenuItemClickListener(new SwipeMenuItemClickListener() {
            @Override
            public void onItemClick(SwipeMenuBridge menuBridge) {
                // The row is removed locally only after the server confirms the delete. The
                // tapped task is kept and removed by identity inside onSuccess.
                final TaskModel task = taskModels.get(menuBridge.getAdapterPosition());
                NetworkClient.getInstance().create(MobileTalkApi.class).deleteTaskById(task.getTaskId()).enqueue(new BaseCallback<Object>() {
                    @Override
                    public void onSuccess(Object o) {
                        taskModels.remove(task);
                        // The whole list is redrawn, rather than one row being removed.
                        taskAdapter.notifyDataSetChanged();
                    }
                });
            }
        });
    }

    @Override
    protected void initData() {
        mAccount = getIntent().getStringExtra("account");
        taskList.setLayoutManager(new LinearLayoutManager(this));
        taskList.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                // Every row, the first included, gets a 5 dp gap above it.
                outRect.top = ResourceUtils.dp2px(5);
            }
        });
        // A change duration of 0 turns off the cross-fade RecyclerView plays for changed items, so
        // full refreshes after a load or delete redraw at once.
        taskList.getItemAnimator().setChangeDuration(0);
        taskList.setSwipeMenuCreator(new SwipeMenuCreator() {
            @Override
            public void onCreateMenu(SwipeMenu leftMenu, SwipeMenu rightMenu, int viewType) {
                // Only the owner of the tasks gets a delete menu
                if (AccountInfo.getInstance().getAccount().equals(mAccount)) {
                    // The item is 60 dp wide; text colour -1 is 0xFFFFFFFF, which is opaque white
                    // in Android's int colour form.
                    SwipeMenuItem deleteItem = new SwipeMenuItem(TaskActivity.this).setBackgroundColor(ResourceUtils.getColor(R.color.swipe_menu_delete_background))
                            .setText(ResourceUtils.getString(R.string.delete))
                            .setTextColor(-1)
                            .setTextSize(17)
                            .setWidth(ResourceUtils.dp2px(60))
                            .setHeight(-1);
                    rightMenu.addMenuItem(deleteItem);
                }
            }
        });
        // The adapter is built with mAccount before any data exists, so the list is blank until a
        // request returns.
        taskAdapter = new TaskAdapter(this, mAccount);
        taskList.setAdapter(taskAdapter);
        // The owner check picks the endpoint: getTaskList takes no account, while
        // getOtherUserTaskList is given mAccount.
        if (AccountInfo.getInstance().getAccount().equals(mAccount)) {
            NetworkClient.getInstance().create(MobileTalkApi.class).getTaskList().enqueue(new BaseCallback<List<TaskModel>>() {
                @Override
                public void onSuccess(List<TaskModel> taskModelList) {
                    showTasks(taskModelList);
                }

                private void showTasks(List<TaskModel> taskModelList) {
                    // A null or empty reply only shows the empty view, and taskModels and the
                    // adapter keep their earlier state. Example: a first load with 0 tasks leaves
                    // taskModels null.
                    if (null == taskModelList || taskModelList.size() == 0) {
                        emptyLayout.setVisibility(View.VISIBLE);
                    } else {
                        emptyLayout.setVisibility(View.GONE);
                        taskModels = taskModelList;
                        taskAdapter.setData(taskModels);
                    }
                }
            });
        } else {
            NetworkClient.getInstance().create(MobileTalkApi.class).getOtherUserTaskList(mAccount).enqueue(new BaseCallback<List<TaskModel>>() {
                @Override
                public void onSuccess(List<TaskModel> taskModelList) {
                    showTasks(taskModelList);
                }

                private void showTasks(List<TaskModel> taskModelList) {
                    // Same handling as in the own-list branch.
                    if (null == taskModelList || taskModelList.size() == 0) {
                        emptyLayout.setVisibility(View.VISIBLE);
                    } else {
                        emptyLayout.setVisibility(View.GONE);
                        taskModels = taskModelList;
                        taskAdapter.setData(taskModels);
                    }
                }
            });
        }
    }

    @Override
    protected int getViewId() {
        return R.layout.activity_task;
    }
}

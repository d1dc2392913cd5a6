/*
 * Lists homework in one of two modes, chosen by the optional task group id in the intent. With a
 * group id, loadHomeworkPage() fetches the publisher list in a single request and turns load-more
 * off. Without one, it fetches the children's list in pages of limit items, keeps the
 * server-reported page in pageNum and lets onLoadMoreRequested() ask for the next page. Tapping a
 * row opens a description or a detail screen depending on its homework status, and an IndexHolder
 * event with index 1 reloads from the first page. HomeworkAdapter renders each HomeworkModel3 as a
 * time, a name and a status badge.
 */
package com.ixdedex.mobiletalk.ui.activity.hw;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.ixdedex.core.base.BaseAdapter;
import com.ixdedex.core.utils.DateUtils;
import com.ixdedex.core.utils.RxUtils;
import com.ixdedex.mobiletalk.IxdedexApp;
import com.ixdedex.mobiletalk.R;
import com.ixdedex.mobiletalk.api.HomeworkApi;
import com.ixdedex.mobiletalk.manager.NetworkClient;
import com.ixdedex.mobiletalk.util.ToastUtils;
import com.ixdedex.mobiletalk.util.ResourceUtils;
import com.ixdedex.mobiletalk.base.BaseActivity;
import com.ixdedex.mobiletalk.base.BaseModel;
import com.ixdedex.mobiletalk.base.BaseNetworkSubscriber;
import com.ixdedex.mobiletalk.constants.ErrorCode;
import com.ixdedex.mobiletalk.ui.cache.IndexHolder;
import com.ixdedex.mobiletalk.ui.model.HWTaskListModel3;
import com.ixdedex.mobiletalk.ui.model.HomeworkModel3;
import com.ixdedex.mobiletalk.ui.widget.TitleView;
import com.trello.rxlifecycle2.android.ActivityEvent;

import java.util.List;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import org.simple.eventbus.Subscriber;

/**
 * <p>
 *     作业列表
 */
public class HWTaskListActivity extends BaseActivity implements BaseQuickAdapter.OnItemClickListener, BaseQuickAdapter.RequestLoadMoreListener {

    private RecyclerView homeworkList;

    private HomeworkAdapter homeworkAdapter;

    private int selectedPosition = -1;

    private String homeworkGroupId;

    private TitleView titleView;

    /**
     * Last page number reported by the server in children mode. It starts at 1 and is not advanced
     * on failure, so a retried load-more asks for the same page again.
     */
    private int pageNum = 1;

    /**
     * Page size sent with every children-mode request.
     */
    private int limit = 15;

    public static void start(Context context) {
        // No group id is added, so the activity opens in children mode.
        Intent starter = new Intent(context, HWTaskListActivity.class);
        context.startActivity(starter);
    }


    public static void startWithGroup(Context context, String homeworkGroupId) {
        Intent starter = new Intent(context, HWTaskListActivity.class);
        // Starting an activity from a non-Activity context, such as an application or service
        // context, needs FLAG_ACTIVITY_NEW_TASK.
        if (!(context instanceof Activity)) {
            starter.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        starter.putExtra("key_task_group_id", homeworkGroupId);
        context.startActivity(starter);
    }

    @Override
    protected int getViewId() {
        return R.layout.activity_hw_task_list;
    }

    @Override
    protected void initView() {
        homeworkList = findViewById(R.id.rv_my_homework);
        titleView = findViewById(R.id.title_hw_task);
        titleView.setOnBackListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HWTaskListActivity.this.finish();
            }
        });
        titleView.setTitle(getString(R.string.my_homework));

        homeworkList.setLayoutManager(new LinearLayoutManager(this));
        homeworkList.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                // Each row gets a 3dp top offset that separates it from the row above.
                outRect.top = ResourceUtils.dp2px(3);
            }
        });
        // A zero change duration keeps updated rows from cross-fading.
        homeworkList.getItemAnimator().setChangeDuration(0);
        homeworkAdapter = new HomeworkAdapter();
        // The adapter shows this view whenever it has no items, such as after an empty first page.
        homeworkAdapter.setEmptyView(LayoutInflater.from(this).inflate(R.layout.layout_empty_view, null));
        homeworkAdapter.setOnItemClickListener(this);

        // Load-more starts enabled for children mode; group mode turns it off again inside
        // loadHomeworkPage().
        homeworkAdapter.setEnableLoadMore(true);
        homeworkAdapter.setOnLoadMoreListener(this, homeworkList);

        homeworkList.setAdapter(homeworkAdapter);
    }

    @SuppressLint("CheckResult")
    @Override
    protected void initData() {
        homeworkGroupId = getIntent().getStringExtra("key_task_group_id");
        // The first load always requests page 1 and replaces the list instead of appending to it.
        loadHomeworkPage(1, false);
    }

    @Override
    public void onLoadMoreRequested() {
        // For example, after page 2 has loaded pageNum is 2, so this requests page 3 with
        // isLoadMore true.
        loadHomeworkPage(pageNum + 1, true);
    }

    /**
     * The pageNum parameter is the page to request and shadows the field; the field changes only
     * from a successful response.
     */
    private void loadHomeworkPage(int pageNum, boolean isLoadMore) {
        // Every success and failure path below calls closeLoading() to match this call.
        showLoading(getString(R.string.tip_loading));
        if (!TextUtils.isEmpty(homeworkGroupId)) {
            if (null != homeworkAdapter) {
                // The publisher endpoint takes no page arguments, so the load-more listener is
                // detached and disabled before the request is sent.
                homeworkAdapter.setOnLoadMoreListener(null, null);
                homeworkAdapter.setEnableLoadMore(false);
            }
            NetworkClient.getInstance().create(HomeworkApi.class)
                    .getHomeworkListForPublisher(homeworkGroupId)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .compose(RxUtils.bindUntilEvent(this, ActivityEvent.DESTROY))
                    .subscribe(new BaseNetworkSubscriber<BaseModel<List<HomeworkModel3>>>() {
                        @Override
                        public void onSuccess(BaseModel<List<HomeworkModel3>> model) {
                            closeLoading();
                            // A null list returns early and keeps whatever rows were already
                            // shown.
                            if (model.data == null) {
                                return;
                            }
                            homeworkAdapter.setNewData(model.data);
                        }

                        @Override
                        public void onFail(int code, String message) {
                            closeLoading();
                            super.onFail(code, message);
                            switch (code) {
                                case 305:
                                    // Error 305 shows its warning text and closes the screen after
                                    // a 1000 ms delay posted to the app handler.
                                    ToastUtils.showWarning(ErrorCode.get().extractInfo(305));
                                    IxdedexApp.getHandler().postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            HWTaskListActivity.this.finish();
                                        }
                                    }, 1000);
                                    break;
                            }

                        }
                    });
        } else {
            NetworkClient.getInstance().create(HomeworkApi.class)
                    .getHomeworkListForChildren(limit, pageNum, "")
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .compose(RxUtils.bindUntilEvent(this, ActivityEvent.DESTROY))
                    .subscribe(new BaseNetworkSubscriber<BaseModel<HWTaskListModel3>>() {
                        @Override
                        public void onSuccess(BaseModel<HWTaskListModel3> model) {
                            closeLoading();
                            HWTaskListModel3 productListModel = model.data;
                            // The server's page number becomes the base for the next
                            // onLoadMoreRequested().
                            HWTaskListActivity.this.pageNum = productListModel.getPageNum();
                            // Called before the data is added: loadMoreComplete() lets the next
                            // scroll to the end request again, and loadMoreEnd() shows the end
                            // state and stops further requests.
                            if (productListModel.isHasNextPage()) {
                                homeworkAdapter.loadMoreComplete();
                            } else {
                                homeworkAdapter.loadMoreEnd();
                            }
                            List<HomeworkModel3> products = productListModel.getList();
                            if (isLoadMore) {
                                // An empty later page adds nothing, and the list keeps its current
                                // rows.
                                if (products.size() > 0) {
                                    homeworkAdapter.addData(products);
                                }
                            } else {
                                // 第一页满足一页
                                homeworkAdapter.setNewData(products);
                                // If the first page does not fill the visible list, load-more is
                                // switched off, so a list that cannot scroll does not fire another
                                // request.
                                homeworkAdapter.disableLoadMoreIfNotFullPage();
                            }
                        }

                        @Override
                        public void onFail(int code, String message) {
                            closeLoading();
                            super.onFail(code, message);
                            switch (code) {
                                case 305:
                                    ToastUtils.showWarning(ErrorCode.get().extractInfo(305));
                                    // Unlike group mode, error 305 here finishes the screen at
                                    // once, without a delay.
                                    HWTaskListActivity.this.finish();
                                    break;
                            }
                            if (isLoadMore) {
                                // Only page requests mark the footer as failed; pageNum keeps its
                                // old value, so a retry asks for the same page.
                                homeworkAdapter.loadMoreFail();
                            }
                        }
                    });
        }
    }

    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        selectedPosition = position;
        //根据任务的不同状态展示不同的界面
        HomeworkModel3 homeworkModel = (HomeworkModel3) homeworkAdapter.getData().get(position);
        // Statuses 0 to 2 open HWDescriptionActivity with the id, group id and execute time;
        // status 3 opens HWDetailActivity with the id and name; any other status does nothing.
        switch (homeworkModel.getHomeworkStatus()) {
            //待提交
            case 0:
            //待批改
            case 1:
            //已批改
            case 2:
                //跳转到作业详情页面
                HWDescriptionActivity.start(this, homeworkModel.getHomeworkVersion3Id(), homeworkModel.getHomeworkGroupId(), homeworkModel.getHomeworkExecuteTime());
                break;
            //已完成
            case 3:
                HWDetailActivity.start(this, homeworkModel.getHomeworkVersion3Id(), homeworkModel.getHomeworkName());
                break;
        }
    }

    @Subscriber
    public void onHomeworkSubmit(IndexHolder holder) {
        // Only events with index 1 trigger a reload, which replaces the list from page 1 in
        // whichever mode is active.
        if (holder.getIndex() != 1) {
            return;
        }
        //重新获取作业列表
        loadHomeworkPage(1, false);
    }

    /**
     * An inner, non-static class, so bindItem() can call HWTaskListActivity.this.getString().
     */
    private class HomeworkAdapter extends BaseAdapter {

        @Override
        public void convert(BaseViewHolder holder, Object item, int position) {
            // loadHomeworkPage() fills this adapter only with HomeworkModel3 lists, so the cast
            // holds.
            bindItem(holder, (HomeworkModel3) item, position);
        }

        public HomeworkAdapter() {
            super(R.layout.item_hw_task);
        }

        public void bindItem(BaseViewHolder holder, HomeworkModel3 item, int position) {
            // The execute time is shown as MM/dd HH:mm, with every field padded to two digits.
            holder.setText(R.id.tv_time, DateUtils.formatTime(item.getHomeworkExecuteTime(), "MM/dd HH:mm"));
            holder.setText(R.id.tv_name, item.getHomeworkName());
            /**
             * 0-待提交, 1-待批改, 2-已批改, 3-已完成
             */
            switch (item.getHomeworkStatus()) {
                case 0:
                    holder.setText(R.id.tv_hw_status, HWTaskListActivity.this.getString(R.string.hw_task_wait_submit));
                    holder.setBackgroundRes(R.id.tv_hw_status, R.drawable.shape_hw_status_wait_submit);
                    break;

                case 1:
                    // Status 1 splits on getNeedRevise(): 1 shows the wait-correct text on the
                    // wait-submit background, and any other value shows the has-submit text and
                    // background.
                    if (item.getNeedRevise() == 1) {
                        holder.setText(R.id.tv_hw_status, HWTaskListActivity.this.getString(R.string.hw_task_wait_correct));
                        holder.setBackgroundRes(R.id.tv_hw_status, R.drawable.shape_hw_status_wait_submit);
                    } else {
                        holder.setText(R.id.tv_hw_status, HWTaskListActivity.this.getString(R.string.hw_task_has_submit));
                        holder.setBackgroundRes(R.id.tv_hw_status, R.drawable.shape_hw_status_has_submit);
                    }
                    break;

                case 2:
                    holder.setText(R.id.tv_hw_status, HWTaskListActivity.this.getString(R.string.hw_task_has_correct));
                    holder.setBackgroundRes(R.id.tv_hw_status, R.drawable.shape_hw_status_has_submit);
                    break;

                case 3:
                    holder.setText(R.id.tv_hw_status, HWTaskListActivity.this.getString(R.string.hw_task_complete));
                    holder.setBackgroundRes(R.id.tv_hw_status, R.drawable.shape_hw_status_complete);
                    break;
            }
        }
    }
}

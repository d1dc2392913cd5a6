/*
 * Shows one subject's wrong-topic entries in a vertical list, five per page, using the topic id,
 * subject id and name passed through start. initView reads the extras and titles the screen with
 * the subject name. The first window focus loads page 1, and each load-more request asks for the
 * page after the last one the server reported, appending its rows.
 */
package com.ixdedex.mobiletalk.ui.activity.hw;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.ixdedex.core.utils.RxUtils;
import com.ixdedex.mobiletalk.R;
import com.ixdedex.mobiletalk.api.HomeworkApi;
import com.ixdedex.mobiletalk.base.BaseActivity;
import com.ixdedex.mobiletalk.base.BaseModel;
import com.ixdedex.mobiletalk.base.BaseNetworkSubscriber;
import com.ixdedex.mobiletalk.manager.NetworkClient;
import com.ixdedex.mobiletalk.ui.adapter.HWWrongTopicDetailAdapter;
import com.ixdedex.mobiletalk.ui.model.WrongTopicDataModel;
import com.ixdedex.mobiletalk.ui.widget.TitleView;
import com.trello.rxlifecycle2.android.ActivityEvent;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.List;

/**
 * 错题本明细
 */
public class HWWrongTopicDetailActivity extends BaseActivity implements BaseQuickAdapter.RequestLoadMoreListener {
    /**
     * Falls back to -1 when the extra is missing, and that value is sent as is.
     */
    private int topicId;
    private String subjectName, subjectId;
    private HWWrongTopicDetailAdapter adapter;
    /**
     * Starts at 1 and is overwritten by the page number in each successful response.
     */
    private int pageNum = 1;
    private boolean firstLoad = true;

    public static void start(Context context, int topicId, String subjectId, String subjectName) {
        Intent intent = new Intent(context, HWWrongTopicDetailActivity.class);
        // The flag is added for every caller, whatever kind of context starts the screen.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("key_wrong_topic_id", topicId);
        intent.putExtra("key_subject_name", subjectName);
        intent.putExtra("key_subject_id", subjectId);
        context.startActivity(intent);
    }

    @Override
    protected int getViewId() {
        return R.layout.activity_wrong_topic_detail;
    }

    @Override
    protected void initData() {
    }

    @Override
    protected void initView() {
        firstLoad = true;
        topicId = getIntent().getIntExtra("key_wrong_topic_id", -1);
        subjectName = getIntent().getStringExtra("key_subject_name");
        subjectId = getIntent().getStringExtra("key_subject_id");
        TitleView title = (TitleView) findViewById(R.id.tv_title_hw_wrong_topic);
        title.setTitle(subjectName);

        RecyclerView listView = (RecyclerView) findViewById(R.id.rv_hw_wrong_topic_detail);
        listView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new HWWrongTopicDetailAdapter();
        listView.setAdapter(adapter);
        View emptyView = LayoutInflater.from(this).inflate(R.layout.layout_empty_view, null);
        adapter.setEmptyView(emptyView);
        adapter.setEnableLoadMore(true);
        adapter.setOnLoadMoreListener(this, listView);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Focus can return several times; the flag keeps the first page from loading more than
        // once.
        if (hasFocus && firstLoad) {
            firstLoad = false;
            loadPage(1, false);
        }
    }

    /**
     * Requests pages of five entries for topicId. The pageNum parameter shadows the field, which
     * is set from the reply.
     */
    private void loadPage(final int pageNum, final boolean loadMore) {
        showLoading(getString(R.string.tip_loading));
        NetworkClient.getInstance()
                .create(HomeworkApi.class)
                .getWrongTopicDataList(5, pageNum, topicId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(RxUtils.bindUntilEvent(this, ActivityEvent.DESTROY))
                .subscribe(new BaseNetworkSubscriber<BaseModel<WrongTopicDataModel>>() {
                    @Override
                    public void onSuccess(BaseModel<WrongTopicDataModel> model) {
                        closeLoading();

                        WrongTopicDataModel data = model.data;
                        // The server's page number is stored so the next load-more asks for the
                        // page after it.
                        HWWrongTopicDetailActivity.this.pageNum = data.getPageNum();
                        // When there is no next page, loadMoreEnd stops further load-more
                        // requests.
                        if (data.isHasNextPage()) {
                            adapter.loadMoreComplete();
                        } else {
                            adapter.loadMoreEnd();
                        }

                        List<WrongTopicDataModel.DateBean> dataList = data.getList();
                        // A load-more appends non-empty pages. A first load replaces the list and
                        // disables load-more when the entries do not fill the screen.
                        if (loadMore) {
                            if (dataList.size() > 0) {
                                adapter.addData(dataList);
                            }
                        } else {
                            adapter.setNewData(dataList);
                            adapter.disableLoadMoreIfNotFullPage();
                        }
                    }

                    @Override
                    public void onFail(int code, String message) {
                        super.onFail(code, message);
                        closeLoading();
                        // Only a failed load-more marks the footer for retry; a failed first load
                        // just closes the loading indicator.
                        if (loadMore) {
                            adapter.loadMoreFail();
                        }
                    }
                });
    }

    @Override
    public void onLoadMoreRequested() {
        loadPage(pageNum + 1, true);
    }
}

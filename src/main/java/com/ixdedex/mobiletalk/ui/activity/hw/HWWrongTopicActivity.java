/*
 * Lists subjects in a two-column grid and, depending on the action extra (1 adds, 2 views, default
 * 1), either adds a photographed wrong topic to the tapped subject or opens that subject's
 * wrong-topic details. Loading waits for the first window focus. Action 1 pages through subjects
 * 15 at a time with load-more, and action 2 fetches the whole wrong-topic list at once with
 * load-more turned off. In any mode other than 2, a tap checks storage, audio and camera
 * permissions and opens the photo screen. The picked picture is uploaded, its key and size are
 * posted as a wrong topic, and the screen closes shortly after success.
 */
package com.ixdedex.mobiletalk.ui.activity.hw;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.ixdedex.core.utils.MediaUtils;
import com.ixdedex.core.utils.RxUtils;
import com.ixdedex.core.utils.resultting.ActivityResult;
import com.ixdedex.core.utils.resultting.ActivityResultRequester;
import com.ixdedex.core.widget.GridSpacingItemDecoration;
import com.ixdedex.mobiletalk.IxdedexApp;
import com.ixdedex.mobiletalk.R;
import com.ixdedex.mobiletalk.api.HomeworkApi;
import com.ixdedex.mobiletalk.base.BaseActivity;
import com.ixdedex.mobiletalk.base.BaseModel;
import com.ixdedex.mobiletalk.base.BaseNetworkSubscriber;
import com.ixdedex.mobiletalk.constants.AccountInfo;
import com.ixdedex.mobiletalk.manager.NetworkClient;
import com.ixdedex.mobiletalk.service.QiniuUploader;
import com.ixdedex.mobiletalk.ui.activity.PhotoGraphActivity;
import com.ixdedex.mobiletalk.ui.adapter.SubjectListAdapter;
import com.ixdedex.mobiletalk.ui.model.SubjectModel;
import com.ixdedex.mobiletalk.util.FileUtils;
import com.ixdedex.mobiletalk.util.ResourceUtils;
import com.ixdedex.mobiletalk.util.ToastUtils;
import com.trello.rxlifecycle2.android.ActivityEvent;
import com.yanzhenjie.permission.AndPermission;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.ObservableSource;

import java.util.List;

/**
 * 错题本
 */
public class HWWrongTopicActivity extends BaseActivity implements View.OnClickListener,
        BaseQuickAdapter.OnItemClickListener,
        BaseQuickAdapter.RequestLoadMoreListener {
    private SubjectListAdapter adapter;
    /**
     * Page number last reported by the server; a load-more request asks for the one after it.
     */
    private int pageNum;
    /**
     * Focus can be gained many times; this flag lets only the first gain start loading.
     */
    private boolean firstLoad = true;
    /**
     * 1 means add and 2 means view; any other value shows no title text and loads nothing.
     */
    private int action;
    private TextView titleView;

    public static void start3(Context context, int action) {
        Intent intent = new Intent(context, HWWrongTopicActivity.class);
        intent.putExtra("key_action", action);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void initView() {
        // A missing extra falls back to 1, the add mode.
        action = getIntent().getIntExtra("key_action", 1);
        firstLoad = true;
        RecyclerView listView = (RecyclerView) findViewById(R.id.rv_hw_subject_list);
        listView.setLayoutManager(new GridLayoutManager(this, 2));
        listView.setNestedScrollingEnabled(false);
        GridSpacingItemDecoration itemDecoration = new GridSpacingItemDecoration(2, ResourceUtils.dp2px(10), true);
        listView.addItemDecoration(itemDecoration);

        adapter = new SubjectListAdapter(action);
        adapter.setOnItemClickListener(this);
        View emptyView = LayoutInflater.from(this).inflate(R.layout.layout_empty_view, null);
        adapter.setEmptyView(emptyView);
        // Load-more is wired up for every mode here; loadSubjectList removes it again for the view
        // mode.
        adapter.setEnableLoadMore(true);
        adapter.setOnLoadMoreListener(this, listView);
        listView.setAdapter(adapter);
    }

    @Override
    protected int getViewId() {
        return R.layout.activity_hw_subject_list;
    }

    @Override
    protected void initData() {
        findViewById(R.id.iv_back).setOnClickListener(this);
        titleView = (TextView) findViewById(R.id.tv_title);

        // updateTitle needs titleView, so it must run after the lookup above.
        updateTitle();
    }

    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        // The row comes from the field adapter's data at the tapped position.
        SubjectModel.SubjectListModel model = (SubjectModel.SubjectListModel) this.adapter.getData().get(position);
        // In view mode the row's id is passed as the topic id of the detail screen; every other
        // mode goes to the photo flow.
        if (action == 2) {
            HWWrongTopicDetailActivity.start(this, model.getId(), model.getSubjectId(), model.getSubjectName());
        } else {
            openItem(model);
        }
    }

    private void updateTitle() {
        if (action == 1) {
            titleView.setText(getString(R.string.hw_title_wrong_add));
        } else if (action == 2) {
            titleView.setText(getString(R.string.hw_title_wrong_view));
        }
    }

    private void openItem(final SubjectModel.SubjectListModel model) {
        // Photo picking starts at once only when all three permissions are held. Otherwise a
        // runtime request runs pickPhoto on grant and shows a warning toast on denial.
        if (AndPermission.hasPermissions(this, "android.permission.WRITE_EXTERNAL_STORAGE",
                "android.permission.RECORD_AUDIO", "android.permission.CAMERA")) {
            pickPhoto(model);
        } else {
            AndPermission.with(this).runtime()
                    .permission("android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.RECORD_AUDIO",
                            "android.permission.CAMERA")
                    .onGranted(permissions -> onPermissionGranted(model, permissions))
                    .onDenied(HWWrongTopicActivity::onPermissionDenied).start();
        }
    }

    private void onPermissionGranted(SubjectModel.SubjectListModel model, List permissions) {
        pickPhoto(model);
    }

    private static void onPermissionDenied(List permissions) {
        ToastUtils.showWarning("权限被禁止");
    }

    @SuppressLint("CheckResult")
    private void pickPhoto(final SubjectModel.SubjectListModel model) {
        Intent intent = new Intent(HWWrongTopicActivity.this, PhotoGraphActivity.class);
        intent.putExtra("key_is_only_picture", true);
        new ActivityResultRequester(this)
                .request(intent)
                .filter(HWWrongTopicActivity::isPickResultOk)
                .subscribe(result -> onPhotoPicked(model, result));
    }

    private static boolean isPickResultOk(ActivityResult result) {
        // Both checks are needed because onPhotoPicked reads extras from the returned data without
        // a null check.
        return result.getResultCode() == RESULT_OK && result.getData() != null;
    }

    private void onPhotoPicked(final SubjectModel.SubjectListModel model, ActivityResult result) {
        Intent data = result.getData();
        String path = data.getStringExtra("path");
        int type = data.getIntExtra("type", -1);
        // Only type 0 with a non-empty path goes on; any other result is dropped without a
        // message.
        if (type != 0 || TextUtils.isEmpty(path)) {
            return;
        }
        MediaUtils.addMedia(this, path, System.currentTimeMillis(), -1L, true);

        // The size is read from the local file before the upload. Its first and second entries
        // become the last two arguments of the add request.
        final int[] imageSize = FileUtils.getImageSize(path);

        showLoading(getString(R.string.tip_uploading));
        // The upload emits a storage key, and flatMap turns that key into the add-wrong-topic
        // request on the io scheduler. Only the final response is delivered on the main thread.
        QiniuUploader.getInstance().upload(path)
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                // add wrong topic.
                .flatMap(new Function<String, ObservableSource<BaseModel>>() {
                    @Override
                    public ObservableSource<BaseModel> apply(String key) {
                        return addWrongTopic(key);
                    }

                    public ObservableSource<BaseModel> addWrongTopic(String key) {
                        return NetworkClient.getInstance()
                                .create(HomeworkApi.class)
                                .addWrongTopicData(model.getSubjectId(), AccountInfo.getInstance().getAccount(), 2, key,
                                        imageSize[0], imageSize[1]);
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(RxUtils.bindUntilEvent(this, ActivityEvent.DESTROY))
                .subscribe(new Consumer() {
                    @Override
                    public void accept(Object o) {
                        handleResult((BaseModel) o);
                    }

                    public void handleResult(BaseModel model) {
                        // A null or unsuccessful response shows the upload failure text.
                        if (model == null || !model.success) {
                            showError(getString(R.string.tip_uploading_failure));
                        } else {
                            showSuccess(getString(R.string.hw_submit_wrong_success));
                            // finish is posted 800 ms later through the app handler, leaving the
                            // success message on screen for that time.
                            IxdedexApp.getHandler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    finish();
                                }
                            }, 800);
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) {
                        // A non-null throwable shows its own message in place of the generic
                        // failure text.
                        if (throwable == null) {
                            showError(getString(R.string.tip_uploading_failure));
                        } else {
                            showError(throwable.getMessage());
                        }
                    }
                });
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Loading waits for the first focus, and the mode decides between the paged subject list
        // and the one-shot wrong-topic list.
        if (hasFocus && firstLoad) {
            firstLoad = false;
            if (action == 1) {
                loadPage(1, false);
            } else if (action == 2) {
                loadSubjectList();
            }
        }
    }

    /**
     * 获取科目列表
     */
    private void loadSubjectList() {
        // The whole list arrives in one response, so load-more is detached and disabled before the
        // request.
        adapter.setOnLoadMoreListener(null, null);
        adapter.setEnableLoadMore(false);
        showLoading(getString(R.string.tip_loading_waitting));
        NetworkClient.getInstance()
                .create(HomeworkApi.class)
                .getWrongTopicList()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(RxUtils.bindUntilEvent(this, ActivityEvent.DESTROY))
                .subscribe(new BaseNetworkSubscriber<BaseModel<List<SubjectModel.SubjectListModel>>>() {
                    @Override
                    public void onSuccess(BaseModel<List<SubjectModel.SubjectListModel>> listBaseModel) {
                        closeLoading();

                        List<SubjectModel.SubjectListModel> data = listBaseModel.data;
                        // The full response list replaces whatever the adapter held.
                        adapter.setNewData(data);
                    }

                    @Override
                    public void onFail(int code, String message) {
                        super.onFail(code, message);
                        // On failure the list keeps its current content and only the loading
                        // indicator is closed.
                        closeLoading();
                    }
                });
    }

    @SuppressLint("CheckResult")
    private void loadPage(final int pageNum, final boolean loadMore) {
        showLoading(getString(R.string.tip_loading_waitting));
        NetworkClient.getInstance()
                .create(HomeworkApi.class)
                .getSubjectList(pageNum, 15)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(RxUtils.bindUntilEvent(this, ActivityEvent.DESTROY))
                .subscribe(new BaseNetworkSubscriber<BaseModel<SubjectModel>>() {
                    @Override
                    public void onSuccess(BaseModel<SubjectModel> subjectModelBaseModel) {
                        closeLoading();

                        SubjectModel data = subjectModelBaseModel.data;
                        // Storing the server's page number makes the next onLoadMoreRequested ask
                        // for that page plus one.
                        HWWrongTopicActivity.this.pageNum = data.getPageNum();
                        // loadMoreEnd marks the last page so no further requests fire;
                        // loadMoreComplete keeps load-more available.
                        if (data.isHasNextPage()) {
                            adapter.loadMoreComplete();
                        } else {
                            adapter.loadMoreEnd();
                        }

                        List<SubjectModel.SubjectListModel> dataList = data.getList();
                        // A load-more appends its rows, and an empty page adds nothing. A first
                        // load replaces the data and turns load-more off when the first page does
                        // not fill the screen.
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
                        // Only a failed load-more marks the footer as failed so it can be retried;
                        // a failed first load just closes the loading indicator.
                        if (loadMore) {
                            adapter.loadMoreFail();
                        }
                    }
                });
    }

    @Override
    public void onLoadMoreRequested() {
        // Each request goes one page past the last page the server confirmed.
        loadPage(pageNum + 1, true);
    }

    @Override
    public void onClick(View view) {
        // Only the back button is handled, and it closes the screen.
        switch (view.getId()) {
            case R.id.iv_back:
                finish();
                break;
            default:
                break;
        }
    }
}

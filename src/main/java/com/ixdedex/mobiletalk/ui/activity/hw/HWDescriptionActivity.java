/*
 * Shows one homework's description and lets the student attach audio recordings and photos to each
 * item, then submit them. Loading runs once, when the window first gains focus. It fetches the
 * group info and the already-submitted data in parallel and zips them. Each description item then
 * becomes an ItemSubmission that holds only the submitted entries whose topic index matches its
 * item index. HWDescriptionAdapter binds each ItemSubmission to an HWDescriptionView. The view's
 * add requests open a recorder dialog or a photo picker and hand new DataBean entries back to that
 * view. On submit, the entries are grouped into UploadFileJson lists and any local files are
 * uploaded first, each getting its URI rewritten. The whole group list is sent as JSON only after
 * every upload has completed.
 */
package com.ixdedex.mobiletalk.ui.activity.hw;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseViewHolder;
import com.ixdedex.core.rx.lifecycle.ActivityLifecycle;
import com.ixdedex.core.bus.EventBus2;
import com.ixdedex.core.base.BaseAdapter;
import com.ixdedex.core.utils.FormatUtils;
import com.ixdedex.core.utils.DateUtils;
import com.ixdedex.core.utils.RxUtils;
import com.ixdedex.core.utils.resultting.ActivityResult;
import com.ixdedex.core.utils.resultting.ActivityResultRequester;
import com.ixdedex.core.utils.texts.SpannableBuilder;
import com.ixdedex.core.widget.SpaceItemDecoration;
import com.ixdedex.media.audio.player.AudioPlayer;
import com.ixdedex.mobiletalk.IxdedexApp;
import com.ixdedex.mobiletalk.R;
import com.ixdedex.mobiletalk.api.HomeworkApi;
import com.ixdedex.mobiletalk.manager.NetworkClient;
import com.ixdedex.mobiletalk.service.QiniuUploader;
import com.ixdedex.mobiletalk.ui.cache.IndexHolder;
import com.ixdedex.mobiletalk.util.FileUtils;
import com.ixdedex.mobiletalk.util.ToastUtils;
import com.ixdedex.mobiletalk.util.ResourceUtils;
import com.ixdedex.mobiletalk.base.BaseActivity;
import com.ixdedex.mobiletalk.base.BaseModel;
import com.ixdedex.mobiletalk.base.BaseNetworkSubscriber;
import com.ixdedex.mobiletalk.ui.activity.PhotoGraphActivity;
import com.ixdedex.mobiletalk.ui.model.HWDescriptionModel;
import com.ixdedex.mobiletalk.ui.model.HWDescriptionModel.HomeworkItemListBean;
import com.ixdedex.mobiletalk.ui.model.HWDescriptionModel.ItemImage;
import com.ixdedex.mobiletalk.ui.model.HWSubmitDataModel;
import com.ixdedex.mobiletalk.ui.model.HWSubmitDataModel.DataBean;
import com.ixdedex.mobiletalk.ui.model.UploadFileJson;
import com.ixdedex.mobiletalk.ui.widget.BottomAudioRecordDialog;
import com.ixdedex.mobiletalk.ui.widget.HWDescriptionView;
import com.ixdedex.mobiletalk.ui.widget.TitleView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.trello.rxlifecycle2.android.ActivityEvent;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Action;
import io.reactivex.functions.BiFunction;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 作业说明与作业提交
 */
public class HWDescriptionActivity extends BaseActivity implements View.OnClickListener {

    private HWDescriptionAdapter adapter;
    private RecyclerView         recyclerView;
    private TitleView            titleView;
    private TextView             sourceView;
    private TextView             subjectView;
    private TextView             publisherView;
    private TextView             executeTimeView;
    private TextView             submitView;
    private FrameLayout          submitContainer;
    private TextView             submitStatusView;
    private TextView             viewDetailView;
    private Gson                 gson;
    /**
     * Read from the launch intent in initData. It is 0 when the extra is absent.
     */
    private int                  homeworkId;
    private String               homeworkGroupId;
    /**
     * Only passed on to HWSubmitInfoActivity. The date shown on screen comes from the loaded model
     * instead.
     */
    private long                 executeTime;
    /**
     * Guards loadData. Without it, every later focus gain, such as returning from a dialog or the
     * photo screen, would reload and replace the adapter's items through setNewData.
     */
    private boolean              isFirstLoad = true;
    /**
     * Set from the loaded group info. It stays null until a load succeeds, and openDetail passes
     * it on unchanged.
     */
    private String               homeworkName;

    /**
     * Stores the three extras under the keys that initData reads back.
     */
    public static void start(Context context, int homeworkId, String homeworkGroupId, long executeTime) {
        Intent intent = new Intent(context, HWDescriptionActivity.class);
        intent.putExtra("key_homework_id", homeworkId);
        intent.putExtra("key_homework_group_id", homeworkGroupId);
        intent.putExtra("key_homework_execute_time", executeTime);
        // Starting an activity from a non-Activity context, such as a service or the application,
        // needs FLAG_ACTIVITY_NEW_TASK.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected int getViewId() {
        return R.layout.activity_hw_description;
    }

    @Override
    protected void initView() {
        findViewById(R.id.tv_hw_view_detail).setOnClickListener(this);
        titleView = (TitleView) findViewById(R.id.title_hw_description);
        viewDetailView = (TextView) findViewById(R.id.tv_hw_view_detail);
        submitStatusView = (TextView) findViewById(R.id.tv_submit_status);
        sourceView = (TextView) findViewById(R.id.tv_hw_from);
        subjectView = (TextView) findViewById(R.id.tv_belong_subject);
        publisherView = (TextView) findViewById(R.id.tv_pick_name);
        executeTimeView = (TextView) findViewById(R.id.tv_execute_time);
        submitView = (TextView) findViewById(R.id.tv_hw_submit);
        submitContainer = (FrameLayout) findViewById(R.id.rl_hw_submit_container);
        submitView.setOnClickListener(this);
        submitStatusView.setOnClickListener(this);
        viewDetailView.setOnClickListener(this);
        recyclerView = (RecyclerView) findViewById(R.id.rv_hw_description);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // Keeps the list out of any parent's nested-scroll handling.
        recyclerView.setNestedScrollingEnabled(false);
        // Draws 4 dp light grey gaps between items.
        SpaceItemDecoration divider = new SpaceItemDecoration(ResourceUtils.dp2px(4), Color.parseColor("#E6E6E6"));
        recyclerView.addItemDecoration(divider);
        adapter = new HWDescriptionAdapter(this);
        // Binding gives the adapter its RecyclerView, which bindItem later reads through
        // getRecyclerView() to share the view pool.
        adapter.bindToRecyclerView(recyclerView);
    }

    @Override
    protected void initData() {
        // Resetting the flag makes the first focus gain after creation trigger loadData.
        isFirstLoad = true;
        gson = new Gson();
        homeworkId = getIntent().getIntExtra("key_homework_id", 0);
        homeworkGroupId = getIntent().getStringExtra("key_homework_group_id");
        executeTime = getIntent().getLongExtra("key_homework_execute_time", 0);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Releases the shared player whenever the screen stops, so audio does not keep playing
        // once the screen is hidden.
        AudioPlayer.getInstance().release();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Loading waits for the window to gain focus, and only the first focus gain loads.
        if (hasFocus && isFirstLoad) {
            isFirstLoad = false;
            loadData();
        }
    }

    @SuppressLint("CheckResult")
    private void loadData() {
        // The loader is closed in both the success consumer and the error consumer.
        showLoading(getString(R.string.tip_loading));
        // zip waits for both requests and emits a single LoadResult pairing them. If either
        // request fails, only the error consumer runs and nothing is rendered.
        Observable.zip(NetworkClient.getInstance().create(HomeworkApi.class).getHomeworkGroupInfo(homeworkId),
                NetworkClient.getInstance().create(HomeworkApi.class).getHomeworkData(homeworkId),
                new BiFunction<BaseModel<HWDescriptionModel>, BaseModel<HWSubmitDataModel>, LoadResult>() {
                    @Override
                    public LoadResult apply(@NonNull BaseModel<HWDescriptionModel> model1,
                            @NonNull BaseModel<HWSubmitDataModel> model2) throws Exception {
                        return new LoadResult(model1, model2);
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(RxUtils.bindUntilEvent((ActivityLifecycle) this, ActivityEvent.DESTROY))
                .subscribe(new Consumer<LoadResult>() {
                    @Override
                    public void accept(@NonNull LoadResult result) throws Exception {
                        closeLoading();
                        BaseModel<HWDescriptionModel> model1 = result.getHomeworkModel();
                        BaseModel<HWSubmitDataModel> model2 = result.getSubmitModel();

                        // If either response or its data is null, the method returns after closing
                        // the loader, and the views keep their layout defaults.
                        if (model1 == null || model2 == null || model1.data == null || model2.data == null) {
                            return;
                        }
                        HWDescriptionModel descriptionModel = model1.data;
                        HWSubmitDataModel submitDataModel = model2.data;

                        // Status 0 shows the submit label. Status 1 shows the submit label while
                        // the correct status is 0, and the correct label otherwise. Status 2 shows
                        // the correct label. Status 3 hides both the button and its container. Any
                        // other value leaves the layout's visibility and text as they are.
                        switch (submitDataModel.getHomeworkVersion3Status()) {
                            case 0:
                                submitContainer.setVisibility(View.VISIBLE);
                                submitView.setVisibility(View.VISIBLE);
                                submitView.setText(getString(R.string.hw_submit));
                                break;
                            case 1:
                                submitView.setVisibility(View.VISIBLE);
                                submitContainer.setVisibility(View.VISIBLE);
                                if (submitDataModel.getHomeworkVersion3CorrectStatus() == 0) {
                                    submitView.setText(getString(R.string.hw_submit));
                                } else {
                                    submitView.setText(getString(R.string.hw_correct));
                                }
                                break;
                            case 2:
                                submitView.setVisibility(View.VISIBLE);
                                submitContainer.setVisibility(View.VISIBLE);
                                submitView.setText(getString(R.string.hw_correct));
                                break;
                            case 3:
                                submitContainer.setVisibility(View.GONE);
                                submitView.setVisibility(View.GONE);
                                break;
                        }
                        HWDescriptionModel.HomeworkGroupInfoBodyBean groupInfoModel =
                                descriptionModel.getHomeworkGroupInfoBody();
                        homeworkName = groupInfoModel.getHomeworkName();
                        titleView.setTitle(homeworkName);
                        sourceView.setText("任务来源：" + groupInfoModel.getGroupName());
                        subjectView.setText("所属学科：" + groupInfoModel.getSubjectName());
                        publisherView.setText("布置人：" + groupInfoModel.getNickName());
                        executeTimeView.setText("执行日期：" + DateUtils.format(new Date(descriptionModel.getHomeworkExecuteTime()),
                                "yyyy-MM-dd"));

                        // The count is turned into a string for %s. For example, 5 gives
                        // "已有5人提交作业".
                        submitStatusView.setText(String.format("已有%s人提交作业", descriptionModel.getHomeworkSubmitCount() + ""));
                        submitStatusView.setVisibility(View.VISIBLE);
                        // The detail link is shown only when the correct status is exactly 1.
                        if (submitDataModel.getHomeworkVersion3CorrectStatus() == 1) {
                            viewDetailView.setVisibility(View.VISIBLE);
                        } else {
                            viewDetailView.setVisibility(View.GONE);
                        }

                        // For each item, every group of submitted data is scanned. Entries whose
                        // topic index equals the item index are kept. For example, items 1 and 2
                        // with data [[t1, t1], [t2]] give item 1 two entries and item 2 one entry.
                        // Entries whose topic index matches no item are dropped.
                        List<ItemSubmission> submissions = new ArrayList<>();
                        for (int i = 0; i < descriptionModel.getHomeworkItemList()
                                .size(); i++) {
                            HWDescriptionModel.HomeworkItemListBean listBean = descriptionModel.getHomeworkItemList()
                                    .get(i);
                            // Passing null makes the constructor create an empty list, which the
                            // filtered list then replaces.
                            ItemSubmission submission = new ItemSubmission(gson, listBean, null);
                            // 过滤查询当前item的内容，最终只填充当前item下的内容
                            List<HWSubmitDataModel.DataBean> finalSubmittedData = new ArrayList<>();
                            for (List<HWSubmitDataModel.DataBean> parentIndex : submitDataModel.getHomeworkVersion3Data()) {
                                for (HWSubmitDataModel.DataBean dataBean : parentIndex) {
                                    if (dataBean.getTopicIndex() == listBean.getItemIndex()) {
                                        finalSubmittedData.add(dataBean);
                                    }
                                }
                            }
                            submission.setSubmittedData(finalSubmittedData);
                            submissions.add(submission);
                        }
                        // Replaces any previously shown items.
                        adapter.setNewData(submissions);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(@NonNull Throwable throwable) throws Exception {
                        // The toast shows the throwable's message before the loader is closed.
                        ToastUtils.showWarning(throwable.getMessage());
                        closeLoading();
                    }
                });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_hw_view_detail:
                openDetail();
                break;
            case R.id.tv_submit_status:
                openSubmitInfo();
                break;
            case R.id.tv_hw_submit:
                submitHomework();
                break;
        }
    }

    private void openDetail() {
        HWDetailActivity.start(this, homeworkId, homeworkName);
    }

    private void openSubmitInfo() {
        HWSubmitInfoActivity.start(this, homeworkGroupId, executeTime);
    }

    /**
     * 提交作业
     */
    @SuppressLint("CheckResult")
    private void submitHomework() {
        // Reads each item's submitted list as its ItemSubmission currently holds it.
        List<ItemSubmission> submissions = adapter.getData();
        final List<List<UploadFileJson>> submitGroups = new ArrayList<>();
        for (int i = 0; i < submissions.size(); i++) {
            ItemSubmission submission = submissions.get(i);
            List<DataBean> submitData = submission.getSubmittedData();
            // An item with null or empty data produces no group. Group positions therefore do not
            // follow item positions, and each entry carries its item index instead.
            if (submitData == null || submitData.size() == 0) { continue; }
            List<UploadFileJson> items = new ArrayList<>();
            submitGroups.add(items);
            for (int n = 0; n < submitData.size(); n++) {
                DataBean dataBean = submitData.get(n);
                // Width, height and duration are strings parsed with a fallback of 0. For example,
                // an entry with no width gets 0. The value n is the entry's position within its
                // item's list.
                UploadFileJson fileJson = new UploadFileJson(
                        dataBean.getFileType(),
                        dataBean.getFileUri(),
                        FormatUtils.parseInteger(dataBean.getWidth(), 0),
                        FormatUtils.parseInteger(dataBean.getHeight(), 0),
                        FormatUtils.parseInteger(dataBean.getDuration(), 0),
                        n,
                        submission.getItem()
                                .getItemIndex());
                // The local flag is copied so the upload step can pick out the files that still
                // need uploading.
                fileJson.setLocal(dataBean.isLocal());
                items.add(fileJson);
            }
        }

        // With nothing to submit, only a warning is shown and no loader appears.
        if (submitGroups.size() == 0) {
            ToastUtils.showWarning(getString(R.string.hw_submit_no_data));
            return;
        }
        showLoading(getString(R.string.loading_default_messsage));
        // The flat list holds the same UploadFileJson objects that submitGroups references.
        // Rewriting a URI after upload therefore changes what gets serialized later.
        List<UploadFileJson> localFiles = new ArrayList<>();
        for (List<UploadFileJson> group : submitGroups) {
            for (UploadFileJson file : group) {
                if (file.isLocal()) { localFiles.add(file); }
            }
        }
        // An empty array completes at once. When no file is local, the completion action sends the
        // submit request immediately.
        Observable.fromArray(localFiles.toArray(new UploadFileJson[localFiles.size()]))
                .flatMap(new Function<UploadFileJson, ObservableSource<UploadFileJson>>() {
                    @Override
                    public ObservableSource<UploadFileJson> apply(@NonNull final UploadFileJson uploadFile) throws Exception {
                        return QiniuUploader.getInstance()
                                .upload(uploadFile.getFileUri())
                                .flatMap(new Function<String, ObservableSource<UploadFileJson>>() {
                                    @Override
                                    public ObservableSource<UploadFileJson> apply(@NonNull String resultUrl) throws Exception {
                                        uploadFile.setFileUri(resultUrl);
                                        return Observable.just(uploadFile);
                                    }
                                });
                    }
                })
                .compose(RxUtils.bindUntilEvent((ActivityLifecycle) this, ActivityEvent.DESTROY))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<UploadFileJson>() {
                    // Single results are ignored, because only the completion of all uploads
                    // matters.
                    @Override
                    public void accept(@NonNull UploadFileJson uploadFileJson) throws Exception {
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(@NonNull Throwable throwable) throws Exception {
                        // Any upload failure ends the whole stream and shows the error. The
                        // completion action never runs, so nothing is submitted.
                        showError(throwable.getMessage());
                    }
                }, new Action() {
                    @Override
                    public void run() throws Exception {
                        // Runs only after every upload has succeeded. It serializes all of
                        // submitGroups, remote and freshly uploaded entries alike.
                        NetworkClient.getInstance().create(HomeworkApi.class).submitHomework(homeworkId,
                                gson.toJson(submitGroups))
                                .subscribeOn(Schedulers.io())
                                .observeOn(AndroidSchedulers.mainThread())
                                .compose(RxUtils.bindUntilEvent((ActivityLifecycle) HWDescriptionActivity.this, ActivityEvent.DESTROY))
                                .subscribe(new BaseNetworkSubscriber<BaseModel>() {
                                    @Override
                                    public void onSuccess(BaseModel model) {
                                        // After the success message, a 1000 ms delay posts
                                        // IndexHolder(1) on EventBus2 and then closes this screen.
                                        showSuccess(getString(R.string.hw_submit_success));
                                        IxdedexApp.getHandler()
                                                .postDelayed(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        EventBus2.getDefault().post(new IndexHolder(1));
                                                        finish();
                                                    }
                                                }, 1000);
                                    }

                                    @Override
                                    public void onFail(int errCode, String errMessage) {
                                        // The base handling runs first. For code -2 nothing more
                                        // is done here. Every other code shows its message, and
                                        // 206 also posts IndexHolder(2) and finishes after 1000
                                        // ms.
                                        super.onFail(errCode, errMessage);
                                        if (errCode != -2) {
                                            showError(errMessage);
                                            if (errCode == 206) {
                                                IxdedexApp.getHandler()
                                                        .postDelayed(new Runnable() {
                                                            @Override
                                                            public void run() {
                                                                EventBus2.getDefault().post(new IndexHolder(2));
                                                                finish();
                                                            }
                                                        }, 1000);
                                            }
                                        }
                                    }
                                });
                    }
                });
    }

    /**
     * Pairs the two zipped responses so the subscriber receives both in one emission.
     */
    private class LoadResult {
        BaseModel<HWDescriptionModel> homeworkModel;
        BaseModel<HWSubmitDataModel>  submitModel;

        public BaseModel<HWDescriptionModel> getHomeworkModel() {
            return homeworkModel;
        }

        public BaseModel<HWSubmitDataModel> getSubmitModel() {
            return submitModel;
        }

        public LoadResult(BaseModel<HWDescriptionModel> homeworkModel, BaseModel<HWSubmitDataModel> submitModel) {
            this.homeworkModel = homeworkModel;
            this.submitModel = submitModel;
        }
    }

    /**
     * Per-item state: the description bean, its submitted entries, and its reference images, which
     * are parsed lazily.
     */
    private class ItemSubmission {
        private Gson                        gson;
        private HomeworkItemListBean        item;
        private List<HWSubmitDataModel.DataBean> submittedData;
        private List<ItemImage>             itemImages;

        public ItemSubmission(Gson gson, HomeworkItemListBean item, List<HWSubmitDataModel.DataBean> submittedData) {
            this.gson = gson;
            this.item = item;
            // A null argument becomes an empty list, so getSubmittedData returns null only if
            // setSubmittedData is later given null.
            if (submittedData == null) {
                this.submittedData = new ArrayList<>();
            } else {
                this.submittedData = submittedData;
            }
        }

        /**
         * Returns null when there is no item or its image string is empty. Otherwise the JSON is
         * parsed on the first call and cached. The item never changes after construction, so the
         * cache is never cleared.
         */
        public List<ItemImage> getItemImages() {
            if (item == null || TextUtils.isEmpty(item.getItemImage())) { return null; }
            if (itemImages == null) {
                itemImages = gson.fromJson(item.getItemImage(), new TypeToken<List<ItemImage>>() {}.getType());
            }
            return itemImages;
        }

        /**
         * Stores the given list reference as is.
         */
        public void setSubmittedData(List<HWSubmitDataModel.DataBean> submittedData) {
            this.submittedData = submittedData;
        }

        public List<HWSubmitDataModel.DataBean> getSubmittedData() {
            return submittedData;
        }

        public HomeworkItemListBean getItem() {
            return item;
        }
    }

    /**
     * Binds each ItemSubmission to an HWDescriptionView and serves as that view's listener for add
     * and remove requests.
     */
    public class HWDescriptionAdapter extends BaseAdapter implements HWDescriptionView.HWDescriptionListener {

        /**
         * Labels cover positions 0 to 16. Later positions are labelled with their 1-based number
         * in bindItem.
         */
        private final String[] optionLabels = new String[]{"A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M", "N", "O", "P", "Q",};
        /**
         * Used as the launcher for the photo intent and for ActivityResultRequester.
         */
        private FragmentActivity activity;

        @Override
        public void convert(BaseViewHolder holder, Object item, int position) {
            // The cast requires every adapter item to be an ItemSubmission, as loadData supplies.
            bindItem(holder, (ItemSubmission)item, position);
        }

        public HWDescriptionAdapter(FragmentActivity context) {
            super(R.layout.item_hw_description_component);
            activity = context;
        }

        public void bindItem(BaseViewHolder viewHolder, ItemSubmission submission, int position) {
            HWDescriptionView hwDescriptionView = viewHolder.getView(R.id.hw_detail);
            // The view is told a limit of 2 audio and 2 image entries. onAddRequested enforces the
            // same limit of 2 itself before adding anything.
            hwDescriptionView.setMaxSubmitAudio(2);
            hwDescriptionView.setMaxSubmitImage(2);
            hwDescriptionView.setListener(this);
            // Passes the outer list's view pool to the item view.
            hwDescriptionView.setRecycledViewPool(getRecyclerView().getRecycledViewPool());
            // The label is drawn in one colour and the item name, after a space, in another. For
            // example, position 2 gives "C", and position 17, past the label array, gives "18".
            hwDescriptionView.setTitle(SpannableBuilder.create(position < optionLabels.length
                    ? optionLabels[position] : String.valueOf(position + 1))
                    .foregroundColor(ResourceUtils.getColor(R.color.color_47C0FF))
                    .append(" " + submission.item.getItemName())
                    .foregroundColor(ResourceUtils.getColor(R.color.color_313131))
                    .build());
            // A require-submit type of 2 selects prompt type 1, and every other value selects
            // prompt type 2.
            if (submission.item.getRequireSubmitType() == 2) {
                hwDescriptionView.setPromptType(1);
            } else {
                hwDescriptionView.setPromptType(2);
            }
            hwDescriptionView.setArrangeData(submission.getItemImages());
            hwDescriptionView.setSubmittedNewData(submission.getSubmittedData());
        }

        @Override
        public void onItemRemoved(HWDescriptionView descriptionView, int position) { }

        @Override
        public void onAddRequested(HWDescriptionView descriptionView, int type) {
            // Type 2 opens the recorder and type 1 opens the photo picker, while other types are
            // ignored. The check is made before adding: with one audio present a second is
            // allowed, and a third request is refused.
            if (type == 2) {
                if (countAudios(descriptionView) >= 2) {
                    ToastUtils.showWarning(getString(R.string.tip_hw_exceed_max_commit_audio));
                    return;
                }
                addAudio(descriptionView);
            } else if (type == 1) {
                if (countImages(descriptionView) >= 2) {
                    ToastUtils.showWarning(getString(R.string.tip_hw_exceed_max_commit_image));
                    return;
                }
                addImage(descriptionView);
            }
        }

        /**
         * 添加音频
         */
        @SuppressLint("CheckResult")
        private void addAudio(final HWDescriptionView descriptionView) {
            BottomAudioRecordDialog dialog = new BottomAudioRecordDialog();
            dialog.setRecordListener(new BottomAudioRecordDialog.RecordListener() {
                @Override
                public void onRecorded(int mInterval, String filePath) {
                    // An empty path or a zero interval shows a failure toast and adds nothing.
                    if (TextUtils.isEmpty(filePath) || mInterval == 0) {
                        ToastUtils.showWarning(getString(R.string.tip_record_failure));
                        return;
                    }
                    // The recorded interval is stored as a string duration, which submitHomework
                    // parses back to an int.
                    DataBean newData = newSubmitData();
                    newData.setFileUri(filePath);
                    newData.setDuration(mInterval + "");
                    newData.setFileType(1);
                    descriptionView.addSubmitData(newData);
                }
            });
            // Caps the recording length at 120 in the dialog's own unit.
            dialog.setMaxDuration(120);
            dialog.show(getSupportFragmentManager(), BottomAudioRecordDialog.class.getName());
        }

        @SuppressLint("CheckResult")
        private void addImage(final HWDescriptionView descriptionView) {
            Intent intent = new Intent(activity, PhotoGraphActivity.class);
            // Asks the photo screen for pictures only.
            intent.putExtra("key_is_only_picture", true);
            // startForResult emits the result once, and the filter drops cancelled results and
            // results without data before they are handled.
            new ActivityResultRequester(activity)
                    .startForResult(intent)
                    .filter(this::isValidPhotoResult)
                    .subscribe(activityResult -> handlePhotoResult(descriptionView, activityResult));
        }

        private boolean isValidPhotoResult(ActivityResult result) {
            // Accepts only RESULT_OK with a non-null data intent, which handlePhotoResult then
            // reads without a null check.
            return result.getResultCode() == Activity.RESULT_OK
                    && result.getData() != null;
        }

        private void handlePhotoResult(HWDescriptionView descriptionView, ActivityResult result) {
            Intent data = result.getData();
            String path = data.getStringExtra("path");
            int type = data.getIntExtra("type", -1);
            // Proceeds only when the type extra is exactly 0 and the path is non-empty. A missing
            // type defaults to -1 and is ignored.
            if (type != 0 || TextUtils.isEmpty(path)) {
                return;
            }
            DataBean item = newSubmitData();
            item.setFileType(2);
            item.setFileUri(path);
            // Index 0 of the size array is stored as width and index 1 as height, both as strings
            // that submitHomework parses back.
            int[] size = FileUtils.getImageSize(path);
            item.setWidth("" + size[0]);
            item.setHeight("" + size[1]);
            descriptionView.addSubmitData(item);
        }

        /**
         * Counts the view's current entries whose item type is 2. onAddRequested compares this
         * count with the image limit.
         */
        private int countImages(HWDescriptionView descriptionView) {
            int count = 0;
            for (DataBean itemData : descriptionView.getSubmitData()) {
                if (itemData.getItemType() == 2) {
                    count++;
                }
            }
            return count;
        }

        /**
         * Counts the view's current entries whose item type is 1. onAddRequested compares this
         * count with the audio limit.
         */
        private int countAudios(HWDescriptionView descriptionView) {
            int count = 0;
            for (DataBean itemData : descriptionView.getSubmitData()) {
                if (itemData.getItemType() == 1) {
                    count++;
                }
            }
            return count;
        }

        private DataBean newSubmitData() {
            // Every entry added from this screen is built through this call with the constructor
            // flag set to true.
            return new DataBean(true);
        }
    }
}

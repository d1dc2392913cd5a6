/*
 * Shows one homework's result on a read-only screen. start() packs the id and title into an
 * Intent, and initData() reads them back and fetches the homework info off the main thread. The
 * success callback uses the status and revise flag to decide which of three sections to reveal.
 * The submitted and revised answer groups each get their own HWDetailComponentAdapter, after
 * fillFileUris has rewritten each item's file URI in place. Each group row is labelled by letter
 * and matched to a group title by position, and the shared audio player is released in onStop.
 */
package com.ixdedex.mobiletalk.ui.activity.hw;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseViewHolder;
import com.ixdedex.core.base.BaseAdapter;
import com.ixdedex.core.rx.lifecycle.ActivityLifecycle;
import com.ixdedex.core.utils.RxUtils;
import com.ixdedex.core.utils.texts.SpannableBuilder;
import com.ixdedex.core.widget.SpaceItemDecoration;
import com.ixdedex.media.audio.player.AudioPlayer;
import com.ixdedex.mobiletalk.R;
import com.ixdedex.mobiletalk.api.HomeworkApi;
import com.ixdedex.mobiletalk.base.BaseActivity;
import com.ixdedex.mobiletalk.base.BaseModel;
import com.ixdedex.mobiletalk.base.BaseNetworkSubscriber;
import com.ixdedex.mobiletalk.manager.NetworkClient;
import com.ixdedex.mobiletalk.ui.model.HWDetailModel;
import com.ixdedex.mobiletalk.ui.model.HWSubmitDataModel;
import com.ixdedex.mobiletalk.ui.widget.HWDetailView;
import com.ixdedex.mobiletalk.ui.widget.TitleView;
import com.ixdedex.mobiletalk.util.ResourceUtils;
import com.trello.rxlifecycle2.android.ActivityEvent;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.List;

public class HWDetailActivity extends BaseActivity {
  @Override
  protected void initView() {
    titleView = findViewById(R.id.title_hw_detail);
    submitLayout = findViewById(R.id.ll_hw_submit);
    submitRecycler = findViewById(R.id.rv_hw_submit);
    submitRecycler.setLayoutManager(new LinearLayoutManager(this));
    // Nested scrolling is turned off so this list does not scroll on its own apart from its
    // parent; both lists use the same 4dp grey divider.
    submitRecycler.setNestedScrollingEnabled(false);
    SpaceItemDecoration decoration =
        new SpaceItemDecoration(
            ResourceUtils.dp2px(4), Color.parseColor("#E6E6E6"));
    submitRecycler.addItemDecoration(decoration);
    submitCommentLayout = findViewById(R.id.ll_hw_submit_comment);
    submitScoreView = findViewById(R.id.tv_hw_submit_score);
    submitCommentView = findViewById(R.id.tv_hw_submit_comment);
    correctLayout = findViewById(R.id.ll_hw_correct);
    correctRecycler = findViewById(R.id.rv_hw_correct);
    correctRecycler.setLayoutManager(new LinearLayoutManager(this));
    correctRecycler.setNestedScrollingEnabled(false);
    correctRecycler.addItemDecoration(
        new SpaceItemDecoration(
            ResourceUtils.dp2px(4), Color.parseColor("#E6E6E6")));
    correctCommentLayout = findViewById(R.id.ll_hw_correct_comment);
    correctCommentView = findViewById(R.id.tv_hw_correct_comment);
  }

  /** 展示HomeWork详情 */
  @SuppressWarnings("CheckResult")
  @Override
  protected void initData() {
    // Defaults to 0 when the extra is absent; these keys must match the ones written by start().
    homeWorkId = getIntent().getIntExtra("key_home_work_id", 0);
    final String title = getIntent().getStringExtra("key_title");
    // Bound until DESTROY, so the subscription is disposed on destroy and the callback does not
    // run against a destroyed activity.
    NetworkClient.getInstance()
        .create(HomeworkApi.class)
        .getChildrenHomeworkInfo(homeWorkId)
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .compose(RxUtils.bindUntilEvent((ActivityLifecycle) this, ActivityEvent.DESTROY))
        .subscribe(
            new BaseNetworkSubscriber<BaseModel<HWDetailModel>>() {
              @Override
              public void onSuccess(BaseModel<HWDetailModel> value) {
                HWDetailModel model = value.data;
                HWDetailModel.HomeworkVersion3Info info = model.getHomeworkVersion3Info();
                // Without version-3 info nothing is shown, not even the title.
                if (info == null) {
                  return;
                }
                titleView.setTitle(title);
                // Submitted answers appear once status is above 1, or at status 1 when a revision
                // is required. Example: status 1 with needRevise 0 shows only the title, and
                // status 2 with needRevise 0 shows the submission but no correction section.
                if (info.getHomeworkStatus() > 1
                    || (info.getHomeworkStatus() == 1 && info.getNeedRevise() == 1)) {
                  List<List<HWSubmitDataModel.DataBean>> subItems = model.getHomeworkSubmit();
                  List<HWDetailModel.HomeworkGroupItemsResponse> titles =
                      model.getHomeworkGroupItemsResponse();
                  submitCommentLayout.setVisibility(View.VISIBLE);
                  submitLayout.setVisibility(View.VISIBLE);
                  submitScoreView.setText(
                      SpannableBuilder.of("打分：")
                          .append(info.getScore() + "分")
                          .setForegroundColor(Color.parseColor("#FF6262"))
                          .build());
                  // The first comment text belongs to the submission; when it is empty only its
                  // text view is hidden, and the score line stays.
                  String commit = info.getCorrectCommentText1();
                  if (!TextUtils.isEmpty(commit)) {
                    submitCommentView.setText(commit);
                  } else {
                    submitCommentView.setVisibility(View.GONE);
                  }

                  HWDetailComponentAdapter adapter = new HWDetailComponentAdapter();
                  adapter.setItemGroups(titles);
                  // Must run before setNewData so the adapter receives the rewritten URIs.
                  fillFileUris(subItems);
                  adapter.setNewData(subItems);
                  adapter.bindToRecyclerView(submitRecycler);
                }
                // The revised submission appears only from status 2 upward and only when a
                // revision is required; both adapters are given the same group titles list.
                if (info.getHomeworkStatus() >= 2 && info.getNeedRevise() == 1) {
                  correctLayout.setVisibility(View.VISIBLE);
                  List<List<HWSubmitDataModel.DataBean>> correctItems =
                      model.getHomeworkReviseSubmit();
                  List<HWDetailModel.HomeworkGroupItemsResponse> titles =
                      model.getHomeworkGroupItemsResponse();
                  HWDetailComponentAdapter adapter = new HWDetailComponentAdapter();
                  adapter.setItemGroups(titles);
                  fillFileUris(correctItems);
                  adapter.setNewData(correctItems);
                  adapter.bindToRecyclerView(correctRecycler);
                }

                // HomeWork status = 3 AND need revise: show the correct comment
                if (info.getHomeworkStatus() == 3 && info.getNeedRevise() == 1) {
                  correctCommentLayout.setVisibility(View.VISIBLE);
                  String commit = info.getCorrectCommentText2();
                  if (TextUtils.isEmpty(commit)) {
                    correctCommentView.setVisibility(View.GONE);
                  } else {
                    correctCommentView.setText(commit);
                  }
                }
              }
            });
  }

  /**
   * Walks every group and item, replacing the file URI with the composite graph URI wherever that
   * URI is non-empty; items with an empty one keep their original URI. Changes the beans in place
   * and expects non-null outer and inner lists.
   */
  private void fillFileUris(List<List<HWSubmitDataModel.DataBean>> subItems) {
    for (List<HWSubmitDataModel.DataBean> subItem : subItems) {
      for (HWSubmitDataModel.DataBean subData : subItem) {
        String url = subData.getCompositeGraPhUri();
        if (!TextUtils.isEmpty(url)) {
          subData.setFileUri(url);
        }
      }
    }
  }

  /**
   * Launcher for this screen; the extras it writes are what initData reads for the id and title.
   */
  public static void start(Context context, int homeWorkId, String title) {
    Intent intent = new Intent(context, HWDetailActivity.class);
    intent.putExtra("key_home_work_id", homeWorkId);
    intent.putExtra("key_title", title);
    context.startActivity(intent);
  }

  @Override
  protected int getViewId() {
    return R.layout.activity_hw_detail;
  }

  private TitleView titleView;

  private LinearLayout submitLayout;
  private RecyclerView submitRecycler;
  private LinearLayout submitCommentLayout;
  private TextView submitScoreView;
  private TextView submitCommentView;

  private LinearLayout correctLayout;
  private RecyclerView correctRecycler;
  private LinearLayout correctCommentLayout;
  private TextView correctCommentView;
  private int homeWorkId;

  /**
   * Each adapter item is one group, a list of beans, rendered by a single HWDetailView.
   */
  private class HWDetailComponentAdapter extends BaseAdapter<List<HWSubmitDataModel.DataBean>> {
    private List<HWDetailModel.HomeworkGroupItemsResponse> itemGroups;

    public HWDetailComponentAdapter() {
      super(R.layout.item_hw_detail_component);
    }

    /**
     * Titles are matched to groups by index, so this list must be in the same order as the groups
     * passed to setNewData.
     */
    public void setItemGroups(List<HWDetailModel.HomeworkGroupItemsResponse> itemGroups) {
      this.itemGroups = itemGroups;
    }

    @Override
    public void convert(BaseViewHolder helper, List<HWSubmitDataModel.DataBean> item, int pos) {
      HWDetailView view = helper.getView(R.id.hw_detail);
      // Hands every row the outer RecyclerView's recycled view pool so all rows draw from one
      // pool.
      view.setRecycledViewPool(getRecyclerView().getRecycledViewPool());
      // Positions 0 to 16 get the letters A to Q; from position 17 the label falls back to the
      // 1-based number, so position 17 gives "18".
      String label = pos < letterLabels.length ? letterLabels[pos] : String.valueOf(pos + 1);
      // Without a group entry at this position the row shows only its label.
      if (itemGroups != null && itemGroups.size() > pos) {
        view.setTitle(
            label + itemGroups.get(pos).getItemName());
      } else {
        view.setTitle(label);
      }
      view.setDetailData(item);
    }
  }

  /**
   * Seventeen labels; convert switches to numbers past the last one.
   */
  private final String[] letterLabels = {
    "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M", "N", "O", "P", "Q"
  };

  /**
   * Frees the singleton audio player whenever the screen stops, so playback started from a row
   * does not outlive the visible screen.
   */
  @Override
  public void onStop() {
    super.onStop();
    AudioPlayer.getInstance().release();
  }
}

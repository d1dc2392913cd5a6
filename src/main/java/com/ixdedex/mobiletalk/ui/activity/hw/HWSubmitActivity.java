/*
 * Builds a list of audio and photo answers for one homework, in submit mode (action 1) or revise
 * mode (action 2), on top of the entries the server already holds. initView reads the extras and
 * wires up the list, and initData asks for storage, audio and camera permissions before calling
 * loadData. Photos arrive through pickImage, launchPhotoPicker and onPhotoPicked, and recordings
 * through onRecordFinish; both append to detailAdapter. submit requires a non-empty list. The
 * scroll listener and onTouch share scrollDirection and operatorShown to slide the bottom operator
 * bar with the animators built in hideOperator and showOperator.
 */
package com.ixdedex.mobiletalk.ui.activity.hw;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.TextView;

import com.ixdedex.core.rx.lifecycle.ActivityLifecycle;
import com.ixdedex.core.utils.MediaStoreUtils;
import com.ixdedex.core.utils.RxUtils;
import com.ixdedex.mobiletalk.util.DeviceUtils;
import com.ixdedex.core.utils.resultting.ActivityResult;
import com.ixdedex.core.utils.resultting.ActivityResultRequester;
import com.ixdedex.media.audio.player.AudioPlayer;
import com.ixdedex.mobiletalk.R;
import com.ixdedex.mobiletalk.api.HomeworkApi;
import com.ixdedex.mobiletalk.base.BaseActivity;
import com.ixdedex.mobiletalk.base.BaseModel;
import com.ixdedex.mobiletalk.base.BaseNetworkSubscriber;
import com.ixdedex.mobiletalk.manager.NetworkClient;
import com.ixdedex.mobiletalk.ui.activity.PhotoGraphActivity;
import com.ixdedex.mobiletalk.ui.adapter.HWDetailAdapter;
import com.ixdedex.mobiletalk.ui.model.HWDetailBean;
import com.ixdedex.mobiletalk.ui.widget.dynamic.DynamicAudioRecordDialog;
import com.ixdedex.mobiletalk.util.FileUtils;
import com.ixdedex.mobiletalk.util.ToastUtils;
import com.trello.rxlifecycle2.android.ActivityEvent;
import com.yanzhenjie.permission.Action;
import com.yanzhenjie.permission.AndPermission;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.List;

public class HWSubmitActivity extends BaseActivity
    implements View.OnClickListener, View.OnTouchListener, DynamicAudioRecordDialog.OnRecordFinishListener {

  @Override
  protected void initView() {
    homeWorkId = getIntent().getStringExtra("key_foreign_key");
    // Any action other than 1, including the -1 default, gets the correction title below; loadData
    // fills the list only for 1 or 2.
    action = getIntent().getIntExtra("key_action", -1);
    submitRecycler = findViewById(R.id.rv_hw_submit);
    submitRecycler.setLayoutManager(new LinearLayoutManager(this));
    // onTouch returns false, so the list still receives the events and scrolls normally.
    submitRecycler.setOnTouchListener(this);
    attachScrollListener(submitRecycler);
    detailAdapter = new HWDetailAdapter(2);
    detailAdapter.bindToRecyclerView(submitRecycler);
    View emptyView =
        LayoutInflater.from(this)
            .inflate(R.layout.layout_empty_view, null);
    // Shown whenever the adapter holds no items, for example when loadData returns early on an
    // empty list.
    detailAdapter.setEmptyView(emptyView);
    submitRecycler.setAdapter(detailAdapter);
    imageButton = findViewById(R.id.fl_hw_image);
    sureButton = findViewById(R.id.tv_title_sure);
    audioButton = findViewById(R.id.fl_hw_audio);
    titleText = findViewById(R.id.tv_title);
    operatorLayout = findViewById(R.id.ll_hw_operator);
    findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        finish();
      }
    });
    if (action == 1) {
      titleText.setText(getString(R.string.hw_title_submit));
    } else {
      titleText.setText(getString(R.string.hw_title_correct));
    }
    // getY() is only meaningful after layout, so the offset is taken on the first global layout
    // and the listener then removes itself. Example: a screen height of 1920 and a bar top at 1780
    // give a bottomOffset of 140.
    final ViewTreeObserver observer = operatorLayout.getViewTreeObserver();
    observer.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
      @Override
      public void onGlobalLayout() {
        bottomOffset = DeviceUtils.getScreenHeight() - operatorLayout.getY();
        // The observer captured earlier may no longer be alive by then, and removing a listener
        // from a dead observer throws, so aliveness is checked first.
        if (observer.isAlive()) {
          observer.removeOnGlobalLayoutListener(this);
        }
      }
    });
  }

  @Override
  public void onStop() {
    // Frees the singleton audio player whenever the screen stops.
    super.onStop();
    AudioPlayer.getInstance().release();
  }

  /**
   * Records the sign of the last scroll step and moves the bar once the list settles: a step with
   * dy > 0 leads to showOperator, and one with dy < 0 leads to hideOperator.
   */
  private void attachScrollListener(RecyclerView mRecyclerView) {
    mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
      @Override
      public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        super.onScrollStateChanged(recyclerView, newState);
        if (newState == RecyclerView.SCROLL_STATE_IDLE) {
          if (scrollDirection == 1) {
            showOperator();
          } else if (scrollDirection == 2) {
            hideOperator();
          }
          // Reset so that a later finger lift is read as a tap by onTouch.
          scrollDirection = 0;
        }
      }

      @Override
      public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);
        if (dy < 0) {
          scrollDirection = 2;
        } else if (dy > 0) {
          scrollDirection = 1;
        } else {
          // A dy of 0 counts as no movement.
          scrollDirection = 0;
        }
      }
    });
  }

  @Override
  protected void initData() {
    imageButton.setOnClickListener(this);
    sureButton.setOnClickListener(this);
    audioButton.setOnClickListener(this);
    String permissions[] = {
      Manifest.permission.WRITE_EXTERNAL_STORAGE,
      Manifest.permission.RECORD_AUDIO,
      Manifest.permission.CAMERA
    };
    // If all three permissions are already held, the data loads directly. Otherwise it loads only
    // after the user grants them, and a denial just shows a warning and leaves the list empty.
    if (AndPermission.hasPermissions(this, permissions)) {
      loadData();
    } else {
      AndPermission.with(this)
          .runtime()
          .permission(permissions)
          .onGranted(
              new Action<List<String>>() {
                @Override
                public void onAction(List<String> permissions) {
                  loadData();
                  hideOperator();
                }
              })
          .onDenied(
              new Action<List<String>>() {
                @Override
                public void onAction(List<String> permissions) {
                  ToastUtils.showWarning("权限被禁止");
                }
              })
          .start();
    }
  }

  @SuppressLint("CheckResult")
  private void loadData() {
    // The loading dialog is closed in both onSuccess and onFail.
    showLoading(getString(R.string.tip_loading_waitting));
    NetworkClient.getInstance()
        .create(HomeworkApi.class)
        .getHomeworkInfo(homeWorkId)
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .compose(RxUtils.bindUntilEvent((ActivityLifecycle) this, ActivityEvent.DESTROY))
        .subscribe(
            new BaseNetworkSubscriber<BaseModel<HWDetailBean>>() {
              @Override
              public void onSuccess(BaseModel<HWDetailBean> value) {
                closeLoading();
                HWDetailBean bean = value.data;
                // Submit mode reads the submission data and action 2 reads the revision data. A
                // missing or empty list returns without touching the adapter, so the empty view
                // stays in place.
                if (action == 1) {
                  HWDetailBean.SubmitData submitData = bean.getSubmitData();
                  if (submitData == null || submitData.getData() == null || submitData.getData().size() == 0) {
                    return;
                  }
                  detailAdapter.setNewData(submitData.getData());
                } else if (action == 2) {
                  HWDetailBean.ReviseData submitData = bean.getReviseData();
                  if (submitData == null || submitData.getData() == null || submitData.getData().size() == 0) {
                    return;
                  }
                  detailAdapter.setNewData(submitData.getData());
                }
              }

              @Override
              public void onFail(int code, String message) {
                super.onFail(code, message);
                closeLoading();
              }
            });
  }

  /**
   * A finger lift toggles the bar only when no scroll is pending. scrollDirection stays set until
   * the list goes idle, so lifting at the end of a drag does not also toggle the bar.
   */
  @Override
  public boolean onTouch(View v, MotionEvent event) {
    if (event.getAction() == MotionEvent.ACTION_UP) {
      if (scrollDirection == 0) {
        if (operatorShown) {
          hideOperator();
        } else {
          showOperator();
        }
      }
    }
    return false;
  }

  /**
   * Animates translationY from bottomOffset back to 0 over 200 ms and clears operatorShown when
   * the animation ends. The flag changes only at the end, so a second call mid-animation passes
   * the guard, and cancel() also fires onAnimationEnd before the restart. The animator is built
   * once and keeps the bottomOffset seen on first use.
   */
  public void hideOperator() {
    if (!operatorShown) {
      return;
    }
    if (hideAnimator == null) {
      hideAnimator = ObjectAnimator.ofFloat(operatorLayout, "translationY", bottomOffset, 0);
      hideAnimator.setDuration(200);
      hideAnimator.addListener(new AnimatorListenerAdapter() {
        @Override
        public void onAnimationEnd(Animator animation) {
          super.onAnimationEnd(animation);
          HWSubmitActivity.this.operatorShown = false;
        }
      });
    } else {
      hideAnimator.cancel();
    }
    hideAnimator.start();
  }

  /**
   * Mirror of hideOperator: it moves the bar down by bottomOffset and sets operatorShown at the
   * end. So operatorShown true means the bar is currently shifted by bottomOffset.
   */
  public void showOperator() {
    if (operatorShown) {
      return;
    }
    if (showAnimator == null) {
      showAnimator = ObjectAnimator.ofFloat(operatorLayout, "translationY", 0, bottomOffset);
      showAnimator.setDuration(200);
      showAnimator.addListener(new AnimatorListenerAdapter() {
        @Override
        public void onAnimationEnd(Animator animation) {
          super.onAnimationEnd(animation);
          HWSubmitActivity.this.operatorShown = true;
        }
      });
    } else {
      showAnimator.cancel();
    }
    showAnimator.start();
  }

  @Override
  protected int getViewId() {
    return R.layout.activity_hw_submit;
  }

  private HWDetailAdapter detailAdapter;
  private RecyclerView submitRecycler;
  private View imageButton;
  private View audioButton;
  private View sureButton;
  private TextView titleText;
  private ObjectAnimator hideAnimator;
  private ObjectAnimator showAnimator;
  /**
   * Distance from the bar's top to the bottom of the screen, set once after the first layout.
   */
  private float bottomOffset;
  private View operatorLayout;
  /**
   * Changed only from the animation-end callbacks.
   */
  private boolean operatorShown = false;
  private String homeWorkId;
  /**
   * 1 for submit and 2 for revise, read from the key_action extra.
   */
  public int action;

  /**
   * pickImage refuses a new photo once eight images are in the list.
   */
  private final int maxImageCount = 8;
  /**
   * 0 means no movement, 1 means the list scrolled with dy > 0, and 2 means dy < 0. Written by the
   * scroll listener and read by onTouch and the idle handler.
   */
  private int scrollDirection = 0;

  @Override
  public void onClick(View view) {
    switch (view.getId()) {
      case R.id.fl_hw_audio:
        openAudioRecorder();
        break;
      case R.id.fl_hw_image:
        pickImage();
        break;
      case R.id.tv_title_sure:
        submit();
        break;
    }
  }

  private void openAudioRecorder() {
    DynamicAudioRecordDialog recordDialog = DynamicAudioRecordDialog.newInstance();
    recordDialog.setFinishListener(this);
    recordDialog.show(getSupportFragmentManager(), DynamicAudioRecordDialog.class.getName());
  }

  @SuppressLint("CheckResult")
  private void pickImage() {
    // The images are recounted on every tap. Example: with 8 images already listed, the warning
    // shows and the picker is not opened.
    if (countImages() >= maxImageCount) {
      ToastUtils.showWarning(getString(R.string.tip_hw_exceed_max_commit));
      return;
    }
    launchPhotoPicker();
  }

  @SuppressLint("CheckResult")
  private void launchPhotoPicker() {
    Intent intent = new Intent(this, PhotoGraphActivity.class);
    intent.putExtra("key_is_only_picture", true);
    final HWSubmitActivity activity = HWSubmitActivity.this;
    // The result arrives as a stream, and the filter drops results that are not OK or carry no
    // Intent, so onPhotoPicked always gets data.
    new ActivityResultRequester(this)
        .startForResult(intent)
        .filter(result -> isPickSuccess(result))
        .subscribe(result -> activity.onPhotoPicked(result));
  }

  private static boolean isPickSuccess(ActivityResult result) {
    return result.getResultCode() == RESULT_OK && result.getData() != null;
  }

  @SuppressWarnings("ConstantConditions")
  private void onPhotoPicked(ActivityResult result) {
    Intent intent = result.getData();
    String path = intent.getStringExtra("path");
    int type = intent.getIntExtra("type", -1);
    // Only type 0 with a non-empty path is added; every other result is ignored.
    if (type == 0) {
      if (!TextUtils.isEmpty(path)) {
        HWDetailBean.DataBean data = newDataBean();
        data.setFileType(2);
        data.setFileUri(path);
        // Width and height are stored as strings, with index 0 as the width and index 1 as the
        // height.
        int[] sizes = FileUtils.getImageSize(path);
        data.setWidth(sizes[0] + "");
        data.setHeight(sizes[1] + "");
        detailAdapter.addData(data);
        // Scrolls to the last position so the new item is in view.
        submitRecycler.scrollToPosition(detailAdapter.getItemCount() - 1);
        // Registers the photo file with the media store.
        MediaStoreUtils.insertMedia(this, path, System.currentTimeMillis(), -1L, true);
      }
    }
  }

  /**
   * Counts the items whose item type is 2, which is the count compared against maxImageCount.
   */
  private int countImages() {
    int imageCount = 0;
    List<HWDetailBean.DataBean> items = detailAdapter.getData();
    for (HWDetailBean.DataBean item : items) {
      if (item.getItemType() == 2) {
        imageCount++;
      }
    }
    return imageCount;
  }

  @SuppressLint("CheckResult")
  private void submit() {
    // An empty list stops here with a warning; otherwise the whole adapter list goes to
    // submitItems.
    List<HWDetailBean.DataBean> data = detailAdapter.getData();
    if (data.size() == 0) {
      ToastUtils.showWarning(getString(R.string.hw_submit_warning));
      return;
    }
    submitItems(data);
  }

  @SuppressLint("CheckResult")
  private void submitItems(List<HWDetailBean.DataBean> data) {
  }

  public HWDetailBean.DataBean newDataBean() {
    return new HWDetailBean.DataBean(true);
  }

  /**
   * Adds the finished recording as a file-type 1 item with its time as a string, scrolls to it,
   * and then calls showOperator.
   */
  @Override
  public void onRecordFinish(int time, String url) {
    HWDetailBean.DataBean data = newDataBean();
    data.setFileUri(url);
    data.setDuration(time + "");
    data.setFileType(1);
    detailAdapter.addData(data);
    submitRecycler.scrollToPosition(detailAdapter.getItemCount() - 1);
    showOperator();
  }
}

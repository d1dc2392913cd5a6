/*
 * A fragment that shows a bottom-sheet grid for choosing a sound source. The grid holds fixed
 * entries (mute, recording, and for video sources original video sound) followed by music entries
 * fetched page by page as the adapter asks for more. Clicking an entry moves the selection mark
 * and reports the choice to a BgmSelectListener. A music entry is first resolved to a local file
 * through BgmCacheManager, downloading it when no cached copy exists. The reported duration is
 * read from that file.
 */
package com.ixdedex.mobiletalk.ui.widget.dynamic;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.DialogInterface;
import android.media.MediaMetadataRetriever;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.BottomSheetDialog;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.ixdedex.core.utils.RxUtils;
import com.ixdedex.core.widget.GridSpacingItemDecoration;
import com.ixdedex.mobiletalk.IxdedexApp;
import com.ixdedex.mobiletalk.R;
import com.ixdedex.mobiletalk.api.CircleApi;
import com.ixdedex.mobiletalk.base.BaseFragment;
import com.ixdedex.mobiletalk.base.BaseModel;
import com.ixdedex.mobiletalk.base.BaseNetworkSubscriber;
import com.ixdedex.mobiletalk.manager.NetworkClient;
import com.ixdedex.mobiletalk.ui.cache.BgmCacheManager;
import com.ixdedex.mobiletalk.ui.model.DynamicBgmModel;
import com.ixdedex.mobiletalk.ui.model.PaginationModel;
import com.ixdedex.mobiletalk.util.AppLogger;
import com.ixdedex.mobiletalk.util.ImageUrls;
import com.ixdedex.mobiletalk.util.ResourceUtils;
import com.ixdedex.mobiletalk.util.ToastUtils;
import com.trello.rxlifecycle2.android.FragmentEvent;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import io.reactivex.android.schedulers.AndroidSchedulers;

public class SoundEffectDialog extends BaseFragment implements BaseQuickAdapter.OnItemClickListener,
    BaseQuickAdapter.RequestLoadMoreListener {

  private BgmAdapter bgmAdapter;
  private BottomSheetDialog bottomSheetDialog;
  /**
   * Page number last returned by the server; load-more asks for pageNum + 1, so starting from 0
   * the first request is page 1.
   */
  private int pageNum;
  private BgmSelectListener bgmSelectListener;

    public static SoundEffectDialog newInstance(boolean isVideoSource) {
        SoundEffectDialog dialog = new SoundEffectDialog();
        Bundle bundle = new Bundle();
        // The flag is stored under the key "videoPath" and read back as a boolean in
        // onCreateDialog.
        bundle.putBoolean("videoPath", isVideoSource);
        dialog.setArguments(bundle);
        return dialog;
    }

private boolean isVideoSource;

  @Override protected void initView() {

  }

  @Nullable
  @Override public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
      @Nullable Bundle savedInstanceState) {
    return null;
  }

    @Override
    public void onLazyInitView(@Nullable Bundle savedInstanceState) {

    }

  @Override protected int getViewId() {
    return 0;
  }

  @Override public void initData(@Nullable Bundle savedInstanceState) {
  }

  @Override public Dialog onCreateDialog(Bundle savedInstanceState) {
    // Without an activity there is nothing to inflate into, so the default dialog is returned.
    if (getActivity() == null) return super.onCreateDialog(savedInstanceState);
      Bundle arguments = getArguments();
    if (arguments != null)
    isVideoSource = arguments.getBoolean("videoPath");

    // The sheet, list and adapter are built on the first call, and later calls return the same
    // sheet.
    if (bottomSheetDialog == null) {
      View view = LayoutInflater.from(getActivity()).inflate(R.layout.activity_sound_effect, null, false);
      bottomSheetDialog = new BottomSheetDialog(getActivity(), R.style.NoBackgroundDimBottomDialog);

      bottomSheetDialog.setContentView(view);

        View viewById = bottomSheetDialog.findViewById(R.id.design_bottom_sheet);
        // Clears the sheet container's background so only the inflated layout's own background
        // shows.
        if (viewById != null) viewById.setBackgroundColor(getResources().getColor(R.color.transparent));

        RecyclerView mRecyclerView = view.findViewById(R.id.recycler_view);
        // Two rows laid out horizontally, so entries fill columns of two and the grid scrolls
        // sideways.
        mRecyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 2,
                GridLayoutManager.HORIZONTAL, false));
        mRecyclerView.setHasFixedSize(true);
        List<DynamicBgmModel> list = new ArrayList<>();
        // Type 3 is original video sound, 2 recording and 1 mute, matching the cases in
        // onItemClick; video sources get all three, others only 1 and 2.
        if (isVideoSource) { //视频原声那一个item
            list.add(new DynamicBgmModel(3, true));
            list.add(new DynamicBgmModel(2));
            list.add(new DynamicBgmModel(1));
        } else {
            list.add(new DynamicBgmModel(1));
            list.add(new DynamicBgmModel(2));
        }

        bgmAdapter = new BgmAdapter(list);
        bgmAdapter.setEnableLoadMore(true);
        // Binding load-more to this RecyclerView makes the adapter call onLoadMoreRequested, which
        // is how loadPage gets run.
        bgmAdapter.setOnLoadMoreListener(this, mRecyclerView);
        bgmAdapter.setOnItemClickListener(this);
        mRecyclerView.addItemDecoration(new GridSpacingItemDecoration(2, ResourceUtils.dp2px(4),
                true));
        mRecyclerView.setAdapter(bgmAdapter);
    }
    return bottomSheetDialog;
  }

  @Override public void onStart() {
    super.onStart();
  }

  private static class BgmAdapter extends BaseMultiItemQuickAdapter<DynamicBgmModel, BaseViewHolder> {

    private BgmAdapter(List<DynamicBgmModel> data) {
      super(data);
      // Type 4, used for fetched music, gets its own layout; types 1, 2, 3 and -1 share the
      // operator layout.
      addItemType(4, R.layout.item_bgm_select);
      addItemType(1, R.layout.item_bgm_operator);
      addItemType(3, R.layout.item_bgm_operator);
      addItemType(2, R.layout.item_bgm_operator);
      addItemType(-1, R.layout.item_bgm_operator);
    }

    @Override protected View getItemView(int layoutResId, ViewGroup parent) {
      View itemView = mLayoutInflater.inflate(layoutResId, null);
      // The selector background makes setSelected in bindItem visible as the selection state.
      itemView.setBackgroundResource(R.drawable.select_item_bgm_select);
      return itemView;
    }

    @Override protected void convert(BaseViewHolder helper, DynamicBgmModel item) {
      bindItem(helper, item);
    }

    protected void bindItem(BaseViewHolder holder, DynamicBgmModel bgmModel) {
      holder.getConvertView().setSelected(bgmModel.isSelect());
      switch (holder.getItemViewType()) {
        // Type -1 gets the layout but no icon or text.
        case -1:
          break;
        case 1:
          ImageView src = holder.getView(R.id.iv_src);
          Glide.with(src).load(R.mipmap.icon_bgm_select_mute).into(src);
          holder.setText(R.id.tv_bgm_operator, "静音");
          break;
        case 2:
          ImageView recsrc = holder.getView(R.id.iv_src);
          Glide.with(recsrc).load(R.mipmap.icon_bgm_select_recording).into(recsrc);
          holder.setText(R.id.tv_bgm_operator, "录音");
          break;
        case 3:
          ImageView orsrc = holder.getView(R.id.iv_src);
          Glide.with(orsrc).load(R.mipmap.icon_bgm_select_video).into(orsrc);
          holder.setText(R.id.tv_bgm_operator, "视频原声");
          break;
        case 4:
          holder.setText(R.id.tv_bgm_title, bgmModel.getTitle());
          break;
        default:
          break;
      }
    }
  }

    /**
     * Without a listener the sheet just closes. Otherwise the first entry marked selected is
     * cleared, the clicked one is marked and both rows refresh; e.g. clicking 5 while 0 was
     * selected refreshes 5 and 0. Types 1 to 3 then close and report at once with an empty path
     * and zero duration, while type 4 resolves a file first.
     */
    @Override public void onItemClick(BaseQuickAdapter adapter, View view, int position) {

        DynamicBgmModel pos = bgmAdapter.getData().get(position);

        if (bgmSelectListener == null) {
            dismiss();
            return;
        }
        //选中
        int newItem = -1;
        List<DynamicBgmModel> data = bgmAdapter.getData();
        for (int i = 0; i < data.size(); i++) {
            DynamicBgmModel dynamicBgmModel = data.get(i);
            if (dynamicBgmModel.isSelect()) {
                newItem = i;
                dynamicBgmModel.setSelect(false);
                break;
            }
        }
        pos.setSelect(true);
        bgmAdapter.notifyItemChanged(position);
        if (newItem != -1) {
            bgmAdapter.notifyItemChanged(newItem);
        }
        switch (pos.getBgmType()) {
            case 1: //静音
            case 2: //录音
            case 3: //视频原声
                dismiss();
                bgmSelectListener.onBgmSelected(pos.getBgmType(), "", 0L);
                break;
            case 4: //音乐
                selectBgm(pos); //网络加载
                break;
            default:
                AppLogger.error("音乐类型错误");
                break;
        }

    }

    @SuppressLint("CheckResult")
    private void selectBgm(DynamicBgmModel pos) {
        BgmCacheManager cacheManager = BgmCacheManager.getInstance();

        String audioUrl = ImageUrls.buildImageUrl(pos.getMusic_addr());
        String audioPath = cacheManager.getCachedPath(audioUrl);

        if (TextUtils.isEmpty(audioPath)) {
            showLoading(getString(R.string.tip_loading_get_bgm));

            cacheManager
                    .download(audioUrl)
                    .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .compose(RxUtils.bindUntilEvent(this, FragmentEvent.DESTROY))
                    .subscribe(path -> onBgmResolved(pos, path), e -> onBgmError(e));
        } else {
            dismiss();
            int duration = getDuration(audioPath);
            bgmSelectListener.onBgmSelected(pos.getBgmType(), audioPath, duration);
        }
    }


    /**
     * Reads the duration, hides the loader, then posts the dismissal and report to the app handler
     * with a 500 ms delay.
     */
    private void onBgmResolved(DynamicBgmModel pos, String path) {
        int duration = getDuration(path);

        closeLoading();
        IxdedexApp.getHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                dismiss();
                bgmSelectListener.onBgmSelected(pos.getBgmType(), path, duration);
            }
        }, 500);
    }

    private void onBgmError(Throwable e) {
        closeLoading();
        // Shows the exception's message as a short toast.
        ToastUtils.showShortToast(e.getMessage());
    }

    /**
     * Passes dismissal on to the listener when one is set, whether the sheet closed after a choice
     * or was closed by the user.
     */
    @Override public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        if (bgmSelectListener != null) {
            bgmSelectListener.onDismiss();
        }
    }


    /**
     * 获取歌曲时长
     */
    public int getDuration(String audioPath) {
        // Duration metadata is in milliseconds; 1 is returned when the source cannot be opened or
        // the value is missing or not a number, since parseInt of null throws into the catch.
        // release runs in finally either way.
        int duration = 1;

        MediaMetadataRetriever mmr = new MediaMetadataRetriever();
        try {
            mmr.setDataSource(audioPath);
            duration = Integer.parseInt(mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
        } catch (Exception e) {
            e.printStackTrace();
            AppLogger.error("获取时长失败");
        } finally {
            try {
                mmr.release();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return duration;
    }

    @Override public void onLoadMoreRequested() {
        // Called by the adapter's load-more; this is the only place here that calls loadPage.
        loadPage(pageNum + 1, true);
    }

    @SuppressLint("CheckResult")
    private void loadPage(int pageNum, final boolean isLoadMore) {
        NetworkClient.getInstance()
                .create(CircleApi.class)
                .getBgmList(10, pageNum)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(RxUtils.bindUntilEvent(this, FragmentEvent.DESTROY))
                .subscribe(new BaseNetworkSubscriber<BaseModel<PaginationModel<DynamicBgmModel>>>() {
                    @Override public void onSuccess(BaseModel<PaginationModel<DynamicBgmModel>> bmp) {
                        PaginationModel<DynamicBgmModel> data = bmp.data;
                        // The page number returned by the server, not the requested one, sets the
                        // next request.
                        SoundEffectDialog.this.pageNum = data.getPageNum();
                        if (data.isHasNextPage()) {
                            bgmAdapter.loadMoreComplete();
                        } else {
                            bgmAdapter.loadMoreEnd();
                        }

                        List<DynamicBgmModel> list1 = data.getList();

                        //处理数据,对数据做一个分类
                        for (DynamicBgmModel bgm : list1) {
                            bgm.setBgmType(4);
                        }
                        bgmAdapter.addData(list1);
                    }

                    @Override public void onFail(int code, String msg) {
                        super.onFail(code, msg);
                        if (isLoadMore) {
                            bgmAdapter.loadMoreFail();
                        }
                    }
                });
    }

    public void setBgmSelectListener(BgmSelectListener bgmSelectListener) {
        this.bgmSelectListener = bgmSelectListener;
    }

    /**
     * Receives the chosen type, path and duration, and a callback when the sheet is dismissed.
     */
    public interface BgmSelectListener {

        /**
         * 当背景音乐被选中的时候进行回调
         *
         * @param bgmType 背景音乐的类型,是录音,无,原生,还是音乐
         * @param path    选中音乐的地址,如果是录音和无背景音乐模式,则为空
         * @param duration 选中的背景音乐的持续的时长,单位毫秒
         */
        void onBgmSelected(int bgmType, String path, long duration);

        /**
         * Called from this fragment's onDismiss when the dialog closes.
         */
        void onDismiss();
    }
}

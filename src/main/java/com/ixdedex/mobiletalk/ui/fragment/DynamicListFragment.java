/*
 * Shows one account's circle posts as a paged list with one post per page, where the selected
 * page's video plays through a single VideoPlayerManager. loadPage fetches pages of five posts
 * from CircleApi: a refresh replaces the adapter data and a load-more appends to it. The layout
 * manager's page callbacks move that one player between item views and keep curPosition in step.
 * Presses toggle a like with an overlay animation, and onItemRelease offers deletion of the
 * current account's own posts. The action popup collects a post into chat or opens comments, and
 * lifecycle and visibility callbacks stop, pause or resume playback, partly through a delayed
 * handler runnable.
 */
package com.ixdedex.mobiletalk.ui.fragment;

import android.animation.Animator;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.widget.RecyclerRefreshLayout;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.ixdedex.core.database.model.ChatModel;
import com.ixdedex.core.utils.RxUtils;
import com.ixdedex.core.utils.resultting.ActivityResult;
import com.ixdedex.core.utils.resultting.ActivityResultRequester;
import com.ixdedex.core.widget.popup.DynamicTipPopup;
import com.ixdedex.mobiletalk.IxdedexApp;
import com.ixdedex.mobiletalk.R;
import com.ixdedex.mobiletalk.api.CircleApi;
import com.ixdedex.mobiletalk.api.MobileTalkApi;
import com.ixdedex.mobiletalk.util.AppLogger;
import com.ixdedex.mobiletalk.util.ImageUrls;
import com.ixdedex.mobiletalk.util.ResourceUtils;
import com.ixdedex.mobiletalk.util.ToastUtils;
import com.ixdedex.mobiletalk.base.BaseCallback;
import com.ixdedex.mobiletalk.base.BaseFragment;
import com.ixdedex.mobiletalk.base.BaseModel;
import com.ixdedex.mobiletalk.base.BaseNetworkSubscriber;
import com.ixdedex.mobiletalk.constants.AccountInfo;
import com.ixdedex.mobiletalk.manager.VideoPlayerManager;
import com.ixdedex.mobiletalk.manager.NetworkClient;
import com.ixdedex.mobiletalk.ui.cache.AccountRecord;
import com.ixdedex.mobiletalk.ui.cache.EmptyStub;
import com.ixdedex.mobiletalk.ui.activity.PhotoGraphActivity;
import com.ixdedex.mobiletalk.ui.activity.dynamic.DynamicCreateActivity;
import com.ixdedex.mobiletalk.ui.activity.dynamic.DynamicListActivity;
import com.ixdedex.mobiletalk.ui.activity.dynamic.base.DynamicItemListener;
import com.ixdedex.mobiletalk.ui.activity.dynamic.base.DynamicViewCallback;
import com.ixdedex.mobiletalk.ui.adapter.DynamicListAdapter;
import com.ixdedex.mobiletalk.ui.model.DynamicModel;
import com.ixdedex.mobiletalk.ui.model.PaginationModel;
import com.ixdedex.mobiletalk.ui.widget.NormalBooleanDialog;
import com.ixdedex.mobiletalk.ui.widget.dynamic.DynamicCommentDialog;
import com.ixdedex.mobiletalk.ui.widget.dynamic.PageScrollLayoutManager;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.gson.Gson;
import com.trello.rxlifecycle2.android.FragmentEvent;
import com.yanzhenjie.permission.AndPermission;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.List;

import org.simple.eventbus.Subscriber;

/**
 * the page for show video circle
 */
public class DynamicListFragment extends BaseFragment implements BaseQuickAdapter.RequestLoadMoreListener, VideoPlayerManager.PlayerStateListener, DynamicItemListener, DynamicViewCallback, DynamicListAdapter.TouchListener {
    /**
     * Account whose posts are listed. initView reads it from the arguments and leaves it empty
     * when there are none. onContentAction compares against it so that the same account's list is
     * not opened again.
     */
    private String account = "";

    private RecyclerRefreshLayout refreshLayout;
    private DynamicListAdapter adapter;

    private VideoPlayerManager playerManager;

    /**
     * Last page number the server reported on a successful load, not the number that was
     * requested. onLoadMoreRequested asks for the page after it. A failed request leaves it
     * unchanged, so a retry asks for the same page again.
     */
    private int pageNum = 1;
    private int pageOffset = 0;
    private boolean isLoading = false;

    /**
     * Stores the account under "key_dynamic_account", the key initView reads back. Arguments must
     * be set before the fragment is attached.
     */
    public static DynamicListFragment newInstance(String account) {
        DynamicListFragment fragment = new DynamicListFragment();
        Bundle bundle = new Bundle();
        bundle.putString("key_dynamic_account", account);

        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected int getViewId() {
        return R.layout.fragment_dynamic_list;
    }

    @Override
    protected void initView() {
        // Without arguments the account stays the empty string, and every request is then made
        // with that value.
        if (getArguments() != null) {
            account = getArguments().getString("key_dynamic_account", "");
        }

        refreshLayout = (RecyclerRefreshLayout) mRootView.findViewById(R.id.swipeRefreshLayout);

        RecyclerView recyclerView = (RecyclerView) mRootView.findViewById(R.id.recyclerView);

        // The fragment registers itself as the page listener. onInitComplete, onPageSelected and
        // onPageRelease therefore decide which item view holds the player.
        final PageScrollLayoutManager manager = new PageScrollLayoutManager(getActivity(), 1, false);
        manager.setPageListener(this);
        recyclerView.setLayoutManager(manager);

        adapter = new DynamicListAdapter(getActivity());
        adapter.setEnableLoadMore(true);

        adapter.setOnLoadMoreListener(this, recyclerView);
        // With a preload number of one, the adapter asks for more data when the list gets within
        // one item of its end.
        adapter.setPreLoadNumber(1);
        // The casts pick which of the adapter's listener interfaces this fragment is registered
        // as, because it implements both.
        adapter.setTouchListener((DynamicListAdapter.TouchListener) this);
        adapter.setItemClickListener((DynamicItemListener) this);

        View emptyView = LayoutInflater.from(getActivity()).inflate(R.layout.layout_empty_view, null);
        ((ImageView) emptyView.findViewById(R.id.iv_empty)).setImageResource(R.mipmap.empty_no_video);
        adapter.setEmptyView(emptyView);

        recyclerView.setHasFixedSize(true);
        recyclerView.setAdapter(adapter);

        // Pull-to-refresh always reloads page 1 in replace mode, which discards any pages loaded
        // before.
        refreshLayout.setOnRefreshListener(() -> refresh());

        // One player instance serves every page. It is attached to and detached from item
        // PlayerViews as pages change, and it is released in onDestroy.
        playerManager = VideoPlayerManager.newInstance();
        playerManager.setStateListener(this);
    }

    private void refresh() {
        loadPage(1, false);
    }

    @Override
    public void initData(@Nullable Bundle savedInstanceState) {

    }

    /**
     * Posts the delayed AutoPlayRunnable. Its pending messages are cleared before each new post
     * and in onDestroy, so no runnable touches the player after it is released.
     */
    private Handler handler = new Handler();

    @Override
    public void onDestroy() {
        super.onDestroy();
        AppLogger.info("onDestroy");
        if (handler != null) {
            // A null token removes every pending callback and message on this handler. Runnables
            // posted on the app-wide handler by the event subscribers are not affected.
            handler.removeCallbacksAndMessages(null);
        }
        if (playerManager != null) {
            playerManager.release();
        }
    }

    @Override
    public void onLazyInitView(@Nullable Bundle savedInstanceState) {
        super.onLazyInitView(savedInstanceState);
        // Puts the refresh layout into its refreshing state once, when the view is first lazily
        // initialized. The event subscribers below make the same call.
        refreshLayout.setRefreshing(true);
    }

    /**
     * Fetches getCircleOfFriendsList for one id and uses only the first returned post. It finds
     * the adapter item with the same id, copies its popularity and notifies that row with a
     * payload. If the response is empty or no id matches, nothing changes. The request is disposed
     * on fragment DESTROY.
     */
    private void refreshPopularity(int dataId) {
        NetworkClient.getInstance().create(CircleApi.class)
                .getCircleOfFriendsList(dataId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(RxUtils.bindUntilEvent(this, FragmentEvent.DESTROY))
                .subscribe(new BaseNetworkSubscriber<BaseModel<PaginationModel<DynamicModel>>>() {
                    @Override
                    public void onSuccess(BaseModel<PaginationModel<DynamicModel>> result) {
                        List<DynamicModel> list = result.data.getList();
                        if (list.size() > 0) {
                            DynamicModel newDynamic = list.get(0);
                            List data = adapter.getData();
                            // The match is made by id rather than by position, because deletions
                            // or reloads may have moved the item since the request started.
                            for (int i = 0; i < data.size(); i++) {
                                DynamicModel dynamic = (DynamicModel) data.get(i);
                                if (dynamic.getId() == newDynamic.getId()) {
                                    dynamic.setPopularity(newDynamic.getPopularity());
                                    // Passing the model as a payload lets the adapter do a partial
                                    // rebind of that row instead of a full one.
                                    adapter.notifyItemChanged(i, dynamic);
                                    break;
                                }
                            }
                        }
                    }

                    @Override
                    public void onFail(int id, String message) {
                        super.onFail(id, message);
                    }
                });
    }

    /**
     * Requests the given page with a page size of "5" (both sent as strings). isLoadMore chooses
     * between appending and replacing. It returns early when initView has not run, since
     * refreshLayout is then null.
     */
    @SuppressLint("CheckResult")
    private void loadPage(int pageNum, boolean isLoadMore) {
        if (refreshLayout == null) {
            return;
        }

        NetworkClient.getInstance().create(CircleApi.class)
                .getCircleOfFriendsListByAccount(account, "5", String.valueOf(pageNum))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(RxUtils.bindUntilEvent(this, FragmentEvent.DESTROY))
                .subscribe(new BaseNetworkSubscriber<BaseModel<PaginationModel<DynamicModel>>>() {
                    @Override
                    public void onSuccess(BaseModel<PaginationModel<DynamicModel>> result) {
                        PaginationModel<DynamicModel> data = result.data;
                        DynamicListFragment.this.pageNum = data.getPageNum();

                        // Tells the adapter whether the load-more footer may fire again
                        // (loadMoreComplete) or should show its end state (loadMoreEnd).
                        if (data.isHasNextPage()) {
                            adapter.loadMoreComplete();
                        } else {
                            adapter.loadMoreEnd();
                        }

                        List<DynamicModel> dataList = data.getList();
                        if (isLoadMore) {
                            // An empty page in load-more mode adds nothing; loadMoreEnd or
                            // loadMoreComplete above has already set the footer state.
                            if (dataList.size() > 0) {
                                adapter.addData(dataList);
                            }
                        } else {
                            refreshLayout.setRefreshing(false);
                            // Replacing the data resets the list. disableLoadMoreIfNotFullPage
                            // then turns load-more off when the first page does not fill the
                            // screen.
                            adapter.setNewData(dataList);
                            adapter.disableLoadMoreIfNotFullPage();
                        }
                    }

                    @Override
                    public void onFail(int id, String message) {
                        super.onFail(id, message);
                        // A failed load-more puts the footer into its fail state, while a failed
                        // refresh only hides the spinner. pageNum is untouched in both cases.
                        if (isLoadMore) {
                            adapter.loadMoreFail();
                        } else {
                            refreshLayout.setRefreshing(false);
                        }
                    }
                });
    }

    @Override
    public void onLoadMoreRequested() {
        // Example: after a successful page 3, this requests page 4 in append mode.
        loadPage(pageNum + 1, true);
    }

    /**
     * Adds a temporary window over the activity showing a like or unlike icon at the touch point.
     * The icon fades to half alpha and moves up 5dp over 600 ms, and then the window is removed.
     * Nothing is shown once the fragment is detached from its activity.
     */
    public void showLikeAnimation(boolean isLike, MotionEvent event) {
        if (getActivity() == null) {
            return;
        }

        FrameLayout mRoot = new FrameLayout(getActivity());
        AppCompatImageView imageView = new AppCompatImageView(getActivity());
        Bitmap bitmap = null;
        if (isLike) {
            bitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.icon_like);
        } else {
            bitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.icon_unlike);
        }
        imageView.setImageBitmap(bitmap);

        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ResourceUtils.dp2px(70), ResourceUtils.dp2px(66));
        imageView.setLayoutParams(params);
        // Offsets from raw screen coordinates by half the decoded bitmap size. Example: a touch at
        // rawX 500 with a 200px-wide bitmap gives leftMargin 400.
        params.leftMargin = (int) event.getRawX() - bitmap.getWidth() / 2;
        params.topMargin = (int) event.getRawY() - bitmap.getHeight() / 2;


        mRoot.addView(imageView);
        WindowManager.LayoutParams windowParams = new WindowManager.LayoutParams();
        windowParams.format = PixelFormat.RGBA_8888;
        // Not focusable and not touchable, so touches pass through the overlay to the list under
        // it.
        windowParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE;
        WindowManager manager = getActivity().getWindowManager();
        manager.addView(mRoot, windowParams);
        imageView.animate().alpha(0.5f).translationY(-ResourceUtils.dp2px(5)).setDuration(600).setListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // The window is removed on both end and cancel, so a cancelled animation does not
                // leave the overlay on screen.
                manager.removeView(mRoot);
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                manager.removeView(mRoot);
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        }).start();
    }

    @Override
    public void onItemPress(int position, View view, MotionEvent event) {
        if (adapter == null) {
            return;
        }
        DynamicModel model = (DynamicModel) adapter.getData().get(position);

        boolean isLike = TextUtils.isEmpty(model.getCid());
        showLikeAnimation(isLike, event);

        NetworkClient.getInstance().create(CircleApi.class)
                .likeCircleOfFriends(model.getId())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(RxUtils.bindUntilEvent(this, FragmentEvent.DESTROY))
                .subscribe(new BaseNetworkSubscriber<BaseModel>() {
                    @Override
                    public void onSuccess(BaseModel result) {
                        // On success the local cid is toggled and popularity is fetched again. No
                        // onFail override is given, so a failure leaves cid as it was even though
                        // the animation already played.
                        refreshPopularity(model.getId());
                        if (isLike) {
                            // "1" only serves as a non-empty marker, so the next press on this
                            // post unlikes it.
                            model.setCid("1");
                        } else {
                            model.setCid("");
                        }
                    }
                });
    }

    @Override
    @SuppressLint("CheckResult")
    public void onItemRelease(int position, View view, MotionEvent event) {
        if (adapter == null) {
            return;
        }
        DynamicModel model = (DynamicModel) adapter.getData().get(position);
        if (!TextUtils.equals(AccountInfo.getInstance().getAccount(), model.getAccount())) {
            return;
        }

        NormalBooleanDialog dialog = NormalBooleanDialog.newInstance();
        dialog.setShowCancel(true);
        dialog.setSure("确定", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showLoading("删除中...");
                NetworkClient.getInstance().create(CircleApi.class)
                        .deleteCircleOfFriends(model.getId())
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .compose(RxUtils.bindUntilEvent(DynamicListFragment.this, FragmentEvent.DESTROY_VIEW))
                        .subscribe(new BaseNetworkSubscriber<BaseModel>() {
                            @Override
                            public void onSuccess(BaseModel result) {
                                // Removes the item whose id matches the deleted one, wherever it
                                // is now in the list.
                                List data = adapter.getData();
                                for (int i = 0; i < data.size(); i++) {
                                    if (((DynamicModel) data.get(i)).getId() == model.getId()) {
                                        adapter.remove(i);
                                        break;
                                    }
                                }
                                showSuccess("删除成功");
                            }

                            @Override
                            public void onFail(int id, String message) {
                                // Only failure id -2 shows an error message. Any other failure
                                // just closes the loading indicator.
                                if (id == -2) {
                                    showError("删除失败");
                                } else {
                                    closeLoading();
                                }
                            }
                        });
            }
        });
        dialog.setContent(getString(R.string.dynamic_delete_tip));
        dialog.show(getFragmentManager(), NormalBooleanDialog.class.getName());
    }

    @Override
    public void onContentAction(String account) {
        if (getActivity() == null) {
            return;
        }
        if (TextUtils.equals(account, this.account)) {
            return;
        }
        DynamicListActivity.launchDynamicList(getActivity(), account);
    }

    @Override
    public void onDynamicAction(View view, DynamicModel model) {
        if (getActivity() == null) {
            return;
        }
        DynamicTipPopup dynamicTipPopup = DynamicTipPopup.create(getActivity());
        dynamicTipPopup.setContentView(R.layout.item_dynamic_tip, ResourceUtils.dp2px(145), ResourceUtils.dp2px(42)).setFocusAndOutsideEnable(true).apply().showAtAnchorView(view, 0, 1, 0, 0);
        dynamicTipPopup.findViewById(R.id.fl_collect_container).setOnClickListener(view1 -> onCollectClick(model, dynamicTipPopup, view1));
        dynamicTipPopup.findViewById(R.id.fl_to_comment_container).setOnClickListener(view1 -> onCommentClick(model, dynamicTipPopup, view1));
    }

    private void onCollectClick(DynamicModel model, DynamicTipPopup dynamicTipPopup, View view) {
        sendToChat(model);
        dynamicTipPopup.dismiss();
    }

    /**
     * Opens the comment dialog in the child fragment manager. Adding a comment refetches the
     * post's popularity through onCommentAdded.
     */
    private void onCommentClick(DynamicModel model, DynamicTipPopup dynamicTipPopup, View view) {
        // stop if playing
        playerManager.pause();
        DynamicCommentDialog commentDialog = DynamicCommentDialog.newInstance(model.getId());
        commentDialog.show(getChildFragmentManager(), DynamicCommentDialog.class.getName());
        commentDialog.setCommentUpdateListener(() -> onCommentAdded(model));
        dynamicTipPopup.dismiss();
    }

    private void onCommentAdded(DynamicModel model) {
        // refresh the item's popularity
        refreshPopularity(model.getId());
    }

    /**
     * Builds a chat message JSON string based on item type. Type 1 sends width, height and
     * videoUrl as msgType 1004, type 2 sends width, height and imageUrl as 1002, and type 3 sends
     * the video duration and audioUrl as 1003. Any other type leaves msg empty and returns before
     * any request. Example: type 2 with width 720, height 1280 and url u gives
     * {"width":720,"height":1280,"url":"u"}.
     */
    private void sendToChat(DynamicModel dynamic) {
        ChatModel chatModel = new ChatModel();
        String msg = "";
        switch (dynamic.getItemType()) {
            case 1:
                msg = "{\"width\":" + dynamic.getWidth() + ",\"height\":" + dynamic.getHeight() + ",\"url\":\"" + dynamic.getVideoUrl() + "\"}";
                chatModel.setMsg(msg).setMsgType(1004);
                break;
            case 2:
                msg = "{\"width\":" + dynamic.getWidth() + ",\"height\":" + dynamic.getHeight() + ",\"url\":\"" + dynamic.getImageUrl() + "\"}";
                chatModel.setMsg(msg).setMsgType(1002);
                break;
            case 3:
                msg = "{\"duration\":" + dynamic.getVideoDuration() + ",\"url\":\"" + dynamic.getAudioUrl() + "\"}";
                chatModel.setMsg(msg).setMsgType(1003);
                break;
            default:
                break;
        }

        if (TextUtils.isEmpty(msg)) {
            return;
        }

        // Sends the Gson-serialized ChatModel to addCollect together with the post's account, 0
        // and an empty string. Only success shows a toast.
        NetworkClient.getInstance().create(MobileTalkApi.class)
                .addCollect(dynamic.getAccount(), 0, "", new Gson().toJson(chatModel))
                .enqueue(new BaseCallback<Object>() {
                    @Override
                    public void onSuccess(Object data) {
                        ToastUtils.showWarning(ResourceUtils.getString(R.string.success_collect));
                    }
                });
    }

    /**
     * Event-bus handler for EmptyStub events. After 500 ms on the app-wide handler it puts the
     * refresh layout into its refreshing state.
     */
    @Subscriber
    public void onDynamicPublic(EmptyStub stub) {
        IxdedexApp.getHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                refreshLayout.setRefreshing(true);
            }
        }, 500);
    }

    /**
     * Event-bus handler for AccountRecord events, with the same 500 ms delayed refreshing call as
     * onDynamicPublic.
     */
    @Subscriber
    public void onContactDelete(AccountRecord record) {
        IxdedexApp.getHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                refreshLayout.setRefreshing(true);
            }
        }, 500);
    }

    @Override
    public void onStop() {
        super.onStop();
        // The player is stopped, not paused. onStart then finds it stopped and reloads the current
        // url.
        if (playerManager != null) {
            playerManager.stop();
        }
        AppLogger.info("onStop");
    }

    @Override
    public void onStart() {
        super.onStart();
        AppLogger.info("onStart");
        // Replays the item at curPosition only when it is still in the data and the player reports
        // stopped.
        // The url goes through buildImageUrl before playing.
        if (playerManager != null && adapter.getData().size() > 0 && curPosition < adapter.getData().size() && playerManager.isStopped()) {
            // curPosition has already been bounds-checked against the data size, so this get
            // cannot go past the end.
            String url = ((DynamicModel) adapter.getData().get(curPosition)).getVideoUrl();
            playerManager.playUri(Uri.parse(ImageUrls.buildImageUrl(url)));
        }
    }

    @Override
    public void onInitComplete(View view) {
        AppLogger.debug("onInitComplete");
        if (adapter.getData().size() < 1) {
            return;
        }
        curPosition = 0;
        PlayerView playerView = findPlayerView(view);
        if (playerView != null) {
            playerManager.attachView(playerView);
            playerManager.playUri(Uri.parse(ImageUrls.buildImageUrl(((DynamicModel) adapter.getData().get(0)).getVideoUrl())));
            if (isSupportVisible()) {
                playerManager.start();
            } else {
                playerManager.pause();
            }
        }
    }

    @Override
    public void onItemTouch(int position, View view, MotionEvent event) {

    }

    @Override
    public void onPlaying() {
    }

    @Override
    public void onPaused() {
    }

    @Override
    public void onBuffering() {
    }

    @Override
    public void onEnded() {
    }

    @Override
    public void onPageRelease(boolean isNext, int position, View view) {
        AppLogger.debug("onPageRelease / isNext = " + isNext + " position = " + position);
        PlayerView playerView = findPlayerView(view);
        if (playerView != null) {
            playerManager.pause();
            playerManager.detachView(playerView);
        }
    }

    /**
     * Index of the page whose video is current. It starts at 0 and is set by onInitComplete and
     * onPageSelected. onStart, scheduleAutoPlay and AutoPlayRunnable read it.
     */
    int curPosition;

    @Override
    public void onPageSelected(int position, boolean isBottom, View view) {
        AppLogger.debug("onPageSelected / position = " + position + " isBottom = " + isBottom + " curSelectPosition = " + curPosition);
        // Selecting the page that is already current does nothing, so its video is not reloaded.
        // Example: after onInitComplete sets 0, selecting position 0 again returns here.
        if (curPosition == position) {
            return;
        }
        curPosition = position;
        PlayerView playerView = findPlayerView(view);
        if (playerView != null) {
            playerManager.attachView(playerView);
            // The url is taken from the adapter at the selected position, so the adapter data must
            // still contain that index.
            playerManager.playUri(Uri.parse(ImageUrls.buildImageUrl(((DynamicModel) adapter.getData().get(position)).getVideoUrl())));
            playerManager.start();
        }
    }

    /**
     * Depth-first search of the view tree that returns the first PlayerView found, or null when
     * the subtree has none.
     */
    private PlayerView findPlayerView(View view) {
        if (view instanceof PlayerView) {
            return (PlayerView) view;
        } else if (view instanceof ViewGroup) {
            ViewGroup parent = (ViewGroup) view;
            for (int i = 0; i < parent.getChildCount(); i++) {
                PlayerView playerView = findPlayerView(parent.getChildAt(i));
                if (playerView != null) {
                    return playerView;
                }
            }
        }
        return null;
    }

    @Override
    public void onSupportInvisible() {
        super.onSupportInvisible();
        // Becoming invisible schedules a pause, if the current item's view type is 1.
        scheduleAutoPlay(false);
        AppLogger.info("onSupportInvisible");
    }

    @Override
    public void onSupportVisible() {
        super.onSupportVisible();
        // Becoming visible schedules a resume, if the current item's view type is 1.
        scheduleAutoPlay(true);
        AppLogger.info("onSupportVisible");
    }

    /**
     * Acts only when the current item's view type is 1. Clearing pending messages first means the
     * latest visibility change wins. Example: going invisible and then visible within 100 ms runs
     * only the resume.
     */
    void scheduleAutoPlay(boolean autoPlay) {
        if (adapter.getItemViewType(curPosition) == 1) {
            handler.removeCallbacksAndMessages(null);
            handler.postDelayed(new AutoPlayRunnable(autoPlay), 100);
        }
    }

    private class AutoPlayRunnable implements Runnable {
        private boolean autoPlay;

        private AutoPlayRunnable(boolean autoPlay) {
            this.autoPlay = autoPlay;
        }

        @Override
        public void run() {
            if (playerManager == null) {
                return;
            }
            if (autoPlay) {
                // A stopped player first reloads the current item's url before start is called. A
                // paused player just resumes.
                if (adapter.getData().size() > 0 && curPosition < adapter.getData().size() && playerManager.isStopped()) {
                    String url = ((DynamicModel) adapter.getData().get(curPosition)).getVideoUrl();
                    playerManager.playUri(Uri.parse(ImageUrls.buildImageUrl(url)));
                }
                playerManager.start();
            } else {
                playerManager.pause();
            }
        }
    }

    /**
     * Requires at least one of three camera features and shows a warning toast when none is
     * present. When storage, audio or camera permission is missing, it requests all three, and
     * recording starts only after they are granted.
     */
    public void openCamera() {
        if (getActivity() == null || getActivity().getPackageManager() == null) {
            return;
        }
        if (!getActivity().getPackageManager().hasSystemFeature("android.hardware.camera")
                && !getActivity().getPackageManager().hasSystemFeature("android.hardware.camera.any")
                && !getActivity().getPackageManager().hasSystemFeature("android.hardware.camera.front")) {
            ToastUtils.showWarning("未检测到摄像头");
            return;
        }
        boolean hasPermission = AndPermission.hasPermissions(this, "android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.RECORD_AUDIO", "android.permission.CAMERA");
        if (!hasPermission) {
            AndPermission.with(this)
                    .runtime()
                    .permission("android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.RECORD_AUDIO", "android.permission.CAMERA")
                    .onGranted(this::onPermissionGranted)
                    .onDenied(DynamicListFragment::onPermissionDenied)
                    .start();
            return;
        }
        startVideoRecord();
    }

    private void onPermissionGranted(List<String> permissions) {
        startVideoRecord();
    }

    private static void onPermissionDenied(List<String> permissions) {
        ToastUtils.showWarning("权限被禁止");
    }

    @SuppressLint("CheckResult")
    private void startVideoRecord() {
        Intent intent = new Intent(getActivity(), PhotoGraphActivity.class);
        intent.putExtra("key_is_only_video", true);
        ActivityResultRequester requester = new ActivityResultRequester(getActivity());
        requester.startForResult(intent)
                .filter(DynamicListFragment::isCaptureSuccess)
                .subscribe(new Consumer() {
                    @Override
                    public void accept(Object activityResult) {
                        handleResult((ActivityResult) activityResult);
                    }

                    public void handleResult(ActivityResult result) {
                        Intent data = result.getData();
                        int type = data.getIntExtra("type", -1);
                        String path = data.getStringExtra("path");
                        if (type != 1 || TextUtils.isEmpty(path)) {
                            return;
                        }
                        DynamicCreateActivity.launchDynamicCreate(getActivity(), path, 1);
                    }
                });
    }

    private static boolean isCaptureSuccess(ActivityResult activityResult) {
        // -1 is Activity.RESULT_OK. A result without a data Intent is also rejected, because
        // handleResult reads its extras.
        return (activityResult.getResultCode() == -1 && activityResult.getData() != null);
    }
}

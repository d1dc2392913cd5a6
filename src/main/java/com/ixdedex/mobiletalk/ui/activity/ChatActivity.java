/*
 * Runs one conversation screen: once storage, audio and camera permissions are held, loadChat
 * reads the intent extras, sets the title action, queues an offline-message job and installs a
 * ChatFragment, which is where every message is actually sent or added. The activity is the
 * listener for the input bar, the function panel and the chat view, and it routes their events and
 * the results of the screens it launches into that fragment through the chatFragment field. It
 * also runs location sharing and navigation through NaviManager, showing an overlay tip while
 * either is active. Back presses ask for confirmation while one of them runs, and destruction
 * stops both.
 */
package com.ixdedex.mobiletalk.ui.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.CustomViewTarget;
import com.bumptech.glide.request.transition.Transition;
import com.ixdedex.core.database.dao.ContactRepository;
import com.ixdedex.core.database.dao.GroupContactRepository;
import com.ixdedex.core.database.dao.GroupRepository;
import com.ixdedex.core.database.dao.RoomRepository;
import com.ixdedex.core.database.model.ChatModel;
import com.ixdedex.core.database.model.ContactModel;
import com.ixdedex.core.utils.HashUtils;
import com.ixdedex.core.utils.RxUtils;
import com.ixdedex.mobiletalk.IxdedexApp;
import com.ixdedex.mobiletalk.R;
import com.ixdedex.mobiletalk.api.ApiService;
import com.ixdedex.mobiletalk.api.MobileTalkApi;
import com.ixdedex.mobiletalk.util.AppLogger;
import com.ixdedex.mobiletalk.util.DeviceUtils;
import com.ixdedex.mobiletalk.util.FileUtils;
import com.ixdedex.mobiletalk.util.ImageUrls;
import com.ixdedex.mobiletalk.util.ResourceUtils;
import com.ixdedex.mobiletalk.util.ToastUtils;
import com.ixdedex.mobiletalk.base.BaseActivity;
import com.ixdedex.mobiletalk.base.BaseCallback;
import com.ixdedex.mobiletalk.base.BaseModel;
import com.ixdedex.mobiletalk.constants.AccountInfo;
import com.ixdedex.mobiletalk.constants.SettingInfo;
import com.ixdedex.mobiletalk.manager.NetworkClient;
import com.ixdedex.mobiletalk.manager.SessionNavigator;
import com.ixdedex.mobiletalk.service.OfflineMsgJob;
import com.ixdedex.mobiletalk.ui.fragment.ChatFragment;
import com.ixdedex.mobiletalk.ui.fragment.ChatFunFragment;
import com.ixdedex.mobiletalk.ui.model.ChatMsgModel;
import com.ixdedex.mobiletalk.ui.widget.ChatInputView;
import com.ixdedex.mobiletalk.ui.widget.ChatView;
import com.ixdedex.mobiletalk.ui.widget.NoticeDialog;
import com.ixdedex.mobiletalk.ui.widget.TitleView;
import com.jalnera.map.api.utils.GPS;
import com.jalnera.map.scenes.location.LocationBean;
import com.jalnera.map.scenes.location.LocationManager;
import com.jalnera.map.scenes.navi.NaviEntity;
import com.jalnera.map.scenes.navi.NaviManager;
import com.jalnera.map.scenes.navi.NaviRoleInfo;
import com.jalnera.map.scenes.navi.role.NaviEventListener;
import com.trello.rxlifecycle2.android.ActivityEvent;
import com.yanzhenjie.permission.AndPermission;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.Observable;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.ObservableSource;

import java.util.List;
import java.util.Map;

public class ChatActivity extends BaseActivity implements ChatFunFragment.FunCallback, ChatInputView.ChatInputListener, ChatView.ChatActionListener {
    private TitleView titleView;
    /**
     * Assigned only in loadChat, so it stays null until the permissions are granted and the
     * fragment transaction has been built; every send and add method below depends on it.
     */
    private ChatFragment chatFragment;
    /**
     * Peer user or group account taken from the "account" extra. It is used as the chat key for
     * the fragment, the offline job, ding lookups and group exit.
     */
    private String mAccount;

    /**
     * Opens the chat with position 0.
     */
    public static void start2(Context context, String title, int type, String account) {
        startWithPosition(context, title, type, account, 0);
    }

    /**
     * Packs the extras that loadChat reads back by the same keys ("title", "type", "account"), and
     * launches through SessionNavigator rather than calling startActivity directly.
     */
    public static void startWithPosition(Context context, String title, int type, String account, int position) {
        SessionNavigator.startActivityIntent(context, new Intent(context, ChatActivity.class)
                .putExtra("title", title)
                .putExtra("type", type)
                .putExtra("account", account)
                .putExtra("position", position));
    }

    @Override
    protected int getViewId() {
        return R.layout.activity_chat;
    }

    @Override
    protected void initView() {
        titleView = (TitleView) findViewById(R.id.tw_title);
        // Loads the saved chat background URL into the window decor view. Only a successful load
        // changes the background; the failure and clear callbacks leave the current one in place.
        Glide.with(this).asDrawable().apply(RequestOptions.placeholderOf(R.color.color_background))
                .load(ImageUrls.buildImageUrl(SettingInfo.getChatBg()))
                .into(new CustomViewTarget<View, Drawable>(getWindow().getDecorView()) {
                    @Override
                    protected void onResourceCleared(@Nullable Drawable drawable) {

                    }

                    @Override
                    public void onLoadFailed(@Nullable Drawable drawable) {

                    }

                    @Override
                    public void onResourceReady(@NonNull Drawable drawable, @Nullable Transition<? super Drawable> transition) {
                        getWindow().getDecorView().setBackground(drawable);
                    }
                });
    }

    @Override
    protected void initData() {
        // loadChat runs right away only when all three permissions are already held. Otherwise it
        // waits for the runtime request's grant callback, and a denial closes the screen instead.
        if (!AndPermission.hasPermissions(this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.RECORD_AUDIO,
                Manifest.permission.CAMERA)) {
            AndPermission.with(this)
                    .runtime()
                    .permission(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                            Manifest.permission.RECORD_AUDIO,
                            Manifest.permission.CAMERA)
                    .onGranted(this::onPermissionGranted)
                    .onDenied(this::onPermissionDenied)
                    .start();
        } else loadChat();
    }

    private void onPermissionGranted(List<String> permissions) {
        loadChat();
    }

    private void onPermissionDenied(List<String> permissions) {
        // A denial finishes the activity, so the chat is never built without these permissions.
        finish();
        ToastUtils.showWarning("权限被禁止");
    }

    @Override
    protected void setListener() {

    }

    public void loadChat() {
        AppLogger.debug("end0   = " + System.currentTimeMillis());
        Intent intent = getIntent();
        mAccount = intent.getStringExtra("account");
        int type = intent.getIntExtra("type", 0);
        String title = intent.getStringExtra("title");
        titleView.setTitle(title);

        // The title action is chosen from the type as it came in, before the contact lookup below
        // can rewrite it. Types of 1 or more get the group info icon; -1 and 0 get the user info
        // icon unless the account is a robot or system service; other negative types get no icon.
        if (type != -1 && type != 0) {
            if (type >= 1) {
                titleView.setOtherIcon(R.mipmap.more, ResourceUtils.dp2px(24), ResourceUtils.dp2px(6), this::onGroupInfoClick);
            }
        } else {
            if (!SettingInfo.isRobot(mAccount) && !SettingInfo.isSystemService(mAccount))
                titleView.setOtherIcon(R.mipmap.more, ResourceUtils.dp2px(24), ResourceUtils.dp2px(6), this::onUserInfoClick);
        }
        // Queued on every open so that offline messages for this account are fetched in the
        // background while the screen loads.
        IxdedexApp.getJobManager().addJobInBackground(new OfflineMsgJob(mAccount));
        // A one-to-one chat (type 0) whose stored contact has account type 2 is handed to the
        // fragment as type -1. For example, an incoming type 0 with such a contact still shows the
        // user info icon, but the fragment receives -1 and no dings are loaded. The repository is
        // closed right after the single lookup.
        if (type == 0) {
            ContactRepository repository = new ContactRepository();
            ContactModel model = repository.findByAccount(mAccount);
            repository.close();
            if (model != null && model.getAccountType() == 2)
                type = -1;
        }
        // replace rather than add, so the content frame only ever holds one ChatFragment; the
        // field is assigned inside the call so later callbacks can reach it.
        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.flyt_content,
                        chatFragment = ChatFragment.newInstance(title, type, mAccount))
                .commit();
        // Pending dings are fetched only for type 1, which is checked after the possible rewrite
        // above.
        if (type == 1) {
            loadDingMessages();
        }
    }

    private void onUserInfoClick(View v) {
        // Request code 109 comes back to onActivityResult, where it clears the fragment's
        // messages.
        UserChatInfoActivity.start(ChatActivity.this, mAccount, 109);
    }

    private void onGroupInfoClick(View v) {
        GroupChatInfoActivity.launch(ChatActivity.this, mAccount);
    }

    public void loadDingMessages() {
        ApiService api = NetworkClient.getInstance().create(ApiService.class);
        // On success each entry becomes one NoticeDialog. Each map must carry numeric strings
        // under "dingId", "dingType" and "timeForAudio", since Integer.parseInt throws on a
        // missing or non-numeric value.
        api.getDingList(mAccount).enqueue(new BaseCallback<List<Map<String, String>>>() {
            @Override
            public void onSuccess(List<Map<String, String>> maps) {
                showDingDialogs(maps);
            }

            void showDingDialogs(List<Map<String, String>> maps) {
                // The loop runs from the end of the list, so the last entry's dialog is shown
                // first and the first entry's dialog is shown last.
                for (int i = maps.size() - 1; i >= 0; i--) {
                    Map<String, String> dingMsg = maps.get(i);
                    new NoticeDialog(ChatActivity.this,
                            Integer.parseInt(dingMsg.get("dingId")),
                            mAccount,
                            Integer.parseInt(dingMsg.get("dingType")),
                            dingMsg.get("text"),
                            Integer.parseInt(dingMsg.get("timeForAudio")))
                            .show();
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed results are dropped before any extras are read, so each case below
        // can assume data was returned.
        if (resultCode != RESULT_OK) return;
        String chatId;
        switch (requestCode) {
            case 101:
                // Here the result carries a content Uri rather than a path; FileUtils turns it
                // into a file path before it is sent as an image.
                Uri uri = data.getData();
                if (uri != null) {
                    String path = FileUtils.getPathFromUri(this, uri);
                    sendImage(path);
                }
                break;
            case 102:
                int type = data.getIntExtra("type", 0);
                String path = data.getStringExtra("path");
                // type 0 means image. Any other value is sent as video.
                if (type == 0) {
                    sendImage(path);
                } else {
                    sendVideo(path);
                }
                break;
            case 104:
                // Width and height default to 1 when absent, so the fragment never receives a zero
                // size.
                sendNetEmoji(data.getStringExtra("url"), data.getIntExtra("width", 1), data.getIntExtra("height", 1));
                break;
            case 107:
                MobileTalkApi api = NetworkClient.getInstance().create(MobileTalkApi.class);
                // Local cleanup happens only after the server confirms the exit: group member
                // rows, the group row, then the room. The room key is the hash of "<own
                // account>_<group account>", so own account "a" and group "g" give hash("a_g").
                // The screen then closes.
                api.exitGroup(mAccount).enqueue(new BaseCallback<Object>() {
                    @Override
                    public void onSuccess(Object o) {
                        GroupContactRepository repository = new GroupContactRepository();
                        repository.deleteByGroupNum(mAccount);
                        repository.close();
                        GroupRepository groupRepository = new GroupRepository();
                        groupRepository.delete(mAccount);
                        groupRepository.close();
                        RoomRepository rr = new RoomRepository();
                        rr.delete(HashUtils.hash(AccountInfo.getInstance().getAccount() + "_" + mAccount));
                        rr.close();
                        ToastUtils.showWarning("退出成功");
                        finish();
                    }
                });
                break;
            case 103:
            case 105:
            case 106:
                // These three results each return the id of a chat message already created
                // elsewhere, and that message is added to the list by id.
                chatId = data.getStringExtra("chatId");
                sendMessageToFragment(chatId);
                break;
            case 108:
                // Results for other chats are ignored, so a message is added only to the
                // conversation open here, wherever it stands among the chosen contacts.
                if (data.hasExtra(mAccount)) {
                    chatId = data.getStringExtra(mAccount);
                    sendMessageToFragment(chatId);
                }
                break;
            case 109:
                // Result of the user info screen opened with code 109.
                chatFragment.clearMessages();
                break;

            default:
                break;
        }
    }

    @Override
    public void onFunOpened() {
        // The scroll is posted through the app handler instead of being run inline, so it happens
        // after the current callback returns and the opened panel has been laid out.
        IxdedexApp.getHandler().post(new Runnable() {
            @Override
            public void run() {
                chatFragment.scrollToBottom();
            }
        });

    }

    @Override
    public void sendText(String text) {
        chatFragment.sendText(text);
    }

    @Override
    public void sendAudio(String filePath, int duration) {
        chatFragment.sendAudio(filePath, duration);
    }

    public void sendImage(String path) {
        chatFragment.sendImage(path);
    }

    @Override
    public void sendNetEmoji(String url, int width, int height) {
        chatFragment.sendNetImage(url, width, height);
    }

    public void sendVideo(String path) {
        // With no size given, the video is sent with the screen's width and height.
        sendVideo(path, DeviceUtils.getScreenWidth(), DeviceUtils.getScreenHeight());
    }

    public void sendVideo(String path, int width, int height) {
        chatFragment.sendVideo(path, width, height);
    }

    @SuppressLint("CheckResult")
    @Override
    public void openNavigation(String session) {
        // Only one location session or navigation can run at a time, so a new share is refused
        // with a warning while either is active.
        if (NaviManager.getInstance(this).isSessionStarted()) {
            ToastUtils.showWarning(getString(R.string.tip_share_loc_send));
            return;
        }
        if (NaviManager.getInstance(this).isNaviStarted()) {
            ToastUtils.showWarning(getString(R.string.tip_navi_send));
            return;
        }
        showLoading("定位中...");
        // The location request is bound to the DESTROY event. The loading indicator is closed on
        // completion and on error.
        LocationManager.getInstance().locate(this)
                .compose(RxUtils.bindUntilEvent(this, ActivityEvent.DESTROY))
                .doOnComplete(new Action() {
                    @Override
                    public void run() {
                        closeLoading();
                    }
                }).subscribe(new Consumer<LocationBean>() {
            @Override
            public void accept(LocationBean locationBean) {
                // Guard for a location that arrives after the activity has been destroyed, so no
                // view work is done on a dead screen.
                if (isDestroyed()) return;
                GPS gps = locationBean.getGps();
                // A missing or invalid fix stops here, before any session is started.
                if (gps == null || gps.isInvalid()) {
                    showError("定位失败");
                    return;
                }
                String master = AccountInfo.getInstance().getAccount();
                // The session is keyed by the caller-supplied session string, with this user's
                // account as master and the current fix as the starting point.
                NaviManager.getInstance(ChatActivity.this).startSession(master, session, gps.getLatitude(), gps.getLongitude());
                ViewGroup contentView
                        = (ViewGroup) ChatActivity.this.findViewById(android.R.id.content);
                // Overlay banner for the running share. Its exit button stops the session and
                // removes the banner itself, and its back icon is hidden because there is no route
                // to return to.
                View tipView = View.inflate(ChatActivity.this, R.layout.layout_navi_tip, null);
                tipView.findViewById(R.id.iv_exit).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        NaviManager.getInstance(ChatActivity.this).stopSession();
                        contentView.removeView(tipView);
                    }
                });
                ((TextView) tipView.findViewById(R.id.navi_info))
                        .setText(getString(R.string.tip_sharing_loc));
                View back = tipView.findViewById(R.id.iv_navi_back);
                back.setVisibility(View.GONE);
                // -1 and -2 are MATCH_PARENT and WRAP_CONTENT, so the banner spans the width at
                // its natural height.
                contentView.addView(tipView, -1, -2);
                // The fragment creates the location message and returns its id, and the id is then
                // added to the visible list like any other returned chat id.
                String msgIdNavi = chatFragment.sendCurrentLocation(gps.getLatitude(), gps.getLongitude());
                sendMessageToFragment(msgIdNavi);
            }
        }, e -> {
            closeLoading();
            showLocationError(e);
        });
    }

    private static void showLocationError(Throwable e) {
        // The throwable is not inspected; any location failure shows the same warning.
        ToastUtils.showWarning("定位失败");
    }

    @SuppressLint("CheckResult")
    @Override
    public void openLocation() {
        showLoading("定位中...");
        // Unlike openNavigation, this subscribes on the io scheduler and observes on the main
        // thread before the callbacks touch views.
        LocationManager.getInstance()
                .locate(this)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnComplete(new Action() {
                    @Override
                    public void run() {
                        closeLoading();
                    }
                })
                .compose(RxUtils.bindUntilActivityEvent(this, ActivityEvent.DESTROY))
                .subscribe(new Consumer<LocationBean>() {
                    @Override
                    public void accept(LocationBean locationBean) {
                        sendLocationMessage(locationBean);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) {
                        showLocationFetchError(throwable);
                    }
                });
    }

    private void sendLocationMessage(LocationBean locationBean) {
        if (isDestroyed()) return;
        // Loading is closed here as well, because doOnComplete only fires when the location stream
        // completes, not when an item arrives.
        closeLoading();
        String msgIdLoc = chatFragment.sendLocation(
                locationBean.getGps().getLatitude(),
                locationBean.getGps().getLongitude(),
                locationBean.getName(),
                locationBean.getAddress());
        sendMessageToFragment(msgIdLoc);
    }

    private void showLocationFetchError(Throwable throwable) {
        showError("获取定位信息失败");
    }

    @Override
    public void onBackPressed() {
        // Navigation is checked before location sharing, so only one confirmation dialog appears.
        // The positive button calls the superclass directly, skipping these checks; the negative
        // button has no listener and only dismisses.
        if (NaviManager.getInstance(this).isNaviStarted()) {

            new AlertDialog.Builder(this)
                    .setTitle(getString(R.string.tip_navi_out))
                    .setPositiveButton(getString(R.string.tip_back), (dialog, which) -> ChatActivity.super.onBackPressed())
                    .setNegativeButton(getString(R.string.tip_cancel), null)
                    .create()
                    .show();
            return;
        }
        if (NaviManager.getInstance(this).isSessionStarted()) {
            new AlertDialog.Builder(this)
                    .setTitle(getString(R.string.tip_share_loc_out))
                    .setPositiveButton(getString(R.string.tip_back), (dialog, which) -> ChatActivity.super.onBackPressed())
                    .setNegativeButton(getString(R.string.tip_cancel), null)
                    .create()
                    .show();
            return;
        }
        super.onBackPressed();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Both the session and the navigation are stopped unconditionally, whichever was running,
        // so neither outlives the screen.
        NaviManager.getInstance(this).stopSession();
        NaviManager.getInstance(this).stopNavi();
    }

    public void sendMessageToFragment(String chatId) {
        // Adds an already-stored message to the fragment's list by its chat id.
        chatFragment.addMessage(chatId);
    }

    @Override
    public void onImageClick(ChatModel chatModel, boolean isNetImage, String url) {
        PhotoPreviewActivity.start(this, isNetImage, url);
    }

    @Override
    public void onVideoClick(ChatModel chatModel, boolean isNetUri, String videoPath) {
        VideoPlayerActivity.start(this, videoPath);
    }

    @Override
    public void onLocationClick(ChatModel chatModel, double latitude, double longitude, String location, String address) {
        // The contact's portrait path is expanded into a full image URL so it can be shown with
        // the shared location.
        LocationManager.getInstance().shareLocation(this,
                latitude,
                longitude,
                ImageUrls.buildImageUrl(chatModel.getContact().getPortraitUri()),
                location,
                address);

    }

    @SuppressLint("CheckResult")
    @Override
    public void onCardClick(String userName, ChatModel chatModel, ChatMsgModel msgModel) {
        // Card taps are ignored silently while navigation or sharing is already running.
        if (NaviManager.getInstance(this).isNaviStarted()) return;
        if (NaviManager.getInstance(this).isSessionStarted()) return;
        showLoading(getString(R.string.tip_loading_waitting), true);
        MobileTalkApi api = NetworkClient.getInstance().create(MobileTalkApi.class);
        // The server must confirm that navigation for this contact and chat is still valid. A
        // successful reply switches to fetching the current GPS fix; a failed one becomes an error
        // carrying the tip_navi_lost text, which showNaviShareError shows as a toast.
        api.checkNavigation(chatModel.getContact().getAccount(), chatModel.getChatId())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(RxUtils.bindUntilActivityEvent(this, ActivityEvent.DESTROY))
                .flatMap(new Function<BaseModel<Object>, ObservableSource<GPS>>() {
                    @Override
                    public ObservableSource<GPS> apply(BaseModel<Object> objectBaseModel) {
                        return checkResult(objectBaseModel);
                    }

                    private ObservableSource<GPS> checkResult(BaseModel<Object> objectBaseModel) {
                        if (objectBaseModel.success) {
                            return LocationManager.getInstance()
                                    .fetchGps(ChatActivity.this);
                        }
                        return Observable.error(new Throwable(ChatActivity.this.getString(R.string.tip_navi_lost)));
                    }
                })
                .subscribe(new Consumer<GPS>() {
                    @Override
                    public void accept(GPS gps) {
                        showNaviShare(gps);
                    }

                    private void showNaviShare(GPS gps) {
                        ChatActivity.this.showNaviShareView(userName, gps, chatModel.getContact(), msgModel);
                    }
                }, this::showNaviShareError);

    }

    private void showNaviShareError(Throwable throwable) {
        // Closes the loading dialog opened in onCardClick.
        closeLoading();
        ToastUtils.showShortToast(throwable.getMessage());
    }

    private void showNaviShareView(String userName, GPS gps, ContactModel contactModel, ChatMsgModel model) {
        if (isDestroyed()) return;
        // The card's url field is expected to hold "latitude,longitude". A null url is caught by
        // the try block, and anything other than exactly two parts aborts with the loading dialog
        // closed. For example, "31.2,121.5" gives a destination of 31.2, 121.5, and each part must
        // be a valid double.
        String url = model.getUrl();
        String[] split = null;
        try {
            split = url.split(",");
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (split == null || split.length != 2) {
            closeLoading();
            return;
        }

        // The route runs from the fix just fetched to the card's coordinates. These same two
        // points are reused whenever the banner is tapped.
        NaviEntity start = new NaviEntity(gps.getLatitude(), gps.getLongitude());
        NaviEntity end = new NaviEntity(Double.parseDouble(split[0]), Double.parseDouble(split[1]));
        ViewGroup contentView = (ViewGroup) findViewById(android.R.id.content);

        View naviView = View.inflate(this, R.layout.layout_navi_tip, null);
        // Tapping the banner restarts navigation with the same start and end; the exit icon stops
        // it and removes the banner.
        naviView.setOnClickListener(v -> restartNavi(userName, start, end, v));
        naviView.findViewById(R.id.iv_exit).setOnClickListener(v -> stopNaviShare(contentView, naviView, v));
        TextView textView = (TextView) naviView.findViewById(R.id.navi_info);
        textView.setText(getString(R.string.tip_naving, contactModel.getNickName()));
        contentView.addView(naviView, -1, -2);
        // Navigation starts only after the banner is attached, and the loading dialog is closed
        // once it has started.
        NaviManager.getInstance(this).startNavi(buildNaviRole(userName, start, end));
        closeLoading();

        // When navigation finishes, the banner is removed and a warning toast is shown. The other
        // two events are left empty.
        NaviManager.getInstance(this).addCallback(new NaviEventListener() {
            @Override
            public void onNaviFinished() {
                ToastUtils.showWarning(getString(R.string.tip_on_stop_share_loc));
                contentView.removeView(naviView);
            }

            @Override
            public void onRouteRecalculateRequested(double latitude, double longitude) {

            }

            @Override
            public void onOpponentLocationChanged(double latitude, double longitude) {

            }
        });
    }

    private void restartNavi(String userName, NaviEntity start, NaviEntity end, View v) {

        NaviManager.getInstance(this).startNavi(buildNaviRole(userName, start, end));
    }

    private void stopNaviShare(ViewGroup contentView, View naviView, View v) {
        NaviManager.getInstance(this).stopNavi();
        contentView.removeView(naviView);
    }


    private NaviRoleInfo buildNaviRole(String userName, NaviEntity start, NaviEntity end) {
        // Relative pairs this user's account with the card's user name as the other party.
        return new NaviRoleInfo.Builder()
                .setStart(start)
                .setEnd(end)
                .setRelative(new NaviRoleInfo.Relative(AccountInfo.getInstance().getAccount(), userName))
                .build();
    }
}

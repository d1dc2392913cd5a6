/*
 * Shows one conversation as a scrolling list and keeps it in step with the database and the event
 * bus. init opens a newest-first query of the room's chats (chatResults) and copies a page of it
 * into chatList, which it reverses so the oldest message is on top and the newest at the bottom.
 * The adapter renders chatList and nothing else. Pull-to-refresh prepends older pages, and
 * event-bus callbacks, send methods and onMessageBuilt append messages or update them in place.
 * Between onStart and onStop, a task re-posted every 10 seconds marks messages still unsent after
 * 60 seconds as failed.
 */
package com.ixdedex.mobiletalk.ui.fragment;

import android.app.Activity;
import android.graphics.PointF;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.RecyclerRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.LinearSmoothScroller;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;

import cn.dreamtobe.kpswitch.widget.KPSwitchPanelFrameLayout;

import com.ixdedex.core.database.RealmManager;
import com.ixdedex.core.database.dao.ChatRepository;
import com.ixdedex.core.database.dao.RoomRepository;
import com.ixdedex.core.database.model.ChatModel;
import com.ixdedex.core.database.model.RoomModel;
import com.ixdedex.media.audio.player.AudioPlayer;
import com.ixdedex.mobiletalk.IxdedexApp;
import com.ixdedex.mobiletalk.R;
import com.ixdedex.mobiletalk.base.BaseFragment;
import com.ixdedex.mobiletalk.constants.SettingInfo;
import com.ixdedex.mobiletalk.manager.MessageManager;
import com.ixdedex.mobiletalk.manager.MessageSender;
import com.ixdedex.mobiletalk.ui.adapter.ChatAdapter;
import com.ixdedex.mobiletalk.ui.model.ChatMsgModel;
import com.ixdedex.mobiletalk.ui.model.MsgStateModel;
import com.ixdedex.mobiletalk.ui.view.DynamicView;
import com.ixdedex.mobiletalk.ui.widget.ChatInputView;
import com.ixdedex.mobiletalk.ui.widget.ChatView;
import com.ixdedex.mobiletalk.ui.widget.NoticeDialog;
import com.ixdedex.mobiletalk.util.AppLogger;
import com.ixdedex.mobiletalk.util.ResourceUtils;
import com.google.gson.Gson;

import io.realm.Realm;
import io.realm.Sort;
import io.realm.RealmResults;

import java.util.Collections;
import java.util.List;

import org.simple.eventbus.Subscriber;

public class ChatFragment extends BaseFragment implements MessageSender.MessageBuiltListener, DynamicView, ChatView
        .DeleteListener {

    private RecyclerView messageList;
    private RecyclerRefreshLayout refreshLayout;
    private ChatInputView inputView;
    private KPSwitchPanelFrameLayout panelLayout;

    private LinearLayoutManager layoutManager;
    private ChatRepository chatDao;
    private ChatAdapter chatAdapter;

    /**
     * Newest-first query of this room, so index 0 is the latest stored message; chatList's size is
     * used as the offset into it for the next older page.
     */
    private RealmResults<ChatModel> chatResults;
    /**
     * The rows the adapter shows, oldest first; every insert and remove here must be paired with
     * the matching adapter notify call at the same index.
     */
    private List<ChatModel> chatList;

    private String roomId;
    private String mAccount;
    private int mType;

    private final int pageSize = 10;
    private int pageOffset = 0;

    /**
     * Written by onKeyboardChanged.
     */
    private boolean keyboardShowing = false;

    public static ChatFragment newInstance(String title, int type, String account) {
        ChatFragment fragment = new ChatFragment();
        Bundle data = new Bundle();
        data.putString("title", title);
        data.putInt("type", type);
        data.putString("account", account);
        fragment.setArguments(data);
        return fragment;
    }

    @Override
    protected void initView() {
        messageList = (RecyclerView) mRootView.findViewById(R.id.rv_chats);
        refreshLayout = (RecyclerRefreshLayout) mRootView.findViewById(R.id.rrl_chats);
        inputView = (ChatInputView) mRootView.findViewById(R.id.civ_input);
        panelLayout = (KPSwitchPanelFrameLayout) mRootView.findViewById(R.id.flyt_container);
    }

    @Override
    protected void setListener() {
        messageList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }
        });
        refreshLayout.setOnRefreshListener(this::loadMoreMessages);
    }

    /**
     * Fetches the next older page by passing chatList.size() as the start index into the
     * newest-first results. For example, with 25 stored and 10 shown, the page starts at index 10.
     * The page is reversed and inserted at the top, so chronological order holds across pages.
     * When nothing older is left, it only stops the spinner.
     */
    private void loadMoreMessages() {
        AppLogger.debug(chatResults.size() + "~~");
        AppLogger.debug(chatList.size() + "~~");
        if (chatResults.size() - chatList.size() > 0) {
            List<ChatModel> newList = chatDao.subList(chatResults, chatList.size(), pageSize);
            Collections.reverse(newList);
            AppLogger.debug(newList.size() + "~~");
            chatList.addAll(0, newList);
            chatAdapter.notifyItemRangeInserted(0, newList.size());
            AppLogger.debug(chatList.size() + "~~");
        }
        // Runs on both branches; otherwise the refresh spinner would keep spinning after a pull
        // that found nothing.
        refreshLayout.setRefreshing(false);
    }

    @Override
    public void initData(@Nullable Bundle savedInstanceState) {
        refreshLayout.setColorSchemeColors(ResourceUtils.getColor(R.color.color_1cabfd));
        init();
    }

    /**
     * Reads the account and type passed to newInstance, derives the room key, and loads the first
     * page. The page holds at least 10 messages, or more when the room reports more offline plus
     * unread messages. For example, 7 offline and 8 unread load 15, so every unread message is on
     * screen. The room repository is closed as soon as the counts are read.
     */
    public void init() {
        Bundle args = getArguments();
        mAccount = args.getString("account");
        mType = args.getInt("type", 0);
        // 房间号
        roomId = MessageSender.buildAccountKey(mAccount);
        // 获取聊天内容
        chatDao = new ChatRepository();
        chatResults = chatDao.findByRoomNo(roomId, "timestamp", Sort.DESCENDING);

        RoomRepository roomDao = new RoomRepository();
        RoomModel roomModel = roomDao.findByRoomNo(roomId);
        int initCount = 10;
        if (roomModel != null) {
            int count = roomModel.getOfflineNum() + roomModel.getUnreadNum();
            initCount = Math.max(count, initCount);
        }
        roomDao.close();

        chatList = chatDao.subList(chatResults, 0, initCount);
        // The query is newest-first, and reversing puts the newest message at the bottom of the
        // list.
        Collections.reverse(chatList);

        // Overrides smooth scrolling so that a jump across a long history is not animated over its
        // full distance.
        layoutManager = new LinearLayoutManager(mContext) {
            @Override
            public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state, int position) {
                LinearSmoothScroller linearSmoothScroller =
                        new LinearSmoothScroller(recyclerView.getContext()) {
                            @Override
                            protected int calculateTimeForScrolling(int dx) {
                                // Timing is computed for at most 3000 px and never runs under 100
                                // ms, so long scrolls finish quickly and short ones stay visible.
                                return Math.max(100, super.calculateTimeForScrolling(dx > 3000 ? 3000 : dx));
                            }

                            @Override
                            public PointF computeScrollVectorForPosition(int targetPosition) {
                                // Delegates to the outer layoutManager field, which is assigned
                                // before any scroll can be requested.
                                return layoutManager.computeScrollVectorForPosition(targetPosition);
                            }
                        };
                linearSmoothScroller.setTargetPosition(position);
                startSmoothScroll(linearSmoothScroller);
            }
        };
        messageList.setLayoutManager(layoutManager);
        // 设置 recycler view item 变更动画时长为 0ms
        //noinspection ConstantConditions
        messageList.getItemAnimator().setChangeDuration(0);
        // 适配器
        chatAdapter = new ChatAdapter(mContext, mType >= 1, mAccount, this);
        chatAdapter.setData(chatList);
        messageList.setAdapter(chatAdapter);
        AppLogger.debug("size = " + chatAdapter.getSize());
        // With zero or one row there is nothing to scroll to.
        if (chatAdapter.getSize() > 1) {
            messageList.scrollToPosition(chatAdapter.getSize() - 1);
        }
        // 系统服务账号不显示输入框
        if (!SettingInfo.isSystemService(mAccount)) {
            inputView.setContainer(panelLayout);
            // Throws ClassCastException if the host does not implement ChatInputListener.
            inputView.setListener((ChatInputView.ChatInputListener) mContext);
            inputView.setData(mAccount, mType);

            // Keyboard tracking and the touch handler are wired only in this branch, so for system
            // service accounts onKeyboardChanged and onMessageListTouch never run.
            cn.dreamtobe.kpswitch.util.KeyboardUtil.attach((Activity) mContext, panelLayout, this::onKeyboardChanged);
            messageList.setOnTouchListener(this::onMessageListTouch);
        } else {
            inputView.setVisibility(View.GONE);
        }
    }

    /**
     * 键盘显示隐藏回调
     *
     * @param isShowing 键盘是否显示
     */
    private void onKeyboardChanged(boolean isShowing) {
        // Records the state and, when the keyboard opens, deselects the emoji and switch buttons,
        // because the keyboard replaces any open panel. It then scrolls so the newest message sits
        // just above the keyboard.
        AppLogger.debug(String.format("Keyboard is %s", isShowing ? "showing" : "hiding"));
        keyboardShowing = isShowing;
        if (isShowing) {
            inputView.getEmoji().setSelected(false);
            inputView.getSwitch().setSelected(false);
            scrollToBottom();
        }
    }

    /**
     * 消息列表触摸事件
     *
     * @param view  触摸列表
     * @param event 触摸事件
     * @return 是否处理触摸事件，设置 false, 则消息保持滑动
     */
    private boolean onMessageListTouch(View view, MotionEvent event) {
        // 如果表情面板或特殊功能面板是显示的，则需要将其隐藏
        if (panelLayout.isKeyboardShowing() || panelLayout.isVisible()) {
            // Hides whichever of the panel or the keyboard is open and drops focus from the text
            // field, so tapping the list closes input without blocking the scroll.
            cn.dreamtobe.kpswitch.util.KPSwitchConflictUtil.hidePanelAndKeyboard(panelLayout);
            inputView.getEmoji().setSelected(false);
            inputView.getSwitch().setSelected(false);
            inputView.getInput().clearFocus();
        }

        return false;
    }

    /**
     * 将消息列表滚动到底部
     */
    public void scrollToBottom() {
        // The guard avoids asking for position -1 when the list is empty.
        if (chatAdapter.getSize() > 0) {
            messageList.smoothScrollToPosition(chatAdapter.getSize() - 1);
        }
    }

    // <editor-fold defaultstate="collapsed" desc="消息实时刷新">
    public Runnable refreshTask = new Runnable() {
        @Override
        public void run() {
            // Any message still in state 0 at least 60 s after its timestamp becomes state 2. For
            // example, a message sent 70 s ago that is still 0 flips to 2 on this pass. The
            // adapter is then redrawn and the task re-posts itself, so the loop continues until
            // onStop removes it.
            if (chatList != null) {
                // 60s 后状态还未变更的就认为发送失败
                for (int i = 0; i < chatList.size(); i++) {
                    ChatModel chatModel = chatList.get(i);
                    if (chatModel != null) {
                        if (chatModel.getMsgState() == 0 && System.currentTimeMillis() - chatModel.getTimestamp() >=
                                60 * 1000) {
                            chatModel.setMsgState(2);
                        }
                    }
                }
            }
            chatAdapter.notifyDataSetChanged();
            // Each run re-posts itself 10 s later; this self-scheduling is what keeps the check
            // repeating.
            scheduleRefresh();
        }
    };

    private void scheduleRefresh() {
        IxdedexApp.getHandler().postDelayed(refreshTask, 10 * 1000);
    }

    @Override
    public void onStart() {
        super.onStart();
        // The first check runs 10 s after the fragment becomes visible.
        scheduleRefresh();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Removing the pending post ends the refresh loop. The room's unread count is cleared on
        // leaving, and the shared audio player is released so playback stops with the screen.
        IxdedexApp.getHandler().removeCallbacks(refreshTask);
        MessageManager.clearUnread(roomId);

        AudioPlayer.getInstance().release();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Closed here rather than in onStop because chatResults, read by later callbacks, comes
        // from this repository.
        if (chatDao != null) {
            chatDao.close();
        }
    }
    // </editor-fold>

    // <editor-fold defaultstate="collapsed" desc="发送消息">

    @Subscriber(tag = "tag_msg_receive")
    public void receiveMsg(String message) {
        // The payload is "roomId,chatId"; "roomId," (no chatId) reloads the room. Anything without
        // exactly one comma is dropped, and so are messages for other rooms.
        String[] datas = message.split(",", -1);
        // The -1 limit keeps a trailing empty field, so "roomId," splits into two parts with an
        // empty chatId, which addMessage treats as a reload.
        if (datas.length != 2) {
            return;
        }

        String room = datas[0];
        String chatId = datas[1];
        if (!roomId.equals(room)) {
            return;
        }

        addMessage(chatId);
    }

    @Subscriber(tag = "tag_message_state")
    public void changeMsgState(MsgStateModel msgStateModel) {
        // Updates the first row whose chat id matches the event and refreshes only that row. It
        // re-reads the stored message body, so the row shows both the new state and whatever body
        // the database now holds. Events for ids not in chatList change nothing.
        AppLogger.debug("receive msgStateModel = " + msgStateModel.getChatId() + "  " + msgStateModel.getMsgState());
        if (chatList == null) {
            return;
        }
        for (int i = 0; i < chatList.size(); i++) {
            ChatModel chatModel = chatList.get(i);
            String chatId = chatModel.getChatId();
            if (chatId.equals(msgStateModel.getChatId())) {
                AppLogger.debug("i = " + i);
                AppLogger.debug(chatModel.getChatId());
                ChatModel model = chatDao.findByChatId(chatId);
                if (model != null) {
                    chatModel.setMsgState(msgStateModel.getMsgState()).setMsg(model.getMsg());
                }
                // Notified even when the stored record is gone, in which case the row redraws
                // unchanged.
                chatAdapter.notifyItemChanged(i);
                break;
            }
        }
    }

    public void clearMessages() {
        // Empties only the displayed list; stored messages and chatResults are untouched.
        chatList.clear();
        chatAdapter.notifyDataSetChanged();
    }

    public void addMessage(String chatId) {
        // A non-empty id appends that one message at the bottom. There is no check for an id
        // already in chatList, so the same id added twice shows twice. The query and repository
        // are recreated first if they are missing.
        if (!TextUtils.isEmpty(chatId)) {
            if (chatResults == null) {
                if (chatDao == null) {
                    chatDao = new ChatRepository();
                }
                chatResults = chatDao.findByRoomNo(roomId, "timestamp", Sort.DESCENDING);
            }

            ChatModel chatModel = chatDao.findByChatId(chatId);
            if (chatModel != null) {
                if (mType == 1) { //群组
                    ChatMsgModel msgModel = new Gson().fromJson(chatModel.getMsg(), ChatMsgModel.class);
                    // In rooms with mType 1, message types 1014 and 1015 also pop up a
                    // NoticeDialog, with mode 1 or 2 respectively, built from fields parsed out of
                    // the JSON body. Integer.parseInt throws if the parsed id is not numeric.
                    if (chatModel.getMsgType() == 1014) {
                        NoticeDialog noticeDialog = new NoticeDialog(mContext, Integer.parseInt(msgModel.getId()),
                                mAccount, 1, msgModel.getUrl(), (int) msgModel.getDuration());
                        noticeDialog.show();
                    } else if (chatModel.getMsgType() == 1015) {
                        NoticeDialog noticeDialog = new NoticeDialog(mContext, Integer.parseInt(msgModel.getId()),
                                mAccount, 2, msgModel.getUrl(), (int) msgModel.getDuration());
                        noticeDialog.show();
                    }
                }
                chatList.add(chatModel);
                chatAdapter.notifyItemInserted(chatList.size() - 1);
                scrollToBottom();
            }
        } else {
            // An empty id reloads the view with the 11 newest messages, oldest first, replacing
            // whatever was shown.
            if (chatResults != null) {
                chatList.clear();
                List<ChatModel> list = chatDao.subList(chatResults, 0, 10 + 1);
                Collections.reverse(list);
                chatList.addAll(list);
                AppLogger.debug("size = " + chatList.size());
                if (chatList.size() > 0) {
                    chatAdapter.notifyDataSetChanged();
                    scrollToBottom();
                }
            }
        }
    }

    public void sendText(String content) {
        // Empty content is ignored. The message is built synchronously and its id is appended
        // right away.
        if (!TextUtils.isEmpty(content)) {
            String chatId = MessageSender.buildLinkMessage(mAccount, content, mType >= 1);
            if (!TextUtils.isEmpty(chatId)) {
                addMessage(chatId);
            }
        }
    }

    public void sendImage(String filePath) {
        // Media sends pass this fragment as the listener, and the message appears when
        // onMessageBuilt delivers its id.
        MessageSender.sendImage(mAccount, filePath, mType >= 1, this);
    }

    public void sendNetImage(String url, int width, int height) {
        String chatId = MessageSender.buildImageMessage(mAccount, url, width, height, mType >= 1);
        if (!TextUtils.isEmpty(chatId)) {
            addMessage(chatId);
        }
    }

    public void sendVideo(String filePath, int width, int height) {
        MessageSender.sendVideo(mAccount, filePath, width, height, mType >= 1, this);
    }

    public void sendAudio(String filePath, int duration) {
        MessageSender.sendAudio(mAccount, filePath, duration, mType >= 1, this);
    }

    public String sendLocation(double latitude, double longitude, String address, String url) {
        // Both location methods return the new id without appending it here, so it shows only if
        // the caller or a later receive event calls addMessage.
        String chatId = MessageSender.buildLocationMessage(mAccount, latitude, longitude, address, url, mType >= 1);
        return chatId;
    }

    public String sendCurrentLocation(double latitude, double longitude) {
        String chatId = MessageSender.buildGeoMessage(mAccount, latitude, longitude, mType >= 1);
        return chatId;
    }
    // </editor-fold>

    @Override
    public void onMessageBuilt(String chatId) {
        addMessage(chatId);
    }

    @Override
    public void onDelete(int position) {
        // When the bottom row is the room's newest stored message and other rows are shown, the
        // room's latest chat and timestamp are first repointed to the next newest. This happens
        // inside a Realm transaction, before the delete, while chatResults index 1 still refers to
        // that next message. The row is then removed from the list and the database.
        ChatModel curModel = chatList.get(position);
        if (curModel != null) {
            AppLogger.debug("size = " + chatList.size());
            if (chatList.size() > 1 && position == chatList.size() - 1) {
                // 如果删除的是最后一条消息，且最后一条消息与roomModel里的最新一条消息是相同的
                // 那么将删除后的第一条消息设置到roomModel里
                String curChatId = curModel.getChatId();
                ChatModel lastModel = chatResults.get(0);

                if (lastModel != null && curChatId.equals(lastModel.getChatId())) {
                    Realm realm = RealmManager.getRealm();
                    realm.beginTransaction();
                    ChatModel model = chatResults.get(1);
                    if (model != null) {
                        RoomModel roomModel = realm.where(RoomModel.class).equalTo("roomNo",
                                roomId).findFirst();
                        if (roomModel != null) {
                            roomModel.setChat(model).setTimestamp(model.getTimestamp());
                        }
                    }
                    realm.commitTransaction();
                    realm.close();
                }
            }
            chatList.remove(position);
            chatDao.delete(curModel.getChatId());
            chatAdapter.notifyItemRemoved(position);
        }
    }

    @Override
    protected int getViewId() {
        return R.layout.fragment_chat;
    }
}

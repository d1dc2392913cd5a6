/*
 * Renders one conversation's message list, picking a view type per row from the message type and
 * whether the row's contact is the signed-in account. Types below 15 use the receive layout, 15 to
 * 23 the send layout and 24 an event row, so getItemViewType and onCreate must agree on these
 * bands. onBind fills the time label, avatar, state badge and ChatView body, and parses event rows
 * from JSON. A tap on a failed sent message's state view goes to resendMessage, which calls
 * updateResentMessage to restamp the stored row and hand it back to the owning ChatFragment.
 */
package com.ixdedex.mobiletalk.ui.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixdedex.core.database.RealmManager;
import com.ixdedex.core.database.model.ChatModel;
import com.ixdedex.core.database.model.ContactModel;
import com.ixdedex.mobiletalk.IxdedexApp;
import com.ixdedex.mobiletalk.R;
import com.ixdedex.mobiletalk.base.BaseAdapter;
import com.ixdedex.mobiletalk.base.BaseViewHolder;
import com.ixdedex.mobiletalk.constants.AccountInfo;
import com.ixdedex.mobiletalk.manager.MessageManager;
import com.ixdedex.mobiletalk.manager.wsmanager.SocketModel;
import com.ixdedex.mobiletalk.service.ChatSendJob;
import com.ixdedex.mobiletalk.ui.fragment.ChatFragment;
import com.ixdedex.mobiletalk.ui.model.ChatEventModel;
import com.ixdedex.mobiletalk.ui.model.ChatMsgModel;
import com.ixdedex.mobiletalk.ui.widget.ChatView;
import com.ixdedex.mobiletalk.ui.widget.MsgStateView;
import com.ixdedex.mobiletalk.ui.widget.UserInfoDialog;
import com.ixdedex.mobiletalk.util.AppLogger;
import com.ixdedex.mobiletalk.util.DateUtils;
import com.ixdedex.mobiletalk.util.ResourceUtils;
import com.ixdedex.mobiletalk.util.ToastUtils;
import com.google.gson.Gson;

import io.realm.Realm;

public class ChatAdapter extends BaseAdapter<ChatModel> {

    private boolean isGroup;

    /**
     * Read once when the adapter is built and compared with each row's contact account to tell the
     * user's own messages from received ones.
     */
    private String mAccount = AccountInfo.getInstance().getAccount();
    private String mToAccount;
    private com.google.gson.Gson gson;
    private ChatFragment chatFragment;

    public ChatAdapter(Context context, boolean isGroup, String toAccount, ChatFragment fragment) {
        super(context);

        this.isGroup = isGroup;
        this.mToAccount = toAccount;
        this.chatFragment = fragment;
        gson = new com.google.gson.Gson();
    }

    @Override
    public BaseViewHolder onCreate(@NonNull ViewGroup parent, int viewType) {
        BaseViewHolder holder = null;

        // The bands follow getItemViewType: 0 to 14 are received, 15 to 23 sent and 24 an event.
        if (viewType < 15) {
            holder = new ChatViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_chats_receive, parent, false));

            // The sender name is shown only in group chats; the send layout keeps its default
            // visibility.
            if (isGroup) {
                ((ChatViewHolder) holder).nameView.setVisibility(View.VISIBLE);
            }
        } else if (viewType < 24) {
            holder = new ChatViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_chats_send, parent, false));
        } else if (viewType == 24) {
            holder = new EventViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_chats_event, parent, false));
        }
        return holder;
    }

    @Override
    public void onBind(@NonNull BaseViewHolder holder, int position) {
        ChatModel chat = mList.get(position);
        AppLogger.debug(chat.getMsg());
        ContactModel contact = chat.getContact();
        final String time = DateUtils.formatChatTime(chat.getTimestamp());
        if (getItemViewType(position) < 24) {
            ChatViewHolder h = (ChatViewHolder) holder;

            loadImage(contact.getPortraitUri(), h.avatarView);
            // The time label appears on the first row and whenever the gap to the previous row is
            // over five minutes. INVISIBLE rather than GONE keeps the row height steady.
            if (position > 0) {
                h.timeView.setVisibility(DateUtils.isGapOverFiveMinutes(mList.get(position - 1).getTimestamp(),
                        chat.getTimestamp()) ? View.VISIBLE : View.INVISIBLE);
            } else {
                h.timeView.setVisibility(View.VISIBLE);
            }
            h.timeView.setText(time);
            h.nameView.setText(contact.getAliasName());

            int state = chat.getMsgState();
            // Received rows never get a resend action; only the user's own messages can.
            boolean isReceived = getItemViewType(position) < 15;
            // Cleared first because holders are recycled and might otherwise keep a resend
            // listener from an earlier row.
            h.stateView.setOnClickListener(null);
            if (!isReceived) {
                // A sent message still at state 0 after more than a minute is shown as state 2,
                // which enables resend. For example, a message stamped 61,000 ms ago with state 0
                // binds as 2.
                if (state == 0 && (System.currentTimeMillis() - chat.getTimestamp() > 60 * 1000)) {
                    state = 2;
                }
                if (state == 2) {
                    // The lambda captures this bind's chat and position, so they stay valid only
                    // until the row is rebound.
                    h.stateView.setOnClickListener(v -> resendMessage(chat, h, position, v));
                }
            }
            AppLogger.debug("state = " + state + "  position = " + position);
            h.stateView.setMsgState(state);
            // The row is bound before the type-specific show call below, which picks how the
            // ChatView draws it.
            h.chatView.bind(chat, isReceived, isGroup, mToAccount, chatFragment, position);

            int msgType = chat.getMsgType();
            switch (msgType) {
                case 1001:
                    h.chatView.showTextMessage();
                    break;
                case 1002:
                    h.chatView.showImageMessage();
                    break;
                case 1003:
                    h.chatView.showAudioMessage();
                    break;
                case 1004:
                    h.chatView.showVideoMessage();
                    break;
                case 1005:
                    // The live body is drawn only outside groups, but the state badge is forced to
                    // 1 in both cases, overriding the state set above.
                    if (!isGroup) {
                        h.chatView.showLiveMessage();
                    }
                    h.stateView.setMsgState(1);
                    break;
                case 1006:
                    h.chatView.showCardMessage();
                    break;
                case 1007:
                    h.chatView.showLocationMessage();
                    break;
                case 1008:
                    h.chatView.showNaviMessage();
                    break;
                case 1009:
                    h.chatView.showPacketMessage();
                    break;
                case 1010:
                    h.chatView.showHelpMessage();
                    break;
                case 1012:
                    h.chatView.showActivityMessage("班级活动");
                    break;
                case 1013:
                    h.chatView.showActivityMessage("投票活动");
                    break;
                case 1014:
                    h.chatView.showDingTextMessage();
                    break;
                case 1015:
                    h.chatView.showDingAudioMessage();
                    break;
                case 1018:
                    h.chatView.showWorkMessage();
                    break;
                case 1022:
                    h.chatView.showHomeworkMessage();
                    break;
            }
        } else {
            EventViewHolder ev = (EventViewHolder) holder;
            String original = chat.getMsg();
            if (position > 0) {
                ev.timeView.setVisibility(DateUtils.isGapOverFiveMinutes(mList.get(position - 1).getTimestamp(),
                        chat.getTimestamp()) ? View.VISIBLE : View.INVISIBLE);
            } else {
                ev.timeView.setVisibility(View.VISIBLE);
            }

            ev.timeView.setText(time);
            // Event rows store their payload as JSON in the message text, which is parsed into
            // ChatEventModel each time the row binds.
            ChatEventModel event = gson.fromJson(original, ChatEventModel.class);
            // 1011 shows a single centred line; 2011 shows the description block, which some event
            // subtypes extend with an action row.
            if (event.getEventType() == 1011) {
                ev.eventView.setText(event.getText());
                ev.eventView.setVisibility(View.VISIBLE);
                ev.descLayout.setVisibility(View.GONE);
            } else if (event.getEventType() == 2011) {
                ev.eventView.setVisibility(View.GONE);
                ev.descLayout.setVisibility(View.VISIBLE);
                ev.descView.setText(event.getText());
                int type = event.getType();
                // Children after index 0 and the click are removed first, so rebinding a recycled
                // view neither stacks duplicate rows nor keeps another event's action.
                int count = ev.descLayout.getChildCount();
                if (count > 1) {
                    ev.descLayout.removeViews(1, count - 1);
                }
                ev.descLayout.setOnClickListener(null);
                // These types append an action row.
                if (type == 120003 || type == 120007) {
                    TextView contentView = new TextView(mContext);
                    contentView.setText("去添加TA");
                    contentView.setTextSize(14);
                    contentView.setTextColor(ResourceUtils.getColor(R.color.color_1b88ee));
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ResourceUtils.dp2px(45));
                    params.leftMargin = ResourceUtils.dp2px(9);
                    params.rightMargin = ResourceUtils.dp2px(9);
                    params.topMargin = ResourceUtils.dp2px(15);
                    params.bottomMargin = ResourceUtils.dp2px(15);
                    contentView.setLayoutParams(params);
                    contentView.setBackgroundColor(ResourceUtils.getColor(R.color.color_divide));
                    contentView.setGravity(Gravity.CENTER);
                    ev.descLayout.addView(contentView);

                    // The whole description block becomes clickable and opens the user info dialog
                    // for mToAccount.
                    ev.descLayout.setOnClickListener(v -> showAddContactDialog(v));
                }
            }
            AppLogger.debug(original);
        }
    }

    /**
     * Resends a failed message by one of two paths. With no uploaded URL it needs the local file
     * and queues a ChatSendJob to upload and send it. With a URL it resends the stored original
     * socket message directly. Only types 1001 to 1004 and 1006 to 1008 are allowed; any other
     * type shows a warning and leaves the row unchanged.
     */
    private void resendMessage(ChatModel chat, final ChatViewHolder h, final int position, View v) {
        boolean ready = false;

        // Parsed up front although only the already-uploaded branch uses it.
        SocketModel socketModel = gson.fromJson(chat.getOriginalMsg(), SocketModel.class);
        switch (chat.getMsgType()) {
            case 1001:
            case 1002:
            case 1003:
            case 1004:
            case 1006:
            case 1007:
            case 1008:
                final ChatMsgModel msgModel = h.chatView.getMsgModel();
                // An empty URL means the file was never uploaded, so the resend depends on the
                // file still being on the device.
                if (TextUtils.isEmpty(msgModel.getUrl())) {
                    ready = h.chatView.hasLocalFile();
                    if (ready) {
                        AppLogger.debug("not upload file");
                        // Restamped and re-added before the job is queued, so the list shows the
                        // message again while the upload runs.
                        updateResentMessage(chat, position);
                        IxdedexApp.getJobManager().addJobInBackground(new ChatSendJob(chat.getLocalPath(), mToAccount, chat.getChatId(),
                                chat.getMsgType(), msgModel.getDuration(), isGroup));
                    } else {
                        ToastUtils.showWarning("操作失败,文件不存在");
                    }
                } else {
                    ready = true;
                    AppLogger.debug("has upload file");
                    updateResentMessage(chat, position);
                    MessageManager.send(MessageManager.toGeneralMessage(socketModel, chat.getOriginalMsg()));
                }
                break;
            default:
                ToastUtils.showWarning("暂不支持此类型重发");
                break;
        }
        // After either path succeeds, the model is reset to state 0 so the badge shows sending
        // again.
        if (ready) {
            chat.setMsgState(0);
            notifyItemChanged(position);
        }
    }

    private void showAddContactDialog(View v) {
        new UserInfoDialog(mContext, mToAccount).show();
    }

    //小于15为接收, 15-23为发送, 24为事件
    @Override
    public int getItemViewType(int position) {
        ChatModel chat = mList.get(position);
        int type = -1;

        switch (chat.getMsgType()) {
            case 1001:
                // A row counts as sent when its contact's account equals the signed-in account.
                type = mAccount.equals(chat.getContact().getAccount()) ? 15 : 0;
                break;
            case 1002:
                type = mAccount.equals(chat.getContact().getAccount()) ? 16 : 1;
                break;
            case 1003:
                type = mAccount.equals(chat.getContact().getAccount()) ? 17 : 2;
                break;
            case 1004:
                type = mAccount.equals(chat.getContact().getAccount()) ? 18 : 3;
                break;
            case 1005:
                type = mAccount.equals(chat.getContact().getAccount()) ? 23 : 8;
                break;
            case 1006:
            case 1010:
                type = mAccount.equals(chat.getContact().getAccount()) ? 19 : 4;
                break;
            case 1007:
                type = mAccount.equals(chat.getContact().getAccount()) ? 20 : 5;
                break;
            case 1008:
                type = mAccount.equals(chat.getContact().getAccount()) ? 21 : 6;
                break;
            case 1009:
                type = mAccount.equals(chat.getContact().getAccount()) ? 22 : 7;
                break;
            case 1012:
                type = 9;
                break;
            case 1013:
                type = 10;
                break;
            case 1014:
                type = 11;
                break;
            case 1015:
                type = 12;
                break;
            case 1018:
                type = 13;
                break;
            case 1022:
                type = 14;
                break;
            case 1011:
                type = 24;
                break;
        }
        return type;
    }

    /**
     * Removes the row, moves the stored ChatModel's timestamp to now and asks the fragment to add
     * it again by chatId. The Realm instance is opened and closed inside this call. If no stored
     * row matches the chatId, no write is made, but the fragment is still asked to add it.
     */
    public void updateResentMessage(ChatModel chat, int position) {
        removePosition(position);
        String tag = chat.getChatId();
        Realm realm = RealmManager.getRealm();
        ChatModel tcm = realm.where(ChatModel.class)
                .equalTo("chatId", tag)
                .findFirst();
        if (tcm != null) {
            // Realm objects may only be changed inside a write transaction, so the timestamp
            // update is wrapped in one.
            realm.beginTransaction();
            tcm.setTimestamp(System.currentTimeMillis());
            realm.commitTransaction();
        }
        realm.close();
        chatFragment.addMessage(tag);
    }


    /**
     * Holds the views shared by the send and receive layouts; both layouts must provide all five
     * ids.
     */
    public class ChatViewHolder extends BaseViewHolder {

        private ImageView avatarView;
        private TextView timeView;
        private TextView nameView;
        private ChatView chatView;
        private MsgStateView stateView;

        public ChatViewHolder(View view) {
            super(view);

            avatarView = (ImageView) view.findViewById(R.id.iv_icon);
            timeView = (TextView) view.findViewById(R.id.tv_time);
            nameView = (TextView) view.findViewById(R.id.tv_name);
            chatView = (ChatView) view.findViewById(R.id.cv_cus);
            stateView = (MsgStateView) view.findViewById(R.id.cv_state);
        }
    }

    /**
     * The description layout's first child is fixed, and onBind may append one action row after
     * it.
     */
    public class EventViewHolder extends BaseViewHolder {

        private TextView timeView;
        private TextView eventView;
        private TextView descView;
        private LinearLayout descLayout;

        public EventViewHolder(View view) {
            super(view);

            timeView = (TextView) view.findViewById(R.id.tv_time);
            eventView = (TextView) view.findViewById(R.id.tv_event);
            descView = (TextView) view.findViewById(R.id.tv_des);
            descLayout = (LinearLayout) view.findViewById(R.id.llyt_des);
        }
    }
}

package com.ixdedex.mobiletalk.ui.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixdedex.core.database.model.ChatModel;
import com.ixdedex.core.database.model.RoomModel;
import com.ixdedex.mobiletalk.R;
import com.ixdedex.mobiletalk.base.BaseAdapter;
import com.ixdedex.mobiletalk.base.BaseViewHolder;
import com.ixdedex.mobiletalk.ui.model.ChatMsgModel;
import com.ixdedex.mobiletalk.ui.model.RoomStateModel;
import com.ixdedex.mobiletalk.util.DateUtils;
import com.google.gson.Gson;

/**
 * Conversation list. Each row shows the last message summary and time, the room name and icon, and
 * an unread count or mute mark.
 */
public class MessageListAdapter extends BaseAdapter<RoomModel> {

    private Gson gson = new Gson();

    /**
     * Protected, so only subclasses or classes in this package can create it.
     */
    protected MessageListAdapter(Context context) {
        super(context);
    }

    @Override
    public BaseViewHolder onCreate(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_message, parent, false);
        return new MessageViewHolder(view);
    }

    @Override
    public void onBind(@NonNull BaseViewHolder holder, int position) {
        MessageViewHolder viewHolder = (MessageViewHolder) holder;
        RoomModel roomModel = mList.get(position);
        ChatModel chatModel = roomModel.getChat();
        if (chatModel != null) {
            viewHolder.timeView.setText(DateUtils.formatChatTime(chatModel.getTimestamp()));
            switch (chatModel.getMsgType()) {
                case 1001:
                    // The message body is Gson-parsed as ChatMsgModel and its url shown; malformed
                    // JSON makes fromJson throw.
                    viewHolder.msgView.setText(gson.fromJson(chatModel.getMsg(), ChatMsgModel.class).getUrl());
                    break;
                case 1002://图片
                    viewHolder.msgView.setText("[照片]");
                    break;
                case 1003://语音
                    viewHolder.msgView.setText("[语音]");
                    break;
                case 1004://视频
                    viewHolder.msgView.setText("[视频]");
                    break;
                case 1005://在线视频
                    viewHolder.msgView.setText("[视频通话]");
                    break;
                case 1006:
                    viewHolder.msgView.setText("[名片]");
                    break;
                case 1007://当前位置
                    viewHolder.msgView.setText("[定位]");
                    break;
                case 1008://发送位置共享
                    viewHolder.msgView.setText("[位置共享]");
                    break;
                case 1009:
                    viewHolder.msgView.setText("[红包]");
                    break;
                case 1010:
                    viewHolder.msgView.setText("[帮助修改]");
                    break;
                // Several type codes share one label.
                case 1011:
                case 1022:
                case 2011:
                    viewHolder.msgView.setText("[通知]");
                    break;
                case 1014:
                case 1015:
                    viewHolder.msgView.setText("[公告]");
                    break;
                case 1018:
                    viewHolder.msgView.setText("[作业]");
                    break;
                case 1012://活动报名
                    viewHolder.msgView.setText("[活动报名]");
                    break;
                case 1013://活动投票
                    viewHolder.msgView.setText("[活动投票]");
                    break;
            }
        } else {
            // With no last chat, the row shows empty text and the current time. The blank icon may
            // be replaced by the room icon loaded below.
            viewHolder.msgView.setText("");
            viewHolder.timeView.setText(DateUtils.formatChatTime(System.currentTimeMillis()));
            loadImage("", viewHolder.iconView);
        }
        // Type 1 is a group: a null group name shows as empty. Other rooms use the contact, or
        // blanks when there is none. These loads run last, so they decide the icon.
        if (roomModel.getType() == 1) {
            viewHolder.nameView.setText(roomModel.getGroup().getGroupName() == null ? "" :
                    roomModel.getGroup().getGroupName());
            loadImage(roomModel.getGroup().getGroupPhoto(), viewHolder.iconView);
        } else if (roomModel.getContact() != null) {
            loadImage(roomModel.getContact().getPortraitUri(), viewHolder.iconView);
            viewHolder.nameView.setText(roomModel.getContact().getAliasName());
        } else {
            loadImage("", viewHolder.iconView);
            viewHolder.nameView.setText("");
        }
        // The badge sums both counters, e.g. 2 unread plus 3 offline shows 5.
        int count = roomModel.getUnreadNum() + roomModel.getOfflineNum();
        viewHolder.countView.setText(String.valueOf(count));
        //判断该会话是否被设置为消息免打扰状态
        if (RoomStateModel.getRoomStateModel(roomModel.getRoomNo()).isUnDisturb()) {
            viewHolder.countView.setVisibility(View.GONE);
            viewHolder.disturbView.setVisibility(count == 0 ? View.GONE : View.VISIBLE);
        } else {
            viewHolder.countView.setVisibility(count == 0 ? View.GONE : View.VISIBLE);
            viewHolder.disturbView.setVisibility(View.GONE);
        }
    }

    /**
     * Toggles the unread count: any positive value becomes 0 and 0 becomes 1. Positions past the
     * end are ignored. The offline count is left alone, so the badge can still show it.
     */
    public void update(int postion) {
        if (postion >= mList.size()) {
            return;
        }
        int i = mList.get(postion).getUnreadNum();
        mList.get(postion).setUnreadNum(i > 0 ? 0 : 1);
        notifyItemChanged(postion);
    }

    public class MessageViewHolder extends BaseViewHolder {

        private ImageView iconView, disturbView;
        private TextView nameView, msgView, timeView, countView;

        private MessageViewHolder(View itemView) {
            super(itemView);
            iconView = (ImageView) itemView.findViewById(R.id.iv_icon);
            nameView = (TextView) itemView.findViewById(R.id.tv_name);
            msgView = (TextView) itemView.findViewById(R.id.tv_msg);
            timeView = (TextView) itemView.findViewById(R.id.tv_time);
            countView = (TextView) itemView.findViewById(R.id.tv_count);
            disturbView = (ImageView) itemView.findViewById(R.id.iv_disturb);
            // Forced visible once here; binding never hides these views.
            msgView.setVisibility(View.VISIBLE);
            timeView.setVisibility(View.VISIBLE);
        }
    }
}

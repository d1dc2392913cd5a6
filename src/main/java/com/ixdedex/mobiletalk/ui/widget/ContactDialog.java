/*
 * Builds a full-screen-width dialog that shows either a group card or a contact card, chosen by
 * the type argument. For types 5 and above, the group is looked up by groupNum; for lower types,
 * the contact is looked up by account. Each button gets a handler that starts an activity and
 * dismisses the dialog. Types 0 to 4 decide which rows are hidden and which request code or chat
 * type is used. Several group handlers also finish the host, so the context must be an Activity.
 * When a lookup finds nothing, a warning toast is shown and the constructor returns with the
 * layout set but no handlers attached.
 */
package com.ixdedex.mobiletalk.ui.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixdedex.core.database.dao.ContactRepository;
import com.ixdedex.core.database.dao.GroupContactRepository;
import com.ixdedex.core.database.dao.GroupRepository;
import com.ixdedex.core.database.model.ContactModel;
import com.ixdedex.core.database.model.GroupContactModel;
import com.ixdedex.core.database.model.GroupModel;
import com.ixdedex.core.http.image.loader.ImageRequestBuilder;
import com.ixdedex.core.utils.AppUtils;
import com.ixdedex.mobiletalk.R;
import com.ixdedex.mobiletalk.constants.AccountInfo;
import com.ixdedex.mobiletalk.ui.activity.ChatActivity;
import com.ixdedex.mobiletalk.ui.activity.GroupChatInfoActivity;
import com.ixdedex.mobiletalk.ui.activity.InputInfoActivity;
import com.ixdedex.mobiletalk.ui.activity.SelectContactActivity;
import com.ixdedex.mobiletalk.ui.activity.TaskActivity;
import com.ixdedex.mobiletalk.ui.activity.video.CallRingPlayer;
import com.ixdedex.mobiletalk.ui.activity.video.zego.SingleVideoInfo;
import com.ixdedex.mobiletalk.util.DeviceUtils;
import com.ixdedex.mobiletalk.util.ImageUrls;
import com.ixdedex.mobiletalk.util.ToastUtils;

/**
 * 联系人/群聊信息弹窗
 */

public class ContactDialog {
    private Dialog mDialog;
    private Context mContext;

    public ContactDialog(Context context, int type, String account) {
        // Passes an empty group number and a zero count. In the contact branch groupNum is only
        // read for type 3 (the group nickname lookup and the alias edit).
        this(context, type, account, "", 0);
    }

    public ContactDialog(Context context, int type, String account, String groupNum, int count) {
        this.mContext = context;
        mDialog = new Dialog(mContext, R.style.ChatDialog);

        View view = LayoutInflater.from(mContext).inflate(R.layout.dialog_contact, null);
        TextView aliasText = (TextView) view.findViewById(R.id.tv_alias);
        TextView nickText = (TextView) view.findViewById(R.id.tv_nick);
        FrameLayout msgLayout = (FrameLayout) view.findViewById(R.id.flyt_message);
        FrameLayout memberLayout = (FrameLayout) view.findViewById(R.id.flyt_member);
        FrameLayout taskLayout = (FrameLayout) view.findViewById(R.id.flyt_task);
        FrameLayout videoLayout = (FrameLayout) view.findViewById(R.id.flyt_video);

        mDialog.setCanceledOnTouchOutside(true);
        mDialog.setContentView(view);

        // Types 5 and above take the group path, which hides the task button; lower types take the
        // contact path, which hides the member button instead.
        if (type >= 5) {
            taskLayout.setVisibility(View.GONE);

            GroupRepository groupRepository = new GroupRepository();
            GroupModel model = groupRepository.findByGroupNum(groupNum);
            // The repository is closed straight after the single lookup; the model is read only
            // after that.
            groupRepository.close();
            if (model == null) {
                ToastUtils.showWarning("未知群聊");
                // Returning here leaves the content view in place with no click handlers, so a
                // later show() displays an empty card.
                return;
            }

            aliasText.setText(model.getGroupName());
            // The member count comes from the caller, not from the group model.
            nickText.setText("人数:" + count + "名");

            //设置头像
            AppUtils.getAppComponent()
                    .getImageLoader()
                    .loadImage(mContext,
                            ImageRequestBuilder.newBuilder()
                                    .url(ImageUrls.buildImageUrl(model.getGroupPhoto()))
                                    .imageView((ImageView) view.findViewById(R.id.iv_icon))
                                    .build()
                    );

            //群组
            if (model.getGroupOwner().equals(AccountInfo.getInstance().getAccount())) {
                //设置群聊名称(群主才能操作)
                aliasText.setOnClickListener(v -> {
                    // Only the group owner gets the rename handler.
                    onEditGroupName(groupNum, v);
                });
            } else {
                // For non-owners the drawable beside the name is removed and no click handler is
                // attached.
                aliasText.setCompoundDrawables(null, null, null, null);
            }

            //发起群聊消息
            msgLayout.setOnClickListener(v -> {
                onGroupChatClick(model, v);
            });

            //群聊信息
            memberLayout.setOnClickListener(v -> {
                onGroupInfoClick(groupNum, v);
            });

            //拉群聊(加好友)
            videoLayout.setOnClickListener(v -> {
                // In the group branch the video button is used to add members instead.
                onAddMemberClick(groupNum, v);
            });

        } else {
            memberLayout.setVisibility(View.GONE);

            ContactRepository contactRepository = new ContactRepository();
            ContactModel model = contactRepository.findByAccount(account);
            contactRepository.close();
            if (model == null) {
                ToastUtils.showWarning("未知账号");
                return;
            }

            aliasText.setText(model.getAliasName());
            nickText.setText("昵称:" + model.getNickName());

            //设置头像
            AppUtils.getAppComponent()
                    .getImageLoader()
                    .loadImage(mContext,
                            ImageRequestBuilder.newBuilder()
                                    .url(ImageUrls.buildImageUrl(model.getPortraitUri()))
                                    .imageView((ImageView) view.findViewById(R.id.iv_icon))
                                    .build()
                    );

            // Type 0 hides video calling and the nickname line. Type 3 hides video calling and may
            // replace the alias with the member's group nickname. Type 4 hides the info bar and
            // the edit icon. Types 1 and 2 keep every row.
            if (type == 0) {
                //隐藏视频呼叫
                videoLayout.setVisibility(View.GONE);

                nickText.setVisibility(View.GONE);

            } else if (type == 3) {
                //隐藏视频呼叫
                videoLayout.setVisibility(View.GONE);

                //显示群客户的昵称
                GroupContactRepository repository = new GroupContactRepository();
                // The contact's account and groupNum are passed in this order. If there is no row,
                // the contact alias stays.
                GroupContactModel groupContactModel = repository.findByGroupAndAccount(account, groupNum);
                repository.close();
                if (groupContactModel != null) {
                    aliasText.setText(groupContactModel.getNickName());
                }

            } else if (type == 4) {
                //客户(隐藏信息栏和编辑图标)
                view.findViewById(R.id.llyt_info).setVisibility(View.GONE);
                aliasText.setCompoundDrawables(null, null, null, null);
            }

            //设置好友备注
            aliasText.setOnClickListener(v -> {
                // The request code is chosen in onAliasClick; for types with no case there, a tap
                // only dismisses.
                onAliasClick(type, account, groupNum, v);
            });

            //点击发送消息，跳转聊天界面
            msgLayout.setOnClickListener(v -> {
                // Type 4 has no case in onMessageClick, so for type 4 this button only dismisses
                // the dialog.
                onMessageClick(type, model, v);
            });

            //点击添加任务，跳转任务创建界面
            taskLayout.setOnClickListener(v -> {
                onTaskClick(account, v);
            });

            //点击视频通话，跳转视频通话界面
            videoLayout.setOnClickListener(v -> {
                onVideoClick(account, model, v);
            });
        }
    }

    /**
     * 设置群聊名称
     */
    private void onEditGroupName(String groupNum, View view) {
        // Request code 501 marks a group-name edit. After starting it, the dialog is dismissed and
        // the host activity is finished, which casts mContext to Activity.
        InputInfoActivity.start(mContext, groupNum, 501);
        dismiss();
        ((Activity) mContext).finish();
    }

    /**
     * 跳转群聊界面
     */
    private void onGroupChatClick(GroupModel model, View view) {
        // The group type from the model is passed as the chat type, and the group number is passed
        // as the chat id.
        ChatActivity.start2(mContext, model.getGroupName(), model.getGroupType(), model.getGroupNum());
        dismiss();
        ((Activity) mContext).finish();
    }

    /**
     * 群聊信息
     */
    private void onGroupInfoClick(String groupNum, View view) {
        GroupChatInfoActivity.launch(mContext, groupNum);
        dismiss();
        ((Activity) mContext).finish();
    }

    private void onAddMemberClick(String groupNum, View view) {
        // Request code 106 is passed with a null third argument. Unlike the other group actions,
        // this one leaves the host activity open.
        SelectContactActivity.launch(mContext, groupNum, null, 106);
        dismiss();
    }

    /**
     * 设置好友备注/群聊备注
     */
    private void onAliasClick(int type, String account, String groupNum, View view) {
        // Request codes by type: 0 uses 503, 1 and 2 use 500, and 3 uses 502 with the group number
        // instead of the account. Other types start nothing.
        switch (type) {
            case 0: {
                InputInfoActivity.start(mContext, account, 503);
                break;
            }
            case 1:
            case 2: {
                InputInfoActivity.start(mContext, account, 500);
                break;
            }
            case 3: {
                InputInfoActivity.start(mContext, groupNum, 502);
                break;
            }
        }

        dismiss();
    }

    /**
     * 发送消息
     */
    private void onMessageClick(int type, ContactModel model, View view) {
        // Types 0, 1 and 3 open chat type 0 and type 2 opens chat type -1, all keyed by the
        // contact's account. Any other type opens no chat.
        switch (type) {
            case 0:
            case 1:
            case 3:
                ChatActivity.start2(mContext, model.getAliasName(), 0, model.getAccount());
                break;
            case 2:
                ChatActivity.start2(mContext, model.getAliasName(), -1, model.getAccount());
                break;

        }

        dismiss();
    }

    /**
     * 添加任务
     */
    private void onTaskClick(String account, View view) {
        TaskActivity.start(mContext, account);
        dismiss();
    }

    /**
     * 视频通讯
     */
    private void onVideoClick(String account, ContactModel model, View view) {
        //视频通话
        SingleVideoInfo info = new SingleVideoInfo();
        info.setAccount(account);
        info.setClientId(model.getClientId());
        info.setNickName(model.getNickName());
        info.setPortraitUri(model.getPortraitUri());
        // The contact's account type is passed as the call status; the false flag is passed
        // unchanged to startSingleCall.
        info.setStatus(model.getAccountType());
        CallRingPlayer.startSingleCall(mContext, info, false);
        dismiss();
    }

    public void show() {
        // The width is set after show(), and set to the full screen width.
        mDialog.show();
        Window window = mDialog.getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        params.width = DeviceUtils.getScreenWidth();
        window.setAttributes(params);
    }

    public void dismiss() {
        mDialog.dismiss();
    }
}

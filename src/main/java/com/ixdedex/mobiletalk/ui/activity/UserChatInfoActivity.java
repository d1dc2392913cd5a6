/*
 * Shows chat settings for a one-to-one conversation with the account passed in the "account"
 * extra. initData reads that account, loads the stored room state and mirrors its pinned and
 * do-not-disturb flags onto two switches. Each toggle writes straight back to that same
 * RoomStateModel and saves it. The screen can also open remark editing or contact recommendation,
 * clear local messages, or blacklist the peer on the server. Clearing sets RESULT_OK, so the
 * caller started through start() with a request code can react.
 */
package com.ixdedex.mobiletalk.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.ixdedex.core.database.dao.ChatRepository;
import com.ixdedex.core.database.dao.ContactRepository;
import com.ixdedex.core.database.model.ContactModel;
import com.ixdedex.core.widget.SwitchButton;
import com.ixdedex.core.widget.alertview.AlertView;
import com.ixdedex.core.widget.alertview.OnAlertItemClickListener;
import com.ixdedex.core.widget.supertextview.SuperTextView;
import com.ixdedex.mobiletalk.R;
import com.ixdedex.mobiletalk.api.MobileTalkApi;
import com.ixdedex.mobiletalk.base.BaseActivity;
import com.ixdedex.mobiletalk.base.BaseCallback;
import com.ixdedex.mobiletalk.manager.MessageManager;
import com.ixdedex.mobiletalk.manager.MessageSender;
import com.ixdedex.mobiletalk.manager.NetworkClient;
import com.ixdedex.mobiletalk.manager.SessionNavigator;
import com.ixdedex.mobiletalk.ui.model.RoomStateModel;
import com.ixdedex.mobiletalk.util.ResourceUtils;
import com.ixdedex.mobiletalk.util.ToastUtils;

public class UserChatInfoActivity extends BaseActivity {

    private SuperTextView markText;
    private SuperTextView recommendText;
    private SwitchButton topSwitch;
    private SwitchButton disturbSwitch;
    private SuperTextView clearText;
    private TextView blacklistText;

    private RoomStateModel roomState;
    private String mAccount;

    @Override
    protected int getViewId() {
        return R.layout.activity_manager_userchat;
    }

    /**
     * Opens the screen for a result under requestCode, so a caller can see the RESULT_OK set after
     * clearing history.
     */
    public static void start(Context context, String account,int requestCode) {
        Intent intent = new Intent(context, UserChatInfoActivity.class);
        intent.putExtra("account", account);
        SessionNavigator.startActivityForResult2(context, intent, requestCode);
    }

    @Override
    protected void initView() {
        markText=  findViewById(R.id.stv_mark);
        recommendText = findViewById(R.id.stv_recommend);
        topSwitch = findViewById(R.id.sb_top);
        disturbSwitch= findViewById(R.id.sb_disturb);
        clearText= findViewById(R.id.stv_clear);


        blacklistText= (TextView) findViewById(R.id.tv_blacklist);
    }

    @Override
    protected void setListener() {
        markText.setOnSuperTextViewClickListener(v -> this.onItemClick2(v));
        recommendText.setOnSuperTextViewClickListener(v -> this.onItemClick2(v));
        clearText.setOnSuperTextViewClickListener(v -> this.onItemClick2(v));
        topSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> this.onTopChecked(buttonView, isChecked));
        disturbSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> this.onDisturbChecked(buttonView, isChecked));
        blacklistText.setOnClickListener((v) -> showBlacklistDialog(v));
    }


    /**
     * Depends on initData having set roomState; the change is saved right away, so nothing else is
     * needed to keep it.
     */
    private void onTopChecked(SwitchButton buttonView, boolean isChecked) {
        roomState.setTop(isChecked);
        roomState.save();
    }

    private void onDisturbChecked(SwitchButton buttonView, boolean isChecked) {
        roomState.setUnDisturb(isChecked);
        roomState.save();
    }


    /**
     * The dialog has one extra button at position 0, so position 0 means the user confirmed;
     * cancelling calls nothing. The server gets relation code "2" for mAccount.
     */
    private void showBlacklistDialog(View view) {
        AlertView alert = new AlertView(null, "拉黑对方，将不再和对方聊天，且对方不能添加你哦！", "取消", null, new String[]{"确定"}, this,
                AlertView.Style.Alert, new OnAlertItemClickListener() {
            @Override
            public void onItemClick(Object o, int position) {
                if (position == 0) {
                    NetworkClient.getInstance().create(MobileTalkApi.class)
                            .updateFriendRelation(mAccount, null, "2")
                            .enqueue(new BaseCallback<Object>() {
                                @Override
                                public void onSuccess(Object result) {
                                    MessageManager.setFriend(mAccount);
                                    SessionNavigator.finishActivity(ChatActivity.class);
                                    ToastUtils.showSuccess(ResourceUtils.getString(R.string.contact_blacklist_succ));
                                    finish();
                                }
                            });
                }
            }
        });
        alert.show();
    }

    /**
     * Routes the three SuperTextView rows by view id; the two pickers are started with request
     * codes 500 and 108.
     */
    private void onItemClick2(SuperTextView tv) {
        int i = tv.getId();
        if (i == R.id.stv_mark) {
            InputInfoActivity.start(this, mAccount, 500);
        } else if (i == R.id.stv_recommend) {
            SelectContactActivity.launch(this,mAccount,null,108);
        } else if (i == R.id.stv_clear) {
            // Deletes only locally stored messages for the room key built from mAccount; the
            // repository is closed right after the single delete.
            ChatRepository chatRepository=new ChatRepository();
            chatRepository.deleteByRoomNo(MessageSender.buildAccountKey(mAccount));
            chatRepository.close();
            setResult(Activity.RESULT_OK);
            ToastUtils.showSuccess("清除成功");
        }
    }

    @Override
    protected void initData() {
        mAccount = getIntent().getStringExtra("account");
        // The same key built from mAccount names both the room state here and the chat rows
        // removed by the clear action.
        roomState = RoomStateModel.getRoomStateModel(MessageSender.buildAccountKey(mAccount));

        topSwitch.setChecked(roomState.isTop());
        disturbSwitch.setChecked(roomState.isUnDisturb());
        ContactRepository repository=new ContactRepository();
        ContactModel contactModel = repository.findByAccount(mAccount);
        repository.close();
        // With no local contact, the recommend row stays visible; it is hidden only for a stored
        // contact whose account type is 2.
        if(contactModel!=null){
            if(contactModel.getAccountType()==2){
                recommendText.setVisibility(View.GONE);
            }
        }
    }
}

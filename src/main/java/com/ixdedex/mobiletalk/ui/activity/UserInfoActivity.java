/*
 * Shows another user's profile and chooses its actions from how the viewer relates to that user.
 * initData reads "type" and "account" extras and calls loadUser, which fetches the profile and
 * maps the server's friend relation to the local relation code. init then sets view visibility and
 * button labels for that code, and bindUserInfo fills in name, sex, account and avatar. Every
 * server action on this screen ends by calling loadUser again, and so does any return from a
 * started activity, so the view is rebuilt from fresh data each time. The relation field is shared
 * state: onClick reads it to decide what each button does.
 */
package com.ixdedex.mobiletalk.ui.activity;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixdedex.core.database.dao.ContactRepository;
import com.ixdedex.core.database.model.ContactModel;
import com.ixdedex.core.http.image.loader.ImageRequestBuilder;
import com.ixdedex.core.widget.alertview.AlertView;
import com.ixdedex.mobiletalk.R;
import com.ixdedex.mobiletalk.api.MobileTalkApi;
import com.ixdedex.mobiletalk.base.BaseActivity;
import com.ixdedex.mobiletalk.base.BaseCallback;
import com.ixdedex.mobiletalk.constants.AccountInfo;
import com.ixdedex.mobiletalk.manager.NetworkClient;
import com.ixdedex.mobiletalk.manager.SessionNavigator;
import com.ixdedex.mobiletalk.ui.model.UserModel;
import com.ixdedex.mobiletalk.ui.widget.TitleView;
import com.ixdedex.mobiletalk.util.AppLogger;
import com.ixdedex.mobiletalk.util.ImageUrls;
import com.ixdedex.mobiletalk.util.ResourceUtils;
import com.ixdedex.mobiletalk.util.ToastUtils;

import java.util.List;
import java.util.Map;

/**
 * 用户个人信息界面
 */
public class UserInfoActivity extends BaseActivity {

    private TitleView titleView;
    private ImageView avatarImage;
    private TextView nameText;
    private ImageView sexIcon;
    private TextView accountText;
    private TextView nicknameText;
    private TextView changeText;
    private TextView markText;
    private TextView messageText;
    private TextView replyText;
    private LinearLayout replyLayout;
    private TextView fun1Text;
    private TextView fun2Text;
    private LinearLayout dataLayout;
    private LinearLayout infoLayout;

    private UserModel userModel;
    private String mType;

    private String account;
    /**
     * Local code read by init and onClick: 0 no request pending from the other user, 1 incoming
     * request to answer, 2 blacklisted, 4 friend; -1 until the first load.
     */
    private int relation = -1;

    @Override
    protected int getViewId() {
        return R.layout.activity_userinfo;
    }

    @Override
    protected void initView() {
        titleView = (TitleView) findViewById(R.id.tw_title);
        avatarImage = (ImageView) findViewById(R.id.iv_icon);
        nameText = (TextView) findViewById(R.id.tv_name);
        sexIcon = (ImageView) findViewById(R.id.iv_sex);
        accountText = (TextView) findViewById(R.id.tv_account);
        nicknameText = (TextView) findViewById(R.id.tv_nickname);


        changeText = (TextView) findViewById(R.id.tv_change);
        markText = (TextView) findViewById(R.id.tv_mark);
        messageText = (TextView) findViewById(R.id.tv_msg);
        replyText = (TextView) findViewById(R.id.tv_reply);
        replyLayout = (LinearLayout) findViewById(R.id.llyt_reply);
        fun1Text = (TextView) findViewById(R.id.tv_fun1);
        fun2Text = (TextView) findViewById(R.id.tv_fun2);

        dataLayout = (LinearLayout) findViewById(R.id.llyt_data);
        infoLayout = (LinearLayout) findViewById(R.id.llyt_info);
    }

    @Override
    protected void setListener() {
        changeText.setOnClickListener(this::onClick);
        markText.setOnClickListener(this::onClick);
        fun1Text.setOnClickListener(this::onClick);
        fun2Text.setOnClickListener(this::onClick);
    }


    @Override
    protected void initData() {
        Intent intent = getIntent();
        mType = intent.getStringExtra("type");
        account = intent.getStringExtra("account");
        AppLogger.debug(mType+"-----"+account);

        loadUser();
    }


    /**
     * Async: the callback sets userModel and relation before calling init, so the click handlers
     * must not run before the first success.
     */
    public void loadUser() {
        NetworkClient.getInstance().create(MobileTalkApi.class).getFriendInfo(mType, account).enqueue(new BaseCallback<UserModel>() {
            @Override
            public void onSuccess(UserModel result) {
                onUserLoaded(result);
            }

            public void onUserLoaded(UserModel userModel) {
                UserInfoActivity.this.userModel = userModel;
                int i = UserInfoActivity.this.userModel.getFriendRelation();
                AppLogger.debug(i+"---------");
                // Example: friendRelation 3 with applyNum "abc" while the signed-in account is
                // "xyz" gives relation 1, so Reply and Blacklist buttons. If applyNum is null or
                // equals the signed-in account, relation is 0. Any other friendRelation leaves
                // relation at its previous value.
                if (i == 1) {
                    relation = 4;
                } else if (i == 2) {
                    relation = 2;
                } else if (i == 3||i==0) {
                    if(userModel.getApplyNum()!=null&&!userModel.getApplyNum().equals(AccountInfo.getInstance().getAccount())){
                        relation = 1;
                    }else{
                        relation = 0;
                    }
                }
                init();
            }

        });
    }


    /**
     * Only sets visibility and labels; bindUserInfo runs afterwards in all cases, and can still
     * hide infoLayout when the circle list is empty.
     */
    public void init() {
        switch (relation) {
            case 0:
                changeText.setVisibility(View.VISIBLE);
                changeText.setVisibility(View.GONE);
                replyLayout.setVisibility(View.VISIBLE);
                infoLayout.setVisibility(View.VISIBLE);
                nicknameText.setVisibility(View.VISIBLE);
                accountText.setVisibility(View.VISIBLE);
                fun2Text.setVisibility(View.GONE);
                fun1Text.setText(ResourceUtils.getString(R.string.contact_friend_apply));
                showChatHistory();
                break;
            // Layout for answering an incoming request: fun1 replies and fun2 shows the blacklist
            // label, and the recent messages are shown as in case 0.
            case 1:
                replyLayout.setVisibility(View.VISIBLE);
                changeText.setVisibility(View.VISIBLE);
                replyLayout.setVisibility(View.VISIBLE);
                infoLayout.setVisibility(View.VISIBLE);
                fun1Text.setText(ResourceUtils.getString(R.string.contact_friend_reply));
                fun2Text.setText(ResourceUtils.getString(R.string.contact_blacklist_add));
                showChatHistory();
                break;
            // Blacklisted layout: personal details and replies are hidden and fun1 is the single
            // remaining action, which removes the blacklist.
            case 2:
                nicknameText.setVisibility(View.GONE);
                accountText.setVisibility(View.GONE);
                replyLayout.setVisibility(View.GONE);
                changeText.setVisibility(View.GONE);
                markText.setVisibility(View.GONE);
                fun1Text.setText("解除黑名单");
                fun1Text.setVisibility(View.VISIBLE);
                fun2Text.setVisibility(View.GONE);
                break;
            // Friend layout: fun1 opens chat and fun2 shows the call label.
            case 4:
                nicknameText.setVisibility(View.VISIBLE);
                accountText.setVisibility(View.VISIBLE);
                fun1Text.setVisibility(View.VISIBLE);
                fun2Text.setVisibility(View.VISIBLE);
                changeText.setVisibility(View.GONE);
                replyLayout.setVisibility(View.GONE);
                infoLayout.setVisibility(View.VISIBLE);
                markText.setVisibility(View.VISIBLE);
                fun1Text.setText(ResourceUtils.getString(R.string.contact_msg_send));
                fun2Text.setText(ResourceUtils.getString(R.string.contact_call));
                break;
        }
        bindUserInfo();
    }


    /**
     * Builds one line per message as "account : content\n"; for example [{account=a, content=hi}]
     * gives "a : hi\n". A null list hides the reply area, while an empty list keeps it visible
     * with empty text.
     */
    public void showChatHistory() {
        if (userModel.getChatList() == null) {
            replyLayout.setVisibility(View.GONE);
        } else {
            List<Map<String, String>> mChatList = userModel.getChatList();
            StringBuilder replyContent = new StringBuilder();
            String name;
            for (int i = 0; i < mChatList.size(); i++) {
                Map<String, String> msgMap = mChatList.get(i);
                name = msgMap.get("account");
                replyContent.append(name + " : " + msgMap.get("content") + "\n");
            }
            messageText.setText(replyContent.toString());
            replyLayout.setVisibility(View.VISIBLE);
        }
    }


    public void onClick(View v) {
        int i = v.getId();
        // Both the change and mark items open InputInfoActivity with type 500, for a result, so
        // onActivityResult reloads the user when it returns.
        if (i == R.id.tv_change || i == R.id.tv_mark) {
            InputInfoActivity.start(this, userModel.getAccount(), 500);
        } else if (i == R.id.tv_fun1) {
            // relation 0 has no action yet, so fun1 does nothing in that state.
            if (relation == 0) {
                //申请好友
            } else if (relation == 1) {
                //添加
                NetworkClient.getInstance().create(MobileTalkApi.class).disposeFriendApply(userModel.getAccount(), 2).enqueue(new BaseCallback<ContactModel>() {
                    @Override
                    public void onSuccess(ContactModel result) {
                        onFriendAccepted(result);
                    }

                    public void onFriendAccepted(ContactModel beAddFriend) {
                        ToastUtils.showShortToast("添加成功");
                        ContactRepository repository = new ContactRepository();
                        beAddFriend.setFriendType(0);
                        repository.insertOrUpdate(beAddFriend);
                        repository.close();
                        // Set for the short gap before loadUser finishes, which recomputes
                        // relation from the server.
                        relation = 4;
                        loadUser();
                    }
                });
            } else if (relation == 4) {
                // Starts a chat with the alias name as title and the user's account; the 0
                // argument is passed through as is.
                ChatActivity.start2(this, userModel.getAliasName(), 0, userModel.getAccount());
            } else if (relation == 2) {
                //移除黑名单
                NetworkClient.getInstance().create(MobileTalkApi.class).updateFriendRelation(userModel.getAccount(), null, "1").enqueue(new BaseCallback<Object>() {
                    @Override
                    public void onSuccess(Object result) {
                        loadUser();
                    }
                });
            }
        } else if (i == R.id.tv_fun2) {
            if (relation == 1) {
                // Sends disposeFriendApply with 3 and stores the returned contact with friend type
                // 1, then reloads.
                NetworkClient.getInstance().create(MobileTalkApi.class).disposeFriendApply(userModel.getAccount(), 3).enqueue(new BaseCallback<ContactModel>() {
                    @Override
                    public void onSuccess(ContactModel result) {
                        onFriendTypeChanged(result);
                    }

                    public void onFriendTypeChanged(ContactModel beAddFriend) {
                        ContactRepository repository = new ContactRepository();
                        beAddFriend.setFriendType(1);
                        repository.insertOrUpdate(beAddFriend);
                        repository.close();
                        loadUser();
                    }
                });
            } else if (relation == 4) {
                // Placeholder toast for the friend's second button.
                ToastUtils.showShortToast("fun2");
            }
        } else if (i == R.id.iv_other) {
            //更多
            AppLogger.debug("tv_other");
            new AlertView(null, null, "取消", new String[]{"投诉", "加入黑名单"}, null, this,
                    AlertView.Style.ActionSheet, (o, position) -> this.onMoreItemClick(o, position)).show();
        }
    }

    /**
     * Only position 1 ("加入黑名单") acts; it sends relation code "2" (blacklist). Position 0 ("投诉")
     * does nothing here.
     */
    private void onMoreItemClick(Object o, int position) {
        if (position == 1) {
            //加入黑名单
            NetworkClient.getInstance().create(MobileTalkApi.class).updateFriendRelation(userModel.getAccount(), null, "2").enqueue(new BaseCallback<Object>() {
                @Override
                public void onSuccess(Object result) {
                    loadUser();
                }
            });
        }
    }


    /**
     * Shows the alias when it is set and otherwise the nickname; sex 1 picks the boy icon and any
     * other value picks the girl icon.
     */
    public void bindUserInfo() {
        if (TextUtils.isEmpty(userModel.getAliasName())) {
            nameText.setText(userModel.getNickName());
        } else {
            nameText.setText(userModel.getAliasName());
        }
        nicknameText.setText(String.valueOf("昵称:" + userModel.getNickName()));
        sexIcon.setImageResource(userModel.getSex() == 1 ? R.mipmap.sex_boy : R.mipmap.sex_girl);
        accountText.setText(String.valueOf("账号:" + userModel.getAccount()));

        loadImage(ImageRequestBuilder.builder().imageView(avatarImage)
                .url(ImageUrls.buildImageUrl(userModel.getPortraitUri())).build());

        // Only hides; the layout becomes visible again when init runs for relation 0, 1 or 4 on
        // the next load.
        if (userModel.getCircleList().size() == 0) {
            infoLayout.setVisibility(View.GONE);
        }

        // The more menu, which can blacklist, is offered only to friends whose account type is not
        // 2; for everyone else the title's extra icon is hidden.
        if (userModel.getAccountType() != 2 && relation == 4) {
            titleView.setOtherIcon(R.mipmap.more, this::onClick);
        } else {
            titleView.setOtherGone();
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Reloads whatever the request code or result, so edits made in InputInfoActivity show up
        // on return.
        loadUser();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}

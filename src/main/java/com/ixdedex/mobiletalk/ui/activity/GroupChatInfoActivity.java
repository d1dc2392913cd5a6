/*
 * Shows the details of one group chat. On start it reads the group number from the intent and
 * fetches the group info from the server. In one Realm transaction it replaces the stored member
 * rows for that group with the ones in the response. It then shows the name, the photo, the user's
 * in-group nickname and a five-column member preview, and which controls appear depends on the
 * group type and on whether the current account owns the group. Clicks go through one handler that
 * opens the edit screens, the photo picker or an exit confirmation, and the results come back by
 * request code to refresh only the affected view.
 */
package com.ixdedex.mobiletalk.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixdedex.core.database.dao.GroupContactRepository;
import com.ixdedex.core.database.dao.GroupRepository;
import com.ixdedex.core.database.dao.RoomRepository;
import com.ixdedex.core.database.model.ContactModel;
import com.ixdedex.core.database.model.GroupContactModel;
import com.ixdedex.core.database.model.GroupModel;
import com.ixdedex.core.widget.SwitchButton;
import com.ixdedex.core.widget.alertview.AlertView;
import com.ixdedex.core.widget.alertview.OnAlertItemClickListener;
import com.ixdedex.mobiletalk.IxdedexApp;
import com.ixdedex.mobiletalk.R;
import com.ixdedex.mobiletalk.api.MobileTalkApi;
import com.ixdedex.mobiletalk.base.BaseActivity;
import com.ixdedex.mobiletalk.base.BaseCallback;
import com.ixdedex.mobiletalk.constants.AccountInfo;
import com.ixdedex.mobiletalk.manager.MessageSender;
import com.ixdedex.mobiletalk.manager.NetworkClient;
import com.ixdedex.mobiletalk.manager.SessionNavigator;
import com.ixdedex.mobiletalk.service.AvatarUpdateJob;
import com.ixdedex.mobiletalk.ui.adapter.ContactSelectAdapter;
import com.ixdedex.mobiletalk.ui.model.RoomStateModel;
import com.ixdedex.mobiletalk.ui.widget.TitleView;
import com.ixdedex.mobiletalk.util.AppLogger;
import com.ixdedex.mobiletalk.util.ResourceUtils;

import io.realm.ImportFlag;
import io.realm.Realm;

import java.io.File;
import java.text.DecimalFormat;
import java.util.List;
import java.util.Map;

public class GroupChatInfoActivity extends BaseActivity {

    private TitleView titleView;
    private RecyclerView recyclerData;
    private TextView moreText;
    private TextView groupNameText;
    private TextView aliasText;
    private TextView activityText;
    private RelativeLayout aliasLayout;
    private TextView exitText;
    private ImageView headImage;
    private LinearLayout headLayout;
    private SwitchButton disturbSwitch;
    private ContactSelectAdapter memberAdapter;

    private GroupRepository groupDb;
    private GroupContactRepository memberDb;
    private RoomStateModel roomState;

    private String groupNum;
    /**
     * Number of member cells the preview grid allows; it is passed to the adapter as its max count
     * and compared with the member count to decide whether the "more" link shows.
     */
    private int previewCount = 15;
    /**
     * True when the group owner equals the logged-in account; it is set in bindGroupInfo and
     * decides who may edit the name and photo, whether the adapter shows its add button, and
     * whether the exit button reads as dissolve.
     */
    private boolean isOwner;

    /**
     * Built from the server response in bindGroupInfo, so it is null until getGroupInfo succeeds;
     * the name and head handlers check for that.
     */
    private GroupModel group;

    /**
     * The group number travels as the "groupNum" extra, which initData needs; an empty value makes
     * the screen finish at once.
     */
    public static void launch(Context context, String groupNum) {
        SessionNavigator.startActivityIntent(context, new Intent(context, GroupChatInfoActivity.class)
                .putExtra("groupNum", groupNum));
    }

    @Override
    protected int getViewId() {
        return R.layout.activity_info_groupchat;
    }

    @Override
    protected void initView() {
        titleView = findViewById(R.id.tw_title);
        recyclerData = findViewById(R.id.rv_data);
        moreText = findViewById(R.id.tv_more);
        groupNameText = findViewById(R.id.tv_groupname);
        aliasText = findViewById(R.id.tv_aliasname);
        activityText = findViewById(R.id.tv_activity);
        aliasLayout = findViewById(R.id.rlyt_aliasname);
        headImage = findViewById(R.id.iv_head);
        headLayout = findViewById(R.id.llyt_head);
        disturbSwitch = findViewById(R.id.sb_disturb);
        exitText = findViewById(R.id.tv_exit);
    }

    @Override
    protected void setListener() {
        // All six clickable views share handleClick, which branches on the view id.
        moreText.setOnClickListener(view -> handleClick(view));
        exitText.setOnClickListener(view -> handleClick(view));
        activityText.setOnClickListener(view -> handleClick(view));
        headLayout.setOnClickListener(view -> handleClick(view));
        aliasLayout.setOnClickListener(view -> handleClick(view));
        groupNameText.setOnClickListener(view -> handleClick(view));

        // The no-disturb toggle writes to the room state and saves it on each change; roomState is
        // assigned in initData, so this relies on initData having run before the user can toggle.
        disturbSwitch.setOnCheckedChangeListener(new SwitchButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(SwitchButton view, boolean isChecked) {
                roomState.setUnDisturb(isChecked);
                roomState.save();
            }
        });
    }

    @Override
    protected void initData() {
        groupNum = getIntent().getStringExtra("groupNum");
        // With no group number nothing below runs, so no repository is opened and onDestroy finds
        // both of them null.
        if (TextUtils.isEmpty(groupNum)) {
            finish();
            return;
        }

        // The room state is keyed by the same account key that the exit flow uses to delete the
        // room.
        roomState = RoomStateModel.getRoomStateModel(MessageSender.buildAccountKey(groupNum));
        disturbSwitch.setChecked(roomState.isUnDisturb());
        groupDb = new GroupRepository();
        // The request is asynchronous; all view binding happens in the success callback.
        NetworkClient.getInstance().create(MobileTalkApi.class).getGroupInfo(groupNum)
                .enqueue(new BaseCallback<Map<String, Object>>() {

                    @Override
                    public void onSuccess(Map<String, Object> response) {
                        bindGroupInfo((Map<String, Object>) response);
                    }

                    public void bindGroupInfo(Map<String, Object> map) {
                        group = new GroupModel();
                        // Numeric fields go through DecimalFormat("0") before Integer.parseInt.
                        // For example, the double 2.0 formats as "2", which parses, whereas its
                        // toString "2.0" would make parseInt throw.
                        group.setGroupNum(groupNum)
                                .setGroupIntro(((String) map.get("groupIntro")))
                                .setGroupName(((String) map.get("groupName")))
                                .setGroupOwner(((String) map.get("groupOwner")))
                                .setGroupPhoto(((String) map.get("groupPhoto")))
                                .setGroupType(Integer.parseInt(new DecimalFormat("0").format(map.get("groupType"))))
                                .setCodeImgUrl(((String) map.get("codeImgUrl")));

                        List<Map<String, Object>> members = (List<Map<String, Object>>) map.get("members");
                        DecimalFormat decimalFormat = new DecimalFormat("0");
                        Realm realm = groupDb.getRealm();
                        // Inside one transaction every stored membership row of this group is
                        // deleted and one is recreated per member in the response, so members who
                        // left disappear locally too.
                        realm.beginTransaction();
                        realm.where(GroupContactModel.class).equalTo("groupNum", groupNum).findAll().deleteAllFromRealm();
                        for (int i = 0; i < members.size(); i++) {
                            Map<String, Object> memberMap = members.get(i);
                            String account = ((String) memberMap.get("account"));
                            // Contacts are shared across groups and looked up by account: an
                            // existing row is reused and its fields are overwritten, and a new row
                            // with the account as key is created only when none exists.
                            ContactModel contact = realm.where(ContactModel.class).equalTo("account", account).findFirst();
                            if (contact == null) {
                                contact = realm.createObject(ContactModel.class, account);
                            }
                            contact.setFriendType(Integer.parseInt(decimalFormat.format(memberMap.get("friendType"))))
                                    .setNickName((String) memberMap.get("nickName"))
                                    .setPortraitUri((String) memberMap.get("portraitUri"))
                                    .setZegoid((String) memberMap.get("zegoid"))
                                    .setAccountType(Integer.parseInt(decimalFormat.format(memberMap.get("accountType"))));

                            // The membership row stores the member's per-group alias (the
                            // "aliasName" key) as its nickName, separately from the contact's own
                            // nickName.
                            realm.createObject(GroupContactModel.class)
                                    .setAccount(account)
                                    .setGroupNum(groupNum)
                                    .setNickName((String) memberMap.get("aliasName"));
                        }
                        realm.commitTransaction();

                        // The title formats the response's member count, for example 12 members
                        // into the group info string.
                        titleView.setTitle(getString(R.string.contact_groupchat_info, members.size()));
                        groupNameText.setText(group.getGroupName());
                        loadImage(group.getGroupPhoto(), headImage);
                        if (memberDb == null) memberDb = new GroupContactRepository();
                        // The preview reads the members back from the rows that were just
                        // committed, not from the raw response.
                        List<ContactModel> contacts = memberDb.findContactsByGroup(groupNum);
                        AppLogger.debug("size = " + contacts.size());
                        // The user's own membership row supplies the in-group alias; when there is
                        // no row the account nickname is shown instead.
                        GroupContactModel model = memberDb.findByGroupAndAccount(AccountInfo.getInstance().getAccount(), groupNum);
                        isOwner = group.getGroupOwner().equals(AccountInfo.getInstance().getAccount());
                        aliasText.setText(model != null ? model.getNickName() : AccountInfo.getInstance().getNickName());
                        // For type 1 the third header child is hidden, the name loses its compound
                        // drawables, and both the activity link and the exit button show. "More"
                        // appears once members reach previewCount: 15 shows it and 14 hides it.
                        if (group.getGroupType() == 1) {
                            headLayout.getChildAt(2).setVisibility(View.GONE);
                            groupNameText.setCompoundDrawables(null, null, null, null);
                            activityText.setVisibility(View.VISIBLE);
                            exitText.setVisibility(View.VISIBLE);
                            exitText.setText(ResourceUtils.getString(R.string.contact_groupchat_exit));
                            moreText.setVisibility(members.size() < previewCount ? View.GONE : View.VISIBLE);
                        } else {
                            // Type 3 keeps the exit button's layout default visibility and uses
                            // the plain previewCount threshold.
                            if (group.getGroupType() == 3) {
                                groupNameText.setCompoundDrawables(null, null, null, null);
                                moreText.setVisibility(members.size() < previewCount ? View.GONE : View.VISIBLE);
                            } else {
                                exitText.setVisibility(View.VISIBLE);
                                // In any other type the owner sees a dissolve button and "more"
                                // from 13 members (15 - 2). A non-owner loses the header layout
                                // and sees exit, with "more" from 14 members (15 - 1).
                                if (isOwner) {
                                    moreText.setVisibility(members.size() < previewCount - 2 ? View.GONE : View.VISIBLE);
                                    exitText.setText(ResourceUtils.getString(R.string.contact_groupchat_dissolve));
                                } else {
                                    headLayout.getChildAt(2).setVisibility(View.GONE);
                                    moreText.setVisibility(members.size() < previewCount - 1 ? View.GONE : View.VISIBLE);
                                    groupNameText.setCompoundDrawables(null, null, null, null);
                                    headLayout.setVisibility(View.GONE);
                                    exitText.setText(ResourceUtils.getString(R.string.contact_groupchat_exit));
                                }
                            }
                        }
                        // The adapter gets the group type as its mode, previewCount as its cap,
                        // and an add button only for the owner.
                        recyclerData.setLayoutManager(new GridLayoutManager(GroupChatInfoActivity.this, 5));
                        recyclerData.setAdapter(memberAdapter = new ContactSelectAdapter(GroupChatInfoActivity.this));
                        memberAdapter.setMode(group.getGroupType());
                        memberAdapter.setGroupNum(group.getGroupNum());
                        memberAdapter.setMaxCount(previewCount);
                        memberAdapter.setShowAddButton(isOwner);
                        memberAdapter.addAll(contacts);

                        // Persist the group info in its own transaction
                        realm.executeTransaction(realm1 -> {
                            // copyToRealmOrUpdate inserts the group or overwrites the stored one;
                            // the 501 result handler and GroupMembersActivity read it back through
                            // findByGroupNum.
                            GroupModel groupModel = realm1.copyToRealmOrUpdate(group, new ImportFlag[0]);
                        });
                    }
                });
    }

    private void handleClick(View view) {
        switch (view.getId()) {
            case R.id.tv_more:
                // 群成员
                GroupMembersActivity.launch(this, groupNum);
                break;
            case R.id.tv_exit:
                // The dialog text is picked by comparing the button's current label with the exit
                // string, because bindGroupInfo sets that same button to either exit or dissolve.
                String dialogMsg = "";
                String text = exitText.getText().toString();
                if (ResourceUtils.getString(R.string.contact_groupchat_exit).equals(text)) {
                    dialogMsg = "退群后，将不再接收此群的任何消息!";
                } else {
                    dialogMsg = "解散群后，该群将不存在，成员也会自动解散";
                }
                new AlertView(null, dialogMsg, "取消", null, new String[]{"确定"}, GroupChatInfoActivity.this, AlertView.Style.Alert, new OnAlertItemClickListener() {
                    @Override
                    public void onItemClick(Object o, int position) {
                        // Repeated quick taps are dropped; position 0 is the single confirm
                        // button.
                        if (ResourceUtils.isDoubleClick()) return;
                        if (position == 0) {
                            // 退出或解散群
                            showLoading("操作中...");
                            // Both exit and dissolve call the same exitGroup endpoint. On success
                            // the local group and its room are deleted, and both this screen and
                            // ChatActivity are finished.
                            NetworkClient.getInstance().create(MobileTalkApi.class).exitGroup(groupNum)
                                    .enqueue(new BaseCallback<Object>() {
                                        @Override
                                        public void onSuccess(Object response) {
                                            groupDb.delete(groupNum);
                                            RoomRepository roomDb = new RoomRepository();
                                            roomDb.delete(MessageSender.buildAccountKey(groupNum));
                                            roomDb.close();
                                            finish();
                                            SessionNavigator.finishActivity(ChatActivity.class);
                                        }
                                    });
                        }
                    }
                }).show();
                break;
            case R.id.tv_activity:
                // Only type 1 acts here, which is also the only type for which bindGroupInfo shows
                // the link.
                if (group.getGroupType() == 1) {
                    ClassActivitiesActivity.start(this, groupNum);
                }
                break;
            case R.id.tv_groupname:
                // 群聊名称
                if (group != null && group.getGroupType() == 2 && isOwner) {
                    InputInfoActivity.startForResult(this, groupNum, 501, 501);
                }
                break;
            case R.id.rlyt_aliasname:
                // 群名片
                InputInfoActivity.startForResult(this, groupNum, 502, 502);
                break;
            case R.id.llyt_head:
                // 群头像
                if (group == null) break;
                // A new photo may be picked by the owner of a type 2 group or by any member of a
                // type 3 group; both use request code 1001.
                if (group.getGroupType() == 2 && isOwner) {
                    PhotoGraphActivity.startForPicture(this, true, 1001);
                }
                if (group.getGroupType() == 3) {
                    PhotoGraphActivity.startForPicture(this, true, 1001);
                }
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only successful results are handled. Each case re-reads the stored data rather than the
        // returned intent, except 1001, which takes the picked file path.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 104:
                case 105:
                    // Codes 104 and 105 refresh the title count and the grid from the stored
                    // membership rows.
                    List<ContactModel> contacts = memberDb.findContactsByGroup(groupNum);
                    titleView.setTitle(getString(R.string.contact_groupchat_info, contacts.size()));
                    memberAdapter.addAll(contacts);
                    break;
                case 501:
                    // 群名称修改
                    GroupModel model = groupDb.findByGroupNum(groupNum);
                    groupNameText.setText(model.getGroupName());
                    break;
                case 502:
                    // 群名片修改
                    if (memberDb == null) {
                        memberDb = new GroupContactRepository();
                    }
                    GroupContactModel contact = memberDb.findByGroupAndAccount(AccountInfo.getInstance().getAccount(), groupNum);
                    aliasText.setText(contact != null ? contact.getNickName() : AccountInfo.getInstance().getNickName());
                    break;
                case 1001:
                    showLoading("上传中...");
                    // The picker returns the chosen file through the "path" extra.
                    String path = data.getStringExtra("path");
                    compressAndUpdateAvatar(this, path);
                    break;
            }
        }
    }

    /**
     * Only closes loading when the path names no existing file. Otherwise the processed image is
     * queued for upload as the group photo.
     */
    public void compressAndUpdateAvatar(final Activity activity, String path) {
        final File file = new File(path);
        if (!file.exists()) {
            closeLoading();
            return;
        }
        // The image is compressed with Luban into the public Pictures directory; ignoreBy(100)
        // leaves files under about 100 KB as they are, and the filter skips empty paths.
        top.zibin.luban.Luban.with(activity)
                .load(path)
                .setFocusAlpha(false)
                .ignoreBy(100)
                .setTargetDir(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getAbsolutePath())
                .filter(s -> isNotEmpty(s))
                .setCompressListener(new top.zibin.luban.OnCompressListener() {
                    @Override
                    public void onSuccess(File file) {
                        // The callback can arrive after the screen has gone; in that case it
                        // returns without queuing an upload or closing the loading view.
                        if (!file.exists() || activity == null || activity.isDestroyed() || activity.isFinishing()) return;
                        // The upload runs as a background job tied to this group, and the header
                        // shows the local compressed file straight away.
                        IxdedexApp.getJobManager().addJobInBackground(new AvatarUpdateJob(file.getAbsolutePath(), groupNum, true));
                        loadLocalImage(file.getAbsolutePath(), headImage);
                        closeLoading();
                    }

                    @Override
                    public void onStart() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        // When compression fails the loading view closes and nothing is uploaded.
                        closeLoading();
                    }
                })
                .launch();
    }

    private static boolean isNotEmpty(String str) {
        return !TextUtils.isEmpty(str);
    }

    @Override
    public void onDestroy() {
        // Either repository may be null, for example when initData finished early or the info
        // response never arrived.
        if (groupDb != null) {
            groupDb.close();
        }
        if (memberDb != null) {
            memberDb.close();
        }
        super.onDestroy();
    }

}

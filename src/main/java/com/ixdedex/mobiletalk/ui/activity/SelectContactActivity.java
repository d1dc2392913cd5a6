/*
 * Lets the user pick contacts or groups from a searchable, letter-indexed list, then acts on the
 * choice according to an integer mode passed in the launching Intent: creating a group, sending a
 * card or image, adding or removing group members, starting a group video call, or forwarding a
 * message. initData reads the mode, loads the candidates into allContacts, drops robot and
 * system-service accounts, sorts them by initial letter and gives filteredContacts to
 * ContactAdapter2; the search box and side bar then work on those two lists. Checking a row calls
 * onContactChecked, which mirrors the choice as a strip of avatar icons. onSureClick reads the
 * adapter's checked map and runs the branch for the mode, setting RESULT_OK for the card, member
 * and forward modes.
 */
package com.ixdedex.mobiletalk.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixdedex.core.database.RealmManager;
import com.ixdedex.core.database.dao.ContactRepository;
import com.ixdedex.core.database.dao.GroupContactRepository;
import com.ixdedex.core.database.dao.GroupRepository;
import com.ixdedex.core.database.model.ChatModel;
import com.ixdedex.core.database.model.ContactModel;
import com.ixdedex.core.database.model.GroupContactModel;
import com.ixdedex.core.database.model.GroupModel;
import com.ixdedex.mobiletalk.R;
import com.ixdedex.mobiletalk.api.MobileTalkApi;
import com.ixdedex.mobiletalk.base.BaseActivity;
import com.ixdedex.mobiletalk.base.BaseCallback;
import com.ixdedex.mobiletalk.base.BaseModel;
import com.ixdedex.mobiletalk.base.BaseNetworkSubscriber;
import com.ixdedex.mobiletalk.constants.AccountInfo;
import com.ixdedex.mobiletalk.constants.SettingInfo;
import com.ixdedex.mobiletalk.manager.MessageSender;
import com.ixdedex.mobiletalk.manager.NetworkClient;
import com.ixdedex.mobiletalk.manager.RecyclerScrollHelper;
import com.ixdedex.mobiletalk.manager.SessionNavigator;
import com.ixdedex.mobiletalk.ui.adapter.ContactAdapter2;
import com.ixdedex.mobiletalk.ui.model.ChatMsgModel;
import com.ixdedex.mobiletalk.ui.widget.SideBarView;
import com.ixdedex.mobiletalk.ui.activity.video.CallRingPlayer;
import com.ixdedex.mobiletalk.util.AppLogger;
import com.ixdedex.mobiletalk.util.PinyinHelper;
import com.ixdedex.mobiletalk.util.ResourceUtils;
import com.jalnera.media.VideoInviteMessage;
import com.google.gson.Gson;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;
import io.realm.Realm;
import io.realm.RealmQuery;
import io.realm.RealmResults;

import java.io.UnsupportedEncodingException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 类描述：创建群聊，转发消息，添回好友，删回群好友，
 */
public class SelectContactActivity extends BaseActivity implements ContactAdapter2.OnContactCheckListener {

    /**
     * View references, all bound in initView; setListener and initData dereference them, so
     * initView must run first.
     */
    private TextView cancelView, sureView, titleView;
    private RecyclerView recyclerView;
    private EditText searchEditText;
    private RelativeLayout emptyLayout;
    private SideBarView sideBar;
    /**
     * Full candidate list for the current mode, sorted by prefix in initData; the side bar's
     * letter lookup and scroll sync index into this list.
     */
    private List<ContactModel> allContacts = new ArrayList<>();
    /**
     * The list the adapter actually shows; the search watcher rebuilds it from allContacts on
     * every keystroke.
     */
    private List<ContactModel> filteredContacts = new ArrayList<>();
    private ContactAdapter2 adapter;
    /**
     * Maximum number of checkable rows as last passed to the adapter; the value 1 also makes
     * onContactChecked replace the previous pick instead of adding to it.
     */
    private int selectMode;
    /**
     * The confirm button stays hidden while the adapter reports fewer checked rows than this.
     */
    private int minSelectCount = 1;
    /**
     * Chosen contacts in check order, kept index-aligned with the child views of iconContainer.
     */
    private List<ContactModel> selectedContacts;
    private LinearLayout iconContainer;
    private HorizontalScrollView iconScrollView;
    /**
     * Mode-dependent payload from the "path" extra: an image path in mode 103 and a
     * JSON-serialised ChatModel in mode 107.
     */
    private String path;
    /**
     * Target account or group number from the "account" extra, e.g. the group being edited in
     * modes 104, 105 and 106.
     */
    private String mToAccount;
    private ContactRepository contactDao;
    private GroupRepository groupDao;

    /**
     * Starts the picker without expecting a result; suits modes such as 101 and 103 that finish
     * without handing data back.
     */
    public static void launch(Context context, String toAccount, String path, int type) {
        SessionNavigator.startActivityIntent(context, new Intent(context, SelectContactActivity.class)
                .putExtra("type", type)
                .putExtra("account", toAccount)
                .putExtra("path", path));

    }

    /**
     * Starts the picker for a result; modes 102, 104, 105, 107 and 108 call setResult before
     * finishing, and the caller sees it under requestCode.
     */
    public static void launchForResult(Context context, String toAccount, String path, int type, int requestCode) {
        SessionNavigator.startActivityForResult2(context, new Intent(context, SelectContactActivity.class)
                .putExtra("type", type)
                .putExtra("account", toAccount)
                .putExtra("path", path), requestCode);
    }

    @Override
    protected int getViewId() {
        return R.layout.activity_contact_select;
    }

    /**
     * Default of 101 matches the fallback in initData; the real mode is read from the Intent
     * there.
     */
    private int type = 101;

    @Override
    protected void initView() {
        cancelView = (TextView) findViewById(R.id.tv_cancel);
        titleView = (TextView) findViewById(R.id.tv_title);
        sureView = (TextView) findViewById(R.id.tv_sure);
        recyclerView = (RecyclerView) findViewById(R.id.rv_data);
        emptyLayout = (RelativeLayout) findViewById(R.id.rlyt_empty);
        iconContainer = (LinearLayout) findViewById(R.id.llyt_icon);
        iconScrollView = (HorizontalScrollView) findViewById(R.id.hsv_icon);
        searchEditText = (EditText) findViewById(R.id.et_content);
        sideBar = (SideBarView) findViewById(R.id.sbv_letter);
    }

    private void onCancelClick(View view) {
        finish();
    }

    @Override
    protected void setListener() {
        cancelView.setOnClickListener(view -> onCancelClick(view));

        sureView.setOnClickListener(view -> onSureClick(view));

        searchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // The filtered list is rebuilt from scratch each time, so deleting characters
                // widens the match again without keeping earlier results.
                filteredContacts.clear();
                // A blank or whitespace-only query restores the whole list and returns early;
                // refreshList then shows the side bar again.
                if (TextUtils.isEmpty(charSequence.toString().trim())) {
                    filteredContacts.addAll(allContacts);
                    refreshList();
                    return;
                }
                for (int j = 0; j < allContacts.size(); j++) {
                    ContactModel contactModel = allContacts.get(j);
                    String aliasName = contactModel.getAliasName();
                    // Case-sensitive substring match on the alias against the untrimmed query:
                    // typing "An" keeps "Anna" but not "anna", and a trailing space makes "An "
                    // miss "Anna".
                    if (aliasName.contains(charSequence)) {
                        AppLogger.debug(aliasName);
                        filteredContacts.add(contactModel);
                    }
                }
                refreshList();
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // The side bar is only visible when the query is empty, so filteredContacts then
                // equals allContacts and adapter positions can index allContacts directly.
                if (sideBar.getVisibility() == View.VISIBLE) {
                    LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                    int firstVisibleItemPosition = layoutManager.findFirstVisibleItemPosition();
                    ContactModel contactModel = allContacts.get(firstVisibleItemPosition);
                    // Highlights the letter of the top visible contact, keeping the side bar in
                    // step while the user scrolls.
                    String prefix = PinyinHelper.getInstance().getFirstLetter(contactModel.getAliasName());
                    sideBar.setChooseLetter(prefix);
                }
            }
        });
    }

    /**
     * Gathers the checked contacts, then dispatches on the mode; an empty selection does nothing.
     */
    private void onSureClick(View view) {

        ArrayList<ContactModel> contacts = new ArrayList<>();
        Map<ContactModel, Boolean> checkedMap = adapter.getCheckedMap();
        // Only entries mapped to TRUE count; null and false values are skipped, and the order of
        // contacts follows the map's iteration order.
        for (ContactModel contact : checkedMap.keySet()) {
            Boolean checkedContact = checkedMap.get(contact);
            if (checkedContact != null && checkedContact)
                contacts.add(contact);
        }
        if (contacts.size() <= 0) return;
        // Modes 103, 102 and 108 are capped at one selection in initData, so index 0 is the single
        // chosen contact. A group goes as a group message: a chosen group carries accountType 100,
        // and the chat a card is sent into (mToAccount) is a group when it is a stored group.
        if (type == 103) {
            MessageSender.sendImageNoCallback(contacts.get(0).getAccount(), path, contacts.get(0).getAccountType() == 100);
            finish();
        } else if (type == 102) {
            String chatId = MessageSender.buildUserCardMessage(mToAccount, contacts.get(0).getAccount(),
                    contacts.get(0).getAliasName(), contacts.get(0).getPortraitUri(), groupDao.findByGroupNum(mToAccount) != null);
            Intent iCard = new Intent();
            iCard.putExtra("chatId", chatId);
            setResult(RESULT_OK, iCard);
            finish();
        } else if (type == 101) {
            // Joins accounts with commas and no trailing comma, e.g. accounts a, b, c become
            // "a,b,c".
            StringBuilder accounts = new StringBuilder();
            for (int k = 0; k < contacts.size(); k++) {
                accounts.append(contacts.get(k).getAccount());
                if (k != contacts.size() - 1) {
                    accounts.append(",");
                }
            }
            // A blocking loading indicator covers the wait for the group-creation request.
            showLoading("创建中...", false, false);
            NetworkClient.getInstance().create(MobileTalkApi.class).createChatGroup("2", accounts.toString()).enqueue(new BaseCallback() {
                @Override
                public void onSuccess(Object data) {
                    onGroupCreated((GroupModel) data);
                }

                // Saves the new group locally before opening its chat, so the chat screen can find
                // it by group number.
                public void onGroupCreated(GroupModel groupModel) {
                    AppLogger.debug("create");
                    groupDao.insertOrUpdate(groupModel);
                    ChatActivity.start2(SelectContactActivity.this, groupModel.getGroupName(), 2, groupModel.getGroupNum());
                    finish();
                }

                @Override
                public void onFail() {
                    showError("网络异常");
                }
            });
        } else if (type == 104) {
            // Same comma join as group creation, sent with the target group number to add these
            // members.
            StringBuilder accounts = new StringBuilder();
            for (int k = 0; k < contacts.size(); k++) {
                accounts.append(contacts.get(k).getAccount());
                if (k != contacts.size() - 1) {
                    accounts.append(",");
                }
            }
            showLoading("正在邀请...", false, false);
            NetworkClient.getInstance().create(MobileTalkApi.class).addMember(accounts.toString(), mToAccount).enqueue(new BaseCallback<Object>() {
                @Override
                public void onSuccess(Object data) {
                    // Local membership rows are updated in one transaction, committed and closed
                    // only after the server has accepted the request.
                    Realm realm = RealmManager.getRealm();
                    realm.beginTransaction();
                    for (int k = 0; k < contacts.size(); k++) {
                        String account = contacts.get(k).getAccount();
                        GroupContactModel groupContactModel1 = realm.where(GroupContactModel.class).equalTo("account", account)
                                .equalTo("groupNum", mToAccount).findFirst();
                        // Creates a membership row for a new member; an existing row for the same
                        // account and group just gets its nickname refreshed, so the account is
                        // never listed twice in the group.
                        if (groupContactModel1 == null) {
                            GroupContactModel groupContactModel = realm.createObject(GroupContactModel.class);
                            groupContactModel.setAccount(account)
                                    .setGroupNum(mToAccount)
                                    .setNickName(contacts.get(k).getNickName());
                            realm.insertOrUpdate(groupContactModel);
                        } else {
                            groupContactModel1.setNickName(contacts.get(k).getNickName());
                        }
                    }

                    realm.commitTransaction();
                    realm.close();
                    // Plain RESULT_OK with no data tells the caller the member list changed and
                    // should be reloaded.
                    setResult(RESULT_OK);
                    finish();
                }
            });
        } else if (type == 105) {
            // Comma-joined accounts to remove from the group named by mToAccount.
            StringBuilder accounts = new StringBuilder();
            for (int k = 0; k < contacts.size(); k++) {
                accounts.append(contacts.get(k).getAccount());
                if (k != contacts.size() - 1) {
                    accounts.append(",");
                }
            }
            AppLogger.debug(accounts.toString() + "---" + mToAccount);
            showLoading("正在删除...", false, false);
            NetworkClient.getInstance().create(MobileTalkApi.class).removeMember(accounts.toString(), mToAccount).enqueue(new BaseCallback<Object>() {

                @Override
                public void onSuccess(Object extraData) {
                    Realm realm = RealmManager.getRealm();
                    realm.beginTransaction();
                    for (int k = 0; k < contacts.size(); k++) {
                        String account = contacts.get(k).getAccount();
                        GroupContactModel groupContactModel = realm.where(GroupContactModel.class).equalTo("account", account)
                                .equalTo("groupNum", mToAccount)
                                .findFirst();
                        // Rows already missing locally are skipped, so a removal the local store
                        // never saw still succeeds.
                        if (groupContactModel != null) {
                            // Deleting from Realm must happen inside the open transaction begun
                            // above.
                            groupContactModel.deleteFromRealm();
                        }
                    }
                    realm.commitTransaction();
                    realm.close();
                    setResult(RESULT_OK);
                    finish();
                }
            });

        } else if (type == 106) {
            // Mode 106 allows one to three invitees, capped in initData.
            createVideoRoom(contacts);
        } else if (type == 107) {
            Gson gson = new Gson();
            // The "path" extra carries the original message as ChatModel JSON, and its msg field
            // is itself JSON for ChatMsgModel.
            ChatModel sourceChatModel = gson.fromJson(path, ChatModel.class);
            ChatMsgModel sourceChatMsgModel = gson.fromJson(sourceChatModel.getMsg(), ChatMsgModel.class);
            // One result carries every chosen contact's chat id under that contact's account.
            Intent mIntent = new Intent();
            for (ContactModel contact : contacts) {
                String chatId = "";
                String account = "";
                // The source message type picks the builder: link, image, audio, video or
                // location; contacts with accountType 100 are groups from the default list and get
                // a group message.
                switch (sourceChatModel.getMsgType()) {
                    case 1001:
                        chatId = MessageSender.buildLinkMessage(contact.getAccount(), sourceChatMsgModel.getUrl(), contact.getAccountType() == 100);
                        account = contact.getAccount();
                        mIntent.putExtra("account", account).putExtra("chatId", chatId);
                        setResult(RESULT_OK, mIntent);
                        finish();
                        break;
                    case 1002:
                        String url = sourceChatMsgModel.getUrl();
                        int width = sourceChatMsgModel.getWidth();
                        int height = sourceChatMsgModel.getHeight();
                        chatId = MessageSender.buildImageMessage(contact.getAccount(), url, width, height, contact.getAccountType() == 100);
                        account = contact.getAccount();
                        mIntent.putExtra("account", account).putExtra("chatId", chatId);
                        setResult(RESULT_OK, mIntent);
                        finish();
                        break;
                    case 1003:
                        String fileUrl = sourceChatMsgModel.getUrl();
                        double fileAudioTime = sourceChatMsgModel.getDuration();
                        chatId = MessageSender.buildAudioMessage(contact.getAccount(), fileUrl, fileAudioTime, contact.getAccountType() == 100);
                        account = contact.getAccount();
                        mIntent.putExtra("account", account).putExtra("chatId", chatId);
                        setResult(RESULT_OK, mIntent);
                        finish();
                        break;
                    case 1004:
                        String path = sourceChatMsgModel.getUrl();
                        int vwidth = sourceChatMsgModel.getWidth();
                        int vheight = sourceChatMsgModel.getHeight();
                        chatId = MessageSender.buildVideoMessage(contact.getAccount(), path, vwidth, vheight, contact.getAccountType() == 100);
                        account = contact.getAccount();
                        mIntent.putExtra("account", account).putExtra("chatId", chatId);
                        setResult(RESULT_OK, mIntent);
                        finish();
                        break;
                    case 1007:
                        double latitude = sourceChatMsgModel.getLatitude();
                        double longitude = sourceChatMsgModel.getLongitude();
                        String sname = sourceChatMsgModel.getName();
                        String saddr = sourceChatMsgModel.getAddress();
                        chatId = MessageSender.buildLocationMessage(contact.getAccount(), latitude, longitude, sname, saddr, contact.getAccountType() == 100);
                        account = contact.getAccount();
                        mIntent.putExtra("account", account).putExtra("chatId", chatId);
                        setResult(RESULT_OK, mIntent);
                        finish();
                        break;
                }
                // Each contact's chat id is also stored under that contact's account as the extra
                // key; an unmatched message type leaves both strings empty.
                mIntent.putExtra(account, chatId);
            }

        } else if (type == 108) {
            // Builds a card for the mToAccount contact and sends it into the single chosen chat,
            // always as a non-group message.
            ContactModel model = contactDao.findByAccount(mToAccount);
            // If the contact is not stored locally no card is built and the activity finishes
            // without setting a result.
            if (model != null) {
                String chatId = MessageSender.buildUserCardMessage(contacts.get(0).getAccount(), mToAccount, model.getNickName(),
                        model.getPortraitUri(), false);
                setResult(RESULT_OK, new Intent().putExtra("chatId", chatId));
            }
            finish();
        }
    }


    @Override
    protected void initData() {
        // Reads the three extras written by launch and launchForResult; a missing type falls back
        // to 101.
        type = getIntent().getIntExtra("type", 101);
        path = getIntent().getStringExtra("path");
        mToAccount = getIntent().getStringExtra("account");
        contactDao = new ContactRepository();
        groupDao = new GroupRepository();
        selectedContacts = new ArrayList<>();

        titleView.setText(getString(R.string.contact_select));
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // A zero change duration stops checkbox toggles from cross-fading the row.
        recyclerView.getItemAnimator().setChangeDuration(0L);
        adapter = new ContactAdapter2(this, this);
        recyclerView.setAdapter(adapter);
        RecyclerScrollHelper.getInstance().attachRecyclerView(recyclerView);
        sideBar.setOnChooseLetterChangedListener(new SideBarView.OnChooseLetterChangedListener() {
            @Override
            public void onChooseLetterChanged(String letter) {
                // Finds the first contact whose prefix matches the tapped letter; because
                // allContacts is sorted by prefix, this is the top of that letter's block, e.g.
                // "C" jumps past every "A" and "B" row.
                int position = -1;
                for (int j = 0; j < allContacts.size(); j++) {
                    if (allContacts.get(j).getPrefix().equals(letter)) {
                        position = j;
                        break;
                    }
                }
                if (position != -1) {
                    // The helper is re-attached to this RecyclerView before scrolling, since the
                    // shared singleton may hold another list.
                    RecyclerScrollHelper.getInstance().attachRecyclerView(recyclerView);
                    RecyclerScrollHelper.getInstance().scrollToIndex(position);
                }
            }

            @Override
            public void onTouchReleased() {

            }
        });
        // The maximum number of selectable contacts depends on the mode
        if (type == 103 || type == 102 || type == 108) {
            // Modes 103, 102 and 108 allow one selection; mode 106 allows three; all others are
            // unbounded here, though 101 and 104 lower it to 5 below.
            adapter.setMaxCount(selectMode = 1);
        } else if (type == 106) {
            minSelectCount = 1;
            adapter.setMaxCount(selectMode = 3);
        } else {
            adapter.setMaxCount(selectMode = Integer.MAX_VALUE);
        }

        if (type == 102 || type == 108) {
            // copyFromRealm inside a transaction yields detached copies of friends with
            // accountType 1, leaving out mToAccount itself.
            Realm realm = contactDao.getRealm();
            realm.beginTransaction();
            List<ContactModel> data = realm.copyFromRealm(realm.where(ContactModel.class)
                    .equalTo("friendType", 0)
                    .equalTo("accountType", 1)
                    .notEqualTo("account", mToAccount)
                    .findAll());
            realm.commitTransaction();
            allContacts.addAll(data);
        } else if (type == 101) {
            // Group creation caps the selection at five members.
            adapter.setMaxCount(selectMode = 5);
            allContacts.addAll(contactDao.findFriends());
        } else if (type == 105) {
            GroupContactRepository groupContactDao = new GroupContactRepository();
            // Candidates for removal are the group's members, fetched with the user's own account
            // as the second argument.
            List<ContactModel> contactModels = groupContactDao.findContactsInGroup(mToAccount, AccountInfo.getInstance().getAccount());
            groupContactDao.close();
            if (contactModels != null) {
                allContacts.addAll(contactModels);
            }
        } else if (type == 104) {
            // Invitations are capped at five per confirmation.
            adapter.setMaxCount(selectMode = 5);
            GroupContactRepository groupContactDao = new GroupContactRepository();
            List<ContactModel> contactModels = groupContactDao.findContactsByGroup(mToAccount);
            groupContactDao.close();
            Realm defaultInstance = RealmManager.getRealm();
            // Realm ANDs chained conditions, so with members A and B the query is friendType == 0
            // AND account != A AND account != B, listing only friends not yet in the group.
            RealmQuery<ContactModel> query = defaultInstance.where(ContactModel.class).equalTo("friendType", 0);
            for (int i = 0; i < contactModels.size(); i++) {
                query.notEqualTo("account", contactModels.get(i).getAccount());
            }
            RealmResults<ContactModel> contactModels2 = query.findAll();
            defaultInstance.close();
            allContacts.addAll(contactModels2);
        } else if (type == 106) {
            // Video-call candidates are the group's stored members; when none come back, the
            // branch below fetches the group from the server instead.
            GroupContactRepository groupContactDao = new GroupContactRepository();
            List<ContactModel> groupContactModels = groupContactDao.findContactsInGroup(mToAccount, AccountInfo.getInstance().getAccount());
            groupContactDao.close();
            if (groupContactModels == null) {
                NetworkClient.getInstance().create(MobileTalkApi.class).getGroupInfo(mToAccount).enqueue(new BaseCallback() {
                    @Override
                    public void onSuccess(Object data) {
                        Map<String, Object> params = (Map<String, Object>) data;
                        applyMembers(params);
                    }

                    public void applyMembers(Map<String, Object> params) {
                        if (params == null) {
                            return;
                        }
                        // The server response keeps members under "members", each a map with
                        // account, nickName, portraitUri, zegoid, friendType, accountType and
                        // aliasName.
                        List<Map> members = (List<Map>) params.get("members");
                        // Pattern "0" formats a numeric value such as 1.0 as "1", so
                        // Integer.parseInt accepts friendType and accountType even when the parsed
                        // map holds them as doubles.
                        DecimalFormat df = new DecimalFormat("0");
                        Realm mRealm = RealmManager.getRealm();
                        mRealm.beginTransaction();
                        RealmResults<GroupContactModel> groupContactModels1 = mRealm.where(GroupContactModel.class)
                                .equalTo("groupNum", mToAccount).findAll();
                        // All stored membership rows for this group are deleted first, so the loop
                        // rebuilds the list exactly from the server's members.
                        groupContactModels1.deleteAllFromRealm();
                        for (int j = 0; j < members.size(); j++) {
                            Map memberMap = members.get(j);
                            String account = (String) memberMap.get("account");
                            ContactModel contactModel = mRealm.where(ContactModel.class)
                                    .equalTo("account", account).findFirst();
                            // An account without a local contact gets one created with the account
                            // as its primary key before its fields are filled.
                            if (contactModel == null)
                                contactModel = mRealm.createObject(ContactModel.class, account);

                            contactModel.setFriendType((int) Integer.parseInt(df.format(memberMap.get("friendType"))))
                                    .setNickName((String) memberMap.get("nickName"))
                                    .setPortraitUri((String) memberMap.get("portraitUri"))
                                    .setZegoid((String) memberMap.get("zegoid"))
                                    .setAccountType((int) Integer.parseInt(df.format(memberMap.get("accountType"))));
                            mRealm.createObject(GroupContactModel.class)
                                    .setAccount(account)
                                    .setGroupNum(mToAccount)
                                    .setNickName((String) memberMap.get("aliasName"));
                        }
                        mRealm.commitTransaction();
                        mRealm.close();
                        // Reloads the members through the repository after the commit, so the list
                        // is read from the rebuilt store.
                        GroupContactRepository groupContactDao2 = new GroupContactRepository();
                        List<ContactModel> contactModels = groupContactDao2.findContactsInGroup(mToAccount, AccountInfo.getInstance().getAccount());
                        groupContactDao2.close();
                        AppLogger.debug("size = " + contactModels.size());
                        allContacts.addAll(contactModels);
                        // The adapter shows filteredContacts, which initData filled while the list
                        // was still empty.
                        filteredContacts.addAll(contactModels);
                        adapter.setData(filteredContacts);

                        // Runs after the asynchronous load, so the empty state set by initData is
                        // corrected once members arrive.
                        if (allContacts.size() == 0) {
                            emptyLayout.setVisibility(View.VISIBLE);
                        } else {
                            emptyLayout.setVisibility(View.GONE);
                        }
                        adapter.notifyDataSetChanged();
                    }
                });
            } else {
                allContacts.addAll(groupContactModels);
            }
        } else {
            // Default mode (103, 107 and any unrecognised value): friends first, then each stored
            // group wrapped as a ContactModel.
            RealmResults<ContactModel> contactModels = contactDao.findFriends();
            allContacts.addAll(contactModels);
            List<GroupModel> groupModelList = groupDao.findAll();
            for (GroupModel groupModel : groupModelList) {
                ContactModel contactModel = new ContactModel();
                contactModel.setAliasName(groupModel.getGroupName())
                        .setAccount(groupModel.getGroupNum())
                        .setPortraitUri(groupModel.getGroupPhoto())
                        .setAccountType(100);
                allContacts.add(contactModel);
            }
        }

        // Removes robots and system services and gives every remaining contact its first-letter
        // prefix, which the sort and side bar both need.
        Iterator<ContactModel> iterator = allContacts.iterator();
        while (iterator.hasNext()) {
            ContactModel contactModel = iterator.next();
            if (SettingInfo.isRobot(contactModel.getAccount()) ||
                    SettingInfo.isSystemService(contactModel.getAccount())) {
                iterator.remove();
            } else {
                String aliasName = contactModel.getAliasName();
                String prefix = PinyinHelper.getInstance().getFirstLetter(aliasName);
                contactModel.setPrefix(prefix);
            }
        }

        // Orders contacts by prefix letter code with "#" last, e.g. prefixes "#", "B", "A" sort as
        // A, B, #; equal prefixes compare as 0 and keep their order under this stable sort.
        Collections.sort(allContacts, (contactModel, t1) -> {
            String prefix = contactModel.getPrefix();
            String prefix2 = t1.getPrefix();
            try {
                if (prefix.equals("#") && prefix2.equals("#")) {
                    return 0;
                } else if (prefix.equals("#")) {
                    return 1;
                } else if (prefix2.equals("#")) {
                    return -1;
                } else {
                    return Integer.compare(PinyinHelper.getInstance().getLetterCode(prefix), PinyinHelper.getInstance().getLetterCode(prefix2));
                }
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
                // If the letter code cannot be computed, plain string comparison of the prefixes
                // decides instead.
                return prefix.compareTo(prefix2);
            }
        });
        filteredContacts.addAll(allContacts);

        // Distinct letters in sorted order, so the side bar lists them as they appear in the list.
        List<String> letters = new ArrayList<>();
        for (int i = 0; i < allContacts.size(); i++) {
            String letter = PinyinHelper.getInstance().getFirstLetter(allContacts.get(i).getAliasName());
            if (!letters.contains(letter))
                letters.add(letter);
        }
        sideBar.setLetters(letters);
        adapter.setData(filteredContacts);
        refreshList();
        // Shows the empty placeholder when nothing is selectable after filtering.
        if (allContacts.size() == 0) {
            emptyLayout.setVisibility(View.VISIBLE);
        } else {
            emptyLayout.setVisibility(View.GONE);
        }

    }

    /**
     * Hands the trimmed query to the adapter and redraws; the side bar shows only for an empty
     * query with a non-empty list, which keeps its positions valid against allContacts.
     */
    public void refreshList() {
        adapter.setKeyword(searchEditText.getText().toString().trim());
        adapter.notifyDataSetChanged();
        if (TextUtils.isEmpty(searchEditText.getText().toString().trim()) && allContacts.size() != 0) {
            sideBar.setVisibility(View.VISIBLE);
        } else {
            sideBar.setVisibility(View.GONE);
        }
    }

    @Override
    public void onContactChecked(ContactModel contactModel, boolean isCheck) {
        if (!isCheck) {
            // Icons are added in the same order as selectedContacts, so the index of the matching
            // contact, found by identity, is also its icon's index.
            for (int i = 0; i < selectedContacts.size(); i++) {
                if (selectedContacts.get(i) == contactModel) {
                    iconContainer.removeViewAt(i);
                    break;
                }
            }
            selectedContacts.remove(contactModel);
        } else {
            // With a single-selection limit, a new check replaces the previous icon and entry
            // rather than adding a second.
            if (selectMode == 1) {
                iconContainer.removeAllViews();
                selectedContacts.clear();
            }
            addIconView(contactModel);
            selectedContacts.add(contactModel);
        }
        int size = selectedContacts.size();
        iconScrollView.setVisibility(size > 0 ? View.VISIBLE : View.GONE);
        sureView.setTextColor(ResourceUtils.getColor(size > 0 ? R.color.color_title : R.color.color_small_text));
        // Visibility follows the adapter's own count rather than selectedContacts, hiding the
        // button below minSelectCount.
        sureView.setVisibility(adapter.getSelectedCount() < minSelectCount ? View.GONE : View.VISIBLE);
    }

    /**
     * Adds a 38dp square avatar with a 10dp left margin to the end of the strip; tapping it
     * unchecks that contact.
     */
    public void addIconView(ContactModel contactModel) {
        ImageView iconView = new ImageView(this);
        iconView.setScaleType(ImageView.ScaleType.FIT_XY);

        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ResourceUtils.dp2px(38), ResourceUtils.dp2px(38));
        lp.leftMargin = ResourceUtils.dp2px(10);
        iconView.setLayoutParams(lp);
        iconView.setBackgroundResource(R.drawable.shape_img_corner_stoke);
        iconView.setOnClickListener(view -> onIconClick(contactModel, view));
        loadImage(contactModel.getPortraitUri(), iconView);
        iconContainer.addView(iconView);
    }

    /**
     * Unchecking goes through the adapter instead of editing the strip directly.
     */
    private void onIconClick(ContactModel contactModel, View v) {
        adapter.setItemChecked(contactModel, false);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

    }

    /**
     * Builds the group video invitation with the current user listed first as inviter, then each
     * chosen contact, and asks the server to create the room before ringing.
     */
    private void createVideoRoom(ArrayList<ContactModel> contactModels) {
        AccountInfo accountInfo = AccountInfo.getInstance();
        String userId = accountInfo.getAccount();
        // Room id joins "group_", the user id, "_", the user id again and the current
        // milliseconds, e.g. user u1 at 1234 gives "group_u1_u11234".
        String channelId = "group_" + userId + "_" + userId + System.currentTimeMillis();
        final VideoInviteMessage model = new VideoInviteMessage();
        model.setInviter(userId);
        model.setIsGroup(2);
        model.setRoomId(channelId);
        model.setType(1);
        ArrayList<VideoInviteMessage.ListBean> list = new ArrayList<>();
        ArrayList<String> accounts = new ArrayList<>();
        VideoInviteMessage.ListBean itemOwner = new VideoInviteMessage.ListBean();
        itemOwner.setAccount(accountInfo.getAccount());
        itemOwner.setNickName(accountInfo.getNickName());
        itemOwner.setPortraitUri(accountInfo.getPortraitUri());
        itemOwner.setZegoid(accountInfo.getZegoid());
        list.add(itemOwner);
        model.setList(list);
        for (ContactModel contactModel : contactModels) {
            VideoInviteMessage.ListBean listBean = new VideoInviteMessage.ListBean();
            listBean.setAccount(contactModel.getAccount());
            listBean.setNickName(contactModel.getNickName());
            listBean.setPortraitUri(contactModel.getPortraitUri());
            listBean.setZegoid(contactModel.getZegoid());
            list.add(listBean);
            accounts.add(contactModel.getAccount());
        }
        showLoading("创建房间中...");
        NetworkClient.getInstance().create(MobileTalkApi.class).buildRoom(channelId, accounts, 1, 2, mToAccount)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseNetworkSubscriber<BaseModel<String>>() {
                    @Override
                    public void onSuccess(BaseModel<String> stringBaseModel) {
                        // Only after the server confirms the room does the call screen start with
                        // the invitation.
                        showSuccess("创建房间成功");
                        CallRingPlayer.startGroupCall(SelectContactActivity.this, model);
                        finish();
                    }

                    @Override
                    public void onFail(int errCode, String errMsg) {
                        super.onFail(errCode, errMsg);
                        // On failure the error is shown and the picker still closes.
                        showError("创建房间失败");
                        finish();
                    }
                });
    }


    @Override
    public void onDestroy() {
        // Repositories are created in initData; the null checks cover destruction before they were
        // assigned.
        if (contactDao != null)
            contactDao.close();
        if (groupDao != null)
            groupDao.close();
        super.onDestroy();
    }
}

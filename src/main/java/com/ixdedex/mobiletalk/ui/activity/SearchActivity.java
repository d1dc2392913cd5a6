/*
 * Search screen with three modes, chosen by the "type" extra. Mode 100 (the default) filters the
 * local conversation list. Mode 101 filters local contacts and groups by name. Mode 102 looks up a
 * user on the server when the keyboard's search action is pressed. In the local modes, each text
 * change clears both result sections and rebuilds them from the repositories created in initData.
 * Matching rows are inflated into two LinearLayouts with the typed text highlighted. Tapping a
 * chat row opens ChatActivity and closes this screen, while tapping the server result opens a user
 * info dialog.
 */
package com.ixdedex.mobiletalk.ui.activity;

import android.content.Intent;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixdedex.core.database.dao.ContactRepository;
import com.ixdedex.core.database.dao.GroupRepository;
import com.ixdedex.core.database.dao.RoomRepository;
import com.ixdedex.core.database.model.ContactModel;
import com.ixdedex.core.database.model.GroupModel;
import com.ixdedex.core.database.model.RoomModel;
import com.ixdedex.mobiletalk.R;
import com.ixdedex.mobiletalk.api.UserApi;
import com.ixdedex.mobiletalk.util.ResourceUtils;
import com.ixdedex.mobiletalk.base.BaseActivity;
import com.ixdedex.mobiletalk.base.BaseCallback;
import com.ixdedex.mobiletalk.manager.NetworkClient;
import com.ixdedex.mobiletalk.ui.widget.UserInfoDialog;

import io.realm.Sort;
import io.realm.RealmResults;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SearchActivity extends BaseActivity {
    private EditText searchEdit;
    private TextView cancelText;
    private LinearLayout contactLayout;
    private LinearLayout groupLayout;
    private ImageView deleteImage;
    private RelativeLayout emptyLayout;

    /**
     * Holds the mode code read from the intent: 100, 101 or 102. Any other value installs the text
     * watcher but matches neither local branch, so typing only toggles the delete icon.
     */
    private int searchType;

    private ContactRepository contactDao;
    private GroupRepository groupDao;
    private RoomRepository roomDao;

    @Override
    protected void initView() {
        searchEdit = findViewById(R.id.et_content);
        cancelText = findViewById(R.id.tv_cancel);
        contactLayout = findViewById(R.id.llyt_contact);
        groupLayout = findViewById(R.id.llyt_group);
        deleteImage = findViewById(R.id.iv_delete);
        emptyLayout = findViewById(R.id.rlyt_empty);

        Intent intent = getIntent();
        // When the caller passes no "type" extra, the screen falls back to 100, the conversation
        // search.
        searchType = intent.getIntExtra("type", 100);
    }

    @Override
    protected void setListener() {
        cancelText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        deleteImage.setOnClickListener(this::onDeleteClick);

        // Mode 102 never installs the text watcher, so typing alone produces no results. Only the
        // keyboard search action triggers the network query.
        if (searchType == 102) {
            // 点击搜索键时联网查找用户
            searchEdit.setOnEditorActionListener(this::onEditorAction);
        } else {
            searchEdit.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // Both sections are emptied on every keystroke so results from the previous
                    // text never pile up under the new ones.
                    contactLayout.removeAllViews();
                    groupLayout.removeAllViews();

                    // With empty text the method returns early, so the empty-state view keeps
                    // whatever visibility it had. It also guarantees that the highlight code below
                    // never receives an empty search string.
                    if (TextUtils.isEmpty(s)) {
                        deleteImage.setVisibility(View.GONE);
                        return;
                    }

                    deleteImage.setVisibility(View.VISIBLE);
                    List<Map<String, String>> list = new ArrayList<>();

                    if (searchType == 101) {
                        // 通过人名和群名模糊搜索
                        RealmResults<ContactModel> contactModels = contactDao.findAll();
                        // Matching uses String.contains, a case-sensitive substring test. For
                        // example, typing "an" matches "Dan" and "Anna" (through its "an"), but
                        // not "AN".
                        for (int i = 0; i < contactModels.size(); i++) {
                            ContactModel contactModel = contactModels.get(i);
                            if (contactModel.getAliasName().contains(s)) {
                                Map<String, String> map = new HashMap<>();

                                map.put("account", contactModel.getAccount());
                                map.put("aliasName", contactModel.getAliasName());
                                map.put("portraitUri", contactModel.getPortraitUri());
                                // The "type" value is parsed back to an int in openChat: "0" marks
                                // a contact and "1" a group.
                                map.put("type", "0");
                                list.add(map);
                            }
                        }
                        if (list.size() != 0) {
                            contactLayout.setVisibility(View.VISIBLE);
                            addSearchResults(list, s.toString(), true); // 添加搜索结果
                            // The same list object is reused for the group pass, so it must be
                            // cleared here. Otherwise contacts would reappear in the group
                            // section.
                            list.clear();
                        } else {
                            contactLayout.setVisibility(View.GONE);
                        }
                        RealmResults<GroupModel> groupModels = groupDao.findAll();
                        for (int i = 0; i < groupModels.size(); i++) {
                            GroupModel groupModel = groupModels.get(i);
                            if (groupModel.getGroupName().contains(s)) {
                                Map<String, String> map = new HashMap<>();

                                map.put("account", groupModel.getGroupNum());
                                map.put("aliasName", groupModel.getGroupName());
                                map.put("portraitUri", groupModel.getGroupPhoto());
                                map.put("type", "1");
                                list.add(map);
                            }
                        }

                        if (list.size() != 0) {
                            groupLayout.setVisibility(View.VISIBLE);
                            addSearchResults(list, s.toString(), false); // 添加搜索结果
                            list.clear();
                        } else {
                            groupLayout.setVisibility(View.GONE);
                        }

                        // The empty-state view is shown only when both sections ended up hidden,
                        // meaning neither contacts nor groups matched.
                        if (contactLayout.getVisibility() == View.GONE && groupLayout.getVisibility() == View.GONE) {
                            emptyLayout.setVisibility(View.VISIBLE);
                        } else {
                            emptyLayout.setVisibility(View.GONE);
                        }
                    } else if (searchType == 100) {
                        // 搜索会话列表
                        groupLayout.setVisibility(View.GONE);
                        // Sorting by timestamp descending puts the most recent conversations first
                        // in the results.
                        RealmResults<RoomModel> roomModels = roomDao.findAll().sort("timestamp", Sort.DESCENDING);

                        // Copying out of Realm yields plain objects, so reading their linked
                        // contact or group below does not go through the live results.
                        List<RoomModel> newModels = roomDao.getRealm().copyFromRealm(roomModels);
                        for (int i = 0; i < newModels.size(); i++) {
                            RoomModel roomModel = newModels.get(i);
                            Map<String, String> map = new HashMap<>();
                            // Room type 0 is read as a one-to-one chat through its contact. Every
                            // other type is read through its group.
                            if (roomModel.getType() == 0) {
                                ContactModel contactModel = roomModel.getContact();
                                // Rooms whose linked contact or group is missing are skipped
                                // instead of producing a row without a name.
                                if (contactModel == null) {
                                    continue;
                                }
                                if (contactModel.getAliasName().contains(s)) {
                                    map.put("account",contactModel.getAccount());
                                    map.put("aliasName",contactModel.getAliasName());
                                    map.put("portraitUri",contactModel.getPortraitUri());
                                    // The unread count is stored as a string so it fits the string
                                    // map; showRoomResults compares it with "0" to decide whether
                                    // to show the badge.
                                    map.put("unreadNum",roomModel.getUnreadNum() + "");
                                    map.put("type","0");
                                    list.add(map);
                                }
                            } else {
                                GroupModel groupModel = roomModel.getGroup();
                                if (groupModel == null) {
                                    continue;
                                }
                                if (groupModel.getGroupName().contains(s)) {
                                    map.put("account", groupModel.getGroupNum());
                                    map.put("aliasName", groupModel.getGroupName());
                                    map.put("portraitUri", groupModel.getGroupPhoto());
                                    map.put("type", "1");
                                    map.put("unreadNum", roomModel.getUnreadNum() + "");
                                    list.add(map);
                                }
                            }
                        }
                        // The list is passed even when empty, because showRoomResults is what
                        // switches on the empty-state view in that case.
                        showRoomResults(list, s.toString()); // 添加搜索结果
                    }
                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            });
        }
    }

    /**
     * 清空输入框
     */
    private void onDeleteClick(View v) {
        // Clearing the text fires the watcher in the local modes, which also clears the results.
        // The icon is hidden here as well because mode 102 has no watcher to do it.
        searchEdit.setText("");
        deleteImage.setVisibility(View.GONE);
    }

    private boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
            search();
        }
        // Returning false leaves the action unconsumed, so the editor's default handling of the
        // search key still runs.
        return false;
    }

    @Override
    protected void initData() {
        // The repositories are created here and closed in onDestroy. The text watcher dereferences
        // them, so a text change before this point would fail.
        contactDao = new ContactRepository();
        groupDao = new GroupRepository();
        roomDao = new RoomRepository();
    }

    /**
     * 搜索
     */
    public void search() {
        // search for friend
        String userPhone = searchEdit.getText().toString().trim();
        // Whitespace-only input is trimmed to empty and sends no request.
        if (TextUtils.isEmpty(userPhone)) {
            return;
        }

        NetworkClient.getInstance().create(UserApi.class).beforeLogin(userPhone).enqueue(new BaseCallback() {
            @Override
            public void onSuccess(Object result) {
                // The untyped callback result is treated as a string map, and showFriend reads its
                // "nickName", "portraitUri" and "account" keys.
                Map<String, String> map = (Map<String, String>) result;
                showSearchResult(map);
            }

            public void showSearchResult(Map<String, String> map) {
                emptyLayout.setVisibility(View.GONE);
                showFriend(map);
            }

            @Override
            public void onFail(int code, String message) {
                // On failure any earlier result is cleared and the empty-state view is shown
                // instead.
                contactLayout.removeAllViews();
                emptyLayout.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * 添加本地搜索结果
     */
    public void addSearchResults(List<Map<String, String>> list, String content, boolean hasTitle) {
        // hasTitle picks both the section (contacts when true, groups when false) and the header
        // label, so each call fills exactly one section.
        TextView textView = new TextView(this);
        textView.setText(hasTitle ? "联系人" : "群聊");
        textView.setTextColor(ResourceUtils.getColor(R.color.color_small_text));
        textView.setTextSize(11);
        textView.setGravity(Gravity.CENTER_VERTICAL);
        textView.setPadding(ResourceUtils.dp2px(14), 0, 0, 0);
        textView.setBackgroundColor(ResourceUtils.getColor(R.color.color_ffffff));
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, ResourceUtils.dp2px(22));
        textView.setLayoutParams(params);

        /*
         * 灰色的横线，设置内边距 14 dp
         */

        TextView divide = new TextView(this);
        // The divider is a full-width view 1 pixel tall whose background colour draws the line.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 1);
        divide.setPadding(ResourceUtils.dp2px(14), 0, 0, 0);
        divide.setLayoutParams(layoutParams);
        divide.setBackgroundColor(ResourceUtils.getColor(R.color.color_divide));

        if (hasTitle) {
            contactLayout.addView(textView);
            contactLayout.addView(divide);
        } else {
            groupLayout.addView(textView);
            groupLayout.addView(divide);
        }

        for (int i = 0; i < list.size(); i++) {
            Map<String, String> map = list.get(i);
            View view = View.inflate(this, R.layout.item_message, null);
            // Each row's listener captures its own map, so a tap opens the chat for that row's
            // account and type.
            view.setOnClickListener(v -> openChat(map, v));

            String aliasName = map.get("aliasName");
            SpannableString ss = new SpannableString(aliasName);

            // The loop highlights every occurrence, including overlapping ones, because the next
            // search starts at pos + 1. For example, name "aaa" with text "aa" colours ranges 0–2
            // and 1–3.
            int pos = aliasName.indexOf(content);
            while (pos != -1) {
                ss.setSpan(new ForegroundColorSpan(ResourceUtils.getColor(R.color.color_1b88ee)), pos, pos + content.length(),
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                pos = aliasName.indexOf(content, pos + 1);
            }
            TextView textName = view.findViewById(R.id.tv_name);
            textName.setText(ss);
            String protraitUri = map.get("portraitUri");
            ImageView imageIcon = view.findViewById(R.id.iv_icon);
            loadImage(protraitUri, imageIcon);
            // Rows are a fixed 62 dp tall, converted to pixels.
            LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, ResourceUtils.dp2px(62));
            if (hasTitle) {
                contactLayout.addView(view, params2);
            } else {
                groupLayout.addView(view, params2);
            }
        }
    }

    private void openChat(Map<String, String> map, View view) {
        // The "type" string must be a plain integer, since Integer.parseInt throws on anything
        // else. Finishing afterwards removes the search screen from the back stack.
        ChatActivity.start2(this, map.get("aliasName"), Integer.parseInt(map.get("type")), map.get("account"));
        finish();
    }

    /**
     * 添加聊天列表搜索结果
     */
    public void showRoomResults(List<Map<String, String>> list, String content) {
        // Conversation results reuse the contact section only; the text watcher already hid the
        // group section in this mode.
        contactLayout.removeAllViews();
        if (list == null || list.size() == 0) {
            emptyLayout.setVisibility(View.VISIBLE);
            return;
        } else {
            emptyLayout.setVisibility(View.GONE);
        }

        for (int i = 0; i < list.size(); i++) {
            Map<String, String> map = list.get(i);
            View view = View.inflate(this, R.layout.item_message, null);
            view.setOnClickListener(v -> openRoomChat(map, v));

            String aliasname = map.get("aliasName");
            SpannableString ss = new SpannableString(aliasname);

            int pos = aliasname.indexOf(content);
            while (pos != -1) {
                // 给搜索内容加上高亮显示
                ss.setSpan(new ForegroundColorSpan(ResourceUtils.getColor(R.color.color_1b88ee)), pos, pos + content.length(),
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                pos = aliasname.indexOf(content, pos + 1);
            }
            TextView textName = view.findViewById(R.id.tv_name);
            // tv_name 填入高亮显示的用户名或群名
            textName.setText(ss);

            TextView textCount = view.findViewById(R.id.tv_count);
            // INVISIBLE rather than GONE keeps the badge's space, so rows with and without unread
            // messages line up the same.
            if (map.get("unreadNum").equals("0")) {
                // 没有未读消息不显示未读数量
                textCount.setVisibility(View.INVISIBLE);
            } else {
                textCount.setVisibility(View.VISIBLE);
                textCount.setText(map.get("unreadNum"));
            }
            String portraitUri = map.get("portraitUri");
            ImageView imageIcon = view.findViewById(R.id.iv_icon);
            loadImage(portraitUri, imageIcon);

            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, ResourceUtils.dp2px(62));
            // The highlight loop above works the same as in addSearchResults, including
            // overlapping matches.
            contactLayout.addView(view, params);
        }
    }

    private void openRoomChat(Map<String, String> map, View view) {
        ChatActivity.start2(this, map.get("aliasName"), Integer.parseInt(map.get("type")), map.get("account"));
        finish();
    }

    /**
     * 显示好友用户信息
     */
    public void showFriend(Map<String, String> map) {
        // A null map, meaning no user data, shows the empty-state view and adds no row.
        contactLayout.removeAllViews();
        if (map == null) {
            emptyLayout.setVisibility(View.VISIBLE);
            return;
        } else {
            emptyLayout.setVisibility(View.GONE);
        }

        View view = View.inflate(this, R.layout.item_friend, null);
        // 点击弹出用户信息的 Dialog
        view.setOnClickListener(v -> showUserDialog(map, v));
        TextView textName = view.findViewById(R.id.tv_name);
        // Unlike the local results, this row shows the server's "nickName" and has no
        // highlighting.
        textName.setText(map.get("nickName"));
        View textMessage = view.findViewById(R.id.tv_message);
        textMessage.setVisibility(View.GONE);
        View textState = view.findViewById(R.id.tv_state);
        // The state view is made INVISIBLE so it keeps its space, while the message view is
        // removed from the layout entirely with GONE.
        textState.setVisibility(View.INVISIBLE);
        String portraitUri = map.get("portraitUri");
        ImageView imageIcon = view.findViewById(R.id.iv_icon);
        loadImage(portraitUri, imageIcon);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, ResourceUtils.dp2px(62));
        contactLayout.addView(view, params);
    }

    private void showUserDialog(Map<String, String> map, View view) {
        // The account goes through String.valueOf, so a missing key reaches the dialog as the text
        // "null" rather than as a null reference.
        new UserInfoDialog(this, String.valueOf(map.get("account"))).show();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Each repository created in initData is closed here after the base class teardown.
        contactDao.close();
        groupDao.close();
        roomDao.close();
    }

    @Override
    protected int getViewId() {
        return R.layout.activity_search;
    }
}

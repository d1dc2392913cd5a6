/*
 * Matches the phone's address book against registered users and lists both groups. The first
 * window-focus event asks for permission to read contacts. ContactLoader then reads every phone
 * entry on a shared executor, keeps them in mListPhone, and sends all numbers to the server.
 * showMembers lists the returned users as add rows, drops each contact whose number one of them
 * owns, and lists the rest as invite rows that send an SMS. Loading from loadContacts is closed on
 * success, on either failure callback, and on any exception in the loader.
 */
package com.ixdedex.mobiletalk.ui.activity;

import android.Manifest;
import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.telephony.SmsManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixdedex.core.widget.alertview.AlertView;
import com.ixdedex.mobiletalk.R;
import com.ixdedex.mobiletalk.api.MobileTalkApi;
import com.ixdedex.mobiletalk.util.AppLogger;
import com.ixdedex.mobiletalk.util.ExecutorHolder;
import com.ixdedex.mobiletalk.util.ResourceUtils;
import com.ixdedex.mobiletalk.util.ToastUtils;
import com.ixdedex.mobiletalk.base.BaseActivity;
import com.ixdedex.mobiletalk.base.BaseCallback;
import com.ixdedex.mobiletalk.constants.AccountInfo;
import com.ixdedex.mobiletalk.manager.NetworkClient;
import com.ixdedex.mobiletalk.ui.widget.UserInfoDialog;
import com.yanzhenjie.permission.AndPermission;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class PhoneBookActivity extends BaseActivity {
    //地址簿中的成员
    private LinearLayout llytMember;
    //通讯录中的手机号码
    private LinearLayout llytPhone;
    /**
     * Contacts read by ContactLoader, each a map with "name" and "phone" keys. showMembers later
     * removes the entries already matched to members.
     */
    private List<Map<String, String>> mListPhone = new ArrayList<>();
    /**
     * Makes the permission request run once per activity instance even though focus changes fire
     * repeatedly; initView sets it again for each new instance.
     */
    private boolean isRequest = true;
    /**
     * Kept so onDestroy can hand the same task to the executor's remove.
     */
    private Runnable mTask;

    @Override
    protected int getViewId() {
        return R.layout.activity_phonebook;
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initView() {
        isRequest = true;
        llytMember = findViewById(R.id.llyt_member);
        llytPhone = findViewById(R.id.llyt_phone);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Focus events arrive each time the window gains or loses focus, so the flag is cleared
        // before the permission check.
        if (isRequest) {
            isRequest = false;
            if (AndPermission.hasPermissions(this, Manifest.permission.READ_CONTACTS)) {
                loadContacts();
            } else {
                AndPermission.with(this).runtime().permission(Manifest.permission.READ_CONTACTS)
                        .onGranted(permissions -> {
                            loadContacts();
                        })
                        .onDenied(permissions -> {
                            // If contact access is denied, the screen closes.
                            finish();
                        }).start();
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mTask != null) {
            ExecutorHolder.getExecutor().remove(mTask);
        }
    }

    private void loadContacts() {
        showLoading(getString(R.string.tip_loading));
        // The loader runs on the executor, and loading stays visible until its network callback or
        // its exception path closes it.
        mTask = new ContactLoader();
        ExecutorHolder.getExecutor().execute(mTask);
    }


    public void showMembers(List<Map<String, String>> data) {
        AppLogger.debug("data.size" + data.size());
        for (Map<String, String> map : data) {
            View view = View.inflate(this, R.layout.item_friend, null);
            ImageView imageView = view.findViewById(R.id.iv_icon);
            TextView tvName = view.findViewById(R.id.tv_name);
            TextView tvMessage = view.findViewById(R.id.tv_message);
            TextView tvState = view.findViewById(R.id.tv_state);

            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                    ResourceUtils.dp2px(62));

            // No row is built for an entry with no account or for the signed-in account itself.
            if (!TextUtils.isEmpty(map.get("account")) && !AccountInfo.getInstance().getAccount().equals(map.get("account"))) {
                tvName.setText(map.get("nickName"));
                if (!TextUtils.isEmpty(map.get("phoneNum"))) {
                    tvMessage.setText(String.valueOf("手机号:" + map.get("phoneNum")));
                }
                tvState.setText("添加");
                loadImage(map.get("portraitUri"), imageView);
                view.setOnClickListener(v -> onMemberClick(map, v));
                llytMember.addView(view, params);
            }
        }

        // A contact is dropped once any returned member has exactly the same phoneNum as its
        // space-stripped number. The explicit iterator is needed because removing from a list
        // during a for-each loop throws ConcurrentModificationException.
        for (Iterator<Map<String, String>> it = mListPhone.iterator(); it.hasNext(); ) {
            Map<String, String> map = it.next();
            for (Map<String, String> mapMember : data) {
                if (map.get("phone").equals(mapMember.get("phoneNum"))) {//已添加过
                    it.remove();
                    break;
                }
            }
        }


        AppLogger.debug("" + mListPhone.size());
        // The remaining contacts matched no member. Each is shown with a default portrait and an
        // invite action bound to its number.
        for (Map<String, String> map : mListPhone) {
            View view = View.inflate(this, R.layout.item_friend, null);
            ImageView imageView = view.findViewById(R.id.iv_icon);
            TextView tvName = view.findViewById(R.id.tv_name);
            TextView tvMessage = view.findViewById(R.id.tv_message);
            TextView tvState = view.findViewById(R.id.tv_state);

            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                    ResourceUtils.dp2px(62));

            String phone = map.get("phone");
            AppLogger.debug("phone:" + phone);
            AppLogger.debug("name:" + map.get("name"));
            tvName.setText(map.get("name"));
            if (!TextUtils.isEmpty(map.get("phone"))) {
                tvMessage.setText(String.valueOf("手机号:" + map.get("phone")));
            }
            tvState.setText("邀请");
            loadImage("default/default_boy.png", imageView);
            view.setOnClickListener(v -> onInviteClick(phone, v));
            llytPhone.addView(view, params);
        }
    }

    private void onMemberClick(Map<String, String> map, View v) {
        new UserInfoDialog(this, map.get("account")).show();
    }


    /**
     * On confirm, once SEND_SMS is granted, the text is split into SMS-sized parts and each part is
     * sent to phone. The success toast is shown once per part sent. No sent or delivery intents are
     * passed, so only an exception or a denied permission reports failure.
     */
    private void onInviteClick(String phone, View v) {
        String message = "邀请你一起使用超级好友,快速交流沟通。下载地址 : https://app.example/download2";
        // The dialog shows the text with a label prefix, but only message itself is sent.
        String content = "内容: " + message;
        new AlertView("对方将会收到一条邀请短信", content, "取消", null, new String[]{ResourceUtils.getString(R.string.sure)}, this, AlertView.Style.Alert, (o1, position1) -> {
            if (position1 == 0) {
                AndPermission.with(this).runtime().permission(Manifest.permission.SEND_SMS).onGranted(permissions -> {
                    ArrayList<String> list = SmsManager.getDefault().divideMessage(message);
                    try {
                        for (int j = 0; j < list.size(); j++) {
                            AppLogger.debug("send msg phoneNum" + phone);
                            SmsManager.getDefault().sendTextMessage(phone, null, list.get(j), null, null);
                            ToastUtils.showMessage(getString(R.string.tip_send_message_success));
                        }
                    } catch (Exception e) {
                        // Any exception ends the loop, so parts after the one that failed are not
                        // sent.
                        e.printStackTrace();
                        ToastUtils.showWarning("短信发送失败");
                    }
                }).onDenied(permissions -> ToastUtils.showWarning("短信发送失败")).start();
            }
        }).show();
    }

    /**
     * Runs on the executor thread: it reads contacts into mListPhone, builds a comma-joined number
     * string and sends it to the server.
     */
    private class ContactLoader implements Runnable {


        @Override
        public void run() {

            try {
                ContentResolver resolver = getContentResolver();
                Uri uri = ContactsContract.CommonDataKinds.Phone.CONTENT_URI;
                // Phone.CONTENT_URI has one row per phone number, so a contact with two numbers
                // yields two entries. Rows are ordered by the primary sort key.
                Cursor cursor = resolver.query(uri,
                        new String[]{ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
                                ContactsContract.CommonDataKinds.Phone.SORT_KEY_PRIMARY,
                                ContactsContract.CommonDataKinds.Phone.CONTACT_ID,
                                ContactsContract.CommonDataKinds.Phone.NUMBER},
                        null,
                        null,
                        ContactsContract.CommonDataKinds.Phone.SORT_KEY_PRIMARY);
                if (cursor != null) {
                    while (cursor.moveToNext()) {
                        //得到手机号码

                        String name = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME));
                        String number = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                        int contactId = cursor.getInt(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.CONTACT_ID));
                        AppLogger.debug(name + "   " + number + "  " + contactId);
                        Map<String, String> map = new HashMap<>();
                        // Names are trimmed and spaces are removed from numbers, so "12 34" is
                        // stored as "1234"; showMembers compares this stripped form with phoneNum.
                        map.put("name", name.trim());
                        map.put("phone", number.replace(" ", ""));
                        mListPhone.add(map);
                    }
                    cursor.close();
                }
                StringBuilder str = new StringBuilder();
                // Joins the numbers with commas and no trailing comma, so three entries give
                // "a,b,c". An empty contact list gives an empty string, which is still sent.
                for (int i = 0; i < mListPhone.size(); i++) {
                    str.append(mListPhone.get(i).get("phone"));
                    if (i != mListPhone.size() - 1) {
                        str.append(",");
                    }
                }
                AppLogger.debug(str.toString().trim());
                NetworkClient.getInstance().create(MobileTalkApi.class).getAddressList(str.toString().trim()).enqueue(new BaseCallback<List<Map<String, String>>>() {
                    @Override
                    public void onSuccess(List<Map<String, String>> response) {

                        onContactsUploaded(response);
                    }

                    // Rows are built before loading is closed.
                    public void onContactsUploaded(List<Map<String, String>> list) {
                        showMembers(list);
                        closeLoading();
                    }

                    @Override
                    public void onFail() {
                        super.onFail();
                        closeLoading();
                    }

                    @Override
                    public void onFail(int code, String msg) {
                        super.onFail(code, msg);
                        closeLoading();
                    }
                });
            } catch (Exception e) {
                // Any failure while querying or building the request still closes loading.
                e.printStackTrace();
                closeLoading();
            }
        }
    }
}

/*
 * Edits one text value and saves it, chosen by the type extra 500 to 503: a friend's remark, a
 * group's name, the user's nickname inside a group, or the user's own nickname. initData sets the
 * title and length limit for the type, and a text watcher enables the confirm button only while
 * the field has text. The confirm handler sends the trimmed text to the matching API. On success
 * it copies the change into the local Realm store or into AccountInfo, sets RESULT_OK and
 * finishes, so a caller that started it for a result can reload.
 */
package com.ixdedex.mobiletalk.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.dreamtobe.kpswitch.util.KeyboardUtil;

import com.ixdedex.core.database.model.ContactModel;
import com.ixdedex.core.database.model.GroupContactModel;
import com.ixdedex.core.database.model.GroupModel;
import com.ixdedex.core.database.RealmManager;
import com.ixdedex.mobiletalk.IxdedexApp;
import com.ixdedex.mobiletalk.R;
import com.ixdedex.mobiletalk.api.ApiService;
import com.ixdedex.mobiletalk.api.MobileTalkApi;
import com.ixdedex.mobiletalk.util.ToastUtils;
import com.ixdedex.mobiletalk.util.ResourceUtils;
import com.ixdedex.mobiletalk.base.BaseActivity;
import com.ixdedex.mobiletalk.base.BaseCallback;
import com.ixdedex.mobiletalk.constants.AccountInfo;
import com.ixdedex.mobiletalk.manager.SessionNavigator;
import com.ixdedex.mobiletalk.manager.NetworkClient;

import io.realm.Realm;

import java.util.HashMap;
import java.util.Map;

/**
 * @ 此类描述：内容输入界面（用于添加备注、更改群名称、更改群昵称、更改昵称）
 */
public class InputInfoActivity extends BaseActivity {

    private TextView cancelButton;
    private TextView titleText;
    private TextView sureButton;
    private TextView tipsText;
    private EditText inputEdit;
    private ImageView deleteIcon;

    // 500 备注，501 群名称，502 群昵称，503 昵称
    private int inputType;
    /**
     * Target of the edit: the friend's account for type 500 and the group number for types 501 and
     * 502. Type 503 does not read it.
     */
    private String mToAccount;

    @Override
    protected int getViewId() {
        return R.layout.activity_info_input;
    }

    /**
     * Same as startForResult with request code 100.
     */
    public static void start(Context context, String toAccount, int type) {
        SessionNavigator.startActivityForResult2(context,
                new Intent(context, InputInfoActivity.class)
                        .putExtra("type", type)
                        .putExtra("account", toAccount), 100);
    }

    public static void startForResult(Context context, String toAccount, int type, int requestCode) {
        SessionNavigator.startActivityForResult2(context,
                new Intent(context, InputInfoActivity.class)
                        .putExtra("type", type)
                        .putExtra("account", toAccount),
                requestCode);
    }

    @Override
    protected void initView() {
        cancelButton = findViewById(R.id.tv_cancel);
        titleText = findViewById(R.id.tv_title);
        sureButton = findViewById(R.id.tv_sure);
        tipsText = findViewById(R.id.tv_tips);
        inputEdit = findViewById(R.id.et_input);
        deleteIcon = findViewById(R.id.iv_delete);
    }

    @Override
    protected void setListener() {
        cancelButton.setOnClickListener(view -> onButtonClick(view));
        sureButton.setOnClickListener(view -> onButtonClick(view));
        deleteIcon.setOnClickListener(view -> onButtonClick(view));

        inputEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Empty text hides the clear icon and leaves the confirm button unclickable and
                // muted in colour. Text made only of spaces counts as non-empty here, so the
                // button is enabled, and the emptiness check runs again on the trimmed text at
                // confirm.
                if (TextUtils.isEmpty(s)) {
                    deleteIcon.setVisibility(View.GONE);
                    sureButton.setClickable(false);
                    sureButton.setTextColor(ResourceUtils.getColor(R.color.color_small_text));
                } else {
                    deleteIcon.setVisibility(View.VISIBLE);
                    sureButton.setClickable(true);
                    sureButton.setTextColor(ResourceUtils.getColor(R.color.color_title));
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    @Override
    protected void initData() {
        final Intent intent = getIntent();
        // A missing type extra falls back to 500, the remark editor.
        inputType = intent.getIntExtra("type", 500);
        mToAccount = intent.getStringExtra("account");

        // The length limits for types 500 to 503 are 10, 20, 8 and 32 characters, and the limit
        // counts spaces that confirm later trims. Only the remark type keeps the tips text
        // visible. A type outside 500 to 503 gets no title and no limit, and confirm sends nothing
        // for it.
        if (inputType == 500) {
            titleText.setText("设置备注");
            //限制输入最大长度
            inputEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(10)});
        } else if (inputType == 501) {
            titleText.setText("设置群名称");
            inputEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(20)});
            tipsText.setVisibility(View.GONE);
        } else if (inputType == 502) {
            titleText.setText("设置群昵称");
            inputEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(8)});
            tipsText.setVisibility(View.GONE);
        } else if (inputType == 503) {
            titleText.setText("设置昵称");
            inputEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(32)});
            tipsText.setVisibility(View.GONE);
        }
    }

    private void onButtonClick(View v) {
        switch (v.getId()) {
            case R.id.iv_delete:
                inputEdit.setText("");
                break;
            case R.id.tv_cancel:
                finish();
                break;
            case R.id.tv_sure:
                // The keyboard is hidden at once. The loading dialog and the request come later,
                // in a task posted to the app handler with a 100 ms delay.
                KeyboardUtil.hideKeyboard(inputEdit);
                final String inputText = inputEdit.getText().toString().trim();
                // Trimmed text that is empty, such as spaces only, gets a warning toast instead of
                // a request.
                if (!TextUtils.isEmpty(inputText)) {
                    IxdedexApp.getHandler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            showLoading("正在修改...");
                            if (inputType == 500) {
                                // Remark path: the third argument is sent as an empty string.
                                NetworkClient.getInstance().create(MobileTalkApi.class)
                                        .updateFriendRelation(mToAccount, inputText, "")
                                        .enqueue(new BaseCallback<Object>() {

                                            @Override
                                            public void onSuccess(Object o) {
                                                closeLoading();

                                                // Each success path takes a Realm from RealmManager,
                                                // writes inside a transaction and closes the Realm
                                                // after the commit, since Realm changes must be made
                                                // inside a transaction.
                                                final Realm realm = RealmManager.getRealm();
                                                realm.beginTransaction();
                                                //修改 通讯录好友备注
                                                ContactModel contactModel = realm.where(ContactModel.class)
                                                        .equalTo("account", mToAccount)
                                                        .findFirst();
                                                // If the friend is not stored locally, the server
                                                // change still stands and the transaction commits
                                                // with no change.
                                                if (contactModel != null) {
                                                    contactModel.setAliasName(inputText);
                                                }
                                                realm.commitTransaction();
                                                realm.close();

                                                // Like the group name, group nickname and nickname
                                                // paths, this path returns RESULT_OK.
                                                setResult(RESULT_OK);
                                                finish();
                                            }
                                        });
                            } else if (inputType == 501) {
                                // Group name path: only the name is sent, and the other two
                                // arguments are null.
                                NetworkClient.getInstance().create(MobileTalkApi.class)
                                        .updateGroupDetail(mToAccount, inputText, null, null)
                                        .enqueue(new BaseCallback<Object>() {
                                            @Override
                                            public void onSuccess(Object o) {
                                                closeLoading();

                                                //修改本地数据库群名称
                                                final Realm realm = RealmManager.getRealm();
                                                realm.beginTransaction();

                                                // The group is matched by groupNum against the
                                                // account extra, which holds the group number for
                                                // this type.
                                                GroupModel groupModel = realm.where(GroupModel.class)
                                                        .equalTo("groupNum", mToAccount)
                                                        .findFirst();
                                                if (null != groupModel) {
                                                    groupModel.setGroupName(inputText);
                                                }

                                                realm.commitTransaction();
                                                realm.close();

                                                setResult(RESULT_OK);
                                                finish();
                                            }
                                        });
                            } else if (inputType == 502) {
                                // Group nickname path: the server call takes the group number and
                                // the new nickname.
                                NetworkClient.getInstance().create(MobileTalkApi.class)
                                        .updateGroupAliasName(mToAccount, inputText)
                                        .enqueue(new BaseCallback<Object>() {
                                            @Override
                                            public void onSuccess(Object o) {
                                                closeLoading();

                                                final Realm realm = RealmManager.getRealm();
                                                realm.beginTransaction();
                                                //修改 群联系人列表
                                                GroupContactModel contactModel = realm.where(GroupContactModel.class)
                                                        .equalTo("account", AccountInfo.getInstance().getAccount())
                                                        .equalTo("groupNum", mToAccount)
                                                        .findFirst();
                                                // The local row changed is the current user's
                                                // membership in this group, matched on both the
                                                // logged-in account and the group number. If no row
                                                // matches, the transaction commits with no change.
                                                if (null != contactModel) {
                                                    contactModel.setNickName(inputText);
                                                }

                                                realm.commitTransaction();
                                                realm.close();

                                                setResult(RESULT_OK);
                                                finish();
                                            }
                                        });
                            } else if (inputType == 503) {
                                // Own nickname path: the value is sent as a nickName entry in a
                                // parameter map.
                                Map<String, String> params = new HashMap<>();
                                params.put("nickName", inputText);

                                //修改昵称
                                NetworkClient.getInstance().create(ApiService.class)
                                        .updateUserInfo(params)
                                        .enqueue(new BaseCallback() {
                                            @Override
                                            public void onSuccess(Object o) {
                                                handleNickNameSaved((Map<String, String>) o);
                                            }

                                            // The reply map is not read. The new nickname goes
                                            // straight into AccountInfo before the result is set.
                                            public void handleNickNameSaved(Map<String, String> resultMap) {
                                                closeLoading();
                                                AccountInfo.getInstance().setNickName(inputText);
                                                setResult(RESULT_OK);
                                                finish();
                                            }
                                        });
                            }
                        }
                    }, 100);
                } else {
                    ToastUtils.showWarning("内容不能为空！");
                }
                break;
            default:
                break;
        }
    }
}

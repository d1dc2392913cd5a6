/*
 * Shows and edits the signed-in user's profile: avatar, nickname, account, phone number and sex,
 * all read from the AccountInfo singleton in initData. Row clicks go through onViewClick. Each
 * click opens an action sheet, starts another screen for a result, or shows the masked phone
 * panel, and onActivityResult then refreshes the matching label by request code. A new avatar from
 * the camera screen or the gallery picker reaches uploadAvatar after showLoading, and uploadAvatar
 * is what closes that loading state. A sex choice changes its label at once, is sent to the
 * server, and is stored in AccountInfo only when the request succeeds.
 */
package com.ixdedex.mobiletalk.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixdedex.core.utils.AppUtils;
import com.ixdedex.core.http.image.loader.ImageRequestBuilder;
import com.ixdedex.core.widget.alertview.AlertView;
import com.ixdedex.media.rximagepicker.ImagePickerConfig;
import com.ixdedex.media.rximagepicker.ImagePickerService;
import com.ixdedex.media.rximagepicker.extension.MimeType;
import com.ixdedex.media.rximagepicker.extension.entity.Item;
import com.ixdedex.mobiletalk.IxdedexApp;
import com.ixdedex.mobiletalk.R;
import com.ixdedex.mobiletalk.api.ApiService;
import com.ixdedex.mobiletalk.util.FileUtils;
import com.ixdedex.mobiletalk.util.ImageUrls;
import com.ixdedex.mobiletalk.util.ToastUtils;
import com.ixdedex.mobiletalk.base.BaseActivity;
import com.ixdedex.mobiletalk.base.BaseCallback;
import com.ixdedex.mobiletalk.constants.AccountInfo;
import com.ixdedex.mobiletalk.manager.SessionNavigator;
import com.ixdedex.mobiletalk.manager.NetworkClient;
import com.ixdedex.mobiletalk.service.AvatarUpdateJob;
import com.qingmei2.rximagepicker.core.RxImagePicker;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class MyActivity extends BaseActivity {

    private LinearLayout llytPhone;//电话号码修改布局
    private TextView tvPhone;//绑定手机号
    /**
     * Button inside the masked phone panel that starts rebinding the phone number.
     */
    private TextView tvChange;

    private LinearLayout llytInfo;
    private ImageView ivAvatar;//用户头像
    private LinearLayout llytAvatar;//更换头像
    private RelativeLayout rlytNick;//昵称
    private RelativeLayout rlytPhoneChange;//电话号码修改
    private RelativeLayout rlytSex;//性别
    private TextView tvNick;
    private TextView tvAccount;
    private TextView tvPhoneNum;
    private TextView tvSex;


    @Override
    protected int getViewId() {
        return R.layout.activity_my;
    }

    @Override
    protected void initView() {

        llytPhone = findViewById(R.id.llyt_phone);
        tvPhone = findViewById(R.id.tv_num);
        tvChange = findViewById(R.id.tv_change);

        llytInfo = findViewById(R.id.llyt_info);
        ivAvatar = findViewById(R.id.iv_avatar);
        llytAvatar = findViewById(R.id.llyt_avatar);
        rlytNick = findViewById(R.id.rlyt_nickname);
        rlytPhoneChange = findViewById(R.id.rlyt_phone);
        rlytSex = findViewById(R.id.rlyt_sex);
        tvNick = findViewById(R.id.tv_nickname);
        tvAccount = findViewById(R.id.tv_account);
        tvPhoneNum = findViewById(R.id.tv_phone);
        tvSex = findViewById(R.id.tv_sex);

    }

    @Override
    protected void setListener() {
        // Every clickable row shares one handler that dispatches on the view id.
        llytAvatar.setOnClickListener(v -> onViewClick(v));
        rlytNick.setOnClickListener(v -> onViewClick(v));
        rlytPhoneChange.setOnClickListener(v -> onViewClick(v));
        rlytSex.setOnClickListener(v -> onViewClick(v));

        tvChange.setOnClickListener(v -> onViewClick(v));
    }

    private void onViewClick(View v) {
        switch (v.getId()) {
            case R.id.llyt_avatar:
                // The camera option returns through onActivityResult under request code 1001. The
                // gallery option is handled inside the picker subscription below, not in
                // onActivityResult.
                new AlertView(null, null, "取消", null,
                        new String[]{"拍照", "从手机相册选择"}, this, AlertView.Style.ActionSheet, (o, position) -> {
                    if (position == 0) {//拍照
                        PhotoGraphActivity.startForPicture(this, true, 1001);
                    } else if (position == 1) {//相册
                        RxImagePicker.INSTANCE.create(ImagePickerService.class)
                                .pick(this, new ImagePickerConfig(MimeType.INSTANCE.getMimeTypes(), true)
                                        .maxCount(3)
                                        .minCount(1)
                                        .showCamera(false)
                                        .multiSelect(true)
                                        .build())
                                .subscribe(activityResultData -> {
                                    // Only the single item under EXTRA_ITEM is read. A missing
                                    // item does nothing, and a non-image item shows a format
                                    // warning instead of uploading.
                                    Item item = activityResultData.getParcelableExtra("EXTRA_ITEM");
                                    if (item != null) {
                                        if (item.isImage()) {
                                            // Loading is shown here and closed inside
                                            // uploadAvatar.
                                            showLoading("上传中...");
                                            uploadAvatar(this, item.getPath());
                                        } else {
                                            ToastUtils.showWarning("暂不支持此格式");
                                        }
                                    }

                                });
                    }
                }).show();
                break;
            case R.id.rlyt_nickname:
                // Opens the input screen for the nickname under request code 1003. The result
                // handler rereads the nickname from AccountInfo rather than from the returned
                // intent.
                InputInfoActivity.startForResult(this, AccountInfo.getInstance().getAccount(), 503, 1003);
                break;
            case R.id.rlyt_phone:
                // With no bound number the bind screen opens under request 1004; otherwise the
                // masked number panel is shown instead.
                if (TextUtils.isEmpty(AccountInfo.getInstance().getPhoneNum())) {
                    SessionNavigator.startActivityForClass(this, BindPhoneActivity.class, 1004);
                } else {
                    showMaskedPhone();
                }
                break;
            case R.id.rlyt_sex:
                new AlertView(null, null, "取消", null, new String[]{"男", "女"},
                        this, AlertView.Style.ActionSheet, (o, position) -> {
                    if (position == 0 || position == 1) {
                        Map<String, String> map = new HashMap<>();
                        // The list position is shifted by one, so the first option is sent as "1"
                        // and the second as "2"; initData shows the first label only for the value
                        // 1.
                        map.put("sex", (position + 1) + "");
                        // The label changes before the request finishes, while AccountInfo is
                        // updated only in onSuccess.
                        tvSex.setText(position + 1 == 1 ? "男" : "女");
                        NetworkClient.getInstance().create(ApiService.class).updateUserInfo(map).enqueue(new BaseCallback<Map<String, String>>() {
                            @Override
                            public void onSuccess(Map<String, String> response) {
                                saveSex(response);
                            }


                            public void saveSex(Map<String, String> obj) {
                                // Stores the same shifted position value and does not read the
                                // response body.
                                AccountInfo.getInstance().setSex(position + 1);
                            }
                        });
                    }
                }).show();
                break;
            case R.id.tv_change:
                // The panel is hidden while the bind screen opens, and the 1004 result refreshes
                // the visible number.
                SessionNavigator.startActivityForClass(this, BindPhoneActivity.class, 1004);
                llytPhone.setVisibility(View.GONE);
                break;
        }

    }


    @Override
    protected void initData() {
        // The stored portrait value goes through ImageUrls.buildImageUrl to form the load address,
        // and the image is cropped to a circle.
        AppUtils.getAppComponent().getImageLoader().loadImage(this,
                ImageRequestBuilder.builder().url(ImageUrls.buildImageUrl(AccountInfo.getInstance().getPortraitUri()))
                        .into(ivAvatar).circle(true).build());
        tvNick.setText(AccountInfo.getInstance().getNickName());
        tvAccount.setText(AccountInfo.getInstance().getAccount());
        if (!TextUtils.isEmpty(AccountInfo.getInstance().getPhoneNum())) {
            tvPhoneNum.setText(AccountInfo.getInstance().getPhoneNum());
        } else {
            tvPhoneNum.setText("未绑定");
        }
        // Any stored value other than 1 shows the second label.
        tvSex.setText(AccountInfo.getInstance().getSex() == 1 ? "男" : "女");

    }

    /**
     * Keeps the first three and last two characters with six asterisks between them, so an
     * 11-character number still gives 3 + 6 + 2 = 11 characters. It is only called after the
     * stored number was checked to be non-empty.
     */
    public void showMaskedPhone() {
        String phoneNum = AccountInfo.getInstance().getPhoneNum();
        tvPhone.setText(phoneNum.substring(0, 3) + "******" + phoneNum.substring(phoneNum.length() - 2));
        llytPhone.setVisibility(View.VISIBLE);
    }

    @Override
    public void onBackPressed() {
        // Back first closes the masked phone panel if it is open, so the screen finishes only on a
        // later press.
        if (llytPhone != null && llytPhone.getVisibility() == View.VISIBLE) {
            llytPhone.setVisibility(View.GONE);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results other than RESULT_OK are ignored for every request code.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 1001:
                    showLoading("上传中...");
                    // The camera screen returns the saved image path in the "path" extra.
                    uploadAvatar(this, data.getStringExtra("path"));
                    break;
                case 1002:
                    // A content URI is turned into a file path before upload; with no URI, loading
                    // is not shown and nothing is uploaded.
                    Uri uri = data.getData();
                    if (uri != null) {
                        showLoading("上传中...");
                        uploadAvatar(this, FileUtils.getPathFromUri(MyActivity.this, uri));
                    }
                    break;
                case 1003:
                    tvNick.setText(AccountInfo.getInstance().getNickName());
                    break;
                case 1004:
                    // Rereads the number from AccountInfo after the bind screen returns.
                    tvPhoneNum.setText(AccountInfo.getInstance().getPhoneNum());
                    break;
            }
        }
    }

    /**
     * Compresses the image at path into the public Pictures directory. The compressed file is then
     * queued as an AvatarUpdateJob for the current account and shown at once. A path with no file
     * only closes loading.
     */
    public void uploadAvatar(final Activity activity, String path) {

        // Luban leaves files under 100 KB uncompressed (ignoreBy) and writes its output to the
        // shared Pictures directory. The filter lets only non-empty paths through.
        if (new File(path).exists()) {
            top.zibin.luban.Luban.with(activity).load(path)
                    .setFocusAlpha(false).ignoreBy(100)
                    .setTargetDir(Environment.getExternalStoragePublicDirectory(
                            Environment.DIRECTORY_PICTURES).getAbsolutePath())
                    .filter(file -> isNotBlankText(file))
                    .setCompressListener(new top.zibin.luban.OnCompressListener() {
                        @Override
                        public void onStart() {

                        }

                        @Override
                        public void onSuccess(File file) {

                            // Compression finishes asynchronously, so the screen may already be
                            // finishing or destroyed. Only a live screen closes loading, and only
                            // with an existing file does it queue the job and update the avatar.
                            if (activity != null && !activity.isDestroyed() && !activity.isFinishing()) {
                                closeLoading();
                                if (file.exists()) {
                                    IxdedexApp.getJobManager().addJobInBackground(new AvatarUpdateJob(file.getAbsolutePath(), AccountInfo.getInstance().getAccount(), false));
                                    AppUtils.getAppComponent().getImageLoader().loadImage(activity,
                                            ImageRequestBuilder.builder().url(file.getAbsolutePath()).into(ivAvatar).circle(true).build());
                                }
                            }

                        }

                        @Override
                        public void onError(Throwable e) {
                            // Uses the same liveness check as onSuccess before touching the
                            // screen.
                            if (activity != null && !activity.isDestroyed() && !activity.isFinishing()) {
                                closeLoading();
                                ToastUtils.showWarning("头像上传失败");
                            }
                        }
                    }).launch();
        } else {
            // The caller has already shown loading, so a path with no file must still close it.
            closeLoading();
        }
    }

    /**
     * Serves as the compression filter; both null and empty strings return false.
     */
    private static boolean isNotBlankText(String text) {
        return !TextUtils.isEmpty(text);
    }

}

/*
 * Shows the user's card (nickname, circular avatar and a QR code) and saves or shares a snapshot
 * of it. initData fills in the name and avatar from AccountInfo, asks the server for the QR
 * content, and encodes it into a bitmap when it arrives. Save and share both request storage write
 * permission first; then the card layout's drawing cache is copied into a bitmap and written to
 * card.png in the public Pictures directory. Save then notifies the gallery, while share passes
 * the file path to SelectContactActivity.
 */
package com.ixdedex.mobiletalk.ui.activity;

import android.graphics.Bitmap;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixdedex.core.http.image.loader.ImageRequestBuilder;
import com.ixdedex.core.utils.AppUtils;
import com.ixdedex.core.utils.GalleryUtils;
import com.ixdedex.mobiletalk.R;
import com.ixdedex.mobiletalk.api.MobileTalkApi;
import com.ixdedex.mobiletalk.base.BaseActivity;
import com.ixdedex.mobiletalk.base.BaseCallback;
import com.ixdedex.mobiletalk.constants.AccountInfo;
import com.ixdedex.mobiletalk.google.zxing.encoding.QrCodeEncoder;
import com.ixdedex.mobiletalk.manager.NetworkClient;
import com.ixdedex.mobiletalk.util.FileUtils;
import com.ixdedex.mobiletalk.util.ImageUrls;
import com.ixdedex.mobiletalk.util.AppLogger;
import com.ixdedex.mobiletalk.util.ResourceUtils;
import com.ixdedex.mobiletalk.util.ToastUtils;
import com.google.zxing.WriterException;
import com.yanzhenjie.permission.AndPermission;

import java.util.List;

public class QrCodeActivity extends BaseActivity {

    /**
     * The rendering of this layout is what gets saved, so only what is inside it ends up in the
     * image.
     */
    private LinearLayout cardLayout;

    private TextView     nameText;

    private ImageView    avatarView, qrImageView;

    private TextView     saveButton, shareButton;

    @Override
    protected void initView() {
        cardLayout = findViewById(R.id.llyt_page);
        nameText = findViewById(R.id.tv_name);
        avatarView = findViewById(R.id.iv_icon);
        qrImageView = findViewById(R.id.iv_qr);
        saveButton = findViewById(R.id.tv_save);
        shareButton = findViewById(R.id.tv_share);
    }

    @Override
    protected void setListener() {
        saveButton.setOnClickListener(v -> onSaveOrShareClicked(v));
        shareButton.setOnClickListener(v -> onSaveOrShareClicked(v));
    }

    @Override
    protected void initData() {
        nameText.setText(AccountInfo.getInstance().getNickName());
        AppUtils.getAppComponent().imageLoader().loadImage(this, ImageRequestBuilder.builder().url(ImageUrls.buildImageUrl(AccountInfo.getInstance().getPortraitUri()))
                .imageView(avatarView)
                .isCircle(true)
                .build());
        // The QR content comes from the server for the current account, not from local data.
        NetworkClient.getInstance().create(MobileTalkApi.class).getCountQrCode(AccountInfo.getInstance().getAccount())
                .enqueue(new BaseCallback<String>() {
                    @Override
                    public void onSuccess(String data) {
                        AppLogger.debug(data);
                        try {
                            // Encodes a square code sized from 400dp in pixels; if encoding throws
                            // WriterException, only the stack trace is printed and the image stays
                            // empty.
                            Bitmap qrCodeBitmap = QrCodeEncoder.createQrCode(data, ResourceUtils.dp2px(400));
                            qrImageView.setImageBitmap(qrCodeBitmap);
                        } catch (WriterException ex) {
                            ex.printStackTrace();
                        }
                    }
                });
    }

    /**
     * Both buttons share this handler; the clicked view is passed through the permission request
     * and sorted out by id in saveCardAndShare.
     */
    private void onSaveOrShareClicked(View view) {
        AndPermission.with(this).runtime().permission("android.permission.WRITE_EXTERNAL_STORAGE")
                .onGranted(permissions -> saveCardAndShare(view, permissions))
                .onDenied(permissions -> onStoragePermissionDenied(permissions))
                .start();
    }

    private void saveCardAndShare(View view, List<String> permissions) {
        // 保存
        cardLayout.setDrawingCacheEnabled(true);
        Bitmap bitmap = Bitmap.createBitmap(cardLayout.getDrawingCache()); // 创建一个DrawingCache的拷贝，因为DrawingCache得到的位图在禁用后会被回收
        cardLayout.setDrawingCacheEnabled(false); // 禁用DrawingCahce否则会影响性能

        // The file name is fixed, so each save or share overwrites the previous card.png.
        String path = Environment.getExternalStoragePublicDirectory("Pictures").getAbsolutePath() + "/card.png";
        AppLogger.debug(path);
        switch (view.getId()) {
            case R.id.tv_save:
                // The toast appears only when the write succeeds; a failed write shows nothing.
                if (FileUtils.saveBitmap(bitmap, path)) {
                    GalleryUtils.notifyGallery(this, path);
                    ToastUtils.showShortToast("已保存到相册");
                }
                break;
            case R.id.tv_share:
                if (FileUtils.saveBitmap(bitmap, path)) {
                    // 分享
                    SelectContactActivity.launch(this, null, path, 103);
                }
                break;
        }
    }

    private static void onStoragePermissionDenied(List<String> permissions) {
    }

    @Override
    protected int getViewId() {
        return R.layout.activity_qrcode;
    }

}

/*
 * Hosts a JCameraView that takes a photo or records a video and returns the file to the caller.
 * The static starters put a mode flag in the intent, and initData narrows the camera's features
 * and tip text to match it. The capture and record listeners store the file path and a type (0 for
 * photo, 1 for video) in fields, and end then packs them into a RESULT_OK intent under "type" and
 * "path". A failed save, a null recording URL or the left button finishes without setting a
 * result. onResume and onPause are passed on to the camera view.
 */
package com.ixdedex.mobiletalk.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.view.View;

import com.ixdedex.core.utils.StorageUtils;
import com.ixdedex.core.widget.cameralibrary.JCameraView;
import com.ixdedex.core.widget.cameralibrary.listener.ClickListener;
import com.ixdedex.core.widget.cameralibrary.listener.ErrorListener;
import com.ixdedex.core.widget.cameralibrary.listener.JCameraListener;
import com.ixdedex.mobiletalk.IxdedexApp;
import com.ixdedex.mobiletalk.R;
import com.ixdedex.mobiletalk.base.BaseActivity;
import com.ixdedex.mobiletalk.manager.SessionNavigator;
import com.ixdedex.mobiletalk.util.AppLogger;
import com.ixdedex.mobiletalk.util.FileUtils;
import com.ixdedex.mobiletalk.util.ToastUtils;

/**
 * 拍照、拍视频、拍照片视频
 */
public class PhotoGraphActivity extends BaseActivity {

    private JCameraView  cameraView;

    /**
     * Set by a capture or record listener just before end reads it.
     */
    private String mFilePath;

    private int    mType;

    /**
     * <p>拍照片或者视频</p>
     */
    public static void startForPicture(final Context context, boolean onlyPicture,int requestCode) {
        // Goes through SessionNavigator with a plain Context, while startForVideo needs an
        // Activity to call startActivityForResult itself.
        Intent intent=new Intent(context,PhotoGraphActivity.class);
        intent.putExtra("key_is_only_picture", onlyPicture);
        SessionNavigator.startActivityForResult2(context, intent,requestCode);
    }

    /**
     * <p>拍照片或者视频</p>
     */
    public static void startForVideo(final Activity activity, boolean onlyVideo, int requestCodeVideo) {
        Intent intent = new Intent(activity, PhotoGraphActivity.class);
        intent.putExtra("key_is_only_video", onlyVideo);
        activity.startActivityForResult(intent, requestCodeVideo);
    }

    @Override
    protected void initView() {
        cameraView = findViewById(R.id.cv_view);
    }

    @Override
    protected void setListener() {
        // These are the defaults; initData overwrites the features when a picture-only or
        // video-only flag is present.
        cameraView.setSaveVideoPath(StorageUtils.getDirectory(IxdedexApp.getContext(), 6));
        cameraView.setFeatures(259);
        cameraView.setMediaQuality(1600000);
        cameraView.setErrorLisenter(new ErrorListener() {
            @Override
            public void onError() {
                ToastUtils.showWarning("录制异常！");
            }

            @Override
            public void onPermissionError() {
            }
        });

        //JCameraView监听
        cameraView.setJCameraLisenter(new JCameraListener() {
            @Override
            public void captureSuccess(Bitmap bitmap) {
                mType = 0;
                // Each photo gets a new name built from the current time in milliseconds plus
                // ".jpeg", so captures don't overwrite each other.
                mFilePath = StorageUtils.getDirectory(IxdedexApp.getContext(), 2)
                            + System.currentTimeMillis()
                            + ".jpeg";

                boolean saved = FileUtils.saveBitmap(bitmap, mFilePath);
                // The bitmap is recycled whatever the save result, since it is not used after this
                // point.
                bitmap.recycle();
                if (saved) {
                    end();
                } else {
                    // Finishing without setResult gives the caller RESULT_CANCELED and no path.
                    finish();
                }
            }

            @Override
            public void recordSuccess(String url, Bitmap firstFrame) {
                AppLogger.debug("url is null = " + (url == null));
                // A null URL means there is no file to return, so the activity closes without a
                // result.
                if (url != null) {
                    mFilePath = url;
                    mType = 1;
                    end();
                } else {
                    finish();
                }
            }
        });

        //左边按钮点击事件
        cameraView.setLeftClickListener(new ClickListener() {
            @Override
            public void onClick() {
                finish();
            }
        });
    }

    /**
     * The caller reads "type" to tell a photo (0) from a video (1) and "path" for the file.
     */
    public void end() {
        Intent intent = new Intent();
        intent.putExtra("type", mType);
        intent.putExtra("path", mFilePath);
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    protected void initData() {
        boolean onlyPicture = getIntent().getBooleanExtra("key_is_only_picture",false);
        boolean onlyVideo=getIntent().getBooleanExtra("key_is_only_video",false);
        // If both flags are set, picture-only wins; if neither is set, the features from
        // setListener stay in place.
        if(onlyPicture){
            cameraView.setFeatures(257);
            cameraView.setTip("轻触拍照");
        }else if (onlyVideo){
            cameraView.setFeatures(258);
            cameraView.setTip("长按录制");
        }

    }

    @Override
    public void onStart() {
        super.onStart();
        //全屏显示
        if (Build.VERSION.SDK_INT > 18) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                                                             | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                                                             | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                                                             | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                                                             | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                                                             | View.SYSTEM_UI_FLAG_FULLSCREEN);
        } else {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The camera view is resumed and paused together with the activity so it can acquire and
        // release the camera.
        cameraView.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        cameraView.onPause();
    }

    @Override
    protected int getViewId() {
        return R.layout.activity_photograph;
    }

}

/*
 * Previews a recorded video and lets the user change its sound track before publishing it to the
 * friends circle. sourcePath keeps the recorded file untouched, while playPath points at whichever
 * version is currently playing. Every sound change starts from sourcePath and runs MediaTranscoder
 * on an io thread with a 10 second timeout; on success it swaps playPath and reloads the player.
 * Publishing uploads playPath through QiniuUploader, builds a DynamicAddBean from the returned URL
 * and the video size, posts it with CircleApi, then broadcasts an EmptyStub event and closes.
 */
package com.ixdedex.mobiletalk.ui.activity.dynamic;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.v7.widget.AppCompatTextView;
import android.text.TextUtils;
import android.view.View;

import com.ixdedex.core.utils.RxUtils;
import com.ixdedex.mobiletalk.IxdedexApp;
import com.ixdedex.mobiletalk.R;
import com.ixdedex.mobiletalk.api.CircleApi;
import com.ixdedex.mobiletalk.base.BaseActivity;
import com.ixdedex.mobiletalk.base.BaseModel;
import com.ixdedex.mobiletalk.base.BaseNetworkSubscriber;
import com.ixdedex.mobiletalk.manager.NetworkClient;
import com.ixdedex.mobiletalk.manager.VideoPlayerManager;
import com.ixdedex.mobiletalk.service.QiniuUploader;
import com.ixdedex.mobiletalk.ui.cache.EmptyStub;
import com.ixdedex.mobiletalk.ui.cache.MediaTranscoder;
import com.ixdedex.mobiletalk.ui.model.DynamicAddBean;
import com.ixdedex.mobiletalk.ui.widget.BottomAudioRecordDialog;
import com.ixdedex.mobiletalk.ui.widget.dynamic.DynamicVideoView;
import com.ixdedex.mobiletalk.ui.widget.dynamic.SoundEffectDialog;
import com.ixdedex.mobiletalk.util.FileUtils;
import com.ixdedex.mobiletalk.util.ResourceUtils;
import com.ixdedex.mobiletalk.util.ToastUtils;
import com.trello.rxlifecycle2.android.ActivityEvent;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Function;
import io.reactivex.Observable;
import io.reactivex.ObservableSource;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import org.simple.eventbus.EventBus;

/**
 * 创建动态
 */

public class DynamicCreateActivity extends BaseActivity implements View.OnClickListener, SoundEffectDialog.BgmSelectListener {

    /**
     * 录制的视频路径
     */
    private String sourcePath;
    /**
     * 混音后的文件
     */
    private String playPath;


    private DynamicVideoView playerView;
    private AppCompatTextView soundEffectButton;
    private AppCompatTextView soundEffectTip;
    private SoundEffectDialog soundEffectDialog;
    /**
     * True while the recording dialog is showing, so the sound effect dialog's onDismiss leaves
     * the buttons hidden. onBgmSelected and the recording dialog's onDismissed reset it.
     */
    private boolean audioRecordActive = false;
    private VideoPlayerManager videoPlayer;
    /**
     * A frame taken from the video and shown by the player view as its thumbnail. It is recycled
     * in onDestroy.
     */
    private Bitmap thumbnail;

    public static void launchDynamicCreate(Context context, String videoPath, int fileType) {
        Intent intent = new Intent(context, DynamicCreateActivity.class);
        // Starting an activity from a context that is not an Activity requires
        // FLAG_ACTIVITY_NEW_TASK.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        intent.putExtra("path", videoPath);
        intent.putExtra("type", fileType);
        context.startActivity(intent);
    }

    @Override
    protected int getViewId() {
        return R.layout.activity_dynamic_create;
    }

    @Override
    protected void initView() {
        findViewById(R.id.b_publish).setOnClickListener(this);
        findViewById(R.id.tv_sound_effect).setOnClickListener(this);
        findViewById(R.id.iv_dynamic_close).setOnClickListener(this);
        soundEffectButton = (AppCompatTextView) findViewById(R.id.tv_sound_effect);
        playerView = (DynamicVideoView) findViewById(R.id.player_view);
        soundEffectTip = (AppCompatTextView) findViewById(R.id.tv_sound_effect_tip);

        // The built-in controller is turned off; playback here is driven by this screen's own
        // calls to videoPlayer.
        playerView.setUseController(false);

        playerView.initPlayer();
    }

    @Override
    protected void initData() {
        Intent intent = getIntent();
        sourcePath = intent.getStringExtra("path");
        int type = intent.getIntExtra("type", 0);
        // Only type 1 with a non-empty path sets playPath and creates the player. Otherwise only a
        // toast is shown and videoPlayer stays null, which onStop, onDestroy and
        // showSoundEffectDialog check for.
        if (type == 1 && !TextUtils.isEmpty(sourcePath)) {
            playPath = sourcePath;
            thumbnail = FileUtils.getVideoFrame(playPath);
            playerView.setThumbnail(thumbnail);
            videoPlayer = VideoPlayerManager.newInstance();
            videoPlayer.attachView(playerView);
            videoPlayer.setStateListener(playerView);
            videoPlayer.playUri(Uri.parse(playPath));
        } else {
            ToastUtils.showShortToast("视频路径错误");
        }
    }

    /**
     * Requires videoPlayer. Every caller reaches this only through the sound effect dialog, which
     * opens only when a player exists. Pausing, loading the new URI and starting again restarts
     * the preview with the new file.
     */
    private void reloadVideo() {
        videoPlayer.pause();
        videoPlayer.playUri(Uri.parse(playPath));
        videoPlayer.start();
    }

    @Override
    public void onStop() {
        super.onStop();
        // The null check covers the invalid-path case, where no player was created.
        if (videoPlayer != null) {
            videoPlayer.pause();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (videoPlayer != null) {
            videoPlayer.release();
        }
        // The thumbnail exists only if a valid video was loaded, and it is recycled after the
        // player is released.
        if (thumbnail != null) {
            thumbnail.recycle();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.b_publish:
                publishDynamic();
                break;
            case R.id.iv_dynamic_close:
                finish();
                break;
            case R.id.tv_sound_effect:
                showSoundEffectDialog();
                break;
        }
    }

    /**
     * 显示编辑背景音乐的弹框
     */
    private void showSoundEffectDialog() {
        // Without a player there is no valid video, so sound editing cannot start.
        if (videoPlayer == null) {
            return;
        }
        videoPlayer.pause();
        // The dialog is created once and reused. isAdded stops a second tap from showing it twice.
        // The buttons stay hidden until onDismiss restores them.
        if (soundEffectDialog == null) {
            soundEffectDialog = SoundEffectDialog.newInstance(true);
            soundEffectDialog.setBgmSelectListener(this);
        }
        if (!soundEffectDialog.isAdded()) {
            soundEffectButton.setVisibility(View.GONE);
            soundEffectTip.setVisibility(View.GONE);
            soundEffectDialog.show(getSupportFragmentManager(), SoundEffectDialog.class.getName());
        }
    }

    /**
     * 发布动态
     */
    private void publishDynamic() {
        // The upload emits the URL, which is turned into a bean on an io thread. The circle post
        // also runs on io, and its result is delivered on the main thread.
        showLoading(getString(R.string.dynamic_public_ing));
        QiniuUploader.getInstance().upload(playPath)
                .map(this::buildDynamicBean)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.schedulers.Schedulers.io())
                .flatMap(new Function<DynamicAddBean, ObservableSource<BaseModel>>() {
                    @Override
                    public ObservableSource<BaseModel> apply(DynamicAddBean bean) throws Exception {
                        return NetworkClient.getInstance()
                                .create(CircleApi.class)
                                .addCircleOfFriends(bean.getImageUrl(), bean.getVideoUrl(),
                                        bean.getAudioUrl(), 2 + "", bean.getLocationAddress(), bean.getVideoDuration(),
                                        bean.getWidth(), bean.getHeight())
                                ;
                    }
                })
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseNetworkSubscriber<BaseModel>() {
                    @Override
                    public void onSuccess(BaseModel baseModel) {
                        // The success message shows first. 500 ms later, on the app handler, an
                        // EmptyStub is posted on EventBus and the screen finishes.
                        showSuccess(getString(R.string.dynamic_public_success));
                        IxdedexApp.getHandler().
                                postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        EventBus.getDefault().post(new EmptyStub());
                                        finish();
                                    }
                                }, 500);
                    }

                    @Override
                    public void onFail(int errorCode, String errorMsg) {
                        // The base subscriber handles the failure first, then the loading dialog
                        // is closed.
                        super.onFail(errorCode, errorMsg);
                        closeLoading();
                    }
                });
    }

    /**
     * 封装成Bean
     *
     * @param uploadImageUrl 上传后的视频地址
     */
    private DynamicAddBean buildDynamicBean(String uploadImageUrl) throws IOException {
        // Missing dimensions fall back to 0 by 0, and an array of {720, 1280} gives width 720 and
        // height 1280. The uploaded URL is stored as the bean's video URL.
        int[] videoDimensions = FileUtils.getVideoDimensions(playPath);
        int width = 0, height = 0;
        if (videoDimensions != null) {
            width = videoDimensions[0];
            height = videoDimensions[1];
        }
        DynamicAddBean bean = new DynamicAddBean();
        bean.setVideoUrl(uploadImageUrl);
        bean.setWidth(width);
        bean.setHeight(height);
        return bean;
    }

    @Override
    public void onBgmSelected(int type, String path, long position) {
        // Cleared first so that the sound dialog's dismissal restores the buttons, unless case 2
        // opens the recording dialog and sets the flag again.
        audioRecordActive = false;
        switch (type) {
            // Type 1 remuxes the original video. Type 3 restores the original unless it is already
            // playing. Type 2 opens the recorder. Type 4 mixes the chosen audio file into the
            // original when its path is non-empty.
            case 1:
                prepareAudio(sourcePath);
                break;
            case 3:
                if (!TextUtils.equals(sourcePath, playPath)) {
                    playPath = sourcePath;
                    reloadVideo();
                }
                break;
            case 2:
                showAudioRecordDialog();
                break;
            case 4:
                // position is always passed as 0 here, so only the path decides the result.
                if (isValidAudio(path, 0)) {
                    mixAudioIntoVideo(sourcePath, path);
                }
                break;
        }
    }

    @Override
    public void onDismiss() {
        // Restores the buttons only when no recording dialog has taken over.
        if (!audioRecordActive) {
            soundEffectTip.setVisibility(View.VISIBLE);
            soundEffectButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 显示录制音频的弹框
     */
    private void showAudioRecordDialog() {
        // A new dialog is created each time. A finished recording is mixed into the original
        // video, and closing the dialog clears the flag and restores the buttons.
        BottomAudioRecordDialog dialog = new BottomAudioRecordDialog();
        dialog.setRecordListener(new BottomAudioRecordDialog.RecordListener() {
            @Override
            public void onRecorded(int length, String path) {
                mixAudioIntoVideo(sourcePath, path);
            }

            @Override
            public void onDismissed() {
                audioRecordActive = false;
                soundEffectTip.setVisibility(View.VISIBLE);
                soundEffectButton.setVisibility(View.VISIBLE);
            }
        });
        dialog.setBackgroundColor(ResourceUtils.getColor(R.color.color_660F0F0F));
        dialog.setTextColor(ResourceUtils.getColor(R.color.white));
        if (!dialog.isAdded()) {
            soundEffectButton.setVisibility(View.GONE);
            soundEffectTip.setVisibility(View.GONE);
            // Set before the dialog is shown, so that the sound dialog's dismissal does not bring
            // the buttons back under the recorder.
            audioRecordActive = true;
            dialog.show(getSupportFragmentManager(), BottomAudioRecordDialog.class.getName());
        }
    }

    /**
     * 把视频和音频混合在一起
     */
    @SuppressLint("CheckResult")
    private void mixAudioIntoVideo(String videoPath, String audioPath) {
        showLoading(getString(R.string.tip_loading_waitting));
        // bindUntilEvent drops the result once the screen is destroyed. A mix that takes longer
        // than 10 seconds reaches onMixError like any other failure.
        Observable.just(audioPath)
                .map(audio -> mixAudioFile(videoPath, audio))
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .timeout(10, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .compose(RxUtils.bindUntilEvent(this, ActivityEvent.DESTROY))
                .subscribe(this::onPathReady, this::onMixError);
    }

    private static String mixAudioFile(String sourcePath, String ignore) {
        MediaTranscoder transcoder = new MediaTranscoder();
        return transcoder.mergeAudioVideo(sourcePath, ignore);
    }

    private void onMixError(Throwable throwable) {
        showError(getString(R.string.tip_blend_video_failure));
    }


    /**
     * Replacing playPath makes later publishing upload the processed file; an empty path is
     * MediaTranscoder's failure, which keeps the previous one.
     */
    private void onPathReady(String path) {
        closeLoading();
        if (TextUtils.isEmpty(path)) {
            onMixError(null);
            return;
        }
        playPath = path;
        reloadVideo();
    }

    /**
     * 数据处理,默认为正常视频音量
     */
    @SuppressLint("CheckResult")
    private void prepareAudio(String videoPath) {
        showLoading(getString(R.string.tip_loading_waitting));
        // Observable.just only provides the single emission, so that the remux runs inside map on
        // the io thread. Its result goes to the same onPathReady that mixing uses.
        Observable.just("").map(ignore -> convertToAudio(videoPath, ignore))
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .timeout(10, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .compose(RxUtils.bindUntilEvent(this, ActivityEvent.DESTROY))
                .subscribe(this::onPathReady, this::onConvertError);
    }

    private static String convertToAudio(String sourcePath, String ignore) {
        MediaTranscoder transcoder = new MediaTranscoder();
        return transcoder.remuxVideo(sourcePath);
    }

    private void onConvertError(Throwable throwable) {
        showError(getString(R.string.tip_blend_video_failure));
    }

    private boolean isValidAudio(String path, int position) {
        // A null or empty path is rejected, and so is a position of -1.
        return !TextUtils.isEmpty(path) && position != -1;
    }
}

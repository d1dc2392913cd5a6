/*
 * Plays one video from the "path" extra full screen on a black background, without playback
 * controls. initData creates the player, and the lifecycle callbacks then drive it: onStart
 * attaches the view and loads the URI when the player is stopped, onResume starts, onPause pauses,
 * onStop detaches and stops, and onDestroy releases it. Since onStop stops the player, coming back
 * to the screen loads the URI again and playback restarts.
 */
package com.ixdedex.mobiletalk.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.ixdedex.mobiletalk.R;
import com.ixdedex.mobiletalk.base.BaseActivity;
import com.ixdedex.mobiletalk.manager.SessionNavigator;
import com.ixdedex.mobiletalk.manager.VideoPlayerManager;
import com.ixdedex.mobiletalk.ui.widget.dynamic.DynamicVideoView;
import com.ixdedex.mobiletalk.util.AppLogger;
import com.ixdedex.mobiletalk.util.ResourceUtils;

public class VideoPlayerActivity extends BaseActivity {

    private DynamicVideoView videoView;

    private String videoPath;

    private VideoPlayerManager videoPlayer;

    @Override
    protected int getViewId() {
        return R.layout.activity_player_video;
    }

    public static void start(Context context, String path) {
        Intent intent = new Intent(context, VideoPlayerActivity.class);
        intent.putExtra("path", path);
        SessionNavigator.startActivityIntent(context, intent);
    }

    @Override
    protected void initView() {
        videoView = findViewById(R.id.video_player);
        videoView.setUseController(false);
        getWindow().getDecorView().setBackgroundColor(ResourceUtils.getColor(R.color.black));
    }

    @Override
    protected void initData() {
        videoPath = getIntent().getStringExtra("path");
        videoPlayer = VideoPlayerManager.newInstance();
    }

    @Override
    protected void setListener() {

    }

    /**
     * Relies on initData having created videoPlayer. The view is attached and set as state
     * listener on every start, matching the detach in onStop.
     */
    @Override
    public void onStart() {
        super.onStart();
        videoPlayer.attachView(videoView);
        videoPlayer.setStateListener(videoView);
        if (videoPlayer.isStopped()) {
            AppLogger.info("prepare");
            videoPlayer.playUri(Uri.parse(videoPath));
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        videoPlayer.start();
    }

    @Override
    public void onPause() {
        super.onPause();
        videoPlayer.pause();
    }

    @Override
    public void onStop() {
        super.onStop();
        videoPlayer.detachView(videoView);
        videoPlayer.stop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        videoPlayer.release();
    }

}

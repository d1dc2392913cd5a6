/*
 * Extends ExoPlayer's PlayerView with an overlay of a thumbnail, a play control image and a
 * loading spinner, shown or hidden through five numbered overlay states. Player events via
 * onPlayerStateChanged, the VideoPlayerManager callbacks and setPlayer each pick a state, and
 * setPlayer moves this view's listener from the old player to the new one. Taps on the overlay go
 * through GestureTouchListener: a single tap toggles playback before being forwarded, while double
 * taps and long presses only reach the callback. adjustResizeMode picks fit or zoom from the
 * video's aspect ratio and keeps the thumbnail's scale type in step.
 */
package com.ixdedex.mobiletalk.ui.widget.dynamic;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.ixdedex.mobiletalk.R;
import com.ixdedex.mobiletalk.manager.VideoPlayerManager;
import com.ixdedex.mobiletalk.util.AppLogger;
import com.ixdedex.mobiletalk.util.ToastUtils;
import com.ixdedex.mobiletalk.ui.activity.dynamic.base.DynamicTouchListener;
import com.ixdedex.mobiletalk.ui.activity.dynamic.base.GestureTouchListener;
import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.ui.AspectRatioFrameLayout;
import com.google.android.exoplayer2.ui.PlayerView;

public class DynamicVideoView extends PlayerView implements DynamicTouchListener, Player.EventListener, VideoPlayerManager.PlayerStateListener {
    /**
     * A short side divided by long side at or above this value uses FIT; below it, ZOOM.
     */
    private final double aspectRatioThreshold = 0.75;
    private DynamicTouchListener multiClickCallback;
    private FrameLayout overlayLayout;
    private View controllerImageView;
    private AppCompatImageView thumbnailView;
    private ProgressBar loadingProgress;

    private Uri mUri;

    /**
     * The overlay is inflated into the player layout's exo_watch_overlay frame; if that frame is
     * absent, the overlay fields stay null and setOverlayState does nothing.
     */
    private void initOverlay(Context context, AttributeSet attrs, int defStyleAttr) {
        FrameLayout controller = (FrameLayout) findViewById(R.id.exo_watch_overlay);
        if (controller != null) {
            overlayLayout = (FrameLayout) LayoutInflater.from(context).inflate(R.layout.layout_video_overlay, controller, true);
            controllerImageView = overlayLayout.findViewById(R.id.id_video_controller_image);
            loadingProgress = (ProgressBar) overlayLayout.findViewById(R.id.progressBar);
            thumbnailView = (AppCompatImageView) overlayLayout.findViewById(R.id.iv_thumbnail);
            // Matches the thumbnail's scaling to the player's resize mode so the still frame and
            // the video line up; other modes keep the layout's scale type.
            int resizeMode = getResizeMode();
            if (resizeMode == AspectRatioFrameLayout.RESIZE_MODE_FIT) {
                thumbnailView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            } else if (resizeMode == AspectRatioFrameLayout.RESIZE_MODE_FILL) {
                thumbnailView.setScaleType(ImageView.ScaleType.FIT_XY);
            } else if (resizeMode == AspectRatioFrameLayout.RESIZE_MODE_ZOOM) {
                thumbnailView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            }
            // Gestures detected on the overlay come back to this view's onSingleTap, onDoubleTap
            // and onLongPress.
            overlayLayout.setOnTouchListener(new GestureTouchListener(getContext(), overlayLayout, this));
        }
    }

    public DynamicVideoView(@NonNull Context context) {
        this(context, null);
    }

    public DynamicVideoView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, -1);
    }

    public DynamicVideoView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initOverlay(context, attrs, defStyleAttr);
    }

    /**
     * The callback receives single taps after the playback toggle, plus all double taps and long
     * presses.
     */
    public void setMultiClickCallBack(DynamicTouchListener callBack) {
        this.multiClickCallback = callBack;
    }

    public void setThumbnail(String url, int width, int height) {
        if (thumbnailView == null) {
            return;
        }
        RequestOptions options = new RequestOptions();
        // Caches on disk but skips the memory cache, shows black until loaded, decodes at the
        // given size and shows the image without a fade.
        options.diskCacheStrategy(DiskCacheStrategy.ALL).placeholder(R.color.black).skipMemoryCache(true).override(width, height).dontAnimate();
        Glide.with(thumbnailView).load(url).apply(options).into(thumbnailView);
    }

    public void setThumbnail(Bitmap bitmap) {
        if (thumbnailView == null) {
            return;
        }
        Glide.with(thumbnailView)
                .load(bitmap)
                .into(thumbnailView);
    }

    public void adjustResizeMode(int videoWidth, int videoHeight) {
        // Example: 720x1280 gives 0.5625 and uses ZOOM; 960x1280 gives exactly 0.75 and uses FIT.
        // Orientation does not matter since min and max are taken. If both sides are 0 the ratio
        // is NaN, the comparison is false and ZOOM is chosen.
        float ratio = (float) Math.min(videoWidth, videoHeight) / (float) Math.max(videoWidth, videoHeight);
        if (ratio >= aspectRatioThreshold) {
            applyResizeMode(AspectRatioFrameLayout.RESIZE_MODE_FIT);
            return;
        }
        applyResizeMode(AspectRatioFrameLayout.RESIZE_MODE_ZOOM);
    }

    private void applyResizeMode(int resizeMode) {
        // Only FIT and ZOOM are applied, and nothing changes when the mode already matches.
        if (resizeMode != getResizeMode()) {
            if (resizeMode == AspectRatioFrameLayout.RESIZE_MODE_ZOOM) {
                setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_ZOOM);
                thumbnailView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            } else {
                setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_FIT);
                thumbnailView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            }
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    /**
     * Shows the initial overlay (thumbnail and play control) until a player is attached.
     */
    public void initPlayer() {
        setOverlayState(0);
    }

    /**
     * Detaches any player from a recycled view, which also puts the overlay back to its initial
     * state.
     */
    public void resetPlayer() {
        setPlayer(null);
    }

    @Override
    public void onBuffering() {
        setOverlayState(1);
    }

    @Override
    public void onPlaying() {
        setOverlayState(2);
    }

    @Override
    public void onPaused() {
        setOverlayState(3);
    }

    @Override
    public void onEnded() {
        setOverlayState(4);
    }

    public void setVideoUri(Uri uri) {
        // Stores the uri and returns the overlay to its initial state for the new video.
        mUri = uri;
        setOverlayState(0);
    }

    // 0: initial, 1: buffering, 2: playing, 3: paused, 4: ended
    public void setOverlayState(int overlayState) {
        if (controllerImageView == null || loadingProgress == null || thumbnailView == null) {
            return;
        }
        // Buffering (1) does not touch the thumbnail, so it stays visible when buffering starts
        // from the initial state and stays hidden when it follows playback.
        switch (overlayState) {
            case 3:
                controllerImageView.setVisibility(VISIBLE);
                thumbnailView.setVisibility(GONE);
                loadingProgress.setVisibility(GONE);
                break;
            case 0:
                controllerImageView.setVisibility(VISIBLE);
                loadingProgress.setVisibility(GONE);
                thumbnailView.setVisibility(VISIBLE);
                break;
            case 2:
                thumbnailView.setVisibility(GONE);
                controllerImageView.setVisibility(GONE);
                loadingProgress.setVisibility(GONE);
                break;
            case 1:
                controllerImageView.setVisibility(GONE);
                loadingProgress.setVisibility(VISIBLE);
                break;
            case 4:
                controllerImageView.setVisibility(VISIBLE);
                thumbnailView.setVisibility(GONE);
                loadingProgress.setVisibility(GONE);
                break;
            default:
                break;
        }
    }

    @Override
    public void setPlayer(@Nullable Player player) {
        // When detaching, the overlay is reset, and removeListener(this) runs on any outgoing player while
        // getPlayer() still returns it.
        if (player == null) {
            setOverlayState(0);
        }
        // Removing first stops a replaced player from calling back into this view.
        if (getPlayer() != null) {
            getPlayer().removeListener(this);
        }
        super.setPlayer(player);
        if (getPlayer() != null) {
            // addListener(this) runs on whatever player super.setPlayer left in place.
            getPlayer().addListener(this);
        }
    }


    public void togglePlayback() {
        Player player = getPlayer();
        if (player == null) {
            return;
        }
        // While the playback state is STATE_BUFFERING, a tap only shows the spinner.
        if (player.getPlaybackState() == Player.STATE_BUFFERING) {
            setOverlayState(1);
            return;
        }
        // Only true when playWhenReady holds and the state is STATE_READY. That case pauses.
        boolean shouldStartPlayback = player.getPlayWhenReady() && player.getPlaybackState() == Player.STATE_READY;
        if (shouldStartPlayback) {
            player.setPlayWhenReady(false);
            return;
        }
        // An ended player is restarted by seeking to the current window's default position;
        // playWhenReady is left as it is.
        if (player.getPlaybackState() == Player.STATE_ENDED) {
            player.seekTo(player.getCurrentWindowIndex(), C.TIME_UNSET);
        } else {
            // Idle, paused-ready and other remaining states start or resume playback.
            player.setPlayWhenReady(true);
        }
    }

    @Override
    public void onLoadingChanged(boolean offset) {

    }

    @Override
    public void onShuffleModeEnabledChanged(boolean shuffleModeEnabled) {

    }

    @Override
    public void onTimelineChanged(Timeline timeline, @Nullable Object manifest, int reason) {

    }

    @Override
    public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {

    }

    @Override
    public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
        AppLogger.info("playWhenReady = " + playWhenReady + " playbackState = " + playbackState);
        // Example: playWhenReady true with STATE_BUFFERING gives 1; false with STATE_READY gives
        // 3; STATE_IDLE, or buffering while not set to play, falls through to 0.
        if (playbackState == Player.STATE_READY && playWhenReady) {
            setOverlayState(2);
        } else if (playbackState == Player.STATE_BUFFERING && playWhenReady) {
            setOverlayState(1);
        } else if (playbackState == Player.STATE_READY && !playWhenReady) {
            //pause
            setOverlayState(3);
        } else if (playbackState == Player.STATE_ENDED) {
            setOverlayState(4);
        } else {
            setOverlayState(0);
        }
    }

    @Override
    public void onPositionDiscontinuity(int reason) {

    }

    @Override
    public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {

    }

    @Override
    public void onSeekProcessed() {

    }

    @Override
    public void onPlayerError(ExoPlaybackException error) {
        // Errors are logged and shown as a warning; the overlay state is left unchanged.
        AppLogger.error(error.getMessage());
        ToastUtils.showWarning(getResources().getString(R.string.tip_play_video_error));
    }

    @Override
    public void onRepeatModeChanged(int repeatMode) {

    }

    @Override
    public void onSingleTap(View view, MotionEvent e) {
        // Only taps on the overlay toggle playback, and the toggle runs before the callback sees
        // the tap.
        if (view == overlayLayout) {
            togglePlayback();
            if (multiClickCallback != null) {
                multiClickCallback.onSingleTap(view, e);
            }
        }
    }

    @Override
    public void onDoubleTap(View view, MotionEvent e) {
        // Double taps and long presses are forwarded without checking which view received them.
        if (multiClickCallback != null) {
            multiClickCallback.onDoubleTap(view, e);
        }
    }

    @Override
    public void onLongPress(View view, MotionEvent e) {
        if (multiClickCallback != null) {
            multiClickCallback.onLongPress(view, e);
        }
    }
}

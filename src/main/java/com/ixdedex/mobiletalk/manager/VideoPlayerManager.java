/*
 * Wraps one ExoPlayer per manager instance. getPlayer builds the player lazily, and every control
 * method goes through it, so a call after release builds a fresh player. The player loops the
 * current item and reports state changes to this object. This object maps them onto the four
 * PlayerStateListener callbacks. A typical order is attachView, playUri, then start, and finally
 * detachView and release.
 */
package com.ixdedex.mobiletalk.manager;

import android.content.Context;
import android.net.Uri;
import android.support.annotation.Nullable;

import com.ixdedex.mobiletalk.IxdedexApp;
import com.ixdedex.mobiletalk.ui.activity.dynamic.MediaSourceFactory;
import com.google.android.exoplayer2.DefaultLoadControl;
import com.google.android.exoplayer2.DefaultRenderersFactory;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;

/**
 * 视频播放类
 */

public class VideoPlayerManager implements Player.EventListener {

	private SimpleExoPlayer player;
	private Context sContext;
	private PlayerStateListener listener;

	private VideoPlayerManager(Context mContext) {
		sContext = mContext;
	}

	/**
	 * Each call gives a separate manager and player, bound to the application context.
	 */
	public static VideoPlayerManager newInstance() {
		return new VideoPlayerManager(IxdedexApp.getContext());
	}

	private SimpleExoPlayer createPlayer() {
		// Create a default TrackSelector
		DefaultBandwidthMeter bandwidthMeter = new DefaultBandwidthMeter();
		AdaptiveTrackSelection.Factory videoTrackSelectionFactory = new AdaptiveTrackSelection.Factory(bandwidthMeter);
		DefaultTrackSelector trackSelector = new DefaultTrackSelector(videoTrackSelectionFactory);

		// Create the ExoPlayer
		DefaultRenderersFactory renderFactory = new DefaultRenderersFactory(getContext());
		DefaultLoadControl loadControl = new DefaultLoadControl();
		SimpleExoPlayer exoPlayer = ExoPlayerFactory.newSimpleInstance(getContext(), renderFactory, trackSelector, loadControl);
		// 1 is ExoPlayer's REPEAT_MODE_ONE, so the current item plays again from the start when it
		// ends.
		exoPlayer.setRepeatMode(1);
		// Receive playback state callbacks
		exoPlayer.addListener(this);
		return exoPlayer;
	}

	/**
	 * Synchronized so that concurrent first calls still create only one player.
	 */
	public synchronized SimpleExoPlayer getPlayer() {
		if (player == null) {
			player = createPlayer();
		}
		return player;
	}

	/**
	 * 绑定视频界面到当前播放器
	 */
	public void attachView(PlayerView view) {
		if (view == null) return;
		view.setPlayer(getPlayer());
	}

	/**
	 * 界面销毁,解绑
	 */
	public void detachView(PlayerView view) {
		if (view == null) return;
		view.setPlayer(null);
	}

	/**
	 * 根据本地Uri播放
	 *
	 * @param uri 播放资源
	 */
	public void playUri(Uri uri) {
		MediaSourceFactory mediaSourceFactory = new MediaSourceFactory(getContext());
		mediaSourceFactory.setUri(uri);
		// Both flags true reset the position and state, so the source starts from the beginning.
		// playWhenReady is left as it was, so start may still be needed.
		getPlayer().prepare(mediaSourceFactory.createMediaSource(true), true, true);
	}

	/**
	 * 暂停播放
	 */
	public void pause() {
		getPlayer().setPlayWhenReady(false);
	}

	/**
	 * 开始播放,前提是prepare
	 */
	public void start() {
		getPlayer().setPlayWhenReady(true);
	}

	/**
	 * 播放状态,前提是prepare成功，否则无效
	 */
	public void setPlayWhenReady(boolean playWhenReady) {
		getPlayer().setPlayWhenReady(playWhenReady);
	}

	/**
	 * 停止播放,需要重新prepare以后才能播放
	 */
	public void stop() {
		getPlayer().stop(false);
	}

	/**
	 * 是否停止播放
	 *
	 * @return 是否停止播放
	 */
	public boolean isStopped() {
		// 1 and 4 are ExoPlayer's idle and ended states.
		return getPlayer().getPlaybackState() == 1 ||
				getPlayer().getPlaybackState() == 4;
	}

	/**
	 * 播放器资源回收。
	 */
	public void release() {
		getPlayer().release();
		// Clearing the field makes the next getPlayer call build a new player rather than return
		// the released one.
		player = null;
	}

	public Context getContext() {
		return sContext;
	}

	/**
	 * Only onPlayerStateChanged is acted on; the remaining interface callbacks are left empty.
	 */
	@Override
	public void onLoadingChanged(boolean b) {

	}

	@Override
	public void onPlayerError(ExoPlaybackException e) {

	}

	@Override
	public void onShuffleModeEnabledChanged(boolean b) {

	}

	@Override
	public void onPlayerStateChanged(boolean playWhenReady, int state) {
		// ExoPlayer states are 2 buffering, 3 ready and 4 ended. Ready while playing gives
		// onPlaying, buffering while meant to play gives onBuffering, and ready while paused gives
		// onPaused. Ended gives onEnded whatever playWhenReady is. Idle, and buffering while
		// paused, notify nothing.
		if (state == 3 && playWhenReady) {
			if (listener != null) {
				listener.onPlaying();
			}
		} else if (state == 2 && playWhenReady) {
			if (listener != null) {
				listener.onBuffering();
			}
		} else if (state == 3 && !playWhenReady) {
			if (listener != null) {
				listener.onPaused();
			}
		} else if (state == 4) {
			if (listener != null) {
				listener.onEnded();
			}
		}
	}

	@Override
	public void onSeekProcessed() {

	}

	@Override
	public void onRepeatModeChanged(int i) {

	}

	@Override
	public void onTracksChanged(TrackGroupArray trackGroupArray, TrackSelectionArray trackSelections) {

	}

	@Override
	public void onTimelineChanged(Timeline timeline, @Nullable Object manifest, int i) {

	}

	@Override
	public void onPositionDiscontinuity(int i) {

	}

	@Override
	public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {

	}

	/**
	 * One listener at a time: a new call replaces the previous one, and null stops all
	 * notifications.
	 */
	public void setStateListener(PlayerStateListener listener) {
		this.listener = listener;
	}

	/**
	 * Each state change triggers at most one of these callbacks.
	 */
	public interface PlayerStateListener {

		void onBuffering();

		void onPlaying();

		void onPaused();

		void onEnded();

	}

}

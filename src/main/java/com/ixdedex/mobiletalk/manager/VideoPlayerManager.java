package com.ixdedex.mobiletalk.manager;

import android.content.Context;
import android.net.Uri;
import android.support.annotation.Nullable;

import com.ixdedex.mobiletalk.IxdedexApp;
import com.ixdedex.mobiletalk.ui.activity.dynamic.MediaSourceFactory;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.ac;
import com.google.android.exoplayer2.ad;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.t;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.v;

/**
 * 视频播放类
 */

public class VideoPlayerManager implements v.a_2 {

	private ac player;
	private Context sContext;
	private PlayerStateListener listener;

	private VideoPlayerManager(Context mContext) {
		sContext = mContext;
	}

	public static VideoPlayerManager newInstance() {
		return new VideoPlayerManager(IxdedexApp.getContext());
	}

	private ac createPlayer() {
		// Create a default TrackSelector
		com.google.android.exoplayer2.upstream.j bandwidthMeter = new com.google.android.exoplayer2.upstream.j();
		com.google.android.exoplayer2.trackselection.a_2.a_3 videoTrackSelectionFactory = new com.google.android.exoplayer2.trackselection.a_2.a_3(bandwidthMeter);
		DefaultTrackSelector trackSelector = new DefaultTrackSelector(videoTrackSelectionFactory);

		// Create the ExoPlayer
		com.google.android.exoplayer2.h renderFactory = new com.google.android.exoplayer2.h(getContext());
		com.google.android.exoplayer2.f loadControl = new com.google.android.exoplayer2.f();
		ac exoPlayer = com.google.android.exoplayer2.j.a(getContext(), renderFactory, trackSelector, loadControl);
		exoPlayer.setRepeatMode(1);
		// Receive playback state callbacks
		exoPlayer.a(this);
		return exoPlayer;
	}

	public synchronized ac getPlayer() {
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
		getPlayer().a(mediaSourceFactory.createMediaSource(true), true, true);
	}

	/**
	 * 暂停播放
	 */
	public void pause() {
		getPlayer().ba(false);
	}

	/**
	 * 开始播放,前提是prepare
	 */
	public void start() {
		getPlayer().ba(true);
	}

	/**
	 * 播放状态,前提是prepare成功，否则无效
	 */
	public void setPlayWhenReady(boolean playWhenReady) {
		getPlayer().ax(playWhenReady);
	}

	/**
	 * 停止播放,需要重新prepare以后才能播放
	 */
	public void stop() {
		setPlayWhenReady(false);
	}

	/**
	 * 是否停止播放
	 *
	 * @return 是否停止播放
	 */
	public boolean isStopped() {
		return getPlayer().BA() == 1 ||
				getPlayer().BA() == 4;
	}

	/**
	 * 播放器资源回收。
	 */
	public void release() {
		getPlayer().release();
		player = null;
	}

	public Context getContext() {
		return sContext;
	}

	@Override
	public void ay(boolean b) {

	}

	@Override
	public void a(ExoPlaybackException e) {

	}

	@Override
	public void az(boolean b) {

	}

	@Override
	public void c(boolean playWhenReady, int state) {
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
	public void ua() {

	}

	@Override
	public void onRepeatModeChanged(int i) {

	}

	@Override
	public void a(TrackGroupArray trackGroupArray, com.google.android.exoplayer2.trackselection.f trackSelections) {

	}

	@Override
	public void a(ad timeline, @Nullable Object manifest, int i) {

	}

	@Override
	public void cf(int i) {

	}

	@Override
	public void a(t playbackParameters) {

	}

	public void setStateListener(PlayerStateListener listener) {
		this.listener = listener;
	}

	public interface PlayerStateListener {

		void onBuffering();

		void onPlaying();

		void onPaused();

		void onEnded();

	}

}

/*
 * Plays sounds and vibrations for named feedback events, accepting at most one trigger per key per
 * second. playFeedback finds or makes a throttler for the key. The throttler loads a SoundPlayer
 * lazily, then plays and vibrates. It then schedules a delayed stop on the app handler, which
 * drops the player after four minutes without an accepted trigger. The two maps are filled once in
 * the constructor and give each key its sound resource and vibration length.
 */
package com.ixdedex.mobiletalk.manager;

import android.app.Service;
import android.os.Vibrator;

import com.ixdedex.mobiletalk.IxdedexApp;
import com.ixdedex.mobiletalk.R;
import com.ixdedex.mobiletalk.util.SoundPlayer;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class FeedbackManager {
	private static volatile FeedbackManager instance;
	private Map<String, Integer> soundResIds;
	private Map<String, Integer> vibrateDurations;
	/**
	 * Idle time after which a key's SoundPlayer is stopped and dropped: 4 * 60 * 1000 = 240000 ms.
	 */
	private final long stopDelayMs = 4 * 60 * 1000;
	private final long defaultWindowMs = 1000L;
	private ConcurrentHashMap<String, FeedbackThrottler> throttlers;

	private FeedbackManager() {
		soundResIds = new HashMap<>();
		vibrateDurations = new HashMap<>();
		soundResIds.put("sound_msg_receive", R.raw.msg_receive);
		soundResIds.put("sound_msg_send", R.raw.msg_send);
		soundResIds.put("sound_msg_task_end", R.raw.task_end);
		soundResIds.put("sound_msg_announcement_receive", R.raw.announcement_receive);
		soundResIds.put("sound_msg_activity_receive", R.raw.task_end);
		// sound_msg_send has no entry here, so a vibrate request for it does nothing in vibrate().
		vibrateDurations.put("sound_msg_receive", 300);
		vibrateDurations.put("sound_msg_task_end", 5000);
		vibrateDurations.put("sound_msg_announcement_receive", 300);
		vibrateDurations.put("sound_msg_activity_receive", 300);
		throttlers = new ConcurrentHashMap<>();
	}

	public static FeedbackManager getInstance() {
		if (instance == null) {
			synchronized (FeedbackManager.class) {
				if (instance == null) {
					instance = new FeedbackManager();
				}
			}
		}
		return instance;
	}

	public void playFeedback(String feedbackKey, boolean playSound, boolean vibrate) {
		// When both outputs are off, the call returns at once and no throttler is made for the
		// key.
		if (!(playSound || vibrate))
			return;
		FeedbackThrottler throttler = throttlers.get(feedbackKey);
		if (throttler == null) {
			throttler = new FeedbackThrottler(feedbackKey, defaultWindowMs);
			throttlers.put(feedbackKey, throttler);
		}
		throttler.trigger(playSound, vibrate);
	}

	private class FeedbackThrottler {

		private String key;
		private long windowMs;
		private long lastTriggerTime;
		private Runnable stopRunnable = new Runnable() {
			@Override
			public void run() {
				stop();
			}
		};
		private boolean firstCall = true;
		private SoundPlayer soundPlayer;

		private FeedbackThrottler(String key, long windowMs) {
			this.key = key;
			this.windowMs = windowMs;
		}

		private void trigger(final boolean playSound, final boolean vibrate) {
			long currentTime = System.currentTimeMillis();
			// With the 1000 ms window, triggers at t, t+500 and t+1200 act only at t and t+1200. A
			// dropped trigger neither plays nor moves lastTriggerTime. The first trigger always
			// passes, because lastTriggerTime starts at 0.
			if (currentTime > lastTriggerTime + windowMs) {
				// Cancels the pending release, so the player lives on while triggers keep coming;
				// the release is scheduled again at the end of this branch.
				IxdedexApp.getHandler().removeCallbacks(stopRunnable);
				lastTriggerTime = currentTime;
				if (soundPlayer == null && playSound) {
					soundPlayer = new SoundPlayer();
					// The player is created only by a trigger with playSound, so a later sound
					// request can reuse it until stop clears it.
					soundPlayer.loadSound(soundResIds.get(key));
				}
				// The first accepted trigger on this throttler is deferred by 100 ms through the
				// handler; every later accepted trigger plays at once.
				if (firstCall) {
					firstCall = false;
					IxdedexApp.getHandler().postDelayed(new Runnable() {
						@Override
						public void run() {
							if (playSound) {
								soundPlayer.playWhenLoaded(soundResIds.get(key), false);
							}
							if (vibrate) {
								vibrate();
							}
						}
					}, 100);
				} else {
					if (playSound) {
						soundPlayer.playWhenLoaded(soundResIds.get(key), false);
					}
					if (vibrate) {
						vibrate();
					}
				}
				IxdedexApp.getHandler().postDelayed(stopRunnable, stopDelayMs);
			}
		}

		private void vibrate() {
			Integer milliseconds = vibrateDurations.get(key);
			if (milliseconds != null) {
				Vibrator vibrator = (Vibrator) IxdedexApp.getContext().getSystemService(Service.VIBRATOR_SERVICE);
				if (vibrator.hasVibrator()) {
					vibrator.vibrate(milliseconds);
				}
			}
		}

		/**
		 * After this, the next accepted trigger with playSound creates and loads a new
		 * SoundPlayer.
		 */
		private void stop() {
			if (soundPlayer != null) {
				soundPlayer.stop();
			}
			soundPlayer = null;
		}
	}
}

/*
 * Wraps a SoundPool of up to 10 streams for short effects. playWhenLoaded loads a resource and
 * plays it once the pool reports the load complete, and loops it without end when isRing is set.
 * Either stop method releases the pool.
 */
package com.ixdedex.mobiletalk.util;

import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Build;

import com.ixdedex.mobiletalk.IxdedexApp;

public class SoundPlayer {

  private int maxStreams = 10;
  private SoundPool soundPool;
  private int currentStreamId;


  public SoundPlayer() {

    // The builder exists from Lollipop on, and older versions use the constructor on the music
    // stream.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
      soundPool = new SoundPool.Builder().setMaxStreams(maxStreams).build();
    } else {
      soundPool = new SoundPool(maxStreams, AudioManager.STREAM_MUSIC, 0);
    }
  }


  public int loadSound(int resId) {
    return soundPool.load(IxdedexApp.getContext(), resId, 1);
  }

  public void playSound(int soundid, int priority, boolean isRing) {

    // A loop value of -1 repeats without end and 0 plays once; the volumes and the rate are fixed
    // at 1.
    int loopMode = isRing ? -1 : 0;
    soundPool.play(soundid, 1, 1, priority, loopMode, 1);
  }

  public void stop(int soundId) {
    if (soundPool == null) {
      return;
    }

    // A zero id only releases the pool. After any stop, this player has no pool, and load
    // or play needs a new SoundPlayer.
    if (soundId == 0) {
      soundPool.release();
      soundPool = null;
      return;
    }

    soundPool.stop(soundId);
    soundPool.release();
    soundPool = null;
  }

  public void playWhenLoaded(int resId, final boolean isRing) {
    currentStreamId = loadSound(resId);
    soundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
      @Override
      public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
        // Loading may finish after stop has already released the pool.
        if (SoundPlayer.this.soundPool == null) {
          return;
        }
        playSound(currentStreamId, 0, isRing);
      }
    });
  }

  public void stop() {
    stop(currentStreamId);
  }
}

package com.ixdedex.media.audio.player.callback;

/**
 * Events of the shared {@link com.ixdedex.media.audio.player.AudioPlayer}, delivered on the main
 * thread. Times are in milliseconds.
 */
public interface PlayerListener {

    /**
     * Playback began (or resumed) with the clip's length; 0 means the source can't be played.
     */
    void onPlayerStart(int duration);

    void onPlayerPrepared();

    void onPlayerCompleted();

    /**
     * Called about every 100 ms while playing.
     */
    void onPlaying(int currentPosition, int duration);
}

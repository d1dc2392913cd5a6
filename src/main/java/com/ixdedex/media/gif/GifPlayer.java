/*
 * Plays a GIF asset frame by frame on its own thread. start() spawns at most one worker; the
 * worker reads the whole asset into Glide's decoder, then loops over its frames, passing each to
 * the listener and sleeping for that frame's delay. stop() interrupts the sleep, which ends the
 * loop, and the decoder is cleared on the way out.
 */
package com.ixdedex.media.gif;

import android.graphics.Bitmap;

import com.bumptech.glide.gifdecoder.GifDecoder;
import com.bumptech.glide.gifdecoder.StandardGifDecoder;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPoolAdapter;
import com.bumptech.glide.load.resource.gif.GifBitmapProvider;

import java.io.IOException;
import java.io.InputStream;

/**
 * Plays the GIF asset its listener names: a worker thread decodes it (Glide's GIF decoder) and
 * hands each frame to the listener after the previous frame's delay, for the GIF's loop count
 * (forever when it has none), until stop().
 */
public class GifPlayer {

    private final GifFrameListener listener;
    private Thread worker;

    public GifPlayer(GifFrameListener listener) {
        this.listener = listener;
    }

    public synchronized void start() {
        String assetName = listener.getAssetName();
        // A running worker blocks a second start; stop() nulls it so a later start() can spawn a
        // new one.
        if (assetName == null || worker != null) {
            return;
        }
        worker = new Thread(() -> play(assetName), "GifPlayer");
        worker.start();
    }

    public synchronized void stop() {
        if (worker != null) {
            worker.interrupt();
            worker = null;
        }
    }

    private void play(String assetName) {
        StandardGifDecoder decoder = new StandardGifDecoder(new GifBitmapProvider(new BitmapPoolAdapter()));
        try (InputStream in = listener.getContext().getAssets().open(assetName)) {
            // available() is passed as the size hint for the decoder's read; any status other than
            // STATUS_OK ends playback without showing a frame.
            if (decoder.read(in, in.available()) != GifDecoder.STATUS_OK) {
                return;
            }
        } catch (IOException e) {
            return;
        }
        // A GIF with a loop count of 2 plays every frame twice; TOTAL_ITERATION_COUNT_FOREVER
        // keeps the outer loop going until interrupted.
        int loops = decoder.getTotalIterationCount();
        try {
            for (int loop = 0; loops == GifDecoder.TOTAL_ITERATION_COUNT_FOREVER || loop < loops; loop++) {
                for (int i = 0; i < decoder.getFrameCount(); i++) {
                    // advance() must come before getNextFrame() so that the first frame drawn is
                    // frame 0.
                    decoder.advance();
                    Bitmap frame = decoder.getNextFrame();
                    listener.showFrame(decoder.getStatus() == GifDecoder.STATUS_OK, frame);
                    listener.refresh();
                    Thread.sleep(decoder.getNextDelay());
                }
            }
        } catch (InterruptedException e) {
            // stopped
        } finally {
            // Runs after both a normal end and an interrupt, releasing the decoder's frame
            // buffers.
            decoder.clear();
        }
    }
}

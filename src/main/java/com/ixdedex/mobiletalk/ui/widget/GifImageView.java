/*
 * Displays animated frames in an image view. A GifPlayer, with this view as its frame listener,
 * runs while the view is attached to a window and stops when it is detached. Each frame the player
 * reports as finished becomes the displayed bitmap.
 */
package com.ixdedex.mobiletalk.ui.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

import com.ixdedex.media.gif.GifFrameListener;
import com.ixdedex.media.gif.GifPlayer;

public class GifImageView extends AppCompatImageView implements GifFrameListener {

    private GifPlayer player;

    private String assetName;

    public GifImageView(Context context) {
        this(context, null);
    }

    public GifImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public GifImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }


    private void init() {
        player = new GifPlayer(this);
    }

    @Override protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        player.start();
    }

    @Override protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        player.stop();
    }


    @Override
    public void showFrame(boolean end, final Bitmap bmp) {
        // Frames with end false are ignored. post moves setImageBitmap onto the UI thread, so the
        // player may call this from another thread.
        if (end) post(new Runnable() {
            @Override
            public void run() {
                setImageBitmap(bmp);
            }
        });
    }

    @Override
    public void refresh() {
        postInvalidate();
    }


    public String getAssetName() {
        return assetName;
    }

}

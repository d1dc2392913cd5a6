package com.ixdedex.media.gif;

import android.content.Context;
import android.graphics.Bitmap;

/**
 * The view a {@link GifPlayer} plays into: it names the GIF asset and receives the frames, on the
 * player's worker thread.
 */
public interface GifFrameListener {

    /**
     * @param end true when the frame was decoded to its end, false for a frame the decoder could
     *            only partly read
     */
    void showFrame(boolean end, Bitmap bmp);

    void refresh();

    /**
     * The GIF's path under the app's assets; null plays nothing.
     */
    String getAssetName();

    Context getContext();
}

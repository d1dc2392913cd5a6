/*
 * Adds a saved image to the media store with the current time as its taken date and no duration.
 */
package com.ixdedex.core.utils;

import android.content.Context;

/**
 * 保存的图片加入相册，同 {@link MediaStoreUtils#insertMedia}
 */
public class GalleryUtils {

    public static void notifyGallery(Context context, String path) {
        MediaStoreUtils.insertMedia(context, path, System.currentTimeMillis(), -1L, true);
    }
}

/*
 * Adds a file to the media store, forwarding every argument unchanged so the caller sets the time
 * and duration.
 */
package com.ixdedex.core.utils;

import android.content.Context;

/**
 * 加入系统媒体库，同 {@link MediaStoreUtils#insertMedia}
 */
public class MediaUtils {

    public static void addMedia(Context context, String path, long time, long duration, boolean isImage) {
        MediaStoreUtils.insertMedia(context, path, time, duration, isImage);
    }
}

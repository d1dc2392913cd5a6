package com.ixdedex.core.utils;

import android.content.Context;

import java.io.File;

/**
 * The app's storage folders, made on first use, under its external files folder (its internal
 * one when there is no external storage). Paths end with "/", so callers append file names.
 */
public class StorageUtils {
    /**
     * Folder per type: 0 key-value store, 1 image cache, 2 photos, 3 audio, 4 unused, 5 other
     * cache, 6 recorded video, 7 temporary recordings and transcodes.
     */
    private static final String[] FOLDERS = {"mmkv", "image", "photo", "audio", "other", "cache", "video", "temp"};

    public static String getDirectory(Context context, int type) {
        File root = context.getExternalFilesDir(null);
        if (root == null) {
            root = context.getFilesDir();
        }
        File dir = new File(root, FOLDERS[type]);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir.getAbsolutePath() + "/";
    }
}

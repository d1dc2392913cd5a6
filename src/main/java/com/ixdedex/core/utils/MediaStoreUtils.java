/*
 * Registers an image or video file with MediaStore so that galleries list it. Before Android 10
 * the new row records the file's path and a scan broadcast follows. From Android 10 on, a new row
 * is created under Pictures or Movies and the file's bytes are copied into it.
 */
package com.ixdedex.core.utils;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 将拍摄或保存的文件加入系统媒体库，使相册能看到
 */
public class MediaStoreUtils {

    /**
     * @param time     拍摄时间（毫秒）
     * @param duration 视频时长（毫秒），图片传 -1
     * @param isImage  true 图片（jpeg），false 视频（mp4）
     */
    public static void insertMedia(Context context, String path, long time, long duration, boolean isImage) {
        File file = new File(path);
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, file.getName());
        // The MIME type depends only on isImage, whatever the file's extension is.
        values.put(MediaStore.MediaColumns.MIME_TYPE, isImage ? "image/jpeg" : "video/mp4");
        values.put(MediaStore.MediaColumns.DATE_TAKEN, time);
        // Duration is stored only for a video with a positive value, so the -1 passed for images
        // is never written.
        if (!isImage && duration > 0) {
            values.put(MediaStore.Video.VideoColumns.DURATION, duration);
        }
        Uri collection = isImage ? MediaStore.Images.Media.EXTERNAL_CONTENT_URI : MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
        ContentResolver resolver = context.getContentResolver();
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            // 旧系统直接登记文件路径，再通知扫描
            values.put(MediaStore.MediaColumns.DATA, file.getAbsolutePath());
            resolver.insert(collection, values);
            context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));
            return;
        }
        // Android 10 起不能登记路径：在相册目录新建一项并复制文件内容
        values.put(MediaStore.MediaColumns.RELATIVE_PATH, isImage ? Environment.DIRECTORY_PICTURES : Environment.DIRECTORY_MOVIES);
        Uri uri = resolver.insert(collection, values);
        // try-with-resources closes both streams, and the copy moves 8 KB at a time.
        try (InputStream in = new FileInputStream(file); OutputStream out = resolver.openOutputStream(uri)) {
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
        } catch (IOException e) {
            // A failed copy deletes the new row, so no empty or partial entry is left in the
            // gallery.
            resolver.delete(uri, null, null);
        }
    }
}

package com.ixdedex.mobiletalk.util;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.FileOutputStream;
import java.io.IOException;

public class FileUtils {

  /**
   * Width and height of the image file, read without decoding its pixels; 0 when unreadable.
   */
  public static int[] getImageSize(String path) {
    BitmapFactory.Options options = new BitmapFactory.Options();
    options.inJustDecodeBounds = true;
    BitmapFactory.decodeFile(path, options);
    return new int[]{Math.max(options.outWidth, 0), Math.max(options.outHeight, 0)};
  }

  /**
   * The video's first frame, or null when it can't be read.
   */
  public static Bitmap getVideoFrame(String path) {
    MediaMetadataRetriever retriever = new MediaMetadataRetriever();
    try {
      retriever.setDataSource(path);
      return retriever.getFrameAtTime();
    } catch (RuntimeException e) {
      return null;
    } finally {
      try {
        retriever.release();
      } catch (IOException | RuntimeException ignored) {
      }
    }
  }

  /**
   * Width and height of the video's first frame; 0 when it can't be read.
   */
  public static int[] getVideoSizeByFrame(String path) {
    Bitmap frame = getVideoFrame(path);
    return frame == null ? new int[]{0, 0} : new int[]{frame.getWidth(), frame.getHeight()};
  }

  /**
   * Width and height the video's metadata gives, or null when it can't be read.
   */
  public static int[] getVideoDimensions(String path) {
    MediaMetadataRetriever retriever = new MediaMetadataRetriever();
    try {
      retriever.setDataSource(path);
      return new int[]{
          Integer.parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH)),
          Integer.parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT))};
    } catch (RuntimeException e) {
      return null;
    } finally {
      try {
        retriever.release();
      } catch (IOException | RuntimeException ignored) {
      }
    }
  }

  /**
   * File path of a file: or content: uri (the media store's data column).
   */
  public static String getPathFromUri(Context context, Uri uri) {
    if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
      return uri.getPath();
    }
    Cursor cursor = context.getContentResolver().query(uri, new String[]{MediaStore.MediaColumns.DATA}, null, null, null);
    if (cursor == null) {
      return null;
    }
    try {
      return cursor.moveToFirst() ? cursor.getString(0) : null;
    } finally {
      cursor.close();
    }
  }

  /**
   * Writes the bitmap as JPEG to the path; false when it can't be written.
   */
  public static boolean saveBitmap(Bitmap bitmap, String path) {
    try (FileOutputStream out = new FileOutputStream(path)) {
      return bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
    } catch (IOException e) {
      e.printStackTrace();
      return false;
    }
  }
}

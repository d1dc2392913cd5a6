/*
 * Saves a small picture and an empty video through the gallery helpers, then reads the Robolectric
 * content resolver to prove both were inserted with the right MIME types. The picture's bytes must
 * also be readable back through its content URI.
 */
package com.ixdedex.core.utils;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * Robolectric supplies the application and content resolver the helpers write into.
 */
@RunWith(RobolectricTestRunner.class)
public class MediaStoreUtilsTest {
    /**
     * Gives each test a fresh directory for the source files, removed afterwards.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void savedPictureAndVideoAreCopiedIntoTheMediaStore() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The .jpeg extension is what the MIME check at the end depends on.
        File picture = folder.newFile("qrcode.jpeg");
        // Three known bytes let the copy be checked by size later.
        try (FileOutputStream out = new FileOutputStream(picture)) {
            out.write(new byte[]{1, 2, 3});
        }
        GalleryUtils.notifyGallery(app, picture.getPath());
        // The video file is created empty; only its registration and MIME type are checked.
        MediaUtils.addMedia(app, folder.newFile("video_1.mp4").getPath(), 1700000000000L, 3000L, false);

        ContentResolver resolver = app.getContentResolver();
        // Both entries are expected in the results of this one query on the images content URI.
        Uri images = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        Map<String, String> mimeByName = new HashMap<>();
        // Stays -1 if no row is named qrcode.jpeg; the read below would then fail.
        long pictureId = -1;
        try (Cursor cursor = resolver.query(images, null, null, null, null)) {
            while (cursor.moveToNext()) {
                String name = cursor.getString(cursor.getColumnIndex(MediaStore.MediaColumns.DISPLAY_NAME));
                mimeByName.put(name, cursor.getString(cursor.getColumnIndex(MediaStore.MediaColumns.MIME_TYPE)));
                // Only the picture's id is kept, since only its content is read back.
                if (name.equals("qrcode.jpeg")) {
                    pictureId = cursor.getLong(cursor.getColumnIndex(MediaStore.MediaColumns._ID));
                }
            }
        }
        assertEquals("image/jpeg", mimeByName.get("qrcode.jpeg"));
        assertEquals("video/mp4", mimeByName.get("video_1.mp4"));
        try (InputStream in = resolver.openInputStream(ContentUris.withAppendedId(images, pictureId))) {
            // Three bytes available proves the file content was copied, not just a row inserted.
            assertEquals(3, in.available());
        }
    }
}

/*
 * Robolectric tests for camera defaults: the default CameraConfig's picture compressor and logging
 * listener, AspectRatio equality, and the stored camera choice. Files go to the app's cache dir.
 * The preference test writes the shared preferences directly to show the getter reads the stored
 * value on every call.
 */
package com.google.android.cameraview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;

import com.google.android.cameraview.aspect.AspectRatios;
import com.google.android.cameraview.aspect.CameraConfig;
import com.google.android.cameraview.model.AspectRatio;
import com.google.android.cameraview.prefs.CameraPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CameraViewTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void theConfiguredCompressWritesTheInputPictureAsAJpeg() {
        CameraConfig config = new CameraConfig.Builder(context).build();
        Bitmap picture = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.RED);
        File out = new File(context.getCacheDir(), "picture.jpg");

        assertTrue(config.isCompressEnabled());
        config.getCompressListener().onStartCompress();
        // The compressor writes to the given path and returns it. Quality comes from the config,
        // so the test uses whatever default the builder sets.
        String path = config.getPictureCompress().compress(context, picture, out.getPath(), config.getQuality());
        config.getCompressListener().onCompressSuccess(config.getQuality(), "camera.raw", path);

        assertEquals(out.getPath(), path);
        Bitmap written = BitmapFactory.decodeFile(path);
        assertEquals(40, written.getWidth());
        assertEquals(30, written.getHeight());
        // Relies on log order for that tag: the entry at index 1 must end with the returned path.
        assertTrue(ShadowLog.getLogsForTag("DefaultCompressListener").get(1).msg.endsWith("compressPath:" + path));
    }

    @Test
    public void compressToAMissingFolderGivesNoPath() {
        CameraConfig config = new CameraConfig.Builder(context).build();
        Bitmap picture = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        String path = new File(context.getCacheDir(), "missing/picture.jpg").getPath();

        // The missing parent folder is not created, so compression returns null instead of
        // throwing.
        assertNull(config.getPictureCompress().compress(context, picture, path, config.getQuality()));
    }

    @Test
    public void aspectRatiosMatchInLowestTerms() {
        // Ratios compare in lowest terms, so 640x480 and 8x6 both equal 4:3, and 1920x1080 equals
        // 16:9. 3:4 differs from 4:3 because order counts.
        assertEquals(AspectRatios.RATIO_4_3, AspectRatio.of(640, 480));
        assertEquals(AspectRatios.RATIO_4_3.hashCode(), AspectRatio.of(8, 6).hashCode());
        assertEquals(AspectRatios.RATIO_16_9, AspectRatio.of(1920, 1080));
        assertNotEquals(AspectRatios.RATIO_16_9, AspectRatios.RATIO_4_3);
        assertNotEquals(AspectRatio.of(3, 4), AspectRatios.RATIO_4_3);
    }

    @Test
    public void useCamera1IsReadFromTheStoredPreference() {
        CameraPreferences preferences = CameraPreferences.getInstance(context);
        assertFalse(preferences.isUseCamera1());

        // commit writes synchronously, so the instance fetched earlier sees the new value on its
        // next read.
        context.getSharedPreferences("camera", Context.MODE_PRIVATE).edit().putBoolean("key_use_camera1", true).commit();

        assertTrue(preferences.isUseCamera1());
    }
}

/*
 * Writes a 300 by 200 PNG to a temporary folder and has BigImagePreview.start launch the preview
 * from a plain activity with that single path. The started intent is taken from the shadow and the
 * preview built from it. The test then polls until the zoomable view holds the image, and checks
 * that zoom is on and the maximum scale is 5.
 */
package com.ixdedex.mobiletalk.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;

import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;
import com.ixdedex.mobiletalk.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class BigImagePreviewTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void theFirstImageIsShownZoomable() throws Exception {
        File picture = folder.newFile("homework.png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            // ARGB bitmap compressed as PNG at quality 100; try-with-resources closes the file
            // before the preview reads it.
            Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Activity homework = Robolectric.buildActivity(Activity.class).setup().get();
        BigImagePreview.start(homework, new ArrayList<>(Collections.singletonList(picture.getPath())));
        // The intent start built, list of paths included, is caught here instead of launched, so
        // the preview can be built from it.
        Intent started = shadowOf(homework).getNextStartedActivity();

        BigImagePreview preview = Robolectric.buildActivity(BigImagePreview.class, started).setup().get();
        SubsamplingScaleImageView image = preview.findViewById(R.id.imageView);
        // The view loads the image asynchronously, so the loop sleeps 50 ms and runs pending
        // main-looper tasks up to 50 times, at most about 2.5 s, stopping early once the image is
        // set.
        for (int i = 0; i < 50 && !image.hasImage(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(image.hasImage());
        assertTrue(image.isZoomEnabled());
        assertEquals(5f, image.getMaxScale(), 0f);
    }
}

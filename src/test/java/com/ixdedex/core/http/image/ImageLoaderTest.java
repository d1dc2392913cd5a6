/*
 * Tests the image loader end to end under Robolectric with native graphics. First, a local file is
 * loaded with a corner radius and center crop. Second, a signed-in user's avatar is fetched from
 * the test server and then cleared from settings along with the rest of the cache. Loads finish
 * off the main thread, so the tests poll and idle the main looper until results land.
 */
package com.ixdedex.core.http.image;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.ixdedex.core.http.image.loader.ImageRequestBuilder;
import com.ixdedex.core.utils.StorageUtils;
import com.ixdedex.mobiletalk.R;
import com.ixdedex.mobiletalk.TestSupport;
import com.ixdedex.mobiletalk.constants.AccountInfo;
import com.ixdedex.mobiletalk.ui.activity.HomeActivity;
import com.ixdedex.mobiletalk.ui.activity.SettingActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImageLoaderTest {

    @Test
    public void loadsAFileIntoTheViewWithRoundedCorners() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        File file = new File(activity.getCacheDir(), "a1.png");
        Bitmap bitmap = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        ImageView view = new ImageView(activity);
        activity.setContentView(view);

        new ImageLoader().loadImage(activity, ImageRequestBuilder.builder().url(file.getAbsolutePath())
                .imageRadius(7).centerCrop(true).into(view).build());
        // Polls up to 100 times at 50 ms, about 5 seconds, because the load completes in the
        // background and posts back to the main looper.
        for (int i = 0; i < 100 && view.getDrawable() == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        Bitmap shown = ((BitmapDrawable) view.getDrawable()).getBitmap();
        // A transparent corner pixel shows the 7-pixel radius was applied, while the center keeps
        // the source red.
        assertEquals(0, Color.alpha(shown.getPixel(0, 0)));
        assertEquals(Color.RED, shown.getPixel(shown.getWidth() / 2, shown.getHeight() / 2));
    }

    @Test
    public void avatarComesFromTheImageHostAndSettingsClearTheCache() throws Exception {
        // Tearing down Glide keeps state from the earlier test out of this one.
        Glide.tearDown();
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        // The test server serves the 8x8 PNG under me.png, and the portrait URI names that file.
        TestSupport.server().state().files.put("me.png", png.toByteArray());
        TestSupport.signIn("13700000003");
        AccountInfo.getInstance().setPortraitUri("me.png");
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // Switching to this tab creates MyFragment, whose avatar view starts the load.
        home.findViewById(R.id.rb_my).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        View my = home.getSupportFragmentManager().findFragmentByTag("MyFragment").getView();
        ImageView avatar = my.findViewById(R.id.iv_icon);
        TestSupport.waitFor(() -> avatar.getDrawable() != null);
        assertEquals("GET", TestSupport.server().lastRequest("/file/me.png").getMethod());
        File diskCache = Glide.getPhotoCacheDir(home);
        // Waits until the disk cache holds more than one entry, so a saved image exists before
        // clearing.
        TestSupport.waitFor(() -> diskCache.list().length > 1);
        // A file in StorageUtils directory 3 must be gone once the cache is cleared.
        File cachedAudio = new File(StorageUtils.getDirectory(home, 3), "a.mp3");
        cachedAudio.createNewFile();

        my.findViewById(R.id.stv_setting).performClick();
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class,
                shadowOf(home).getNextStartedActivity()).setup().get();
        settings.findViewById(R.id.stv_clear).performClick();
        // The dialog is still showing while the audio file is already deleted, so that deletion
        // happens during the click and the disk cache empties later.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(cachedAudio.exists());
        TestSupport.waitFor(() -> !diskCache.exists() || diskCache.list().length <= 1);
        // Advancing two seconds of looper time lets the dialog's dismissal run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }
}

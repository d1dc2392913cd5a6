/*
 * Checks that GifPlayer decodes a GIF from the context's assets and hands each frame, in order, to
 * its listener. The test writes the GIF into a zip package at run time, loads that package into a
 * new AssetManager by reflection, and wraps the application context so getAssets returns it. The
 * listener records each frame's end flag and a pixel colour while the player runs. After a fixed
 * wait the player is stopped and the recorded frames are checked.
 */
package com.ixdedex.media.gif;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.Color;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * A plain Application replaces the app's own application class, so only the player and its
 * listener take part.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class GifPlayerTest {

    /**
     * Holds the generated package file for one test and deletes it afterwards.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /** Two 2x2 frames, red then blue, 100 ms each, no loop extension (played once). */
    private static final byte[] TWO_FRAMES = hex("47494638396102000200800000ff00000000ff21f904040a0000002c0000000002000200000204044110"
            + "050021f904040a0000002c00000000020002000002040cc33005003b");

    private static byte[] hex(String s) {
        // Reads each pair of hex digits as one byte, so the array is half the string's length. For
        // example, "ff00" gives two bytes: 0xff, which is -1 after the cast, then 0.
        byte[] b = new byte[s.length() / 2];
        for (int i = 0; i < b.length; i++) {
            b[i] = (byte) Integer.parseInt(s.substring(2 * i, 2 * i + 2), 16);
        }
        return b;
    }

    /** A context whose assets are a package holding assets/anim/two.gif. */
    private Context contextWithGifAsset() throws Exception {
        // The .apk name and the "assets/" prefix of the zip entry let AssetManager serve the entry
        // as "anim/two.gif".
        File apk = folder.newFile("assets.apk");
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(apk))) {
            zip.putNextEntry(new ZipEntry("assets/anim/two.gif"));
            zip.write(TWO_FRAMES);
            zip.closeEntry();
        }
        // The no-argument constructor and addAssetPath are not public SDK API, so both are reached
        // by reflection.
        AssetManager assets = AssetManager.class.getDeclaredConstructor().newInstance();
        AssetManager.class.getMethod("addAssetPath", String.class).invoke(assets, apk.getPath());
        // Only getAssets is overridden; every other call goes to the Robolectric application.
        return new ContextWrapper(RuntimeEnvironment.getApplication()) {
            @Override
            public AssetManager getAssets() {
                return assets;
            }
        };
    }

    @Test
    public void playsEachFrameOfTheAssetOnce() throws Exception {
        Context context = contextWithGifAsset();
        // Copy-on-write lists let the player add entries while the test thread later reads them.
        List<Integer> colours = new CopyOnWriteArrayList<>();
        List<Boolean> complete = new CopyOnWriteArrayList<>();
        GifPlayer player = new GifPlayer(new GifFrameListener() {
            @Override
            public void showFrame(boolean end, Bitmap bmp) {
                complete.add(end);
                // (1, 1) lies inside each 2x2 frame.
                colours.add(bmp.getPixel(1, 1));
            }

            @Override
            public void refresh() {
            }

            @Override
            public String getAssetName() {
                return "anim/two.gif";
            }

            @Override
            public Context getContext() {
                return context;
            }
        });
        player.start();
        // Gives enough time for two 100 ms frames plus decoding. Because the GIF is played once,
        // no further frames arrive before stop.
        Thread.sleep(600);
        player.stop();
        assertEquals(2, colours.size());
        // Both recorded frames must carry a true end flag.
        assertTrue(complete.get(0) && complete.get(1));
        assertEquals(Color.RED, (int) colours.get(0));
        assertEquals(Color.BLUE, (int) colours.get(1));
    }
}

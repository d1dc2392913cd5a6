/*
 * Checks RoundedCornerTransform on an xhdpi (2x) screen, where dp2px(5) is 10 px and dp2px(20) is
 * 40 px. Native graphics mode draws real pixels, so transparency and colour can be read back from
 * the result. The disk cache key of each transform is taken as a SHA-256 digest of what it writes.
 */
package com.ixdedex.mobiletalk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPoolAdapter;
import com.ixdedex.mobiletalk.util.ResourceUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.security.MessageDigest;
import java.util.Arrays;

/** The feed's avatar corners (DynamicListAdapter passes dp2px(5)) on a 2x screen. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "xhdpi")
public class RoundedCornerTransformTest {

    @Test
    public void eachTransformKeepsItsPixelRadiusAndCacheKey() throws Exception {
        RoundedCornerTransform five = new RoundedCornerTransform(RuntimeEnvironment.getApplication(), ResourceUtils.dp2px(5));
        RoundedCornerTransform twenty = new RoundedCornerTransform(RuntimeEnvironment.getApplication(), ResourceUtils.dp2px(20));
        // The source is opaque red and already 60x60, the same size the transform is asked for.
        Bitmap source = Bitmap.createBitmap(60, 60, Bitmap.Config.ARGB_8888);
        source.eraseColor(Color.RED);

        // BitmapPoolAdapter keeps no bitmaps, so the transform gets no reused bitmap to draw into.
        Bitmap out = five.transform(new BitmapPoolAdapter(), source, 60, 60);
        // a 10 px corner: the very corner is cut, a pixel 4 px in is kept (a 20 px or 40 px one would cut it)
        assertEquals(0, Color.alpha(out.getPixel(0, 0)));
        // With a 10 px radius the corner arc is centred at (10, 10). The centre of pixel (4, 4) is
        // about 7.8 px from it, inside the arc, so the pixel stays red.
        assertEquals(Color.RED, out.getPixel(4, 4));
        // Different radii must give different keys, or a cached bitmap with the wrong corners
        // could be served.
        assertFalse(Arrays.equals(key(five), key(twenty)));
    }

    private static byte[] key(RoundedCornerTransform transform) throws Exception {
        // Digests whatever updateDiskCacheKey feeds in, so two transforms are equal here exactly
        // when their written keys match.
        MessageDigest digest = MessageDigest.getInstance("SHA-256");
        transform.updateDiskCacheKey(digest);
        return digest.digest();
    }
}

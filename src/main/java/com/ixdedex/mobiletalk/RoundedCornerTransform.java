/*
 * Glide bitmap transformation that center-crops an image to the requested size, then paints it
 * through a shader into a rounded rectangle with a fixed pixel radius. transform runs the two
 * steps in order. roundCrop draws into a pooled or newly allocated ARGB_8888 bitmap of the cropped
 * size. updateDiskCacheKey mixes the radius into Glide's cache key.
 */
package com.ixdedex.mobiletalk;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.load.resource.bitmap.TransformationUtils;
import com.ixdedex.mobiletalk.util.AppLogger;

import java.security.MessageDigest;

public class RoundedCornerTransform extends BitmapTransformation {

    /**
     * Used as both the x and y corner radius, in pixels.
     */
    private final float radius; // 圆角半径

    public RoundedCornerTransform(Context context, int px) {
        super();
        // The caller passes pixels already (ResourceUtils.dp2px).
        this.radius = px;
    }

    @Override
    protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
        return roundCrop(pool, TransformationUtils.centerCrop(pool, toTransform, outWidth, outHeight));
    }

    /**
     * Draws the source through a clamped BitmapShader, so only the rounded rectangle is filled. A
     * null source yields null, and the drawing time is logged in milliseconds.
     */
    private Bitmap roundCrop(BitmapPool pool, Bitmap source) {
        long time = System.currentTimeMillis();
        if (source == null) return null;

        Bitmap result = pool.get(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
        if (result == null) {
            result = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
        }

        Canvas canvas = new Canvas(result);
        Paint paint = new Paint();
        paint.setShader(new BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        paint.setAntiAlias(true);
        RectF rectF = new RectF(0f, 0f, source.getWidth(), source.getHeight());
        canvas.drawRoundRect(rectF, radius, radius, paint);
        AppLogger.debug("time = " + (System.currentTimeMillis() - time));
        return result;
    }

    @Override
    public void updateDiskCacheKey(MessageDigest messageDigest) {
        // The radius is part of the key, so differently rounded copies are cached apart.
        messageDigest.update(("RoundedCornerTransform" + radius).getBytes());
    }
}

/*
 * Full-screen zoomable viewer for the first URL in a list passed through the intent. start packs
 * the list, and initView uses Glide to download the image to a file, then hands the file's URI to
 * SubsamplingScaleImageView, which decodes and zooms large images. A failed or cleared load does
 * nothing, so the view stays blank.
 */
package com.ixdedex.mobiletalk.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.CustomViewTarget;
import com.bumptech.glide.request.transition.Transition;
import com.davemorrissey.labs.subscaleview.ImageSource;
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;
import com.ixdedex.mobiletalk.R;
import com.ixdedex.mobiletalk.base.BaseActivity;

import java.io.File;
import java.util.ArrayList;

public class BigImagePreview extends BaseActivity{
    private ArrayList<String> imageUrls;

    public static void start(Context context, ArrayList<String> imageUrls){
        Intent intent = new Intent(context, BigImagePreview.class);
        // Starting an activity from a non-Activity context needs FLAG_ACTIVITY_NEW_TASK, or
        // Android throws.
        if (!(context instanceof Activity)) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // The key "key_images" must match the one initView reads; only the first entry is ever
        // shown.
        intent.putExtra("key_images", imageUrls);
        context.startActivity(intent);
    }

    @Override
    protected int getViewId() {
        return R.layout.layout_big_image_preview;
    }

    @Override
    protected void initView() {
        imageUrls = getIntent().getStringArrayListExtra("key_images");
        // A missing or empty list returns before any load and before zoom is configured, leaving
        // an empty screen.
        if(imageUrls == null || imageUrls.size() == 0) return;
        SubsamplingScaleImageView imageView = (SubsamplingScaleImageView) findViewById(R.id.imageView);
        // 使用Glide下载图片文件后交给大图控件显示
        RequestOptions options = RequestOptions
                .skipMemoryCacheOf(true);

        Glide.with(this)
                .applyDefaultRequestOptions(options)
                .downloadOnly()
                .load(imageUrls.get(0))
                .into(new CustomViewTarget<SubsamplingScaleImageView, File>(imageView){
                    @Override
                    public void onResourceReady(@NonNull File resource, @Nullable Transition<? super File> glideAnimation) {
                        // The local file's URI is given to the view, so it decodes the image
                        // itself instead of receiving a bitmap.
                        imageView.setImage(ImageSource.uri(Uri.fromFile(resource)));
                    }

                    @Override
                    public void onLoadFailed(@Nullable Drawable placeholder) {

                    }

                    @Override
                    protected void onResourceCleared(@Nullable Drawable errorDrawable) {

                    }
                });

        //设置缩放
        imageView.setZoomEnabled(true);
        //设置最大缩放比例
        imageView.setMaxScale(5);
    }

    @Override
    protected void initData() {

    }
}

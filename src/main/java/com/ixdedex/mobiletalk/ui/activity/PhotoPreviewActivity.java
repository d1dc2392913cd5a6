/*
 * Shows one image full-screen in a PhotoView and closes when it is tapped. start packs a path into
 * the intent, and initData loads that path through the image loader with rounded corners.
 */
package com.ixdedex.mobiletalk.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.ixdedex.core.http.image.loader.ImageRequestBuilder;
import com.ixdedex.core.widget.photoview.PhotoView;
import com.ixdedex.mobiletalk.R;
import com.ixdedex.mobiletalk.base.BaseActivity;
import com.ixdedex.mobiletalk.manager.SessionNavigator;
import com.ixdedex.mobiletalk.util.ResourceUtils;

public class PhotoPreviewActivity extends BaseActivity {

    private PhotoView  photoView;

    public static void start(Context context, boolean isSoloPic, String path) {
        Intent intent = new Intent(context, PhotoPreviewActivity.class);
        intent.putExtra("isLocalPath", isSoloPic);
        intent.putExtra("url", path);
        SessionNavigator.startActivityIntent(context, intent);
    }

    @Override
    protected void initFeature() {
        // requestWindowFeature only takes effect before the content view is set, so this hook must
        // run before the layout is inflated.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    @Override
    protected void initView() {
        photoView = findViewById(R.id.iv_preview);

        // A tap anywhere on the image closes the preview.
        photoView.setOnClickListener(v -> onPhotoClicked(v));
    }

    private void onPhotoClicked(View view) {
        finish();
    }

    @Override
    protected void initData() {
        boolean isSoloPic = getIntent().getBooleanExtra("isLocalPath", false);
        String path = getIntent().getStringExtra("url");

        // The path goes straight to the loader with a 7dp corner radius converted to pixels for
        // the current screen density.
        loadImage(ImageRequestBuilder.builder()
                .url(path)
                .imageRadius(ResourceUtils.dp2px(7))
                .imageView(photoView)
                .build());
    }

    @Override
    protected int getViewId() {
        return R.layout.activity_preview_photo;
    }

}

/*
 * Base screen for the app's MVP activities. It maps the base class's layout and setup hooks onto
 * the abstract getViewId, initView and initData. It applies a shared background, a status bar
 * color and the media volume stream, and adds image loading with rounded corners. Subclasses
 * supply the layout id and their own view and data setup, and may override setListener and
 * initFeature.
 */
package com.ixdedex.mobiletalk.base;

import android.media.AudioManager;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.widget.ImageView;

import com.ixdedex.core.http.image.loader.ImageRequestBuilder;
import com.ixdedex.core.mvp.support.BaseMvpActivity;
import com.ixdedex.mobiletalk.R;
import com.ixdedex.mobiletalk.util.DeviceUtils;
import com.ixdedex.mobiletalk.util.ImageUrls;
import com.ixdedex.mobiletalk.util.ResourceUtils;

public abstract class BaseActivity<T extends BasicPresenter> extends BaseMvpActivity<T> implements IBaseView {

  @Override
  public int getContentLayout() {
    return getViewId();
  }

  @Override
  public void initView(@Nullable Bundle savedInstanceState) {
    // 全局背景
    getWindow().getDecorView().setBackgroundColor(ResourceUtils.getColor(R.color.color_background));

    // 播放音效跟随系统音量
    setVolumeControlStream(AudioManager.STREAM_MUSIC);

    // The subclass builds its views first and setListener runs after it, so listeners can use
    // views that initView has set up.
    initView();
    setListener();
  }

  @Override
  public void onCreate(@Nullable Bundle savedInstanceState) {
    // initFeature runs before super.onCreate, so the status bar color is set before the base class
    // does its own creation work.
    initFeature();
    super.onCreate(savedInstanceState);
  }

  @Override
  public void initData(@Nullable Bundle savedInstanceState) {
    initData();
  }

  /**
   * 主界面上的View定义
   *
   * @return viewId
   */
  protected abstract int getViewId();

  protected abstract void initView();

  protected void setListener() {
  }

  protected abstract void initData();

  protected void initFeature() {
    DeviceUtils.setStatusBarColor2(this, ResourceUtils.getColor(R.color.color_ffffff));
  }

  public void loadImage(String resId, ImageView imageView) {
    super.loadImage(ImageRequestBuilder.builder().url(ImageUrls.buildImageUrl(resId)).radius(ResourceUtils.dp2px(7)).imageView(imageView).build());
  }

  public void loadLocalImage(String path, ImageView imageView) {
    super.loadImage(ImageRequestBuilder.builder().url(path).radius(ResourceUtils.dp2px(7)).imageView(imageView).build());
  }

  @Override
  public void onStop() {
    super.onStop();
    closeLoading();
  }
}

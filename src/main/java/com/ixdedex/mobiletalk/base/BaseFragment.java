/*
 * Base fragment for the app's MVP screens. It passes the subclass's layout id to the base class,
 * keeps the root view and the attaching context, and runs initView and then setListener once the
 * root exists. Images load through the app's image loader with a 5 dp corner radius, and the root
 * view is emptied and released in onDestroyView.
 */
package com.ixdedex.mobiletalk.base;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.ixdedex.core.http.image.ImageRequest;
import com.ixdedex.core.http.image.loader.ImageRequestBuilder;
import com.ixdedex.core.mvp.support.BaseMvpFragment;
import com.ixdedex.core.utils.AppUtils;
import com.ixdedex.mobiletalk.util.AppLogger;
import com.ixdedex.mobiletalk.util.ImageUrls;
import com.ixdedex.mobiletalk.util.ResourceUtils;

public abstract class BaseFragment<T extends BasicPresenter> extends BaseMvpFragment<T> implements IBaseView {
  protected View mRootView;
  protected Context mContext;

  @Override
  public void onAttach(final Context context) {
    super.onAttach(context);
    // Kept for loadImage, which passes this context to the image loader.
    mContext = context;
  }

  @Override
  public int getContentLayout() {
    return getViewId();
  }

  /**
   * fragment界面布局Id
   *
   * @return viewId
   */
  protected abstract int getViewId();

  public void loadImage(String resId, ImageView imageView) {
    loadImage(ImageRequestBuilder.builder().url(ImageUrls.buildImageUrl(resId)).imageView(imageView).radius(ResourceUtils.dp2px(5)).build());
  }

  @Override
  public void loadImage(ImageRequest builder) {
    AppUtils.getAppComponent().getImageLoader().loadImage(mContext, builder);
  }

  @Override
  public void initView(View mRootView) {
    this.mRootView = mRootView;
    initView();
    setListener();
  }

  /**
   * init view in this method
   */
  protected abstract void initView();

  protected void setListener() {
  }

  @Override
  public void onDestroyView() {
    // 手动置空销毁Views
    if (mRootView instanceof ViewGroup) {
      ((ViewGroup) mRootView).removeAllViews();
      AppLogger.d("remove all views");
    }
    // Dropping the reference after removing the children lets the old view tree be collected while
    // the fragment instance lives on.
    mRootView = null;
    super.onDestroyView();
  }
}

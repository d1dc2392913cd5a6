/*
 * RecyclerView adapter base that owns the item list and passes holder creation and binding to the
 * abstract onCreate and onBind. The list starts empty and changes through addAll, setData, addData
 * and removePosition, each of which sends a change notification. loadImage builds a rounded
 * request from a resource id and hands it to the app's image loader with the adapter's context.
 */
package com.ixdedex.mobiletalk.base;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.ixdedex.core.http.image.ImageRequest;
import com.ixdedex.core.http.image.loader.ImageRequestBuilder;
import com.ixdedex.core.utils.AppUtils;
import com.ixdedex.mobiletalk.util.ImageUrls;
import com.ixdedex.mobiletalk.util.ResourceUtils;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseAdapter<E> extends RecyclerView.Adapter<BaseViewHolder> {

  protected List<E> mList;
  protected Context mContext;

  public BaseAdapter(Context context) {
    mContext = context;
    mList = new ArrayList<>();
  }

  /**
   * Replaces the contents of the adapter's own list with the given items. A null or empty list is
   * ignored, so this method cannot clear the adapter.
   */
  public void addAll(List<E> list) {
    if (list == null || list.size() == 0) {
      return;
    }
    mList.clear();
    mList.addAll(list);
    notifyDataSetChanged();
  }

  public void setData(List<E> list) {
    if (list != null) {
      // Unlike addAll, this keeps a reference to the caller's list, so the caller's later changes
      // to it reach the adapter without a notification.
      mList = list;
      notifyDataSetChanged();
    }
  }

  public void addData(E data) {
    if (data != null) {
      mList.add(data);
      notifyItemInserted(mList.size() - 1);
    }
  }

  public void removePosition(int position) {
    if (position >= 0 && position < mList.size()) {
      mList.remove(position);
      notifyItemRemoved(position);
    }
  }

  public int getSize() {
    return mList.size();
  }

  @Override
  public @NonNull BaseViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
    return onCreate(parent, viewType);
  }

  @Override
  public void onBindViewHolder(@NonNull BaseViewHolder viewHolder, int position) {
    onBind(viewHolder, position);
  }

  @Override
  public int getItemCount() {
    return mList == null ? 0 : mList.size();
  }

  public void loadImage(String resId, ImageView imageView) {
    loadImage(ImageRequestBuilder.builder().url(ImageUrls.buildImageUrl(resId)).imageView(imageView).radius(ResourceUtils.dp2px(7)).build());
  }

  public void loadImage(ImageRequest builder) {
    AppUtils.getAppComponent().getImageLoader().loadImage(mContext, builder);
  }

  public abstract void onBind(@NonNull BaseViewHolder viewHolder, int position);

  public abstract BaseViewHolder onCreate(@NonNull ViewGroup parent, int viewType);
}

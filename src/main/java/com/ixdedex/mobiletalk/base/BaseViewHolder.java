/*
 * Plain ViewHolder that only wraps the item view; it is the holder type BaseAdapter works with.
 */
package com.ixdedex.mobiletalk.base;

import android.support.v7.widget.RecyclerView;
import android.view.View;

public class BaseViewHolder extends RecyclerView.ViewHolder {

  public BaseViewHolder(View itemView) {
    super(itemView);
  }

}

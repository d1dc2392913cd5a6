/*
 * Shows an item's attached images as thumbnail cells in a grid, each opening a full-size preview
 * when tapped. onCreate builds the cell view in code rather than from a layout, and onBind loads
 * the thumbnail with Glide and wires up the preview click. ImageUrls turns each ItemImage's file
 * URI into either a thumbnail URL or a full image URL.
 */
package com.ixdedex.mobiletalk.ui.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.ixdedex.mobiletalk.util.DeviceUtils;
import com.ixdedex.core.widget.SquareImageView;
import com.ixdedex.mobiletalk.base.BaseAdapter;
import com.ixdedex.mobiletalk.base.BaseViewHolder;
import com.ixdedex.mobiletalk.ui.activity.PhotoPreviewActivity;
import com.ixdedex.mobiletalk.ui.model.HWDescriptionModel;
import com.ixdedex.mobiletalk.util.ImageUrls;
import com.ixdedex.mobiletalk.util.ResourceUtils;

public final class PhotoGridAdapter extends BaseAdapter<HWDescriptionModel.ItemImage> {

    public PhotoGridAdapter(Context context) {
        super(context);
    }

    @Override
    public BaseViewHolder onCreate(@NonNull ViewGroup parent, int viewType) {
        // The cell is built in code, and center-crop fills it with the middle of the image,
        // trimming whatever overflows.
        SquareImageView imageView = new SquareImageView(parent.getContext());
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // Grid params fill the column width, and the 3dp top margin separates the rows.
        RecyclerView.LayoutParams params = new GridLayoutManager.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        params.topMargin = ResourceUtils.dp2px(3);
        imageView.setLayoutParams(params);
        // A plain BaseViewHolder is enough, since the item view itself is the image.
        return new BaseViewHolder(imageView);
    }

    @Override
    public void onBind(@NonNull BaseViewHolder holder, int position) {
        ImageView imageView = (ImageView) holder.itemView;
        HWDescriptionModel.ItemImage item = mList.get(position);
        // The listener is replaced on every bind and captures that row's item, so a recycled view
        // always previews the image it currently shows.
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PhotoPreviewActivity.start(mContext, false, ImageUrls.buildImageUrl(item.getFileUri()));
            }
        });
        // Requests a thumbnail sized to the screen width on both sides. Through thumbnail(0.2f),
        // Glide first shows a copy loaded at a fifth of that size while the main load finishes.
        Glide.with(imageView)
                .load(ImageUrls.buildThumbnailUrl(item.getFileUri(), DeviceUtils.getScreenWidth(), DeviceUtils.getScreenWidth()))
                .thumbnail(0.2f)
                .into(imageView);
    }
}

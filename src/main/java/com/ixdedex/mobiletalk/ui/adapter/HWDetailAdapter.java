/*
 * Lists the files in one entry: audio rows (type 1), image rows (type 2) and placeholder rows
 * (type 0). With action 1 the delete button is hidden; any other action shows it and a tap removes
 * that row from the adapter. Local files load straight from their URI, while remote ones go
 * through ImageUrls. Tapping an image opens BigImagePreview with that single image at full size.
 */
package com.ixdedex.mobiletalk.ui.adapter;

import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.ixdedex.core.utils.FormatUtils;
import com.ixdedex.core.widget.recyclerviewpager.ViewUtils;
import com.ixdedex.mobiletalk.R;
import com.ixdedex.mobiletalk.ui.activity.BigImagePreview;
import com.ixdedex.mobiletalk.ui.model.HWDetailBean;
import com.ixdedex.mobiletalk.ui.widget.AudioView;
import com.ixdedex.mobiletalk.util.ImageUrls;
import com.ixdedex.mobiletalk.util.ResourceUtils;

import java.util.ArrayList;

public class HWDetailAdapter extends BaseMultiItemQuickAdapter {
    /**
     * 1 hides the delete buttons; any other value enables deletion.
     */
    private int action;

    public HWDetailAdapter(int action) {
        super(null);
        this.action = action;
        addItemType(1, R.layout.item_hw_audio);
        addItemType(2, R.layout.item_hw_image);
        addItemType(0, R.layout.item_dynamic_invalid);
    }

    @SuppressWarnings("unchecked")
    @Override
    protected void convert(BaseViewHolder helper, Object item) {
        bindItem(helper, (HWDetailBean.DataBean) item);
    }

    protected void bindItem(BaseViewHolder helper, HWDetailBean.DataBean data) {
        // The position removed by this row's delete click.
        final int position = helper.getLayoutPosition();
        switch (helper.getItemViewType()) {
            case 1:
                if (action == 1) {
                    // setGone with false makes the delete view GONE.
                    helper.setGone(R.id.view_hw_delete, false);
                } else {
                    helper.setVisible(R.id.view_hw_delete, true);
                    View deleteView = helper.getView(R.id.view_hw_delete);
                    deleteView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Removes the item at the position captured when this row was bound.
                            remove(position);
                        }
                    });
                    ViewUtils.setupView(deleteView);
                }
                AudioView audioView = helper.getView(R.id.av_hw);
                audioView.setDuration(FormatUtils.toInt(data.getDuration(), 0));
                // Progress is reset because holders are reused between rows.
                audioView.setProgress(0.0F);
                // Local items pass their URI as is; remote ones are built into a full URL.
                audioView.setUrl(data.isLocal() ? data.getFileUri() : ImageUrls.buildImageUrl(data.getFileUri()));
                audioView.setBackground(R.drawable.shape_hw_submit);
                audioView.setOnClickListener(v -> resetAudio(audioView, v));
                break;
            case 2:
                if (action == 1) {
                    helper.setGone(R.id.view_hw_delete, false);
                } else {
                    helper.setVisible(R.id.view_hw_delete, true);
                    View deleteView = helper.getView(R.id.view_hw_delete);
                    deleteView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            remove(position);
                        }
                    });
                    ViewUtils.setupView(deleteView);
                }
                ImageView ivThumbnail = helper.getView(R.id.iv_hw_thumbnail);
                ivThumbnail.setOnClickListener(v -> openPreview(data, ivThumbnail, v));
                // Remote images request a thumbnail half of 230dp on each side. thumbnail(0.2f)
                // first shows a copy at 20% size while the full request loads.
                Glide.with(ivThumbnail).load(data.isLocal() ? data.getFileUri() : ImageUrls.buildThumbnailUrl(data.getFileUri(), ResourceUtils.dp2px(230) / 2, ResourceUtils.dp2px(230) / 2)).thumbnail(0.2f).into(ivThumbnail);
                break;
            default:
                break;
        }
    }

    private static void resetAudio(AudioView view, View clickedView) {
        view.togglePlayback(0.0F);
    }

    /**
     * Builds a one-item list holding the full-size image rather than the thumbnail shown in the
     * row.
     */
    private static void openPreview(HWDetailBean.DataBean data, ImageView imageView, View clickedView) {
        ArrayList<String> list = new ArrayList<>();
        if (data.isLocal()) {
            list.add(data.getFileUri());
        } else {
            list.add(ImageUrls.buildImageUrl(data.getFileUri()));
        }
        BigImagePreview.start(imageView.getContext(), list);
    }
}

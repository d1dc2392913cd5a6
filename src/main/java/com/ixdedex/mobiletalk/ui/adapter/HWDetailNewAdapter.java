/*
 * Shows attachments of a homework submission as a multi-type list: type 0 uses an invalid-item
 * layout, type 1 an audio player and type 2 an image thumbnail. The action passed in decides
 * whether each row shows a delete button. Delete taps are reported through an OnItemDeleteListener
 * by the position captured when the row was bound. Image taps open a full-size preview, and audio
 * taps toggle playback from the start.
 */
package com.ixdedex.mobiletalk.ui.adapter;

import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.ixdedex.core.utils.FormatUtils;
import com.ixdedex.core.widget.recyclerviewpager.ViewUtils;
import com.ixdedex.mobiletalk.R;
import com.ixdedex.mobiletalk.ui.activity.BigImagePreview;
import com.ixdedex.mobiletalk.ui.model.HWSubmitDataModel;
import com.ixdedex.mobiletalk.ui.widget.AudioView;
import com.ixdedex.mobiletalk.util.ImageUrls;
import com.ixdedex.mobiletalk.util.ResourceUtils;

import java.util.ArrayList;

public class HWDetailNewAdapter extends BaseMultiItemQuickAdapter<HWSubmitDataModel.DataBean, BaseViewHolder> {

    private int action;

    public HWDetailNewAdapter(int act) {
        // Starts with no data, and each item's type picks one of the three layouts registered
        // below.
        super(null);
        this.action = act;
        addItemType(0, R.layout.item_dynamic_invalid);
        addItemType(1, R.layout.item_hw_audio);
        addItemType(2, R.layout.item_hw_image);
    }

    @Override
    protected void convert(BaseViewHolder helper, HWSubmitDataModel.DataBean item) {
        bindItem(helper, item);
    }

    protected void bindItem(BaseViewHolder helper, HWSubmitDataModel.DataBean item) {
        // The position is read once here and captured by the delete listeners below, so it is
        // current only until the list changes and the row is rebound.
        int position = helper.getLayoutPosition();
        switch (helper.getItemViewType()) {
            case 0:
                break;
            case 2:
                //action 为 1 时隐藏删除按钮
                if (action == 1) {
                    helper.setGone(R.id.view_hw_delete, false);
                } else {
                    helper.setVisible(R.id.view_hw_delete, true);
                    View deleteView = helper.getView(R.id.view_hw_delete);
                    deleteView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The listener is looked up when tapped, not when bound, so one set
                            // after binding still receives taps.
                            if (getDeleteListener() != null) {
                                getDeleteListener().onDelete(position);
                            }
                        }
                    });
                    ViewUtils.applyTouchEffect(deleteView);
                }
                ImageView imgView = helper.getView(R.id.iv_hw_thumbnail);
                imgView.setOnClickListener(view -> previewImage(item, imgView, view));
                // Local items load the file URI as is; remote ones ask for a thumbnail half of
                // 230dp on each side, for example 345 px at density 3. The 0.2 thumbnail loads a
                // fifth-size preview first.
                Glide.with(imgView)
                        .load(item.isLocal() ? item.getFileUri() : ImageUrls.buildThumbnailUrl(item.getFileUri(), ResourceUtils.dp2px(230) / 2, ResourceUtils.dp2px(230) / 2))
                        .thumbnail(0.2f)
                        .into(imgView);
                break;
            case 1:
                //action 为 1 时隐藏删除按钮
                if (action == 1) {
                    helper.setGone(R.id.view_hw_delete, false);
                } else {
                    helper.setVisible(R.id.view_hw_delete, true);
                    View dview = helper.getView(R.id.view_hw_delete);
                    dview.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (getDeleteListener() != null) {
                                getDeleteListener().onDelete(position);
                            }
                        }
                    });
                    ViewUtils.applyTouchEffect(dview);
                }
                AudioView audioView = helper.getView(R.id.av_hw);
                // A duration that does not parse as an integer becomes 0.
                audioView.setDuration(FormatUtils.parseInt(item.getDuration(), 0));
                // Progress is reset on each bind so a recycled player does not show another item's
                // playback position.
                audioView.setProgress(0f);
                audioView.setUrl(item.isLocal() ? item.getFileUri() : ImageUrls.buildImageUrl(item.getFileUri()));
                audioView.setBackground(R.drawable.shape_hw_audio);
                audioView.setTextColor(Color.parseColor("#747474"));
                audioView.setTrackColor(Color.parseColor("#A4A4A4"));
                audioView.setSecondTrackColor(Color.parseColor("#A4A4A4"));
                audioView.setOnClickListener(view -> resetAudioProgress(audioView, view));
                break;
        }
    }

    /**
     * The clicked view is not used; playback toggles on the captured AudioView, starting at 0.
     */
    private static void resetAudioProgress(AudioView audioView, View view) {
        audioView.togglePlayback(0f);
    }

    /**
     * Builds a one-image list, using the local URI directly or the full remote URL, and opens it
     * in the big image preview.
     */
    private static void previewImage(HWSubmitDataModel.DataBean item, ImageView imageView, View view) {
        ArrayList<String> imageList = new ArrayList<>();
        if (item.isLocal()) {
            imageList.add(item.getFileUri());
        } else {
            imageList.add(ImageUrls.buildImageUrl(item.getFileUri()));
        }
        BigImagePreview.start(imageView.getContext(), imageList);
    }

    private HWDetailNewAdapter.OnItemDeleteListener deleteListener;

    public OnItemDeleteListener getDeleteListener() {
        return deleteListener;
    }

    public void setDeleteListener(OnItemDeleteListener deleteListener) {
        this.deleteListener = deleteListener;
    }

    /**
     * Receives the layout position of the row whose delete button was tapped.
     */
    public interface OnItemDeleteListener {
        void onDelete(int position);
    }

}

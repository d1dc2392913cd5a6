/*
 * Shows a student's wrong-answer images one per row, each with its creation time formatted as year
 * to minute. Tapping an image opens a full-size preview of that single image. Items arrive untyped
 * from the base adapter and are cast to WrongTopicDataModel.DateBean, so the list must hold only
 * that type.
 */
package com.ixdedex.mobiletalk.ui.adapter;

import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseViewHolder;
import com.ixdedex.core.base.BaseAdapter;
import com.ixdedex.core.utils.DateUtils;
import com.ixdedex.mobiletalk.R;
import com.ixdedex.mobiletalk.ui.activity.BigImagePreview;
import com.ixdedex.mobiletalk.ui.model.WrongTopicDataModel;
import com.ixdedex.mobiletalk.util.ImageUrls;

import java.util.ArrayList;

public class HWWrongTopicDetailAdapter extends BaseAdapter {

    public HWWrongTopicDetailAdapter() {
        super(R.layout.item_wrong_topic_detail);
    }

    @Override
    public void convert(BaseViewHolder helper, Object item, int position) {
        // A ClassCastException is thrown here if the list holds any other type.
        bindItem(helper, (WrongTopicDataModel.DateBean) item, position);
    }

    public void bindItem(BaseViewHolder helper, WrongTopicDataModel.DateBean topic, int position) {
        ImageView imageView = helper.getView(R.id.iv_wrong_topic);
        // The listener is replaced on each bind, so a recycled row previews its current topic.
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ArrayList<String> imageList = new ArrayList<>();
                imageList.add(ImageUrls.buildImageUrl(topic.getFileUri()));
                BigImagePreview.start(imageView.getContext(), imageList);
            }
        });
        // The same full URL serves both the inline image and the preview; the 0.2 thumbnail only
        // speeds up the first paint.
        Glide.with(imageView)
                .load(ImageUrls.buildImageUrl(topic.getFileUri()))
                .thumbnail(0.2f)
                .into(imageView);
        helper.setText(R.id.tv_topic_time, DateUtils.format(topic.getCreatedTime(), "yyyy-MM-dd HH:mm"));
    }

}

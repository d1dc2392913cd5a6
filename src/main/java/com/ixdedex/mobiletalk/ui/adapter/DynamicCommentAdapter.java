/*
 * Binds a comment list that mixes text comments (view type 2) and voice comments (view type 1).
 * Every row gets a nickname, a time and an avatar. A reply shows as "name@target". Clicking the
 * nickname reports the model and its bound position to the listener set through
 * setOnCommentClickListener. Voice rows set up an AudioView whose click toggles playback.
 */
package com.ixdedex.mobiletalk.ui.adapter;

import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.ixdedex.core.utils.DateUtils;
import com.ixdedex.mobiletalk.R;
import com.ixdedex.mobiletalk.ui.model.DynamicCommentModel;
import com.ixdedex.mobiletalk.ui.widget.AudioView;
import com.ixdedex.mobiletalk.util.ImageUrls;
import com.ixdedex.mobiletalk.util.ResourceUtils;

public class DynamicCommentAdapter extends BaseMultiItemQuickAdapter {

    private OnCommentClickListener listener;

    public DynamicCommentAdapter() {
        // Starts with no data; items are supplied to the adapter later.
        super(null);
        // Each model's view type selects the layout: 2 is text and 1 is audio.
        addItemType(2, R.layout.item_dynamic_comment_text);
        addItemType(1, R.layout.item_dynamic_comment_audio);
    }

    @SuppressWarnings("unchecked")
    @Override
    protected void convert(BaseViewHolder helper, Object item) {
        bindComment(helper, (DynamicCommentModel) item);
    }

    public void setOnCommentClickListener(OnCommentClickListener listener) {
        this.listener = listener;
    }

    protected void bindComment(BaseViewHolder helper, final DynamicCommentModel data) {
        // Captured at bind time, so the click reports the position as it was when the row was last
        // bound.
        final int position = helper.getAdapterPosition();
        // A non-empty second nickname marks a reply. For example, "Ann" and "Bob" render as
        // "Ann@Bob".
        if (!TextUtils.isEmpty(data.getNickName2())) {
            helper.setText(R.id.tv_nickName, data.getNickName() + "@" + data.getNickName2());
        } else {
            helper.setText(R.id.tv_nickName, data.getNickName());
        }
        // The listener is looked up at click time, so setting it after binding still takes effect.
        helper.getView(R.id.tv_nickName).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onCommentClick(v, data, position);
                }
            }
        });
        helper.setText(R.id.tv_time, DateUtils.formatTime(data.getCreatedTime(), "MM月dd HH:mm"));
        ImageView ivHead = helper.getView(R.id.iv_avatar);
        Glide.with(ivHead).load(ImageUrls.buildImageUrl(data.getPortraitUri())).into(ivHead);
        switch (helper.getItemViewType()) {
            case 2:
                helper.setText(R.id.tv_content, data.getCommentText());
                break;
            case 1:
                AudioView audioView = helper.getView(R.id.av_audio);
                // The duration is truncated to an int.
                audioView.setDuration((int) data.getAudioTime());
                audioView.setUrl(ImageUrls.buildImageUrl(data.getCommentAudio()));
                audioView.setSecondTrackColor(Color.parseColor("#d9d9d9"));
                audioView.setTextColor(ResourceUtils.getColor(R.color.color_ffffff));
                audioView.setTrackColor(ResourceUtils.getColor(R.color.color_ffffff));
                audioView.setBackground(R.drawable.shape_dynamic_comment_audio_corner);
                audioView.setOnClickListener(v -> resetAudio(audioView, v));
                break;
            default:
                break;
        }
    }

    /**
     * Toggles playback starting from offset 0.
     */
    private static void resetAudio(AudioView view, View clickedView) {
        view.togglePlayback(0.0F);
    }

    public interface OnCommentClickListener {
        void onCommentClick(View view, DynamicCommentModel model, int position);
    }

}

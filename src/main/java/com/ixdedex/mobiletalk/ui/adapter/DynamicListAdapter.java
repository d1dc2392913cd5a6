/*
 * Binds a feed of posts. Every valid row first gets a shared header: avatar, nickname, time and
 * popularity count. It then gets a body chosen by view type: a video player with a thumbnail sized
 * from the clip's aspect ratio, an image with optional audio, or audio alone. Avatar and menu-icon
 * taps go to the DynamicItemListener. Gestures on the media go through a TouchForwarder that
 * carries the row position to the TouchListener. Partial rebinds with a payload refresh only the
 * popularity count, leaving media views as they are.
 */
package com.ixdedex.mobiletalk.ui.adapter;

import android.app.Activity;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.ixdedex.core.utils.DateUtils;
import com.ixdedex.mobiletalk.R;
import com.ixdedex.mobiletalk.RoundedCornerTransform;
import com.ixdedex.mobiletalk.ui.activity.dynamic.base.DynamicItemListener;
import com.ixdedex.mobiletalk.ui.activity.dynamic.base.DynamicTouchListener;
import com.ixdedex.mobiletalk.ui.model.DynamicModel;
import com.ixdedex.mobiletalk.ui.widget.dynamic.DynamicAudioImageView;
import com.ixdedex.mobiletalk.ui.widget.dynamic.DynamicVideoView;
import com.ixdedex.mobiletalk.util.ImageUrls;
import com.ixdedex.mobiletalk.util.ResourceUtils;

import java.util.List;

/**
 * Type -1 is an invalid placeholder row, type 1 a video row, types 2 and 3 image and audio rows.
 */
public class DynamicListAdapter extends BaseMultiItemQuickAdapter {

    /**
     * Used as the Glide context and to build the rounded-corner transform.
     */
    private Activity activity;

    private DynamicItemListener itemClickListener;

    /**
     * Read when a row is bound and stored in that row's TouchForwarder, so rows bound before
     * setTouchListener keep a null listener and drop gestures.
     */
    private TouchListener touchListener;

    public DynamicListAdapter(Activity activity) {
        // Starts with no data.
        super(null);
        this.activity = activity;
        addItemType(-1, R.layout.item_dynamic_invalid);
        addItemType(1, R.layout.item_dynamic_video);
        // Types 2 and 3 share one layout; bindItem decides what the image/audio view shows.
        addItemType(2, R.layout.item_dynamic_image_audio);
        addItemType(3, R.layout.item_dynamic_image_audio);
    }

    @SuppressWarnings("unchecked")
    @Override
    protected void convert(BaseViewHolder helper, Object item) {
        bindItem(helper, (DynamicModel) item);
    }

    protected void bindItem(final BaseViewHolder helper, final DynamicModel data) {
        // Placeholder rows get no binding at all.
        if (helper.getItemViewType() == -1) {
            return;
        }
        // Captured here and handed to every TouchForwarder of this row.
        final int adapterPosition = helper.getLayoutPosition();
        ImageView ivHead = helper.getView(R.id.iv_head_circle);
        ivHead.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemClickListener != null) {
                    itemClickListener.onContentAction(data.getAccount());
                }
            }
        });
        // Shows the placeholder while loading and rounds the corners by 5dp.
        Glide.with(activity).load(ImageUrls.buildImageUrl(data.getPortraitUri()))
                .apply(com.bumptech.glide.request.RequestOptions.placeholderOf(R.mipmap.boy).placeholder(R.mipmap.boy)
                        .transform(new RoundedCornerTransform(activity, ResourceUtils.dp2px(5))))
                .into(ivHead);
        helper.setText(R.id.tv_head_nickName, data.getNickName());
        helper.setText(R.id.tv_head_time, DateUtils.formatTime(data.getCreatedTime(), "MM-dd HH:mm"));
        // Concatenating with an empty string turns the count into text for setText.
        helper.setText(R.id.tv_count, "" + data.getPopularity());
        helper.getView(R.id.iv_show_tip).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemClickListener != null) {
                    // Hands the row's container view and the model to the listener.
                    itemClickListener.onDynamicAction(helper.getView(R.id.ll_dynamic_container), data);
                }
            }
        });
        switch (helper.getItemViewType()) {
            case 1:
                DynamicVideoView playerView = helper.getView(R.id.player_view);
                playerView.setUseController(false);
                // Holders are reused across rows, so the player is reset before the new URI so it
                // does not carry over the previous row's video.
                playerView.resetPlayer();
                playerView.setVideoUri(Uri.parse(ImageUrls.buildImageUrl(data.getVideoUrl())));
                playerView.setMultiClickCallBack(new TouchForwarder(getTouchListener(), adapterPosition));

                int ratioHeight = data.getHeight();
                int ratioWidth = data.getWidth();
                // Clamps the clip's pixel width to the range dp2px(30)..dp2px(62). If those are 90
                // and 186, a width of 1080 gives w = 186 and a width of 50 gives w = 90.
                final int w = Math.max(ResourceUtils.dp2px(30), Math.min(ResourceUtils.dp2px(62), ratioWidth));
                int h = ResourceUtils.dp2px(30);
                // Keeps the clip's aspect ratio: h = height / width * w. For example, 1920x1080
                // with w = 186 gives 330.67, which truncates to 330. A zero dimension keeps the
                // default height of dp2px(30) instead of producing an infinite or NaN ratio.
                if (ratioHeight != 0 && ratioWidth != 0) {
                    h = (int) ((float) ratioHeight / ratioWidth * w);
                }
                // Appends a query asking for a PNG frame at offset 0 sized w by h, then builds the
                // full URL from it.
                playerView.setThumbnail(ImageUrls.buildImageUrl(data.getVideoUrl() + "?vframe/png/offset/0/w/" + w + "/h/" + h), w, h);
                playerView.adjustResizeMode(w, h);
                break;
            case 2:
                DynamicAudioImageView audioImageView = helper.getView(R.id.dynamic_image_audio);
                // A non-empty audio URL switches the view to cur type 3 and loads the audio;
                // otherwise it uses cur type 1 and shows the image only.
                if (!TextUtils.isEmpty(data.getAudioUrl())) {
                    audioImageView.setCurType(3);
                    // Playback starts at 0, and the duration comes from the video-duration field,
                    // truncated to int.
                    audioImageView.setAudioInfo(ImageUrls.buildImageUrl(data.getAudioUrl()), 0, (int) data.getVideoDuration());
                } else {
                    audioImageView.setCurType(1);
                }
                audioImageView.setImageSource(ImageUrls.buildImageUrl(data.getImageUrl()));
                audioImageView.setMultiClickCallBack(new TouchForwarder(touchListener, adapterPosition));
                break;
            case 3:
                // Type 3 rows bind only audio info and the gesture callback.
                audioImageView = helper.getView(R.id.dynamic_image_audio);
                audioImageView.setAudioInfo(ImageUrls.buildImageUrl(data.getAudioUrl()), 0, (int) data.getVideoDuration());
                audioImageView.setMultiClickCallBack(new TouchForwarder(touchListener, adapterPosition));
                break;
            default:
                break;
        }
    }

    /**
     * Empty payloads mean a full rebind that ends in bindItem. Any payload refreshes only the
     * count, read from the current data at that position.
     */
    public void bindPartial(@NonNull BaseViewHolder holder, int position, @NonNull List<Object> payloads) {
        if (payloads.isEmpty()) {
            onBindViewHolder(holder, position);
        } else {
            // only the popularity count changes on partial updates
            holder.setText(R.id.tv_count, "" + ((DynamicModel) getData().get(position)).getPopularity());
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position, @NonNull List payloads) {
        bindPartial((BaseViewHolder) holder, position, payloads);
    }

    /**
     * Ties one row position to media gestures: a single tap calls onItemTouch, a double tap calls
     * onItemPress and a long press calls onItemRelease. With a null listener every gesture is
     * dropped.
     */
    private static class TouchForwarder implements DynamicTouchListener {
        private TouchListener listener;
        private int position;

        public TouchForwarder(TouchListener listener, int position) {
            this.listener = listener;
            this.position = position;
        }

        @Override
        public void onSingleTap(View v, MotionEvent event) {
            if (listener != null) {
                listener.onItemTouch(position, v, event);
            }
        }

        @Override
        public void onDoubleTap(View v, MotionEvent event) {
            if (listener != null) {
                listener.onItemPress(position, v, event);
            }
        }

        @Override
        public void onLongPress(View v, MotionEvent event) {
            if (listener != null) {
                listener.onItemRelease(position, v, event);
            }
        }
    }

    public void setItemClickListener(DynamicItemListener listener) {
        itemClickListener = listener;
    }

    public TouchListener getTouchListener() {
        return touchListener;
    }

    public void setTouchListener(TouchListener listener) {
        this.touchListener = listener;
    }

    /**
     * Receives the row position together with the touched view and the event.
     */
    public interface TouchListener {
        void onItemTouch(int position, View v, MotionEvent event);

        void onItemPress(int position, View v, MotionEvent event);

        void onItemRelease(int position, View v, MotionEvent event);
    }
}

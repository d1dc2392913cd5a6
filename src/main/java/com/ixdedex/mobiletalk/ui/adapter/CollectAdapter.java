/*
 * Lists collected chat messages and lets the user either view them or pick one to send. Each
 * CollectModel.ListBean holds a JSON ChatModel in its text, whose msg is itself JSON parsed into
 * ChatMsgModel. getItemViewType maps the message type to one of five row kinds, and onBind builds
 * a matching text, image, audio, video or location view inside the row. setChatInfo sets the mode:
 * with type 1 a click builds an outgoing message for the stored chat and returns it to the host
 * Activity; otherwise a click previews or plays the item. Long clicks open a popup to forward or
 * delete the collection.
 */
package com.ixdedex.mobiletalk.ui.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixdedex.core.database.model.ChatModel;
import com.ixdedex.core.widget.popup.DynamicTipPopup;
import com.ixdedex.mobiletalk.R;
import com.ixdedex.mobiletalk.api.MobileTalkApi;
import com.ixdedex.mobiletalk.base.BaseAdapter;
import com.ixdedex.mobiletalk.base.BaseCallback;
import com.ixdedex.mobiletalk.base.BaseViewHolder;
import com.ixdedex.mobiletalk.manager.MessageSender;
import com.ixdedex.mobiletalk.manager.NetworkClient;
import com.ixdedex.mobiletalk.ui.activity.PhotoPreviewActivity;
import com.ixdedex.mobiletalk.ui.activity.SelectContactActivity;
import com.ixdedex.mobiletalk.ui.activity.VideoPlayerActivity;
import com.ixdedex.mobiletalk.ui.model.ChatMsgModel;
import com.ixdedex.mobiletalk.ui.model.CollectModel;
import com.ixdedex.mobiletalk.ui.widget.AudioView;
import com.ixdedex.mobiletalk.util.DateUtils;
import com.ixdedex.mobiletalk.util.EmojiHelper;
import com.ixdedex.mobiletalk.util.ImageUrls;
import com.ixdedex.mobiletalk.util.ResourceUtils;
import com.ixdedex.mobiletalk.util.ToastUtils;
import com.jalnera.map.scenes.location.MapNavigator;
import com.jalnera.map.scenes.ui.LocationMapView;
import com.google.gson.Gson;

import java.util.Date;

public class CollectAdapter extends BaseAdapter<CollectModel.ListBean> {

    /**
     * Row kinds that getItemViewType returns for the stored message type; onBind switches on them.
     */
    private final int TYPE_TEXT = 0;
    private final int TYPE_IMAGE = 1;
    private final int TYPE_AUDIO = 2;
    private final int TYPE_VIDEO = 3;
    private final int TYPE_LOC = 4;
    /**
     * Mode set by setChatInfo. With 1, every click handler builds a message and finishes the host
     * Activity with it. With any other value (0 until set), text clicks do nothing and the other
     * kinds open a preview or play.
     */
    private int mType;
    /**
     * Chat uid and group flag passed to the MessageSender builders in pick mode.
     */
    private String mAccount;
    private boolean mIsGroup;
    /**
     * One parser shared by both JSON layers of every item.
     */
    private Gson gson = new Gson();

    public CollectAdapter(Context context) {
        super(context);
    }

    /**
     * The click handlers read these three fields when clicked, not when bound, so they must be set
     * before the user taps a row.
     */
    public void setChatInfo(int type, String chatUid, boolean isGroup) {
        mType = type;
        mAccount = chatUid;
        mIsGroup = isGroup;
    }

    @Override
    public BaseViewHolder onCreate(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(mContext).inflate(R.layout.item_collect, parent, false);
        return new CollectViewHolder(itemView);
    }

    @Override
    public void onBind(@NonNull BaseViewHolder holder, int position) {
        CollectAdapter.CollectViewHolder viewHolder = (CollectAdapter.CollectViewHolder) holder;
        // Holders are recycled, so the previous item's content view and row click are cleared
        // first. Without this, views would pile up in dataLayout and a row could keep another
        // item's click.
        viewHolder.dataLayout.removeAllViews();
        viewHolder.itemView.setOnClickListener(null);
        viewHolder.name.setText(mList.get(position).getPubName());
        // getCreatedTime is passed to Date as epoch milliseconds and shown as a date only.
        viewHolder.time.setText(DateUtils.format(new Date(mList.get(position).getCreatedTime()), "yyyy/MM/dd"));

        // Parses the item's text into a ChatModel and its msg into ChatMsgModel; getItemViewType
        // in the switch below parses the same text again.
        ChatModel chatModel = getChatModel(position);
        ChatMsgModel jsonResult = gson.fromJson(chatModel.getMsg(), ChatMsgModel.class);
        // One Intent per bind, shared by this row's listeners and used only as the setResult
        // payload in pick mode.
        Intent intent = new Intent();
        switch (getItemViewType(position)) {
            case TYPE_TEXT:
                TextView text = new TextView(mContext);
                text.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                text.setTextSize(17);
                text.setTextColor(ResourceUtils.getColor(R.color.color_title));
                EmojiHelper.showEmojiText(mContext, text, jsonResult.getUrl());
                viewHolder.dataLayout.addView(text);
                // The child view gets its own long-click listener because it takes the touch
                // before the row does; both open the same popup.
                text.setOnLongClickListener(v -> onHolderLongClick(holder, position, v));
                text.setOnClickListener(v -> onTextClick(intent, jsonResult, v));
                viewHolder.itemView.setOnClickListener(v -> onTextItemClick(intent, jsonResult, v));
                break;
            case TYPE_IMAGE:
                ImageView image = new ImageView(mContext);
                // Width is capped at 90dp in pixels and height keeps the aspect ratio. For
                // example, a 400x300 image on a screen where 90dp is 270px gives size 270 and
                // height 300/400*270 = 202.
                int size = Math.min(ResourceUtils.dp2px(90), jsonResult.getWidth());
                int height = (int) ((float) jsonResult.getHeight() / jsonResult.getWidth() * size);
                image.setLayoutParams(new LinearLayout.LayoutParams(size, height));
                loadImage(jsonResult.getUrl() + "?imageView2/2/w/" + ResourceUtils.dp2px(size), image);
                image.setOnClickListener(v -> onImageClick(intent, jsonResult, v));
                viewHolder.itemView.setOnClickListener(v -> onImageItemClick(intent, jsonResult, v));
                image.setOnLongClickListener(v -> onImageLongClick(holder, position, v));
                viewHolder.dataLayout.addView(image);
                break;
            case TYPE_AUDIO:
                AudioView audio = new AudioView(mContext);
                audio.setDuration((int) jsonResult.getDuration());
                audio.setUrl(ImageUrls.buildImageUrl(jsonResult.getUrl()));
                audio.setSecondTrackColor(Color.parseColor("#d9d9d9"));
                audio.setTextColor(ResourceUtils.getColor(R.color.color_ffffff));
                audio.setTrackColor(ResourceUtils.getColor(R.color.color_ffffff));
                audio.setBackground(R.drawable.shape_chat_corner_send);
                // -1 is MATCH_PARENT, so the bubble fills the row width at 42dp tall.
                audio.setLayoutParams(new LinearLayout.LayoutParams(-1, ResourceUtils.dp2px(42)));
                // The bubble and the row handle clicks the same way, so a tap on either sends or
                // plays.
                audio.setOnClickListener(v -> onAudioClick(intent, jsonResult, audio, v));
                viewHolder.itemView.setOnClickListener(v -> onAudioItemClick(intent, jsonResult, audio, v));
                audio.setOnLongClickListener(v -> onAudioLongClick(holder, position, v));
                viewHolder.dataLayout.addView(audio);
                break;
            case TYPE_VIDEO:
                View videoView = View.inflate(mContext, R.layout.item_chat_video, null);
                int videoSize = Math.min(ResourceUtils.dp2px(90), jsonResult.getWidth());
                // Same sizing as images; the thumbnail URL carries the computed width and height
                // in its query.
                int videoHeight = (int) ((float) jsonResult.getHeight() / jsonResult.getWidth() * videoSize);
                videoView.setLayoutParams(new RelativeLayout.LayoutParams(videoSize, videoHeight));
                loadImage(jsonResult.getUrl() + "?vframe/png/offset/0/w/" + videoSize + "/h/" + videoHeight, (ImageView) videoView.findViewById(R.id.iv_video));
                videoView.setOnClickListener(v -> onVideoClick(intent, jsonResult, v));
                videoView.setOnLongClickListener(v -> onVideoLongClick(holder, position, v));
                viewHolder.itemView.setOnClickListener(v -> onVideoItemClick(intent, jsonResult, v));
                viewHolder.dataLayout.addView(videoView);
                break;
            case TYPE_LOC:
                // An unparsable location leaves the row without content and without a row click
                // listener.
                if (jsonResult == null) {
                    return;
                }
                // Errors while inflating or filling the map view are only printed; the row then
                // stays empty and has no row click.
                try {
                    LocationMapView locationMapView = (LocationMapView) View.inflate(mContext, R.layout.item_chat_location, null);
                    locationMapView.updateLocation(jsonResult.getLongitude(), jsonResult.getLatitude(), jsonResult.getName(), jsonResult.getAddress());
                    viewHolder.dataLayout.addView(locationMapView);
                    viewHolder.itemView.setOnClickListener(v -> onLocationClick(intent, jsonResult, v));
                } catch (Exception e) {
                    e.printStackTrace();
                }

        }
    }

    /**
     * Returning true reports the long click as consumed, so Android does not treat the finger
     * lift as a click on this view.
     */
    private boolean onHolderLongClick(@NonNull BaseViewHolder holder, int position, View v) {
        // getAdapterPosition is read at long-click time instead of the bound position, so the
        // popup acts on the item's current place after rows above it are added or removed.
        showLongClickDialog(holder.itemView, holder.getAdapterPosition());
        return true;
    }

    private void onTextClick(Intent intent, ChatMsgModel jsonResult, View v) {
        // In pick mode the link message goes back to the caller in the chatId extra and the screen
        // closes; in any other mode a text click does nothing.
        if(mType==1) {
            intent.putExtra("chatId", MessageSender.buildLinkMessage(mAccount, jsonResult.getUrl(), mIsGroup));
            ((Activity) mContext).setResult(Activity.RESULT_OK, intent);
            ((Activity) mContext).finish();
        }
    }

    /**
     * Same as onTextClick, for taps on the row outside the text.
     */
    private void onTextItemClick(Intent intent, ChatMsgModel jsonResult, View v) {
        if(mType==1) {
            intent.putExtra("chatId", MessageSender.buildLinkMessage(mAccount, jsonResult.getUrl(), mIsGroup));
            ((Activity) mContext).setResult(Activity.RESULT_OK, intent);
            ((Activity) mContext).finish();
        }
    }

    private void onImageClick(Intent intent, ChatMsgModel jsonResult, View v) {

        // Pick mode returns an image message with the stored size; otherwise the full image URL
        // opens in PhotoPreviewActivity.
        if(mType==1) {
            intent.putExtra("chatId", MessageSender.buildImageMessage(mAccount, jsonResult.getUrl(), jsonResult.getWidth(), jsonResult.getHeight(), mIsGroup));
            ((Activity) mContext).setResult(Activity.RESULT_OK, intent);
            ((Activity) mContext).finish();
        }else {
            PhotoPreviewActivity.start(mContext, false, ImageUrls.buildImageUrl(jsonResult.getUrl()));
        }

    }

    private void onImageItemClick(Intent intent, ChatMsgModel jsonResult, View v) {

        if(mType==1) {
            intent.putExtra("chatId", MessageSender.buildImageMessage(mAccount, jsonResult.getUrl(), jsonResult.getWidth(), jsonResult.getHeight(), mIsGroup));
            ((Activity) mContext).setResult(Activity.RESULT_OK, intent);
            ((Activity) mContext).finish();
        }else {
            PhotoPreviewActivity.start(mContext, false, ImageUrls.buildImageUrl(jsonResult.getUrl()));
        }

    }

    private boolean onImageLongClick(@NonNull BaseViewHolder holder, int position, View v) {
        showLongClickDialog(holder.itemView, holder.getAdapterPosition());
        return true;

    }

    private void onAudioClick(Intent intent, ChatMsgModel jsonResult, AudioView audio, View v) {
        if(mType==1) {
            // Pick mode puts the recorded duration into the message; otherwise the bubble itself
            // toggles playback.
            intent.putExtra("chatId", MessageSender.buildAudioMessage(mAccount, jsonResult.getUrl(), jsonResult.getDuration(), mIsGroup));
            ((Activity) mContext).setResult(Activity.RESULT_OK, intent);
            ((Activity) mContext).finish();
        }else {
            audio.togglePlayback(0);
        }

    }

    private void onAudioItemClick(Intent intent, ChatMsgModel jsonResult, AudioView audio, View v) {

        if(mType==1) {
            intent.putExtra("chatId", MessageSender.buildAudioMessage(mAccount, jsonResult.getUrl(), jsonResult.getDuration(), mIsGroup));
            ((Activity) mContext).setResult(Activity.RESULT_OK, intent);
            ((Activity) mContext).finish();
        }else {
            audio.togglePlayback(0);
        }

    }

    private boolean onAudioLongClick(@NonNull BaseViewHolder holder, int position, View v) {

        showLongClickDialog(holder.itemView, holder.getAdapterPosition());

        return true;
    }

    private void onVideoClick(Intent intent, ChatMsgModel jsonResult, View v) {
        if(mType==1) {
            intent.putExtra("chatId", MessageSender.buildVideoMessage(mAccount, jsonResult.getUrl(), jsonResult.getWidth(), jsonResult.getHeight(), mIsGroup));
            ((Activity) mContext).setResult(Activity.RESULT_OK, intent);
            ((Activity) mContext).finish();
        }else {
            // Outside pick mode the full video URL opens in VideoPlayerActivity.
            VideoPlayerActivity.start(mContext, ImageUrls.buildImageUrl(jsonResult.getUrl()));
        }

    }

    private boolean onVideoLongClick(@NonNull BaseViewHolder holder, int position, View v) {
        showLongClickDialog(holder.itemView, holder.getAdapterPosition());
        return true;
    }

    private void onVideoItemClick(Intent intent, ChatMsgModel jsonResult, View v) {
        if(mType==1) {
            intent.putExtra("chatId", MessageSender.buildVideoMessage(mAccount, jsonResult.getUrl(), jsonResult.getWidth(), jsonResult.getHeight(), mIsGroup));
            ((Activity) mContext).setResult(Activity.RESULT_OK, intent);
            ((Activity) mContext).finish();
        }else {
            VideoPlayerActivity.start(mContext, ImageUrls.buildImageUrl(jsonResult.getUrl()));
        }

    }

    private void onLocationClick(Intent intent, ChatMsgModel jsonResult, View v) {
        if(mType==1) {
            // The message builder takes latitude before longitude, while updateLocation in onBind
            // takes longitude first.
            intent.putExtra("chatId", MessageSender.buildLocationMessage(mAccount, jsonResult.getLatitude(), jsonResult.getLongitude(), jsonResult.getName(), jsonResult.getAddress(), mIsGroup));
            ((Activity) mContext).setResult(Activity.RESULT_OK, intent);
            ((Activity) mContext).finish();
        }else {
            MapNavigator.getInstance().showLocation(mContext, jsonResult.getLatitude(), jsonResult.getLongitude(), ImageUrls.buildImageUrl(jsonResult.getPortraitUri()), jsonResult.getName(), jsonResult.getAddress());
        }

    }

    @Override
    public int getItemViewType(int position) {
        // msgType codes 1001 to 1004 and 1007 pick the row kind; any other code falls through to
        // 0, so unknown messages are drawn as text.
        switch (getChatModel(position).getMsgType()) {
            case 1001:
                return TYPE_TEXT;
            case 1002:
                return TYPE_IMAGE;
            case 1003:
                return TYPE_AUDIO;
            case 1004:
                return TYPE_VIDEO;
            case 1007:
                return TYPE_LOC;
        }
        return 0;
    }

    /**
     * Parses the stored text on every call and keeps no cache.
     */
    public ChatModel getChatModel(int position) {
        CollectModel.ListBean collect = mList.get(position);
        return gson.fromJson(collect.getText(), ChatModel.class);
    }

    public class CollectViewHolder extends BaseViewHolder implements View.OnLongClickListener {
        public LinearLayout dataLayout;
        public TextView name;
        public TextView time;


        public CollectViewHolder(View itemView) {
            super(itemView);
            dataLayout = itemView.findViewById(R.id.llyt_data);
            name = itemView.findViewById(R.id.tv_name);
            time = itemView.findViewById(R.id.tv_time);
            // The row's own long click opens the same popup as the long clicks on the child views.
            itemView.setOnLongClickListener(this);
        }

        @Override
        public boolean onLongClick(View v) {
            showLongClickDialog(itemView, getAdapterPosition());
            return true;
        }
    }

    /**
     * Builds a new popup on each long click, 173dp wide and wrap-content high (-2), anchored to
     * the row, with the collect button hidden. The forward and delete buttons capture the position
     * given here.
     */
    public void showLongClickDialog(View v, int position) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.dialog_longclick_chat, null);
        view.setBackground(ResourceUtils.getDrawable(R.drawable.shape_dialog_contact_dark));
        DynamicTipPopup popup = DynamicTipPopup.create(mContext).setContentView(view, ResourceUtils.dp2px(173), -2).setFocusable(true).apply();
        popup.findViewById(R.id.iv_forward).setOnClickListener(v1 -> forwardMessage(position,v1));
        popup.findViewById(R.id.iv_delete).setOnClickListener(v2 -> deleteItem(position,v2));
        popup.findViewById(R.id.iv_collect).setVisibility(View.GONE);
        popup.showAtAnchorView(v, 0, 0, ResourceUtils.dp2px(50), 0);
    }

    /**
     * 转发
     */
    private void forwardMessage(int poosition,View v) {
        // Passes the stored ChatModel JSON unchanged to the contact picker, with request code 107.
        SelectContactActivity.launch(mContext,null,mList.get(poosition).getText(), 107);
    }

    private void deleteItem(int position,View view){
        // The row is removed only after the server call succeeds. The position captured when the
        // popup opened is used for both the list removal and the notification.
        NetworkClient.getInstance().create(MobileTalkApi.class).deleteCollect(mList.get(position).getId()).enqueue(new BaseCallback<Object>() {
            @Override
            public void onSuccess(Object result) {
                ToastUtils.showShortToast("删除成功");
                mList.remove(position);
                notifyItemRemoved(position);
            }
        });
    }
}

/*
 * Renders one chat message bubble inside a reused layout and routes taps and long presses on it to
 * actions. A caller first calls bind with a stored ChatModel. bind parses the model's JSON payload
 * into a ChatMsgModel and records the direction, chat kind, peer account, delete callback and list
 * position. The caller then calls one show method, which lazily inflates that message kind's
 * ViewStub and fills it from the parsed payload. onClick and onLongClick switch on the bound
 * message type: some types go to the ChatActionListener supplied by the hosting context, others
 * start activities, dialogs or a call directly. Audio progress is written back into the bound
 * ChatModel, so a later show call on the same model resumes from it.
 */
package com.ixdedex.mobiletalk.ui.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.AppCompatImageView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixdedex.core.database.dao.ContactRepository;
import com.ixdedex.core.database.model.ChatModel;
import com.ixdedex.core.database.model.ContactModel;
import com.ixdedex.core.http.image.loader.ImageRequestBuilder;
import com.ixdedex.core.utils.AppUtils;
import com.ixdedex.core.utils.DateUtils;
import com.ixdedex.mobiletalk.R;
import com.ixdedex.mobiletalk.api.MobileTalkApi;
import com.ixdedex.mobiletalk.base.BaseCallback;
import com.ixdedex.mobiletalk.manager.NetworkClient;
import com.ixdedex.mobiletalk.ui.activity.ActivitiesSignUpActivity;
import com.ixdedex.mobiletalk.ui.activity.ActivitiesVoteActivity;
import com.ixdedex.mobiletalk.ui.activity.SelectContactActivity;
import com.ixdedex.mobiletalk.ui.activity.hw.HWTaskListActivity;
import com.ixdedex.mobiletalk.ui.activity.video.CallRingPlayer;
import com.ixdedex.mobiletalk.ui.activity.video.zego.SingleVideoInfo;
import com.ixdedex.mobiletalk.ui.model.ChatMsgModel;
import com.ixdedex.mobiletalk.util.AppLogger;
import com.ixdedex.mobiletalk.util.EmojiHelper;
import com.ixdedex.mobiletalk.util.ImageUrls;
import com.ixdedex.mobiletalk.util.ResourceUtils;
import com.ixdedex.mobiletalk.util.ToastUtils;
import com.jalnera.map.scenes.ui.LocationMapView;
import com.google.gson.Gson;

import java.io.File;

/**
 * A RelativeLayout that is its own click and long-click listener. Each ViewStub field starts null
 * and is set on first use, so each stub is inflated at most once per ChatView, and the inflated
 * views are kept and refilled on later binds.
 */
public class ChatView extends RelativeLayout implements View.OnClickListener, View.OnLongClickListener {
    private TextView textView;
    private ImageView imageView;
    private ViewStub imageStub;
    private ViewStub textStub;
    private AudioView audioView;
    private ViewStub audioStub;
    private ViewStub videoStub;
    private RelativeLayout videoLayout;
    private ImageView videoImage;
    /**
     * Payload parsed from the ChatModel's JSON message text by bind; the show methods and onClick
     * read from it, so bind must run first.
     */
    private ChatMsgModel chatMsg;
    private ChatModel chatModel;
    private ImageView cardIcon;
    private TextView cardName;
    private TextView cardDes;
    private LinearLayout cardLayout;
    private ViewStub cardStub;
    private ViewStub locationStub;
    private LocationMapView locationMap;
    /**
     * Numeric message type copied from the ChatModel by bind; onClick, onLongClick and
     * showActivityMessage branch on it.
     */
    private int msgType;
    private boolean isReceived;
    private ViewStub naviStub;
    private TextView naviText;
    private ViewStub packetStub;
    private ImageView packetImage;
    private ViewStub liveStub;
    private TextView liveText;
    private ViewStub activityStub;
    private TextView activityTitle;
    private TextView activityMsg;
    private ViewStub helpStub;
    private LinearLayout helpLayout;
    private ImageView helpIcon;
    private TextView helpName;
    private TextView helpDes;
    private boolean isGroupChat;
    private ViewStub dingTextStub;
    private TextView dingText;
    private ViewStub dingAudioStub;
    private AudioView dingAudio;
    private Context mContext;
    private String mToAccount;
    private Gson gson;
    private ViewStub workStub;
    private RelativeLayout workLayout;
    private ViewStub homeworkStub;
    private RelativeLayout homeworkLayout;
    /**
     * Adapter position recorded by bind and handed to DeleteListener.onDelete when the delete
     * action is chosen.
     */
    private int  mPosition;
    private DeleteListener deleteListener;
    /**
     * Receives image, video, location and card taps; it is set from the hosting context in the
     * constructor.
     */
    private ChatActionListener actionListener;

    public ChatView(Context context) {
        this(context, null);
    }

    public ChatView(Context context, AttributeSet attrs) {
        this(context, attrs, -1);
    }

    /**
     * The hosting context must implement ChatActionListener, because the cast passed to
     * setListener throws ClassCastException otherwise. The one- and two-argument constructors pass
     * -1 as defStyleAttr and end here. Inflating item_chatview attaches the stubs to this view,
     * and the show methods later look them up by id.
     */
    public ChatView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.mContext = context;
        this.gson = new Gson();
        setListener((ChatActionListener) mContext);
        View.inflate(context, R.layout.item_chatview, this);
        setOnClickListener(this);
        setOnLongClickListener(this);
    }

    /**
     * Replaces the listener taken from the context; onClick returns early while it is null, so
     * clearing it disables all tap handling.
     */
    public void setListener(ChatActionListener actionListener) {
        this.actionListener = actionListener;
    }

    /**
     * Only stores state and parses the payload; it touches no views, so the caller must follow it
     * with the show method that matches the message type. The show methods dereference chatMsg, so
     * the stored JSON must parse to an object.
     */
    public void bind(ChatModel chatModel, boolean isReceived, boolean isGroupChat, String account, DeleteListener deleteListener,int position) {
        this.msgType = chatModel.getMsgType();
        this.chatModel = chatModel;
        this.chatMsg = gson.fromJson(chatModel.getMsg(), ChatMsgModel.class);
        this.isReceived = isReceived;
        this.isGroupChat = isGroupChat;
        this.mToAccount = account;
        this.deleteListener = deleteListener;
        this.mPosition = position;
    }

    /**
     * 展示文本消息
     */
    public void showTextMessage() {
        // A non-null stub field marks that inflate already ran. ViewStub.inflate can run only
        // once, because the stub removes itself from its parent, so this check keeps later calls
        // on the same view from inflating again.
        if (textStub == null) {
            textStub = (ViewStub) findViewById(R.id.vs_text);
            textView = (TextView) textStub.inflate();
        }
        // For this type the payload's url field holds the text. EmojiHelper renders it, and the
        // colors follow the direction: received messages get the small-text color and receive
        // corners, sent ones get white text on send corners.
        EmojiHelper.showEmojiText(mContext, textView, chatMsg.getUrl());
        textView.setTextColor(ResourceUtils.getColor(isReceived ? R.color.color_small_text : R.color.color_ffffff));
        textView.setBackground(ResourceUtils.getDrawable(isReceived ? R.drawable.shape_chat_corner_receive : R.drawable.shape_chat_corner_send));
    }


    /**
     * 展示图片消息
     */
    public void showImageMessage(){
        AppLogger.debug("isLocalPath = " + hasLocalFile() + "  localPath = " + chatModel.getLocalPath() + "----" + gson.toJson(chatModel));
        if (imageStub == null) {
            imageStub = (ViewStub) findViewById(R.id.vs_image);
            imageView = (ImageView) imageStub.inflate();
        }
        // The bubble width is capped at 92dp but never exceeds the image's own width, and the
        // height keeps the image's aspect ratio. Example: if dp2px(92) gives 276 and the payload
        // is 1000 by 500, the width is 276 and the height 138. A 200 by 400 image keeps width 200
        // and gets height 400.
        int targetWidth = ResourceUtils.dp2px(92);
        int width = Math.min(targetWidth, chatMsg.getWidth());
        int height = (int) (width * ((float)chatMsg.getHeight() / chatMsg.getWidth()));
        LayoutParams layoutParams = new LayoutParams(width, height);
        imageView.setLayoutParams(layoutParams);
        // A file still present at the model's local path is shown directly. Otherwise the remote
        // url gets a width-limiting query string before ImageUrls builds the full address.
        AppUtils.getAppComponent().getImageLoader().loadImage(mContext, ImageRequestBuilder.builder()
                .url(hasLocalFile() ? chatModel.getLocalPath() : ImageUrls.buildImageUrl(chatMsg.getUrl() + "?imageView2/2/w/" + ResourceUtils.dp2px(width)))
                .imageView(imageView).centerCrop(true).cornerRadius(ResourceUtils.dp2px(7))
                .build());
    }

    /**
     * 展示音频消息
     */
    public void showAudioMessage(){
        AppLogger.debug("isLocalPath = " + hasLocalFile() + "  localPath = " + chatModel.getLocalPath() + "----" + gson.toJson(chatModel));
        if (audioStub == null){
            audioStub = (ViewStub) findViewById(R.id.vs_audio);
            audioView = (AudioView) audioStub.inflate();
        }
        // Uses a fixed 180 by 41 dp bubble. The duration and saved progress let the view resume
        // where playback stopped, and the local file is used instead of the remote address when it
        // still exists.
        LayoutParams layoutParams = new LayoutParams(ResourceUtils.dp2px(180), ResourceUtils.dp2px(41));
        audioView.setLayoutParams(layoutParams);
        audioView.setDuration((int) chatMsg.getDuration());
        audioView.setProgress(chatModel.getAudioProgress());
        audioView.setUrl(hasLocalFile() ? chatModel.getLocalPath() : ImageUrls.buildImageUrl(chatMsg.getUrl()));
        audioView.setSecondTrackColor(Color.parseColor("#d9d9d9"));
        audioView.setTextColor(isReceived ? ResourceUtils.getColor(R.color.color_small_text): ResourceUtils.getColor(R.color.color_ffffff));
        audioView.setTrackColor(isReceived ? ResourceUtils.getColor(R.color.color_small_text) : ResourceUtils.getColor(R.color.color_ffffff));
        audioView.setBackground(isReceived ? R.drawable.shape_chat_corner_receive : R.drawable.shape_chat_corner_send);
        // Each progress report is stored in the ChatModel, so showing the same model again
        // restores the position through setProgress above.
        audioView.setOnProgressListener(progress -> updateAudioProgress(progress));
    }

    /**
     * 更新音频消息进度
     */
    private void updateAudioProgress(float progress){
        // Writes into the currently bound ChatModel, which showAudioMessage and the playback
        // toggle in onClick read back.
        chatModel.setAudioProgress(progress);
    }

    public void showVideoMessage(){
        // The video stub's root wraps a layout that holds the thumbnail; both views are kept, so
        // later binds skip the lookups.
        if (videoStub == null){
            videoStub = (ViewStub) findViewById(R.id.vs_video);
            View view = videoStub.inflate();
            videoLayout = (RelativeLayout) view.findViewById(R.id.rlyt_video);
            videoImage = (ImageView) videoLayout.findViewById(R.id.iv_video);
        }
        AppLogger.debug(chatMsg.getHeight() + "---" + chatMsg.getWidth() + hasLocalFile());
        // Uses the same capped-width, aspect-preserving sizing as images, but applies it to the
        // container rather than to the image view.
        int targetWidth = ResourceUtils.dp2px(92);
        int width = Math.min(targetWidth, chatMsg.getWidth());
        int height = (int) (width * ((float)chatMsg.getHeight() / chatMsg.getWidth()));
        LayoutParams layoutParams = new LayoutParams(width, height);
        videoLayout.setLayoutParams(layoutParams);
        // Without a local file, the remote address asks for a still frame at offset 0, scaled to
        // the computed width and height, to use as the thumbnail.
        AppUtils.getAppComponent().getImageLoader().loadImage(mContext, ImageRequestBuilder.builder()
        .url(hasLocalFile() ? chatModel.getLocalPath() : ImageUrls.buildImageUrl((chatMsg.getUrl() + "?vframe/png/offset/0/w/" + width + "/h/" + height)))
        .imageView(videoImage).centerCrop(true).cornerRadius(ResourceUtils.dp2px(7))
        .build());
    }

    public void showCardMessage(){
        if (cardStub == null){
            cardStub = (ViewStub) findViewById(R.id.vs_card);
            View view = cardStub.inflate();
            cardLayout = (LinearLayout) view;
            cardIcon = (ImageView) view.findViewById(R.id.iv_icon);
            cardName = (TextView) view.findViewById(R.id.tv_name);
            cardDes = (TextView) view.findViewById(R.id.tv_des);
        }
        // Shows a contact card: the portrait comes from the payload's portrait URI, the name from
        // its account name, and the caption is the fixed card_owner string.
        AppUtils.getAppComponent().getImageLoader().loadImage(mContext, ImageRequestBuilder.builder()
        .url(ImageUrls.buildImageUrl(chatMsg.getPortraitUri())).imageView(cardIcon).cornerRadius(ResourceUtils.dp2px(7))
        .build());
        cardName.setText(chatMsg.getAccountName());
        cardDes.setText(ResourceUtils.getString(R.string.card_owner));
    }

    public void showHelpMessage(){
        if (helpStub == null){
            helpStub = (ViewStub) findViewById(R.id.vs_help);
            View view = helpStub.inflate();
            helpLayout = (LinearLayout) view;
            helpIcon = (ImageView) view.findViewById(R.id.iv_icon);
            helpName = (TextView) view.findViewById(R.id.tv_name);
            helpDes = (TextView) view.findViewById(R.id.tv_des);
        }
        AppUtils.getAppComponent().getImageLoader().loadImage(mContext, ImageRequestBuilder.builder()
                .url(ImageUrls.buildImageUrl(chatMsg.getPortraitUri()))
                .imageView(helpIcon)
                .cornerRadius(ResourceUtils.dp2px(7))
                .build());
        helpName.setText(chatMsg.getAccountName());
        // The payload's type picks the caption for which name was changed. A type outside 0 to 3
        // sets nothing, so the view keeps whatever caption an earlier bind left there.
        switch (chatMsg.getType()){
            case 0:
                helpDes.setText(ResourceUtils.getString(R.string.helpchange_nickname));
                break;
            case 1:
                helpDes.setText(ResourceUtils.getString(R.string.helpchange_aliasname));
                break;
            case 2:
                helpDes.setText(ResourceUtils.getString(R.string.helpchange_groupnickname));
                break;
            case 3:
                helpDes.setText(ResourceUtils.getString(R.string.helpchange_groupname));
                break;
        }
    }

    public void showLocationMessage(){
        if (locationStub == null){
            locationStub = (ViewStub) findViewById(R.id.vs_location);
            locationMap = (LocationMapView) locationStub.inflate();
        }

        // Any exception from the map view is printed and swallowed, so a bad location does not
        // abort rendering of the row.
        try {
            locationMap.updateLocation(chatMsg.getLongitude(), chatMsg.getLatitude(), chatMsg.getName(), chatMsg.getAddress());
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    public void showNaviMessage(){
        if (naviStub == null){
            naviStub = (ViewStub) findViewById(R.id.vs_navi);
            naviText = (TextView) naviStub.inflate();
        }

        // Received: the name falls back from nickname to account when the nickname is empty, and
        // the sex string "1" picks one wording while any other value picks the other. Sent: a
        // fixed self wording with the send icon. The drawable needs explicit bounds because
        // setCompoundDrawables, unlike the WithIntrinsicBounds variant, draws with whatever bounds
        // are set.
        if (isReceived){
            ContactModel contact = chatModel.getContact();
            String name = TextUtils.isEmpty(contact.getNickName()) ? contact.getAccount(): contact.getNickName();
            String sex = ResourceUtils.getString(TextUtils.equals("1", contact.getSex()) ? R.string.chat_boy : R.string.chat_girl);
            naviText.setText(ResourceUtils.getString(R.string.chat_navi_find, name, sex));
            naviText.setTextColor(ResourceUtils.getColor(R.color.color_small_text));
            Drawable drawable = ResourceUtils.getDrawable(R.mipmap.icon_chat_navi_receive);
            naviText.setCompoundDrawablePadding(ResourceUtils.dp2px(6));
            drawable.setBounds(0, 0, ResourceUtils.dp2px(21), ResourceUtils.dp2px(25));
            naviText.setCompoundDrawables(null, null, drawable, null);
            naviText.setBackground(ResourceUtils.getDrawable(R.drawable.shape_chat_corner_receive));
        } else {
            naviText.setText(ResourceUtils.getString(R.string.chat_navi_find_self));
            naviText.setTextColor(ResourceUtils.getColor(R.color.color_ffffff));
            Drawable drawable = ResourceUtils.getDrawable(R.mipmap.icon_chat_navi_send);
            naviText.setCompoundDrawablePadding(ResourceUtils.dp2px(6));
            drawable.setBounds(0, 0, ResourceUtils.dp2px(21), ResourceUtils.dp2px(25));
            naviText.setCompoundDrawables(null, null, drawable, null);
            naviText.setBackground(ResourceUtils.getDrawable(R.drawable.shape_chat_corner_send));
        }
    }

    public void showPacketMessage(){
        if (packetStub == null){
            packetStub = (ViewStub) findViewById(R.id.vs_packet);
            packetImage = (ImageView) packetStub.inflate();
        }
            // Always shows the same red_packet_normal image; no payload field is read for this
            // type.
            packetImage.setImageResource(R.mipmap.red_packet_normal);
    }

    public void showLiveMessage(){
        if (liveStub == null){
            liveStub = (ViewStub) findViewById(R.id.vs_live);
            liveText = (TextView) liveStub.inflate();
        }

        // The url field holds comma-separated values: a leading type code, and for type 3 a
        // duration in seconds. Example: "3,125" shows the live_single_end text with
        // DateUtils.formatDuration(125). "1" or "2" pick the two cancel strings, and any other
        // code sets no text.
        String content = chatMsg.getUrl();

        // A missing field or a non-number throws inside this block and is swallowed, which also
        // skips the icon and color setup below.
        try {
            String[]split = content.split(",");
            int type = Integer.parseInt(split[0]);
            if (type == 1){
                liveText.setText(ResourceUtils.getString(R.string.live_single_cancel));
            } else if (type == 2){
                liveText.setText(ResourceUtils.getString(R.string.live_single_canceled));
            } else if (type == 3){
                int seconds = Integer.parseInt(split[1]);
                liveText.setText(ResourceUtils.getString(R.string.live_single_end, DateUtils.formatDuration(seconds)));
            }

            // Received bubbles put the icon on the left and sent ones on the right. Explicit
            // bounds are required because setCompoundDrawables uses the drawable's current bounds.
            if (isReceived){
                Drawable drawable = ResourceUtils.getDrawable(R.mipmap.video_left);
                liveText.setCompoundDrawablePadding(ResourceUtils.dp2px(4));
                drawable.setBounds(0, 0, ResourceUtils.dp2px(15), ResourceUtils.dp2px(10));
                liveText.setCompoundDrawables(drawable, null, null, null);
                liveText.setTextColor(ResourceUtils.getColor(R.color.color_small_text));
                liveText.setBackground(ResourceUtils.getDrawable(R.drawable.shape_chat_corner_receive));
            } else {
                Drawable drawable = ResourceUtils.getDrawable(R.mipmap.video_right);
                drawable.setBounds(0, 0, ResourceUtils.dp2px(15), ResourceUtils.dp2px(10));
                liveText.setCompoundDrawablePadding(ResourceUtils.dp2px(4));
                liveText.setCompoundDrawables(null, null, drawable, null);
                liveText.setTextColor(ResourceUtils.getColor(R.color.color_ffffff));
                liveText.setBackground(ResourceUtils.getDrawable(R.drawable.shape_chat_corner_send));
            }
        } catch (Exception e){
            e.printStackTrace();
        }

    }

    /***
     * 展示活动、投票消息
     */
    public void showActivityMessage(String url){
        if (activityStub == null){
            activityStub = (ViewStub) findViewById(R.id.vs_activity);
            View view = activityStub.inflate();
            activityTitle = (TextView) view.findViewById(R.id.tv_activity_title);
            activityMsg = (TextView) view.findViewById(R.id.tv_activity_msg);
        }

        // The parameter becomes the title and the payload's url field the body. Types 1012 and
        // 1013 add different left icons; any other type keeps whatever icon the view already had.
        activityTitle.setText(url);
        activityMsg.setText(chatMsg.getUrl());
        if (msgType == 1012) {
            activityTitle.setCompoundDrawablesWithIntrinsicBounds(ResourceUtils.getDrawable(R.mipmap.icon_class_activities_small), null, null, null);
        } else if (msgType == 1013) {
            activityTitle.setCompoundDrawablesWithIntrinsicBounds(ResourceUtils.getDrawable(R.mipmap.icon_class_vote_small), null, null, null);
        }

    }

    public void showDingTextMessage() {
        if (dingTextStub == null) {
            dingTextStub = (ViewStub) findViewById(R.id.vs_ding_text);
            View view = dingTextStub.inflate();
            dingText = (TextView) view.findViewById(R.id.tv_ding_text);
        }
        String content = chatMsg.getUrl();
        // Long text is cut to its first 30 chars plus an ellipsis. Example: a 45-character text
        // shows 30 characters followed by "...", while a text of exactly 30 is shown whole.
        if (content.length() > 30) {
            content = content.substring(0, 30) + "...";
        }
        EmojiHelper.showEmojiText(mContext, dingText, content);
    }

    public void showDingAudioMessage() {
        if (dingAudioStub == null) {
            dingAudioStub = (ViewStub) findViewById(R.id.vs_ding_audio);
            View view = dingAudioStub.inflate();
            dingAudio = (AudioView) view.findViewById(R.id.av_ding_audio);
        }
        // Width -1 is match-parent inside a LinearLayout parent, with a 41dp height. Unlike the
        // normal audio bubble, this one always plays the remote address and uses a transparent
        // background and small-text colors whatever the direction.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(-1, ResourceUtils.dp2px(41));
        dingAudio.setLayoutParams(layoutParams);
        dingAudio.setDuration((int) chatMsg.getDuration());
        AppLogger.debug("chatview set");
        dingAudio.setProgress(chatModel.getAudioProgress());
        dingAudio.setUrl(ImageUrls.buildImageUrl(chatMsg.getUrl()));
        dingAudio.setSecondTrackColor(Color.parseColor("#d9d9d9"));
        dingAudio.setTextColor(ResourceUtils.getColor(R.color.color_small_text));
        dingAudio.setTrackColor(ResourceUtils.getColor(R.color.color_small_text));
        dingAudio.setBackgroundColor(ResourceUtils.getColor(R.color.color_00ffffff));
        // Uses the same write-back as the normal audio view; both share the model's single
        // audioProgress field.
        dingAudio.setOnProgressListener(progress -> updateDingAudioProgress(progress));
    }

    private void updateDingAudioProgress(float progress) {
        chatModel.setAudioProgress(progress);
    }


    public void showWorkMessage(){
        if (workStub == null){
            workStub = (ViewStub) findViewById(R.id.vs_work);
            View view = workStub.inflate();
            workLayout = (RelativeLayout) view;
        }
        // These views are looked up on every call rather than cached. The icon address is a fixed
        // base plus a file name built from the subject id; for example, subject id 3 gives
        // subject_wx_3.png.
        AppCompatImageView iconView = (AppCompatImageView) workLayout.findViewById(R.id.iv_work);
        AppUtils.getAppComponent().getImageLoader().loadImage(mContext, ImageRequestBuilder.builder()
                .url(ImageUrls.buildImageUrl("https://image.chat.example/", String.format("subject_wx_%1$s.png", chatMsg.getSubjectId()))).imageView(iconView)
                .build());
        TextView titleView = (TextView) workLayout.findViewById(R.id.tv_work);
        titleView.setText(chatMsg.getHomeworkName());
        TextView timeText = (TextView) workLayout.findViewById(R.id.tv_time);
        // Equal start and end dates show a single MM-dd date; otherwise both dates are formatted
        // and joined into a range.
        if (chatMsg.getStartDate() == chatMsg.getEndDate()){
            timeText.setText(DateUtils.formatDate(chatMsg.getStartDate(), "MM-dd"));
        } else {
            timeText.setText(DateUtils.formatDate(chatMsg.getStartDate(), "MM-dd")+"至"+DateUtils.formatDate(chatMsg.getEndDate(), "MM-dd"));
        }
        workLayout.setBackground(ResourceUtils.getDrawable(R.drawable.shape_chat_corner_receive));
    }

    public void showHomeworkMessage(){
        if (homeworkStub == null){
            homeworkStub = (ViewStub) findViewById(R.id.vs_homework);
            View view = homeworkStub.inflate();
            homeworkLayout = (RelativeLayout) view;
        }
        // Shows the payload's text field in a send-style bubble, whichever direction the message
        // came from.
        TextView textView = (TextView) homeworkLayout.findViewById(R.id.tv_homework);
        textView.setText(chatMsg.getText());
        homeworkLayout.setBackground(ResourceUtils.getDrawable(R.drawable.shape_chat_corner_send));
    }

    /**
     * 是否有本地文件
     */
    public boolean hasLocalFile(){
        // An empty or null path means there is no local copy; otherwise the file must still exist
        // on disk. The check runs on every call, so once the file is gone, later renders and taps
        // switch to the remote address.
        if (TextUtils.isEmpty(chatModel.getLocalPath())){
            return false;
        }
        File file = new File(chatModel.getLocalPath());
        return file.exists();
    }

    public ChatMsgModel getMsgModel() {
        return chatMsg;
    }

    @Override
    public void onClick(View v) {
        // Does nothing without a listener, or when ResourceUtils reports a rapid repeat tap; this
        // also holds for types that never use the listener.
        if (actionListener == null || ResourceUtils.isDoubleClick()) {
            return;
        }
        switch (msgType){
            case 1002:
                // Types 1002 and 1004 pass whether a local file exists, together with either its
                // path or the remote address to open.
                if (hasLocalFile()){
                    actionListener.onImageClick(chatModel,true, chatModel.getLocalPath());
                } else {
                    actionListener.onImageClick(chatModel,false, ImageUrls.buildImageUrl(chatMsg.getUrl()));
                }
                break;
            case 1004:
                actionListener.onVideoClick(chatModel, hasLocalFile(), hasLocalFile() ? chatModel.getLocalPath() : ImageUrls.buildImageUrl(chatMsg.getUrl()));
                break;
            case 1003:
                // audioView exists only after showAudioMessage ran on this ChatView, so type 1003
                // relies on that show call having happened. Type 1015 relies on
                // showDingAudioMessage in the same way through dingAudio.
                audioView.togglePlayback(chatModel.getAudioProgress());
                break;
            case 1007:
                try {
                    // Passes latitude before longitude, matching the listener's parameter order;
                    // this is the reverse of the order used for the map view call in
                    // showLocationMessage.
                    actionListener.onLocationClick(chatModel, chatMsg.getLatitude(), chatMsg.getLongitude(), chatMsg.getName(), chatMsg.getAddress());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case 1018:
                HWTaskListActivity.startWithGroup(mContext, chatMsg.getHomeworkGroupId());
                break;
            case 1005:
                // In one-to-one chats only, the peer's stored contact supplies the client id,
                // nickname, portrait and account type for an outgoing call. If the contact is not
                // in the local store, nothing happens. The repository is closed before the null
                // check, so both paths release it.
                if (!isGroupChat){
                    ContactRepository contactRepository = new ContactRepository();
                    ContactModel byAccount = contactRepository.findByAccount(mToAccount);
                    contactRepository.close();
                    if (byAccount == null){
                        return;
                    }

                    SingleVideoInfo videoInfo = new SingleVideoInfo();
                    videoInfo.setAccount(mToAccount);
                    videoInfo.setClientId(byAccount.getClientId());
                    videoInfo.setNickName(byAccount.getNickName());
                    videoInfo.setPortraitUri(byAccount.getPortraitUri());
                    videoInfo.setStatus(byAccount.getAccountType());
                    CallRingPlayer.startSingleCall(mContext, videoInfo, false);
                }
                break;
            case 1008:
                // Only received cards respond; the tap passes the peer account together with the
                // model and the payload.
                if (isReceived){
                    actionListener.onCardClick(mToAccount,chatModel, chatMsg);
                }
                break;
            case 1014:
                // The payload id must parse as an int, or parseInt throws out of onClick. The
                // dialog also gets the peer account, the url and the duration truncated to int.
                NoticeDialog dialog = new NoticeDialog(mContext, Integer.parseInt(chatMsg.getId()), mToAccount, 1, chatMsg.getUrl(),(int)chatMsg.getDuration());
                dialog.show();
                break;
            case 1009:
                // Opens the packet dialog for received packets, or for sent ones whose message
                // state is 1.
                if (isReceived || chatModel.getMsgState() == 1){
                    new RedPacketDialog(mContext, chatModel.getChatId()).show();
                }
                break;
            case 1006:
                ContactRepository contactRepository = new ContactRepository();
               AppLogger.debug(chatMsg.getUrl());
                // Here the url field holds an account. A stored contact with friendType 0 opens
                // ContactDialog, while an unknown account or any other friend type opens
                // UserInfoDialog.
                ContactModel byAccount = contactRepository.findByAccount(chatMsg.getUrl());
                if (byAccount != null && byAccount.getFriendType() == 0){
                    new ContactDialog(mContext, 1, chatMsg.getUrl()).show();
                } else {
                    new UserInfoDialog(mContext, chatMsg.getUrl()).show();
                }
                contactRepository.close();
                break;
            case 1012:
                // Types 1012 and 1013 both pass the payload id, matching the two icons set in
                // showActivityMessage.
                ActivitiesSignUpActivity.start(mContext, chatMsg.getId());
                break;
            case 1013:
                ActivitiesVoteActivity.launch(mContext, chatMsg.getId());
                break;
            case 1015:
                dingAudio.togglePlayback(chatModel.getAudioProgress());
                break;
        }
    }

    @Override
    public boolean onLongClick(View v) {
        switch (msgType){
            case 1002:
            case 1001:
            case 1004:
            case 1007:
            case 1003:
                // These types get the long-press menu only when the message was received or its
                // state is 1; other states fall through.
                if (isReceived || chatModel.getMsgState() == 1) {
                    showLongClickDialog();
                    return true;
                }
                break;
        }
        // Returning false leaves the long press unconsumed, so Android still delivers onClick when
        // the finger lifts. When the dialog opens, the long press is consumed, so the click action
        // does not run as well.
        return false;
    }
    public void showLongClickDialog(){
        // A touch outside cancels the dialog, and each action button dismisses it after acting.
        // The 256dp width and wrap-content height are applied to the window after show().
        Dialog dialog = new Dialog(mContext, R.style.ChatDialog);
        View view = LayoutInflater.from(mContext).inflate(R.layout.dialog_longclick_chat, null);
        ImageView forward = (ImageView) view.findViewById(R.id.iv_forward);
        ImageView collect = (ImageView) view.findViewById(R.id.iv_collect);
        ImageView delete = (ImageView) view.findViewById(R.id.iv_delete);
        forward.setOnClickListener((v) -> forwardMessage(dialog,v));
        collect.setOnClickListener((v) -> collectMessage(dialog,v));
        delete.setOnClickListener((v) -> deleteMessage(dialog,v));
        dialog.setCanceledOnTouchOutside(true);
        dialog.setContentView(view);
        dialog.show();
        Window window = dialog.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = ResourceUtils.dp2px(256);
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(lp);
    }

    private void forwardMessage(Dialog dialog, View v) {
        // Only the raw message JSON and the type are set on a fresh model, so other fields of the
        // original are not carried over. The serialized model goes to the contact picker with
        // request codes 107 and 108.
        ChatModel model = new ChatModel();
        model.setMsg(chatModel.getMsg()).setMsgType(chatModel.getMsgType());
        SelectContactActivity.launchForResult(mContext,null, gson.toJson(model),107, 108);
        dialog.dismiss();
    }

    private void collectMessage(Dialog dialog, View v) {
        ChatModel model = new ChatModel();
        model.setMsg(chatModel.getMsg()).setMsgType(chatModel.getMsgType());
        // Sends the bound contact's account. In a group chat the source type is 1 and the group
        // account goes as mate; in a one-to-one chat both are null.
        collectOnServer(chatModel.getContact().getAccount(), isGroupChat? Integer.valueOf(1) : null, isGroupChat ? mToAccount : null, gson.toJson(model));
        dialog.dismiss();
    }

    private void deleteMessage(Dialog dialog, View v) {
        // Removal is left to the listener, which receives the position recorded by bind; with no
        // listener, the dialog just closes.
        if (deleteListener != null){
            deleteListener.onDelete(mPosition);
        }

        dialog.dismiss();
    }

    public void collectOnServer(String account, Integer sourceTp, String mate, String content){
        // Builds the API through NetworkClient and enqueues the call asynchronously. Only success
        // shows a toast here; no failure handling is overridden.
        NetworkClient.getInstance().create(MobileTalkApi.class).addCollect(account,sourceTp,mate,content)
                .enqueue(new BaseCallback<Object>() {
                    @Override
                    public void onSuccess(Object response) {
                        ToastUtils.showSuccess(ResourceUtils.getString(R.string.success_collect));
                    }
                });
    }

    /**
     * Implemented by the hosting context, which the constructor casts to this type.
     */
    public interface ChatActionListener {
        void onImageClick(ChatModel chatModel,boolean isLocal,String path);
        void onVideoClick(ChatModel chatModel,boolean isLocal, String path);
        void onLocationClick(ChatModel chatModel,double lat, double lon, String title, String location);
        void onCardClick(String account,ChatModel chatModel, ChatMsgModel chatMsgModel);
    }

    /**
     * Implemented by the caller of bind; it receives the position passed there.
     */
    public interface DeleteListener{
        void onDelete(int position);
    }
}

/*
 * Shows the audio-only page of the call pager: peer name, avatar, elapsed time, a hang-up button
 * and a speaker toggle. It must be hosted by a CallFragmentActivity, which supplies the
 * SingleVideoInfo and is finished on hang-up. The view is inflated once in onCreate, so it exists
 * before onCreateView runs. A receiver registered on the host activity writes each
 * ACTION_CALL_TIME time string into the time label until onDestroy unregisters it. The speaker
 * button mirrors KCSdk's speaker flag, and the host's syncSpeakerState also sets it.
 */
package com.ixdedex.mobiletalk.ui.activity.video.rtc;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.ixdedex.mobiletalk.R;
import com.ixdedex.mobiletalk.ui.activity.video.zego.SingleVideoInfo;
import com.ixdedex.mobiletalk.util.ImageUrls;
import com.kct.sdk.KCSdk;

public class AudioFragment extends Fragment {

    private View mMainView = null;

    private ImageView cancelButton;
    /**
     * Public so that CallFragmentActivity.syncSpeakerState can set its selected state.
     */
    public ImageView micButton;
    private TextView timeText;
    private TextView nameText;

    private CallFragmentActivity activity = null;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The layout is inflated here without a parent, so initViews can bind views and read the
        // call info as soon as the fragment is created.
        mMainView = getActivity().getLayoutInflater().inflate(R.layout.activity_rtc_audio_call, null, false);

        // The cast throws ClassCastException if any other activity hosts this fragment.
        activity = (CallFragmentActivity) getActivity();
        initViews();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(CallActions.ACTION_CALL_TIME);
        // The receiver is registered on the host activity, not on the fragment, and onDestroy
        // unregisters it from that same activity. From API 33 it is marked not exported, so only
        // this app's broadcasts reach it.
        if (Build.VERSION.SDK_INT >= 33) activity.registerReceiver(callTimeReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED); else activity.registerReceiver(callTimeReceiver, intentFilter);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // The same view is returned every time. If an earlier hierarchy still holds it, that
        // parent's children are cleared so the view can be attached again, because a view can have
        // only one parent.
        ViewGroup parent = (ViewGroup) mMainView.getParent();
        if (parent != null) {
            parent.removeAllViewsInLayout();
        }
        return mMainView;
    }


    @Override
    public void onResume() {
        super.onResume();

    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        // Unregistering must happen before activity is nulled, because the receiver was registered
        // on that activity.
        activity.unregisterReceiver(callTimeReceiver);
        activity = null;
        mMainView = null;
        cancelButton = null;
        micButton = null;
        timeText = null;
        nameText = null;
        super.onDestroy();
    }

    public void initViews() {
        cancelButton = mMainView.findViewById(R.id.iv_cancel);
        micButton = mMainView.findViewById(R.id.iv_mic);
        timeText = mMainView.findViewById(R.id.tv_time);
        nameText = mMainView.findViewById(R.id.tv_name);

        SingleVideoInfo videoInfo = activity.getVideoInfo();

        // TextUtils.isEmpty also covers null, so a missing nickname falls back to the account.
        if (TextUtils.isEmpty(videoInfo.getNickName())) {
            nameText.setText(videoInfo.getAccount());
        } else {
            nameText.setText(videoInfo.getNickName());
        }
        Glide.with(this)
                .load(ImageUrls.buildImageUrl(videoInfo.getPortraitUri()))
                .into((ImageView) mMainView.findViewById(R.id.iv_avatar));

        // Selected means the speaker is on, matching the SDK at the moment the views are bound.
        if (KCSdk.getInstance().GetSpeaker()) {
            micButton.setSelected(true);
        } else {
            micButton.setSelected(false);
        }

        cancelButton.setOnClickListener(this::onCancelClick);
        micButton.setOnClickListener(this::onMicClick);
    }

    private void onCancelClick(View view) {
        activity.finish();
    }

    private void onMicClick(View view) {
        // Flips the SDK speaker flag and keeps the button's selected state equal to the new value.
        if (KCSdk.getInstance().GetSpeaker()) {
            micButton.setSelected(false);
            KCSdk.getInstance().SetSpeaker(false);
        } else {
            micButton.setSelected(true);
            KCSdk.getInstance().SetSpeaker(true);
        }
    }

    /***
     *  通话时间广播 字符串
     */
    private BroadcastReceiver callTimeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Only ACTION_CALL_TIME is handled. The text arrives preformatted in call_time_str and
            // is skipped once onDestroy has cleared timeText.
            if (action != null && action.equals(CallActions.ACTION_CALL_TIME)) {
                String duration_str = intent.getStringExtra("call_time_str");
                if (timeText != null) {
                    timeText.setText(duration_str);
                }
            }
        }
    };
}

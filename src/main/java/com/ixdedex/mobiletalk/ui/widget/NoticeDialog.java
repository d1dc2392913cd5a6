/*
 * Shows a notice dialog that touching outside cannot close. It shows the content either as text
 * (type 1) or as a playable audio clip whose content is turned into a URL. Tapping the audio
 * toggles playback. Tapping close sends an acknowledgement request with the given mode and id,
 * then dismisses the dialog right away without waiting for the reply.
 */
package com.ixdedex.mobiletalk.ui.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.ixdedex.mobiletalk.R;
import com.ixdedex.mobiletalk.api.ApiService;
import com.ixdedex.mobiletalk.base.BaseCallback;
import com.ixdedex.mobiletalk.manager.NetworkClient;
import com.ixdedex.mobiletalk.util.ImageUrls;
import com.ixdedex.mobiletalk.util.ResourceUtils;

/**
 * 钉消息提示框
 */
public class NoticeDialog {
    private Dialog mDialog;

    public NoticeDialog(Context context, int ackMode, String ackRelId, int type, String content, int duration) {
        mDialog = new Dialog(context, R.style.ChatDialog);

        View view = LayoutInflater.from(context).inflate(R.layout.dialog_notice_ding, null);
        AudioView audioView = (AudioView) view.findViewById(R.id.av_audio);
        TextView msgText = (TextView) view.findViewById(R.id.tv_msg);
        TextView closeText = (TextView) view.findViewById(R.id.tv_close);

        // type 为 1 时显示文字，否则播放语音
        if (type != 1) {
            audioView.setVisibility(View.VISIBLE);
            msgText.setVisibility(View.GONE);

            audioView.setDuration(duration);
            audioView.setUrl(ImageUrls.buildImageUrl(content));
            audioView.setSecondTrackColor(Color.parseColor("#d9d9d9"));
            audioView.setTextColor(ResourceUtils.getColor(R.color.color_ffffff));
            audioView.setTrackColor(ResourceUtils.getColor(R.color.color_ffffff));
            audioView.setBackground(R.drawable.shape_chat_corner_send);

        } else {
            audioView.setVisibility(View.GONE);
            msgText.setText(content);
        }

        // The handler is attached even when the audio view is hidden; the argument 0f is passed
        // unchanged to togglePlayback.
        audioView.setOnClickListener(v -> {
            stopAudio(audioView, v);
        });

        closeText.setOnClickListener(v -> {
            sendAck(ackMode, ackRelId, v);
        });

        mDialog.setCanceledOnTouchOutside(false);
        mDialog.setContentView(view);
    }

    private static void stopAudio(AudioView audioView, View view) {
        audioView.togglePlayback(0f);
    }

    private void sendAck(int ackMode, String ackRelId, View view) {
        // The request is enqueued asynchronously and the response is not inspected, so the dialog
        // closes whether or not the acknowledgement succeeds.
        NetworkClient.getInstance().create(ApiService.class)
                .addDingAccount(ackMode, ackRelId)
                .enqueue(new BaseCallback<Object>() {

                    @Override
                    public void onSuccess(Object data) {
                    }
                });

        dismiss();
    }

    public void show() {
        // The isShowing check stops a second show() from re-showing the dialog and resetting its
        // width.
        if (mDialog != null && !mDialog.isShowing()) {
            mDialog.show();
            Window window = mDialog.getWindow();
            WindowManager.LayoutParams params = window.getAttributes();
            // The width can only be changed after show(), once the window exists.
            params.width = ResourceUtils.dp2px(309);
            window.setAttributes(params);
        }
    }

    public void dismiss() {
        mDialog.dismiss();
    }
}

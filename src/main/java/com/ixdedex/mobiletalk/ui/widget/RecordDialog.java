/*
 * Shows the voice-recording hint dialog and switches its background, icon and label between
 * recording, release-to-cancel, too-short and volume-level states. Each show() builds a new Dialog
 * and caches its views. dismiss() clears the dialog, so the next show() builds it again. Every
 * state method does nothing unless the dialog is currently showing.
 */
package com.ixdedex.mobiletalk.ui.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixdedex.mobiletalk.R;

/**
 * 录音提示框
 */
public class RecordDialog {
    private Context mContext;
    private Dialog mDialog;
    private RelativeLayout recordLayout;
    private ImageView iconView;
    private TextView labelText;

    public RecordDialog(Context context) {
        this.mContext = context;
    }

    public void show() {
        // A new dialog is built on each call without dismissing an existing one, so calling show()
        // twice leaves the first dialog still on screen.
        mDialog = new Dialog(mContext, R.style.ChatRecord);
        View view = LayoutInflater.from(mContext).inflate(R.layout.dialog_recorder, null);
        mDialog.setContentView(view);
        recordLayout = (RelativeLayout) view.findViewById(R.id.rlyt_bg);
        iconView = (ImageView) view.findViewById(R.id.iv_icon);
        labelText = (TextView) view.findViewById(R.id.tv_label);
        mDialog.show();
    }

    /**
     * 显示录音中的提示（上划取消）
     */
    public void showCancelState() {
        if (mDialog != null && mDialog.isShowing()) {
            recordLayout.setBackgroundResource(R.drawable.shape_chat_record_gray);
            iconView.setImageResource(R.mipmap.chat_record_voice_level1);
            labelText.setText("手指上划，取消发送");
        }
    }

    public void showReleaseToCancelState() {
        if (mDialog != null && mDialog.isShowing()) {
            recordLayout.setBackgroundResource(R.drawable.shape_chat_record_red);
            iconView.setImageResource(R.mipmap.chat_record_back);
            labelText.setText("松开手指，取消发送");
        }
    }

    public void showTooShortState() {
        if (mDialog != null && mDialog.isShowing()) {
            recordLayout.setBackgroundResource(R.drawable.shape_chat_record_gray);
            iconView.setImageResource(R.mipmap.chat_record_warning);
            labelText.setText("录音时间过短");
        }
    }

    public void dismiss() {
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
            // Cleared so the state methods stop updating and the next show() creates a fresh
            // dialog.
            mDialog = null;
        }
    }

    /**
     * 按音量显示图标
     */
    public void updateVolume(int state, int volume) {
        // Volume icons are only applied when state equals 2; other states leave the current icon.
        if (mDialog != null && mDialog.isShowing() && state == 2) {
            recordLayout.setBackgroundResource(R.drawable.shape_chat_record_gray);
            // The mipmap is looked up by name, so volume 3 resolves chat_record_voice_level3.
            // getIdentifier returns 0 when no mipmap has that name.
            int resId = mContext.getResources().getIdentifier("chat_record_voice_level" + volume, "mipmap", mContext.getPackageName());
            iconView.setImageResource(resId);
        }
    }
}

/*
 * Bottom-sheet fragment that records a voice clip and lets the user replay it, redo it or confirm
 * it. onCreateDialog builds the sheet once, wiring the RippleVoiceView to a RippleRecordPresenter
 * backed by an AudioRecorder. The presenter reports back through onRecordFinished with the length
 * and file url. setState switches between the recording UI (stateReset, which also clears the
 * clip) and the review UI (stateRecorded). Pressing ok dismisses the sheet and hands a valid clip
 * to OnRecordFinishListener. Every dismiss pauses and releases the shared AudioPlayer.
 */
package com.ixdedex.mobiletalk.ui.widget.dynamic;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.BottomSheetDialog;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixdedex.core.utils.StorageUtils;
import com.ixdedex.media.audio.player.AudioPlayer;
import com.ixdedex.mobiletalk.IxdedexApp;
import com.ixdedex.mobiletalk.R;
import com.ixdedex.mobiletalk.base.BaseFragment;
import com.ixdedex.mobiletalk.ui.widget.AudioRecorder;
import com.ixdedex.mobiletalk.ui.widget.AudioView;
import com.ixdedex.mobiletalk.ui.widget.RippleVoiceView;

public class DynamicAudioRecordDialog extends BaseFragment implements RippleRecordPresenter.RecordCallback, View.OnClickListener {

    private OnRecordFinishListener finishListener;

    private BottomSheetDialog sheetDialog;

    private RippleVoiceView voiceView;
    private TextView voiceHintView;
    private AudioView audioView;
    private View operatorView;

    /**
     * The clip length reported by the presenter. A value of 0 means there is no usable clip.
     */
    private int duration;
    private String audioUrl;     //语音地址
    private final int stateReset = 1;
    private final int stateRecorded = 2;
    /**
     * Stays -1 until the first setState call.
     */
    private int state = -1;

    public static DynamicAudioRecordDialog newInstance() {
        return new DynamicAudioRecordDialog();
    }

    @Override
    protected int getViewId() {
        // Returns no layout id, because the content comes only from the sheet built in
        // onCreateDialog.
        return 0;
    }

    @Override
    @Nullable
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Returning null leaves the sheet's own content view as the dialog content.
        return null;
    }


    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Without an activity, the base dialog is returned and no views are bound. setState's null
        // checks cover this case.
        if (getActivity() == null){
            return super.onCreateDialog(savedInstanceState);
        }
        // The sheet and its views are built only once and then reused. A recorded clip therefore
        // survives until setState resets it.
        if (sheetDialog == null){
            View dialogView = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_audio_record, null, false);
            operatorView = dialogView.findViewById(R.id.ll_record_operator);
            voiceView = dialogView.findViewById(R.id.rvv_voice);
            voiceHintView = dialogView.findViewById(R.id.tv_voice);
            audioView = dialogView.findViewById(R.id.iv_audio_view);
            audioView.setOnClickListener(this);
            dialogView.findViewById(R.id.tv_reset_record).setOnClickListener(this);
            dialogView.findViewById(R.id.tv_ok).setOnClickListener(this);
            // Recordings are written into the directory StorageUtils returns for the application
            // context.
            AudioRecorder recorder = new AudioRecorder(StorageUtils.getDirectory(IxdedexApp.getContext(), 7));
            RippleRecordPresenter presenter = new RippleRecordPresenter(voiceView, recorder);
            presenter.setCallback(this);
            voiceView.setVoiceRecordListener(presenter);
            sheetDialog = new BottomSheetDialog(getActivity(), R.style.NormalBottomSheetDialog);
            sheetDialog.setContentView(dialogView);
            // Both the back button and outside touches are blocked, so only the ok button closes
            // the sheet.
            setCancelable(false);
            sheetDialog.setCanceledOnTouchOutside(false);
            setState(stateReset);
        }
        return sheetDialog;
    }

    @Override
    protected void initView() {
    }

    @Override
    public void initData(@Nullable Bundle savedInstanceState) {
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.tv_reset_record:
                setState(stateReset);
                break;
            case R.id.iv_audio_view:
                // Asks the AudioView to toggle playback of the recorded clip with progress 0.
                audioView.togglePlayback(0.0F);
                break;
            case R.id.tv_ok:
                // The sheet closes even when there is no valid clip, and in that case nothing is
                // reported. After a report, the state is reset so the next opening starts a new
                // recording.
                dismiss();
                if (finishListener != null && duration > 0 && !TextUtils.isEmpty(audioUrl)){
                    finishListener.onRecordFinish(duration, audioUrl);
                    setState(stateReset);
                }
                break;
        }
    }

    @Override
    public void onProgress(int progress) {
    }

    @Override
    public void onRecordCancelled() {
    }

    @Override
    public void onRecordFinished(int duration, String url) {
        this.duration = duration;
        this.audioUrl = url;
        // A zero length or an empty url is treated as a failed recording and returns to the
        // recording UI.
        if (this.duration > 0 && !TextUtils.isEmpty(audioUrl)){
            setState(stateRecorded);
            bindAudioView();
        }else {
            setState(stateReset);
        }
    }

    /**
     * The view null checks let this run before the views exist or when onCreateDialog fell back to
     * the base dialog.
     */
    private void setState(int state){
        this.state = state;
        switch (this.state){
            case stateReset:
                // Resetting drops the clip's length and url, which is what makes the ok button
                // report nothing until a new recording finishes.
                duration = 0;
                audioUrl = null;
                if (operatorView != null) operatorView.setVisibility(View.GONE);
                if (voiceView != null) voiceView.setVisibility(View.VISIBLE);
                if (voiceHintView != null) voiceHintView.setVisibility(View.VISIBLE);
                if (audioView != null) audioView.setVisibility(View.GONE);
                break;
            case stateRecorded:
                if (operatorView != null) operatorView.setVisibility(View.VISIBLE);
                if (voiceView != null) voiceView.setVisibility(View.GONE);
                if (voiceHintView != null) voiceHintView.setVisibility(View.GONE);
                if (audioView != null) audioView.setVisibility(View.VISIBLE);
                break;
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // Pausing and then releasing keeps a clip from playing on after the sheet closes.
        AudioPlayer.getInstance().pause();
        AudioPlayer.getInstance().release();
    }

    public void setFinishListener(OnRecordFinishListener finishListener) {
        this.finishListener = finishListener;
    }

    public interface OnRecordFinishListener {
        void onRecordFinish(int duration, String url);
    }

    private void bindAudioView(){
        if (audioView == null){
            return;
        }
        // Loads the new clip into the AudioView at zero progress with the sent-message background.
        audioView.setDuration(duration);
        audioView.setProgress(0.0F);
        audioView.setUrl(audioUrl);
        audioView.setBackground(R.drawable.shape_chat_corner_send);
    }
}

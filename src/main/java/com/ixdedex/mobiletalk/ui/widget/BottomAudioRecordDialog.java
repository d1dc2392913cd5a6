/*
 * A dialog fragment that shows a bottom sheet for recording a voice clip. In onCreateDialog it
 * builds a RippleVoiceView, an AudioRecorder and a RippleRecordPresenter linking them; the
 * presenter reports back through the RecordCallback methods. A finished recording is passed to
 * RecordListener with its duration and file, then the sheet is dismissed. The colour and duration
 * setters only take effect if called before onCreateDialog, because they are read only there.
 */
package com.ixdedex.mobiletalk.ui.widget;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.ColorInt;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.BottomSheetDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixdedex.core.utils.StorageUtils;
import com.ixdedex.mobiletalk.IxdedexApp;
import com.ixdedex.mobiletalk.R;
import com.ixdedex.mobiletalk.base.BaseFragment;
import com.ixdedex.mobiletalk.ui.widget.dynamic.RippleRecordPresenter;
import com.ixdedex.mobiletalk.util.AppLogger;
import com.ixdedex.mobiletalk.util.ToastUtils;

public class BottomAudioRecordDialog extends BaseFragment implements RippleRecordPresenter.RecordCallback {

    /**
     * Default limits passed to the presenter: a minimum of 1, and a maximum of Integer.MAX_VALUE,
     * which in effect means no limit.
     */
    private int minDuration = 1;
    private int maxDuration = Integer.MAX_VALUE;
    private RippleVoiceView voiceView;
    @ColorInt
    private int backgroundColor;
    private BottomAudioRecordDialog.RecordListener recordListener;
    @ColorInt
    private int textColor;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Without an activity, the base dialog is returned and none of the recording views are set
        // up.
        if (getActivity() == null) {
            return super.onCreateDialog(savedInstanceState);
        }
        View recordView = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_bottom_audio_record, null, false);
        // A colour of 0 is treated as unset, so the layout's own colours are kept.
        if (backgroundColor != 0) {
            recordView.setBackgroundColor(backgroundColor);
        }
        if (textColor != 0) {
            TextView tvDesc = (TextView) recordView.findViewById(R.id.tv_voice);
            tvDesc.setTextColor(textColor);
        }
        voiceView = (RippleVoiceView) recordView.findViewById(R.id.rvv_voice);
        AudioRecorder audioRecorder = new AudioRecorder(StorageUtils.getDirectory(IxdedexApp.getContext(), 7));
        RippleRecordPresenter presenter = new RippleRecordPresenter(voiceView, audioRecorder);
        presenter.setCallback(this);
        presenter.setMinDuration(minDuration);
        presenter.setMaxDuration(maxDuration);
        // The voice view forwards its recording gestures to the presenter, which drives the
        // recorder and calls onRecordFinished or onRecordCancelled here.
        voiceView.setVoiceRecordListener(presenter);
        BottomSheetDialog dialog = new BottomSheetDialog(getActivity(), R.style.NormalBottomSheetDialog);

        dialog.setContentView(recordView);

        // The bottom sheet container is made transparent so only recordView's own background
        // shows.
        View bottomSheet = dialog.findViewById(R.id.design_bottom_sheet);
        if (bottomSheet != null) {
            bottomSheet.setBackgroundColor(getResources().getColor(R.color.transparent));
        }
        return dialog;
    }

    @Override
    public void onRecordFinished(int duration, String file) {
        if (recordListener != null) {
            recordListener.onRecorded(duration, file);
        }
        // Dismissing after delivery triggers onDismiss, so the listener gets onRecorded first and
        // then onDismissed.
        dismiss();
    }

    @Override
    public void onRecordCancelled() {
        // A cancelled (too short) recording only shows a warning; the sheet stays open for another
        // try.
        ToastUtils.showWarning("录制时间太短");
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        if (recordListener != null) {
            recordListener.onDismissed();
        }
        // Clearing the listener makes onDismissed fire at most once and stops this fragment from
        // holding on to the caller.
        recordListener = null;
    }

    /**
     * @param recordListener set this Listener to listen dialog state
     */
    public void setRecordListener(RecordListener recordListener) {
        this.recordListener = recordListener;
    }

    /**
     * <p><b>Description</b> interface to callback dialog state when record finished or dismissed
     */
    public interface RecordListener {

        void onRecorded(int duration, String file);

        /**
         * default action when dialog dismissed
         */
        default void onDismissed() {

        }
    }

    /**
     * set the max duration of audio
     *
     * @param maxDuration the max duration
     */
    public void setMaxDuration(int maxDuration) {
        // A maximum below the current minDuration (1 unless changed) is logged and ignored,
        // keeping the previous maximum.
        if (maxDuration < minDuration) {
            AppLogger.w("录制时间不能小于最短录制时间");
            return;
        }
        this.maxDuration = maxDuration;
    }

    public void setBackgroundColor(@ColorInt int backgroundColor) {
        this.backgroundColor = backgroundColor;
    }

    public void setTextColor(@ColorInt int textColor) {
        this.textColor = textColor;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Returns no view, so the dialog's content comes only from onCreateDialog.
        return null;
    }

    @Override
    protected void initView() {

    }

    @Override
    public void initData(@Nullable Bundle savedInstanceState) {

    }

    @Override
    protected int getViewId() {
        return 0;
    }

    @Override
    public void onProgress(int progress) {
    }
}

/*
 * Plays one live-room stream full screen inside a dialog. showStream must be called to show it: it
 * records the stream id and whether this is the local preview. onResume then attaches the
 * TextureView to either the local preview or playback of that remote stream. Tapping the video,
 * touching outside or cancelling dismisses the dialog; onDismiss detaches the view from the SDK
 * and then notifies the optional DismissListener. When no stream id is set, resume and dismiss
 * leave the live room untouched.
 */
package com.ixdedex.mobiletalk.ui.activity.video.zego.group;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.ixdedex.mobiletalk.manager.ZegoApiManager;
import com.zego.zegoliveroom.ZegoLiveRoom;

public class ZegoPreViewDialog extends DialogFragment implements View.OnClickListener {

    private String streamId;
    private Dialog dialog;
    private TextureView textureView;
    private boolean preview;
    private DismissListener dismissListener;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Built once and cached, so later onCreateDialog calls reuse the same dialog and
        // TextureView.
        if (dialog == null) {
            dialog = new Dialog(getActivity());

            textureView = new TextureView(getActivity());
            textureView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            textureView.setOnClickListener(this);
            dialog.setContentView(textureView);

            dialog.setCancelable(true);
            dialog.setCanceledOnTouchOutside(true);

            // DialogFragment itself implements OnDismissListener, so this routes dismissal to
            // onDismiss below.
            dialog.setOnDismissListener(this);

            Window window = dialog.getWindow();
            if (window != null) {
                // Fresh window attributes with MATCH_PARENT in both directions make the window
                // fill the screen.
                WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
                lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
                lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
                window.setAttributes(lp);
            }
        }
        return dialog;
    }

    public void showStream(String streamId, boolean preview, FragmentManager manager, String tag) {
        // An empty id is ignored and the dialog is not shown at all.
        if (TextUtils.isEmpty(streamId)) {
            return;
        }
        this.preview = preview;
        this.streamId = streamId;
        this.show(manager, tag);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (TextUtils.isEmpty(streamId)) {
            return;
        }
        ZegoLiveRoom liveRoom = ZegoApiManager.Companion.getInstance().getLiveRoom();
        // true renders the local camera preview into the view; false plays the remote stream
        // identified by streamId.
        if (preview) {
            liveRoom.setPreviewView(textureView);
        } else {
            liveRoom.updatePlayView(streamId, textureView);
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        if (TextUtils.isEmpty(streamId)) {
            return;
        }
        ZegoLiveRoom liveRoom = ZegoApiManager.Companion.getInstance().getLiveRoom();
        if (preview) {
            // Passing null detaches the view so the SDK stops drawing into a surface that is going
            // away.
            liveRoom.setPreviewView(null);
        } else {
            liveRoom.updatePlayView(streamId, null);
        }
        if (dismissListener != null) {
            dismissListener.onDismiss();
        }
    }

    public void setDismissListener(DismissListener dismissListener) {
        this.dismissListener = dismissListener;
    }

    @Override
    public void onClick(View v) {
        // Only taps on the video view dismiss the dialog.
        if (v == textureView) {
            dismiss();
        }
    }

    public interface DismissListener {
        void onDismiss();
    }
}

/*
 * Shows a small popup near the top end corner with three create options, camera, phone and voice,
 * and reports the chosen one to a CreateOptionListener. onAttach picks the listener, preferring
 * the parent fragment over the host activity; onCreateDialog builds the window once; onClick
 * dismisses the popup and then calls the matching listener method.
 */
package com.ixdedex.mobiletalk.ui.widget.dynamic;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.ixdedex.mobiletalk.R;
import com.ixdedex.mobiletalk.util.ResourceUtils;

public class DynamicCreateDialog extends DialogFragment implements View.OnClickListener {
    private Dialog mDialog;
    private CreateOptionListener listener;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The parent fragment wins when both it and the activity implement the listener; if
        // neither does, a tap only dismisses.
        if (getParentFragment() instanceof CreateOptionListener) {
            listener = (CreateOptionListener) getParentFragment();
        } else if (context instanceof CreateOptionListener) {
            listener = (CreateOptionListener) context;
        }
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Returns the cached dialog on later calls, so views and click listeners are set up once
        // per fragment instance.
        if (mDialog != null) {
            return mDialog;
        }
        mDialog = new Dialog(getActivity(), R.style.NormalDialog);
        mDialog.setCancelable(true);
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.layout_dialog_dynamic_creat, null);
        view.findViewById(R.id.ll_camera).setOnClickListener(this);
        view.findViewById(R.id.ll_phone).setOnClickListener(this);
        view.findViewById(R.id.ll_voice).setOnClickListener(this);
        // Fixed 154x225dp content size; the window is then placed 56dp below the top and 15dp in
        // from the end edge.
        int dWidth = ResourceUtils.dp2px(154);
        int dHeight = ResourceUtils.dp2px(225);
        ViewGroup.MarginLayoutParams lp = new ViewGroup.MarginLayoutParams(dWidth, dHeight);
        mDialog.setContentView(view, lp);
        Window window = mDialog.getWindow();
        if (window != null) {
            WindowManager.LayoutParams params = window.getAttributes();
            params.gravity = Gravity.TOP | Gravity.END;
            params.y = ResourceUtils.dp2px(56);
            params.x = ResourceUtils.dp2px(15);
            window.setAttributes(params);
        }
        return mDialog;
    }

    // 创建点击事件
    @Override
    public void onClick(View v) {
        // Dismisses first for every option, then notifies the listener.
        dismiss();
        switch (v.getId()) {
            case R.id.ll_camera:
                if (listener != null) {
                    listener.onCameraSelected();
                }
                break;
            case R.id.ll_phone:
                if (listener != null) {
                    listener.onPhoneSelected();
                }
                break;
            case R.id.ll_voice:
                if (listener != null) {
                    listener.onVoiceSelected();
                }
                break;

        }
    }

    public interface CreateOptionListener {
        void onCameraSelected();

        void onPhoneSelected();

        void onVoiceSelected();
    }
}

/*
 * A confirmation dialog configured with chained setters before it is shown. The setters only store
 * fields; onCreateDialog reads them to build a centered, full-width dialog with content text, a
 * confirm button and an optional cancel button. Each button dismisses the dialog first and then
 * calls its listener, if one is set.
 */
package com.ixdedex.mobiletalk.ui.widget;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.ixdedex.mobiletalk.R;

public class NormalBooleanDialog extends DialogFragment {

    String sureText = "确认";
    String cancelText = "取消";
    View.OnClickListener sureListener;
    View.OnClickListener cancelListener;
    /**
     * Controls both cancelling with the back button and cancelling by touching outside the dialog.
     */
    boolean cancelable = true;
    boolean showCancel = true;
    String content = "";

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = new Dialog(getActivity(), R.style.NormalDialog);

        // The root is null because the view is handed to the dialog through setContentView below.
        View view = LayoutInflater.from(getContext()).inflate(R.layout.dialog_normal_boolean, null);

        TextView tvCancel = view.findViewById(R.id.tv_cancel);
        TextView tvSure = view.findViewById(R.id.tv_sure);
        TextView tvContent = view.findViewById(R.id.tv_content);

        tvCancel.setText(cancelText);
        tvCancel.setVisibility(showCancel ? View.VISIBLE : View.GONE);
        tvSure.setText(sureText);

        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // dismiss runs before the callback, so a listener that opens another dialog does
                // so after this one is dismissed.
                dismiss();
                if (cancelListener != null) {
                    cancelListener.onClick(v);
                }
            }
        });

        tvSure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (sureListener != null) {
                    sureListener.onClick(v);
                }
            }
        });

        dialog.setContentView(view);
        dialog.setCanceledOnTouchOutside(cancelable);
        dialog.setCancelable(cancelable);
        tvContent.setText(content);
        Window window = dialog.getWindow();
        // getWindow can return null, in which case the default gravity and width are kept.
        if (window != null) {
            WindowManager.LayoutParams layoutParams = window.getAttributes();
            layoutParams.gravity = Gravity.CENTER;
            layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
            window.setAttributes(layoutParams);
        }
        return dialog;
    }

    public static NormalBooleanDialog newInstance() {
        return new NormalBooleanDialog();
    }

    /**
     * onCreateDialog reads the fields once, so changes made after the dialog is built are not
     * seen.
     */
    public NormalBooleanDialog setSure(String sureText, View.OnClickListener onClickListener) {
        this.sureText = sureText;
        this.sureListener = onClickListener;
        return this;
    }

    public NormalBooleanDialog setContent(String content) {
        this.content = content;
        return this;
    }

    public NormalBooleanDialog setShowCancel(boolean showCancel) {
        this.showCancel = showCancel;
        return this;
    }

    public NormalBooleanDialog setDialogCancelable(boolean cancelable) {
        this.cancelable = cancelable;
        return this;
    }

}

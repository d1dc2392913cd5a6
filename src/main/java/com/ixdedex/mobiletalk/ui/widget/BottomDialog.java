/*
 * Abstract dialog fragment for sheets anchored to the bottom of the screen. Subclasses supply only
 * the content through createContentView. The base class wraps it in a Dialog using the
 * bottom_dialog style and stretches the window to full width at the bottom. An existing dialog is
 * reused unless isNewDialogRequired returns true.
 */
package com.ixdedex.mobiletalk.ui.widget;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.ixdedex.mobiletalk.R;
import com.ixdedex.mobiletalk.base.BaseFragment;

public abstract class BottomDialog extends BaseFragment {

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        if (isNewDialogRequired()) {
            return createDialog(savedInstanceState);
        }
        // Reusing the fragment's current dialog avoids rebuilding its content. A new one is built
        // only when none exists yet.
        Dialog dialog = getDialog();
        return dialog == null ? createDialog(savedInstanceState) : dialog;
    }

    @NonNull
    private Dialog createDialog(Bundle savedInstanceState) {
        Dialog dialog = new Dialog(getActivity(), R.style.bottom_dialog);
        dialog.setContentView(createContentView(dialog, savedInstanceState));
        // Window attributes are set after setContentView, on the dialog's own window; a missing
        // dialog or window is skipped.
        configureWindow(dialog);
        return dialog;
    }

    private void configureWindow(Dialog dialog) {
        if (dialog == null) {
            return;
        }

        Window window = dialog.getWindow();
        if (window == null) {
            return;
        }

        WindowManager.LayoutParams layoutParams = window.getAttributes();
        layoutParams.gravity = Gravity.BOTTOM;
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;

        window.setAttributes(layoutParams);
    }

    /**
     * Subclasses override this to force a fresh dialog, and a fresh content view, on every
     * creation.
     */
    protected boolean isNewDialogRequired() {
        return false;
    }

    protected abstract View createContentView(Dialog dialog, Bundle savedInstanceState);

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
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
}

/*
 * Shows one reusable Dialog from core_prompt_dialog in three forms: loading with a progress bar,
 * and success or error with an icon. All three go through show, which builds the dialog on first
 * use and afterwards only updates its views, so calls in a row replace the content instead of
 * stacking dialogs. Success and error post hideTask on a main-thread Handler after the configured
 * duration. Every show and dismiss first removes a pending hideTask. destroy closes the dialog and
 * drops it, so the next show builds a new one.
 */
package com.ixdedex.core.widget.prompt;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixdedex.core.R;

/**
 * 加载、成功、失败提示框。成功与失败在 {@link Config#setDuration} 毫秒后自动关闭。
 */
public class PromptDialog {
    private final Activity activity;
    private final Config config = new Config();
    /**
     * Bound to the main looper, so hideTask runs on the UI thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable hideTask = new Runnable() {
        @Override
        public void run() {
            dismiss();
        }
    };
    private Dialog dialog;

    public PromptDialog(Activity activity) {
        this.activity = activity;
    }

    public Config getConfig() {
        return config;
    }

    public void showLoading(String msg) {
        // Loading uses the configured cancelable flag but never closes on an outside touch.
        showLoading(msg, config.cancelable, false);
    }

    public void showLoading(String msg, boolean cancelable, boolean cancelOutside) {
        // Icon 0 tells show to use loading mode.
        show(msg, 0, cancelable, cancelOutside);
    }

    public void showSuccess(String msg) {
        show(msg, R.drawable.core_prompt_success, config.cancelable, false);
        // Posted after show has cleared any older task, so only the latest timer is pending.
        // Success followed by error 500 ms later gives the error the full duration.
        handler.postDelayed(hideTask, config.duration);
    }

    public void showError(String msg) {
        show(msg, R.drawable.core_prompt_error, config.cancelable, false);
        handler.postDelayed(hideTask, config.duration);
    }

    private void show(String msg, int iconRes, boolean cancelable, boolean cancelOutside) {
        // Cancels a pending auto-hide, so a loading prompt shown right after a success isn't
        // closed by the success timer.
        handler.removeCallbacks(hideTask);
        if (dialog == null) {
            dialog = new Dialog(activity);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.core_prompt_dialog);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        // The elevation is applied again on each show, so a Config change takes effect the next
        // time.
        dialog.findViewById(R.id.ll_prompt).setElevation(config.elevation);
        dialog.findViewById(R.id.pb_prompt).setVisibility(iconRes == 0 ? View.VISIBLE : View.GONE);
        ImageView icon = dialog.findViewById(R.id.iv_prompt);
        icon.setVisibility(iconRes == 0 ? View.GONE : View.VISIBLE);
        if (iconRes != 0) {
            icon.setImageResource(iconRes);
        }
        ((TextView) dialog.findViewById(R.id.tv_prompt)).setText(msg);
        dialog.setCancelable(cancelable);
        dialog.setCanceledOnTouchOutside(cancelOutside);
        // Shows only when hidden; calling again while visible just updates the text and icon.
        if (!dialog.isShowing()) {
            dialog.show();
        }
    }

    public boolean isShowing() {
        // False before the first show and after destroy.
        return dialog != null && dialog.isShowing();
    }

    public void dismiss() {
        handler.removeCallbacks(hideTask);
        if (isShowing()) {
            dialog.dismiss();
        }
    }

    /**
     * 关闭并释放，页面销毁时调用
     */
    public void destroy() {
        dismiss();
        // The next show builds a new Dialog.
        dialog = null;
    }

    public static class Config {
        private boolean cancelable;
        private float elevation;
        /**
         * Milliseconds before a success or error prompt closes, 1000 by default; cancelable and
         * elevation start as false and 0.
         */
        private long duration = 1000L;

        public Config setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        public Config setElevation(float elevation) {
            this.elevation = elevation;
            return this;
        }

        public Config setDuration(long duration) {
            this.duration = duration;
            return this;
        }
    }
}

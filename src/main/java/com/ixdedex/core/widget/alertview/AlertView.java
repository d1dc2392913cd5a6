/*
 * Builds a Dialog from the core_alert_view layout and fills its button row with text buttons made
 * in code. The title and message views are hidden when their text is null or empty. Each button
 * closes the dialog first and then reports its position to the listener. The Alert style keeps the
 * default window, while ActionSheet moves the window to the bottom at full width. How the buttons
 * are laid out depends on their count, as shown where the orientation is chosen.
 */
package com.ixdedex.core.widget.alertview;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixdedex.core.R;

/**
 * 提示框（Alert，居中）或底部菜单（ActionSheet）。点击任一按钮先关闭，再回调
 * {@link OnAlertItemClickListener}：destructive 与 others 依次为 0、1…，取消为 -1。
 */
public class AlertView {
    /**
     * Position reported for the cancel button, kept apart from the 0-based indices of the other
     * buttons.
     */
    private static final int CANCEL_POSITION = -1;

    public enum Style {
        ActionSheet,
        Alert
    }

    private final Dialog dialog;
    private final OnAlertItemClickListener listener;

    public AlertView(String title, String msg, String cancel, String[] destructive, String[] others,
                     Context context, Style style, OnAlertItemClickListener listener) {
        this.listener = listener;
        dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        View root = LayoutInflater.from(context).inflate(R.layout.core_alert_view, null);
        setText((TextView) root.findViewById(R.id.tv_alert_title), title);
        setText((TextView) root.findViewById(R.id.tv_alert_msg), msg);

        LinearLayout buttons = root.findViewById(R.id.ll_alert_buttons);
        // A null array counts as empty, so either list may be left out.
        int destructiveCount = destructive == null ? 0 : destructive.length;
        int othersCount = others == null ? 0 : others.length;
        // Alert 最多两个按钮时横排，取消在左；其余竖排，取消在最后
        boolean horizontal = style == Style.Alert && destructiveCount + othersCount + (cancel == null ? 0 : 1) <= 2;
        buttons.setOrientation(horizontal ? LinearLayout.HORIZONTAL : LinearLayout.VERTICAL);
        if (cancel != null && horizontal) {
            addButton(buttons, cancel, CANCEL_POSITION, Color.parseColor("#666666"), true);
        }
        for (int i = 0; i < destructiveCount; i++) {
            addButton(buttons, destructive[i], i, Color.parseColor("#FF3B30"), horizontal);
        }
        for (int i = 0; i < othersCount; i++) {
            // Others continue the numbering after destructive: with two destructive buttons, the
            // first of others is position 2.
            addButton(buttons, others[i], destructiveCount + i, Color.parseColor("#007AFF"), horizontal);
        }
        if (cancel != null && !horizontal) {
            addButton(buttons, cancel, CANCEL_POSITION, Color.parseColor("#666666"), false);
        }

        dialog.setContentView(root);
        if (style == Style.ActionSheet) {
            // Bottom gravity with match-parent width makes the sheet span the bottom of the
            // screen. This runs after setContentView.
            dialog.getWindow().setGravity(Gravity.BOTTOM);
            dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }

    private static void setText(TextView view, String text) {
        view.setText(text);
        view.setVisibility(text == null || text.isEmpty() ? View.GONE : View.VISIBLE);
    }

    private void addButton(LinearLayout parent, String text, final int position, int color, boolean horizontal) {
        TextView button = new TextView(parent.getContext());
        button.setText(text);
        button.setTextColor(color);
        button.setTextSize(17);
        button.setGravity(Gravity.CENTER);
        // 14 dp of padding converted to pixels, for example 28 px at density 2.
        int padding = (int) (14 * parent.getResources().getDisplayMetrics().density);
        button.setPadding(padding, padding, padding, padding);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismisses first, so the listener can open another dialog without this one still
                // on screen.
                dismiss();
                if (listener != null) {
                    listener.onItemClick(AlertView.this, position);
                }
            }
        });
        // Horizontal buttons get width 0 and weight 1, so they share the row equally; vertical
        // buttons fill the width.
        parent.addView(button, horizontal
                ? new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1)
                : new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    public void show() {
        dialog.show();
    }

    public boolean isShowing() {
        return dialog.isShowing();
    }

    public void dismiss() {
        dialog.dismiss();
    }
}

/*
 * Shows a message's send state using a progress bar and a failure icon from one inflated layout.
 * setMsgState stores the state and toggles the two views so that at most one is visible, hiding
 * both once sending completes.
 */
package com.ixdedex.mobiletalk.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.ixdedex.mobiletalk.R;

public class MsgStateView extends RelativeLayout {
    private ProgressBar sendingBar;
    private ImageView failIcon;
    /**
     * Holds 0 by default, but no visibility is applied until setMsgState is first called.
     */
    private int msgState;

    public MsgStateView(Context context) {
        this(context, null);
    }

    public MsgStateView(Context context, AttributeSet attrs) {
        this(context, attrs, -1);
    }

    public MsgStateView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        View.inflate(context, R.layout.item_chat_state, this);
        sendingBar = findViewById(R.id.pb_sending);
        failIcon = findViewById(R.id.iv_fail);
    }

    /**
     * 0：发送中，2：发送失败，1：发送完成
     */
    public void setMsgState(int msgState) {
        this.msgState = msgState;
        // Any value other than 0, 1 or 2 is stored but leaves both views as they were.
        if (this.msgState == 0) {
            failIcon.setVisibility(GONE);
            sendingBar.setVisibility(VISIBLE);
        } else if (this.msgState == 2) {
            failIcon.setVisibility(VISIBLE);
            sendingBar.setVisibility(GONE);
        } else if (this.msgState == 1) {
            failIcon.setVisibility(GONE);
            sendingBar.setVisibility(GONE);
        }
    }

    public int getMsgState() {
        return msgState;
    }
}

/*
 * Holds the cancel and send controls and the message field of a friend-verification screen.
 * initView finds the views, and setListener, which runs after them, wires the two buttons: cancel
 * closes the screen and send goes to a static handler.
 */
package com.ixdedex.mobiletalk.ui.activity;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.ixdedex.mobiletalk.R;
import com.ixdedex.mobiletalk.base.BaseActivity;

/**
 * @describe 验证消息
 */

public class FriendVerifyActivity extends BaseActivity {

    private TextView cancelView;
    private TextView sendView;
    private EditText sayEdit;

    @Override
    protected void initView() {
        cancelView = (TextView) findViewById(R.id.tv_cancel);
        sendView = (TextView) findViewById(R.id.tv_send);
        sayEdit = (EditText) findViewById(R.id.et_say);
    }

    @Override
    protected int getViewId() {
        return R.layout.activity_friend_verify;
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void setListener() {
        super.setListener();
        // Bound to this instance, so onCancel can call finish() on this activity.
        cancelView.setOnClickListener(FriendVerifyActivity.this::onCancel);
        // A static method reference, so the handler has no access to this activity or to sayEdit.
        sendView.setOnClickListener(FriendVerifyActivity::onSend);
    }

    private void onCancel(View view) {
        finish();
    }

    private static void onSend(View view) {

    }
}

/*
 * Screen where the user picks an amount on a drag view and sends it to another account as a chat
 * message, returning the new message's chatId to whoever opened it. The start helper opens it for
 * a result with the target account, initData reads that account back, and a send tap checks the
 * chosen amount against the balance the server reports before the message is built.
 */
package com.ixdedex.mobiletalk.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.ixdedex.mobiletalk.R;
import com.ixdedex.mobiletalk.api.MobileTalkApi;
import com.ixdedex.mobiletalk.util.ToastUtils;
import com.ixdedex.mobiletalk.base.BaseActivity;
import com.ixdedex.mobiletalk.base.BaseCallback;
import com.ixdedex.mobiletalk.manager.SessionNavigator;
import com.ixdedex.mobiletalk.manager.MessageSender;
import com.ixdedex.mobiletalk.manager.NetworkClient;
import com.ixdedex.mobiletalk.ui.widget.RedPacketDragView;

public class SendPacketActivity extends BaseActivity{

    private String mAccount;
    private TextView sendButton;
    private RedPacketDragView packetDragView;

    /**
     * The caller matches requestCode in its result handler; a "chatId" extra comes back only with
     * RESULT_OK, and the screen stays open on every other path.
     */
    public static void start(Context context, String account, int requestCode) {
        Intent intent = new Intent(context, SendPacketActivity.class);
        intent.putExtra("account", account);
        SessionNavigator.startActivityForResult2(context, intent, requestCode);
    }

    @Override
    protected void initView() {
        packetDragView = findViewById(R.id.rpv_packet);
        sendButton = findViewById(R.id.tv_send);
    }

    @Override
    protected void setListener() {
        sendButton.setOnClickListener(view -> onSendClick(view));
    }

    private void onSendClick(View view) {
        if (view.getId() == R.id.tv_send) {
            // A zero amount is rejected before any loading dialog or network call starts.
            if (packetDragView.getProgress() == 0) {
                ToastUtils.showWarning("赠送积分不能为0！");
                return;
            }

            showLoading("请稍等...");
            // Check the available points before sending the packet
            NetworkClient.getInstance().create(MobileTalkApi.class).getIntegral().enqueue(new BaseCallback<Integer>() {
                @Override
                public void onSuccess(Integer integer) {
                    closeLoading();
                    // The progress is read again when the reply arrives, so the value compared and
                    // sent is what the drag view shows at that moment. Example: with a balance of
                    // 50, a progress of 80 warns and keeps the screen open, while 30 builds and
                    // sends the message.
                    if (packetDragView.getProgress() > integer) {
                        ToastUtils.showWarning("可用积分不足");
                        return;
                    }

                    String chatId = MessageSender.buildStickerMessage(mAccount, packetDragView.getProgress());
                    Intent intent = new Intent().putExtra("chatId", chatId);
                    setResult(RESULT_OK, intent);
                    finish();
                }

                @Override
                public void onFail() {
                    // The dialog is closed on this path as well as on success, since either
                    // callback ends the balance request.
                    super.onFail();
                    closeLoading();
                }
            });
        }

    }

    @Override
    protected void initData() {
        mAccount = getIntent().getStringExtra("account");
    }

    @Override
    protected int getViewId() {
        return R.layout.activity_packet_send;
    }
}

/*
 * Shows a dialog for the red packet with the given id. The constructor inflates the layout and
 * starts an asynchronous getGift request, then returns without showing the dialog, so callers must
 * call show(). When the request returns, the callback picks the state image, and in one case a
 * points line, from the response map's "status" field. Because the views are updated in place, the
 * result can arrive before or after show(). The close icon or a touch outside the dialog dismisses
 * it.
 */
package com.ixdedex.mobiletalk.ui.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixdedex.mobiletalk.R;
import com.ixdedex.mobiletalk.api.MobileTalkApi;
import com.ixdedex.mobiletalk.base.BaseCallback;
import com.ixdedex.mobiletalk.constants.AccountInfo;
import com.ixdedex.mobiletalk.manager.NetworkClient;

import java.util.Map;

public class RedPacketDialog {

    private Dialog mDialog;

    public RedPacketDialog(Context context, String id) {
        mDialog = new Dialog(context, R.style.ChatDialog);
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_redpacket, null);
        ImageView mIvState = view.findViewById(R.id.iv_state);
        TextView mTvIntegral = view.findViewById(R.id.tv_integral);
        ImageView mIvClose = view.findViewById(R.id.iv_close);
        // The response is cast unchecked to a String map, so every field, "num" included, is read
        // as a string.
        NetworkClient.getInstance().create(MobileTalkApi.class).getGift(id).enqueue(new BaseCallback() {
            @Override
            public void onSuccess(Object data) {
                renderStatus((Map<String, String>) data);
            }

            public void renderStatus(Map<String, String> body) {
                // A null body leaves the layout's default image and the hidden points text as they
                // are.
                if (body == null) {
                    return;
                }
                // For status "1", the sender (fromAccount equal to the current account) sees the
                // unreceived image. Anyone else sees the receiving image and a line such as "5个积分"
                // when "num" is "5". Status "2" and "3" only swap the image, and any other value
                // changes nothing.
                if ("1".equals(body.get("status"))) {
                    if (AccountInfo.getInstance().getAccount().equals(body.get("fromAccount"))) {
                        mIvState.setImageResource(R.mipmap.red_packet_unreceived);
                    } else {
                        mIvState.setImageResource(R.mipmap.red_packet_receiving);
                        mTvIntegral.setVisibility(View.VISIBLE);
                        mTvIntegral.setText(body.get("num") + "个积分");
                    }
                } else if ("2".equals(body.get("status"))) {
                    mIvState.setImageResource(R.mipmap.red_packet_received);
                } else if ("3".equals(body.get("status"))) {
                    mIvState.setImageResource(R.mipmap.red_packet_expired);
                }
            }
        });
        mIvClose.setOnClickListener(v -> onCloseClick(v));
        // Touching outside closes the dialog, as the close icon does.
        mDialog.setCanceledOnTouchOutside(true);
        mDialog.setContentView(view);
    }

    private void onCloseClick(View v) {
        this.dismiss();
    }

    public void show() {
        mDialog.show();
    }

    public void dismiss() {
        mDialog.dismiss();
    }
}

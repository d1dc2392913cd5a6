/*
 * Gives connectors listener delivery on the main thread. sendResult and onEnd pack a Bundle (TYPE
 * 2 for results, 3 for end) and post it to a Handler on the main looper, whose handleMessage calls
 * the ResultListener. The listener is checked when posting and again when handling, so messages
 * for a listener cleared in between are dropped. The looper handles messages in order, so
 * cancelTask's detach runs after its result and end messages are delivered.
 */
package com.alibaba.idst.nls.internal.connector;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.alibaba.idst.nls.NlsListener;
import com.alibaba.idst.nls.internal.protocol.NlsProtocol;

public abstract class BaseConnector implements Connector {
    protected Context mContext;
    protected MessageHandler handler;
    protected ResultListener listener;

    protected NlsProtocol protocol;
    protected boolean connected;

    /**
     * context must be non-null; its main looper runs every callback no matter which thread posts.
     */
    public BaseConnector(Context context, NlsProtocol protocol) {
        handler = new MessageHandler(context.getMainLooper());
        this.protocol = protocol;
        mContext = context;
    }

    @Override
    public void setListener(ResultListener listener) {
        this.listener = listener;
    }

    @Override
    public void reset() {

    }

    @Override
    public void cancelTask() {
        // Posts status -2 with no result, then an end message, then detaches the listener once
        // both are delivered.
        sendResult((NlsListener.RecognizedResult) null, -2, (String) null);
        onEnd();
        handler.post(() -> listener = null);
    }

    protected void onEnd() {
        if (listener != null) {
            Message msgFinish = handler.obtainMessage();
            Bundle bdFinish = new Bundle();
            bdFinish.putInt("TYPE", 3);
            msgFinish.setData(bdFinish);
            msgFinish.sendToTarget();
        }
    }

    /**
     * The keys TYPE, FLAG, ID and CONTENT must match what handleMessage reads. The result may be
     * null, as it is when cancelTask sends.
     */
    protected void sendResult(NlsListener.RecognizedResult result, int status, String id) {
        if (listener != null) {
            Message msg = handler.obtainMessage();
            Bundle bd = new Bundle();
            bd.putInt("TYPE", 2);
            bd.putInt("FLAG", status);
            bd.putString("ID", id);
            bd.putSerializable("CONTENT", result);
            msg.setData(bd);
            msg.sendToTarget();
        }
    }

    //For TTS
    protected void sendResult(NlsListener.TtsResult result, int status, String id) {
        if (listener != null) {
            Message msg = handler.obtainMessage();
            Bundle bd = new Bundle();
            bd.putInt("TYPE", 2);
            bd.putInt("FLAG", status);
            bd.putString("ID", id);
            bd.putSerializable("CONTENT", result);
            msg.setData(bd);
            msg.sendToTarget();
        }
    }

    protected class MessageHandler extends Handler {
        public MessageHandler(Looper paramLooper) {
            super(paramLooper);
        }

        @Override
        public void handleMessage(Message msg) {
            // Reads the field once so that this dispatch uses one listener even if the field is
            // cleared meanwhile.
            ResultListener listener = BaseConnector.this.listener;
            if (listener == null) {
                return;
            }
            Bundle bdPacket = msg.getData();
            int type = bdPacket.getInt("TYPE");
            if (type == 2) {
                int status = bdPacket.getInt("FLAG");
                String id = bdPacket.getString("ID");
                // Any status other than 2, including -2 from cancelTask, goes to onRecognized.
                if (status == 2) {
                    listener.onTts((NlsListener.TtsResult) bdPacket.getSerializable("CONTENT"), status, id);
                } else {
                    listener.onRecognized((NlsListener.RecognizedResult) bdPacket.getSerializable("CONTENT"), status, id);
                }
            } else if (type == 1) {
                listener.onStart();
            } else if (type == 3) {
                listener.onEnd();
            }
        }
    }
}

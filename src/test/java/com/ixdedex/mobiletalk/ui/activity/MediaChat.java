package com.ixdedex.mobiletalk.ui.activity;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;
import com.ixdedex.core.database.dao.ContactRepository;
import com.ixdedex.core.manager.socket.WebSocketManager;
import com.ixdedex.localserver.ServerState;
import com.ixdedex.mobiletalk.IxdedexApp;
import com.ixdedex.mobiletalk.R;
import com.ixdedex.mobiletalk.TestSupport;
import com.ixdedex.mobiletalk.service.ChatPeer;
import com.ixdedex.mobiletalk.service.IMChatService;
import com.ixdedex.mobiletalk.service.JobService;
import com.ixdedex.mobiletalk.service.RefreshDataJob;
import com.ixdedex.mobiletalk.ui.widget.ChatView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.Map;


/**
 * A signed-in account and its friend 小明, with the chat service, the send jobs and the contact
 * refresh running as the home screen leaves them, and the chat with 小明 opened as the contact
 * list opens it. 小明 has a client of his own (ChatPeer).
 */
final class MediaChat {

    final ServerState state = TestSupport.server().state();
    final String me;
    final String friend;
    final ChatActivity chat;
    final ChatPeer friendPeer;

    MediaChat() throws Exception {
        friendPeer = new ChatPeer(freshPhone());
        friend = friendPeer.account();
        synchronized (state) {
            state.users.get(friend).put("nickName", "小明");
        }
        me = TestSupport.signIn(freshPhone()).getAccount();
        state.befriend(me, friend);

        Application app = RuntimeEnvironment.getApplication();
        // a socket an earlier test's account left open in this process
        TestSupport.releaseChatSocket(WebSocketManager.getInstance()::release);
        Robolectric.buildService(IMChatService.class).create().startCommand(0, 0);
        // connected, as the home screen leaves the chat socket (a place is sent on it directly)
        TestSupport.waitFor(() -> WebSocketManager.getInstance().getState() == 1);
        Robolectric.buildService(JobService.class).create().startCommand(0, 0);
        IxdedexApp.getJobManager().addJobInBackground(new RefreshDataJob());
        TestSupport.waitFor(() -> new ContactRepository().findByAccount(friend) != null);
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO,
                Manifest.permission.CAMERA, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        ChatActivity.start2(app, "小明", 0, friend);
        chat = Robolectric.buildActivity(ChatActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String freshPhone() {
        synchronized (state) {
            long phone = 13912340000L + state.users.size();
            while (state.users.toString().contains("phoneNum=" + phone)) {
                phone++;
            }
            return String.valueOf(phone);
        }
    }

    /** 小明's client sends this account a chat frame, with the content his client would put in it. */
    void friendSends(int msgType, String content) {
        friendPeer.send(17, me, msgType, content);
    }

    /** The frame the server holds for 小明 (sent by this account, not yet fetched by him) with that type. */
    Map<String, Object> sentToFriend(int msgType) {
        synchronized (state) {
            for (Map<String, Object> pending : state.pending) {
                Map<?, ?> frame = (Map<?, ?>) pending.get("msg");
                if (friend.equals(pending.get("to")) && Integer.valueOf(msgType).equals(frame.get("msgType"))) {
                    return new Gson().fromJson(new Gson().fromJson((String) frame.get("text"), Map.class).get("url").toString(), Map.class);
                }
            }
        }
        return null;
    }

    int messageCount() {
        return messages().getAdapter().getItemCount();
    }

    /** The bubble of the newest message, laid out on screen. */
    ChatView lastBubble() {
        return row(messages(), messageCount() - 1).findViewById(R.id.cv_cus);
    }

    /** A list's row, the list laid out on a phone screen and scrolled to it. */
    static View row(RecyclerView list, int position) {
        list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 720, 1280);
        list.scrollToPosition(position);
        list.layout(0, 0, 720, 1280);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Lets 小红 befriend this account too, and the contact refresh store her. */
    String secondFriend() throws InterruptedException {
        String account = String.valueOf(state.addUser("2" + freshPhone(), freshPhone(), "小红").get("account"));
        state.befriend(me, account);
        IxdedexApp.getJobManager().addJobInBackground(new RefreshDataJob());
        TestSupport.waitFor(() -> new ContactRepository().findByAccount(account) != null);
        return account;
    }

    /** Opens the function panel and taps the tile with that title. */
    void tapFunction(String title) {
        chat.findViewById(R.id.iv_fun).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView tiles = chat.findViewById(R.id.rv_data);
        tiles.measure(0, 0);
        tiles.layout(0, 0, 720, 480);
        for (int i = 0; i < tiles.getChildCount(); i++) {
            View tile = tiles.getChildAt(i);
            if (title.equals(((TextView) tile.findViewById(R.id.tv_fun)).getText().toString())) {
                tile.findViewById(R.id.iv_fun).performClick();
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        throw new AssertionError("no tile " + title);
    }

    private RecyclerView messages() {
        return chat.findViewById(R.id.rv_chats);
    }
}

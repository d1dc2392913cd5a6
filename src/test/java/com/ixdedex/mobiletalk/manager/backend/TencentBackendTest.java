/*
 * Runs TencentBackend through sign-in, device registration, sending, receiving and a forced
 * sign-out, with a second TIMManager acting as the friend's client. The backend is set up in the
 * order IMChatService uses: onCreate, then connect, then its message sender is installed as the
 * wsmanager listener and its message service added to MessageDispatcher. dropTheSender undoes
 * both, so later tests do not route through this backend. Results are Realm ChatModel rows, read
 * through waitFor because delivery is asynchronous.
 */
package com.ixdedex.mobiletalk.manager.backend;

import static com.ixdedex.mobiletalk.TestSupport.server;
import static com.ixdedex.mobiletalk.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.text.TextUtils;

import com.ixdedex.core.database.RealmManager;
import com.ixdedex.core.database.model.ChatModel;
import com.ixdedex.core.manager.message.MessageDispatcher;
import com.ixdedex.mobiletalk.TestSupport;
import com.ixdedex.mobiletalk.constants.AccountInfo;
import com.ixdedex.mobiletalk.manager.MessageSender;
import com.ixdedex.mobiletalk.ui.model.LoginModel;
import com.tencent.imsdk.TIMCallBack;
import com.tencent.imsdk.TIMConversationType;
import com.tencent.imsdk.TIMManager;
import com.tencent.imsdk.TIMMessage;
import com.tencent.imsdk.TIMSdkConfig;
import com.tencent.imsdk.TIMTextElem;
import com.tencent.imsdk.TIMValueCallBack;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import okhttp3.mockwebserver.RecordedRequest;

/**
 * The Tencent IM backend against the IM stand-in, with a friend's own IM client on the other side.
 */
@RunWith(RobolectricTestRunner.class)
public class TencentBackendTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /** A second IM client, signed in as another account. */
    private TIMManager client(String account, List<TIMMessage> inbox) {
        // A TIMManager of its own, initialised with the config shown. Incoming messages are
        // appended to inbox.
        TIMManager client = new TIMManager();
        client.init(app, new TIMSdkConfig(1400179917));
        client.addMessageListener(messages -> inbox.addAll(messages));
        // The callbacks are empty; the test checks results by waiting on their effects instead.
        client.login(account, "sig", new TIMCallBack() {
            public void onError(int code, String desc) {
            }

            public void onSuccess() {
            }
        });
        return client;
    }

    private static ChatModel chat(String chatId) {
        return RealmManager.getRealm().where(ChatModel.class).equalTo("chatId", chatId).findFirst();
    }

    @After
    public void dropTheSender() {
        com.ixdedex.mobiletalk.manager.wsmanager.MessageSender.addListener(null);
        MessageDispatcher.getInstance().clearListeners();
    }

    @Test
    public void itSignsInSendsAndReceivesAndASecondSignInEndsTheSession() throws Exception {
        LoginModel login = TestSupport.signIn("13606010051");
        TencentBackend backend = new TencentBackend();
        // as IMChatService runs a backend
        backend.onCreate();
        backend.connect();
        com.ixdedex.mobiletalk.manager.wsmanager.MessageSender.addListener(backend.getMessageSender());
        MessageDispatcher.getInstance().addListener(backend.createMessageService(app));
        // Device registration is sent with the account's token, so seeing it with the login's
        // authorization shows that connect finished signing in.
        waitFor(() -> {
            RecordedRequest r = server().lastRequest("/userController/registerDevice");
            return r != null && login.getAuthorization().equals(r.getHeader("authorization"));
        });

        List<TIMMessage> friendInbox = new ArrayList<>();
        TIMManager friend = client("206151", friendInbox);
        // buildLinkMessage returns the chat id. The wait until msgState is 1 shows that the send
        // was confirmed.
        String id = MessageSender.buildLinkMessage("206151", "你好", false);
        waitFor(() -> chat(id).getMsgState() == 1);
        assertEquals(1, friendInbox.size());
        String sent = ((TIMTextElem) friendInbox.get(0).getElement(0)).getText();
        // The friend receives the JSON frame as plain text, carrying this chat's id and the
        // recipient account.
        assertTrue(sent.contains("\"id\":\"" + id + "\"") && sent.contains("\"to\":\"206151\""));

        TIMTextElem reply = new TIMTextElem();
        // the IM cloud hands text over HTML-escaped
        reply.setText("{\"type\":17,\"id\":\"tim-1\",\"from\":\"206151\",\"to\":\"" + login.getAccount()
                + "\",\"msgType\":1001,\"text\":\"{\\\"id\\\":\\\"tim-1\\\",\\\"url\\\":\\\"a &amp; b\\\","
                + "\\\"from_account\\\":\\\"206151\\\",\\\"type\\\":1001}\"}");
        // Both elements travel in one TIMMessage, and each becomes its own chat row.
        TIMMessage message = new TIMMessage();
        message.addElement(reply);
        // an escaped entity whose ampersand is escaped again shows as the entity itself
        TIMTextElem entity = new TIMTextElem();
        entity.setText("{\"type\":17,\"id\":\"tim-2\",\"from\":\"206151\",\"to\":\"" + login.getAccount()
                + "\",\"msgType\":1001,\"text\":\"{\\\"id\\\":\\\"tim-2\\\",\\\"url\\\":\\\"a &amp;lt; b\\\","
                + "\\\"from_account\\\":\\\"206151\\\",\\\"type\\\":1001}\"}");
        message.addElement(entity);
        friend.getConversation(TIMConversationType.C2C, login.getAccount()).sendMessage(message, new TIMValueCallBack<TIMMessage>() {
            public void onError(int code, String desc) {
            }

            public void onSuccess(TIMMessage sentMessage) {
            }
        });
        waitFor(() -> chat("tim-1") != null);
        assertEquals("a & b", chat("tim-1").getMsg());
        waitFor(() -> chat("tim-2") != null);
        // Only one level of escaping is undone: "&amp;lt;" becomes "&lt;", not "<".
        assertEquals("a &lt; b", chat("tim-2").getMsg());

        // Signing in as the same account from another client ends the backend's session, and the
        // cleared authorization is how the test sees that.
        client(login.getAccount(), new ArrayList<>());
        waitFor(() -> TextUtils.isEmpty(AccountInfo.getInstance().getAuthorization()));
    }
}

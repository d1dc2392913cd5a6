package com.ixdedex.mobiletalk.ui.activity;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixdedex.core.database.dao.ContactRepository;
import com.ixdedex.core.database.dao.GroupRepository;
import com.ixdedex.localserver.ServerState;
import com.ixdedex.mobiletalk.TestSupport;
import com.ixdedex.mobiletalk.service.RefreshDataJob;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.LinkedHashMap;
import java.util.Map;

/** What the contacts tests share: other accounts on the local server, the app's friend list, dialogs. */
public final class Contacts {

    private Contacts() {
    }

    public static ServerState state() {
        return TestSupport.server().state();
    }

    /** Registers an account on the server (as if it had signed up) and returns it. */
    public static String user(String account, String nickName) {
        synchronized (state()) {
            state().addUser(account, "139" + String.format("%08d", Math.abs(account.hashCode()) % 100000000), nickName);
        }
        return account;
    }

    /** Registers accounts that are friends of me. */
    public static void friends(String me, String... accountsAndNames) {
        for (int i = 0; i < accountsAndNames.length; i += 2) {
            user(accountsAndNames[i], accountsAndNames[i + 1]);
            synchronized (state()) {
                state().befriend(me, accountsAndNames[i]);
            }
        }
    }

    /** A group on the server: its owner first among the members. */
    public static String group(String groupNum, String name, int type, String... members) {
        Map<String, String> alias = new LinkedHashMap<>();
        for (String member : members) {
            alias.put(member, "");
        }
        Map<String, Object> group = new LinkedHashMap<>();
        group.put("groupNum", groupNum);
        group.put("groupName", name);
        group.put("groupOwner", members[0]);
        group.put("groupType", type);
        group.put("groupPhoto", "");
        synchronized (state()) {
            state().groups.put(groupNum, group);
            state().members.put(groupNum, alias);
        }
        return groupNum;
    }

    /** Fetches friends and groups into the account's database as the app does at start. */
    public static void refresh(int contacts, int groups) throws InterruptedException {
        new RefreshDataJob().onRun();
        TestSupport.waitFor(() -> new ContactRepository().findFriends().size() >= contacts
                && new GroupRepository().findAll().size() >= groups);
    }

    /** Clicks the button with this text in the dialog shown last. */
    public static void confirm(String text) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        click(dialog.getWindow().getDecorView(), text);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static boolean click(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view.performClick();
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (click(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** Clicks a view guarded against double clicks (ResourceUtils.isDoubleClick: 1 s of the real clock). */
    public static void tap(View view) throws InterruptedException {
        Thread.sleep(1001);
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static Intent next() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }
}

package com.ixdedex.mobiletalk.ui.activity;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.ixdedex.core.database.dao.ContactRepository;
import com.ixdedex.core.database.dao.GroupRepository;
import com.ixdedex.localserver.ServerState;
import com.ixdedex.mobiletalk.R;
import com.ixdedex.mobiletalk.TestSupport;
import com.ixdedex.mobiletalk.service.RefreshDataJob;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuRecyclerView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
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

    /** Opens the row's swipe menu and clicks its item. */
    public static void swipeMenu(SwipeMenuRecyclerView list, View row, int item) {
        list.smoothOpenRightMenu(list.getChildAdapterPosition(row) - list.getHeaderItemCount());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        list.draw(new Canvas(Bitmap.createBitmap(list.getWidth(), list.getHeight(), Bitmap.Config.ARGB_8888)));
        ((ViewGroup) row.findViewById(com.yanzhenjie.recyclerview.swipe.R.id.swipe_right)).getChildAt(item).performClick();
        shadowOf(Looper.getMainLooper()).idle();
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

    /** Types the text into the editor the screen asked for, confirms and hands its result back. */
    public static InputInfoActivity edit(Activity from, IntentForResult request, String text) throws InterruptedException {
        InputInfoActivity input = Robolectric.buildActivity(InputInfoActivity.class, request.intent).setup().get();
        ((EditText) input.findViewById(R.id.et_input)).setText(text);
        input.findViewById(R.id.tv_sure).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        returnResult(input, from, request);
        return input;
    }

    /** Hands the finished screen's result back to the screen that asked for it. */
    public static void returnResult(Activity from, Activity to, IntentForResult request) throws InterruptedException {
        TestSupport.waitFor(from::isFinishing);
        shadowOf(to).receiveResult(request.intent, shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static String text(Activity screen, int id) {
        return text(screen.getWindow().getDecorView(), id);
    }

    public static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }
}

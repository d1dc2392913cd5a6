/*
 * Drives the profile screen against the local test server. Each edit on the profile starts another
 * screen for a result. The test builds that screen from the captured intent, drives it, and hands
 * its result back with returnResult, so MyActivity's own result handling runs. Each test then
 * checks the profile's text, AccountInfo and the server's user record. The sex change and the
 * watch case act on the profile alone, without another screen.
 */
package com.ixdedex.mobiletalk.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixdedex.core.database.RealmManager;
import com.ixdedex.localserver.ServerState;
import com.ixdedex.mobiletalk.R;
import com.ixdedex.mobiletalk.TestSupport;
import com.ixdedex.mobiletalk.api.UserApi;
import com.ixdedex.mobiletalk.constants.AccountInfo;
import com.ixdedex.mobiletalk.manager.NetworkClient;
import com.ixdedex.mobiletalk.ui.model.LoginModel;
import com.ixdedex.mobiletalk.util.DefaultRealmMigration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.time.Duration;
import java.util.Map;

/** The profile screen (opened from the My tab's header, no extras): avatar, nickname, sex, phone. */
@RunWith(RobolectricTestRunner.class)
public class MyActivityTest {

    /**
     * Clicks one of the latest dialog's buttons by its index in the button row, for example 0 for
     * the first choice.
     */
    private static void pick(int position) {
        LinearLayout buttons = ShadowDialog.getLatestDialog().findViewById(R.id.ll_alert_buttons);
        buttons.getChildAt(position).performClick();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Hands the finished screen's result back to the screen that asked for it. */
    private static void returnResult(Activity from, Activity to, IntentForResult request) throws InterruptedException {
        // The result is only final once the screen finishes, and it is delivered with the original
        // request intent so the request code matches.
        TestSupport.waitFor(from::isFinishing);
        shadowOf(to).receiveResult(request.intent, shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
    }

    @Test
    public void aPhotoTakenForTheAvatarIsCompressedUploadedAndBecomesThePortrait() throws Exception {
        LoginModel me = TestSupport.signIn("13900001121");
        MyActivity my = Robolectric.buildActivity(MyActivity.class).setup().get();
        my.findViewById(R.id.llyt_avatar).performClick();
        pick(0);
        IntentForResult camera = shadowOf(my).getNextStartedActivityForResult();
        // The camera screen is started with request code 1001 and asked, through an extra, for a
        // picture only.
        assertEquals(1001, camera.requestCode);
        assertTrue(camera.intent.getBooleanExtra("key_is_only_picture", false));

        PhotoGraphActivity photo = Robolectric.buildActivity(PhotoGraphActivity.class, camera.intent).setup().get();
        ViewGroup cameraBar = (ViewGroup) ((ViewGroup) photo.findViewById(R.id.cv_view)).getChildAt(0);
        // The second child of the camera view's first child is clicked; that click finishes the
        // photo screen with a result, which returnResult waits for.
        cameraBar.getChildAt(1).performClick();
        returnResult(photo, my, camera);

        ServerState state = TestSupport.server().state();
        Map<String, Object> user = state.users.get(me.getAccount());
        // portraitUri is empty until the upload ends, and then holds the key of the stored file.
        TestSupport.waitFor(() -> !"".equals(user.get("portraitUri")));
        String key = (String) user.get("portraitUri");
        assertTrue(state.files.get(key).length > 0);
        // AccountInfo takes the new key after the server has it, so this is awaited too.
        TestSupport.waitFor(() -> key.equals(AccountInfo.getInstance().getPortraitUri()));
    }

    @Test
    public void aPhotoPathWithNoFileClosesTheUploadPrompt() throws Exception {
        TestSupport.signIn("13900001126");
        MyActivity my = Robolectric.buildActivity(MyActivity.class).setup().get();
        my.findViewById(R.id.llyt_avatar).performClick();
        pick(0);
        IntentForResult camera = shadowOf(my).getNextStartedActivityForResult();
        String gone = new File(my.getCacheDir(), "gone.jpg").getPath();
        // A path in the cache directory with no file is handed back as the camera result, without
        // the photo screen.
        shadowOf(my).receiveResult(camera.intent, Activity.RESULT_OK, new Intent().putExtra("path", gone));
        // Runs the work the result posted to the main thread before the prompt is inspected.
        shadowOf(Looper.getMainLooper()).idle();

        Dialog prompt = ShadowDialog.getLatestDialog();
        assertEquals("上传中...", ((TextView) prompt.findViewById(com.ixdedex.core.R.id.tv_prompt)).getText().toString());
        // The upload prompt was created with this text but is already closed when no file exists.
        assertFalse(prompt.isShowing());
    }

    @Test
    public void theNicknameIsEditedElsewhereAndShownOnReturn() throws Exception {
        LoginModel me = TestSupport.signIn("13900001122");
        MyActivity my = Robolectric.buildActivity(MyActivity.class).setup().get();
        assertEquals(me.getNickName(), text(my, R.id.tv_nickname));
        assertEquals(me.getAccount(), text(my, R.id.tv_account));

        my.findViewById(R.id.rlyt_nickname).performClick();
        IntentForResult edit = shadowOf(my).getNextStartedActivityForResult();
        assertEquals(1003, edit.requestCode);
        // The input screen is started with request code 1003 and type 503.
        assertEquals(503, edit.intent.getIntExtra("type", 0));
        InputInfoActivity input = Robolectric.buildActivity(InputInfoActivity.class, edit.intent).setup().get();
        ((EditText) input.findViewById(R.id.et_input)).setText("小红");
        input.findViewById(R.id.tv_sure).performClick();
        // Advancing the main looper 100 ms lets work posted after the sure click run, before the
        // test waits for the screen to finish.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        returnResult(input, my, edit);

        assertEquals("小红", text(my, R.id.tv_nickname));
        assertEquals("小红", TestSupport.server().state().users.get(me.getAccount()).get("nickName"));
    }

    @Test
    public void theChosenSexShowsAtOnceAndIsKeptOnceTheServerHasIt() throws Exception {
        LoginModel me = TestSupport.signIn("13900001123");
        MyActivity my = Robolectric.buildActivity(MyActivity.class).setup().get();
        // A freshly signed-in account shows this sex before any change.
        assertEquals("男", text(my, R.id.tv_sex));

        my.findViewById(R.id.rlyt_sex).performClick();
        pick(1);

        // The label changes before the server replies, while AccountInfo below changes only after
        // it.
        assertEquals("女", text(my, R.id.tv_sex));
        TestSupport.waitFor(() -> AccountInfo.getInstance().getSex() == 2);
        // The server receives only the changed field.
        assertEquals("sex=2", TestSupport.lastBody("/userInfoController/updateUserInfo"));
        assertEquals(2, TestSupport.server().state().users.get(me.getAccount()).get("sex"));
    }

    @Test
    public void aBoundPhoneIsMaskedAndChangedThroughTheBindScreen() throws Exception {
        TestSupport.signIn("13900001124");
        MyActivity my = Robolectric.buildActivity(MyActivity.class).setup().get();
        assertEquals("13900001124", text(my, R.id.tv_phone));
        my.findViewById(R.id.rlyt_phone).performClick();
        assertEquals(View.VISIBLE, my.findViewById(R.id.llyt_phone).getVisibility());
        // The number is masked, keeping its first three and last two digits: 13900001124 becomes
        // 139******24.
        assertEquals("139******24", text(my, R.id.tv_num));
        // Back closes the phone panel first, not the screen.
        my.onBackPressed();
        assertEquals(View.GONE, my.findViewById(R.id.llyt_phone).getVisibility());

        my.findViewById(R.id.rlyt_phone).performClick();
        my.findViewById(R.id.tv_change).performClick();
        assertEquals(View.GONE, my.findViewById(R.id.llyt_phone).getVisibility());
        IntentForResult bind = shadowOf(my).getNextStartedActivityForResult();
        assertEquals(1004, bind.requestCode);
        BindPhoneActivity bindPhone = Robolectric.buildActivity(BindPhoneActivity.class, bind.intent).setup().get();
        ((EditText) bindPhone.findViewById(R.id.et_phone)).setText("13900009124");
        // The bind screen drops a click within a second of the last one by wall clock, so the test
        // waits first.
        Thread.sleep(1001);
        bindPhone.findViewById(R.id.tv_verify).performClick();
        TestSupport.waitFor(() -> TestSupport.server().lastSmsCode("13900009124") != null);
        ((EditText) bindPhone.findViewById(R.id.et_verify)).setText(TestSupport.server().lastSmsCode("13900009124"));
        Thread.sleep(1001);
        bindPhone.findViewById(R.id.tv_sure).performClick();
        returnResult(bindPhone, my, bind);

        assertEquals("13900009124", text(my, R.id.tv_phone));
    }

    @Test
    public void anAccountWithoutAPhoneGoesStraightToBinding() throws Exception {
        ServerState state = TestSupport.server().state();
        synchronized (state) {
            state.addUser("w1125", "", "手表");
            // The user has an empty phone and a session registered directly on the server, with no
            // login.
            state.sessions.put("session-w1125", "w1125");
        }
        // A watch registered elsewhere: its stored session is checked as the splash screen does.
        AccountInfo.getInstance().setAuthorization("session-w1125");
        LoginModel watch = NetworkClient.getInstance().create(UserApi.class).getBaseUserInfo().execute().body().data;
        // The account's Realm is set up before its data is stored in AccountInfo.
        RealmManager.setupRealm(watch.getAccount(), 1, new DefaultRealmMigration());
        AccountInfo.getInstance().setData(watch);

        MyActivity my = Robolectric.buildActivity(MyActivity.class).setup().get();
        assertEquals("未绑定", text(my, R.id.tv_phone));
        my.findViewById(R.id.rlyt_phone).performClick();

        IntentForResult bind = shadowOf(my).getNextStartedActivityForResult();
        assertEquals(BindPhoneActivity.class.getName(), bind.intent.getComponent().getClassName());
        assertEquals(1004, bind.requestCode);
        // With no phone, the number panel is skipped and the bind screen starts at once.
        assertEquals(View.GONE, my.findViewById(R.id.llyt_phone).getVisibility());
    }
}

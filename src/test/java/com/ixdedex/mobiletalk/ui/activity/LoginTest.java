/*
 * Drives the login screens under Robolectric against the local test server. Each test opens a
 * screen with LoginSteps.open, clicks its views, then checks three things: the intent the app
 * asked Android to start (read by nextStarted), the request body the server last received, and
 * what AccountInfo and the server state hold afterwards. Clicks on the login hub, SMS and bind
 * screens go through LoginSteps.tap, which spaces them more than a second apart. Tests that check
 * a login clear AccountInfo's authorization first, and each test uses its own phone numbers on the
 * shared server.
 */
package com.ixdedex.mobiletalk.ui.activity;

import static com.ixdedex.mobiletalk.TestSupport.lastBody;
import static com.ixdedex.mobiletalk.TestSupport.server;
import static com.ixdedex.mobiletalk.TestSupport.signIn;
import static com.ixdedex.mobiletalk.TestSupport.waitFor;
import static com.ixdedex.mobiletalk.ui.activity.LoginSteps.allowWarning;
import static com.ixdedex.mobiletalk.ui.activity.LoginSteps.nextStarted;
import static com.ixdedex.mobiletalk.ui.activity.LoginSteps.open;
import static com.ixdedex.mobiletalk.ui.activity.LoginSteps.tap;
import static com.ixdedex.mobiletalk.ui.activity.LoginSteps.warning;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.ixdedex.mobiletalk.R;
import com.ixdedex.mobiletalk.constants.AccountInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.Map;

/** The account and SMS login path: launcher, account input, the secondary login hub, SMS login. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    /**
     * The application's shadow is used to grant permissions and to read the activities the app
     * asked to start.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /** The code button counts the minute down until another code may be asked for. */
    private static boolean counting(Activity screen) {
        // The pattern accepts "0s" through "69s", so a button counting down, say "59s", matches,
        // while its label before any code is asked for does not.
        return ((TextView) screen.findViewById(R.id.tv_verify)).getText().toString().matches("[1-6]?[0-9]s");
    }

    @Test
    public void launcherOpensRegisterLoginAndScan() throws Exception {
        // The camera permission is granted up front so the scan button can go straight to the
        // capture screen that the last assertion expects.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        LauncherActivity launcher = open(LauncherActivity.class, new Intent());
        launcher.findViewById(R.id.tv_register).performClick();
        // nextStarted takes intents off the queue one at a time, so each assertion reads the
        // intent started by the click just before it.
        assertEquals(SelectSexActivity.class.getName(), nextStarted().getComponent().getClassName());
        launcher.findViewById(R.id.tv_login).performClick();
        assertEquals(InputAccountActivity.class.getName(), nextStarted().getComponent().getClassName());
        launcher.findViewById(R.id.iv_scan).performClick();
        // The capture screen is started for a result by the launcher itself, so it is read from
        // the launcher's shadow, not the application's queue.
        assertEquals(CaptureActivity.class.getName(), shadowOf(launcher).getNextStartedActivityForResult().intent.getComponent().getClassName());
    }

    @Test
    public void aRegisteredPhoneGoesOnToTheSecondaryLogin() throws Exception {
        // The phone must be known to the server before the lookup; the sid put on its record is
        // expected back as the hub's "sid" extra.
        Map<String, Object> user = server().state().addUser("700001", "13800070001", "小明");
        user.put("sid", "voice1");
        InputAccountActivity input = open(InputAccountActivity.class, new Intent());
        ((EditText) input.findViewById(R.id.et_account)).setText("13800070001");
        input.findViewById(R.id.tv_next).performClick();

        Intent next = nextStarted();
        assertEquals(SecondaryLoginActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("account=13800070001", lastBody("/userController/beforeLogin"));
        // The hub receives the account number, not the phone, together with type 1.
        assertEquals(1, next.getIntExtra("type", 0));
        assertEquals("700001", next.getStringExtra("account"));
        assertEquals("voice1", next.getStringExtra("sid"));
    }

    @Test
    public void anUnregisteredAccountIsRefused() throws Exception {
        // No user is added for this number, so the server's lookup refuses it.
        InputAccountActivity input = open(InputAccountActivity.class, new Intent());
        ((EditText) input.findViewById(R.id.et_account)).setText("13899999999");
        input.findViewById(R.id.tv_next).performClick();

        // The reply arrives off the main thread, so the test waits for the alert dialog instead of
        // checking at once.
        waitFor(() -> ShadowDialog.getLatestDialog() != null);
        assertEquals(app.getString(R.string.tips_notregister),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_alert_msg)).getText().toString());
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void theSecondaryLoginOffersVoiceSmsSwitchAndScan() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        // The hub is opened with the extras the input screen sends, plus phoneNum, which it shows.
        SecondaryLoginActivity hub = open(SecondaryLoginActivity.class, new Intent().putExtra("type", 1)
                .putExtra("phoneNum", "13800070002").putExtra("account", "700002").putExtra("sid", "voice2"));
        assertEquals("13800070002", ((TextView) hub.findViewById(R.id.tv_account)).getText().toString());

        tap(hub.findViewById(R.id.tv_voice));
        Intent voice = nextStarted();
        assertEquals(VoiceActivity.class.getName(), voice.getComponent().getClassName());
        // The voice screen receives the hub's sid as "authId" and the pinned sst value 4.
        assertEquals(4, voice.getIntExtra("sst", 0));
        assertEquals("voice2", voice.getStringExtra("authId"));
        assertEquals("700002", voice.getStringExtra("account"));

        tap(hub.findViewById(R.id.tv_phone));
        Intent sms = nextStarted();
        assertEquals(PhoneLoginActivity.class.getName(), sms.getComponent().getClassName());
        assertEquals("13800070002", sms.getStringExtra("phoneNum"));

        tap(hub.findViewById(R.id.tv_switch));
        assertEquals(LauncherActivity.class.getName(), nextStarted().getComponent().getClassName());

        hub.findViewById(R.id.iv_scan).performClick();
        assertEquals(CaptureActivity.class.getName(), shadowOf(hub).getNextStartedActivityForResult().intent.getComponent().getClassName());
    }

    @Test
    public void smsLoginSignsInAndOpensHome() throws Exception {
        // Clearing first means the session checked at the end can only have come from this login.
        AccountInfo.getInstance().clearAuthorization();
        server().state().addUser("700003", "13800070003", "小红");
        PhoneLoginActivity login = open(PhoneLoginActivity.class, new Intent().putExtra("phoneNum", "13800070003"));
        tap(login.findViewById(R.id.tv_verify));
        // Waiting for both the issued code and the countdown ensures the code request has
        // completed before the code is typed.
        waitFor(() -> server().lastSmsCode("13800070003") != null && counting(login));

        ((EditText) login.findViewById(R.id.et_verify)).setText(server().lastSmsCode("13800070003"));
        tap(login.findViewById(R.id.tv_sure));
        Intent home = nextStarted();
        assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
        assertEquals("700003", AccountInfo.getInstance().getAccount());
        // The token the app stored must be a key of the server's session map, so it is a live
        // session.
        assertTrue(server().state().sessions.containsKey(AccountInfo.getInstance().getAuthorization()));
    }

    @Test
    public void aWrongSmsCodeIsRefused() throws Exception {
        AccountInfo.getInstance().clearAuthorization();
        server().state().addUser("700004", "13800070004", "小刚");
        PhoneLoginActivity login = open(PhoneLoginActivity.class, new Intent().putExtra("phoneNum", "13800070004"));
        tap(login.findViewById(R.id.tv_verify));
        waitFor(() -> server().lastSmsCode("13800070004") != null);
        // Re-enables toasts and waits out the 1.5 s guard, so the warning shown after the wrong
        // code is not dropped.
        allowWarning();
        ((EditText) login.findViewById(R.id.et_verify)).setText("0000".equals(server().lastSmsCode("13800070004")) ? "1111" : "0000");
        tap(login.findViewById(R.id.tv_sure));

        // The test waits both for the request to reach the server and for the warning toast, which
        // appears only after the reply.
        waitFor(() -> server().lastRequest("/userController/loginOfAppPhone") != null && "验证码错误".equals(warning()));
        assertNull(shadowOf(app).getNextStartedActivity());
        // After clearAuthorization the value is the empty string, and a refused login leaves it
        // that way.
        assertEquals("", AccountInfo.getInstance().getAuthorization());
    }

    @Test
    public void bindPhoneSendsACodeAndBindsTheNumber() throws Exception {
        // The account signs in with one number and then binds a different one.
        signIn("13800070060");
        BindPhoneActivity bind = open(BindPhoneActivity.class, new Intent());
        ((EditText) bind.findViewById(R.id.et_phone)).setText("13800070061");
        tap(bind.findViewById(R.id.tv_verify));
        waitFor(() -> server().lastSmsCode("13800070061") != null && counting(bind));

        ((EditText) bind.findViewById(R.id.et_verify)).setText(server().lastSmsCode("13800070061"));
        tap(bind.findViewById(R.id.tv_sure));
        // A successful bind finishes the screen with RESULT_OK, so the test waits for it to
        // finish.
        waitFor(bind::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(bind).getResultCode());
        assertEquals("13800070061", AccountInfo.getInstance().getPhoneNum());
        // The server's user record must now carry the new number too.
        assertEquals("13800070061", server().state().users.get(AccountInfo.getInstance().getAccount()).get("phoneNum"));
    }

    @Test
    public void bindPhoneRefusesAMalformedNumber() throws Exception {
        signIn("13800070062");
        BindPhoneActivity bind = open(BindPhoneActivity.class, new Intent());
        // Toasts are re-enabled before the click, since the warning is read right after it.
        allowWarning();
        ((EditText) bind.findViewById(R.id.et_phone)).setText("1380007");
        tap(bind.findViewById(R.id.tv_verify));
        assertEquals("请输入正确的手机号", warning());
        // Seven digits are rejected on the screen, and the assertion is made straight after the
        // click with no wait; no code is issued for them.
        assertNull(server().lastSmsCode("1380007"));
    }
}

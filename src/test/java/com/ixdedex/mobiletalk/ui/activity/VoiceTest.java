/*
 * Drives the voiceprint screens end to end against the test server and the voiceprint SDK:
 * registration from the sex picker through two enrolment takes and one verifying take, voice
 * login, refusal of a different voice, the ring animation while recording, the microphone
 * permission request, and a password reset that polls until the master approves and then
 * re-enrols. Every take on a screen goes through speak(), which feeds synthetic PCM to PcmRecorder
 * and presses the record button. cloud() talks to the SDK directly, to enrol or check a voice
 * outside the screens. grantMicrophone() signs out before each test, and silence() removes the fed
 * audio and any Rx scheduler override after it.
 */
package com.ixdedex.mobiletalk.ui.activity;

import static com.ixdedex.mobiletalk.TestSupport.lastBody;
import static com.ixdedex.mobiletalk.TestSupport.server;
import static com.ixdedex.mobiletalk.TestSupport.waitFor;
import static com.ixdedex.mobiletalk.ui.activity.LoginSteps.nextStarted;
import static com.ixdedex.mobiletalk.ui.activity.LoginSteps.open;
import static com.ixdedex.mobiletalk.ui.activity.LoginSteps.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.iflytek.cloud.IdentityListener;
import com.iflytek.cloud.IdentityResult;
import com.iflytek.cloud.IdentityVerifier;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.record.PcmRecorder;
import com.ixdedex.mobiletalk.R;
import com.ixdedex.mobiletalk.constants.AccountInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.TestScheduler;

/** Voiceprint screens: register (sex, enrol, registerApp2), voice login, password reset. */
@RunWith(RobolectricTestRunner.class)
public class VoiceTest {

    /** Two speakers: harmonics of a low and a high voice, 16 kHz 16-bit PCM, 1.5 s. */
    private static final byte[] ME = voice(110, 1.0);
    /**
     * SOMEONE_ELSE differs from ME both in pitch (260 Hz against 110 Hz) and in how fast its upper
     * harmonics fade (rolloff 2 against 1), so the two buffers differ in fundamental and in
     * spectral shape.
     */
    private static final byte[] SOMEONE_ELSE = voice(260, 2.0);

    /**
     * Builds mono PCM as a sum of the harmonics of pitch that lie below 4 kHz, each harmonic k
     * weighted by 1/k^rolloff, and stores the samples as little-endian 16-bit values.
     */
    private static byte[] voice(double pitch, double rolloff) {
        // 16000 * 3 bytes hold 24000 two-byte samples, which is 1.5 s at 16000 samples per second.
        byte[] pcm = new byte[16000 * 3];
        for (int i = 0; i < pcm.length / 2; i++) {
            double sample = 0;
            // Harmonics stop below 4000 Hz, half the sample rate: for pitch 110 that is k = 1..36
            // (36 × 110 = 3960), and for pitch 260 it is k = 1..15 (15 × 260 = 3900).
            for (int k = 1; k * pitch < 4000; k++) {
                sample += Math.sin(2 * Math.PI * k * pitch * i / 16000) / Math.pow(k, rolloff);
            }
            // Scaling by 6000 keeps the peak inside a short: for pitch 110 with rolloff 1 the
            // weights 1/k sum to about 4.2, so the peak is at most about 25000. The cast truncates
            // toward zero.
            short value = (short) (sample * 6000);
            // The low byte goes first and the high byte second, which makes the buffer
            // little-endian.
            pcm[2 * i] = (byte) value;
            pcm[2 * i + 1] = (byte) (value >> 8);
        }
        return pcm;
    }

    @Before
    public void grantMicrophone() {
        // Every test starts with the microphone and storage granted and with no stored
        // authorization, so the refusal test can check that no sign-in happened.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        AccountInfo.getInstance().clearAuthorization();
    }

    @After
    public void silence() {
        // Clears the audio fed to the recorder and the scheduler override from the reset test, so
        // neither carries over into the next test.
        PcmRecorder.setSource(null);
        RxJavaPlugins.reset();
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** Holds the record button past half a second (wall clock), the microphone hearing that voice. */
    private static void speak(VoiceActivity screen, byte[] pcm) throws InterruptedException {
        // Runs all pending main-thread work before the take, so the screen's own setup has
        // finished when the button is pressed.
        shadowOf(Looper.getMainLooper()).idle();
        PcmRecorder.setSource(pcm);
        // The record button is the first child of the ring view.
        View button = ((ViewGroup) screen.findViewById(R.id.rvv_voice)).getChildAt(0);
        button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // Advancing the looper above does not lengthen the hold as the view measures it; this real
        // sleep is what takes the press past half a second.
        Thread.sleep(500);
        button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        // Runs the work posted in reaction to the release, so callers can inspect the screen and
        // any activity it started.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** One session of the voiceprint cloud (where the account enrolled when it registered): its result. */
    private static String cloud(String session, String authId, byte[] pcm) {
        // A one-element array lets the anonymous listener store the result. It stays null if no
        // callback has run by the idle below.
        String[] outcome = new String[1];
        // The init listener ignores its code.
        IdentityVerifier cloud = IdentityVerifier.createVerifier(RuntimeEnvironment.getApplication(), code -> {
        });
        // The tests pass "enroll" or "verify" as sst. auth_id names the voiceprint that is
        // enrolled or checked.
        cloud.setParameter("sst", session);
        cloud.setParameter("auth_id", authId);
        cloud.startWorking(new IdentityListener() {
            @Override
            public void onResult(IdentityResult result, boolean last) {
                outcome[0] = result.getResultString();
            }

            @Override
            public void onError(SpeechError error) {
                // An error comes back as "error " plus its code, so a caller that looks for
                // "accepted" treats it as a failure.
                outcome[0] = "error " + error.getErrorCode();
            }

            @Override
            public void onEvent(int type, int arg1, int arg2, android.os.Bundle bundle) {
            }
        });
        // The whole buffer goes in one write, and stopWrite then ends the take.
        cloud.writeData("ivp", "rgn=1,", pcm, 0, pcm.length);
        cloud.stopWrite("ivp");
        // Idling the main looper lets the listener callbacks run before outcome is read.
        shadowOf(Looper.getMainLooper()).idle();
        return outcome[0];
    }

    @Test
    public void registerEnrolsTheVoiceAndSignsInAsANewAccount() throws Exception {
        SelectSexActivity sex = open(SelectSexActivity.class, new Intent());
        sex.findViewById(R.id.tv_girl).performClick();
        VoiceActivity enrol = open(VoiceActivity.class, nextStarted());
        shadowOf(Looper.getMainLooper()).idle();
        // Before the first take the screen shows an 8-character text to read aloud.
        assertEquals(8, text(enrol, R.id.tv_random).length());
        speak(enrol, ME);
        // After the first take the screen asks for a second one.
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.voice_verify_tips_again), text(enrol, R.id.tv_tips));
        speak(enrol, ME);

        // The second take starts the result screen. Its intent carries the new voiceprint id as
        // "authId", which the assertions below compare with what the server received.
        Intent result = nextStarted();
        VoiceResultActivity enrolled = open(VoiceResultActivity.class, result);
        enrolled.findViewById(R.id.tv_start).performClick();
        VoiceActivity verify = open(VoiceActivity.class, nextStarted());
        speak(verify, ME);

        // The verifying take after enrolment lands on the home screen.
        assertEquals(HomeActivity.class.getName(), nextStarted().getComponent().getClassName());
        String sid = result.getStringExtra("authId");
        // Picking the girl option sends sex=2 together with the new sid.
        assertEquals("sid=" + sid + "&sex=2", lastBody("/userController/registerApp2"));
        assertEquals(sid, server().state().users.get(AccountInfo.getInstance().getAccount()).get("sid"));
    }

    @Test
    public void voiceLoginVerifiesTheVoiceAndSignsIn() throws Exception {
        // The account already owns a voiceprint id. Enrolling ME under that id in the cloud first
        // gives the login take something to match.
        server().state().addUser("700020", "13800070020", "小明").put("sid", "sid700020");
        cloud("enroll", "sid700020", ME);
        // sst 4 with the account's authId opens the screen for login. Every login intent in these
        // tests passes sex as -1.
        VoiceActivity login = open(VoiceActivity.class, new Intent().putExtra("sst", 4)
                .putExtra("authId", "sid700020").putExtra("account", "700020").putExtra("sex", -1));
        speak(login, ME);

        assertEquals(HomeActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertEquals("sid=sid700020&account=700020", lastBody("/userController/loginOfAppAudio2"));
        assertEquals("700020", AccountInfo.getInstance().getAccount());
    }

    @Test
    public void theRingsAroundTheButtonMoveWhileTheVoiceIsRecorded() throws Exception {
        server().state().addUser("700022", "13800070022", "小刚").put("sid", "sid700022");
        VoiceActivity login = open(VoiceActivity.class, new Intent().putExtra("sst", 4)
                .putExtra("authId", "sid700022").putExtra("account", "700022").putExtra("sex", -1));
        // Unlike speak(), this press is held and never released, so the ring view can be drawn
        // while recording is in progress.
        shadowOf(Looper.getMainLooper()).idle();
        PcmRecorder.setSource(ME);
        ViewGroup rings = login.findViewById(R.id.rvv_voice);
        View button = rings.getChildAt(0);
        button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // Drawing the window into a 480×800 bitmap makes the ring view draw. The further 80 ms of
        // looper time lets its animation advance before its count field is read by reflection.
        login.getWindow().getDecorView().draw(new Canvas(Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888)));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(80));
        assertEquals(2, (int) ReflectionHelpers.getField(rings, "count"));
        // Cancelling the press ends the take, so no recording is left running when the test ends.
        button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_CANCEL, 0, 0, 0));
    }

    @Test
    public void anotherVoiceIsRefused() throws Exception {
        server().state().addUser("700021", "13800070021", "小红").put("sid", "sid700021");
        cloud("enroll", "sid700021", ME);
        VoiceActivity login = open(VoiceActivity.class, new Intent().putExtra("sst", 4)
                .putExtra("authId", "sid700021").putExtra("account", "700021").putExtra("sex", -1));
        // The voiceprint was enrolled from ME, and the take plays SOMEONE_ELSE.
        speak(login, SOMEONE_ELSE);

        assertEquals(View.VISIBLE, login.findViewById(R.id.tv_error).getVisibility());
        // After the refusal the error text is visible, no screen has started, and the
        // authorization is still the cleared value set in grantMicrophone().
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        assertEquals("", AccountInfo.getInstance().getAuthorization());
    }

    @Test
    public void passwordResetWaitsForTheMasterThenReEnrolsAndSignsIn() throws Exception {
        // The reset polling runs on the computation scheduler. Here that scheduler is replaced by
        // a manual clock that moves only when the test advances it.
        TestScheduler clock = new TestScheduler();
        RxJavaPlugins.setComputationSchedulerHandler(scheduler -> clock);
        server().state().addUser("700030", "13800070030", "妈妈");
        // The child is linked to the master account through masterAccount and starts with an old
        // sid, which re-enrolment must replace.
        Map<String, Object> child = server().state().addUser("700031", "13800070031", "小明");
        child.put("sid", "old700031");
        child.put("masterAccount", "700030");
        // type 2, with the child's account, old sid and master, opens the hub for the child's
        // reset.
        SecondaryLoginActivity hub = open(SecondaryLoginActivity.class, new Intent().putExtra("type", 2)
                .putExtra("account", "700031").putExtra("sid", "old700031").putExtra("masterAccount", "700030"));
        tap(hub.findViewById(R.id.tv_reset));
        // The reset request names only the child's account.
        waitFor(() -> "account=700031".equals(lastBody("/userController/applyUpdatePwd")));

        // Marks the reset as approved on the server, which the next poll reads.
        child.put("isResetPwd", 1);
        // each poll's answer is read on the main thread before the next is timed: step five seconds at a time
        Intent[] next = new Intent[1];
        waitFor(() -> {
            if (next[0] == null) {
                // The clock is advanced only while no activity has started yet, so polling stops
                // at the first start instead of running on.
                clock.advanceTimeBy(5, TimeUnit.SECONDS);
                next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            }
            return next[0] != null;
        });
        Intent reEnrol = next[0];
        // sst 1 opens the voice screen for re-enrolment.
        assertEquals(1, reEnrol.getIntExtra("sst", 0));
        VoiceActivity enrol = open(VoiceActivity.class, reEnrol);
        speak(enrol, ME);
        speak(enrol, ME);
        Intent result = nextStarted();
        open(VoiceResultActivity.class, result).findViewById(R.id.tv_start).performClick();
        VoiceActivity verify = open(VoiceActivity.class, nextStarted());
        speak(verify, ME);

        assertEquals(HomeActivity.class.getName(), nextStarted().getComponent().getClassName());
        String sid = result.getStringExtra("authId");
        // The new sid replaces the old one both in the request body and in the server's stored
        // account.
        assertEquals("sid=" + sid + "&account=700031", lastBody("/userInfoController/replaceSpeakinPwd2"));
        assertEquals(sid, child.get("sid"));
        assertEquals("700031", AccountInfo.getInstance().getAccount());
        // The new voiceprint in the cloud accepts ME.
        assertTrue(cloud("verify", sid, ME).contains("accepted"));
    }

    @Test
    public void recordingWithoutTheMicrophoneAsksForIt() throws Exception {
        VoiceActivity login = open(VoiceActivity.class, new Intent().putExtra("sst", 4)
                .putExtra("authId", "sid700022").putExtra("account", "700022").putExtra("sex", -1));
        // The permission is denied only after the screen has opened, so it is the take that runs
        // into the missing microphone.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.RECORD_AUDIO);
        speak(login, ME);
        // The started permission request lists RECORD_AUDIO under KEY_INPUT_PERMISSIONS.
        assertTrue(Arrays.asList(nextStarted().getStringArrayExtra("KEY_INPUT_PERMISSIONS")).contains(Manifest.permission.RECORD_AUDIO));
    }
}

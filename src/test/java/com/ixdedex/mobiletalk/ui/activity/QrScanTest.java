/*
 * Covers the QR scanner and what the app does with the text it reads, under Robolectric with
 * native graphics and a camera shadow. The camera test draws a code into a preview frame and
 * passes it to the preview callback. The album test hands the capture screen a picked file. The
 * routing tests answer the scanner's start-for-result with an intent carrying the text, then check
 * the request the app sent to the local server and the screen or dialog that follows. Scanned URLs
 * are told apart by the part after the scan prefix: watchlogin, synthetical, account and chatID. A
 * URL on any other host is refused. The card test decodes the shown QR image and maps its token
 * back to an account through the server's token table.
 */
package com.ixdedex.mobiletalk.ui.activity;

import static com.ixdedex.mobiletalk.TestSupport.lastBody;
import static com.ixdedex.mobiletalk.TestSupport.server;
import static com.ixdedex.mobiletalk.TestSupport.signIn;
import static com.ixdedex.mobiletalk.TestSupport.waitFor;
import static com.ixdedex.mobiletalk.ui.activity.LoginSteps.allowWarning;
import static com.ixdedex.mobiletalk.ui.activity.LoginSteps.nextStarted;
import static com.ixdedex.mobiletalk.ui.activity.LoginSteps.open;
import static com.ixdedex.mobiletalk.ui.activity.LoginSteps.warning;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Environment;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.google.zxing.qrcode.QRCodeWriter;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.ixdedex.mobiletalk.R;
import com.ixdedex.mobiletalk.constants.AccountInfo;
import com.ixdedex.mobiletalk.google.zxing.decoding.BitmapLuminanceSource;
import com.ixdedex.mobiletalk.google.zxing.encoding.QrCodeEncoder;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;

/** The QR scanner (camera and album), the routing of what it read, my QR card, helping a watch log in. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = CameraDevice.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class QrScanTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /** The scanner's beep. */
    @Before
    public void sounds() {
        // Gives the shadow player media info for any source: 200 ms long with no preparation
        // delay, so the scanner's beep can be set up and played.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(200, 0));
    }

    /** Scans from that screen: the scanner is asked for, and gives back the text. */
    private static void scanned(Activity screen, String text) {
        // Camera permission is granted first, so the scan tap starts the scanner directly.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        screen.findViewById(R.id.iv_scan).performClick();
        // The scanner is started for a result. The application-level record of the same start is
        // taken off as well, so later reads of started activities do not return the scanner again.
        ShadowActivity.IntentForResult scanner = shadowOf(screen).getNextStartedActivityForResult();
        shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(CaptureActivity.class.getName(), scanner.intent.getComponent().getClassName());
        // The scan comes back as RESULT_OK with the text under qr_scan_result, the extra the
        // capture screen itself sets in the tests below.
        shadowOf(screen).receiveResult(scanner.intent, Activity.RESULT_OK, new Intent().putExtra("qr_scan_result", text));
    }

    private static String read(Bitmap picture) throws Exception {
        // the picture is the code alone, which the finder-pattern search misses for a few codes with a 1-module margin
        return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(new BitmapLuminanceSource(picture))),
                java.util.Collections.singletonMap(com.google.zxing.DecodeHintType.PURE_BARCODE, Boolean.TRUE)).getText();
    }

    @Test
    public void theCameraReadsACode() throws Exception {
        CaptureActivity capture = open(CaptureActivity.class, new Intent().putExtra("type", 0));
        SurfaceHolder holder = ((SurfaceView) capture.findViewById(R.id.scanner_view)).getHolder();
        // The fake surface holder does not run its callbacks by itself. Calling surfaceCreated by
        // hand makes the capture screen open the camera, after which CameraDevice.opened holds it.
        for (SurfaceHolder.Callback callback : shadowOf((SurfaceView) capture.findViewById(R.id.scanner_view)).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(holder);
        }
        Camera.Size size = CameraDevice.opened.getParameters().getPreviewSize();
        // Allocates a YUV 4:2:0 frame: width*height luma bytes plus half as many chroma bytes. For
        // example, 640x480 gives 307200 + 153600 = 460800 bytes. Filling it with 255 makes the
        // luma plane white.
        byte[] frame = new byte[size.width * size.height * 3 / 2];
        java.util.Arrays.fill(frame, (byte) 255);
        BitMatrix code = new QRCodeWriter().encode("http://qr.example/scan/chatID=G1", BarcodeFormat.QR_CODE, 200, 200);
        for (int y = 0; y < 200; y++) {
            for (int x = 0; x < 200; x++) {
                if (code.get(x, y)) {
                    // Each dark module of the 200x200 code becomes a black luma pixel, centred in
                    // the frame. For a 640x480 preview, the code's top-left lands at column 220,
                    // row 140. The preview must be at least 200x200, or the index falls outside
                    // the frame. Only the luma plane is written.
                    frame[(size.height / 2 - 100 + y) * size.width + size.width / 2 - 100 + x] = 0;
                }
            }
        }
        // Delivers the frame to the preview callback, as the camera would.
        shadowOf(CameraDevice.opened).invokePreviewCallback(frame);

        // The result is not set synchronously with the callback, so the test waits for the screen
        // to finish with the text as its result.
        waitFor(capture::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(capture).getResultCode());
        assertEquals("http://qr.example/scan/chatID=G1", shadowOf(capture).getResultIntent().getStringExtra("qr_scan_result"));
    }

    @Test
    public void theAlbumReadsACodeFromAPicture() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        File picture = new File(app.getCacheDir(), "code.png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            // A 400-pixel code made by the app's own encoder, saved as PNG in the cache directory
            // for the album pick.
            QrCodeEncoder.createQrCode("http://qr.example/scan/watchlogin=W1", 400).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        CaptureActivity capture = open(CaptureActivity.class, new Intent().putExtra("type", 0));
        capture.findViewById(R.id.tv_album).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(capture).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        // A text file is picked first. It cannot be decoded as a picture and must produce the
        // recognition-failure warning.
        File text = new File(app.getCacheDir(), "note.txt");
        try (FileOutputStream out = new FileOutputStream(text)) {
            out.write("not a picture".getBytes());
        }
        allowWarning();
        shadowOf(capture).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(text)));
        assertEquals("识别失败", warning());

        // The real picture is handled within receiveResult: right after the call, the screen is
        // already finishing with the decoded text as its result.
        shadowOf(capture).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));

        assertTrue(capture.isFinishing());
        assertEquals("http://qr.example/scan/watchlogin=W1", shadowOf(capture).getResultIntent().getStringExtra("qr_scan_result"));
    }

    @Test
    public void aWatchLoginCodeOpensTheHelpScreenWhichConfirmsIt() throws Exception {
        signIn("13800070050");
        server().state().addUser("700051", "", "手表");
        // The token W51 stands for the watch account 700051 in the server's token table.
        server().state().qrTokens.put("W51", "700051");
        InputAccountActivity host = open(InputAccountActivity.class, new Intent());
        // A watchlogin code starts the help screen with the token, not the account, as its param
        // extra.
        scanned(host, "http://qr.example/scan/watchlogin=W51");
        Intent help = nextStarted();
        assertEquals("W51", help.getStringExtra("param"));

        HelpWatchLoginActivity confirm = open(HelpWatchLoginActivity.class, help);
        // Confirming posts the token to scanLoginHelp and closes the screen. The server then
        // records the watch account against that token.
        confirm.findViewById(R.id.tv_login).performClick();
        waitFor(confirm::isFinishing);
        assertEquals("param=W51", lastBody("/userController/scanLoginHelp"));
        assertEquals("700051", server().state().scanLogins.get("W51"));
    }

    @Test
    public void aWatchCodeSignsInALoggedOutPhoneOnceTheWatchConfirms() throws Exception {
        // No one is signed in. The launcher treats a synthetical code as a login request, and the
        // phone ends up signed in as the watch's account.
        AccountInfo.getInstance().clearAuthorization();
        server().state().addUser("700052", "", "手表");
        server().state().qrTokens.put("W52", "700052");
        LauncherActivity launcher = open(LauncherActivity.class, new Intent());
        scanned(launcher, "http://qr.example/scan/synthetical=W52");

        assertEquals(HomeActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertEquals("param=W52", lastBody("/userController/scanLogin"));
        assertEquals("700052", AccountInfo.getInstance().getAccount());
    }

    @Test
    public void theWatchIsNoLongerAskedOnceTheScanningScreenIsClosed() throws Exception {
        AccountInfo.getInstance().clearAuthorization();
        server().state().addUser("700058", "", "手表");
        server().state().qrTokens.put("W58", "700058");
        ActivityController<LauncherActivity> launcher = Robolectric.buildActivity(LauncherActivity.class, new Intent()).setup();
        scanned(launcher.get(), "http://qr.example/scan/synthetical=W58");
        // the watch has not confirmed yet when the phone starts asking (its reply is read only as the main looper runs)
        boolean waiting = false;
        // Runs for up to 250 × 20 ms = 5 s. As soon as a confirmation for 700058 appears, it is
        // reset to null, so the login stays unconfirmed while the phone is still polling. The loop
        // stops once one has been seen.
        for (int i = 0; i < 250 && !waiting; i++) {
            Thread.sleep(20);
            synchronized (server().state()) {
                waiting = server().state().scanLogins.containsValue("700058");
                server().state().scanLogins.replaceAll((key, account) -> "700058".equals(account) ? null : account);
            }
        }
        // Finds the polling thread by a frame named pollLoginStatus in its stack trace. The
        // one-element array lets the lambda keep that thread once it is found.
        Thread[] poller = new Thread[1];
        waitFor(() -> poller[0] != null || (poller[0] = Thread.getAllStackTraces().entrySet().stream()
                .filter(thread -> Arrays.toString(thread.getValue()).contains("pollLoginStatus"))
                .map(java.util.Map.Entry::getKey).findFirst().orElse(null)) != null);

        // Destroying the launcher must end the poll: the thread has to exit within 6 s of the
        // destroy.
        launcher.pause().stop().destroy();
        poller[0].join(6000);
        assertFalse(poller[0].isAlive());
    }

    @Test
    public void anAccountCodeShowsThatUsersCard() throws Exception {
        signIn("13800070053");
        server().state().addUser("700054", "", "小兰");
        // The token U54 stands for account 700054. Scanning it must show that user's card with the
        // nickname given here.
        server().state().qrTokens.put("U54", "700054");
        InputAccountActivity host = open(InputAccountActivity.class, new Intent());
        scanned(host, "http://qr.example/scan/account=U54");
        waitFor(() -> ShadowDialog.getLatestDialog() != null
                && "小兰".equals(((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_name)).getText().toString()));
    }

    @Test
    public void aGroupCodeJoinsTheGroupAndOtherCodesAreRefused() throws Exception {
        signIn("13800070055");
        InputAccountActivity host = open(InputAccountActivity.class, new Intent());
        // A chatID code posts the group number directly to addGroupForPhone.
        scanned(host, "http://qr.example/scan/chatID=G55");
        waitFor(() -> "groupNum=G55".equals(lastBody("/chatGroupController/addGroupForPhone")));

        allowWarning();
        // A URL outside the scan prefix gives the invalid-code warning.
        scanned(host, "http://elsewhere.example/x");
        assertEquals("无效二维码", warning());
    }

    @Test
    public void myCardShowsMyNameAndACodeOfMyAccount() throws Exception {
        // Storage permission lets the save button write the card image.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        signIn("13800070056");
        QrCodeActivity card = open(QrCodeActivity.class, new Intent());
        assertEquals(AccountInfo.getInstance().getNickName(), ((TextView) card.findViewById(R.id.tv_name)).getText().toString());
        waitFor(() -> ((ImageView) card.findViewById(R.id.iv_qr)).getDrawable() != null);
        // Decodes the shown bitmap back to text. The token after the account prefix must map to
        // the signed-in account in the server's token table.
        String text = read(((BitmapDrawable) ((ImageView) card.findViewById(R.id.iv_qr)).getDrawable()).getBitmap());
        assertEquals(AccountInfo.getInstance().getAccount(),
                server().state().qrTokens.get(text.replace("http://qr.example/scan/account=", "")));

        card.findViewById(R.id.tv_save).performClick();
        // Saving writes card.png into the public Pictures directory.
        assertTrue(new File(Environment.getExternalStoragePublicDirectory("Pictures"), "card.png").exists());
    }
}

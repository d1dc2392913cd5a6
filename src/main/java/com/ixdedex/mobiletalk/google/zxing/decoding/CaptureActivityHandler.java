/*
 * Runs a decode loop across two threads. The constructor sets the reader's hints, starts the
 * decode thread and the preview, and asks CameraManager for one frame sent to decodeHandler as
 * DECODE. decode runs on that thread and posts DECODE_SUCCEEDED or DECODE_FAILED back to this
 * main-thread handler. A failure asks for the next frame, so frames are requested one at a time,
 * while a success stops the loop. quit ends both the preview and the thread.
 */
package com.ixdedex.mobiletalk.google.zxing.decoding;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.ixdedex.mobiletalk.google.zxing.camera.CameraManager;
import com.ixdedex.mobiletalk.ui.activity.CaptureActivity;

import java.util.EnumSet;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Runs the scan: preview frames are decoded on a thread of their own until one holds a code,
 * which goes to CaptureActivity.handleDecode.
 */
public final class CaptureActivityHandler extends Handler {

    private static final int DECODE = 1;
    private static final int DECODE_SUCCEEDED = 2;
    private static final int DECODE_FAILED = 3;

    private final CaptureActivity activity;
    private final MultiFormatReader reader = new MultiFormatReader();
    private final HandlerThread decodeThread = new HandlerThread("decode");
    private final Handler decodeHandler;
    private boolean running = true;

    public CaptureActivityHandler(CaptureActivity activity, Vector<BarcodeFormat> decodeFormats, String characterSet) {
        super(Looper.getMainLooper());
        this.activity = activity;
        Hashtable<DecodeHintType, Object> hints = new Hashtable<>();
        // With no formats given, only QR codes are looked for.
        hints.put(DecodeHintType.POSSIBLE_FORMATS, decodeFormats == null || decodeFormats.isEmpty()
                ? EnumSet.of(BarcodeFormat.QR_CODE) : decodeFormats);
        if (characterSet != null) {
            hints.put(DecodeHintType.CHARACTER_SET, characterSet);
        }
        reader.setHints(hints);
        decodeThread.start();
        decodeHandler = new Handler(decodeThread.getLooper(), this::decode);
        CameraManager.get().startPreview();
        CameraManager.get().requestPreviewFrame(decodeHandler, DECODE);
        activity.drawViewfinder();
    }

    private boolean decode(Message message) {
        try {
            // The byte array and the two ints come from the frame CameraManager delivers for the
            // DECODE request; decodeWithState reuses the hints set in the constructor.
            Result result = reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(
                    CameraManager.get().buildLuminanceSource((byte[]) message.obj, message.arg1, message.arg2))));
            obtainMessage(DECODE_SUCCEEDED, result).sendToTarget();
        } catch (ReaderException e) {
            sendEmptyMessage(DECODE_FAILED);
        } finally {
            // The reset runs after every frame, hit or miss, so no reader state carries into the
            // next frame.
            reader.reset();
        }
        return true;
    }

    @Override
    public void handleMessage(Message message) {
        // After a success or quit, results still queued from the decode thread are dropped.
        if (!running) {
            return;
        }
        if (message.what == DECODE_SUCCEEDED) {
            running = false;
            activity.handleDecode((Result) message.obj, null);
        } else if (message.what == DECODE_FAILED) {
            CameraManager.get().requestPreviewFrame(decodeHandler, DECODE);
        }
    }

    public void quit() {
        running = false;
        CameraManager.get().stopPreview();
        decodeThread.quit();
        // Also clears any main-thread messages already posted, such as a pending DECODE_FAILED.
        removeCallbacksAndMessages(null);
    }
}

/*
 * Reads a QR code from the camera preview or from an image picked in the gallery. Both paths end
 * in handleDecode, which beeps and vibrates. If the text is non-empty, it returns the text as
 * "qr_scan_result" with RESULT_OK, then finishes the screen. hasSurface tracks whether the preview
 * surface exists. The camera is opened from surfaceCreated, or from onResume when the surface
 * survived a pause. onPause quits the decode handler and closes the camera, and initCamera makes a
 * new handler afterwards. For gallery images, decodeQrFromFile downsamples the bitmap and runs a
 * QRCodeReader on it directly.
 */
package com.ixdedex.mobiletalk.ui.activity;

import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.TextView;

import com.ixdedex.mobiletalk.R;
import com.ixdedex.mobiletalk.util.FileUtils;
import com.ixdedex.mobiletalk.util.ToastUtils;
import com.ixdedex.mobiletalk.base.BaseActivity;
import com.ixdedex.mobiletalk.google.zxing.camera.CameraManager;
import com.ixdedex.mobiletalk.google.zxing.decoding.CaptureActivityHandler;
import com.ixdedex.mobiletalk.google.zxing.decoding.InactivityTimer;
import com.ixdedex.mobiletalk.google.zxing.view.ViewfinderView;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.ChecksumException;
import com.google.zxing.DecodeHintType;
import com.google.zxing.FormatException;
import com.google.zxing.NotFoundException;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.Result;
import com.yanzhenjie.permission.Action;
import com.yanzhenjie.permission.AndPermission;

import java.io.IOException;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

/**
 * 扫一扫界面
 */
public class CaptureActivity extends BaseActivity implements SurfaceHolder.Callback {

    private int mType;
    private TextView albumView;
    private SurfaceView surfaceView;
    private ViewfinderView viewfinderView;
    private CaptureActivityHandler handler;
    /**
     * True only between surfaceCreated and surfaceDestroyed; it decides whether onResume can open
     * the camera itself.
     */
    private boolean hasSurface;
    private Vector<BarcodeFormat> decodeFormats;
    private String characterSet;
    private InactivityTimer inactivityTimer;
    private MediaPlayer mediaPlayer;
    private boolean playBeep;
    private boolean vibrate;

    public ViewfinderView getViewfinderView() {
        return viewfinderView;
    }

    public Handler getHandler() {
        return handler;
    }

    @Override
    protected int getViewId() {
        return R.layout.activity_scanner;
    }

    @Override
    protected void initView() {
        // CameraManager must be initialised here, before CameraManager.get() is used in initCamera
        // and onPause.
        CameraManager.init(getApplication());
        viewfinderView = findViewById(R.id.viewfinder_content);
        surfaceView = findViewById(R.id.scanner_view);
        albumView = findViewById(R.id.tv_album);
    }

    @Override
    protected void initData() {
        // The scan type comes from the "type" extra and falls back to QrScanHandler.defaultType
        // when the extra is missing.
        mType = getIntent().getIntExtra("type", com.ixdedex.mobiletalk.ui.cache.QrScanHandler.defaultType);
        albumView.setVisibility(View.VISIBLE);
        albumView.setOnClickListener(this::openAlbum);
        // hasSurface is reset here, so the camera is first opened from surfaceCreated once the
        // surface exists, and reopened in onResume after a pause that kept the surface.
        hasSurface = false;
        inactivityTimer = new InactivityTimer(this);
        SurfaceHolder surfaceHolder = surfaceView.getHolder();
        // hasSurface was just set to false, so this always takes the else branch and waits for
        // surfaceCreated.
        if (hasSurface) {
            initCamera(surfaceHolder);
        } else {
            surfaceHolder.addCallback(this);
            // The push-buffers surface type only matters on old Android versions; newer ones set
            // it automatically.
            surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        }
        decodeFormats = null;
        characterSet = null;
        playBeep = true;
        AudioManager audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
        // In silent or vibrate mode playBeep is false, so initBeepSound creates no MediaPlayer and
        // only vibration happens.
        if (audioManager.getRingerMode() != AudioManager.RINGER_MODE_NORMAL) {
            playBeep = false;
        }
        initBeepSound();
        vibrate = true;
    }

    private void openAlbum(View view) {
        // Reading the picked image needs storage permission, so the gallery picker opens only in
        // the onGranted action.
        AndPermission.with(this).runtime()
                .permission("android.permission.READ_EXTERNAL_STORAGE")
                .onGranted(new Action() {
                    @Override
                    public void onAction(Object o) {
                        onPermissionGranted((List<String>) o);
                    }
                    
                    public void onPermissionGranted(List<String> list){
                        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                        startActivityForResult(intent, requestCode);
                    }
                }).start();
    }

    /**
     * The same request code is used to start the picker and to match its result in
     * onActivityResult.
     */
    private final int requestCode = 100;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        if (requestCode == this.requestCode && resultCode == RESULT_OK) {
            Uri uri = intent.getData();
            if (uri != null) {
                // If the path cannot be resolved, decodeQrFromFile returns null for it, and the
                // user sees the failure toast.
                String path = FileUtils.getPathFromUri(this, uri);
                Result result = decodeQrFromFile(path);
                if (result != null) {
                    handleDecode(result, null);
                } else {
                    ToastUtils.showWarning("识别失败");
                }
            }
        }
    }

    public Result decodeQrFromFile(String path) {
        if (TextUtils.isEmpty(path)) {
            return null;
        }
        Hashtable<DecodeHintType, Object> hints = new Hashtable<>();
        hints.put(DecodeHintType.CHARACTER_SET, "UTF8");
        //图片解码参数
        BitmapFactory.Options options = new BitmapFactory.Options();
        //先获取原大小
        options.inJustDecodeBounds = true;
        // With inJustDecodeBounds set, this call only fills outWidth and outHeight and allocates
        // no pixels.
        BitmapFactory.decodeFile(path, options);
        options.inJustDecodeBounds = false;
        // The sample size scales the image toward about 200px high. For example, 1000px gives 5,
        // which BitmapFactory rounds down to the power of two 4, so about 250px. Images under
        // 200px give 0, which is raised to 1.
        int sampleSize = (int) (options.outHeight / (float) 200);
        if (sampleSize <= 0) {
            sampleSize = 1;
        }
        options.inSampleSize = sampleSize;
        //获取位图
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        if (bitmap == null) {
            return null;
        }
        com.ixdedex.mobiletalk.google.zxing.decoding.BitmapLuminanceSource source = new com.ixdedex.mobiletalk.google.zxing.decoding.BitmapLuminanceSource(bitmap);
        //生成Bitmap
        com.google.zxing.BinaryBitmap binarizer = new com.google.zxing.BinaryBitmap(new HybridBinarizer(source));
        com.google.zxing.qrcode.QRCodeReader reader = new com.google.zxing.qrcode.QRCodeReader();
        try {
            // Failure to find or read a code is logged and ends in null. The finally block frees
            // the bitmap on both outcomes.
            return reader.decode(binarizer, hints);
        } catch (NotFoundException | ChecksumException | FormatException e) {
            e.printStackTrace();
        } finally {
            bitmap.recycle();
        }

        return null;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reopens the camera when the surface survived the pause; otherwise surfaceCreated does it.
        if (hasSurface) {
            // Reopens the camera after a pause that did not destroy the surface; otherwise
            // surfaceCreated does it.
            initCamera(surfaceView.getHolder());
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // The handler is nulled so that initCamera builds a fresh one when the camera is reopened.
        if (handler != null) {
            handler.quit();
            handler = null;
        }
        CameraManager.get().closeDriver();
    }

    @Override
    public void onDestroy() {
        // Stops the inactivity timer and releases the beep player; the camera itself was already
        // closed in onPause.
        inactivityTimer.shutdown();
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        super.onDestroy();
    }

    public void handleDecode(Result rawResult, Bitmap barcode) {
        // Resets the inactivity timer, then gives the beep and vibration feedback.
        inactivityTimer.onActivity();
        playBeepAndVibrate();
        String resultString = rawResult.getText();
        // Empty text sets no result, so the caller gets the default RESULT_CANCELED when the
        // screen finishes.
        if (!TextUtils.isEmpty(resultString)) {
            Intent resultIntent = new Intent();
            Bundle bundle = new Bundle();
            bundle.putString("qr_scan_result", resultString);
            resultIntent.putExtras(bundle);
            this.setResult(RESULT_OK, resultIntent);
        }
        finish();
    }

    private void initCamera(SurfaceHolder surfaceHolder) {
        try {
            // If the camera cannot be opened, the method returns early and no decode handler is
            // created, so no frames are decoded.
            CameraManager.get().openDriver(surfaceHolder);
        } catch (IOException | RuntimeException ioe) {
            return;
        }
        if (handler == null) {
            handler = new CaptureActivityHandler(this, decodeFormats, characterSet);
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // Guards against a repeat callback opening the camera twice.
        if (!hasSurface) {
            hasSurface = true;
            initCamera(holder);
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // After this, onResume no longer opens the camera; the next surfaceCreated does.
        hasSurface = false;
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

    }

    public void drawViewfinder() {
        viewfinderView.clearResult();
    }

    private void initBeepSound() {
        // The player is built only once, and only when beeping is allowed.
        if (playBeep && mediaPlayer == null) {
            setVolumeControlStream(AudioManager.STREAM_MUSIC);
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            // The completion listener rewinds the player to the start, so the next start() plays
            // the beep from the beginning.
            mediaPlayer.setOnCompletionListener(beepListener);
            AssetFileDescriptor file = getResources().openRawResourceFd(R.raw.beep);
            try {
                mediaPlayer.setDataSource(file.getFileDescriptor(), file.getStartOffset(), file.getLength());
                file.close();
                mediaPlayer.setVolume(0.1f, 0.1f);
                mediaPlayer.prepare();
            } catch (IOException e) {
                // On a load failure the player is dropped, and the null check in
                // playBeepAndVibrate then skips the beep.
                mediaPlayer.release();
                mediaPlayer = null;
            }
        }
    }

    private final MediaPlayer.OnCompletionListener beepListener = new MediaPlayer.OnCompletionListener() {
        public void onCompletion(MediaPlayer mediaPlayer) {
            mediaPlayer.seekTo(0);
        }
    };

    private void playBeepAndVibrate() {
        if (playBeep && mediaPlayer != null) {
            mediaPlayer.start();
        }
        if (vibrate) {
            Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
            // Vibrates for 200 milliseconds.
            vibrator.vibrate(200);
        }
    }
}

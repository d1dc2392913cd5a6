package com.ixdedex.core.widget.cameralibrary;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixdedex.core.widget.cameralibrary.listener.ClickListener;
import com.ixdedex.core.widget.cameralibrary.listener.ErrorListener;
import com.ixdedex.core.widget.cameralibrary.listener.JCameraListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Stand-in for the camera view: the camera is a device, so this view opens none and draws no
 * preview. It keeps the view's state (features, tip, video folder, preview running between
 * {@link #onResume()} and {@link #onPause()}) and calls the listeners as the camera view does:
 * a tap on the shutter takes a picture ({@link JCameraListener#captureSuccess} with a blank frame),
 * a long press records until the finger lifts ({@link JCameraListener#recordSuccess} with a new
 * .mp4 file in the video folder, a placeholder clip of {@link #CLIP} that holds no frames, and a
 * blank first frame; {@link ErrorListener#onError()} when the file can't be written), and the back
 * button calls the left click listener.
 */
public class JCameraView extends FrameLayout {
    public static final int BUTTON_STATE_ONLY_CAPTURE = 257;
    public static final int BUTTON_STATE_ONLY_RECORDER = 258;
    public static final int BUTTON_STATE_BOTH = 259;
    /** An MP4 file: its file type box (isom, mp42) and an empty media data box. */
    private static final byte[] CLIP = {0, 0, 0, 24, 'f', 't', 'y', 'p', 'i', 's', 'o', 'm', 0, 0, 2, 0,
            'i', 's', 'o', 'm', 'm', 'p', '4', '2', 0, 0, 0, 8, 'm', 'd', 'a', 't'};

    private final TextView tipView;
    private int features = BUTTON_STATE_BOTH;
    private String saveVideoPath;
    private int mediaQuality;
    private boolean previewing;
    private boolean recording;
    private ErrorListener errorListener;
    private JCameraListener jCameraListener;
    private ClickListener leftClickListener;

    public JCameraView(Context context) {
        this(context, null);
    }

    public JCameraView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LinearLayout bar = new LinearLayout(context);
        bar.setOrientation(LinearLayout.VERTICAL);
        bar.setGravity(Gravity.CENTER_HORIZONTAL);
        tipView = new TextView(context);
        tipView.setText("轻触拍照，长按录制");
        bar.addView(tipView);
        Button shutter = new Button(context);
        shutter.setText("拍照");
        bar.addView(shutter);
        Button back = new Button(context);
        back.setText("返回");
        bar.addView(back);
        addView(bar, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));

        shutter.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                capture();
            }
        });
        shutter.setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                recording = previewing && features != BUTTON_STATE_ONLY_CAPTURE;
                return recording;
            }
        });
        shutter.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int action = event.getActionMasked();
                if (recording && (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL)) {
                    stopRecord();
                }
                return false;
            }
        });
        back.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (leftClickListener != null) {
                    leftClickListener.onClick();
                }
            }
        });
    }

    private Bitmap frame() {
        return Bitmap.createBitmap(Math.max(1, getWidth()), Math.max(1, getHeight()), Bitmap.Config.ARGB_8888);
    }

    private void capture() {
        if (previewing && features != BUTTON_STATE_ONLY_RECORDER && jCameraListener != null) {
            jCameraListener.captureSuccess(frame());
        }
    }

    private void stopRecord() {
        recording = false;
        File video = new File(saveVideoPath, "video_" + System.currentTimeMillis() + ".mp4");
        video.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(video)) {
            out.write(CLIP);
        } catch (IOException e) {
            if (errorListener != null) {
                errorListener.onError();
            }
            return;
        }
        if (jCameraListener != null) {
            jCameraListener.recordSuccess(video.getAbsolutePath(), frame());
        }
    }

    public void setSaveVideoPath(String saveVideoPath) {
        this.saveVideoPath = saveVideoPath;
    }

    /**
     * @param features {@link #BUTTON_STATE_ONLY_CAPTURE}、{@link #BUTTON_STATE_ONLY_RECORDER}、{@link #BUTTON_STATE_BOTH}
     */
    public void setFeatures(int features) {
        this.features = features;
    }

    /**
     * @param mediaQuality 录像码率
     */
    public void setMediaQuality(int mediaQuality) {
        this.mediaQuality = mediaQuality;
    }

    public void setTip(String tip) {
        tipView.setText(tip);
    }

    public void setErrorLisenter(ErrorListener errorListener) {
        this.errorListener = errorListener;
    }

    public void setJCameraLisenter(JCameraListener jCameraListener) {
        this.jCameraListener = jCameraListener;
    }

    public void setLeftClickListener(ClickListener leftClickListener) {
        this.leftClickListener = leftClickListener;
    }

    public void onResume() {
        previewing = true;
    }

    /**
     * 离开页面时停止预览，正在进行的录像作废
     */
    public void onPause() {
        previewing = false;
        recording = false;
    }
}

/*
 * Plays the looping call.wav ringtone from the app assets, optionally with a repeating vibration,
 * through one shared instance created lazily with double-checked locking. Each start method first
 * calls StopRinging, so a new ring replaces the previous one instead of overlapping it.
 * StopRinging releases the MediaPlayer and cancels the vibrator, leaving both fields null. All
 * three instance methods synchronize on the instance, so start and stop calls from different
 * threads do not interleave. Two static helpers hand a call to the single or group call activity.
 */
package com.ixdedex.mobiletalk.ui.activity.video;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.os.Vibrator;
import android.support.annotation.NonNull;

import com.ixdedex.mobiletalk.ui.activity.video.zego.SingleVideoInfo;
import com.ixdedex.mobiletalk.ui.activity.video.zego.ZegoVideoSingleActivity;
import com.ixdedex.mobiletalk.ui.activity.video.zego.group.ZegoGroupActivity;
import com.jalnera.media.VideoInviteMessage;

import java.io.IOException;

/**
 * 音视频 铃声+震动
 *
 */
public class CallRingPlayer {

    /**
     * volatile makes the fully constructed instance visible to threads that read it in getInstance
     * without taking the lock.
     */
    private static volatile CallRingPlayer instance = null;

    private CallRingPlayer() {
    }

    private Vibrator vibrator = null;
    private MediaPlayer mediaPlayer = null;

    public static CallRingPlayer getInstance() {
        if (instance == null) {
            synchronized (CallRingPlayer.class) {
                // The second check inside the lock stops two threads that both saw null from
                // creating two instances.
                if (instance == null) {
                    instance = new CallRingPlayer();
                }
            }
        }
        return instance;
    }

    static String clientId;

    public static void startSingleCall(Context context, @NonNull SingleVideoInfo info, boolean isCall) {
        ZegoVideoSingleActivity.start4(context, info, isCall);
    }

    public static void startGroupCall(Context context, @NonNull VideoInviteMessage message) {
        ZegoGroupActivity.Launcher.start(context, message);
    }

    /**
     * 播放铃声
     */
    public synchronized void playRingtone(Context ctx) {
        //1.防止重来就响铃
        StopRinging();
        //2.播放对应的铃声
        try {
            // If opening the asset fails, the IOException is logged and nothing plays.
            AssetFileDescriptor afd = ctx.getAssets().openFd("call.wav");
            // StopRinging has just released and cleared mediaPlayer under the same lock, so a new
            // player is created on every call.
            if (mediaPlayer == null) {
                mediaPlayer = new MediaPlayer();
            }
            mediaPlayer.setDataSource(afd.getFileDescriptor(),
                    afd.getStartOffset(),
                    afd.getLength());
            // MediaPlayer keeps its own reference to the descriptor after setDataSource, so the
            // asset descriptor can be closed before preparing.
            afd.close();
            //循环播放提示音
            mediaPlayer.setLooping(true);
            // prepare() runs synchronously on the calling thread and must finish before start().
            mediaPlayer.prepare();
            mediaPlayer.start();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * 结束铃声
     */
    public synchronized void StopRinging() {
        //1.停止铃声
        try {
            // Exceptions from stop() or release() are logged and swallowed, so the vibrator below
            // is still cancelled.
            if (mediaPlayer != null) {
                mediaPlayer.stop();
                mediaPlayer.release();
                mediaPlayer = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        //2.停止震动
        if (vibrator != null) {
            vibrator.cancel();
            vibrator = null;
        }
    }

    /**
     * 铃声响起
     * <p>
     * //1.防止重来就响铃
     * //2.震动
     * //3.背景铃声播放
     *
     * @param ctx    上下文
     */
    public synchronized void startVibrateRing(Context ctx)
    {
        //1.防止重来就响铃
        StopRinging();
        //2.震动
        vibrator = (Vibrator) ctx.getSystemService(Context.VIBRATOR_SERVICE);
        // Without a vibrator service, neither the vibration nor the ringtone starts.
        if (vibrator != null) {
            try {
                // vibrate pattern (1s cycle)
                long[] vtPtn = {0, 1000, 1000};
                // The pattern {0, 1000, 1000} waits 0 ms, vibrates for 1 s, then pauses for 1 s.
                // Repeat index 1 loops back to the 1000 ms vibration, so the on/off cycle
                // continues until cancel() is called.
                vibrator.vibrate(vtPtn, 1);
                try {
                    AssetFileDescriptor afd = ctx.getAssets().openFd("call.wav");
                    if (mediaPlayer == null) {
                        mediaPlayer = new MediaPlayer();
                    }
                    mediaPlayer.setDataSource(afd.getFileDescriptor(),
                            afd.getStartOffset(),
                            afd.getLength());
                    afd.close();
                    //循环播放提示音
                    mediaPlayer.setLooping(true);
                    mediaPlayer.prepare();
                    mediaPlayer.start();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}

/*
 * Records microphone audio into a new randomly named .m4a file (MPEG-4 container, AAC encoder)
 * inside the directory given at construction, and tells an optional listener once recording has
 * started. startRecording creates the recorder, and release or cancel free it; cancel also deletes
 * the file. getVolume reads the live amplitude only after prepare and start have both succeeded.
 * getOutputPath and getDuration read the file path kept from the most recent start.
 */
package com.ixdedex.mobiletalk.ui.widget;

import android.media.MediaPlayer;
import android.media.MediaRecorder;

import java.io.File;
import java.io.IOException;
import java.util.UUID;

public class AudioRecorder {

    private MediaRecorder recorder;
    /**
     * Set to false at the start of each attempt and to true only after start() returns, so
     * getVolume reads the amplitude only from a running recorder.
     */
    private boolean isPrepared;
    public RecordListener listener;
    private String saveDir;
    private String outputPath;

    public interface RecordListener {
        void onRecordStarted();
    }

    public AudioRecorder(String saveDir) {
        this.saveDir = saveDir;
    }

    public void setListener(RecordListener listener) {
        this.listener = listener;
    }

    public void startRecording() {
        try {
            isPrepared = false;
            File outputDir = new File(saveDir);

            //判断目录是否存在
            if (!outputDir.exists()) {
                // mkdir creates only the last path segment, so the parent of saveDir must already
                // exist.
                outputDir.mkdir();
            }

            String filename = generateFileName();
            File outputFile = new File(outputDir, filename);
            // Stored before the recorder is built, so cancel can still find and delete the file
            // when prepare or start throws.
            outputPath = outputFile.getAbsolutePath();
            //实例化MediaRecorder
            recorder = new MediaRecorder();
            //设置输出文件
            recorder.setOutputFile(outputFile.getAbsolutePath());
            //设置音频源
            recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            //设置输出格式
            recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
            //设置音频编码
            recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);

            //准备和开始
            recorder.prepare();
            // The setter order (output file, source, format, encoder, then prepare, then start) is
            // the one the MediaRecorder state machine accepts.
            recorder.start();
            //准备结束
            isPrepared = true;

            if (listener != null) {
                listener.onRecordStarted();
            }
        } catch (IOException | RuntimeException e) {
            e.printStackTrace();
            // On any failure the half-built recorder is freed and the listener is not called.
            release();
        }
    }

    /**
     * 生成随机文件名
     */
    private String generateFileName() {
        return UUID.randomUUID().toString() + ".m4a";
    }

    /**
     * 按音量的大小返回1-maxLevel之间的数据
     *
     * @param maxLevel 层级数
     * @return level of audio volume
     */
    public int getVolume(int maxLevel) {
        if (isPrepared) {
            int volume;
            try {
                //公式 = 实际采样数据振幅 x 最大音量等级 / 系统最大振幅
                volume = maxLevel * recorder.getMaxAmplitude() / 32768;
            } catch (Exception e) {
                return 1;
            }
            // getMaxAmplitude is at most 32767, so the quotient runs from 0 to maxLevel - 1 and
            // the +1 shifts it to 1..maxLevel; for maxLevel 7 and amplitude 16384, 7 * 16384 /
            // 32768 = 3, which returns 4.
            return volume + 1;
        }
        return 1;
    }

    public void release() {
        try {
            // stop() throws when recording never started or when recorder is null; the exception
            // is swallowed so the finally block still runs.
            recorder.stop();
        } catch (Exception e) {
            //ignore
        } finally {
            if (recorder != null) {
                recorder.release();
            }
            recorder = null;
        }
    }

    public void cancel() {
        release();
        if (outputPath != null) {
            File file = new File(outputPath);
            // The path is cleared after deletion, so a second cancel deletes nothing.
            file.delete();
            outputPath = null;
        }
    }

    public String getOutputPath() {
        return outputPath;
    }

    /**
     * 获取音频文件时长，返回单位为毫秒
     */
    public int getDuration() {
        MediaPlayer mediaPlayer = new MediaPlayer();
        try {
            mediaPlayer.setDataSource(outputPath);
            mediaPlayer.prepare();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The value is in milliseconds as reported by MediaPlayer; the player is released on every
        // path.
        int duration = mediaPlayer.getDuration();
        mediaPlayer.release();
        return duration;
    }
}

/*
 * Rewrites media into new MPEG-4 files using MediaExtractor to read samples and MediaMuxer to
 * write them. mergeAudioVideo copies the first video track of one file and the first audio track
 * of another into a single output, while remuxVideo copies only the first video track. Both find
 * tracks with the same MIME-prefix scan, carry the rotation over, and rebuild timestamps at a
 * fixed step. Each returns the output path, or an empty string on failure. Each call owns its
 * extractors and muxer, releases them in finally, and calls stop only after start has succeeded.
 */
package com.ixdedex.mobiletalk.ui.cache;

import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMetadataRetriever;
import android.media.MediaMuxer;
import android.os.Build;
import android.os.SystemClock;
import android.text.TextUtils;

import com.ixdedex.core.utils.StorageUtils;
import com.ixdedex.mobiletalk.IxdedexApp;
import com.ixdedex.mobiletalk.util.AppLogger;

import java.io.IOException;
import java.nio.ByteBuffer;

public class MediaTranscoder {
    /**
     * 合并视频和语音音频
     */
    public String mergeAudioVideo(String mergeVideoPath, String mergeAudioPath) {
        // Null or empty inputs return "" before any muxer or file is created; callers can detect
        // failure only by the empty result.
        if (TextUtils.isEmpty(mergeVideoPath) || TextUtils.isEmpty(mergeAudioPath)) {
            return "";
        }

        long time = System.currentTimeMillis();

        AppLogger.debug("start");
        MediaMuxer mediaMuxer = null;
        boolean muxerStarted = false;
        String outputPath;
        MediaExtractor videoExtractor = new MediaExtractor();
        MediaExtractor audioExtrator = new MediaExtractor();
        try {
            outputPath = createTempFilePath();
            // The muxer is created before either input is checked, so an early return for a
            // missing track still leaves a muxer for finally to release.
            mediaMuxer = new MediaMuxer(outputPath, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
            //视频部分
            videoExtractor.setDataSource(mergeVideoPath);
            int videoTrackIndex = findVideoTrack(videoExtractor);
            if (videoTrackIndex == -1) {
                return "";
            }
            MediaFormat videoFormat = videoExtractor.getTrackFormat(videoTrackIndex);

            // Rotation comes from the track format on API 23 and up when the key is present;
            // otherwise it is read from the file metadata. A missing or non-numeric value there
            // makes parseInt throw, which is logged and leaves the orientation hint unset.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && videoFormat.containsKey(MediaFormat.KEY_ROTATION)){
                mediaMuxer.setOrientationHint(videoFormat.getInteger(MediaFormat.KEY_ROTATION));
            } else {
                MediaMetadataRetriever mmr = new MediaMetadataRetriever();
                mmr.setDataSource(mergeVideoPath);
                String s = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION);
                mmr.release();
                try {
                    mediaMuxer.setOrientationHint(Integer.parseInt(s));
                } catch (Exception e) {
                    AppLogger.debug("角度转换异常");
                    e.printStackTrace();
                }
            }

            // With no frame rate in the format, 20 fps is assumed, which gives each video sample a
            // timestamp 50,000 us after the previous one.
            int frameRate = 20;
            if (videoFormat.containsKey(MediaFormat.KEY_FRAME_RATE)) {
                frameRate = videoFormat.getInteger(MediaFormat.KEY_FRAME_RATE);
            }
            // The video duration, in microseconds, later cuts off the audio copy, so audio longer
            // than the video is dropped past that point.
            long duration = videoFormat.getLong(MediaFormat.KEY_DURATION);
            videoExtractor.selectTrack(videoTrackIndex);
            int writeVideoTrackIndex = mediaMuxer.addTrack(videoFormat);

            //音频部分
            audioExtrator.setDataSource(mergeAudioPath);
            int audioTrackIndex = findAudioTrack(audioExtrator);
            if (audioTrackIndex == -1) {
                return "";
            }
            MediaFormat audioFormat = audioExtrator.getTrackFormat(audioTrackIndex);
            // The first two audio samples are read only to measure the gap between their
            // timestamps, which becomes the fixed step for every audio sample written; for
            // example, samples at 0 and 23,219 us give a step of 23,219 us.
            ByteBuffer buffer = ByteBuffer.allocate(1024 * 100);
            audioExtrator.selectTrack(audioTrackIndex);
            int len = audioExtrator.readSampleData(buffer, 0);
            long first = audioExtrator.getSampleTime();
            //前进
            audioExtrator.advance();
            long second = audioExtrator.getSampleTime();
            long audioFrameDuration = Math.abs(second - first);
            //回退
            audioExtrator.unselectTrack(audioTrackIndex);
            audioExtrator.selectTrack(audioTrackIndex);
            int skipSize = 0;
            // An ADTS stream puts a header before each frame, so skipSize is the number of leading
            // bytes to drop before writing; 0 means frames are written exactly as read.
            if (audioFormat.containsKey(MediaFormat.KEY_IS_ADTS) && audioFormat.getInteger(MediaFormat.KEY_IS_ADTS) == 1) {
                skipSize = 7;
            }
            // Both tracks must be added before start(). muxerStarted is set right after it so that
            // finally knows stop() is allowed.
            int writeAudioTrackIndex = mediaMuxer.addTrack(audioFormat);
            mediaMuxer.start();
            muxerStarted = true;
            buffer = ByteBuffer.allocate(1024 * 100);
            MediaCodec.BufferInfo videoInfo = new MediaCodec.BufferInfo();
            videoInfo.presentationTimeUs = 0;
            // Video samples are copied in read order with their own flags, but their timestamps
            // are rebuilt as a running sum, so the first sample lands at one step rather than 0.
            // The loop ends when readSampleData returns 0 or less.
            while ((len = videoExtractor.readSampleData(buffer, 0)) > 0) {
                videoInfo.offset = 0;
                videoInfo.size = len;
                // Integer division: at 30 fps, for example, each step is 1,000,000 / 30 = 33,333
                // us.
                videoInfo.presentationTimeUs += 1000 * 1000 / frameRate;
                videoInfo.flags = videoExtractor.getSampleFlags();
                // 写入数据
                mediaMuxer.writeSampleData(writeVideoTrackIndex, buffer, videoInfo);
                //前进
                videoExtractor.advance();
            }

            MediaCodec.BufferInfo audioBufferInfo = new MediaCodec.BufferInfo();
            audioBufferInfo.presentationTimeUs = 0;
            boolean overHalf;
            ByteBuffer buf = ByteBuffer.allocate(1024 * 100);
            // Audio is copied until the stream ends or a sample's source timestamp passes the
            // video duration. Samples shorter than the header size are skipped without being
            // written.
            while ((len = audioExtrator.readSampleData(buffer, 0)) > 0) {
                if (len < skipSize) {
                    audioExtrator.advance();
                    continue;
                }
                if (audioExtrator.getSampleTime() > duration) {
                    break;
                }
                audioBufferInfo.offset = 0;
                audioBufferInfo.flags = audioExtrator.getSampleFlags();
                // As with video, the n-th written audio sample is stamped n times the measured
                // step, not with its source time.
                audioBufferInfo.presentationTimeUs += audioFrameDuration;

                if (skipSize == 0) {
                    audioBufferInfo.size = len - skipSize;
                    mediaMuxer.writeSampleData(writeAudioTrackIndex, buffer, audioBufferInfo);
                } else {
                    // Strip the ADTS header before writing the raw AAC frame
                    overHalf = isEvenByte(buffer.get(1));
                    // The lowest bit of the second ADTS header byte is protection_absent; when it
                    // is 0 the header carries a 2-byte CRC and is 9 bytes long instead of 7.
                    if (overHalf) {
                        skipSize = 9;
                    }
                    audioBufferInfo.size = len - skipSize;
                    buf.limit(buffer.limit() - skipSize);

                    System.arraycopy(buffer.array(), skipSize, buf.array(), 0, buffer.limit());
                    // 写入数据
                    mediaMuxer.writeSampleData(writeAudioTrackIndex, buf, audioBufferInfo);
                }

                //前进
                audioExtrator.advance();
            }
            AppLogger.debug("end time = " + (System.currentTimeMillis() - time));

            return outputPath;
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            audioExtrator.release();
            videoExtractor.release();
            if (mediaMuxer != null) {
                // A muxer left before start() (a missing track) is released without stop().
                if (muxerStarted) {
                    mediaMuxer.stop();
                }
                mediaMuxer.release();
            }
        }
        return "";
    }

    /**
     * Tests the lowest bit of b: 0xF0 gives true and 0xF1 gives false.
     */
    private boolean isEvenByte(byte b) {
        byte evenFlag = 1;
        return (evenFlag & b) == 0;
    }

    public String remuxVideo(String videoPath) {
        if (TextUtils.isEmpty(videoPath)) {
            return "";
        }

        // Only the path is computed here. The muxer, and with it the file, is created only after a
        // video track is found, so an early return leaves mediaMuxer null and finally skips it.
        String outputFilePath = createTempFilePath();
        MediaExtractor extractor = new MediaExtractor();
        MediaMuxer mediaMuxer = null;
        boolean muxerStarted = false;
        try {
            extractor.setDataSource(videoPath);
            int videoTrackIndex = findVideoTrack(extractor);
            if (videoTrackIndex == -1) {
                return "";
            }
            MediaFormat format = extractor.getTrackFormat(videoTrackIndex);
            extractor.selectTrack(videoTrackIndex);

            int frameRate = 20;
            if (format.containsKey(MediaFormat.KEY_FRAME_RATE)) {
                frameRate = format.getInteger(MediaFormat.KEY_FRAME_RATE);
            }

            mediaMuxer = new MediaMuxer(outputFilePath, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && format.containsKey(MediaFormat.KEY_ROTATION)) {
                mediaMuxer.setOrientationHint(format.getInteger(MediaFormat.KEY_ROTATION));
            } else {
                MediaMetadataRetriever mmr = new MediaMetadataRetriever();
                mmr.setDataSource(videoPath);
                String s = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION);
                mmr.release();
                try {
                    mediaMuxer.setOrientationHint(Integer.parseInt(s));
                } catch (Exception e) {
                    AppLogger.debug("角度转换异常");
                    e.printStackTrace();
                }
            }

            int writeVideoTrackIndex = mediaMuxer.addTrack(format);
            mediaMuxer.start();
            muxerStarted = true;

            // finally stops and releases the muxer before the path reaches the caller, so the
            // returned file is complete.
            writeSamples(extractor, mediaMuxer, writeVideoTrackIndex, frameRate);
            return outputFilePath;
        } catch (IOException e) {
            e.printStackTrace();
            AppLogger.debug(e.getMessage());
        } finally {
            extractor.release();
            if (mediaMuxer != null) {
                if (muxerStarted) {
                    mediaMuxer.stop();
                }
                mediaMuxer.release();
            }
        }

        return "";
    }

    /**
     * Returns the index of the first track whose MIME type starts with "video/", or -1 if there is
     * none; findAudioTrack does the same for "audio/".
     */
    private int findVideoTrack(MediaExtractor extractor) {
        int trackCount = extractor.getTrackCount();
        for (int i = 0; i < trackCount; ++i) {
            MediaFormat format = extractor.getTrackFormat(i);
            String mineType = format.getString(MediaFormat.KEY_MIME);
            if (mineType.startsWith("video/")) {
                return i;
            }
        }
        return -1;
    }

    private int findAudioTrack(MediaExtractor extractor) {
        int trackCount = extractor.getTrackCount();
        for (int i = 0; i < trackCount; ++i) {
            MediaFormat format = extractor.getTrackFormat(i);
            String mineType = format.getString(MediaFormat.KEY_MIME);
            if (mineType.startsWith("audio/")) {
                return i;
            }
        }
        return -1;
    }


    /**
     * Like the merge loop, keeps each sample's own flags, but runs until readSampleData returns a
     * negative value, so zero-length samples are written too.
     */
    private void writeSamples(MediaExtractor extractor, MediaMuxer mediaMuxer, int videoTrackIndex, int frameRate) {
        int sampleSize;
        if (mediaMuxer == null) {
            return;
        }
        MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
        info.presentationTimeUs = 0;
        ByteBuffer buffers = ByteBuffer.allocate(512 * 1000);
        while ((sampleSize = extractor.readSampleData(buffers, 0)) >= 0) {
            info.offset = 0;
            info.size = sampleSize;
            info.flags = extractor.getSampleFlags();
            // This uses the same fixed step as the merge loop; at the default 20 fps the n-th
            // sample is stamped n times 50,000 us.
            info.presentationTimeUs += 1000 * 1000 / frameRate;

            // 写入数据
            mediaMuxer.writeSampleData(videoTrackIndex, buffers, info);
            extractor.advance();
        }
    }

    private String createTempFilePath() {
        // The directory string is joined to the file name with no separator, so the path is
        // correct only if the directory already ends with one; the name comes from milliseconds
        // since boot.
        return StorageUtils.getDirectory(IxdedexApp.getContext(), 7) + "temp_" + SystemClock.elapsedRealtime() + ".mp4";
    }
}

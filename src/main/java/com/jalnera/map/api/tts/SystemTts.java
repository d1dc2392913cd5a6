/*
 * Android's TextToSpeech is wrapped here as a process-wide TtsEngine singleton. The constructor
 * sets up the engine asynchronously: its onInit callback picks Chinese, fixes pitch and rate, and
 * registers this object for callbacks. speak queues text behind anything already playing. Of the
 * callbacks, only the completion callback reaches the caller's CompletionListener. destroy stops
 * and shuts the engine down and drops the singleton.
 */
package com.jalnera.map.api.tts;

import android.annotation.SuppressLint;
import android.content.Context;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;

import java.util.Locale;

/**
 * 系统TTS
 * 
 *
 */

@SuppressLint("NewApi")
public class SystemTts extends UtteranceProgressListener implements TextToSpeech.OnUtteranceCompletedListener, TtsEngine {
    private static volatile SystemTts instance;
    private Context mContext;
	private TextToSpeech tts;
	/**
	 * Starts true and is cleared only in onInit when setLanguage returns one of the two failure
	 * codes; after that, speak drops every message.
	 */
	private boolean speechEnabled = true;
	CompletionListener completionListener = null;

    private SystemTts(Context context) {
        mContext = context.getApplicationContext();

        // Setup finishes later in onInit, so language, rate and listeners stay unset until it
        // reports SUCCESS.
        tts = new TextToSpeech(mContext, new TextToSpeech.OnInitListener() {
            @Override
            public void onInit(int status) {
                if (status == TextToSpeech.SUCCESS) {
                    int result = tts.setLanguage(Locale.CHINA);
                    tts.setPitch(1.0f);// 设置音调，值越大声音越尖（女生），值越小则变成男声,1.0是常规
                    tts.setSpeechRate(1.0f);// 设置速率
                	tts.setOnUtteranceProgressListener(SystemTts.this);
                	tts.setOnUtteranceCompletedListener(SystemTts.this);
                    
                    // 语言数据缺失或不支持时禁用播报
                    if (result == -1 || result == -2) {
                        speechEnabled = false;
                    }
                }
            }
        });
    }

    /**
     * 获取SystemTts实例
     */
    public static SystemTts getInstance(Context context) {
        if (instance == null) {
            synchronized (SystemTts.class) {
                if (instance == null) {
                    instance = new SystemTts(context);
                }
            }
        }
        return instance;
    }

    /**
     * TTS可以回收的时候，回收TTS实例
     */
    @Override
	public void destroy() {
        stopSpeak();
        if (tts != null) {
            tts.shutdown();
        }
        // Clearing the instance makes the next getInstance build a new engine, because this one
        // has been shut down.
        instance = null;
    }

    /**
     * 合成播报
     */
    @Override
    public void speak(final String msg) {
        if (!speechEnabled) {
            return;
        }
        if (tts != null) {
        	// QUEUE_ADD plays this text after the current queue. The nanoTime string gives each
        	// call its own utterance id.
        	tts.speak(msg, TextToSpeech.QUEUE_ADD, null, String.valueOf(System.nanoTime()));
        }
    }

    /**
     * 停止播报
     */
    public void stopSpeak() {
        if (tts != null) {
            tts.stop();
        }
    }

    /**
     * 判断是否正在播报
     */
    @Override
    public boolean isPlaying() {
        return tts.isSpeaking();
    }

    @Override
    public void init() {
    }

    @Override
    public void onDone(String utteranceId) {
    }

    @Override
    public void onError(String utteranceId) {
    }

    @Override
    public void onStart(String utteranceId) {
    }

	@Override
	public void setCompletionListener(CompletionListener completionListener) {
		 this.completionListener = completionListener;
	}

	@Override
	public void onUtteranceCompleted(String utteranceId) {
		if(completionListener != null) {
            // The error code passed on is always 0, for every utterance.
            completionListener.onCompleted(0);
        }
	}
    
    }

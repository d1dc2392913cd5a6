package com.jalnera.map.api.tts;

/**
 * 语音合成引擎接口
 * 
 * 
 */
public interface TtsEngine {
	/**
	 * 语音合成引擎初始化
	 */
	void init();

	/**
	 * 语音合成引擎销毁
	 */
	void destroy();

	/**
	 * 开始语音合成
	 * 
	 * @param text
	 *            文案内容
	 */
	void speak(String text);

	/**
	 * 判断是否在语音合成中
	 * 
	 * @return true ：合成过程中， false ：播放结束
	 */
	boolean isPlaying();

	/**
	 * 播放回调接口
	 * 
	 * @param completionListener
	 */
	void setCompletionListener(CompletionListener completionListener);
}

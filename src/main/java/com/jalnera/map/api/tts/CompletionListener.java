package com.jalnera.map.api.tts;

/**
 * 语音合成完成的监听回调
 * 
 */
public interface CompletionListener {
	/**
	 * 语音合成完成的回调
	 * 
	 * @param errCode
	 *            错误码
	 */
	void onCompleted(int errCode);
}

package com.jalnera.map.api.tts;

/**
 * 定义语音播报所使用的引擎
 * 
 *
 */
public enum TTSType {

	/** 使用科大讯飞定义的TTS引擎 **/
	IFLYTTS,
	/** 使用android系统定义的TTS播报 **/
	SYSTEMTTS,
	/** 不适用任何语音播报功能 **/
	NONETTS
}

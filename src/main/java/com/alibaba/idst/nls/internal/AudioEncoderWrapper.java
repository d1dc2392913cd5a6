/*
 * A thin wrapper that creates its own SpeechEncoder and forwards initialize, close and encode to
 * it.
 */
package com.alibaba.idst.nls.internal;

import com.alibaba.idst.nls.internal.a.SpeechEncoder;

/**
 * 音频编码器
 */

public class AudioEncoderWrapper {
	private SpeechEncoder encoder = null;

	public AudioEncoderWrapper() {
		encoder = new SpeechEncoder();
	}

	public boolean initialize(boolean opus) {
		return encoder.initCodec(opus);
	}

	public void close() {
		encoder.close();
	}

	public int encode(short[] data, byte[] out) {
		// Passes only samples 0 to 319 of data, whatever the array's length.
		return encoder.encode(data, 0, 320, out);
	}
}

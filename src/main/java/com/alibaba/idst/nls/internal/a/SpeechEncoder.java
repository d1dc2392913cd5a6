/*
 * Wraps the shared NlsCodec2 instance and holds its native encoder and decoder handles, where zero
 * means not created. Callers run initCodec first, then encode to get length-prefixed frames, and
 * close to release both handles.
 */
package com.alibaba.idst.nls.internal.a;

import com.nlspeech.nlscodec.NlsCodec2;

public class SpeechEncoder {

    private NlsCodec2 codec;
    private long encoderHandle;
    private long decoderHandle;

    public SpeechEncoder() {
        codec = NlsCodec2.getInstance();
        encoderHandle = 0;
        decoderHandle = 0;
    }

    public boolean isOpen() {
        if (encoderHandle == 0) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * Writes the encoded size into dst[0] and the encoded bytes after it. For example, a 38-byte
     * frame fills dst[0..38] and the method returns 39. It returns 0 if no encoder exists or dst
     * is null, and dst needs room for the size byte plus the output or arraycopy throws.
     */
    public int encode(short[] src, int srcLen, int frameSize, byte[] dst) {
        int dstLen = 0;
        if (isOpen() && dst != null) {
            byte[] tmpBuffer = new byte[dst.length];
            dstLen = codec.encode(encoderHandle, src, 0, tmpBuffer);
            // 首字节存放编码后的长度
            dst[0] = (byte) dstLen;
            System.arraycopy(tmpBuffer, 0, dst, 1, dstLen);
            return dstLen + 1;
        }
        return 0;
    }

    /**
     * Zeroing each handle after destroying it makes repeated close calls do nothing.
     */
    public void close() {
        if (encoderHandle != 0) {
            codec.destroyEncoder(encoderHandle);
            encoderHandle = 0;
        }
        if (decoderHandle != 0) {
            codec.destroyDecoder(decoderHandle);
            decoderHandle = 0;
        }
    }

    /**
     * Creates only the side that is asked for; a zero handle from the codec means creation failed
     * and false is returned.
     */
    public boolean initCodec(boolean isEncode) {
        if (isEncode) {
            encoderHandle = codec.createEncoder();
            if (encoderHandle != 0) {
                return true;
            } else {
                return false;
            }
        } else {
            decoderHandle = codec.createDecoder();
            if (decoderHandle != 0) {
                return true;
            } else {
                return false;
            }
        }
    }

}

/*
 * Tries once, when the class loads, to load the ztcodec2 native library if
 * NlsConfig.loadNativeLibrary is set, and any Throwable marks the codec unavailable. If loading is
 * turned off, isAvailable still reports true.
 */
package com.alibaba.idst.nls.internal.b;

public class CodecLoader {

    private static CodecLoader instance = null;
    private static boolean available = true;

    static {
        if (NlsConfig.loadNativeLibrary) {
            try {
                System.loadLibrary("ztcodec2");
            } catch (Throwable t) {
                // 加载失败时标记为不可用
                available = false;
            }
        }
    }

    /**
     * Each new instance replaces the one that getInstance returns.
     */
    public CodecLoader() {
        instance = this;
    }

    public boolean isAvailable() {
        return available;
    }

    public static CodecLoader getInstance() {
        if (null == instance) {
            instance = new CodecLoader();
        }
        return instance;
    }
}

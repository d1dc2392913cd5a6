/*
 * Mutable static defaults; loadNativeLibrary only takes effect if it is set before CodecLoader is
 * first loaded.
 */
package com.alibaba.idst.nls.internal.b;

/*
 * NLS 默认配置
 */
public class NlsConfig {
    public static String VERSION_NAME = "2.0";
    public static String apiVersion = "3.0";
    public static boolean loadNativeLibrary = true;//默认加载so
}

package com.ixdedex.core.utils;

import com.tencent.mmkv.MMKV;

/**
 * App settings in the default MMKV store, which BaseApplication initializes. A value is read back in the type of
 * the default given to get: String, Integer, Boolean or Long.
 */
public class PreferenceUtils {

    public static void put(String key, Object value) {
        MMKV mmkv = MMKV.defaultMMKV();
        if (value instanceof Integer) {
            mmkv.encode(key, (int) value);
        } else if (value instanceof Boolean) {
            mmkv.encode(key, (boolean) value);
        } else if (value instanceof Long) {
            mmkv.encode(key, (long) value);
        } else {
            // A null value removes the key, so get gives its default again.
            mmkv.encode(key, value == null ? null : value.toString());
        }
    }

    public static Object get(String key, Object defaultValue) {
        MMKV mmkv = MMKV.defaultMMKV();
        if (defaultValue instanceof Integer) {
            return mmkv.decodeInt(key, (int) defaultValue);
        } else if (defaultValue instanceof Boolean) {
            return mmkv.decodeBool(key, (boolean) defaultValue);
        } else if (defaultValue instanceof Long) {
            return mmkv.decodeLong(key, (long) defaultValue);
        }
        return mmkv.decodeString(key, (String) defaultValue);
    }
}

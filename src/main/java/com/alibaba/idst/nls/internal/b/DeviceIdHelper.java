/*
 * Produces a device identifier and caches it in a static field: a telephony id if it has at least
 * 10 characters, otherwise the Wi-Fi MAC address, and the constant DefaultDeviceId when both give
 * nothing. getTelephonyId returns null on every path, so the MAC address supplies any real id.
 */
package com.alibaba.idst.nls.internal.b;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.text.TextUtils;

public class DeviceIdHelper {
    private static String deviceId = null;

    public static String getDeviceId(Context context) {
        if (context == null) {
            return null;
        }

        // A null or empty cache is fetched again on every call, so a MAC that becomes readable
        // later is picked up; the DefaultDeviceId fallback is returned but never cached.
        if (TextUtils.isEmpty(deviceId)) {
            deviceId = fetchDeviceId(context);
        }

        //wifi查询可能出现空值，用固定值替换。
        if (deviceId == null || deviceId.equals("")) {
            return "DefaultDeviceId";
        }

        return deviceId;
    }

    private static String fetchDeviceId(Context context) {
        String deviceId = null;
        if (TextUtils.isEmpty(deviceId)) {
            deviceId = getDeviceIdOrMac(context);
        }
        return deviceId;
    }

    /**
     * Ids shorter than 10 characters count as invalid, so a 9-character id falls back to the MAC.
     */
    private static boolean isInvalidId(String id) {
        return TextUtils.isEmpty(id) || id.length() < 10;
    }

    private static String getDeviceIdOrMac(Context context) {
        String deviceId = getTelephonyId(context);
        if (isInvalidId(deviceId)) {
            deviceId = getMacAddress(context);
        }
        return deviceId;
    }

    /**
     * Returns null when the Wi-Fi service or its connection info is missing, or when any exception
     * occurs.
     */
    public static String getMacAddress(Context context) {
        String result = null;
        try {
            //获取wifi服务
            WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            if (wifiManager == null) {
                return result;
            }
            WifiInfo wifiInfo = wifiManager.getConnectionInfo();
            if (wifiInfo == null) {
                return result;
            }
            result = wifiInfo.getMacAddress();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        return result;
    }

    public static String getTelephonyId(Context context) {
        String topDeviceId = null;
        if (context == null) {
            return null;
        }
        return topDeviceId;
    }
}

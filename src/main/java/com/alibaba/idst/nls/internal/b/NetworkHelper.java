/*
 * Reports the current connection as WIFI, MOBILE or NONETWORK by querying ConnectivityManager, and
 * logs each outcome. Wi-Fi is checked before mobile, so Wi-Fi wins when both are connected.
 * getInstance lazily creates one shared instance, though getNetworkType itself is static.
 */
package com.alibaba.idst.nls.internal.b;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.alibaba.idst.nls.internal.utils.Logger;

public class NetworkHelper {
    private boolean enabled = false;
    private static NetworkHelper instance = null;

    public static NetworkHelper getInstance() {
        if (null == instance) {
            instance = new NetworkHelper();
        }
        return instance;
    }

    /**
     * context must be non-null and must provide a connectivity service, since both are used
     * without checks. A network counts only in the CONNECTED state, so CONNECTING yields
     * NONETWORK.
     */
    public static String getNetworkType(Context context) {
        String netType = "";

        ConnectivityManager connMgr = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo wifiInfo = connMgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        NetworkInfo mobileInfo = connMgr.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);

        if (wifiInfo != null && wifiInfo.getState() == NetworkInfo.State.CONNECTED) {
            netType = "WIFI";//wifi
            Logger.d("ContentValues", "Current net type:  WIFI.");
        } else if (mobileInfo != null && mobileInfo.getState() == NetworkInfo.State.CONNECTED) {
            netType = "MOBILE";
            Logger.d("ContentValues", "Current net type:  MOBILE.");
        } else {
            netType = "NONETWORK";
            Logger.e("ContentValues", "Current net type:  NONE.");
        }

        return netType;
    }
}

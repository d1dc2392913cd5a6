/*
 * Reads the active network from ConnectivityManager and reports whether it is available or
 * connected; both checks return false when there is no active network.
 */
package com.ixdedex.mobiletalk.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkUtils {

  /**
   * 获取当前的网络状态
   */
  private static NetworkInfo getActiveNetworkInfo(Context context) {
    ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
    //获取代表联网状态的NetWorkInfo对象
    return cm.getActiveNetworkInfo();
  }

  /**
   * 判断是不是有网络
   */
  public static boolean isAvailable(Context context) {
    NetworkInfo info = getActiveNetworkInfo(context);
    // Available means a connection is possible; it does not require a connection to be up.
    return info != null && info.isAvailable();
  }

  /**
   * 判断网络是否连接
   */
  public static boolean isConnected(Context context) {
    NetworkInfo info = getActiveNetworkInfo(context);
    return info != null && info.isConnected();
  }
}

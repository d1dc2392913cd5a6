/*
 * Static helpers over the application context: unit conversion, resource lookup, posting to the
 * app handler, a main-thread check, and a shared guard against fast repeat clicks.
 */
package com.ixdedex.mobiletalk.util;

import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.ColorRes;

import com.ixdedex.mobiletalk.IxdedexApp;

/**
 * 通用的工具类
 */

public class ResourceUtils {

  /** dp 转 px **/
  public static int dp2px(int dp) {
    final float scale = IxdedexApp.getContext().getResources().getDisplayMetrics().density;
    // Adding 0.5 before the int cast rounds to the nearest pixel: 7 dp at density 2.75 is 19.25 +
    // 0.5 = 19.75, giving 19 px.
    return (int) (dp * scale + 0.5F);
  }

  public static int spToPx(float spValue) {
    final float scale = IxdedexApp.getContext().getResources().getDisplayMetrics().scaledDensity;
    return (int) (spValue * scale + 0.5F);
  }

  public static Handler getHandler() {
    return IxdedexApp.getHandler();
  }

  public static boolean post(Runnable runnable) {
    return getHandler().post(runnable);
  }

  public static Resources getResources() {
    return IxdedexApp.getContext().getResources();
  }

  public static String getString(int stringId) {
    return getResources().getString(stringId);
  }

  public static String getString(int stringId, Object... objects) {
    return getResources().getString(stringId, objects);
  }

  public static Drawable getDrawable(int drawableId) {
    return getResources().getDrawable(drawableId);
  }

  public static int getColor(@ColorRes int colorId) {
    return getResources().getColor(colorId);
  }

  public static ColorStateList getColorStateList(int colorRes) {
    return getResources().getColorStateList(colorRes);
  }

  public static boolean isMainThread() {
    return Looper.getMainLooper() == Looper.myLooper();
  }

  /**
   * 防止快速点击界面实现
   */
  private static long lastClickTime;

  public static boolean isDoubleClick() {
    long time = System.currentTimeMillis();
    long timeD = time - lastClickTime;
    // A click less than 1000 ms after the last accepted click returns true and does not move the
    // reference time. After a click accepted at 5000 ms, a click at 5600 returns true, while one
    // at 6100 returns false and becomes the new reference. A difference of zero or less is
    // accepted.
    if (0 < timeD && timeD < 1000) {
      return true;
    }
    lastClickTime = time;
    return false;
  }
}

/*
 * Shows short toasts in two styles. Plain text toasts reuse one shared Toast and are posted to the
 * main handler when called off the main thread. Custom toasts inflate a layout with an icon and
 * text, use fill gravity and are throttled. toastDisabled turns off only the custom toasts.
 */
package com.ixdedex.mobiletalk.util;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixdedex.mobiletalk.IxdedexApp;
import com.ixdedex.mobiletalk.R;

public class ToastUtils {
  private static Toast toast;
  public static boolean toastDisabled;
  private static long lastShowTime = -1;

  /**
   * 显示短toast
   *
   * @param message 提示消息
   */
  public static void showShortToast(String message) {
    showToast(IxdedexApp.getContext(), message, Toast.LENGTH_SHORT);
  }

  public static void showMessage(String message) {
    showShortToast(message);
  }

  /**
   * 显示封装后的toast，处理UI线程
   *
   * @param context  上下文
   * @param message  提示消息
   * @param duration 显示时长
   */
  public static void showToast(final Context context, final String message, final int duration) {
    if (!ResourceUtils.isMainThread()) {
      ResourceUtils.post(new Runnable() {
        @Override
        public void run() {
          displayToast(context, message, duration);
        }
      });
    } else {
      displayToast(context, message, duration);
    }
  }

  /**
   * 实时显示Toast，避免重复弹出
   *
   * @param context  上下文
   * @param message  提示消息
   * @param duration 显示时长
   */
  private static void displayToast(Context context, String message, int duration) {
    // Reusing the toast and only changing its text replaces the message on screen instead of
    // queuing another toast. The context from the first call is the one kept.
    if (toast == null) {
      toast = Toast.makeText(context, message, duration);
    } else {
      toast.setText(message);
    }
    toast.show();
  }

  public static void showCustomToast(int iconId, String tip) {
    if (toastDisabled) {
      return;
    }

    long current = System.currentTimeMillis();
    // A custom toast within 1500 ms of the last one shown is dropped. After one at 1000 ms, a call
    // at 2000 ms is ignored and a call at 2600 ms shows. The starting value of -1 lets the first
    // call through.
    if (current - lastShowTime < 1500) {
      return;
    }
    lastShowTime = current;

    Toast toast = new Toast(IxdedexApp.getContext());
    View view = View.inflate(IxdedexApp.getContext(), R.layout.toast_apply, null);
    RelativeLayout relativeLayout = view.findViewById(R.id.llyt_toast);
    // A zero or negative id leaves the layout's own icon in place.
    if (iconId > 0) {
      ((ImageView) relativeLayout.findViewById(R.id.iv_icon)).setImageResource(iconId);
    }

    ((TextView) relativeLayout.findViewById(R.id.tv_tip)).setText(tip);
    toast.setView(view);
    toast.setDuration(Toast.LENGTH_SHORT);
    toast.setGravity(Gravity.FILL, 0, 0);

    toast.show();
  }

  public static void showWarning(String msg) {
    showCustomToast(R.mipmap.toast_warning, msg);
  }

  public static void showSuccess(String msg) {
    showCustomToast(R.mipmap.toast_success, msg);
  }
}

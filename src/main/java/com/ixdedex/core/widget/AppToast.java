/*
 * Shows a warning toast by passing the message to ToastUtils.showWarning.
 */
package com.ixdedex.core.widget;

import com.ixdedex.mobiletalk.util.ToastUtils;

/**
 * 提示，转到 {@link ToastUtils}
 */
public class AppToast {

    public static void warning(String msg) {
        ToastUtils.showWarning(msg);
    }
}

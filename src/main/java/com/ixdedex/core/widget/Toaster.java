/*
 * The same short-toast shortcut under the name info, passed on to ToastUtils.
 */
package com.ixdedex.core.widget;

import com.ixdedex.mobiletalk.util.ToastUtils;

/**
 * 提示，转到 {@link ToastUtils}
 */
public class Toaster {

    public static void info(String msg) {
        ToastUtils.showShortToast(msg);
    }
}

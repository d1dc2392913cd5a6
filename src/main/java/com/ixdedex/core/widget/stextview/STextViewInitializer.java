/*
 * Keeps the ApplicationHolder passed to init in a static field for the life of the process; a
 * later init replaces it.
 */
package com.ixdedex.core.widget.stextview;

import com.ixdedex.core.widget.stextview.provider.ApplicationHolder;

/**
 * STextView 的初始化入口。应用里没有 STextView 控件，只保存 Application 以备使用。
 */
public class STextViewInitializer {
    private static ApplicationHolder sHolder;

    public static void init(ApplicationHolder holder) {
        sHolder = holder;
    }
}

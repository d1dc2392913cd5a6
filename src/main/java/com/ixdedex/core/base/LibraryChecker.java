/*
 * Records, when the class is first used, which optional libraries are on the classpath. Other code
 * can then branch on constant booleans instead of catching ClassNotFoundException itself.
 */
package com.ixdedex.core.base;

/**
 * 依赖库加载与否的检查类
 */
public class LibraryChecker {
    /**
     * AutoLayout 布局适配库
     */
    public static final boolean hasAutoLayout =
            isClassPresent("com.zhy.autolayout.AutoLayoutInfo");

    /**
     * Snackbar
     */
    public static final boolean hasSnackbar =
            isClassPresent("android.support.design.widget.Snackbar");

    /**
     * Glide
     */
    public static final boolean hasGlide =
            isClassPresent("com.bumptech.glide.Glide");

    /**
     * Event bus
     */
    public static final boolean hasSimpleEventBus =
            isClassPresent("org.simple.eventbus.EventBus");

    public static final boolean hasGreenRobotEventBus =
            isClassPresent("org.greenrobot.eventbus.EventBus");

    /*判断类是否存在*/
    private static boolean isClassPresent(String className) {
        // Class.forName also initializes the class it finds. Only ClassNotFoundException counts as
        // absent, and each flag is computed once.
        try {
            Class.forName(className);
            return true;
        } catch (ClassNotFoundException e) {
            // 类不在 classpath 中
        }
        return false;
    }
}

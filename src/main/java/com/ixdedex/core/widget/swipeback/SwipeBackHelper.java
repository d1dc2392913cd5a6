/*
 * Wraps an activity's window content in a SwipeBackLayout that turns a rightward drag into a
 * swipe-back gesture. When the callback supports swipe back, the constructor moves the decor
 * view's first child into the layout and puts the layout in its place. Otherwise no layout exists
 * and every setter does nothing. The setters write the layout's fields directly and return this
 * for chaining. Finishing the activity is left to the caller, through performBackPress or
 * finishSwipeBack.
 */
package com.ixdedex.core.widget.swipeback;

import android.app.Activity;
import android.app.Application;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * 滑动返回：在 Activity 的 super.onCreate 之前创建。从左边缘向右拖动超过阈值（或快速滑动）时回调
 * {@link Callback#onSwipeBackLayoutExecuted()}，否则回到原位并回调
 * {@link Callback#onSwipeBackLayoutCancel()}。
 */
public class SwipeBackHelper {
    private final Activity mActivity;
    /**
     * Null when swipe back is unsupported, which is why each use checks for null first.
     */
    private SwipeBackLayout mSwipeBackLayout;

    /**
     * 在 Application 中调用。滑动时不截屏，所以不需要登记会导致截屏异常的 View 类型。
     */
    public static void init(Application application, List<Class<? extends View>> problemViewClassList) {
    }

    public SwipeBackHelper(Activity activity, Callback callback) {
        mActivity = activity;
        // Asked once here; the layout asks again on every touch down.
        if (callback.isSupportSwipeBack()) {
            mSwipeBackLayout = new SwipeBackLayout(activity, callback);
            ViewGroup decorView = (ViewGroup) activity.getWindow().getDecorView();
            // The decor's child moves under the layout, so the whole content slides with the
            // translation.
            View decorChild = decorView.getChildAt(0);
            decorView.removeView(decorChild);
            mSwipeBackLayout.addView(decorChild);
            decorView.addView(mSwipeBackLayout);
        }
    }

    public SwipeBackHelper setSwipeBackEnable(boolean enable) {
        if (mSwipeBackLayout != null) {
            mSwipeBackLayout.swipeBackEnable = enable;
        }
        return this;
    }

    public SwipeBackHelper setShadowEnable(boolean enable) {
        if (mSwipeBackLayout != null) {
            mSwipeBackLayout.shadowEnable = enable;
        }
        return this;
    }

    /**
     * @param edgeOnly true 只能从左边缘开始滑动，false 整个页面都可以
     */
    public SwipeBackHelper setEdgeOnly(boolean edgeOnly) {
        if (mSwipeBackLayout != null) {
            mSwipeBackLayout.edgeOnly = edgeOnly;
        }
        return this;
    }

    public SwipeBackHelper setShadowResId(int shadowResId) {
        if (mSwipeBackLayout != null) {
            // Drawn at the left edge of the sliding content, but only while the shadow is enabled.
            mSwipeBackLayout.shadow = mActivity.getResources().getDrawable(shadowResId);
        }
        return this;
    }

    /**
     * @param enable 快速右滑时不论距离都返回
     */
    public SwipeBackHelper setFlingEnable(boolean enable) {
        if (mSwipeBackLayout != null) {
            mSwipeBackLayout.flingEnable = enable;
        }
        return this;
    }

    /**
     * @param enable 拖动时页面是否跟随手指移动
     */
    public SwipeBackHelper setCanSlideEnable(boolean enable) {
        if (mSwipeBackLayout != null) {
            mSwipeBackLayout.canSlide = enable;
        }
        return this;
    }

    /**
     * @param threshold 拖动超过页面宽度的这个比例时返回
     */
    public SwipeBackHelper setSwipeThreshold(float threshold) {
        if (mSwipeBackLayout != null) {
            mSwipeBackLayout.threshold = threshold;
        }
        return this;
    }

    /**
     * 滑动返回不播放动画，所以没有要等待的动画
     */
    public SwipeBackHelper setWaitingAnimation(boolean waiting) {
        return this;
    }

    /**
     * 是否正在滑动；滑动中按返回键不处理
     */
    public boolean interceptBackPress() {
        // True only in the middle of a drag; the layout clears the flag on release.
        return mSwipeBackLayout != null && mSwipeBackLayout.dragging;
    }

    /**
     * 返回键：关闭页面
     */
    public void performBackPress() {
        mActivity.finish();
    }

    /**
     * 滑动返回完成：页面已移出屏幕，关闭时不再播放退出动画
     */
    public void finishSwipeBack() {
        mActivity.finish();
        // 0, 0 turns off the exit transition, since the page has already slid away; it is called
        // after finish.
        mActivity.overridePendingTransition(0, 0);
    }

    public interface Callback {
        /**
         * Checked at construction and again on every touch down.
         */
        boolean isSupportSwipeBack();

        /**
         * The slide offset as a fraction of the layout width, 0 at rest.
         */
        void onSwipeBackLayoutSlide(float slideOffset);

        void onSwipeBackLayoutCancel();

        void onSwipeBackLayoutExecuted();
    }
}

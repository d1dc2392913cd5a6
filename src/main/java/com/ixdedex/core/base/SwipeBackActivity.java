/*
 * Activity base that gives each screen an edge swipe to go back. The gesture is driven by a
 * SwipeBackHelper that is configured before the framework's onCreate and also handles the back
 * key.
 */
package com.ixdedex.core.base;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;

import com.ixdedex.core.R;
import com.ixdedex.core.widget.swipeback.SwipeBackHelper;

public class SwipeBackActivity extends AppCompatActivity implements SwipeBackHelper.Callback {
    public SwipeBackHelper mSwipeBackHelper;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        initSwipeBackFinish();
        super.onCreate(savedInstanceState);
    }

    /**
     * 初始化滑动返回。在 super.onCreate(savedInstanceState) 之前调用该方法
     */
    private void initSwipeBackFinish() {
        this.mSwipeBackHelper = new SwipeBackHelper(this, this);

        // Turns on swipe-back, the shadow, edge-only dragging and flinging, sets a 0.3 threshold
        // and turns off the waiting animation. Subclasses can change these through the public
        // mSwipeBackHelper.
        mSwipeBackHelper.setSwipeBackEnable(true);
        mSwipeBackHelper.setShadowEnable(true);
        mSwipeBackHelper.setEdgeOnly(true);
        mSwipeBackHelper.setShadowResId(R.drawable.bga_sbl_shadow);
        mSwipeBackHelper.setFlingEnable(true);
        mSwipeBackHelper.setCanSlideEnable(true);
        mSwipeBackHelper.setSwipeThreshold(0.3f);
        mSwipeBackHelper.setWaitingAnimation(false);
    }

    /**
     * 当左滑执行回退到上个页面
     * {@link SwipeBackHelper.Callback#onSwipeBackLayoutExecuted}
     */
    @Override
    public void onSwipeBackLayoutExecuted() {
        // Runs when the helper reports a completed swipe, and lets the helper carry out the back
        // action.
        mSwipeBackHelper.finishSwipeBack();
    }

    @Override
    public void onSwipeBackLayoutCancel() {
    }

    @Override
    public void onSwipeBackLayoutSlide(float slideOffset) {
    }

    @Override
    public boolean isSupportSwipeBack() {
        return true;
    }

    /**
     * 正常执行完页面回退动作
     */
    @Override
    public void onBackPressed() {
        // If the helper consumes the back key, nothing else happens. Otherwise performBackPress
        // handles it in place of the default super.onBackPressed.
        if (mSwipeBackHelper.interceptBackPress()) {
            return;
        }

        mSwipeBackHelper.performBackPress();
    }
}

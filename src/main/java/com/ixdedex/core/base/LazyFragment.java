/*
 * Merges separate fragment signals (lifecycle, hide/show and the user-visible hint) into one
 * visibility state, mIsSupportVisible. From that state it fires onSupportVisible,
 * onSupportInvisible and, on the first visible dispatch after a view is created, onLazyInitView.
 * Each path ends in dispatchSupportVisible, which ignores repeats, refuses to show while the
 * parent fragment is invisible, and passes the change to visible, non-hidden child LazyFragments.
 * A first-time show is posted to the main looper so it runs after the current callback.
 * mInvisibleWhenLeave and the compat-replace flag survive through the saved state.
 */
package com.ixdedex.core.base;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.CallSuper;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatDialogFragment;

import java.util.List;

/**
 * Fragment基类，自带生命周期懒加载
 */
public class LazyFragment extends AppCompatDialogFragment {

    private static final String FRAGMENTATION_STATE_SAVE_IS_INVISIBLE_WHEN_LEAVE = "fragmentation_state_save_invisible_when_leave";
    private static final String FRAGMENTATION_STATE_SAVE_COMPAT_REPLACE = "fragmentation_compat_replace";

    private boolean mIsSupportVisible;
    /**
     * Stays true until the first visible dispatch. onDestroyView resets it, so a recreated view
     * triggers onLazyInitView again.
     */
    private boolean mIsFirstVisible = true;
    /**
     * When false, the next dispatchChild skips the children once and resets it to true. Lifecycle
     * callbacks clear it because the children receive their own onResume and onPause.
     */
    private boolean mNeedDispatch = true;
    /**
     * True when the fragment was already invisible at onPause, so onResume does not reveal it.
     */
    private boolean mInvisibleWhenLeave;
    private boolean mFirstCreateViewCompatReplace = true;

    private Bundle mSavedInstanceState;
    private Handler mHandler;

    @CallSuper
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            // Kept to pass to onLazyInitView, which may run long after onCreate.
            mSavedInstanceState = savedInstanceState;
            mInvisibleWhenLeave = savedInstanceState.getBoolean(FRAGMENTATION_STATE_SAVE_IS_INVISIBLE_WHEN_LEAVE);
            mFirstCreateViewCompatReplace = savedInstanceState.getBoolean(FRAGMENTATION_STATE_SAVE_COMPAT_REPLACE);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean(FRAGMENTATION_STATE_SAVE_IS_INVISIBLE_WHEN_LEAVE, mInvisibleWhenLeave);
        outState.putBoolean(FRAGMENTATION_STATE_SAVE_COMPAT_REPLACE, mFirstCreateViewCompatReplace);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // After the first pass, or on an instance restored with the flag false, pages tagged with
        // the "android:switcher:" prefix used by FragmentPagerAdapter skip this step and rely on
        // setUserVisibleHint.
        if (!mFirstCreateViewCompatReplace && getTag() != null && getTag().startsWith("android:switcher:")) {
            return;
        }

        if (mFirstCreateViewCompatReplace) {
            mFirstCreateViewCompatReplace = false;
        }

        if (!mInvisibleWhenLeave && !isHidden() && getUserVisibleHint()) {
            // && binds tighter than ||, so this reads: there is no parent, or the parent is not
            // hidden and its user-visible hint is true.
            if (getParentFragment() != null && isFragmentVisible(getParentFragment()) ||
                    getParentFragment() == null) {
                mNeedDispatch = false;
                safeDispatchUserVisibleHint(true);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The first visibility comes from onActivityCreated or setUserVisibleHint, so onResume
        // only restores it on later resumes, for example after returning from another activity.
        if (!mIsFirstVisible) {
            if (!mIsSupportVisible && !mInvisibleWhenLeave && isFragmentVisible(this)) {
                mNeedDispatch = false;
                dispatchSupportVisible(true);
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // A fragment that is visible when paused is dispatched invisible and shown again on
        // resume. One that is already invisible is marked so that onResume leaves it hidden.
        if (mIsSupportVisible && isFragmentVisible(this)) {
            mNeedDispatch = false;
            mInvisibleWhenLeave = false;
            dispatchSupportVisible(false);
        } else {
            mInvisibleWhenLeave = true;
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        mIsFirstVisible = true;
    }

    @CallSuper
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Hiding dispatches at once, and showing while resumed is posted. Showing while not
        // resumed only clears mInvisibleWhenLeave, so the next onResume can dispatch it.
        if (hidden || isResumed()) {
            if (hidden) {
                safeDispatchUserVisibleHint(false);
            } else {
                enqueueDispatchVisible();
            }
        } else {
            mInvisibleWhenLeave = false;
        }
    }

    @CallSuper
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        // Acts while resumed, or before the fragment is added when the hint turns true. A dispatch
        // made while not added is undone later by checkAddState.
        if (isResumed() || (!isAdded() && isVisibleToUser)) {
            if (!mIsSupportVisible && isVisibleToUser) {
                safeDispatchUserVisibleHint(true);
            } else if (mIsSupportVisible && !isVisibleToUser) {
                dispatchSupportVisible(false);
            }
        }
    }

    private void safeDispatchUserVisibleHint(boolean visible) {
        // Before the first visible dispatch there is nothing to hide, so false is dropped and true
        // is posted to the main handler.
        if (mIsFirstVisible) {
            if (!visible) return;
            enqueueDispatchVisible();
        } else {
            dispatchSupportVisible(visible);
        }
    }

    private void enqueueDispatchVisible() {
        getHandler().post(new Runnable() {
            @Override
            public void run() {
                dispatchSupportVisible(true);
            }
        });
    }

    /**
     * Dispatch , 多层级的可见状态的分发.
     */
    private void dispatchSupportVisible(boolean visible) {
        // Order matters: on visible, the fragment itself is notified, then lazy init runs, then
        // the children. On invisible, the children go first, then the fragment itself.
        if (visible && isParentInvisible()) return;
        // A repeat of the current state only re-arms mNeedDispatch, so a skip requested for this
        // change does not leak into a later one.
        if (mIsSupportVisible == visible) {
            mNeedDispatch = true;
            return;
        }
        mIsSupportVisible = visible;
        if (visible) {
            // When the fragment is not added, checkAddState undoes the assignment above. For
            // example, a change from false to true is set and then flipped back to false, and no
            // callback fires.
            if (checkAddState()) return;
            onSupportVisible();
            if (mIsFirstVisible) {
                mIsFirstVisible = false;
                onLazyInitView(mSavedInstanceState);
            }
            dispatchChild(true);
        } else {
            dispatchChild(false);
            onSupportInvisible();
        }
    }

    private void dispatchChild(boolean visible) {
        if (!mNeedDispatch) {
            mNeedDispatch = true;
        } else {
            if (checkAddState()) return;
            List<Fragment> childFragments = getChildFragmentManager().getFragments();
            if (childFragments != null) {
                for (Fragment child : childFragments) {
                    // Only children that are not hidden and whose hint is true follow the change.
                    // Other children keep their own state.
                    if (child instanceof LazyFragment && !child.isHidden() && child.getUserVisibleHint()) {
                        ((LazyFragment) child).dispatchSupportVisible(visible);
                    }
                }
            }
        }
    }

    private boolean isParentInvisible() {
        Fragment fragment = getParentFragment();
        // The parent counts as invisible when its isVisible() is false or its user-visible hint is
        // false.
        return fragment != null && (!fragment.isVisible() || !fragment.getUserVisibleHint());
    }

    private boolean checkAddState() {
        if (!isAdded()) {
            mIsSupportVisible = !mIsSupportVisible;
            return true;
        }
        return false;
    }

    public final boolean isSupportVisible() {
        return mIsSupportVisible;
    }

    private boolean isFragmentVisible(Fragment fragment) {
        return !fragment.isHidden() && fragment.getUserVisibleHint();
    }

    private Handler getHandler() {
        if (mHandler == null) {
            // Bound to the main looper, so posted dispatches run on the UI thread after the
            // current callback returns.
            mHandler = new Handler(Looper.getMainLooper());
        }
        return mHandler;
    }

    /**
     * 懒加载
     */
    public void onLazyInitView(@Nullable Bundle savedInstanceState) {
    }

    /**
     * 当fragment可见
     */
    public void onSupportVisible() {
    }

    /**
     * 当fragment不可见
     */
    public void onSupportInvisible() {
    }
}

/*
 * Base activity that turns a subclass's layout into a ready screen. onCreate sets the content from
 * getContentLayout or getContentView, runs initView, binds ButterKnife, can make the system bars
 * transparent, then runs initData. It also owns per-screen resources that onDestroy releases: a
 * lazily built cache, a prompt dialog for loading, success and error messages, the ButterKnife
 * binding, and a CompositeDisposable of RxJava subscriptions. A BehaviorSubject of ActivityEvent
 * is exposed for streams tied to the lifecycle. The AppComponent passed to setupActivityComponent
 * backs loadImage. Swipe-back setup comes from SwipeBackActivity and runs before this class's
 * onCreate body.
 */
package com.ixdedex.core.base;

import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.InflateException;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.ixdedex.core.di.component.AppComponent;
import com.ixdedex.core.integration.cache.Cache;
import com.ixdedex.core.integration.cache.CacheType;
import com.ixdedex.core.integration.lifecycle.IActivity;
import com.ixdedex.core.base.lifecycle.ActivityContract;
import com.ixdedex.core.http.image.ImageConfig;
import com.ixdedex.core.utils.AppUtils;
import com.ixdedex.core.utils.ViewInflater;
import com.ixdedex.core.widget.prompt.PromptDialog;
import com.trello.rxlifecycle2.android.ActivityEvent;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.subjects.BehaviorSubject;
import io.reactivex.subjects.Subject;

public abstract class BaseActivity extends SwipeBackActivity implements IActivity, ActivityContract {
    protected final String TAG = getClass().getSimpleName();
    /**
     * BehaviorSubject replays the latest event to each new subscriber, so a stream bound late
     * still learns the current lifecycle state.
     */
    private final BehaviorSubject<ActivityEvent> mLifecycleSubject = BehaviorSubject.create();
    private final CompositeDisposable mCompositeDisposable = new CompositeDisposable();
    private Cache<String, Object> mCache;
    private PromptDialog mPromptDialog;
    private Unbinder mUnbinder;

    private AppComponent mAppComponent;

    @NonNull
    @Override
    public synchronized Cache<String, Object> provideCache() {
        if (mCache == null) {
            mCache = AppUtils.getAppComponent(this).getCacheFactory().build(CacheType.ACTIVITY);
        }
        return mCache;
    }

    @NonNull
    @Override
    public final Subject<ActivityEvent> provideLifecycleSubject() {
        return mLifecycleSubject;
    }

    @Override
    public View onCreateView(String name, Context context, AttributeSet attrs) {
        // ViewInflater gets the first chance at each tag. A null result means it does not handle
        // that name, and the framework inflater takes over.
        View view = ViewInflater.createView(name, context, attrs);
        return view != null ? view : super.onCreateView(name, context, attrs);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A nonzero layout id and a non-null getContentView are each applied in turn. If
        // getContentLayout returns 0 and getContentView returns null, no content is set. initView
        // runs before ButterKnife.bind, so bound fields are still unset inside initView.
        try {
            int layoutResID = getContentLayout();
            if (layoutResID != 0) {
                setContentView(layoutResID);
                initView(savedInstanceState);
                mUnbinder = ButterKnife.bind(this);
            }
            if (getContentView() != null) {
                setContentView(getContentView());
                initView(savedInstanceState);
                mUnbinder = ButterKnife.bind(this);
            }
        } catch (Exception e) {
            // Inflation errors are rethrown so a broken layout fails at once. Any other exception
            // is printed and swallowed, and fitWindow and initData still run.
            if (e instanceof InflateException) throw e;
            e.printStackTrace();
        }

        //判断透视状态栏适配
        if (useFitWindow()) {
            fitWindow();
        }
        initData(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        // The dialog is destroyed only while it is on screen. A hidden or never-created dialog is
        // left alone.
        if (mPromptDialog != null) {
            if (mPromptDialog.isShowing()) {
                mPromptDialog.destroy();
            }
        }

        super.onDestroy();
        // Disposing cancels every subscription added through addDisposable, so none of their
        // callbacks reach this activity after destruction. Anything added afterwards is disposed
        // immediately by CompositeDisposable.
        mCompositeDisposable.dispose();
        // ButterKnife returns Unbinder.EMPTY for classes without bindings, and that object has
        // nothing to release.
        if (mUnbinder != null && mUnbinder != Unbinder.EMPTY) {
            mUnbinder.unbind();
        }
        this.mUnbinder = null;
    }

    /**
     * 将 {@link Disposable} 添加到 {@link CompositeDisposable} 中统一管理
     */
    public void addDisposable(Disposable disposable) {
        mCompositeDisposable.add(disposable);//将所有 Disposable 放入集中处理
    }

    /**
     * 全局统一进行处理
     */
    @Override
    public void setupActivityComponent(@NonNull AppComponent appComponent) {
        // Stored for loadImage, which dereferences it, so this must be called before any image is
        // loaded.
        mAppComponent = appComponent;
    }

    /**
     * 统一加载图片
     */
    public void loadImage(ImageConfig config) {
        // Requests made while the activity is finishing or destroyed are dropped, so the loader
        // never receives a dead context.
        if (isFinishing() || isDestroyed()) return;
        mAppComponent.getImageLoader().loadImage(this, config);
    }

    private PromptDialog getPromptDialog() {
        // Created on first use with cancelable true, elevation 3 and a 500 ms duration.
        // closeLoading does not create it, so closing before any show does nothing.
        if (mPromptDialog == null) {
            mPromptDialog = new PromptDialog(this);
            mPromptDialog.getConfig().setCancelable(true).setElevation(3.0F).setDuration(500L);
        }
        return mPromptDialog;
    }

    /**
     * 显示加载提示框
     */
    public void showLoading(String resId) {
        getPromptDialog().showLoading(resId);
    }

    /**
     * 显示加载提示框
     */
    public void showLoading(String resId, boolean cancelAble, boolean isCancelOutside) {
        getPromptDialog().showLoading(resId, cancelAble, isCancelOutside);
    }

    /**
     * 显示加载提示框
     */
    public void showLoading(String resId, boolean isCancelOutside) {
        getPromptDialog().showLoading(resId, true, isCancelOutside);
    }

    /**
     * 关闭等待提示框
     */
    public void closeLoading() {
        if (mPromptDialog != null) {
            mPromptDialog.dismiss();
        }

    }

    /**
     * 显示成功
     */
    public void showSuccess(String resId) {
        getPromptDialog().showSuccess(resId);
    }

    /**
     * 显示错误
     */
    public void showError(String resId) {
        getPromptDialog().showError(resId);
    }

    /**
     * 透视状态栏
     */
    public void fitWindow() {
        // On API 19 and 20 only the status bar becomes translucent. From API 21 the translucent
        // flags are cleared, content is laid out behind the status bar with stable insets, the
        // navigation bar is hidden, and both bars are drawn transparent. Below API 19 nothing
        // changes.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.clearFlags(WindowManager.LayoutParams
                    .FLAG_TRANSLUCENT_STATUS | WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
            window.getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                            | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                            | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.TRANSPARENT);
            window.setNavigationBarColor(Color.TRANSPARENT);
        }
    }

    /**
     * 获取布局 View
     */
    public View getContentView() {
        // Returning a view here makes onCreate use it as the content view. The default null leaves
        // only getContentLayout in effect.
        return null;
    }

    /**
     * 是否使用 EventBus
     */
    @Override
    public boolean useEventBus() {
        return true;
    }


    /**
     * 是否使用透视状态栏
     */
    public boolean useFitWindow() {
        // Override to return true to have onCreate call fitWindow after the content is set and
        // before initData.
        return false;
    }

    /**
     * used to Fragment
     */
    @Override
    public boolean useFragment() {
        return true;
    }

}

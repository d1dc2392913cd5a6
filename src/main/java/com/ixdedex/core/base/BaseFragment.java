/*
 * Base fragment that adds a content view and per-fragment resources on top of LazyFragment's
 * visibility callbacks. onCreateView uses getContentView when it is non-null and otherwise
 * inflates getContentLayout. The remaining state is a lazily built cache, a prompt dialog for
 * loading, success and error messages, a CompositeDisposable released in onDestroy, and a
 * BehaviorSubject of FragmentEvent. The AppComponent given to setupFragmentComponent backs
 * loadImage, so that call must come first.
 */
package com.ixdedex.core.base;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ixdedex.core.di.component.AppComponent;
import com.ixdedex.core.integration.cache.Cache;
import com.ixdedex.core.integration.cache.CacheType;
import com.ixdedex.core.integration.lifecycle.IFragment;
import com.ixdedex.core.base.lifecycle.FragmentContract;
import com.ixdedex.core.http.image.ImageConfig;
import com.ixdedex.core.utils.AppUtils;
import com.ixdedex.core.widget.prompt.PromptDialog;
import com.trello.rxlifecycle2.android.FragmentEvent;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.subjects.BehaviorSubject;
import io.reactivex.subjects.Subject;

public abstract class BaseFragment extends LazyFragment implements IFragment, FragmentContract {
    protected final String TAG = getClass().getSimpleName();
    private final BehaviorSubject<FragmentEvent> mLifecycleSubject = BehaviorSubject.create();
    private final CompositeDisposable mCompositeDisposable = new CompositeDisposable();
    private Cache<String, Object> mCache;
    private AppComponent mAppComponent;
    private PromptDialog mPromptDialog;

    @NonNull
    @Override
    public synchronized Cache<String, Object> provideCache() {
        if (mCache == null) {
            // Built once per fragment from the host activity's component, so the fragment must be
            // attached: getActivity() is null otherwise.
            mCache = AppUtils.getAppComponent(getActivity()).getCacheFactory().build(CacheType.FRAGMENT);
        }
        return mCache;
    }

    @NonNull
    @Override
    public final Subject<FragmentEvent> provideLifecycleSubject() {
        return mLifecycleSubject;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // getContentView is called twice when it returns a view, so an override should return the
        // same instance each time. The inflated layout is not attached to container, because the
        // fragment manager adds the returned view itself.
        return getContentView() == null
                ? inflater.inflate(getContentLayout(), container, false)
                : getContentView();
    }

    @Override
    public void onDestroy() {
        // Disposed before super.onDestroy so no subscription outlives the fragment's teardown.
        // Disposables added later are disposed at once.
        mCompositeDisposable.dispose();
        super.onDestroy();
    }

    /**
     * 全局统一进行处理
     */
    @Override
    public void setupFragmentComponent(@NonNull AppComponent appComponent) {
        mAppComponent = appComponent;
    }

    /**
     * 统一加载图片
     */
    public void loadImage(ImageConfig config) {
        // Uses the fragment's context. The component must already have been stored by
        // setupFragmentComponent.
        mAppComponent.getImageLoader().loadImage(getContext(), config);
    }

    /**
     * 接收 Fragment 处理的结果
     */
    public void setData(@Nullable Object data) {

    }

    /**
     * 将 {@link Disposable} 添加到 {@link CompositeDisposable} 中统一管理
     */
    public void addDisposable(Disposable disposable) {
        mCompositeDisposable.add(disposable);//将所有 Disposable 放入集中处理
    }

    private PromptDialog getPromptDialog() {
        if (mPromptDialog == null) {
            // Created on first use against the host activity, with cancelable true, elevation 3
            // and a 500 ms duration.
            mPromptDialog = new PromptDialog(getActivity());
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
    public void showLoading(String msg, boolean isCancelOutside) {
        getPromptDialog().showLoading(msg, true, isCancelOutside);
    }

    /**
     * 显示加载提示框
     */
    public void showLoading(String msg, boolean cancelAble, boolean isCancelOutside) {
        getPromptDialog().showLoading(msg, cancelAble, isCancelOutside);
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
     * 关闭等待提示框
     */
    public void closeLoading() {
        // Unlike BaseActivity.closeLoading, this goes through getPromptDialog, so it creates a
        // dialog if none exists yet and then dismisses it.
        getPromptDialog().dismiss();
    }

    /**
     * 获取布局 View
     */
    public View getContentView() {
        // A non-null return replaces the inflation of getContentLayout in onCreateView.
        return null;
    }

    /**
     * 是否使用 EventBus
     */
    @Override
    public boolean useEventBus() {
        return true;
    }
}

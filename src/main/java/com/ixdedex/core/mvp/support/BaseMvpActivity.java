package com.ixdedex.core.mvp.support;

import android.os.Bundle;
import android.support.annotation.Nullable;

import com.ixdedex.core.base.BaseActivity;
import com.ixdedex.core.mvp.MvpLifecycle;
import com.ixdedex.core.mvp.Presenter;

/**
 * Screen with a presenter: the class named by its @PresenterBinding is created and attached
 * before the screen's views are set up, and detached after the screen is destroyed. Without the
 * annotation there is no presenter.
 */
public abstract class BaseMvpActivity<P extends Presenter> extends BaseActivity implements MvpLifecycle {
    private P presenter;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        presenter = MvpSupport.createPresenter(this);
        super.onCreate(savedInstanceState);
    }

    public P getPresenter() {
        return presenter;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (presenter != null) {
            presenter.detachView();
        }
    }
}

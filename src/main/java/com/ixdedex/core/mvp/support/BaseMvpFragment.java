package com.ixdedex.core.mvp.support;

import android.os.Bundle;
import android.support.annotation.Nullable;

import com.ixdedex.core.base.BaseFragment;
import com.ixdedex.core.http.image.ImageRequest;
import com.ixdedex.core.mvp.MvpLifecycle;
import com.ixdedex.core.mvp.Presenter;

/**
 * Fragment with a presenter: the class named by its @PresenterBinding is created and attached
 * when the fragment is created, and detached after it is destroyed.
 */
public abstract class BaseMvpFragment<P extends Presenter> extends BaseFragment implements MvpLifecycle {
    private P presenter;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        presenter = MvpSupport.createPresenter(this);
        super.onCreate(savedInstanceState);
    }

    public P getPresenter() {
        return presenter;
    }

    public void loadImage(ImageRequest request) {
        super.loadImage(request);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (presenter != null) {
            presenter.detachView();
        }
    }
}

package com.ixdedex.core.mvp;

/**
 * Presenter of a view. The base screen creates it from @PresenterBinding and attaches itself as
 * the view.
 */
public class Presenter<V extends MvpLifecycle> {
    private V view;

    public void attachView(V view) {
        this.view = view;
    }

    public void detachView() {
        this.view = null;
    }

    public V getView() {
        return view;
    }
}

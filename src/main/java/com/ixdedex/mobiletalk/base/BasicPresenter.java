/*
 * App-level presenter base for views that implement IBaseView, adding nothing to the core
 * Presenter.
 */
package com.ixdedex.mobiletalk.base;

import com.ixdedex.core.mvp.Presenter;

public class BasicPresenter<T extends IBaseView> extends Presenter<T> {
}

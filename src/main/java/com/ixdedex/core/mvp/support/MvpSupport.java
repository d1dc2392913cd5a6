/*
 * Creates the presenter named by a view's runtime @PresenterBinding annotation and attaches the
 * view to it, for the base MVP screen and fragment.
 */
package com.ixdedex.core.mvp.support;

import com.ixdedex.core.mvp.MvpLifecycle;
import com.ixdedex.core.mvp.Presenter;
import com.ixdedex.core.mvp.PresenterBinding;

final class MvpSupport {

    /**
     * Creates the presenter the view's @PresenterBinding names and attaches the view; null
     * without the annotation.
     */
    @SuppressWarnings("unchecked")
    static <P extends Presenter> P createPresenter(MvpLifecycle view) {
        // PresenterBinding is not marked @Inherited, so the annotation must sit on the concrete
        // view class itself.
        PresenterBinding binding = view.getClass().getAnnotation(PresenterBinding.class);
        if (binding == null) {
            return null;
        }
        try {
            // The presenter class needs an accessible no-argument constructor; if it has none, the
            // failure is rethrown unchecked with the class name.
            P presenter = (P) binding.value().newInstance();
            presenter.attachView(view);
            return presenter;
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException("Unable to create " + binding.value().getName(), e);
        }
    }
}

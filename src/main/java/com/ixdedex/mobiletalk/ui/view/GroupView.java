/*
 * Marker view interface that adds nothing to IBaseView.
 */
package com.ixdedex.mobiletalk.ui.view;

import com.ixdedex.mobiletalk.base.IBaseView;

public interface GroupView extends IBaseView {
}

/*
 * Declares a presenter with no members beyond the raw BasicPresenter type.
 */
package com.ixdedex.mobiletalk.ui.presenter;

import com.ixdedex.mobiletalk.base.BasicPresenter;

public class DynamicPresenter<IDynamicView> extends BasicPresenter {
}

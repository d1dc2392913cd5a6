package com.ixdedex.mobiletalk.ui.view;

import com.ixdedex.mobiletalk.base.IBaseView;

import kotlin.Metadata;

@Metadata(
        d1 = "\0\u0010\n\u0002\u0018\u0002\n\u0002\u0018\u0002\n\0\n\u0002\u0010\u0002\n\0\bf\u0018\u00002\u00020\u0001J\b\u0010\u0002\u001a\u00020\u0003H&\u00a8\u0006\u0004",
        d2 = {"Lcom/ixdedex/mobiletalk/ui/view/IFanView;", "Lcom/ixdedex/mobiletalk/base/IBaseView;", "showList", "", "mobiletalk_release"}
)
public interface ShowListView extends IBaseView {
}

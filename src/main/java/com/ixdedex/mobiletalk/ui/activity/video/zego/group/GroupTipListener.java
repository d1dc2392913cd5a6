/*
 * Callback a host implements to hear that the agree button was pressed.
 */
package com.ixdedex.mobiletalk.ui.activity.video.zego.group;

public interface GroupTipListener {
    void onAgreeClick();
}

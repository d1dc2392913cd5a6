/*
 * Callback with no arguments; JCameraView calls it when its back button is clicked.
 */
package com.ixdedex.core.widget.cameralibrary.listener;

public interface ClickListener {
    void onClick();
}

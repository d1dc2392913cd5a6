/*
 * Callbacks the call screen implements for the timer, dialing a room and the connected state.
 */
package com.ixdedex.mobiletalk.ui.activity.video.zego;

public interface ZegoSingleView {
	void updateDuration(long duration);

	void callUser(String id);
	void showConnected();
}

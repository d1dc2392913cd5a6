/*
 * Lets the call screen switch the speaker and report that the call was accepted.
 */
package com.ixdedex.mobiletalk.ui.activity.video.zego;

public interface ZegoSingleController {
	void setSpeakerOn(boolean on);
	void onCallAccepted();
}

/*
 * Reports this device's position to the other party during a session. onCreate builds a repeating
 * location request, and onStart subscribes to it on the RxJava io scheduler. Each fix is stored on
 * the role and sent as a type 23 message whose text is "latitude,longitude", the format ActiveNavi
 * parses. onDestroy disposes both subscriptions and sends a type 25 message, which ActiveNavi
 * treats as the end of navigation. onCreate has to run before onStart; otherwise onStart finds no
 * observable and subscribes nothing.
 */
package com.jalnera.map.scenes.navi;

import android.content.Context;
import android.support.annotation.NonNull;

import com.amap.api.location.AMapLocation;
import com.ixdedex.core.manager.message.GeneralMessage;
import com.ixdedex.core.manager.message.MessageSender;
import com.jalnera.map.api.geocode.location.LocationRequestBuilder;
import com.jalnera.map.scenes.SessionInfoProvider;
import com.jalnera.map.scenes.navi.role.BaseNaviRole;

import io.reactivex.disposables.Disposable;
import io.reactivex.Observable;

public class NaviLocationReporter extends BaseNaviRole {
	private Observable<AMapLocation> locationObservable;
	private Disposable locationSubscription;
	private Disposable reportSubscription;

	public NaviLocationReporter(Context context, @NonNull NaviRoleInfo roleInfo) {
		super(context, roleInfo);
	}


	@Override
	public void onCreate() {
		super.onCreate();
		startLocationTracking();
	}

	public void onStart() {
		if (locationObservable != null) {
			reportSubscription = locationObservable
					.observeOn(io.reactivex.schedulers.Schedulers.io())
					.doOnSubscribe(this::storeSubscription)
					.subscribe(this::onLocationUpdate);
		}
	}

	/**
	 * Keeps the disposable handed out at subscription time, so stopLocationTracking can dispose it
	 * as well as the one subscribe returns.
	 */
	private void storeSubscription(Disposable s) {
		locationSubscription = s;
	}

	private void onLocationUpdate(AMapLocation aMapLocation) {
		double latitude = aMapLocation.getLatitude();
		double longitude = aMapLocation.getLongitude();
		setLongitude(longitude);
		setLatitude(latitude);
		// Example: a fix at 31.2, 121.5 produces the text "31.2,121.5", with the comma as the only
		// separator that ActiveNavi splits on.
		GeneralMessage message = new GeneralMessage(
				23,
				getRoleInfo().getStartRole(),
				getRoleInfo().getEndRole(),
				SessionInfoProvider.getSessionId(),
				0,
				latitude + "," + longitude
		);
		MessageSender.getInstance().send(message);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		stopLocationTracking();
	}

	private void startLocationTracking() {
		// Requests continuous updates rather than a single fix, with an interval argument of 50 *
		// 1000 = 50000 and no address lookup, mock locations or Wi-Fi scan.
		locationObservable = new LocationRequestBuilder(mContext)
				.setNeedAddress(false)
				.setOnceLocation(false)
				.setMockEnable(false)
				.setWifiScan(false)
				.setInterval(50 * 1000L)
				.build()
				.toObservable();
	}

	private void stopLocationTracking() {
		if (locationSubscription != null) {
			locationSubscription.dispose();
		}
		if (reportSubscription != null) {
			reportSubscription.dispose();
		}
		// Sent on every onDestroy, even if onStart never subscribed.
		GeneralMessage message = new GeneralMessage(
				25,
				getRoleInfo().getStartRole(),
				getRoleInfo().getEndRole(),
				SessionInfoProvider.getSessionId(),
				0,
				""
		);
		MessageSender.getInstance().send(message);
	}

	public void onStop() {

	}
}

/*
 * Adapts navigation SDK callbacks for an active navigation. Each location change is copied into
 * the ActiveNavi's own-position fields, and each successful route calculation caches the SDK's
 * current path. The getters read those positions back, and NaviManager uses them as the start
 * point when it replans toward the opponent.
 */
package com.jalnera.map.scenes.navi;

import com.amap.api.navi.model.AMapNaviLocation;
import com.amap.api.navi.model.AMapNaviPath;
import com.amap.api.navi.model.NaviLatLng;
import com.jalnera.map.api.navi.NaviManager;
import com.jalnera.map.api.navi.base.NaviListenerAdapter;

public class NaviLocationListener extends NaviListenerAdapter {
	private ActiveNavi session;
	private NaviManager navApi;
	private AMapNaviPath naviPath;

	public NaviLocationListener(NaviManager naviManager, ActiveNavi naviSession) {
		session = naviSession;
		this.navApi = naviManager;
	}

	@Override
	public void onCalculateRouteFailure(int i) {
		super.onCalculateRouteFailure(i);
	}

	@Override
	public void onCalculateRouteSuccess(int[] ints) {
		super.onCalculateRouteSuccess(ints);
		if (navApi == null) {
			return;
		}
		// naviPath stays null until the first successful calculation, and it is left unchanged
		// when navApi is null.
		naviPath = navApi.getNavi().getNaviPath();
	}

	@Override
	public void onLocationChange(AMapNaviLocation location) {
		super.onLocationChange(location);
		NaviLatLng naviLatLng = location.getCoord();
		// Written here so getCurrentLatitude and getCurrentLongitude return the latest SDK fix
		// rather than the initial start point.
		session.setLatitude(naviLatLng.getLatitude());
		session.setLongitude(naviLatLng.getLongitude());
	}

	public AMapNaviPath getNaviPath() {
		return naviPath;
	}

	/**
	 * 获取当前自己的纬度
	 *
	 * @return 纬度
	 */
	public double getCurrentLatitude() {
		return session.getLatitude();
	}

	/**
	 * 获取当前自己的经度
	 *
	 * @return 经度
	 */
	public double getCurrentLongitude() {
		return session.getLongitude();
	}

	/**
	 * These return the last point a route was planned to, not this device's own position.
	 */
	public double getLastLatitude() {
		return session.getLastLatitude();
	}

	public double getLastLongitude() {
		return session.getLastLongitude();
	}

}

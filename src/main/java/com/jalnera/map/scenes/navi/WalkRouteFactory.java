/*
 * Supplies the navigation wrapper with a processor that plans and starts a walking route between
 * two fixed points. The processor waits for SDK initialisation, then calculates the walk route
 * from `from` to `to`. On success it starts navigation in a mode chosen from the config's navi
 * type, and failures are only logged. Because the points are fixed at creation, a new factory is
 * made for each start or replan.
 */
package com.jalnera.map.scenes.navi;

import com.amap.api.navi.AMapNavi;
import com.amap.api.navi.model.NaviLatLng;
import com.jalnera.map.api.navi.NaviConfig;
import com.jalnera.map.api.navi.base.NaviProcessor;
import com.jalnera.map.api.navi.base.NaviProcessorFactory;

public class WalkRouteFactory extends NaviProcessorFactory {
	private NaviLatLng from;
	private NaviLatLng to;

	private WalkRouteFactory(NaviLatLng from, NaviLatLng to) {
		this.from = from;
		this.to = to;
	}

	public static WalkRouteFactory create(NaviLatLng from, NaviLatLng to) {
		return new WalkRouteFactory(from, to);
	}

	@Override
	public NaviProcessor createProcessor(final AMapNavi navi, final NaviConfig config) {
		return new NaviProcessor() {
			@Override
			public void onInitNaviSuccess() {
				super.onInitNaviSuccess();
				// Route planning starts only after initialisation succeeds; the SDK's result then
				// arrives in onCalculateRouteSuccess or onCalculateRouteFailure below.
				navi.calculateWalkRoute(from, to);
				timber.log.Timber.e("onInitNaviSuccess");
			}

			@Override
			public void onInitNaviFailure() {
				super.onInitNaviFailure();
				timber.log.Timber.e("onInitNaviFailure");
			}

			@Override
			public void onCalculateRouteSuccess(int[] ids) {
				super.onCalculateRouteSuccess(ids);
				// Any type other than 2 ends in startNavi(1), so unknown values behave like 1.
				// Type 2 sets the emulator speed to 75 before starting.
				switch (config.getNaviType()) {
					case 1:
						navi.startNavi(1);
						break;
					case 2:
						navi.setEmulatorNaviSpeed(75);
						navi.startNavi(2);
						break;
					default:
						navi.startNavi(1);
						break;
				}
			}

			@Override
			public void onCalculateRouteFailure(int errorInfo) {
				super.onCalculateRouteFailure(errorInfo);
				timber.log.Timber.e("onCalculateRouteFailure\nerrorInfo = " + errorInfo);
			}
		};
	}
}

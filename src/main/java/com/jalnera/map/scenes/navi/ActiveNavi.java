/*
 * Listens on the shared message dispatcher for the other party's messages during an active walk
 * navigation and relays them to registered NaviEventListener callbacks. Type 23 messages carry
 * "lat,lng" text. Each valid one is forwarded as an opponent location. When it lies 40 m or more
 * from the last stored point, a route recalculation is requested and the stored point moves. A
 * type 25 message tells every callback that navigation finished and then empties the callback set.
 * onCreate must run before messages can arrive, and onDestroy unregisters from the dispatcher.
 */
package com.jalnera.map.scenes.navi;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.model.LatLng;
import com.ixdedex.core.manager.message.GeneralMessage;
import com.ixdedex.core.manager.message.MessageDispatcher;
import com.ixdedex.core.manager.message.MessageHandler;
import com.ixdedex.core.manager.message.MessageListener;
import com.ixdedex.core.manager.message.MessageSender;
import com.jalnera.map.scenes.SessionInfoProvider;
import com.jalnera.map.scenes.model.MapMessage;
import com.jalnera.map.scenes.navi.role.BaseNaviRole;
import com.jalnera.map.scenes.navi.role.NaviEventListener;
import com.google.gson.Gson;

import java.util.HashSet;
import java.util.Set;

import okio.ByteString;

public class ActiveNavi extends BaseNaviRole implements MessageListener {
	/**
	 * Distance in metres, as returned by AMapUtils.calculateLineDistance, at or beyond which a new
	 * opponent position triggers route recalculation.
	 */
	private final float arrivalThreshold = 40.0f;
	/**
	 * True only while notifyArrival walks the callbacks, so an onDestroy reached from inside a
	 * callback leaves the set alone until that loop is done.
	 */
	boolean finishing;
	Gson gson = new Gson();

	private Set<NaviEventListener> callbacks = new HashSet<>();
	/**
	 * Last point a route was planned to. It starts at the role info's end and moves only when a
	 * reported position is at least arrivalThreshold away.
	 */
	private double lastLatitude;
	private double lastLongitude;


	@Override
	public void onCreate() {
		super.onCreate();
		MessageDispatcher.getInstance().addListener(this);
	}

	public void onStart() {

	}

	public double getLastLongitude() {
		return lastLongitude;
	}

	public double getLastLatitude() {
		return lastLatitude;
	}

	/**
	 * 设置步行导航对象
	 * 注意：重新步行导航时，步行导航者和等待者（{@link NaviRoleInfo.Relative}）必须要和之前的相同。
	 *
	 * @param roleInfo 设置步行导航对象，不能为空
	 */
	@Override
	public void setRoleInfo(@NonNull NaviRoleInfo roleInfo) {
		// Relative.equals compares both role strings, so new start or end positions are accepted
		// but a different pair of roles throws.
		if (!getRoleInfo().getRelative().equals(roleInfo.getRelative())) {
			throw new RuntimeException("重新导航时，步行导航者和等待者（Relative）必须要和之前的相同");
		}
		super.setRoleInfo(roleInfo);
		// Resetting the reference point makes later distance checks measure from the new end.
		lastLatitude = roleInfo.getEnd().getLatitude();
		lastLongitude = roleInfo.getEnd().getLongitude();
	}

	public void onStop() {
		GeneralMessage message = new GeneralMessage(
				24,
				getRoleInfo().getStartRole(),
				getRoleInfo().getEndRole(),
				SessionInfoProvider.getSessionId(),
				0,
				""
		);
		MessageSender.getInstance().send(message);
	}

	public ActiveNavi(@NonNull Context context, @NonNull NaviRoleInfo roleInfo) {
		super(context, roleInfo);
		lastLatitude = roleInfo.getEnd().getLatitude();
		lastLongitude = roleInfo.getEnd().getLongitude();
	}


	@Override
	public void onDestroy() {
		super.onDestroy();
		// When onDestroy runs from a callback inside notifyArrival, clearing here would change the
		// set being iterated; notifyArrival clears it after its loop instead.
		if (!finishing) {
			clearCallbacks();
		}
		MessageDispatcher.getInstance().removeListener(this);
	}

	public void addCallback(@Nullable NaviEventListener callback) {
		if (callback != null) {
			callbacks.add(callback);
		}
	}

	public void removeCallback(@Nullable NaviEventListener callback) {
		callbacks.remove(callback);
	}

	public void clearCallbacks() {
		callbacks.clear();
	}

	private void notifyArrival() {
		finishing = true;
		for (NaviEventListener listener : callbacks) {
			listener.onNaviFinished();
		}
		clearCallbacks();
		finishing = false;
	}

	private void handleLocationMessage(MapMessage message) {
		String info = message.getText();
		try {
			String[] infos = info.split(",");
			double endLatitude = Double.parseDouble(infos[0]);
			double endLongitude = Double.parseDouble(infos[1]);
			// An exact zero in either coordinate drops the message without notifying anyone. Text
			// without a comma makes infos[1] throw, and the catch below logs it.
			if (endLatitude == 0 || endLongitude == 0) {
				return;
			}
			//通知对方位置的变化
			for (NaviEventListener callback : callbacks) {
				callback.onOpponentLocationChanged(endLatitude, endLongitude);
			}
			LatLng last = new LatLng(lastLatitude, lastLongitude);
			LatLng newEnd = new LatLng(endLatitude, endLongitude);
			// 超过一定的间距就重新计算路线
			if (AMapUtils.calculateLineDistance(last, newEnd) >= arrivalThreshold) {
				for (NaviEventListener callback : callbacks) {
					callback.onRouteRecalculateRequested(endLatitude, endLongitude);
				}
				lastLatitude = endLatitude;
				lastLongitude = endLongitude;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onTextMessage(MessageHandler handler, String message) {
		// Message types other than 23 and 25 are parsed and then ignored.
		MapMessage mapMessage = gson.fromJson(message, MapMessage.class);
		switch (mapMessage.getType()) {
			case 23:
				handleLocationMessage(mapMessage);
				break;
			case 25:
				notifyArrival();
				break;
		}
	}

	@Override
	public void onBinaryMessage(MessageHandler handler, ByteString bytes) {

	}
}

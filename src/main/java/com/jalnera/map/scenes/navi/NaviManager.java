/*
 * Process-wide entry point that owns two independent pieces: an active walk navigation, and a
 * reporting session that sends this device's position. The navigation consists of ActiveNavi, the
 * SDK wrapper and a NaviLocationListener. startNavi wires these up, opens WalkNaviActivity and
 * plans a walking route. The callback it registers replans when the opponent moves far enough and
 * tears everything down when the end message arrives. startSession and stopSession run the
 * NaviLocationReporter on its own. Both start paths check for a running instance first, so a
 * second call does not build another one.
 */
package com.jalnera.map.scenes.navi;

import android.content.Context;
import android.support.annotation.Nullable;
import android.widget.Toast;

import com.amap.api.navi.AMapNaviListener;
import com.jalnera.map.api.navi.NaviConfig;
import com.jalnera.map.api.tts.TTSType;
import com.jalnera.map.scenes.navi.role.NaviEventListener;
import com.jalnera.map.scenes.navi.role.NaviMessageListener;
import com.jalnera.map.scenes.ui.WalkNaviActivity;

import java.util.ArrayList;

public class NaviManager {
	private static int naviMode;
	/**
	 * volatile so the double-checked locking in getInstance never publishes a half-built instance.
	 */
	private static volatile NaviManager instance;
	private Context mContext;

	private NaviLocationReporter session;
	private ActiveNavi activeNavi;
	private NaviReporterHolder sessionHolder;
	private ArrayList<NaviMessageListener> listeners = new ArrayList<>();
	private com.jalnera.map.api.navi.NaviManager navApi;
	private NaviLocationListener locationListener;

	private NaviManager(Context context) {
		mContext = context;
	}

	public static NaviManager getInstance(Context context) {
		if (instance == null) {
			synchronized (NaviManager.class) {
				if (instance == null) {
					// Keeps the application context, so the singleton does not hold on to the
					// caller's Context.
					instance = new NaviManager(context.getApplicationContext());
				}
			}
		}
		return instance;
	}

	public static void init(int type) {
		naviMode = type;
	}

	/**
	 * 进入正式的步行导航页面（显示地图）
	 *
	 * @param roleInfo 导航双方的角色和初始经纬度信息
	 * @param resume 是否打开已在进行的导航。true表示导航已开始
	 */
	private void startWalkNaviActivity(NaviRoleInfo roleInfo, boolean resume) {
		WalkNaviActivity.start(mContext, roleInfo, resume);
	}

	private void checkInfo(NaviRoleInfo info) {
		if (NaviRoleInfo.isInvalid(info)) {
			throw new RuntimeException("数据错误，步行导航的开始角色名、目的角色名、开始导航经纬度，结束导航经纬度不能为空");
		}
	}

	public void startNavi(NaviRoleInfo roleInfo) {
		/*
		 * 如果步行导航已开启则不需要重新初始化注册一些接口以及服务
		 */
		if (isNaviStarted()) {
			// For the same pair of roles, the map is reopened with the running role info and
			// resume set. Any other pair is refused with a toast.
			if (activeNavi != null && activeNavi.getRoleInfo().getRelative().equals(roleInfo.getRelative())) {
				startWalkNaviActivity(activeNavi.getRoleInfo(), true);
			} else {
				Toast.makeText(mContext, "步行导航已开始，无法打开其他步行导航！", Toast.LENGTH_SHORT).show();
			}
			return;
		}
		// Throws on invalid role info before any state is touched.
		checkInfo(roleInfo);
		//注册本次会话
		activeNavi = new ActiveNavi(mContext, roleInfo);
		// onCreate registers the ActiveNavi with the message dispatcher, so it receives the other
		// party's messages from here on.
		activeNavi.onCreate();
		// Shares the ActiveNavi so SDK location fixes are written into it.
		locationListener = new NaviLocationListener(getNaviApi(), activeNavi);
		// 导航启动，注册服务
		startWalkNaviActivity(activeNavi.getRoleInfo(), false);
		getNaviApi().start(new NaviConfig(TTSType.IFLYTTS, 1));
		getNaviApi().addListener(locationListener);
		// The factory plans a walking route from the role's start to its end once the SDK reports
		// initialisation.
		getNaviApi().setProcessorFactory(WalkRouteFactory.create(activeNavi.getRoleInfo().getStart().toNaviLatLng(), activeNavi.getRoleInfo().getEnd().toNaviLatLng()));
		activeNavi.onStart();
		activeNavi.addCallback(new NaviEventListener() {
			@Override
			public void onRouteRecalculateRequested(double endLatitude, double endLongitude) {
				// Replans from this device's latest SDK position to the opponent's reported
				// position, keeping the same roles so the relative check in updateNavi passes.
				updateNavi(new NaviRoleInfo.Builder()
						.setStart(new NaviEntity(locationListener.getCurrentLatitude(), locationListener.getCurrentLongitude()))
						.setEnd(new NaviEntity(endLatitude, endLongitude))
						.setRelative(activeNavi.getRoleInfo().getRelative())
						.build()
				);
			}

			@Override
			public void onOpponentLocationChanged(double endLatitude, double endLongitude) {

			}

			@Override
			public void onNaviFinished() {
				// This runs inside ActiveNavi.notifyArrival's loop, and its finishing flag stops
				// onDestroy from clearing the callback set mid-iteration.
				stopNavi();
			}
		});
	}

	public void updateNavi(@Nullable NaviRoleInfo newRoleInfo) {
		if (!isNaviStarted() || activeNavi == null) {
			Toast.makeText(mContext, "步行导航服务还未开启", Toast.LENGTH_SHORT).show();
			return;
		}
		/*
		 * 重新规划步行路线
		 */
		if (newRoleInfo == null) {
			NaviRoleInfo roleInfo = activeNavi.getRoleInfo();
			getNaviApi().restart(WalkRouteFactory.create(roleInfo.getStart().toNaviLatLng(), roleInfo.getEnd().toNaviLatLng()));
			return;
		}
		/*
		 * 更新步行坐标
		 */
		checkInfo(newRoleInfo);
		// Checked here so a mismatch is logged and ignored instead of reaching
		// ActiveNavi.setRoleInfo, which throws for it.
		if (!newRoleInfo.getRelative().equals(activeNavi.getRoleInfo().getRelative())) {
			timber.log.Timber.e("重新导航时，步行导航者和等待者（Relative）必须要和之前的相同");
			return;
		}
		// Also moves ActiveNavi's last planned point to the new end, so later distance checks
		// measure from it.
		activeNavi.setRoleInfo(newRoleInfo);
		getNaviApi().restart(WalkRouteFactory.create(activeNavi.getRoleInfo().getStart().toNaviLatLng(), activeNavi.getRoleInfo().getEnd().toNaviLatLng()));
	}

	public boolean stopNavi() {
		if (activeNavi == null) {
			return false;
		}
		if (!getNaviApi().isStarted()) {
			timber.log.Timber.e("导航服务还未开启");
			return false;
		}
		// onStop builds its message from the role info, so it runs before onDestroy and before
		// activeNavi is cleared.
		activeNavi.onStop();
		getNaviApi().destory();
		activeNavi.onDestroy();
		activeNavi = null;
		// Dropping the reference makes the next getNaviApi call fetch the instance again.
		navApi = null;
		locationListener = null;
		return true;
	}

	public boolean isNaviStarted() {
		return getNaviApi().isStarted();
	}

	public void startSession(String startRole, String endRole, double startLatitude, double startLongitude) {
		if (isSessionStarted()) {
			return;
		}
		// This role info has no end point, and checkInfo is not applied; the reporter reads only
		// the roles from it.
		NaviRoleInfo roleInfo = new NaviRoleInfo.Builder()
				.setStart(new NaviEntity(startLatitude, startLongitude))
				.setRelative(new NaviRoleInfo.Relative(startRole, endRole))
				.build();
		session = new NaviLocationReporter(mContext, roleInfo);
		session.onCreate();
		sessionHolder = new NaviReporterHolder(session);
		// Must follow onCreate, which builds the location observable that onStart subscribes to.
		session.onStart();
		for (NaviMessageListener l : listeners) {
			l.onMessageReceived(startRole, startLatitude, startLongitude);
		}
	}


	public boolean stopSession() {
		if (session == null) {
			return false;
		}
		session.onStop();
		// onDestroy disposes the location subscriptions and sends the reporter's final message.
		session.onDestroy();
		session = null;
		sessionHolder = null;
		return true;
	}

	public void addNaviListener(AMapNaviListener listener) {
		getNaviApi().addListener(listener);
	}

	public boolean isSessionStarted() {
		return session != null;
	}

	public void removeNaviListener(AMapNaviListener listener) {
		getNaviApi().removeListener(listener);
	}

	public void addCallback(NaviEventListener callback) {
		// Ignored when no navigation is active. Callbacks live in the ActiveNavi and do not carry
		// over to the next navigation.
		if (activeNavi != null) {
			activeNavi.addCallback(callback);
		}
	}

	public void removeCallback(NaviEventListener callback) {
		if (activeNavi != null) {
			activeNavi.removeCallback(callback);
		}
	}

	public NaviLocationListener getLocationListener() {
		return locationListener;
	}

	public com.jalnera.map.api.navi.NaviManager getNaviApi() {
		// Fetched lazily; stopNavi nulls it, so the next call fetches the instance again.
		if (navApi == null) {
			navApi = com.jalnera.map.api.navi.NaviManager.getInstance(mContext);
		}
		return navApi;
	}
}

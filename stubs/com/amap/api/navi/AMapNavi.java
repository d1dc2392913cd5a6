package com.amap.api.navi;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.model.LatLng;
import com.amap.api.navi.model.AMapNaviLocation;
import com.amap.api.navi.model.AMapNaviPath;
import com.amap.api.navi.model.NaviInfo;
import com.amap.api.navi.model.NaviLatLng;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for AMap's navigation SDK (com.amap.api.navi, not served, native engine): walking
 * navigation. With no street data a walking route goes along the parallel of the start, then
 * along the meridian of the end (one corner). Every answer reaches the listeners on the main
 * thread after the call returns: init success once per instance, then route success (route ids)
 * or failure (3 bad start, 6 bad end, 20 longer than 100 km). GPS navigation (type 1) follows the
 * device's fixes from {@link AMapLocationClient}; the emulator (type 2) walks the route at its
 * speed, one step a second. Each position gives onLocationChange, onNaviInfoUpdate (the icon of
 * the next corner) and spoken guidance 50 m ahead of a corner; within 10 m of the end it
 * announces the arrival, calls onArriveDestination and stops.
 */
public class AMapNavi {
    private static AMapNavi instance;

    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<AMapNaviListener> listeners = new CopyOnWriteArrayList<>();
    private AMapNaviPath naviPath;
    private int routeId;
    private int emulatorSpeed = 60;
    private AMapLocationClient locationClient;
    private Runnable emulatorStep;
    private double emulatedDistance;
    private int announcedCorner;

    private AMapNavi(Context context) {
        this.context = context;
    }

    public static synchronized AMapNavi getInstance(Context context) {
        if (instance == null) {
            AMapNavi navi = new AMapNavi(context.getApplicationContext());
            instance = navi;
            navi.handler.post(() -> {
                for (AMapNaviListener listener : navi.listeners) listener.onInitNaviSuccess();
            });
        }
        return instance;
    }

    public void addAMapNaviListener(AMapNaviListener listener) {
        if (!listeners.contains(listener)) listeners.add(listener);
    }

    public void removeAMapNaviListener(AMapNaviListener listener) {
        listeners.remove(listener);
    }

    public AMapNaviPath getNaviPath() {
        return naviPath;
    }

    public boolean calculateWalkRoute(NaviLatLng from, NaviLatLng to) {
        handler.post(() -> {
            int error = !isValid(from) ? 3 : !isValid(to) ? 6 : 0;
            List<NaviLatLng> coords = new ArrayList<>();
            double length = 0;
            if (error == 0) {
                NaviLatLng corner = new NaviLatLng(from.getLatitude(), to.getLongitude());
                coords.add(from);
                if (distance(from, corner) >= 1 && distance(corner, to) >= 1) coords.add(corner);
                coords.add(to);
                for (int i = 1; i < coords.size(); i++) length += distance(coords.get(i - 1), coords.get(i));
                if (length > 100000) error = 20;
            }
            if (error != 0) {
                for (AMapNaviListener listener : listeners) listener.onCalculateRouteFailure(error);
                return;
            }
            // The path holds only its points and rounded length. The real AMapNaviPath also
            // carries the route's time and its steps.
            naviPath = new AMapNaviPath(coords, (int) Math.round(length));
            int[] ids = {++routeId};
            for (AMapNaviListener listener : listeners) listener.onCalculateRouteSuccess(ids);
        });
        return true;
    }

    public void setEmulatorNaviSpeed(int speed) {
        emulatorSpeed = speed;
    }

    public boolean startNavi(int type) {
        if (naviPath == null) return false;
        stopNavi();
        announcedCorner = 0;
        for (AMapNaviListener listener : listeners) listener.onStartNavi(type);
        speak("开始导航，全程" + naviPath.getAllLength() + "米");
        if (type == 2) {
            emulatedDistance = 0;
            emulatorStep = new Runnable() {
                @Override
                public void run() {
                    emulatedDistance = Math.min(emulatedDistance + emulatorSpeed / 3.6, naviPath.getAllLength());
                    boolean end = emulatedDistance >= naviPath.getAllLength();
                    onPosition(pointAlong(emulatedDistance));
                    if (end) {
                        for (AMapNaviListener listener : listeners) listener.onEndEmulatorNavi();
                    } else if (emulatorStep == this) {
                        handler.postDelayed(this, 1000);
                    }
                }
            };
            handler.postDelayed(emulatorStep, 1000);
        } else {
            locationClient = new AMapLocationClient(context);
            locationClient.setLocationOption(new AMapLocationClientOption().setInterval(1000));
            locationClient.setLocationListener((AMapLocation location) -> {
                if (location.getLatitude() != 0 || location.getLongitude() != 0) {
                    onPosition(new NaviLatLng(location.getLatitude(), location.getLongitude()));
                }
            });
            locationClient.startLocation();
        }
        return true;
    }

    public void stopNavi() {
        if (locationClient != null) {
            locationClient.onDestroy();
            locationClient = null;
        }
        if (emulatorStep != null) {
            handler.removeCallbacks(emulatorStep);
            emulatorStep = null;
        }
    }

    public void destroy() {
        stopNavi();
        listeners.clear();
        naviPath = null;
        handler.removeCallbacksAndMessages(null);
        synchronized (AMapNavi.class) {
            if (instance == this) instance = null;
        }
    }

    private void onPosition(NaviLatLng position) {
        for (AMapNaviListener listener : listeners) listener.onLocationChange(new AMapNaviLocation(position));
        if (naviPath == null) return;
        List<NaviLatLng> coords = naviPath.getCoordList();
        int leg = 0;
        double nearest = Double.MAX_VALUE;
        for (int i = 0; i + 1 < coords.size(); i++) {
            double d = distanceToLeg(position, coords.get(i), coords.get(i + 1));
            if (d < nearest) {
                nearest = d;
                leg = i;
            }
        }
        int next = leg + 1;
        boolean last = next == coords.size() - 1;
        double toCorner = distance(position, coords.get(next));
        int icon = last ? 15 : turnIcon(coords.get(leg), coords.get(next), coords.get(next + 1));
        // The stub builds each update from the icon alone. The real NaviInfo also reports
        // remaining distances and road names.
        for (AMapNaviListener listener : listeners) listener.onNaviInfoUpdate(new NaviInfo(icon));
        if (last && toCorner <= 10) {
            speak("已到达目的地附近，本次导航结束");
            for (AMapNaviListener listener : listeners) listener.onArriveDestination();
            stopNavi();
        } else if (next > announcedCorner && toCorner <= 50) {
            announcedCorner = next;
            speak("前方" + Math.round(toCorner) + "米" + (last ? "到达目的地" : icon == 2 ? "左转" : icon == 3 ? "右转" : "直行"));
        }
    }

    private void speak(String text) {
        for (AMapNaviListener listener : listeners) listener.onGetNavigationText(1, text);
    }

    private NaviLatLng pointAlong(double metres) {
        List<NaviLatLng> coords = naviPath.getCoordList();
        for (int i = 0; i + 1 < coords.size(); i++) {
            NaviLatLng a = coords.get(i);
            NaviLatLng b = coords.get(i + 1);
            double leg = distance(a, b);
            if (metres <= leg || i + 2 == coords.size()) {
                double f = leg == 0 ? 1 : Math.min(1, metres / leg);
                return new NaviLatLng(a.getLatitude() + (b.getLatitude() - a.getLatitude()) * f,
                        a.getLongitude() + (b.getLongitude() - a.getLongitude()) * f);
            }
            metres -= leg;
        }
        return coords.get(coords.size() - 1);
    }

    /** 2 left, 3 right, 9 straight on, for walking a→b then b→c. */
    private static int turnIcon(NaviLatLng a, NaviLatLng b, NaviLatLng c) {
        double[] ab = offset(a, b);
        double[] bc = offset(b, c);
        double angle = Math.toDegrees(Math.atan2(ab[0] * bc[1] - ab[1] * bc[0], ab[0] * bc[0] + ab[1] * bc[1]));
        // Only left, right and straight on come out of this stub, plus 15, which the caller sets
        // for the destination. The real engine's icon set also has slight and sharp turns and
        // U-turns.
        return Math.abs(angle) < 20 ? 9 : angle > 0 ? 2 : 3;
    }

    /** Metres east and north from a to b. */
    private static double[] offset(NaviLatLng a, NaviLatLng b) {
        double metresPerDegree = 111195;
        return new double[]{(b.getLongitude() - a.getLongitude()) * metresPerDegree * Math.cos(Math.toRadians(a.getLatitude())),
                (b.getLatitude() - a.getLatitude()) * metresPerDegree};
    }

    private static double distanceToLeg(NaviLatLng p, NaviLatLng a, NaviLatLng b) {
        double[] ab = offset(a, b);
        double[] ap = offset(a, p);
        double lengthSquared = ab[0] * ab[0] + ab[1] * ab[1];
        double t = lengthSquared == 0 ? 0 : Math.max(0, Math.min(1, (ap[0] * ab[0] + ap[1] * ab[1]) / lengthSquared));
        return Math.hypot(ap[0] - t * ab[0], ap[1] - t * ab[1]);
    }

    private static double distance(NaviLatLng a, NaviLatLng b) {
        return AMapUtils.calculateLineDistance(new LatLng(a.getLatitude(), a.getLongitude()), new LatLng(b.getLatitude(), b.getLongitude()));
    }

    private static boolean isValid(NaviLatLng point) {
        return point != null && Math.abs(point.getLatitude()) <= 90 && Math.abs(point.getLongitude()) <= 180
                && (point.getLatitude() != 0 || point.getLongitude() != 0);
    }
}

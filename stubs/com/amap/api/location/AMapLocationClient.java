package com.amap.api.location;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Process;

/**
 * Stand-in for AMap's location SDK (com.amap.api.location, a remote location service). The
 * device's location is Android's: the last known fix of the gps and network providers, then
 * their updates (a test sets it through Robolectric's ShadowLocationManager, the start command
 * through a test provider). Fixes reach the listener on the main thread, never inside
 * startLocation. Without a location permission the one fix delivered is a failed one at 0,0.
 */
public class AMapLocationClient {
    private static final String[] PROVIDERS = {LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER};

    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private AMapLocationClientOption option = new AMapLocationClientOption();
    private AMapLocationListener listener;
    private boolean started;
    private final LocationListener deviceListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            deliver(new AMapLocation(location));
        }
    };

    public AMapLocationClient(Context context) {
        this.context = context.getApplicationContext();
    }

    public void setLocationOption(AMapLocationClientOption option) {
        this.option = option;
    }

    public void setLocationListener(AMapLocationListener listener) {
        this.listener = listener;
    }

    public void startLocation() {
        if (started) return;
        started = true;
        if (!hasPermission(Manifest.permission.ACCESS_FINE_LOCATION)
                && !hasPermission(Manifest.permission.ACCESS_COARSE_LOCATION)) {
            // The failed fix is a bare gps Location at 0,0 with no error code, so a listener can
            // tell the failure only by its coordinates. The real SDK's AMapLocation reports a
            // missing permission through getErrorCode instead.
            handler.post(() -> deliver(new AMapLocation(LocationManager.GPS_PROVIDER)));
            return;
        }
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        Location last = null;
        for (String provider : PROVIDERS) {
            Location known = manager.getLastKnownLocation(provider);
            if (known != null && (last == null || known.getTime() > last.getTime())) {
                last = known;
            }
        }
        if (last != null) {
            AMapLocation fix = new AMapLocation(last);
            handler.post(() -> deliver(fix));
            if (option.isOnceLocation()) return;
        }
        for (String provider : PROVIDERS) {
            if (manager.getAllProviders().contains(provider)) {
                manager.requestLocationUpdates(provider, option.getInterval(), 0f, deviceListener, Looper.getMainLooper());
            }
        }
    }

    public void stopLocation() {
        if (!started) return;
        started = false;
        handler.removeCallbacksAndMessages(null);
        ((LocationManager) context.getSystemService(Context.LOCATION_SERVICE)).removeUpdates(deviceListener);
    }

    public void onDestroy() {
        stopLocation();
        listener = null;
    }

    private boolean hasPermission(String permission) {
        return context.checkPermission(permission, Process.myPid(), Process.myUid()) == PackageManager.PERMISSION_GRANTED;
    }

    private void deliver(AMapLocation location) {
        if (!started) return;
        AMapLocationListener target = listener;
        if (option.isOnceLocation()) {
            stopLocation();
        }
        if (target != null) {
            target.onLocationChanged(location);
        }
    }
}

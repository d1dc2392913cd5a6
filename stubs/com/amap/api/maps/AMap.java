package com.amap.api.maps;

import android.content.Context;
import android.location.Location;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.MyLocationStyle;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for AMap's map SDK (com.amap.api.maps, native OpenGL renderer): the map object. It
 * draws nothing. It keeps its markers, camera, location style and listeners: camera moves call
 * the camera listener (an animation on the next main-loop turn), a drag on the view pans the
 * camera, and with my-location enabled the device's fixes (from {@link AMapLocationClient}) reach
 * the location listener and move the camera as the style's type says.
 */
public class AMap {
    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final UiSettings uiSettings = new UiSettings();
    private final List<Marker> markers = new ArrayList<>();
    private CameraPosition cameraPosition = CameraPosition.fromLatLngZoom(new LatLng(39.90923, 116.397428), 10f);
    private MyLocationStyle myLocationStyle = new MyLocationStyle();
    private boolean myLocationEnabled;
    private AMapLocationClient locationClient;
    private boolean firstFix;
    private OnMyLocationChangeListener myLocationChangeListener;
    private OnCameraChangeListener cameraChangeListener;
    private OnMapTouchListener mapTouchListener;
    private float lastTouchX;
    private float lastTouchY;

    AMap(Context context) {
        this.context = context.getApplicationContext();
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public MyLocationStyle getMyLocationStyle() {
        return myLocationStyle;
    }

    /** The style is applied when it is set: later changes to the object do not reach the map. */
    public void setMyLocationStyle(MyLocationStyle style) {
        // Only the interval, visibility and type are copied, so the fill and stroke colours are
        // dropped here. The real map draws the accuracy circle with those colours.
        myLocationStyle = new MyLocationStyle()
                .interval(style.getInterval())
                .showMyLocation(style.isMyLocationShowing())
                .myLocationType(style.getMyLocationType());
        if (myLocationEnabled) {
            stopLocation();
            startLocation();
        }
    }

    public boolean isMyLocationEnabled() {
        return myLocationEnabled;
    }

    public void setMyLocationEnabled(boolean enabled) {
        if (enabled == myLocationEnabled) return;
        myLocationEnabled = enabled;
        if (enabled) {
            startLocation();
        } else {
            stopLocation();
        }
    }

    public CameraPosition getCameraPosition() {
        return cameraPosition;
    }

    public void moveCamera(CameraUpdate update) {
        moveTo(update.position);
    }

    public void animateCamera(CameraUpdate update) {
        // The move lands whole on the next main-loop turn, with one change call and one finish
        // call. The real map animates through intermediate positions and calls onCameraChange for
        // each of them.
        handler.post(() -> moveTo(update.position));
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options);
        markers.add(marker);
        return marker;
    }

    public List<Marker> getMapScreenMarkers() {
        // Every marker ever added comes back whatever the camera shows, since nothing here removes
        // or hides them. The real call gives only the markers in the visible area.
        return new ArrayList<>(markers);
    }

    public void setOnMyLocationChangeListener(OnMyLocationChangeListener listener) {
        myLocationChangeListener = listener;
    }

    public void setOnCameraChangeListener(OnCameraChangeListener listener) {
        cameraChangeListener = listener;
    }

    public void setOnMapTouchListener(OnMapTouchListener listener) {
        mapTouchListener = listener;
    }

    private void moveTo(CameraPosition position) {
        cameraPosition = position;
        if (cameraChangeListener != null) {
            cameraChangeListener.onCameraChange(position);
            cameraChangeListener.onCameraChangeFinish(position);
        }
    }

    /** A drag moves the camera against the finger; lifting the finger ends the camera move. */
    void onTouch(MotionEvent event, float density) {
        if (mapTouchListener != null) {
            mapTouchListener.onTouch(event);
        }
        // Only panning is modelled: pinch zoom and rotate gestures, which move the real map,
        // change nothing here, and the pan ignores bearing and tilt.
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                double degreesPerPixel = 360.0 / (256 * density * Math.pow(2, cameraPosition.zoom));
                LatLng target = cameraPosition.target;
                LatLng moved = new LatLng(
                        target.latitude + (event.getY() - lastTouchY) * degreesPerPixel * Math.cos(Math.toRadians(target.latitude)),
                        target.longitude - (event.getX() - lastTouchX) * degreesPerPixel);
                cameraPosition = new CameraPosition(moved, cameraPosition.zoom, cameraPosition.tilt, cameraPosition.bearing);
                if (cameraChangeListener != null) {
                    cameraChangeListener.onCameraChange(cameraPosition);
                }
                break;
            case MotionEvent.ACTION_UP:
                if (cameraChangeListener != null) {
                    cameraChangeListener.onCameraChangeFinish(cameraPosition);
                }
                break;
        }
        lastTouchX = event.getX();
        lastTouchY = event.getY();
    }

    private void startLocation() {
        firstFix = true;
        locationClient = new AMapLocationClient(context);
        AMapLocationClientOption option = new AMapLocationClientOption();
        option.setInterval(myLocationStyle.getInterval());
        locationClient.setLocationOption(option);
        locationClient.setLocationListener(new AMapLocationListener() {
            @Override
            public void onLocationChanged(AMapLocation location) {
                onMyLocation(location);
            }
        });
        locationClient.startLocation();
    }

    private void stopLocation() {
        if (locationClient != null) {
            locationClient.onDestroy();
            locationClient = null;
        }
    }

    private void onMyLocation(Location location) {
        int type = myLocationStyle.getMyLocationType();
        boolean centre = type == MyLocationStyle.LOCATION_TYPE_LOCATE ? firstFix : type != 0 && type != 5;
        firstFix = false;
        if (centre) {
            moveTo(new CameraPosition(new LatLng(location.getLatitude(), location.getLongitude()),
                    cameraPosition.zoom, cameraPosition.tilt, cameraPosition.bearing));
        }
        if (myLocationChangeListener != null) {
            myLocationChangeListener.onMyLocationChange(location);
        }
    }

    void destroy() {
        stopLocation();
        handler.removeCallbacksAndMessages(null);
    }

    public interface OnMyLocationChangeListener {
        void onMyLocationChange(Location location);
    }

    public interface OnCameraChangeListener {
        void onCameraChange(CameraPosition position);

        void onCameraChangeFinish(CameraPosition position);
    }

    public interface OnMapTouchListener {
        void onTouch(MotionEvent event);
    }
}
